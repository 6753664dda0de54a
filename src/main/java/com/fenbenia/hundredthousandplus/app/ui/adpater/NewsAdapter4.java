/*
 * Binds news entities to a ListView through twelve row layouts, one per view type that
 * getItemViewType derives from each entity's category string. getView reuses recycled rows through
 * per-type holders kept in view tags, then fills in text, ImageLoader images, a title size taken
 * from the "userinfo" preferences, and day or night colors. The shield icons call showPopup, which
 * stores the row in clickedPosition and clickedNewsId; submitFeedback later posts the chosen
 * reasons through the Retrofit service and removes that row. setData supplies image size, user,
 * channel, mode and keyword before rows are drawn, and other row buttons cancel favorites or
 * toggle a custom channel asynchronously.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.roundview.RoundTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.bean.UrlEntity;
import com.fenbenia.hundredthousandplus.app.bean.newsSection;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.DeepCopyUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.DensityUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.PrefsUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 新闻列表适配器
 */
public class NewsAdapter4 extends BaseAdapter {
	/**
	 * View-type ids returned by getItemViewType and tested by getView's branches. ListView uses
	 * them as recycler bucket indices, so they must stay within 0 to TYPE_COUNT - 1. Each id pairs
	 * one category string with one layout and one holder class, so a recycled row handed back for
	 * an id was always inflated by the same branch.
	 */
	private static final int TYPE_IMG1 = 0; // 单图
	private static final int TYPE_IMG3 = 1; // 三图
	private static final int TYPE_VIDEO = 2; // 视频
	private static final int TYPE_SHARE = 3; // 转发
	private static final int TYPE_NOIMG = 4; // 无图
	private static final int TYPE_BIGIMG = 5; // 大图头条
	private static final int TYPE_ATLAS = 6; // 图集
	private static final int TYPE_QYNOIMG = 7; // 企业无图
	private static final int TYPE_QYIMAGE1 = 8; // 企业单图
	private static final int TYPE_QYIMAGE3 = 9; // 企业三图
	private static final int TYPE_IMGVIDEO = 10; // 新视频
	private static final int TYPE_CUSTOMIZED = 11; // 一键定制
	/**
	 * Returned by getViewTypeCount. It must stay one more than the largest id, which is
	 * TYPE_CUSTOMIZED = 11. Otherwise the ListView recycler could receive a type outside the range
	 * it allocated and fail when a row of that type is recycled.
	 */
	private static final int TYPE_COUNT = 12; // 类型的总数
	/**
	 * Cast to Activity in both constructors, in dismissPopup and in showPopup, so the adapter has
	 * to be built with an Activity context and not an application context.
	 */
	private Context context;
	/**
	 * Shared with the caller rather than copied. Constructors, setData and onRefreshClearData
	 * replace the reference. RemoveItem, submitFeedback, the cancel-favorite callbacks and the
	 * refresh and load-more methods change it in place, so the caller's list sees those edits too.
	 */
	private List<NewEntity<EXTEntity>> newsList;
	/**
	 * Pixel size used for single, three-image, enterprise and new-video thumbnails. Only setData
	 * assigns it, so until setData runs both values are 0 and the image views laid out from them
	 * get zero size.
	 */
	private int itemImageWidth;
	private int itemImageHeight;

	private ListView listView;
	/**
	 * Rebuilt on every showPopup call and read by its listeners and by dismissPopup. popupWindow
	 * starts null, so dismissPopup may only run after showPopup has created a window.
	 */
	private PopupWindow popupWindow;
	private GridView popupGridView;
	private TextView popupContentText;
	private TextView popupDeleteText;
	private TextView popupCountText;
	private TextView popupLikeText;
	private View popupDeleteLayout;
	private ImageView popupUpArrow;
	private ImageView popupDownArrow;

	/**
	 * Type of the row being bound. getView rewrites it at the start of each call, and it is only
	 * meaningful during that call.
	 */
	private int currentViewType;
	/**
	 * Set by setData and sent with closeNews, cancelFavorate and submitCorpChannel. The customize
	 * button treats a value above 0 as logged in and shows a login prompt otherwise.
	 */
	private long userId;
	/**
	 * Built once per adapter from the "News/" Retrofit instance. Every request here is sent with
	 * enqueue, so its callback runs later, possibly after the list has changed or the row has been
	 * rebound to another item.
	 */
	private ApiService newsService;
	private Retrofit retrofit;
	/**
	 * Called from getCount with the current emptiness, so it fires as often as the ListView asks
	 * for the count.
	 */
	private OnListEmptyListener onListEmptyListener;
	private String channelId; // 频道Id
	/**
	 * Phone model captured once at construction and passed along when a video thumbnail is tapped.
	 */
	private String phoneModel = NetworkUtils.getPhoneModel();
	/**
	 * Values other than 0 and 1 match neither color branch in getView. A recycled row then keeps
	 * whatever background and text colors it had from its last binding.
	 */
	private int dayNightMode; // O：日间，1：夜间
	/**
	 * One options object shared by every ImageLoader.displayImage call in getView.
	 */
	private DisplayImageOptions imageOptions; // 图片加载配置
	/**
	 * Eight dp converted to pixels. It is put before the read-count text only when the publish
	 * time is visible beside it, so the two labels do not touch.
	 */
	private int itemMarginLeft;

	/**
	 * Read at bind time only. After setShieldView changes it, rows already on screen keep their
	 * old state until the list is redrawn.
	 */
	private boolean showDeleteButton = true; // 是否显示删除按钮
	/**
	 * Keyword highlighted in titles. Some row types highlight only when listType is 1, while
	 * others highlight whenever it is non-empty. The customized-channel row also sends it as the
	 * channel name to subscribe or to remove.
	 */
	private String searchKeyword; // 搜索关键词
	/**
	 * Set in the constructor and refreshed on each showPopup call. It sizes the big-image header.
	 * screenHeight is only filled by showPopup and is used there to decide whether the popup fits
	 * below the anchor.
	 */
	private int screenWidth; // 屏幕宽度
	private int screenHeight; // 屏幕高度

	/**
	 * Written by showPopup and read by submitFeedback's asynchronous callback. If a second popup
	 * opens before the first response arrives, the callback uses the newer row.
	 */
	private int clickedPosition;
	private long clickedNewsId;
	/**
	 * Only the three-argument constructor sets it, so the other constructor leaves it at 0. A
	 * value of 1 hides source logos, category and evaluation labels, and limits highlighting on
	 * several row types.
	 */
	private int listType; // 0:普通信息流，1：搜索

	/**
	 * Prepares everything that does not depend on setData: the Retrofit service, the 8 dp margin,
	 * the shared image options and the screen width. listType keeps its default of 0.
	 */
	public NewsAdapter4(Context context, List<NewEntity<EXTEntity>> news) {
		super();
		this.context = context;
		this.newsList = news;
		retrofit = AppHelper.getRetrofit(context, "News/", 1, false);
		newsService = retrofit.create(ApiService.class);
		itemMarginLeft = DensityUtils.dip2px(context, 8f);
		imageOptions = AppHelper.getOptions();
		screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * Same setup as the two-argument constructor, plus listType. Passing 1 switches rows to their
	 * search-list look.
	 */
	public NewsAdapter4(Context context, List<NewEntity<EXTEntity>> news, int listType) {
		super();
		this.context = context;
		this.newsList = news;
		retrofit = AppHelper.getRetrofit(context, "News/", 1, false);
		newsService = retrofit.create(ApiService.class);
		itemMarginLeft = DensityUtils.dip2px(context, 8f);
		imageOptions = AppHelper.getOptions();
		screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		this.listType = listType;
	}

	/**
	 * 隐藏popup
	 */
	private void dismissPopup() {
		// Also installed as the popup's OnDismissListener, so the window alpha returns to 1.0
		// however the popup closes, including taps outside it or the back key, and not only after
		// a successful submit.
		popupWindow.dismiss();
		WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
		layoutParams.alpha = 1.0f;
		((Activity) context).getWindow().setAttributes(layoutParams);
	}

	/**
	 * 显示屏蔽理由的PopupWindow
	 */
	private void showPopup(final View urlText, int x, int y, final int position, View anchor, long newsId) {
		// Screen size is read again on each call so the above-or-below decision uses the current
		// orientation's height.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Remembered for submitFeedback, which runs later and removes the row at this index on
		// success.
		clickedPosition = position;
		clickedNewsId = newsId;

		// A fresh content view is inflated for every popup, and every popup field below is
		// repointed into it, so listeners from an earlier popup never touch the new views.
		View contentView = LayoutInflater.from(context).inflate(R.layout.popup_itemdel, null);
		popupGridView = (GridView) contentView.findViewById(R.id.popup_itemdel_gv);
		popupContentText = (TextView) contentView.findViewById(R.id.popup_itemdel_tvContent);
		popupDeleteText = (TextView) contentView.findViewById(R.id.popup_itemdel_tvdel);
		popupCountText = (TextView) contentView.findViewById(R.id.popup_itemdel_tvcount);
		popupLikeText = (TextView) contentView.findViewById(R.id.popup_itemdel_tvliyou);
		popupDeleteLayout = contentView.findViewById(R.id.popup_itemdel_layoutdel);
		popupUpArrow = (ImageView) contentView.findViewById(R.id.popup_itemdel_ivup);
		popupDownArrow = (ImageView) contentView.findViewById(R.id.popup_itemdel_ivdown);

		// Full screen width with a height that wraps the grid. The real height is measured further
		// down to choose where the popup goes.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Dims the whole activity window to 0.7 alpha while the popup is up. dismissPopup restores
		// 1.0.
		WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
		layoutParams.alpha = 0.7f;
		((Activity) context).getWindow().setAttributes(layoutParams);

		// Starting state shows the prompt text with the counter and the extra label hidden.
		// OnConfirm reveals them once at least one reason is selected.
		popupContentText.setText("选择理由，精准屏蔽(可多选)");
		popupCountText.setVisibility(View.GONE);
		popupLikeText.setVisibility(View.GONE);

		// A background drawable together with focusable and outside-touchable lets a tap outside
		// or the back key close the popup, and those closes go through the dismiss listener.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dismissPopup();
			}
		});

		// keywords must not be null. Empty entries, trailing ones included, are kept by the split
		// and skipped below, so the fixed reasons are always offered and the popup is shown.
		String[] keywordParts = newsList.get(position).keywords.split(",", -1);

		// The first three entries are fixed reasons with ids "00", "01" and "02", all starting
		// unselected (type 0). submitFeedback reads indexes 0, 1 and 2 as its three flags, so this
		// order must not change.
		popupWindow.setAnimationStyle(R.style.dialog_transparent);
		final List<UrlEntity> urlList = new ArrayList<UrlEntity>();
		UrlEntity urlbean = new UrlEntity();
		urlbean.id = "00";
		urlbean.url = "重复、旧闻";
		urlbean.type = 0;
		urlList.add(urlbean);

		UrlEntity urlbean2 = new UrlEntity();
		urlbean2.id = "01";
		urlbean2.url = "标题党、内容差";
		urlbean2.type = 0;
		urlList.add(urlbean2);

		UrlEntity urlbean3 = new UrlEntity();
		urlbean3.id = "02";
		// Third fixed reason shows the item's source after a label. A null source is concatenated
		// as the text "null".
		urlbean3.url = "来源:" + newsList.get(position).source;
		urlbean3.type = 0;
		urlList.add(urlbean3);

		// Example: keywords "a,,b,c" splits into ["a", "", "b", "c"]. length is capped at 3, so
		// the loop examines "a", "" and "b" and adds "a" with id "0" and "b" with id "2", while
		// "c" is never offered.
		if (keywordParts.length != 0) {
			int length = keywordParts.length;
			if (length >= 3) {
				length = 3;
			}
			for (int i = 0; i < length; i++) { // 关键词列表
				if (!keywordParts[i].equals("")) {
					UrlEntity urlmodel = new UrlEntity();
					// Keyword ids come from the loop index ("0" to "2"). They never equal "00",
					// "01" or "02", which is how submitFeedback tells keywords apart from the
					// fixed reasons.
					urlmodel.id = i + "";
					urlmodel.url = keywordParts[i];
					urlmodel.type = 0;
					urlList.add(urlmodel);
				}
			}

			final UrlAdapter adapter = new UrlAdapter(urlList, context);
			popupGridView.setAdapter(adapter);
			// Taps that ClickUtils reports as a fast double click are ignored, so a quick second
			// tap on a reason does not count as a second change.
			popupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (!ClickUtils.isFastDoubleClick()) {
						adapter.updateItem(position);
					}
				}
			});
			adapter.setOnConfirmListener(new UrlAdapter.OnConfirmListener() {
				@Override
				public void OnConfirm(int count, final List<UrlEntity> urlList) {
					// With no selection the header returns to its prompt wording and the button
					// reads as plain dismissal. With a selection it shows the count, for example
					// "已选" followed by 3, and the button turns into a confirm action.
					if (count == 0) {
						popupLikeText.setVisibility(View.GONE);
						popupCountText.setVisibility(View.GONE);
						popupDeleteText.setText("不感兴趣");
						popupContentText.setText("可选理由，精准屏蔽");
					} else {
						popupLikeText.setVisibility(View.VISIBLE);
						popupCountText.setVisibility(View.VISIBLE);
						popupDeleteText.setText("确定");
						popupContentText.setText("已选");
						popupCountText.setText(count + ""); // 数字
					}
					// Each OnConfirm call replaces the button's listener, so confirming submits
					// the list handed to the most recent callback. Until the first callback, the
					// listener set just below stays in place and submits no reasons.
					popupDeleteLayout.setOnClickListener(new View.OnClickListener() { // 确定按钮
						@Override
						public void onClick(View view) {
							// The button is disabled before the request so a second tap cannot
							// send a duplicate. submitFeedback enables it again in both of its
							// callbacks.
							popupDeleteLayout.setEnabled(false);
							submitFeedback(urlList, popupDeleteLayout);
						}
					});
				}
			});

			// Default action with nothing selected: submitFeedback receives null, sends all three
			// flags as false and sends an empty keyword string.
			popupDeleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupDeleteLayout.setEnabled(false);
					submitFeedback(null, popupDeleteLayout);
				}
			});
			// Screen position of the shield icon. The x value sets the arrow offset and the y
			// value sets the popup's vertical position.
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);

			// Unspecified specs let each view report its natural size. The content view is not
			// attached yet, so measuring it is the only way to know the popup height before
			// showing it.
			int v1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int v2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			anchor.measure(v1, v2);
			contentView.measure(v1, v2);
			// 获取到控件的高度
			int i = anchor.getMeasuredHeight();
			int popupHeight = contentView.getMeasuredHeight();

			int ix = location[0];
			int iy = location[1];

			// Space left below the anchor is the screen height minus 75 dp, the anchor's top and
			// height, and 64 px. Example: screenHeight 1920, 75 dp = 225 px, iy 1500 and an anchor
			// 60 px tall leave 71 px. A 600 px popup does not fit, so it is shown above.
			if (screenHeight - DensityUtils.dip2px(context, 75f) - iy - i - 64 < popupHeight) {
				urlText.getLocationOnScreen(new int[2]);
				LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) popupUpArrow.getLayoutParams();
				// The arrow's left margin is the anchor x minus 80. An icon at x = 700 puts the
				// arrow 620 px from the left edge so it points at the icon.
				layoutParams3.setMargins(ix - 80, 0, 0, 0);
				popupDownArrow.setLayoutParams(layoutParams3);

				// Above the anchor the y is iy - 1.5 × popupHeight - 60. With iy 1500 and a popup
				// 600 px tall that is 1500 - 600 - 300 - 60 = 540. Only the down arrow stays
				// visible.
				popupWindow.showAtLocation(urlText, Gravity.NO_GRAVITY, 0, iy - popupHeight - popupHeight / 2 - 60);
				popupUpArrow.setVisibility(View.GONE);
			} else {
				LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) popupUpArrow.getLayoutParams();
				layoutParams3.setMargins(ix - 80, 0, 0, 0);
				popupUpArrow.setLayoutParams(layoutParams3);
				popupDownArrow.setVisibility(View.GONE);
				Log.i("RAaaaaa", "标题：" + newsList.get(position).title + "--x:" + ix + "--y:" + iy);
				// Below the anchor the popup starts 35 px under the icon's top, for example y =
				// 435 for iy = 400. The down arrow was hidden above, so the up arrow points at the
				// icon.
				popupWindow.showAtLocation(urlText, Gravity.NO_GRAVITY, 0, iy + 35);
			}
		}
	}

	/**
	 * 提交 用户反馈
	 */
	private void submitFeedback(List<UrlEntity> urlList, final View button) {
		// The three flags carry whether the fixed reasons at indexes 0, 1 and 2 were selected.
		// They stay false when urlList is null.
		boolean res1 = false;
		boolean res2 = false;
		boolean res3 = false;
		StringBuffer sb = new StringBuffer();
		// Selected entries (type 1) are collected here. Those whose id is not one of the three
		// fixed ids are keywords and are appended with a trailing comma.
		if (urlList != null) {
			for (int i = 0; i < urlList.size(); i++) {
				if (urlList.get(i).type == 1) { // 选中
					if (!urlList.get(i).id.equals("00") && !urlList.get(i).id.equals("01")
							&& !urlList.get(i).id.equals("02")) { // 关键词
						sb.append(urlList.get(i).url).append(",");
					}
				}

			}

			// Reads fixed positions rather than ids, relying on showPopup having added the three
			// fixed reasons first.
			res1 = (urlList.get(0).type == 1 ? true : false);
			res2 = (urlList.get(1).type == 1 ? true : false);
			res3 = (urlList.get(2).type == 1 ? true : false);

		}

		// The trailing comma is stripped before sending. Selected keywords "a" and "b" build
		// "a,b," and send "a,b"; with none selected the empty string is sent.
		newsService.closeNews(channelId, userId, clickedNewsId, res1, res2, res3,
				sb.toString().equals("") ? "" : sb.toString().substring(0, sb.toString().length() - 1))
				.enqueue(new Callback<ApiResult>() {
					@Override
					public void onFailure(Call<ApiResult> call, Throwable t) {
						button.setEnabled(true);
					}

					@Override
					public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
						// Only HTTP 200 with isSuccess closes the popup and removes the row. Any
						// other result leaves the popup open with the button enabled again, so the
						// user can retry.
						if (response.code() == 200 && response.body().isSuccess) {
							dismissPopup();
							// Removal uses the index stored when the popup opened. The list is
							// expected to still hold the same item at that index when the response
							// arrives.
							newsList.remove(clickedPosition);
							notifyDataSetChanged();
							// Stops any active player after the row removal, since the remaining
							// rows shift to new positions when the list is redrawn.
							JCVideoPlayer.releaseAllVideos();
						}
						button.setEnabled(true);
					}
				});
	}

	/**
	 * 删除
	 */
	public void RemoveItem(int id) {
		// The int argument selects List.remove(int), so this removes by index and throws for an
		// index outside the list.
		newsList.remove(id);
		NewsAdapter4.this.notifyDataSetChanged();
	}

	/**
	 * 设置所有条目的类型
	 */
	public void UpdateItem(int status) {
		// Sets the type flag on every entity. In the three-image, video, share, no-image and
		// big-image rows, 0 hides the cancel-favorite control and any other value shows it. An
		// empty list is left alone and no redraw is requested.
		if (newsList.size() != 0) {
			for (int i = 0; i < newsList.size(); i++) {
				newsList.get(i).type = status;
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and the listener hears the result on every call before the
		// count is returned.
		boolean empty = newsList == null || newsList.size() == 0;
		if (onListEmptyListener != null) {
			onListEmptyListener.isNull(empty);
		}
		return empty ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds or null check here. ListView only asks for positions below getCount.
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when items are removed or prepended.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Category strings map to view types: "0"→4, "1"→0, "2"→1, "3"→2, "4"→3, "5"→5, "6"→6,
		// "7"→7, "8"→8, "9"→9, "10"→10. Anything else, for example "12", falls through to
		// TYPE_CUSTOMIZED. A null category makes equals throw.
		return newsList.get(position).category.equals("1") ? TYPE_IMG1
				: newsList.get(position).category.equals("2") ? TYPE_IMG3
						: newsList.get(position).category.equals("3") ? TYPE_VIDEO
								: newsList.get(position).category.equals("4") ? TYPE_SHARE
										: newsList.get(position).category.equals("0") ? TYPE_NOIMG
												: newsList.get(position).category.equals("5") ? TYPE_BIGIMG
														: newsList.get(position).category.equals("6") ? TYPE_ATLAS
																: newsList.get(position).category.equals("7")
																		? TYPE_QYNOIMG
																		: newsList.get(position).category.equals("8")
																				? TYPE_QYIMAGE1
																				: newsList.get(position).category
																						.equals("9") ? TYPE_QYIMAGE3
																								: newsList.get(position).category
																										.equals("10")
																												? TYPE_IMGVIDEO
																												: TYPE_CUSTOMIZED;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Preferences are read on every bind, so a size change applies to rows as they are
		// redrawn. Key "model" maps to title sizes: 0 gives 15, 2 gives 19, 3 gives 25, and -1
		// (missing), 1 or any other value gives 17.5.
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		int windowSize = sp.getInt("model", -1); // 获取字体大小，默认为中号
		// This local shadows the list field. In getView, newsList is the current row's entity and
		// NewsAdapter4.this.newsList is the backing list. The raw type is why ext is cast to
		// EXTEntity wherever it is read.
		final NewEntity newsList = (NewEntity) getItem(position);
		// Each branch below assumes a non-null convertView came from the same branch. That holds
		// because ListView recycles rows per view type within getViewTypeCount.
		currentViewType = getItemViewType(position);
		if (currentViewType == TYPE_IMG1) { // 单图
			final SingleImageNewsHolder holder;
			// Holder pattern: views are looked up once at inflation, stored in the tag, and reused
			// for later bindings of this row type.
			if (convertView == null) {
				holder = new SingleImageNewsHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_news_1, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_news_tvtitle);
				holder.source = (TextView) convertView.findViewById(R.id.item_news_tvsource);
				holder.time = (TextView) convertView.findViewById(R.id.item_news_tvtime);
				holder.reading = (TextView) convertView.findViewById(R.id.item_news_tvreading);
				holder.image = (RoundedImageView) convertView.findViewById(R.id.item_news_riv);
				holder.sourceLogo = (RoundedImageView) convertView.findViewById(R.id.item_news1_riv);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_news1_ivDelItem);
				holder.layoutMain = (RelativeLayout) convertView.findViewById(R.id.item_news1_layoutmain);
				holder.flagTag = (RoundTextView) convertView.findViewById(R.id.item_news1_tvflag);
				convertView.setTag(holder);
			} else {
				holder = (SingleImageNewsHolder) convertView.getTag();
			}

			// Fresh layout params with setData's image size are applied on every bind, so a
			// recycled row cannot keep an older size.
			holder.image.setLayoutParams(new LinearLayout.LayoutParams(itemImageWidth, itemImageHeight));
			holder.title.setText(newsList.title);
			holder.source.setText(newsList.source);
			holder.deleteIcon.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
			if (listType == 1) {
				holder.sourceLogo.setVisibility(View.GONE);
			} else {
				holder.sourceLogo.setVisibility(View.VISIBLE);
			}
			if (windowSize == -1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 0) {
				holder.title.setTextSize(15);
			} else if (windowSize == 2) {
				holder.title.setTextSize(19);
			} else if (windowSize == 3) {
				holder.title.setTextSize(25);
			} else {
				holder.title.setTextSize(17.5f);
			}
			// Highlighting here only applies in the search list. indexOf marks just the first,
			// case-sensitive match. For a title "AI meets AI" and keyword "AI", only characters 0
			// to 2 are colored.
			if (this.listType == 1 && this.searchKeyword != null && this.searchKeyword.length() > 0) {
				ForegroundColorSpan redSpanTitle = new ForegroundColorSpan(
						context.getResources().getColor(R.color.App_MainColor));
				// 为了避免在原字符串上修改，新建一个字符串builderTitle
				SpannableStringBuilder builderTitle = new SpannableStringBuilder(newsList.title);
				int startTitle = newsList.title.indexOf(searchKeyword);
				if (startTitle != -1) {
					builderTitle.setSpan(redSpanTitle, startTitle, startTitle + searchKeyword.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.title.setText(builderTitle);
				} else {
					holder.title.setText(newsList.title);
				}

			} else {
				holder.title.setText(newsList.title);
			}

			RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) holder.reading.getLayoutParams();
			rparams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			rparams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			// The literal date is treated as "no publish time": the time label is hidden and the
			// read count drops its left margin. Otherwise getAgoDate formats a relative time and
			// the margin separates the two labels.
			if (!newsList.publishtime.equals("0001-01-01 00:00:00")) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(NetworkUtils.getAgoDate(newsList.publishtime));
				rparams.setMargins(itemMarginLeft, 0, 0, 0);
			} else {
				holder.time.setVisibility(View.GONE);
				rparams.setMargins(0, 0, 0, 0);
			}

			holder.reading.setLayoutParams(rparams);
			holder.reading.setText(newsList.clicks + "阅读");
			// 加载主图
			if (!"||".equals(newsList.imageurl)) {
				String[] imageArray = newsList.imageurl.split("\\|");
				ImageLoader.getInstance().displayImage(imageArray[0], holder.image, imageOptions);
			}

			// The logo view is hidden in the search list, so no load is started there.
			if (listType != 1) {
				ImageLoader.getInstance().displayImage(newsList.sourcelogo, holder.sourceLogo, imageOptions); // 来源logo
			}

			// The listener is replaced on every bind so the captured position and entity belong to
			// the row currently shown, not to an earlier item the recycled view held.
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopup(v, 0, 200, position, holder.deleteIcon, newsList.newssn);
				}
			});
			// flagcolor is passed to Color.parseColor, which throws IllegalArgumentException for
			// text it cannot parse, such as an empty string. Every non-empty flag therefore needs
			// a parseable color.
			if (!newsList.flagtext.equals("")) {
				holder.flagTag.setText(newsList.flagtext);
				holder.flagTag.setVisibility(View.VISIBLE);
				holder.flagTag.setTextColor(Color.parseColor(newsList.flagcolor));
				holder.flagTag.getDelegate().setStrokeColor(Color.parseColor(newsList.flagcolor));
			} else {
				holder.flagTag.setVisibility(View.GONE);
			}
			// isclicks 0 means unread. updateItemTextColor sets it to 1, which turns the title
			// gray on the next redraw.
			if (newsList.isclicks == 0) { // 判断之前有没有读过
				holder.title.setTextColor(context.getResources().getColor(R.color.text_color));
			} else { // 读过就改变
				holder.title.setTextColor(context.getResources().getColor(R.color.gray));
			}
			// In night mode the title color set here replaces the read-state color, so read and
			// unread titles look alike. Search-list rows get a different night title color.
			if (dayNightMode == 0) { // 日间
				holder.layoutMain.setBackgroundResource(R.color.white);
				holder.reading.setTextColor(context.getResources().getColor(R.color.skyblue));
				holder.source.setTextColor(context.getResources().getColor(R.color.text));
			} else if (dayNightMode == 1) { // 夜间
				holder.layoutMain.setBackgroundResource(R.color.bgc_night);
				if (this.listType == 1) {
					holder.title.setTextColor(context.getResources().getColor(R.color.text_gray));
				} else {
					holder.title.setTextColor(context.getResources().getColor(R.color.text_title_color));
				}
				holder.reading.setTextColor(context.getResources().getColor(R.color.text_dec_color));
				holder.source.setTextColor(context.getResources().getColor(R.color.text_dec_color));
			}

		} else if (currentViewType == TYPE_IMG3) { // 三图
			// Three-image row. It also carries a text control for cancelling a favorite, shown
			// according to the entity's type flag.
			final ThreeImageNewsHolder holder;
			if (convertView == null) {
				holder = new ThreeImageNewsHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_news_2, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_news_2_tvtitle);
				holder.comment = (TextView) convertView.findViewById(R.id.item_news_2_tvcomment);
				holder.source = (TextView) convertView.findViewById(R.id.item_news_2_tvsource);
				holder.time = (TextView) convertView.findViewById(R.id.item_news_2_tvtime);
				holder.reading = (TextView) convertView.findViewById(R.id.item_news_2_tvreading);
				holder.image1 = (RoundedImageView) convertView.findViewById(R.id.item_news_2_riv);
				holder.image2 = (RoundedImageView) convertView.findViewById(R.id.item_news_2_riv2);
				holder.image3 = (RoundedImageView) convertView.findViewById(R.id.item_news_2_riv3);
				holder.sourceLogo = (RoundedImageView) convertView.findViewById(R.id.item_news2_riv);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_news2_ivDelItem);
				holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.item_news2_layoutDelItem);
				holder.layoutMain = convertView.findViewById(R.id.item_news2_layoutmain);
				holder.flagTag = (RoundTextView) convertView.findViewById(R.id.item_news2_tvflag);
				holder.deleteText = (TextView) convertView.findViewById(R.id.item_news2_layoutDel);
				convertView.setTag(holder);
			} else {
				holder = (ThreeImageNewsHolder) convertView.getTag();
			}
			// Type 0 hides the cancel-favorite text. UpdateItem sets the type for all rows at
			// once.
			if (newsList.type == 0) {
				holder.deleteText.setVisibility(View.GONE);
			} else {
				holder.deleteText.setVisibility(View.VISIBLE);
			}
			if (listType == 1) {
				holder.sourceLogo.setVisibility(View.GONE);
			} else {
				holder.sourceLogo.setVisibility(View.VISIBLE);
			}

			// Cancel-favorite flow: a connectivity check shows a toast when offline. Otherwise the
			// control is disabled while cancelFavorate runs and enabled again after any response
			// or failure. A non-200 response shows nothing.
			holder.deleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!NetworkUtils.isNetworkAvailable(context)) {
						ToastUtils.show("无网络连接");
					} else {
						holder.deleteText.setEnabled(false);
						newsService.cancelFavorate(newsList.ordersn, userId).enqueue(new Callback<ApiResult>() {
							@Override
							public void onFailure(Call<ApiResult> call, Throwable t) {
								holder.deleteText.setEnabled(true);
							}

							@Override
							public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
								if (response.code() == 200) {
									if (response.body().isSuccess) { // 成功
										// Removes this row's item, wherever it stands in the list
										// when the response arrives.
										NewsAdapter4.this.newsList.remove(newsList);
										notifyDataSetChanged();
									} else {
										// The server's error message is shown when the call
										// succeeds at HTTP level but reports failure.
										Toast.makeText(context, response.body().errorMessage, Toast.LENGTH_SHORT)
												.show();
									}
								}
								holder.deleteText.setEnabled(true);
							}
						});
					}
				}
			});
			holder.deleteLayout.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
			holder.deleteIcon.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
			holder.title.setText(newsList.title);
			holder.source.setText(newsList.source);
			// Concatenating with "" turns the comment count into text, so a count of 0 shows "0".
			holder.comment.setText("" + newsList.comments);
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) holder.reading.getLayoutParams();
			lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			lParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			if (!newsList.publishtime.equals("0001-01-01 00:00:00")) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(NetworkUtils.getAgoDate(newsList.publishtime));
				lParams.setMargins(itemMarginLeft, 0, 0, 0);
			} else {
				holder.time.setVisibility(View.GONE);
				lParams.setMargins(0, 0, 0, 0);
			}
			holder.reading.setLayoutParams(lParams);
			holder.reading.setText(newsList.clicks + "阅读");
			// All three thumbnails get the same size from setData, so they line up in one row.
			holder.image1.setLayoutParams(new LinearLayout.LayoutParams(itemImageWidth, itemImageHeight));
			holder.image2.setLayoutParams(new LinearLayout.LayoutParams(itemImageWidth, itemImageHeight));
			holder.image3.setLayoutParams(new LinearLayout.LayoutParams(itemImageWidth, itemImageHeight));
			// 加载三图
			if (!"||".equals(newsList.imageurl)) {
				String[] imageArray = newsList.imageurl.split("\\|");
				if (imageArray.length >= 2) {
					ImageLoader.getInstance().displayImage(imageArray[1], holder.image2, imageOptions);
				}
				if (imageArray.length >= 3) {
					ImageLoader.getInstance().displayImage(imageArray[2], holder.image3, imageOptions);
				}
				if (imageArray.length >= 1) {
					ImageLoader.getInstance().displayImage(imageArray[0], holder.image1, imageOptions);
				}
			}
			// Unlike the single-image row, the logo is loaded even in the search list, where its
			// view is hidden.
			ImageLoader.getInstance().displayImage(newsList.sourcelogo, holder.sourceLogo, imageOptions); // 来源logo

			// Opens the reason popup anchored on the small delete icon rather than on the tapped
			// layout, so the arrow points at the icon.
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopup(v, 0, 200, position, holder.deleteIcon, newsList.newssn);
				}
			});
			if (!newsList.flagtext.equals("")) {
				holder.flagTag.setText(newsList.flagtext);
				holder.flagTag.setVisibility(View.VISIBLE);
				holder.flagTag.setTextColor(Color.parseColor(newsList.flagcolor));
				holder.flagTag.getDelegate().setStrokeColor(Color.parseColor(newsList.flagcolor));
			} else {
				holder.flagTag.setVisibility(View.GONE);
			}
			// Here the highlight applies whenever a keyword is set, regardless of listType. With
			// no keyword the plain title set earlier stays.
			if (this.searchKeyword != null && searchKeyword.length() > 0) {
				ForegroundColorSpan redSpanTitle = new ForegroundColorSpan(
						context.getResources().getColor(R.color.App_MainColor));
				// 为了避免在原字符串上修改，新建一个字符串builderTitle
				SpannableStringBuilder builderTitle = new SpannableStringBuilder(newsList.title);
				int startTitle = newsList.title.indexOf(searchKeyword);
				if (startTitle != -1) {
					builderTitle.setSpan(redSpanTitle, startTitle, startTitle + searchKeyword.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.title.setText(builderTitle);
				} else {
					holder.title.setText(newsList.title);
				}
			}
			if (windowSize == -1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 0) {
				holder.title.setTextSize(15);
			} else if (windowSize == 2) {
				holder.title.setTextSize(19);
			} else if (windowSize == 3) {
				holder.title.setTextSize(25);
			} else {
				holder.title.setTextSize(17.5f);
			}
			// Read-state color, which night mode below overrides.
			if (newsList.isclicks == 0) { // 判断之前有没有读过
				holder.title.setTextColor(context.getResources().getColor(R.color.text_color));
			} else {
				holder.title.setTextColor(context.getResources().getColor(R.color.gray)); // 读过变换颜色
			}
			if (dayNightMode == 0) { // 日间
				holder.layoutMain.setBackgroundResource(R.color.white);
				holder.comment.setTextColor(context.getResources().getColor(R.color.text));
				holder.reading.setTextColor(context.getResources().getColor(R.color.skyblue));
				holder.source.setTextColor(context.getResources().getColor(R.color.text));
			} else if (dayNightMode == 1) { // 夜间
				holder.layoutMain.setBackgroundResource(R.color.bgc_night);
				holder.title.setTextColor(context.getResources().getColor(R.color.text_title_color));
				holder.comment.setTextColor(context.getResources().getColor(R.color.text_dec_color));
				holder.reading.setTextColor(context.getResources().getColor(R.color.text_dec_color));
				holder.source.setTextColor(context.getResources().getColor(R.color.text_dec_color));
			}

		} else if (currentViewType == TYPE_VIDEO) { // 视频
			// Video row with an inline JCVideoPlayerStandard player. Playback state is reset
			// through JCVideoPlayer.releaseAllVideos when a row is removed.
			final VideoPlayerNewsHolder holder;
			if (convertView == null) {
				holder = new VideoPlayerNewsHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_news_3, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_news_3_tvtitle);
				holder.time = (TextView) convertView.findViewById(R.id.item_news_3_tvtime);
				holder.source = (TextView) convertView.findViewById(R.id.item_news_3_tvsource);
				holder.reading = (TextView) convertView.findViewById(R.id.item_news_3_tvreading);
				holder.videoPlayer = (JCVideoPlayerStandard) convertView.findViewById(R.id.item_news_3_videoplay);
				holder.image = (RoundedImageView) convertView.findViewById(R.id.item_news3_riv);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_news3_ivDelItem);
				// This lookup and the one for deleteLayout2 use the same id, so both fields refer
				// to one view.
				holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.item_news3_layoutDel);
				holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.item_news3_layoutmain);
				holder.flagTag = (RoundTextView) convertView.findViewById(R.id.item_news3_tvflag);
				holder.deleteLayout2 = (LinearLayout) convertView.findViewById(R.id.item_news3_layoutDel);
				convertView.setTag(holder);
			} else {
				holder = (VideoPlayerNewsHolder) convertView.getTag();
			}

			holder.title.setText(newsList.title);
			RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) holder.reading.getLayoutParams();
			rparams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			rparams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			// The time label is hidden in both branches, and the read label has no left margin
			// either way.
			if (!newsList.publishtime.equals("0001-01-01 00:00:00")) {
				holder.time.setVisibility(View.GONE);
				holder.time.setText(NetworkUtils.getAgoDate(newsList.publishtime));
				rparams.setMargins(0, 0, 0, 0);
			} else {
				holder.time.setVisibility(View.GONE);
				rparams.setMargins(0, 0, 0, 0);
			}

			holder.reading.setLayoutParams(rparams);

			// An empty source is replaced by a fixed label, so this row never shows a blank
			// source.
			if (newsList.source.equals("")) {
				holder.source.setText("百思不得姐"); // 为空的时候显示百思不得姐
			} else {
				holder.source.setText(newsList.source);

			}
			if (newsList.type == 0) {
				holder.deleteLayout2.setVisibility(View.GONE);
			} else {
				holder.deleteLayout2.setVisibility(View.VISIBLE);
			}

			holder.deleteLayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!NetworkUtils.isNetworkAvailable(context)) {
						ToastUtils.show("无网络连接");
					} else {
						holder.deleteLayout2.setEnabled(false);
						newsService.cancelFavorate(newsList.ordersn, userId).enqueue(new Callback<ApiResult>() {
							@Override
							public void onFailure(Call<ApiResult> call, Throwable t) {
								holder.deleteLayout2.setEnabled(true);
							}

							@Override
							public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
								if (response.code() == 200) {
									if (response.body().isSuccess) { // 成功
										// Players are released before the redraw so a video that
										// was playing in the removed row stops.
										NewsAdapter4.this.newsList.remove(newsList);
										JCVideoPlayer.releaseAllVideos();
										notifyDataSetChanged();
									} else {
										Toast.makeText(context, response.body().errorMessage, Toast.LENGTH_SHORT)
												.show();
									}
								}
								holder.deleteLayout2.setEnabled(true);
							}
						});
					}
				}
			});
			holder.deleteIcon.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);

			holder.reading.setText(newsList.clicks + "次播放");
			holder.videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The final scale type is CENTER_CROP, set right after setUp. The thumbnail fills its
			// box and is cropped rather than stretched.
			holder.videoPlayer.setUp(newsList.videourl, 1, "");

			holder.videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Tapping the thumbnail forwards the tap to the player's start button, so the whole
			// preview starts playback.
			holder.videoPlayer.thumbImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.videoPlayer.startButton.performClick();
					newsService.playVideo(channelId, phoneModel, userId, newsList.ordersn);
				}
			});

			// The whole imageurl string is used as the thumbnail address here, with no pipe
			// splitting, read from the list by position.
			ImageLoader.getInstance().displayImage(NewsAdapter4.this.newsList.get(position).imageurl,
					holder.videoPlayer.thumbImageView, imageOptions);
			ImageLoader.getInstance().displayImage(newsList.sourcelogo, holder.image, imageOptions); // 来源logo

			// Opens the reason popup with this row's position and news id.
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopup(v, 0, 200, position, holder.deleteIcon, newsList.newssn);
				}
			});
			if (!newsList.flagtext.equals("")) {
				holder.flagTag.setText(newsList.flagtext);
				holder.flagTag.setVisibility(View.VISIBLE);
				holder.flagTag.setTextColor(Color.parseColor(newsList.flagcolor));
				holder.flagTag.getDelegate().setStrokeColor(Color.parseColor(newsList.flagcolor));
			} else {
				holder.flagTag.setVisibility(View.GONE);
			}
			if (windowSize == -1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 0) {
				holder.title.setTextSize(15);
			} else if (windowSize == 2) {
				holder.title.setTextSize(19);
			} else if (windowSize == 3) {
				holder.title.setTextSize(25);
			} else {
				holder.title.setTextSize(17.5f);
			}
			if (this.searchKeyword != null && searchKeyword.length() > 0) {
				ForegroundColorSpan redSpanTitle = new ForegroundColorSpan(
						context.getResources().getColor(R.color.App_MainColor));
				// 为了避免在原字符串上修改，新建一个字符串builderTitle
				SpannableStringBuilder builderTitle = new SpannableStringBuilder(newsList.title);
				int startTitle = newsList.title.indexOf(searchKeyword);
				if (startTitle != -1) {
					builderTitle.setSpan(redSpanTitle, startTitle, startTitle + searchKeyword.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.title.setText(builderTitle);
				} else {
					holder.title.setText(newsList.title);
				}
			}
			if (newsList.isclicks == 0) { // 判断之前有没有读过
				holder.title.setTextColor(context.getResources().getColor(R.color.text_color));
			} else {
				holder.title.setTextColor(context.getResources().getColor(R.color.gray)); // 读过变换颜色
			}
			if (dayNightMode == 0) { // 日间
				holder.layoutMain.setBackgroundResource(R.color.white);
				holder.time.setTextColor(context.getResources().getColor(R.color.text));
				holder.reading.setTextColor(context.getResources().getColor(R.color.lightskyblue));
				holder.source.setTextColor(context.getResources().getColor(R.color.text));
			} else if (dayNightMode == 1) { // 夜间
				holder.layoutMain.setBackgroundResource(R.color.bgc_night);
				holder.title.setTextColor(context.getResources().getColor(R.color.text_title_color));
				holder.time.setTextColor(context.getResources().getColor(R.color.text_dec_color));
				holder.reading.setTextColor(context.getResources().getColor(R.color.text_dec_color));
				holder.source.setTextColor(context.getResources().getColor(R.color.text_dec_color));
			}

		} else if (currentViewType == TYPE_SHARE) { // 转发
			// Share row showing forward and click payouts from the EXTEntity extension. ext must
			// be non-null and of that type.
			final ShareNewsHolder holder;
			if (convertView == null) {
				holder = new ShareNewsHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_share, null);
				holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.item_share_layoutDel);
				holder.source2 = (TextView) convertView.findViewById(R.id.item_share_tvsource2);
				holder.comment = (TextView) convertView.findViewById(R.id.item_share_tvcomment);
				holder.time = (TextView) convertView.findViewById(R.id.item_share_tvtime);
				holder.reading = (TextView) convertView.findViewById(R.id.item_share_tvreading);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_share_ivDelItem);
				holder.flagTag = (RoundTextView) convertView.findViewById(R.id.item_share_tvflag);
				holder.sourceLogo = (RoundedImageView) convertView.findViewById(R.id.item_share_rivsucre);
				holder.title = (TextView) convertView.findViewById(R.id.item_share_tvtitle);
				holder.shareText = (TextView) convertView.findViewById(R.id.item_share_tvshare);
				holder.clickText = (TextView) convertView.findViewById(R.id.item_share_tvclick);
				holder.surplusText = (TextView) convertView.findViewById(R.id.item_share_tvsurplus);
				holder.totalText = (TextView) convertView.findViewById(R.id.item_share_tvtotal);
				holder.image = (RoundedImageView) convertView.findViewById(R.id.item_share_riv);
				holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.item_share_layoutmain);
				holder.deleteItemLayout = (LinearLayout) convertView.findViewById(R.id.item_share_layoutDelItem);
				convertView.setTag(holder);
			} else {
				holder = (ShareNewsHolder) convertView.getTag();
			}

			holder.deleteItemLayout.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
			holder.title.setText(newsList.title);
			// Amounts are formatted to two decimals, so a forwarding value of 1.5 shows "1.50"
			// followed by the currency sign.
			holder.shareText.setText("转发:" + String.format("%.2f", ((EXTEntity) newsList.ext).forwarding) + "￥");
			holder.clickText.setText("点击:" + String.format("%.2f", ((EXTEntity) newsList.ext).clicking) + "￥");
			holder.surplusText.setText("剩余:" + ((EXTEntity) newsList.ext).surplusmoney + "￥");
			holder.totalText.setText("总阅读量:" + newsList.clicks);
			// First URL of a pipe-separated list, with "||" meaning no image, the same rule as the
			// single-image row.
			if (!"||".equals(newsList.imageurl)) {
				String[] imageArray = newsList.imageurl.split("\\|");
				ImageLoader.getInstance().displayImage(imageArray[0], holder.image, imageOptions);
			}
			holder.source2.setText(newsList.source);
			holder.comment.setText("" + newsList.comments);
			// The time is hidden for the placeholder date. This row adjusts no margins.
			if (!newsList.publishtime.equals("0001-01-01 00:00:00")) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(NetworkUtils.getAgoDate(newsList.publishtime));
			} else {
				holder.time.setVisibility(View.GONE);
			}
			if (newsList.type == 0) {
				holder.deleteLayout.setVisibility(View.GONE);
			} else {
				holder.deleteLayout.setVisibility(View.VISIBLE);
			}

			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!NetworkUtils.isNetworkAvailable(context)) {
						ToastUtils.show("无网络连接");
					} else {
						holder.deleteLayout.setEnabled(false);
						newsService.cancelFavorate(newsList.ordersn, userId).enqueue(new Callback<ApiResult>() {
							@Override
							public void onFailure(Call<ApiResult> call, Throwable t) {
								holder.deleteLayout.setEnabled(true);
							}

							@Override
							public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
								if (response.code() == 200) {
									if (response.body().isSuccess) { // 成功
										NewsAdapter4.this.newsList.remove(newsList);
										notifyDataSetChanged();
									} else {
										Toast.makeText(context, response.body().errorMessage, Toast.LENGTH_SHORT)
												.show();
									}
								}
								holder.deleteLayout.setEnabled(true);
							}
						});
					}
				}
			});
			holder.reading.setText(newsList.clicks + "阅读");
			ImageLoader.getInstance().displayImage(newsList.sourcelogo, holder.sourceLogo, imageOptions); // 来源logo
			// Opens the reason popup. It passes the icon as anchor even though the larger layout
			// received the tap.
			holder.deleteItemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopup(v, 0, 0, position, holder.deleteIcon, newsList.newssn);
				}
			});
			if (!newsList.flagtext.equals("")) {
				holder.flagTag.setText(newsList.flagtext);
				holder.flagTag.setVisibility(View.VISIBLE);
				holder.flagTag.setTextColor(Color.parseColor(newsList.flagcolor));
				holder.flagTag.getDelegate().setStrokeColor(Color.parseColor(newsList.flagcolor));
			} else {
				holder.flagTag.setVisibility(View.GONE);
			}
			if (newsList.type == 0) {
				holder.deleteLayout.setVisibility(View.GONE);
			} else {
				holder.deleteLayout.setVisibility(View.VISIBLE);
			}

			// setOnClickListener keeps only the last listener, so this version, which skips the
			// connectivity check, is the one that runs on tap.
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.deleteLayout.setEnabled(false);
					newsService.cancelFavorate(newsList.ordersn, userId).enqueue(new Callback<ApiResult>() {
						@Override
						public void onFailure(Call<ApiResult> call, Throwable t) {
							holder.deleteLayout.setEnabled(true);
						}

						@Override
						public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
							if (response.code() == 200) {
								if (response.body().isSuccess) { // 成功
									NewsAdapter4.this.newsList.remove(newsList);
									notifyDataSetChanged();
								} else {
									Toast.makeText(context, response.body().errorMessage, Toast.LENGTH_SHORT).show();
								}
							}
							holder.deleteLayout.setEnabled(true);
						}
					});
				}
			});
			if (windowSize == -1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 0) {
				holder.title.setTextSize(15);
			} else if (windowSize == 2) {
				holder.title.setTextSize(19);
			} else if (windowSize == 3) {
				holder.title.setTextSize(25);
			} else {
				holder.title.setTextSize(17.5f);
			}
			if (this.searchKeyword != null && searchKeyword.length() > 0) {
				ForegroundColorSpan redSpanTitle = new ForegroundColorSpan(
						context.getResources().getColor(R.color.App_MainColor));
				// 为了避免在原字符串上修改，新建一个字符串builderTitle
				SpannableStringBuilder builderTitle = new SpannableStringBuilder(newsList.title);
				int startTitle = newsList.title.indexOf(searchKeyword);
				if (startTitle != -1) {
					builderTitle.setSpan(redSpanTitle, startTitle, startTitle + searchKeyword.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.title.setText(builderTitle);
				} else {
					holder.title.setText(newsList.title);
				}
			}
			if (newsList.isclicks == 0) { // 判断之前有没有读过
				holder.title.setTextColor(context.getResources().getColor(R.color.text_color));
			} else {
				holder.title.setTextColor(context.getResources().getColor(R.color.gray)); // 读过变换颜色
			}
			if (dayNightMode == 0) { // 日间
				holder.layoutMain.setBackgroundResource(R.color.white);
				holder.shareText.setTextColor(context.getResources().getColor(R.color.text));
				holder.clickText.setTextColor(context.getResources().getColor(R.color.text));
				holder.surplusText.setTextColor(context.getResources().getColor(R.color.text));
				holder.totalText.setTextColor(context.getResources().getColor(R.color.text));
				holder.comment.setTextColor(context.getResources().getColor(R.color.text));
				holder.reading.setTextColor(context.getResources().getColor(R.color.skyblue));
				holder.source2.setTextColor(context.getResources().getColor(R.color.text));
			} else if (dayNightMode == 1) { // 夜间
				holder.layoutMain.setBackgroundResource(R.color.bgc_night);
				holder.shareText.setTextColor(context.getResources().getColor(R.color.text_title_color));
				holder.clickText.setTextColor(context.getResources().getColor(R.color.text_dec_color));
				holder.surplusText.setTextColor(context.getResources().getColor(R.color.text_dec_color));
				holder.totalText.setTextColor(context.getResources().getColor(R.color.text_dec_color));
				holder.comment.setTextColor(context.getResources().getColor(R.color.text_dec_color));
				holder.reading.setTextColor(context.getResources().getColor(R.color.text_dec_color));
				holder.source2.setTextColor(context.getResources().getColor(R.color.text_dec_color));
			}

		} else if (currentViewType == TYPE_NOIMG) { // 无图
			final NoImageNewsHolder holder;
			if (convertView == null) {
				holder = new NoImageNewsHolder();
				// Inflated with attachToRoot false, so the ListView, not the inflater, attaches
				// the row.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_news_4, null, false);
				holder.title = (TextView) convertView.findViewById(R.id.item_news_4_tvtitle);
				holder.source = (TextView) convertView.findViewById(R.id.item_news_4_tvsource);
				holder.comment = (TextView) convertView.findViewById(R.id.item_news_4_tvcomment);
				holder.time = (TextView) convertView.findViewById(R.id.item_news_4_tvtime);
				holder.reading = (TextView) convertView.findViewById(R.id.item_news_4_tvreading);
				holder.image = (RoundedImageView) convertView.findViewById(R.id.item_news4_riv);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_news4_ivDelItem);
				holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.item_news4_layoutItemDel);
				holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.item_news4_layoutmain2);
				holder.flagTag = (RoundTextView) convertView.findViewById(R.id.item_news4_tvflag);
				holder.deleteLayout2 = (LinearLayout) convertView.findViewById(R.id.item_news4_layoutDel);
				convertView.setTag(holder);
			} else {
				holder = (NoImageNewsHolder) convertView.getTag();
			}
			if (newsList.type == 0) {
				holder.deleteLayout2.setVisibility(View.GONE);
			} else {
				holder.deleteLayout2.setVisibility(View.VISIBLE);
			}
			// In this layout the image view is the source logo. It is hidden in the search list.
			if (listType == 1) {
				holder.image.setVisibility(View.GONE);
			} else {
				holder.image.setVisibility(View.VISIBLE);
			}
			// Same cancel-favorite flow as the other rows: offline toast, disable during the call,
			// remove the entity on success, enable after any outcome.
			holder.deleteLayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!NetworkUtils.isNetworkAvailable(context)) {
						ToastUtils.show("无网络连接");
					} else {
						holder.deleteLayout2.setEnabled(false);
						newsService.cancelFavorate(newsList.ordersn, userId).enqueue(new Callback<ApiResult>() {
							@Override
							public void onFailure(Call<ApiResult> call, Throwable t) {
								holder.deleteLayout2.setEnabled(true);
							}

							@Override
							public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
								if (response.code() == 200) {
									if (response.body().isSuccess) { // 成功
										NewsAdapter4.this.newsList.remove(newsList);
										notifyDataSetChanged();
									} else {
										Toast.makeText(context, response.body().errorMessage, Toast.LENGTH_SHORT)
												.show();
									}
								}
								holder.deleteLayout2.setEnabled(true);
							}
						});
					}
				}
			});
			// The shield icon and its layout follow setShieldView together.
			holder.deleteLayout.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
			holder.deleteIcon.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
			holder.title.setText(newsList.title);
			holder.source.setText(newsList.source);
			holder.comment.setText("" + newsList.comments);
			holder.reading.setText(newsList.clicks + "阅读");
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) holder.reading.getLayoutParams();
			lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			lParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			if (!newsList.publishtime.equals("0001-01-01 00:00:00")) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(NetworkUtils.getAgoDate(newsList.publishtime));
				lParams.setMargins(itemMarginLeft, 0, 0, 0);
			} else {
				holder.time.setVisibility(View.GONE);
				lParams.setMargins(0, 0, 0, 0);
			}

			holder.reading.setLayoutParams(lParams);
			// The logo loads even when the view is hidden in the search list.
			ImageLoader.getInstance().displayImage(newsList.sourcelogo, holder.image, imageOptions); // 来源logo
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopup(v, 0, 0, position, holder.deleteIcon, newsList.newssn);
				}
			});
			if (!newsList.flagtext.equals("")) {
				holder.flagTag.setText(newsList.flagtext);
				holder.flagTag.setVisibility(View.VISIBLE);
				holder.flagTag.setTextColor(Color.parseColor(newsList.flagcolor));
				holder.flagTag.getDelegate().setStrokeColor(Color.parseColor(newsList.flagcolor));
			} else {
				holder.flagTag.setVisibility(View.GONE);
			}

			if (windowSize == -1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 0) {
				holder.title.setTextSize(15);
			} else if (windowSize == 2) {
				holder.title.setTextSize(19);
			} else if (windowSize == 3) {
				holder.title.setTextSize(25);
			} else {
				holder.title.setTextSize(17.5f);
			}

			// The read-state color is applied after any keyword highlight; night mode may
			// override it below.
			if (this.searchKeyword != null) {
				if (this.searchKeyword != null && searchKeyword.length() > 0) {
					ForegroundColorSpan redSpanTitle = new ForegroundColorSpan(
							context.getResources().getColor(R.color.App_MainColor));
					// 为了避免在原字符串上修改，新建一个字符串builderTitle
					SpannableStringBuilder builderTitle = new SpannableStringBuilder(newsList.title);
					int startTitle = newsList.title.indexOf(searchKeyword);
					if (startTitle != -1) {
						builderTitle.setSpan(redSpanTitle, startTitle, startTitle + searchKeyword.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.title.setText(builderTitle);
					} else {
						holder.title.setText(newsList.title);
					}

				}
			}
			// Applied after any highlight. The span colors only the keyword, and this sets the
			// rest of the title.
			if (newsList.isclicks == 0) { // 判断之前有没有读过
				holder.title.setTextColor(context.getResources().getColor(R.color.text_color));
			} else {
				holder.title.setTextColor(context.getResources().getColor(R.color.gray)); // 读过变换颜色
			}
			
			// Night mode replaces the title color chosen by read state just above.
			if (dayNightMode == 0) { // 日间
				holder.layoutMain.setBackgroundResource(R.color.white);
				holder.comment.setTextColor(context.getResources().getColor(R.color.text));
				holder.reading.setTextColor(context.getResources().getColor(R.color.skyblue));
				holder.source.setTextColor(context.getResources().getColor(R.color.text));
			} else if (dayNightMode == 1) { // 夜间
				holder.layoutMain.setBackgroundResource(R.color.bgc_night);
				holder.title.setTextColor(context.getResources().getColor(R.color.text_title_color));
				holder.comment.setTextColor(context.getResources().getColor(R.color.text_dec_color));
				holder.reading.setTextColor(context.getResources().getColor(R.color.text_dec_color));
				holder.source.setTextColor(context.getResources().getColor(R.color.text_dec_color));
			}

		} else if (currentViewType == TYPE_BIGIMG) { // 大图头条
			// Big-image headline row whose picture height follows the item's aspect rate.
			final BigImageNewsHolder holder;
			if (convertView == null) {
				holder = new BigImageNewsHolder();
				convertView = View.inflate(context, R.layout.item_news_6, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_news6_tvtitle);
				holder.source = (TextView) convertView.findViewById(R.id.item_news6_tvsource);
				holder.time = (TextView) convertView.findViewById(R.id.item_news6_tvtime);
				holder.reading = (TextView) convertView.findViewById(R.id.item_news6_tvreading);
				holder.sourceLogo = (RoundedImageView) convertView.findViewById(R.id.item_news6_riv);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_news6_ivDelItem);
				// Looked up with the same id as deleteIcon, so both fields are one view.
				holder.deleteIcon2 = (ImageView) convertView.findViewById(R.id.item_news6_ivDelItem);
				holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.item_news6_layoutmain);
				holder.adImage = (RoundedImageView) convertView.findViewById(R.id.item_news6_ivimage);
				holder.flagTag = (RoundTextView) convertView.findViewById(R.id.item_news6_tvflag);
				holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.item_news6_layoutDel);
				convertView.setTag(holder);
			} else {
				holder = (BigImageNewsHolder) convertView.getTag();
			}

			if (newsList.type == 0) {
				holder.deleteLayout.setVisibility(View.GONE);
			} else {
				holder.deleteLayout.setVisibility(View.VISIBLE);
			}

			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!NetworkUtils.isNetworkAvailable(context)) {
						ToastUtils.show("无网络连接");
					} else {
						holder.deleteLayout.setEnabled(false);
						newsService.cancelFavorate(newsList.ordersn, userId).enqueue(new Callback<ApiResult>() {
							@Override
							public void onFailure(Call<ApiResult> call, Throwable t) {
								holder.deleteLayout.setEnabled(true);
							}

							@Override
							public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
								if (response.code() == 200) {
									if (response.body().isSuccess) { // 成功
										NewsAdapter4.this.newsList.remove(newsList);
										notifyDataSetChanged();
									} else {
										Toast.makeText(context, response.body().errorMessage, Toast.LENGTH_SHORT)
												.show();
									}
								}
								holder.deleteLayout.setEnabled(true);
							}
						});
					}
				}
			});

			holder.deleteIcon.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
			holder.title.setText(newsList.title);
			holder.source.setText(newsList.source);
			RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) holder.reading.getLayoutParams();
			rparams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			rparams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			if (!newsList.publishtime.equals("0001-01-01 00:00:00")) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(NetworkUtils.getAgoDate(newsList.publishtime));
				rparams.setMargins(itemMarginLeft, 0, 0, 0);
			} else {
				holder.time.setVisibility(View.GONE);
				rparams.setMargins(0, 0, 0, 0);
			}
			holder.reading.setLayoutParams(rparams);
			holder.reading.setText(newsList.clicks + "阅读");
			ImageLoader.getInstance().displayImage(newsList.sourcelogo, holder.sourceLogo, imageOptions); // 来源logo
			// The picture comes from adimageurl rather than the pipe-separated imageurl.
			ImageLoader.getInstance().displayImage(newsList.adimageurl, holder.adImage, imageOptions); // 主图
			int item_margin = DensityUtils.dip2px(context, 30); // 图片的边距
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) holder.adImage.getLayoutParams();
			layoutParam.width = -1;
			// Height is width over rate: (screenWidth - 30 dp) / adimagerate. With 1080 px, 30 dp
			// = 90 px and a rate of 2, that is 990 / 2 = 495 px. The width of -1 is MATCH_PARENT.
			layoutParam.height = (int) ((screenWidth - item_margin) / NewsAdapter4.this.newsList.get(position).adimagerate);
			holder.deleteIcon2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopup(v, 0, 200, position, holder.deleteIcon, newsList.newssn);
				}
			});
			if (!newsList.flagtext.equals("")) {
				holder.flagTag.setText(newsList.flagtext);
				holder.flagTag.setVisibility(View.VISIBLE);
				holder.flagTag.setTextColor(Color.parseColor(newsList.flagcolor));
				holder.flagTag.getDelegate().setStrokeColor(Color.parseColor(newsList.flagcolor));
			} else {
				holder.flagTag.setVisibility(View.GONE);
			}
			if (windowSize == -1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 0) {
				holder.title.setTextSize(15);
			} else if (windowSize == 2) {
				holder.title.setTextSize(19);
			} else if (windowSize == 3) {
				holder.title.setTextSize(25);
			} else {
				holder.title.setTextSize(17.5f);
			}
			if (newsList.isclicks == 0) { // 判断之前有没有读过
				holder.title.setTextColor(context.getResources().getColor(R.color.text_color));
			} else {
				holder.title.setTextColor(context.getResources().getColor(R.color.gray)); // 读过变换颜色
			}
			if (dayNightMode == 0) { // 日间
				holder.layoutMain.setBackgroundResource(R.color.white);
				holder.reading.setTextColor(context.getResources().getColor(R.color.skyblue));
				holder.source.setTextColor(context.getResources().getColor(R.color.text));
			} else if (dayNightMode == 1) { // 夜间
				holder.layoutMain.setBackgroundResource(R.color.bgc_night);
				holder.title.setTextColor(context.getResources().getColor(R.color.text_title_color));
				holder.reading.setTextColor(context.getResources().getColor(R.color.text_dec_color));
				holder.source.setTextColor(context.getResources().getColor(R.color.text_dec_color));
			}

		} else if (currentViewType == TYPE_ATLAS) { // 图集
			// Photo-set row with one cover picture and a photo count badge.
			final AtlasNewsHolder holder;
			if (convertView == null) {
				holder = new AtlasNewsHolder();
				convertView = View.inflate(context, R.layout.item_news_7, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_news7_tvtitle);
				holder.source = (TextView) convertView.findViewById(R.id.item_news7_tvsource);
				holder.time = (TextView) convertView.findViewById(R.id.item_news7_tvtime);
				holder.reading = (TextView) convertView.findViewById(R.id.item_news7_tvreading);
				holder.sourceLogo = (RoundedImageView) convertView.findViewById(R.id.item_news7_riv);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_news7_ivDelItem);
				holder.deleteIcon2 = (ImageView) convertView.findViewById(R.id.item_news7_ivDelItem);
				holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.item_news7_layoutmain);
				holder.adImage = (RoundedImageView) convertView.findViewById(R.id.item_news7_ivimage);
				holder.flagTag = (RoundTextView) convertView.findViewById(R.id.item_news7_tvflag);
				holder.photoCount = (RoundTextView) convertView.findViewById(R.id.item_news7_rtvphotocount);
				convertView.setTag(holder);
			} else {
				holder = (AtlasNewsHolder) convertView.getTag();
			}

			// Both fields refer to one view because they share an id, so they follow the same
			// visibility.
			holder.deleteIcon2.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
			holder.deleteIcon.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
			// Shows the count followed by the character for pictures, for example "8图".
			holder.photoCount.setText(newsList.piccount + "图");
			holder.title.setText(newsList.title);
			holder.source.setText(newsList.source);
			RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) holder.reading.getLayoutParams();
			rparams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			rparams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			if (!newsList.publishtime.equals("0001-01-01 00:00:00")) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(NetworkUtils.getAgoDate(newsList.publishtime));
				rparams.setMargins(itemMarginLeft, 0, 0, 0);
			} else {
				holder.time.setVisibility(View.GONE);
				rparams.setMargins(0, 0, 0, 0);
			}
			holder.reading.setLayoutParams(rparams);
			holder.reading.setText(newsList.clicks + "阅读");
			ImageLoader.getInstance().displayImage(newsList.sourcelogo, holder.sourceLogo, imageOptions); // 来源logo
			ImageLoader.getInstance().displayImage(newsList.adimageurl, holder.adImage, imageOptions); // 主图

			holder.deleteIcon2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopup(v, 0, 200, position, holder.deleteIcon, newsList.newssn);
				}
			});
			if (!newsList.flagtext.equals("")) {
				holder.flagTag.setText(newsList.flagtext);
				holder.flagTag.setVisibility(View.VISIBLE);
				holder.flagTag.setTextColor(Color.parseColor(newsList.flagcolor));
				holder.flagTag.getDelegate().setStrokeColor(Color.parseColor(newsList.flagcolor));
			} else {
				holder.flagTag.setVisibility(View.GONE);
			}
			if (windowSize == -1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 0) {
				holder.title.setTextSize(15);
			} else if (windowSize == 2) {
				holder.title.setTextSize(19);
			} else if (windowSize == 3) {
				holder.title.setTextSize(25);
			} else {
				holder.title.setTextSize(17.5f);
			}
			if (newsList.isclicks == 0) { // 判断之前有没有读过
				holder.title.setTextColor(context.getResources().getColor(R.color.text_color));
			} else {
				holder.title.setTextColor(context.getResources().getColor(R.color.gray)); // 读过变换颜色
			}
			if (dayNightMode == 0) { // 日间
				holder.layoutMain.setBackgroundResource(R.color.white);
				holder.reading.setTextColor(context.getResources().getColor(R.color.skyblue));
				holder.source.setTextColor(context.getResources().getColor(R.color.text));
			} else if (dayNightMode == 1) { // 夜间
				holder.layoutMain.setBackgroundResource(R.color.bgc_night);
				holder.title.setTextColor(context.getResources().getColor(R.color.text_title_color));
				holder.reading.setTextColor(context.getResources().getColor(R.color.text_dec_color));
				holder.source.setTextColor(context.getResources().getColor(R.color.text_dec_color));
			}

		} else if (currentViewType == TYPE_QYNOIMG) { // 企业无图
			// Enterprise row without images. Its layout has no shield or delete controls, so
			// nothing here opens the popup or changes the list.
			final QyNoImageHolder holder;
			if (convertView == null) {
				holder = new QyNoImageHolder();
				convertView = View.inflate(context, R.layout.item_news_qynoimg, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_news_qynoimg_tvTitle);
				holder.content = (TextView) convertView.findViewById(R.id.item_news_qynoimg_tvContent);
				holder.evaluate = (TextView) convertView.findViewById(R.id.item_news_qynoimg_tvEvaluate);
				holder.source = (TextView) convertView.findViewById(R.id.item_news_qynoimg_tvSource);
				holder.category = (TextView) convertView.findViewById(R.id.item_news_qynoimg_tvCategory);
				holder.time = (TextView) convertView.findViewById(R.id.item_news_qynoimg_tvTime);
				convertView.setTag(holder);
			} else {
				holder = (QyNoImageHolder) convertView.getTag();
			}

			if (listType == 1) {
				holder.category.setVisibility(View.GONE);
			} else {
				holder.category.setVisibility(View.VISIBLE);
			}

			if (this.listType == 1 && this.searchKeyword != null && searchKeyword.length() > 0) {
				ForegroundColorSpan redSpanTitle = new ForegroundColorSpan(
						context.getResources().getColor(R.color.App_MainColor));
				// 为了避免在原字符串上修改，新建一个字符串builderTitle
				SpannableStringBuilder builderTitle = new SpannableStringBuilder(newsList.title);
				int startTitle = newsList.title.indexOf(searchKeyword);
				if (startTitle != -1) {
					builderTitle.setSpan(redSpanTitle, startTitle, startTitle + searchKeyword.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.title.setText(builderTitle);
				} else {
					holder.title.setText(newsList.title);
				}
			} else {
				holder.title.setText(newsList.title);
			}

			// The summary text is hidden when it is null or empty, so the row collapses to title
			// and metadata.
			if ((((EXTEntity) newsList.ext).contents == null)
					|| "".equals(((EXTEntity) newsList.ext).contents)) {
				holder.content.setVisibility(View.GONE);
			} else {
				holder.content.setVisibility(View.VISIBLE);
			}

			holder.content.setText(((EXTEntity) newsList.ext).contents);
			// Three known property values get their own background. Any other non-null value keeps
			// the text but leaves the previous background. A null property falls back to one fixed
			// background and shows jingpinname instead.
			if (((EXTEntity) newsList.ext).property != null) {
				holder.evaluate.setText(((EXTEntity) newsList.ext).property);
				if (((EXTEntity) newsList.ext).property.equals("中立")) {
					holder.evaluate.setBackgroundColor(Color.parseColor("#c1c1c1"));
				} else if (((EXTEntity) newsList.ext).property.equals("正面")) {
					holder.evaluate.setBackgroundColor(Color.parseColor("#80afe8"));
				} else if (((EXTEntity) newsList.ext).property.equals("负面")) {
					holder.evaluate.setBackgroundColor(Color.parseColor("#e75c55"));
				}
			} else {
				holder.evaluate.setBackgroundColor(Color.parseColor("#80afe8"));
				holder.evaluate.setText(((EXTEntity) newsList.ext).jingpinname);
			}
			// With the 0 or 1 modes set by updateDayOrNight, only the search list hides the
			// evaluation label.
			if (dayNightMode == 10 || listType == 1) {
				holder.evaluate.setVisibility(View.GONE);
			} else {
				holder.evaluate.setVisibility(View.VISIBLE);
			}
			holder.source.setText(((EXTEntity) newsList.ext).medianame);
			holder.category.setText(((EXTEntity) newsList.ext).mediatype);

			// No placeholder-date check is made here, so the time label is shown for every item.
			holder.time.setText(NetworkUtils.getAgoDate(newsList.publishtime));

			if (windowSize == -1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 0) {
				holder.title.setTextSize(15);
			} else if (windowSize == 2) {
				holder.title.setTextSize(19);
			} else if (windowSize == 3) {
				holder.title.setTextSize(25);
			} else {
				holder.title.setTextSize(17.5f);
			}

		} else if (currentViewType == TYPE_QYIMAGE1) { // 企业单图
			// Enterprise row with one thumbnail sized from setData.
			final QyImageOneHolder holder;
			if (convertView == null) {
				holder = new QyImageOneHolder();
				convertView = View.inflate(context, R.layout.item_news_qyimg1, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_news_qyimg1_tvTitle);
				holder.content = (TextView) convertView.findViewById(R.id.item_news_qyimg1_tvContent);
				holder.evaluate = (TextView) convertView.findViewById(R.id.item_news_qyimg1_tvEvaluate);
				holder.source = (TextView) convertView.findViewById(R.id.item_news_qyimg1_tvSource);
				holder.category = (TextView) convertView.findViewById(R.id.item_news_qyimg1_tvCategory);
				holder.time = (TextView) convertView.findViewById(R.id.item_news_qyimg1_tvTime);
				holder.image = (RoundedImageView) convertView.findViewById(R.id.item_news_qyimg1_ivimg);
				convertView.setTag(holder);
			} else {
				holder = (QyImageOneHolder) convertView.getTag();
			}

			if (listType == 1) {
				holder.category.setVisibility(View.GONE);
			} else {
				holder.category.setVisibility(View.VISIBLE);
			}

			if (this.listType == 1 && this.searchKeyword != null && searchKeyword.length() > 0) {
				ForegroundColorSpan redSpanTitle = new ForegroundColorSpan(
						context.getResources().getColor(R.color.App_MainColor));
				// 为了避免在原字符串上修改，新建一个字符串builderTitle
				SpannableStringBuilder builderTitle = new SpannableStringBuilder(newsList.title);
				int startTitle = newsList.title.indexOf(searchKeyword);
				if (startTitle != -1) {
					builderTitle.setSpan(redSpanTitle, startTitle, startTitle + searchKeyword.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.title.setText(builderTitle);
				} else {
					holder.title.setText(newsList.title);
				}
			} else {
				holder.title.setText(newsList.title);
			}

			holder.content.setText(((EXTEntity) newsList.ext).contents);
			if (((EXTEntity) newsList.ext).property != null) {
				holder.evaluate.setText(((EXTEntity) newsList.ext).property);
				if (((EXTEntity) newsList.ext).property.equals("中立")) {
					holder.evaluate.setBackgroundColor(Color.parseColor("#c1c1c1"));
				} else if (((EXTEntity) newsList.ext).property.equals("正面")) {
					holder.evaluate.setBackgroundColor(Color.parseColor("#80afe8"));
				} else if (((EXTEntity) newsList.ext).property.equals("负面")) {
					holder.evaluate.setBackgroundColor(Color.parseColor("#e75c55"));
				}
			} else {
				holder.evaluate.setBackgroundColor(Color.parseColor("#80afe8"));
				holder.evaluate.setText(((EXTEntity) newsList.ext).jingpinname);
			}

			if (dayNightMode == 10 || listType == 1) {
				holder.evaluate.setVisibility(View.GONE);
			} else {
				holder.evaluate.setVisibility(View.VISIBLE);
			}
			holder.source.setText(((EXTEntity) newsList.ext).medianame);
			holder.category.setText(((EXTEntity) newsList.ext).mediatype);

			holder.time.setText(NetworkUtils.getAgoDate(newsList.publishtime));
			holder.image.setLayoutParams(new LinearLayout.LayoutParams(itemImageWidth, itemImageHeight));
			// imageurl must be non-null. Both an empty string and "||" mean no image, and
			// otherwise the first pipe-separated URL loads.
			if (!newsList.imageurl.equals("") && !"||".equals(newsList.imageurl)) {
				String[] imageArray = newsList.imageurl.split("\\|");
				ImageLoader.getInstance().displayImage(imageArray[0], holder.image, imageOptions);
			}

			if (windowSize == -1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 0) {
				holder.title.setTextSize(15);
			} else if (windowSize == 2) {
				holder.title.setTextSize(19);
			} else if (windowSize == 3) {
				holder.title.setTextSize(25);
			} else {
				holder.title.setTextSize(17.5f);
			}

		} else if (currentViewType == TYPE_QYIMAGE3) { // 企业多图
			// Enterprise row whose image views are created on each bind rather than kept in the
			// holder.
			final QyImageThreeHolder holder;
			if (convertView == null) {
				holder = new QyImageThreeHolder();
				convertView = View.inflate(context, R.layout.item_news_qyimg3, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_news_qyimg3_tvTitle);
				holder.content = (TextView) convertView.findViewById(R.id.item_news_qyimg3_tvContent);
				holder.evaluate = (TextView) convertView.findViewById(R.id.item_news_qyimg3_tvEvaluate);
				holder.source = (TextView) convertView.findViewById(R.id.item_news_qyimg3_tvSource);
				holder.category = (TextView) convertView.findViewById(R.id.item_news_qyimg3_tvCategory);
				holder.time = (TextView) convertView.findViewById(R.id.item_news_qyimg3_tvTime);
				holder.imagesLayout = (LinearLayout) convertView.findViewById(R.id.item_news_qyimg3_layoutmain);
				convertView.setTag(holder);
			} else {
				holder = (QyImageThreeHolder) convertView.getTag();
			}

			if (listType == 1) {
				holder.category.setVisibility(View.GONE);
			} else {
				holder.category.setVisibility(View.VISIBLE);
			}

			if (this.listType == 1 && this.searchKeyword != null && searchKeyword.length() > 0) {
				ForegroundColorSpan redSpanTitle = new ForegroundColorSpan(
						context.getResources().getColor(R.color.App_MainColor));
				// 为了避免在原字符串上修改，新建一个字符串builderTitle
				SpannableStringBuilder builderTitle = new SpannableStringBuilder(newsList.title);
				int startTitle = newsList.title.indexOf(searchKeyword);
				if (startTitle != -1) {
					builderTitle.setSpan(redSpanTitle, startTitle, startTitle + searchKeyword.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.title.setText(builderTitle);
				} else {
					holder.title.setText(newsList.title);
				}
			} else {
				holder.title.setText(newsList.title);
			}
			if ((((EXTEntity) newsList.ext).contents == null)
					|| "".equals(((EXTEntity) newsList.ext).contents)) {
				holder.content.setVisibility(View.GONE);
			} else {
				holder.content.setVisibility(View.VISIBLE);
			}

			holder.content.setText(((EXTEntity) newsList.ext).contents);
			if (((EXTEntity) newsList.ext).property != null) {
				holder.evaluate.setText(((EXTEntity) newsList.ext).property);
				if (((EXTEntity) newsList.ext).property.equals("中立")) {
					holder.evaluate.setBackgroundColor(Color.parseColor("#c1c1c1"));
				} else if (((EXTEntity) newsList.ext).property.equals("正面")) {
					holder.evaluate.setBackgroundColor(Color.parseColor("#80afe8"));
				} else if (((EXTEntity) newsList.ext).property.equals("负面")) {
					holder.evaluate.setBackgroundColor(Color.parseColor("#e75c55"));
				}
			} else {
				holder.evaluate.setBackgroundColor(Color.parseColor("#80afe8"));
				holder.evaluate.setText(((EXTEntity) newsList.ext).jingpinname);
			}

			if (dayNightMode == 10 || listType == 1) {
				holder.evaluate.setVisibility(View.GONE);
			} else {
				holder.evaluate.setVisibility(View.VISIBLE);
			}
			holder.source.setText(((EXTEntity) newsList.ext).medianame);
			holder.category.setText(((EXTEntity) newsList.ext).mediatype);

			holder.time.setText(NetworkUtils.getAgoDate(newsList.publishtime));

			// Clearing first matters because the container may come from a recycled row that
			// already holds image views for another item.
			holder.imagesLayout.removeAllViews();
			if (!newsList.imageurl.equals("") && !"||".equals(newsList.imageurl)) {
				String[] imageArray = newsList.imageurl.split("\\|");
				holder.imagesLayout.removeAllViews();
				holder.imagesLayout.setGravity(4);
				// At most three views are added. "a|b|c|d" yields three, the fourth URL is
				// ignored, and the middle view gets 10 px side margins.
				for (int i = 0; i < Math.min(imageArray.length, 3); i++) {
					RoundedImageView imageView = new RoundedImageView(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemImageWidth, itemImageHeight);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if (i == 1)
						params.setMargins(10, 0, 10, 0);
					ImageLoader.getInstance().displayImage(imageArray[i], imageView, imageOptions);
					imageView.setBorderWidth(1.0f);
					imageView.setBorderColor(context.getResources().getColor(R.color.jiange));
					imageView.setLayoutParams(params);
					holder.imagesLayout.addView(imageView);
		        }
			}

			if (windowSize == -1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 0) {
				holder.title.setTextSize(15);
			} else if (windowSize == 2) {
				holder.title.setTextSize(19);
			} else if (windowSize == 3) {
				holder.title.setTextSize(25);
			} else {
				holder.title.setTextSize(17.5f);
			}

		} else if (currentViewType == TYPE_IMGVIDEO) { // 视频
			// Newer video row that shows a thumbnail and duration instead of an inline player.
			final VideoNewsHolder holder;
			if (convertView == null) {
				holder = new VideoNewsHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_news_8, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_news8_tvtitle);
				holder.source = (TextView) convertView.findViewById(R.id.item_news8_tvsource);
				holder.time = (TextView) convertView.findViewById(R.id.item_news8_tvtime);
				holder.reading = (TextView) convertView.findViewById(R.id.item_news8_tvreading);
				holder.image = (RoundedImageView) convertView.findViewById(R.id.item_news_riv);
				holder.sourceLogo = (RoundedImageView) convertView.findViewById(R.id.item_news8_riv);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_news8_ivDelItem);
				holder.layoutMain = (RelativeLayout) convertView.findViewById(R.id.item_news8_layoutmain);
				holder.flagTag = (RoundTextView) convertView.findViewById(R.id.item_news8_tvflag);
				holder.videoLengthTag = (RoundTextView) convertView.findViewById(R.id.item_news8_rtvvideolength);
				convertView.setTag(holder);
			} else {
				holder = (VideoNewsHolder) convertView.getTag();
			}

			// The thumbnail sits in a RelativeLayout, so its existing params are resized in place
			// rather than replaced.
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			lParams.height = itemImageHeight;
			lParams.width = itemImageWidth;
			holder.image.setLayoutParams(lParams);
			holder.title.setText(newsList.title);
			holder.source.setText(newsList.source);
			// With no duration text the length badge is stretched to fill its parent with no
			// margins.
			if (newsList.videolength == null || "".equals(newsList.videolength)) {
				LinearLayout.LayoutParams rparams = (LinearLayout.LayoutParams) holder.videoLengthTag.getLayoutParams();
				rparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				rparams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				rparams.setMargins(0, 0, 0, 0);
				holder.videoLengthTag.setLayoutParams(rparams);
			}
			holder.videoLengthTag.setText(newsList.videolength);
			holder.deleteIcon.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
			if (windowSize == -1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 1) {
				holder.title.setTextSize(17.5f);
			} else if (windowSize == 0) {
				holder.title.setTextSize(15);
			} else if (windowSize == 2) {
				holder.title.setTextSize(19);
			} else if (windowSize == 3) {
				holder.title.setTextSize(25);
			} else {
				holder.title.setTextSize(17.5f);
			}
			if (this.listType == 1 && this.searchKeyword != null && searchKeyword.length() > 0) {
				ForegroundColorSpan redSpanTitle = new ForegroundColorSpan(
						context.getResources().getColor(R.color.App_MainColor));
				// 为了避免在原字符串上修改，新建一个字符串builderTitle
				SpannableStringBuilder builderTitle = new SpannableStringBuilder(newsList.title);
				int startTitle = newsList.title.indexOf(searchKeyword);
				if (startTitle != -1) {
					builderTitle.setSpan(redSpanTitle, startTitle, startTitle + searchKeyword.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.title.setText(builderTitle);
				} else {
					holder.title.setText(newsList.title);
				}

			} else {
				holder.title.setText(newsList.title);
			}

			RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) holder.reading.getLayoutParams();
			rparams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			rparams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			// The string literal is compared first, so a null publishtime takes the else branch,
			// and the time label is hidden either way.
			if (!"0001-01-01 00:00:00".equals(newsList.publishtime)) {
				holder.time.setVisibility(View.GONE);
				holder.time.setText(NetworkUtils.getAgoDate(newsList.publishtime));
				rparams.setMargins(0, 0, 0, 0);
			} else {
				holder.time.setVisibility(View.GONE);
				rparams.setMargins(0, 0, 0, 0);
			}

			holder.reading.setLayoutParams(rparams);
			// The count reads as plays rather than reads for video rows.
			holder.reading.setText(newsList.clicks + "次播放");
			// 加载主图
			if (!"||".equals(newsList.imageurl)) {
				String[] imageArray = newsList.imageurl.split("\\|");
				ImageLoader.getInstance().displayImage(imageArray[0], holder.image, imageOptions);
			}
			ImageLoader.getInstance().displayImage(newsList.sourcelogo, holder.sourceLogo, imageOptions); // 来源logo

			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopup(v, 0, 200, position, holder.deleteIcon, newsList.newssn);
				}
			});
			if (!"".equals(newsList.flagtext)) {
				holder.flagTag.setText(newsList.flagtext);
				holder.flagTag.setVisibility(View.VISIBLE);
				holder.flagTag.setTextColor(Color.parseColor(newsList.flagcolor));
				holder.flagTag.getDelegate().setStrokeColor(Color.parseColor(newsList.flagcolor));
			} else {
				holder.flagTag.setVisibility(View.GONE);
			}

			// Read-state title color in one expression. Night mode then replaces it.
			holder.title.setTextColor(((newsList.isclicks == 0) ? context.getResources().getColor(R.color.text_color)
					: context.getResources().getColor(R.color.gray)));
			if (dayNightMode == 0) { // 日间
				holder.layoutMain.setBackgroundResource(R.color.white);
				holder.reading.setTextColor(context.getResources().getColor(R.color.skyblue));
				holder.source.setTextColor(context.getResources().getColor(R.color.text));
			} else if (dayNightMode == 1) { // 夜间
				holder.layoutMain.setBackgroundResource(R.color.bgc_night);
				holder.title.setTextColor(context.getResources().getColor(R.color.text_title_color));
				holder.reading.setTextColor(context.getResources().getColor(R.color.text_dec_color));
				holder.source.setTextColor(context.getResources().getColor(R.color.text_dec_color));
			}

		} else if (currentViewType == TYPE_CUSTOMIZED) { // 一键定制
			// Channel-subscription row shown in search results, with a title and one toggle
			// button.
			final CustomizedChannelHolder holder;
			if (convertView == null) {
				holder = new CustomizedChannelHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_news_customized, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_news_customized_tvTitle);
				holder.customizedButton = (RoundTextView) convertView.findViewById(R.id.item_news_customized_rtvCustomized);
				convertView.setTag(holder);
			} else {
				holder = (CustomizedChannelHolder) convertView.getTag();
			}

			// The title is built only when a keyword exists, as the channel name plus a suffix.
			// Otherwise the recycled view keeps its previous text.
			if (this.searchKeyword != null && searchKeyword.length() > 0) {
				final String title = ((EXTEntity) newsList.ext).channelname + "_频道";
				ForegroundColorSpan redSpanTitle = new ForegroundColorSpan(
						context.getResources().getColor(R.color.App_MainColor));
				// 为了避免在原字符串上修改，新建一个字符串builderTitle
				SpannableStringBuilder builderTitle = new SpannableStringBuilder(title);
				int startTitle = title.indexOf(searchKeyword);
				if (startTitle != -1) {
					builderTitle.setSpan(redSpanTitle, startTitle, startTitle + searchKeyword.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.title.setText(builderTitle);
				} else {
					holder.title.setText(title);
				}
			}

			holder.customizedButton.setText(((EXTEntity) newsList.ext).statusname);

			// Status 0 shows the subscribe wording in sky blue. Any other status shows the
			// subscribed wording in dark grey.
			if (((EXTEntity) newsList.ext).status == 0) {
				holder.customizedButton.setText("一键定制");
				holder.customizedButton.setTextColor(context.getResources().getColor(R.color.skyblue));
				holder.customizedButton.getDelegate()
						.setStrokeColor(context.getResources().getColor(R.color.skyblue));
			} else {
				holder.customizedButton.setText("已定制");
				holder.customizedButton.setTextColor(context.getResources().getColor(R.color.darkgrey));
				holder.customizedButton.getDelegate()
						.setStrokeColor(context.getResources().getColor(R.color.darkgrey));
			}

			holder.customizedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logged in when userId is above 0. A keyword is also required, because it is
					// both the channel name sent to subscribe and the name matched when removing.
					if (userId > 0) { // 已登陆
						if (searchKeyword != null && searchKeyword.length() > 0) {
							if (((EXTEntity) newsList.ext).status == 0) {
								newsService.submitCorpChannel(NewsAdapter4.this.searchKeyword, userId)
										.enqueue(new Callback<ApiResult<Integer>>() {
											@Override
											public void onResponse(Call<ApiResult<Integer>> call,
													Response<ApiResult<Integer>> response) {
												if (response.code() == 200) {
													if (response.body().isSuccess) {
														SharedPreferences userinfo = context.getSharedPreferences(
																"userinfo", Context.MODE_PRIVATE);
														SharedPreferences.Editor editor = userinfo.edit();
														// Works on a deep copy of the stored section list
														// and inserts the new section at index 1. The stored
														// list must already hold at least one entry, or
														// add(1, ...) throws.
														List list = DeepCopyUtils.deepTs(PrefsUtils.getDataList(userinfo,
																AppHelper.NEWSSECTION));
														newsSection bean = new newsSection();
														bean.name = searchKeyword;
														bean.flag = "1";
														list.add(1, bean);
														PrefsUtils.setDataList(editor, AppHelper.NEWSSECTION, list);
														// The broadcast tells receivers of this action that
														// the saved section list changed.
														context.sendBroadcast(new Intent(
																"com.fenbenia.hundredthousandplus.CustomizedFragment_Dead"));
														((EXTEntity) newsList.ext).status = 1;
														((EXTEntity) newsList.ext).customchannelrightid = response.body().data;
														notifyDataSetChanged();
													} else {
														ToastUtils.show(response.body().errorMessage);
													}
												}
											}

											// Failures are ignored: no message is shown and the
											// button stays as it was.
											@Override
											public void onFailure(Call<ApiResult<Integer>> call, Throwable t) {

											}
										});
							} else {
								// Unsubscribes using the id saved from the earlier subscribe
								// response.
								newsService.deleteCustomChannel(((EXTEntity) newsList.ext).customchannelrightid)
										.enqueue(new Callback<ApiResult>() {
											@Override
											public void onResponse(Call<ApiResult> call,
													Response<ApiResult> response) {
												if (response.code() == 200) {
													if (response.body().isSuccess) {
														SharedPreferences userinfo = context.getSharedPreferences(
																"userinfo", Context.MODE_PRIVATE);
														SharedPreferences.Editor editor = userinfo.edit();
														List list = DeepCopyUtils.deepTs(PrefsUtils.getDataList(userinfo,
																AppHelper.NEWSSECTION));
														// Removes only the first section whose name equals
														// the keyword, then writes the list back.
														for (int i = 0; i < list.size(); i++) {
															if (searchKeyword
																	.equals(((newsSection) list.get(i)).getName())) {
																list.remove(i);
																break;
															}
														}
														PrefsUtils.setDataList(editor, AppHelper.NEWSSECTION, list);
														context.sendBroadcast(new Intent(
																"com.fenbenia.hundredthousandplus.CustomizedFragment_Dead"));
														((EXTEntity) newsList.ext).status = 0;
														notifyDataSetChanged();
													} else {
														ToastUtils.show(response.body().errorMessage);
													}
												}
											}

											@Override
											public void onFailure(Call<ApiResult> call, Throwable t) {

											}
										});
							}
						}
					} else {
						ToastUtils.show("请先登录");
					}
				}
			});
		}

		// Returns the recycled or newly inflated row. A view type matching no branch would return
		// convertView unchanged, but getItemViewType only yields the twelve handled values.
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the id range of the TYPE_ constants for recycling to keep types apart.
		return TYPE_COUNT;
	}

	public void setData(List<NewEntity<EXTEntity>> newsList, int width, int height, ListView list, long userId,
			String channelId, int dayNightMode, String searchKeyword) {
		// Stores the values only, without requesting a redraw. The caller calls
		// notifyDataSetChanged when the list should update.
		this.newsList = newsList;
		this.itemImageWidth = width;
		this.itemImageHeight = height;
		this.listView = list;
		this.userId = userId;
		this.channelId = channelId;
		this.dayNightMode = dayNightMode;
		this.searchKeyword = searchKeyword;
	}

	@Override
	public void notifyDataSetChanged() {
		// Delegates to BaseAdapter, which tells the ListView to rebind visible rows.
		super.notifyDataSetChanged();
	}

	/**
	 * A null list leaves everything unchanged.
	 */
	public void onRefreshAddData(List<NewEntity<EXTEntity>> list) {
		if (list != null) {
			for (int i = 0; i < newsList.size(); i++) {
				// Drops items whose isstick is "1" before new items are added. i-- rechecks the
				// index that the next item slid into after a removal.
				if ("1".equals(newsList.get(i).isstick)) {
					newsList.remove(i);
					i--;
				}
			}
			// Each item is inserted at index 0, so the new batch ends up in reverse order. Adding
			// [A, B] to [X] gives [B, A, X].
			for (int i = 0; i < list.size(); i++) {
				newsList.add(0, list.get(i));
			}
			NewsAdapter4.this.notifyDataSetChanged();
		}
	}

	public void onRefreshClearData(List<NewEntity<EXTEntity>> list) {
		if (list != null) {
			// The given list becomes the backing list, so later edits here also change the
			// caller's list.
			this.newsList = list;
			NewsAdapter4.this.notifyDataSetChanged();
		}
	}

	public void onLoadMoreAddData(List<NewEntity<EXTEntity>> list) {
		// Appends at the end. The guard only checks the current list, so the argument must not be
		// null, or addAll throws.
		if (newsList != null) {
			newsList.addAll(newsList.size(), list);
			NewsAdapter4.this.notifyDataSetChanged();
		}
	}

	/**
	 * 此接口回调提供给Activity处理ListView当前数据是否为null的情况
	 */
	public interface OnListEmptyListener {
		/**
		 * Receives true when the adapter has no items, and false otherwise.
		 */
		void isNull(boolean isEmpty);
	}

	/**
	 * 设置ListView数据为null的回调监听
	 * 
	 * @param listEmptyListener
	 *            空数据回调监听
	 * @return 当前对象
	 */
	public NewsAdapter4 setOnListViewIsNull(OnListEmptyListener listEmptyListener) {
		// Returns this so the call can be chained after construction.
		onListEmptyListener = listEmptyListener;
		return this;
	}

	/**
	 * 设置屏蔽按钮显示状态
	 */
	public void setShieldView(boolean flag) {
		// Only the flag is stored. Rows update on the next redraw.
		showDeleteButton = flag;
	}

	/**
	 * 切换日间模式、夜间模式
	 * 
	 * @param model
	 *            0-日间模式，1-夜间模式
	 */
	public void updateDayOrNight(int model) {
		// Values other than 0 and 1 leave the mode unchanged but still trigger a redraw.
		if (model == 1) { // 夜间模式
			dayNightMode = 1;
		} else if (model == 0) {
			dayNightMode = 0;
		}
		notifyDataSetChanged();

	}

	/**
	 * 修改文章点击显示
	 * 
	 * @param position
	 *            当前位置
	 */
	public void updateItemTextColor(int position) {
		if (newsList != null) {
			// Marks the item as read so its title is drawn gray on the next bind. position must be
			// a valid index in the current list.
			newsList.get(position).isclicks = 1;
			NewsAdapter4.this.notifyDataSetChanged();
		}
	}

	/**
	 * Holders cache each layout's child views. One is stored in the row's tag at inflation and
	 * read back when ListView recycles a row of the same type.
	 */
	public class SingleImageNewsHolder { // 单图
		TextView title;
		TextView source;
		TextView commentText;
		TextView time;
		TextView reading;
		RoundedImageView image;
		RoundedImageView sourceLogo;
		ImageView deleteIcon;
		RelativeLayout layoutMain;
		RoundTextView flagTag;
	}

	/**
	 * Holder for the three-image row, including the cancel-favorite text and the shield layout.
	 */
	public class ThreeImageNewsHolder { // 三图
		TextView title;
		TextView source;
		TextView comment;
		TextView time;
		TextView reading;
		RoundedImageView image1;
		RoundedImageView image2;
		RoundedImageView image3;
		RoundedImageView sourceLogo;
		ImageView deleteIcon;
		TextView deleteText;
		LinearLayout deleteLayout;
		View layoutMain;
		RoundTextView flagTag;
	}

	/**
	 * Holder for the inline-player video row. deleteLayout and deleteLayout2 point at the same
	 * view.
	 */
	public class VideoPlayerNewsHolder { // 视频
		TextView title;
		TextView source;
		TextView time;
		TextView reading;
		JCVideoPlayerStandard videoPlayer;
		RoundedImageView image;
		ImageView deleteIcon;
		LinearLayout deleteLayout;
		LinearLayout deleteLayout2;
		LinearLayout layoutMain;
		RoundTextView flagTag;
	}

	/**
	 * Holder for the share row with its payout labels and two delete controls.
	 */
	public class ShareNewsHolder { // 转发分享
		TextView title;
		TextView shareText;
		TextView clickText;
		TextView surplusText;
		TextView totalText;
		RoundedImageView image;
		RoundedImageView sourceLogo;
		LinearLayout layoutMain;
		TextView source2;
		TextView comment;
		TextView time;
		TextView reading;
		ImageView deleteIcon;
		RoundTextView flagTag;
		LinearLayout deleteItemLayout;
		LinearLayout deleteLayout;
	}

	/**
	 * Holder for the no-image row. image holds the source logo.
	 */
	public class NoImageNewsHolder { // 无图
		TextView title;
		TextView source;
		TextView comment;
		TextView time;
		TextView reading;
		RoundedImageView image;
		ImageView deleteIcon;
		LinearLayout deleteLayout;
		LinearLayout deleteLayout2;
		LinearLayout layoutMain;
		RoundTextView flagTag;
	}

	/**
	 * Holder for the big-image row. deleteIcon and deleteIcon2 point at the same view.
	 */
	public class BigImageNewsHolder { // 大图
		TextView title;
		TextView source;
		TextView time;
		TextView reading;
		RoundedImageView sourceLogo;
		RoundedImageView adImage;
		ImageView deleteIcon;
		LinearLayout deleteLayout;
		ImageView deleteIcon2;
		LinearLayout layoutMain;
		RoundTextView flagTag;
	}

	/**
	 * Holder for the photo-set row. The two delete icon fields share one view.
	 */
	public class AtlasNewsHolder { // 图集
		TextView title;
		TextView source;
		TextView time;
		TextView reading;
		RoundedImageView sourceLogo;
		ImageView deleteIcon;
		RoundedImageView adImage;
		ImageView deleteIcon2;
		LinearLayout layoutMain;
		RoundTextView flagTag;
		RoundTextView photoCount;
	}

	/**
	 * Holder for the enterprise no-image row.
	 */
	public class QyNoImageHolder { // 企业无图
		TextView title;
		TextView source;
		TextView time;
		TextView content;
		TextView category;
		LinearLayout layoutMain;
		TextView evaluate;
	}

	/**
	 * Holder for the enterprise single-image row.
	 */
	public class QyImageOneHolder { // 企业单图
		TextView title;
		TextView source;
		TextView time;
		TextView content;
		TextView category;
		TextView evaluate;
		RoundedImageView image;
	}

	/**
	 * Holder for the enterprise multi-image row. imagesLayout is refilled with new image views on
	 * every bind.
	 */
	public class QyImageThreeHolder { // 企业多图
		TextView title;
		TextView source;
		TextView time;
		TextView content;
		TextView category;
		LinearLayout imagesLayout;
		TextView evaluate;
	}

	/**
	 * Holder for the newer thumbnail-and-duration video row.
	 */
	public class VideoNewsHolder { // 新视频
		TextView title;
		TextView source;
		TextView time;
		TextView reading;
		RelativeLayout layoutMain;
		RoundedImageView image;
		RoundedImageView sourceLogo;
		RoundTextView videoLengthTag;
		RoundTextView flagTag;
		ImageView deleteIcon;
	}

	/**
	 * Holder for the channel-subscription row.
	 */
	public class CustomizedChannelHolder { // 一键定制频道
		TextView title;
		RoundTextView customizedButton;
	}

}
