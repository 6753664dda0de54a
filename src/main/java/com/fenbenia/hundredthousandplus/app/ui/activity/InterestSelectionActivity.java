/*
 * Runs an onboarding screen where the user picks interest keywords and news sources, then
 * continues to MainActivity. One User/ API call supplies both lists. Keywords become pill-shaped
 * checkable tags in a TagFlowLayout, coloured per keyword by the server. Sources are split into
 * pages of eight, each a four-column grid, in a ViewPager with a circle indicator. Every grid
 * adapter shares the selectedTags set, which submit reads alongside the flow layout's selected
 * positions. Submit joins each group with "|" and sends them with the push registration id. It
 * moves on to MainActivity whether the save succeeds or not.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.TagEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.NewsSourceAdapter;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 兴趣选择
 */
public class InterestSelectionActivity extends BaseCompatActivity implements View.OnClickListener {
	private TagFlowLayout tagLayout;
	private InterestPagerAdapter pagerAdapter;
	private TextView submitButton;
	private ViewPager viewPager;
	private CircleIndicator pageIndicator;
	private List<View> pageViews;
	private String[] keywords;
	/**
	 * One set shared by every page's NewsSourceAdapter, so choices made on different grid pages
	 * end up together.
	 */
	private HashSet<String> selectedTags = new HashSet<>();
	private Retrofit retrofit;
	private ApiService apiService;
	private TagAdapter<String> tagAdapter;
	private String registrationId;

	/**
	 * The push registration id is fetched here and read again on submit, where it is the key sent
	 * with SaveRecommendData.
	 */
	private void applyBrightness() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(true);
		mPushAgent.enable();
		registrationId = mPushAgent.getRegistrationId();

		retrofit = AppHelper.getRetrofit(this, "User/", 1, false);
		apiService = retrofit.create(ApiService.class);
		submitButton.setOnClickListener(this);
		apiService.getRecommendKeywordAndSource().enqueue(new Callback<ApiResult<TagEntity>>() {
			@Override
			public void onResponse(Call<ApiResult<TagEntity>> call, Response<ApiResult<TagEntity>> response) {
				if (response.code() == 200 && response.body().isSuccess) {
					// Keeps the keywords in server order, so the positions reported by
					// tagLayout.getSelectedList can be mapped back to text on submit.
					keywords = new String[response.body().data.Keywords.size()];
					for (int i = 0; i < response.body().data.Keywords.size(); i++) {
						keywords[i] = response.body().data.Keywords.get(i).keyword;
					}
					// Each tag view is built from its own server colours; Color.parseColor throws
					// IllegalArgumentException on a colour string it cannot parse.
					tagLayout.setAdapter(tagAdapter = new TagAdapter<String>(keywords) {
						@Override
						public View getView(FlowLayout parent, int position, String s) {
							TextView tv = new TextView(InterestSelectionActivity.this);
							StateListDrawable stateListDrawable = new StateListDrawable();

							GradientDrawable d1 = new GradientDrawable();
							d1.setColor(Color.parseColor(response.body().data.Keywords.get(position).backgroundcolor2));
							d1.setStroke(1, Color.parseColor(response.body().data.Keywords.get(position).bordercolor2));
							// A radius far larger than half the tag height gives fully rounded
							// ends, so tags render as pills.
							d1.setCornerRadius(999);

							GradientDrawable d2 = new GradientDrawable();
							d2.setColor(Color.parseColor(response.body().data.Keywords.get(position).backgroundcolor1));
							d2.setStroke(1, Color.parseColor(response.body().data.Keywords.get(position).bordercolor1));
							d2.setCornerRadius(999);

							// StateListDrawable uses the first state set that matches. The empty
							// set matches everything, so it must be added after state_checked or
							// the checked look would never show.
							stateListDrawable.addState(new int[]{android.R.attr.state_checked}, d1);
							stateListDrawable.addState(new int[]{}, d2);

							tv.setText(s);
							tv.setTextSize(15);
							// The same first-match rule applies here, so the checked colour
							// (forecolor2) is listed before the catch-all unchecked colour
							// (forecolor1).
							tv.setTextColor(new ColorStateList(
									new int[][]{
											new int[]{android.R.attr.state_checked}, //点中状态文字
											new int[]{}
									},
									new int[]{
											Color.parseColor(response.body().data.Keywords.get(position).forecolor2), //已选中状态字体颜色
											Color.parseColor(response.body().data.Keywords.get(position).forecolor1) //未选中状态字体颜色
									}
							));
							tv.setBackground(stateListDrawable);

							ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							mlp.setMargins(15, 15, 15, 15);
							tv.setLayoutParams(mlp);
							tv.setPadding(35, 15, 35, 15);
							return tv;
						}
					});
					int count = response.body().data.NewsSource.size();
					int numPerGrid = 8;
					// Ceiling division: 19 sources give 19 / 8 = 2 plus 1 for the remainder 3, so
					// 3 pages; 16 give exactly 2; 0 give no pages and an empty pager.
					int pageCount = count / numPerGrid;
					if (count % numPerGrid > 0){
						pageCount++;
					}
					List[] sourceList = new List[pageCount];
					pageViews = new ArrayList<>();
					for (int i = 0; i < pageCount; i++) {
						// Page i holds items i*8 to i*8+7; for 19 sources the last page (i = 2)
						// gets only items 16 to 18.
						sourceList[i] = take(response.body().data.NewsSource, i * numPerGrid, numPerGrid);
						GridView view = new GridView(InterestSelectionActivity.this);
						view.setNumColumns(4);
						view.setGravity(4);
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						view.setLayoutParams(layoutParams);
						pageViews.add(view);
						// The adapter receives the shared selectedTags set. The click listener
						// below captures this page's adapter, so each grid updates only its own
						// items.
						NewsSourceAdapter adapter = new NewsSourceAdapter(InterestSelectionActivity.this, sourceList[i], selectedTags);
						view.setAdapter(adapter);
						view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Clicks that ClickUtils.isFastDoubleClick reports are ignored, so
								// a rapid second tap does not reach updateItem.
								if(!ClickUtils.isFastDoubleClick()){
									adapter.updateItem(position);
								}
							}
						});
					}
					viewPager.setAdapter(pagerAdapter = new InterestPagerAdapter(pageViews));
					viewPager.setCurrentItem(0);
					// The indicator is attached only after the adapter is set, so it reads the
					// final page count.
					pageIndicator.setViewPager(viewPager);
				}

			}

			@Override
			public void onFailure(Call<ApiResult<TagEntity>> call, Throwable t) {
				Log.i(getPackageName(),String.valueOf(t.getMessage()));
			}
		});
	}

	/**
	 * initialise all views
	 */
	private void initViews() {
		tagLayout = (TagFlowLayout) findViewById(R.id.act_invitestselection_tflayout);
		viewPager = (ViewPager) findViewById(R.id.act_interestselection_vp);
		pageIndicator = (CircleIndicator) findViewById(R.id.act_interestselection_indicator);
		submitButton = (TextView) findViewById(R.id.act_interestselection_tvSubmit);

	}

	/**
	 * List切割
	 */
	public static <T> List<T> take(List<T> list, int startIndex, int count) {
		if (list == null) {
			return null;
		}
		List<T> result = new ArrayList<T>();

		if (startIndex < list.size()) {
			for (int i = startIndex, n = startIndex + count; i < list.size() && i < n; i++) {
				result.add(list.get(i));
			}
		}
		return result;
	}



	@Override
	String getPageName() {
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_interestselection);
		setSwipeBackEnable(false);
		PushAgent.getInstance(this).onAppStart();
		initViews();
		applyBrightness();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.act_interestselection_tvSubmit:
				// Without a network, only a toast is shown and the user stays on this screen.
				if (!NetworkUtils.isNetworkAvailable(this)) {
					showToast(this, "无网络连接");
				} else {
					//判断未选择的情况
					if(selectedTags.isEmpty()&&tagLayout.getSelectedList().isEmpty()){
						Intent intent = new Intent(InterestSelectionActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}else {
						StringBuffer sourceBuffer = new StringBuffer();
						// HashSet gives no defined order, so the order of sources in the joined
						// string may vary between runs.
						for (String source : selectedTags){
							sourceBuffer.append(source+"|");
						}
						StringBuffer keywordBuffer = new StringBuffer();
						for(Integer keyword : tagLayout.getSelectedList()){
							keywordBuffer.append(keywords[keyword]+"|");
						}
						registrationId = PushAgent.getInstance(this).getRegistrationId();
						// Each buffer ends with a trailing "|", which is cut off: "a|b|" becomes
						// "a|b", and an empty buffer is sent as "".
						apiService.SaveRecommendData(registrationId,keywordBuffer.toString().equals("") ? "":keywordBuffer.substring(0,keywordBuffer.length()-1),sourceBuffer.toString().equals("") ? "":sourceBuffer.toString().substring(0,sourceBuffer.toString().length()-1)).enqueue(new Callback<ApiResult>() {

							@Override
							public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
								// Only a 200 reply with isSuccess shows the toast; any reply still
								// continues to MainActivity and closes this screen.
								if (response.code() == 200 && response.body().isSuccess) {
									showToast(InterestSelectionActivity.this,"成功");
								}
								Intent intent = new Intent(InterestSelectionActivity.this, MainActivity.class);
								startActivity(intent);
								finish();
							}

							@Override
							public void onFailure(Call<ApiResult> call, Throwable t) {
								// A failed request also moves on, so submitting never leaves the
								// user stuck here.
								Intent intent = new Intent(InterestSelectionActivity.this, MainActivity.class);
								startActivity(intent);
								finish();
							}
						});
					}

				}
				break;
		}

	}

	/**
	 * Same page-serving logic as ImageBrowsePagerAdapter: each grid view is both the page and its
	 * key, and % count leaves in-range positions unchanged.
	 */
	class InterestPagerAdapter extends PagerAdapter {
		private List<View> views;
		private int count;

		/**
		 * 构造方法，参数是页面的集合，当然也可以是其他
		 */
		public InterestPagerAdapter(List<View> views) {
			this.views = views;
			count = views == null ? 0 : views.size();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position % count));

		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			try {
				((ViewPager) arg0).addView(views.get(arg1 % count), 0);
			} catch (Exception e) {
				Log.e("dev", "exception：" + e.getMessage());
			}
			return views.get(arg1 % count);
		}

		@Override
		public void finishUpdate(View arg0) {
		}


	}

}
