/*
 * Binds news entries to one of four row layouts chosen from each entry's category: single image,
 * three images, video player or text only. Each row is filled with the title, source, relative
 * publish time, counts and a source logo. The title size follows a "model" integer read from the
 * "userinfo" shared preferences on every bind. Rows whose type is non-zero show a delete area
 * whose click calls cancelFavorate with the entry's ordersn and the adapter's userId, and a
 * successful reply removes that entry and refreshes the list. The list is the caller's own object,
 * which the load and refresh methods append to, prepend to or replace.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 新闻适配器
 */
public class NewsAdapter2 extends BaseAdapter{
	private Context context;
	/**
	 * The caller's list itself, not a copy; removals from delete clicks and additions from the
	 * load methods change the caller's list too.
	 */
	private List<NewEntity<EXTEntity>> newsList;

	/**
	 * Built once per adapter with the "News/" path; in this class it is used only by the delete
	 * clicks.
	 */
	private ApiService newsApi;
	private Retrofit retrofit;
	/**
	 * Sent with every cancelFavorate request; it is set only by the constructor.
	 */
	private long userId ;
	//所有子项的类型数
	private static final int TYPE_COUNT = 6;
	//单图
	private static final int TYPE_IMG1 = 0;
	//多图
	private static final int TYPE_IMG3 = 1;
	//视频
	private static final int TYPE_VIDEO = 2;
	//无图
	private static final int TYPE_NOIMG = 3;
	//大图
	private static final int TYPE_BIGIMG = 4;
	//图集
	private static final int TYPE_ATLAS = 5;

	/**
	 * Pixel size given to every picture in the single- and three-image rows through
	 * LinearLayout.LayoutParams; the constructor fills the width from its third argument and the
	 * height from its fourth.
	 */
	private int itemWidth;
	private int itemHeight;
	/**
	 * Overwritten at the start of each getView and read only within that call to pick the branch.
	 */
	private int viewType;


	/**
	 * The Retrofit service is created here so that delete clicks reuse one client; a null list is
	 * allowed and getCount treats it as empty.
	 */
	public NewsAdapter2(Context c,List<NewEntity<EXTEntity>> list, int windowsHigh,int windowWidth,long userId) {
		super();
		context = c;
		newsList = list;
		itemWidth = windowsHigh;
		itemHeight = windowWidth;
		this.userId = userId;
		retrofit = AppHelper.getRetrofit(c, "News/",1,false);
		newsApi = retrofit.create(ApiService.class);

	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView then never calls getView.
		return newsList != null ? newsList.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	@Override
	public int getItemViewType(int position) {
		// Category to layout: "1" is single image, "2" is three images, "3" is video, and any other
		// category ("0", "5" and "6" among them) shares the no-image layout.
		return newsList.get(position).category.equals("1") ? TYPE_IMG1 : newsList.get(position).category.equals("2") ? TYPE_IMG3 :
				newsList.get(position).category.equals("3") ? TYPE_VIDEO : TYPE_NOIMG;
	}
	/**
	 * Declares six types so the ListView keeps a separate recycle pool for each; getItemViewType
	 * returns only 0 to 3, all below this count, as the framework requires.
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SingleImgViewHolder singleImgViewHolder;
		ThreeImgViewHolder threeImgViewHolder;
		VideoViewHolder videoViewHolder;
		NoImgViewHolder noImgViewHolder;

		// Read on every bind, so a title size saved under "model" takes effect on the next scroll
		// or refresh without rebuilding the adapter.
		SharedPreferences sharedPreferences = context.getSharedPreferences("userinfo",0);
		// -1 (key never saved) and 1 give 17.5, 0 gives 15, 2 gives 19, 3 gives 25, and any other
		// value falls back to 17.5; each of the four branches below repeats this ladder.
		int model = sharedPreferences.getInt("model", -1);
		// Final so the click listeners below capture this entry object rather than a position;
		// removal by object then hits the right entry even if rows before it changed while the
		// request was running.
		final NewEntity news = (NewEntity) getItem(position);
		// The ListView hands back a convertView only from the pool of the same type, so the tag
		// cast in each branch matches the holder class stored when that view was inflated.
		viewType = getItemViewType(position);
		if (viewType == TYPE_IMG1) {
			if (convertView == null) {
				singleImgViewHolder = new SingleImgViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_news_1,null);
				singleImgViewHolder.tvTitle = ((TextView) convertView.findViewById(R.id.item_news_tvtitle));
				singleImgViewHolder.tvSource = ((TextView) convertView.findViewById(R.id.item_news_tvsource));
				singleImgViewHolder.tvTime = ((TextView) convertView.findViewById(R.id.item_news_tvtime));
				singleImgViewHolder.tvReading = ((TextView) convertView.findViewById(R.id.item_news_tvreading));
				singleImgViewHolder.rivImage = ((RoundedImageView) convertView.findViewById(R.id.item_news_riv));
				singleImgViewHolder.layoutDel = (LinearLayout) convertView.findViewById(R.id.item_news1_layoutDel);
				singleImgViewHolder.rivLogo = (RoundedImageView) convertView.findViewById(R.id.item_news1_riv);
				singleImgViewHolder.ivDelItem = (ImageView) convertView.findViewById(R.id.item_news1_ivDelItem);
				convertView.setTag(singleImgViewHolder);
			} else {
				singleImgViewHolder = (SingleImgViewHolder) convertView.getTag();
			}
			//子项图片大小
			singleImgViewHolder.rivImage.setLayoutParams(new android.widget.LinearLayout.LayoutParams(itemWidth, itemHeight));
			singleImgViewHolder.tvTitle.setText(news.title);
			singleImgViewHolder.tvSource.setText(news.source);
			singleImgViewHolder.tvTime.setText(formatTime(news.publishtime));
			singleImgViewHolder.tvReading.setText(news.clicks+"");
			// The inner delete icon is hidden on every bind; deletion goes through the layoutDel
			// area instead.
			singleImgViewHolder.ivDelItem.setVisibility(View.GONE);
			// An imageurl of exactly "||" is treated as no image and clears the view so a recycled
			// row does not keep the previous picture; otherwise the first pipe-separated part is
			// shown, e.g. "a.jpg|b.jpg" shows "a.jpg".
			if (!"||".equals(news.imageurl)) {
				String[] str = news.imageurl.split("\\|");
				Glide.with(context).load(str[0]).into(singleImgViewHolder.rivImage);
			} else {
				Glide.clear(singleImgViewHolder.rivImage);
			}
			// The nodata2 drawable stays in place until the logo has loaded.
			Glide.with(context).load(news.sourcelogo).placeholder(R.drawable.nodata2).into(singleImgViewHolder.rivLogo);
			// A type of 0 hides the delete area and any other value shows it; the other three
			// branches use the same rule.
			if (news.type == 0) {
				singleImgViewHolder.layoutDel.setVisibility(View.GONE);
			} else {
				singleImgViewHolder.layoutDel.setVisibility(View.VISIBLE);
			}
			if (model==-1||model == 1) {
				singleImgViewHolder.tvTitle.setTextSize(17.5f);
			} else if (model == 0) {
				singleImgViewHolder.tvTitle.setTextSize(15.0f);
			} else if (model == 2) {
				singleImgViewHolder.tvTitle.setTextSize(19.0f);
			} else if (model == 3) {
				singleImgViewHolder.tvTitle.setTextSize(25.0f);
			}else {
				singleImgViewHolder.tvTitle.setTextSize(17.5f);
			}

			// A fresh listener is set on every bind, replacing the one from the recycled row, so a
			// click always acts on the entry now shown.
			singleImgViewHolder.layoutDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// enqueue runs the request off the main thread, and Retrofit on Android
					// delivers the callback on the main thread, so the list edit and the notify
					// below happen there.
					Call<ApiResult> call = newsApi.cancelFavorate(news.ordersn, userId);
					call.enqueue(new Callback<ApiResult>() {
						@Override
						public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
							// Only HTTP 200 is acted on: success removes the entry and refreshes,
							// and a refusal shows the server's errorMessage centered. Other status
							// codes and network failures leave the row as it was.
							if (response.code() == 200) {
								if (response.body().isSuccess) {
									newsList.remove(news);
									notifyDataSetChanged();
								} else {
									Toast toast = Toast.makeText(context, response.body().errorMessage, Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}
						}
						@Override
						public void onFailure(Call<ApiResult> call, Throwable t) {
						}
					});
				}
			});
		} else if (viewType == TYPE_IMG3) {
			if (convertView == null) {
				threeImgViewHolder = new ThreeImgViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_news_2,null);
				threeImgViewHolder.tvTitle = ((TextView) convertView.findViewById(R.id.item_news_2_tvtitle));
				threeImgViewHolder.tvComment = ((TextView) convertView.findViewById(R.id.item_news_2_tvcomment));
				threeImgViewHolder.tvSource = ((TextView) convertView.findViewById(R.id.item_news_2_tvsource));
				threeImgViewHolder.tvTime = ((TextView) convertView.findViewById(R.id.item_news_2_tvtime));
				threeImgViewHolder.tvReading = ((TextView) convertView.findViewById(R.id.item_news_2_tvreading));
				threeImgViewHolder.rivImage1 = ((RoundedImageView) convertView.findViewById(R.id.item_news_2_riv));
				threeImgViewHolder.rivImage2 = ((RoundedImageView) convertView.findViewById(R.id.item_news_2_riv2));
				threeImgViewHolder.rivImage3 = ((RoundedImageView) convertView.findViewById(R.id.item_news_2_riv3));
				threeImgViewHolder.layoutDel = (LinearLayout) convertView.findViewById(R.id.item_news2_layoutDel);
				threeImgViewHolder.rivLogo = (RoundedImageView) convertView.findViewById(R.id.item_news2_riv);
				threeImgViewHolder.ivDelItem = (ImageView) convertView.findViewById(R.id.item_news2_ivDelItem);
				convertView.setTag(threeImgViewHolder);
			} else {
				threeImgViewHolder = (ThreeImgViewHolder) convertView.getTag();
			}
			threeImgViewHolder.tvTitle.setText(news.title);
			threeImgViewHolder.tvSource.setText(news.source);
			threeImgViewHolder.tvComment.setText(news.comments+"");
			threeImgViewHolder.tvTime.setText(formatTime(news.publishtime));
			threeImgViewHolder.tvReading.setText(news.clicks+"");
			threeImgViewHolder.ivDelItem.setVisibility(View.GONE);
			//子项图片大小
			threeImgViewHolder.rivImage1.setLayoutParams(new android.widget.LinearLayout.LayoutParams(itemWidth, itemHeight));
			threeImgViewHolder.rivImage2.setLayoutParams(new android.widget.LinearLayout.LayoutParams(itemWidth, itemHeight));
			threeImgViewHolder.rivImage3.setLayoutParams(new android.widget.LinearLayout.LayoutParams(itemWidth, itemHeight));
			// Three-image rows read entries 0, 1 and 2 of the split; an image with no entry is
			// cleared.
			if (!"||".equals(news.imageurl)) {
				// String.split drops trailing empty parts: "a|b|c" gives three parts, while
				// "a|b||" gives two, so the length checks load null into the third view.
				String[] str = news.imageurl.split("\\|");
				Glide.with(context).load(str[0]).into(threeImgViewHolder.rivImage1);
				Glide.with(context).load(str.length > 1 ? str[1] : null).into(threeImgViewHolder.rivImage2);
				Glide.with(context).load(str.length > 2 ? str[2] : null).into(threeImgViewHolder.rivImage3);
			}
			Glide.with(context).load(news.sourcelogo).placeholder(R.drawable.nodata2).into(threeImgViewHolder.rivLogo);
			if (news.type == 0) {
				threeImgViewHolder.layoutDel.setVisibility(View.GONE);
			} else {
				threeImgViewHolder.layoutDel.setVisibility(View.VISIBLE);
			}
			if (model==-1||model == 1) {
				threeImgViewHolder.tvTitle.setTextSize(17.5f);
			} else if (model == 0) {
				threeImgViewHolder.tvTitle.setTextSize(15.0f);
			} else if (model == 2) {
				threeImgViewHolder.tvTitle.setTextSize(19.0f);
			} else if (model == 3) {
				threeImgViewHolder.tvTitle.setTextSize(25.0f);
			}else {
				threeImgViewHolder.tvTitle.setTextSize(17.5f);
			}
			// Same delete flow as the single-image row, bound to this row's entry.
			threeImgViewHolder.layoutDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Call<ApiResult> call = newsApi.cancelFavorate(news.ordersn, userId);
					call.enqueue(new Callback<ApiResult>() {
						@Override
						public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
							if (response.code() == 200) {
								if (response.body().isSuccess) {
									newsList.remove(news);
									notifyDataSetChanged();
								} else {
									Toast toast = Toast.makeText(context, response.body().errorMessage, Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}
						}
						@Override
						public void onFailure(Call<ApiResult> call, Throwable t) {
						}
					});
				}
			});

		} else if (viewType == TYPE_VIDEO) {
			if (convertView == null) {
				videoViewHolder = new VideoViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_news_3,null);
				videoViewHolder.tvTitle = ((TextView) convertView.findViewById(R.id.item_news_3_tvtitle));
				videoViewHolder.tvTime = ((TextView) convertView.findViewById(R.id.item_news_3_tvtime));
				videoViewHolder.tvSource = ((TextView) convertView.findViewById(R.id.item_news_3_tvsource));
				videoViewHolder.tvReading = ((TextView) convertView.findViewById(R.id.item_news_3_tvreading));
				videoViewHolder.videoPlayer = ((JCVideoPlayerStandard) convertView.findViewById(R.id.item_news_3_videoplay));
				videoViewHolder.layoutDel = (LinearLayout) convertView.findViewById(R.id.item_news3_layoutDel);
				videoViewHolder.rivLogo = (RoundedImageView) convertView.findViewById(R.id.item_news3_riv);
				videoViewHolder.ivDelItem = (ImageView) convertView.findViewById(R.id.item_news3_ivDelItem);
				convertView.setTag(videoViewHolder);
			} else {
				videoViewHolder = (VideoViewHolder) convertView.getTag();
			}
			videoViewHolder.tvTitle.setText(news.title);
			videoViewHolder.tvTime.setText(formatTime(news.publishtime));
			videoViewHolder.tvSource.setText(news.source);
			videoViewHolder.tvReading.setText(news.clicks+"");
			// FIT_XY stretches the thumbnail to fill the player's preview area regardless of its
			// aspect ratio.
			videoViewHolder.videoPlayer.thumbImageView.setScaleType (ImageView.ScaleType.FIT_XY);
			// Sets up the player with this entry's video URL and an empty title each time the row
			// is bound, so a recycled player gets the new video.
			videoViewHolder.videoPlayer.setUp(news.videourl, 0, "");
			videoViewHolder.ivDelItem.setVisibility(View.GONE);
			// For video rows the whole imageurl string is used as the thumbnail address, without
			// splitting on "|".
			Glide.with(context).load(newsList.get(position).imageurl).into(videoViewHolder.videoPlayer.thumbImageView);
			Glide.with(context).load(news.sourcelogo).placeholder(R.drawable.nodata2).into(videoViewHolder.rivLogo);
			if (news.type == 0) {
				videoViewHolder.layoutDel.setVisibility(View.GONE);
			} else {
				videoViewHolder.layoutDel.setVisibility(View.VISIBLE);
			}
			if (model==-1||model == 1) {
				videoViewHolder.tvTitle.setTextSize(17.5f);
			} else if (model == 0) {
				videoViewHolder.tvTitle.setTextSize(15.0f);
			} else if (model == 2) {
				videoViewHolder.tvTitle.setTextSize(19.0f);
			} else if (model == 3) {
				videoViewHolder.tvTitle.setTextSize(25.0f);
			}else {
				videoViewHolder.tvTitle.setTextSize(17.5f);
			}
			// Same delete flow as the single-image row, bound to this row's entry.
			videoViewHolder.layoutDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Call<ApiResult> call = newsApi.cancelFavorate(news.ordersn, userId);
					call.enqueue(new Callback<ApiResult>() {
						@Override
						public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
							if (response.code() == 200) {
								if (response.body().isSuccess) {
									newsList.remove(news);
									notifyDataSetChanged();
								} else {
									Toast toast = Toast.makeText(context, response.body().errorMessage, Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}
						}
						@Override
						public void onFailure(Call<ApiResult> call, Throwable t) {

						}
					});
				}
			});

		} else if (viewType == TYPE_NOIMG) {
			// Text-only layout, used for every category other than "1", "2" and "3"; besides the
			// texts it shows the comment count and the source logo.
			if (convertView == null) {
				noImgViewHolder = new NoImgViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_news_4,null);
				noImgViewHolder.tvTitle = ((TextView) convertView.findViewById(R.id.item_news_4_tvtitle));
				noImgViewHolder.tvSource = ((TextView) convertView.findViewById(R.id.item_news_4_tvsource));
				noImgViewHolder.tvComment = ((TextView) convertView.findViewById(R.id.item_news_4_tvcomment));
				noImgViewHolder.tvTime = ((TextView) convertView.findViewById(R.id.item_news_4_tvtime));
				noImgViewHolder.tvReading = ((TextView) convertView.findViewById(R.id.item_news_4_tvreading));
				noImgViewHolder.layoutDel = (LinearLayout) convertView.findViewById(R.id.item_news4_layoutDel);
				noImgViewHolder.rivLogo = (RoundedImageView) convertView.findViewById(R.id.item_news4_riv);
				noImgViewHolder.ivDelItem = (ImageView) convertView.findViewById(R.id.item_news4_ivDelItem);
				convertView.setTag(noImgViewHolder);
			} else {
				noImgViewHolder = (NoImgViewHolder) convertView.getTag();
			}
			noImgViewHolder.tvTitle.setText(news.title);
			noImgViewHolder.tvSource.setText(news.source);
			noImgViewHolder.tvComment.setText(news.comments+"");
			noImgViewHolder.tvTime.setText(formatTime(news.publishtime));
			noImgViewHolder.tvReading.setText(news.clicks+"");
			noImgViewHolder.ivDelItem.setVisibility(View.GONE);
			if (news.type == 0) {
				noImgViewHolder.layoutDel.setVisibility(View.GONE);
			} else {
				noImgViewHolder.layoutDel.setVisibility(View.VISIBLE);
			}
			if (model==-1||model == 1) {
				noImgViewHolder.tvTitle.setTextSize(17.5f);
			} else if (model == 0) {
				noImgViewHolder.tvTitle.setTextSize(15.0f);
			} else if (model == 2) {
				noImgViewHolder.tvTitle.setTextSize(19.0f);
			} else if (model == 3) {
				noImgViewHolder.tvTitle.setTextSize(25.0f);
			}else {
				noImgViewHolder.tvTitle.setTextSize(17.5f);
			}
			Glide.with(context).load(news.sourcelogo).placeholder(R.drawable.nodata2).into(noImgViewHolder.rivLogo);
			// Same delete flow as the single-image row, bound to this row's entry.
			noImgViewHolder.layoutDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Call<ApiResult> call = newsApi.cancelFavorate(news.ordersn, userId);
					call.enqueue(new Callback<ApiResult>() {
						@Override
						public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
							if (response.code() == 200) {
								if (response.body().isSuccess) {
									newsList.remove(news);
									notifyDataSetChanged();
								} else {
									Toast toast = Toast.makeText(context, response.body().errorMessage, Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}
						}
						@Override
						public void onFailure(Call<ApiResult> call, Throwable t) {

						}
					});
				}
			});

		}

		// Every value that getItemViewType can return is handled above, so the returned view is
		// always inflated or rebound for this position.
		return convertView;
	}

	/**
	 * Appends after the last row; the guard checks the adapter's list, not the argument.
	 */
	public void onLoadMoreAddData(List<NewEntity<EXTEntity>> list) {
		if (newsList != null) {
			newsList.addAll(newsList.size(), list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the list reference rather than clearing the old one, so the previous list object is
	 * left untouched, and a null argument keeps the current rows.
	 */
	public void onRefreshClearData( List<NewEntity<EXTEntity>> list) {
		if (list != null) {
			newsList = list;
			notifyDataSetChanged();
		}
	}
	/**
	 * Inserts the new entries at index 0, shifting existing rows down; two new items on a list of
	 * five give seven rows with the new ones first.
	 */
	public void onRefreshAddData( List<NewEntity<EXTEntity>> list) {
		if (list != null && newsList != null) {
			newsList.addAll(0,list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Each holder caches the child views of one inflated row so rebinding skips findViewById; a
	 * holder is only ever stored on a view of its own layout.
	 */
	public class SingleImgViewHolder {
		TextView tvTitle;
		TextView tvSource;
		TextView tvComment;
		TextView tvTime;
		TextView tvReading;
		RoundedImageView rivImage;
		LinearLayout layoutDel;
		ImageView ivDelItem;
		RoundedImageView rivLogo;
	}
	public class ThreeImgViewHolder {
		TextView tvTitle;
		TextView tvSource;
		TextView tvComment;
		TextView tvTime;
		TextView tvReading;
		RoundedImageView rivImage1;
		RoundedImageView rivImage2;
		RoundedImageView rivImage3;
		LinearLayout layoutDel;
		ImageView ivDelItem;
		RoundedImageView rivLogo;
	}

	public class NoImgViewHolder {
		TextView tvTitle;
		TextView tvSource;
		TextView tvComment;
		TextView tvTime;
		TextView tvReading;
		LinearLayout layoutDel;
		ImageView ivDelItem;
		RoundedImageView rivLogo;
	}
	public class VideoViewHolder {
		TextView tvTitle;
		TextView tvSource;
		TextView tvTime;
		TextView tvReading;
		JCVideoPlayerStandard videoPlayer;
		LinearLayout layoutDel;
		ImageView ivDelItem;
		RoundedImageView rivLogo;
	}



	/**
	 * @description 时间计算
	 * 	（秒前，分钟前，小时前，天前，月前，年前）
	 */
	private String formatTime(String oldtime) {

		String time = "";

		// Both times are parsed with this pattern, so publishtime must have the form "yyyy-MM-dd
		// HH:mm:ss" or DateTime.parse throws.
		DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		DateTime t1 = DateTime.parse(oldtime, format);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The current time is formatted and parsed again through the same pattern, which drops
		// milliseconds so that both sides compare in whole seconds in the default time zone.
		String newtime = sdf.format(new Date(System.currentTimeMillis()));



		DateTime t2 = DateTime.parse(newtime, format);

		// Each count is the whole-unit distance between the two times, reduced modulo the next
		// larger unit: an age of 2 h 5 min 30 s gives days 0, hours 2, minutes 5 and seconds 30.
		int days = Days.daysBetween(t1, t2).getDays();
		int hours = (Hours.hoursBetween(t1, t2).getHours()) % 24;
		int minutes = (Minutes.minutesBetween(t1, t2).getMinutes()) % 60;
		int seconds = (Seconds.secondsBetween(t1, t2).getSeconds()) % 60;


		// Larger units win. Months are days/30 when that is 1 to 11, e.g. 45 days gives "1个月前"; at
		// 360 days or more, years are days/30/12, e.g. 400 days gives 13 months and so "1年前".
		if(days/30 > 0 &&days/30 < 12 ){
			time = days/30 +"个月前";
		}else if(days/30 >= 12){
			time = days/30/12 +"年前";
		}else if(days>0){
			time = days+"天前";
		}else if(hours > 0) {
			time = hours+"小时前";
		}else if(minutes >0 ){
			time = minutes+"分钟前";
		}else if(seconds >1){
			time = seconds+"秒前";
		}else{
			time = "刚刚";
		}


		return time;
	}
}
