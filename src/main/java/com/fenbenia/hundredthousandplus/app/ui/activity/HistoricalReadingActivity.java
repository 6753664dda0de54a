/*
 * Shows the user's reading history as a paged news list; videos are released on pause, and the
 * video player gets the first chance to handle the back button. onCreate binds the views in
 * loadBrightness, then calls applyBrightness, which sets up the API service, picture sizes,
 * adapter and listeners, and loads the first page. loadHistory(0) replaces readingList.
 * loadHistory(1) is started when the list is scrolled to the footer and appends the page after
 * lastOrderSn. isLoadingMore and noMoreData decide whether a scroll may start a request. Tapping a
 * row opens a detail screen chosen from the entry's category and showownpage.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.NewsAdapter4;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.DensityUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 历史阅读
 *
 */
public class HistoricalReadingActivity extends BaseCompatActivity implements View.OnClickListener {

    private ListView listView;
    private LinearLayout backLayout;
    private TextView titleView;
    int lastVisibleIndex;
    private Retrofit retrofit;
    private ApiService apiService;
    private List<NewEntity<EXTEntity>> readingList = new ArrayList<>();
    private LayoutInflater inflater;
    private long userId;
    private String registrationId;
    private View footerView;
    private LinearLayout footerLoadingLayout;
    private LinearLayout emptyLayout;
    private TextView errorText;
    private ProgressBar errorProgress;
    private NewsAdapter4 adapter;
    private int screenWidth;
    private int itemWidth;
    private int itemHeight;
    /**
     * The ordersn of the last entry on the most recent non-empty page, sent as the paging cursor
     * when loading more.
     */
    private long lastOrderSn;
    private boolean isLoadingMore;
    private boolean noMoreData;


    @Override
    String getPageName() {
        return "历史阅读";
    }

    /**
     * 加载历史阅读新闻
     */
    private void loadHistory(final long ordersn) {

        // Without a network a toast and the error text are shown and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {


            showToast(HistoricalReadingActivity.this, R.string.network_error);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.network_error);
            errorProgress.invalidateDrawable(getResources().getDrawable(R.drawable.pagenodata));

        } else {

            errorText.setVisibility(View.GONE);
            errorProgress.invalidateDrawable(getResources().getDrawable(R.drawable.loading));
            // Only a load-more sets this, which blocks further scroll-triggered requests until a
            // callback clears it.
            if (ordersn != 0) {
                isLoadingMore = true;
            }

            // A reload sends 0 and a load-more sends lastOrderSn; for example, if the first page
            // ended with ordersn 120, the next request is (userId, 120).
            Call<ApiResult<List<NewEntity<EXTEntity>>>> call = apiService.getPageReadHistory(userId, ordersn == 0 ? ordersn : lastOrderSn);
            call.enqueue(new Callback<ApiResult<List<NewEntity<EXTEntity>>>>() {
                @Override
                public void onResponse(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Response<ApiResult<List<NewEntity<EXTEntity>>>> response) {
                    // Cleared before the result is checked so the next scroll can try again
                    // whatever happens below.
                    if (ordersn != 0) {
                        isLoadingMore = false;
                    }

                    // 如果返回为200，表示加载成功
                    if (response.code() == 200) {

                        // A non-200 code or isSuccess false leaves the list and the footer as they
                        // were.
                        if (response.body().isSuccess) {

                            // 如果有数据，更新列表
                            if (response.body().data.size() > 0) {

                                // A reload passes the new list to the adapter along with the
                                // computed picture size, the list view, the user and push ids and
                                // the dntype setting. It also turns the shield view off and resets
                                // noMoreData.
                                if (ordersn == 0) {
                                    // 获取返回的list集合
                                    readingList = response.body().data;
                                    adapter.setData(readingList, itemWidth, itemHeight, listView, userId, registrationId, AppHelper.getDntype(HistoricalReadingActivity.this),"");
                                    adapter.setShieldView(false);
                                    adapter.notifyDataSetChanged();
                                    noMoreData = false;

                                } else {
                                    // 追加后续的数据
                                    adapter.onLoadMoreAddData(response.body().data);
                                }

                                // 保存最后一条的排序号，用于加载更多
                                lastOrderSn = response.body().data.get(response.body().data.size() - 1).ordersn;
                                // The footer loader is hidden only after a page with data has
                                // arrived.
                                footerLoadingLayout.setVisibility(View.GONE);

                            } else {

                                // 访问成功，但是没有数据，显示已显示全部数据
                                noMoreData = true;
                                // An empty page, whether first or later, sets noMoreData, hides
                                // the footer's first child and turns its second child, cast to
                                // TextView, into the end-of-list text. The footer layout must keep
                                // that child order.
                                footerLoadingLayout.getChildAt(0).setVisibility(View.GONE);
                                ((TextView) footerLoadingLayout.getChildAt(1)).setText("已显示全部数据");
                            }


                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Throwable t) {

                    // A transport failure clears the load-more flag, hides the footer and shows
                    // the failure text, and rows already loaded stay.
                    if (ordersn != 0) {
                        isLoadingMore = false;
                    }
                    footerLoadingLayout.setVisibility(View.GONE);
                    showToast(HistoricalReadingActivity.this, R.string.request_failure);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.request_failure);
                    errorProgress.invalidateDrawable(getResources().getDrawable(R.drawable.pagenodata));

                }
            });
        }
    }


    /**
     * Needs the views bound by loadBrightness. Each picture in a multi-picture row is a third of
     * the screen width less 9 dp, and its height is 0.7 of that width. On a 1080 px screen where
     * dip2px gives 24 px for 8 dp and 3 px for 1 dp, that is 360 − 24 − 3 = 333 px wide and (int)
     * 233.1 = 233 px high.
     */
    private void applyBrightness() {

        // The push registration id is passed to the adapter on each reload.
        registrationId = PushAgent.getInstance(this).getRegistrationId();

        userId = AppHelper.getUserId(this);

        // 初始化定义接口变量
        retrofit = AppHelper.getRetrofit(this, "News/", 1, false);

        apiService = retrofit.create(ApiService.class);

        // 获得屏幕的宽度
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        // 计算多图新闻中每张图片的宽度
        itemWidth = ((screenWidth / 3) - DensityUtils.dip2px(this, 8)) - DensityUtils.dip2px(this, 1);

        // 高度定义成宽度的0.7倍
        itemHeight = (int) (itemWidth * 0.7);

        titleView.setText("历史阅读");

        adapter = new NewsAdapter4(this, readingList);

        // When the adapter reports no rows, the list is hidden and the empty layout is shown;
        // tapping that layout reloads through onClick.
        adapter.setOnListViewIsNull(new NewsAdapter4.OnListEmptyListener() {
            @Override
            public void isNull(boolean is) {
                if (is) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Fast repeated taps are ignored. category is checked before showownpage: "6"
                // opens AtlasActivity, "3" VideoDetailsActivity and "10" DetailsActivity. Other
                // categories go to DetailsActivity when showownpage is 0 and to
                // ArticleDetailsActivity when it is 1 or 2. Any other showownpage leaves intent
                // null, so no screen opens.
                if (!ClickUtils.isFastDoubleClick()) {


                    // 定义跳转的Activity
                    Intent intent = null;

                    // 根据类别和展示方式选择跳转的界面
                    if (((NewEntity) adapter.getItem(arg2)).category.equals("6")) {

                        intent = new Intent(HistoricalReadingActivity.this, AtlasActivity.class);
                        intent.putExtra("newurl", "" + ((NewEntity) adapter.getItem(arg2)).newsurl);

                    } else if (((NewEntity) adapter.getItem(arg2)).category.equals("3")) {

                        intent = new Intent(HistoricalReadingActivity.this, VideoDetailsActivity.class);
                        intent.putExtra("newurl", "" + ((NewEntity) adapter.getItem(arg2)).newsurl);

                    } else if (((NewEntity) adapter.getItem(arg2)).category.equals("10")) {

                        intent = new Intent(HistoricalReadingActivity.this, DetailsActivity.class);
                        intent.putExtra("newssn", ((NewEntity) adapter.getItem(arg2)).newssn);
                        intent.putExtra("showownpage", ((NewEntity) adapter.getItem(arg2)).showownpage);

                    } else if (((NewEntity) adapter.getItem(arg2)).showownpage == 0) {

                        intent = new Intent(HistoricalReadingActivity.this, DetailsActivity.class);
                        intent.putExtra("newssn", ((NewEntity) adapter.getItem(arg2)).newssn);
                        intent.putExtra("showownpage", ((NewEntity) adapter.getItem(arg2)).showownpage);

                    } else if (((NewEntity) adapter.getItem(arg2)).showownpage == 1 || ((NewEntity) adapter.getItem(arg2)).showownpage == 2) {

                        intent = new Intent(HistoricalReadingActivity.this, ArticleDetailsActivity.class);
                        intent.putExtra("newurl", "" + ((NewEntity) adapter.getItem(arg2)).newsurl);

                        // 跳转到文章详情
                        if (((NewEntity) adapter.getItem(arg2)).showownpage == 1) {
                            // The article screen receives showownpage as 1 or 2, the same value
                            // that selected it.
                            intent.putExtra("showownpage", 1);
                        } else if (((NewEntity) adapter.getItem(arg2)).showownpage == 2) {
                            intent.putExtra("showownpage", 2);
                        }
                    }

                    // The shared extras go to whichever screen was chosen, with the video URL
                    // under the key viedourl and the click count under click.
                    if (null != intent) {
                        /*传值*/
                        intent.putExtra("newsid", ((NewEntity) adapter.getItem(arg2)).newssn);
                        intent.putExtra("ordersn", ((NewEntity) adapter.getItem(arg2)).ordersn);
                        intent.putExtra("title", "" + ((NewEntity) adapter.getItem(arg2)).title);
                        intent.putExtra("source", ((NewEntity) adapter.getItem(arg2)).source);
                        intent.putExtra("sourceid", ((NewEntity) adapter.getItem(arg2)).sourceid);
                        intent.putExtra("sourcelogo", ((NewEntity) adapter.getItem(arg2)).sourcelogo);
                        intent.putExtra("viedourl", ((NewEntity) adapter.getItem(arg2)).videourl);
                        intent.putExtra("time", ((NewEntity) adapter.getItem(arg2)).publishtime);
                        intent.putExtra("click", ((NewEntity) adapter.getItem(arg2)).clicks);
                        intent.putExtra("category", ((NewEntity) adapter.getItem(arg2)).category);

                        startActivity(intent);
                    }

                    // Asks the adapter to change the tapped row's text colour, whether or not a
                    // screen was opened.
                    adapter.updateItemTextColor(arg2);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling has stopped, the last position (the footer row,
                // counted by getCount) is visible, no request is pending and no empty page has
                // been seen.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && !isLoadingMore && !noMoreData) {
                    // Shown before the request; the success-with-data and failure paths hide it
                    // again.
                    footerLoadingLayout.setVisibility(View.VISIBLE);
                    loadHistory(1);

                }
            }
        });

        // The first request is asynchronous, so the footer's click listener set next is in place
        // before any response arrives.
        loadHistory(0);

        footerView.setOnClickListener(this);
    }

    /**
     * Must run before applyBrightness, which calls setAdapter and uses these fields.
     */
    private void loadBrightness() {

        inflater = LayoutInflater.from(this);
        listView = (ListView) findViewById(R.id.swipe_target);
        backLayout = (LinearLayout) findViewById(R.id.act_historicalreading_layoutback);
        footerView = inflater.inflate(R.layout.loadingmore, null);
        footerLoadingLayout = (LinearLayout) footerView.findViewById(R.id.loadingmore_dibu);
        titleView = (TextView) findViewById(R.id.act_historicalreading_tvtitle);
        emptyLayout = (LinearLayout) findViewById(R.id.act_historicalreading_layoutempty);
        errorText = (TextView) findViewById(R.id.act_historicalreading_tvError);
        errorProgress = (ProgressBar) findViewById(R.id.act_historicalreading_pbError);

        emptyLayout.setOnClickListener(this);

        // Added before applyBrightness calls setAdapter, as older Android versions require for
        // list footers.
        listView.addFooterView(footerView);

        backLayout.setOnClickListener(this);

    }


    @Override
    public void onBackPressed() {
        // JCVideoPlayer.backPress returns true when the player consumed the press itself, and then
        // the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // The empty layout reloads from the first page, and loadHistory does its own network
        // check; back finishes the activity.
        switch (v.getId()) {
            case R.id.act_historicalreading_layoutempty:
                loadHistory(0);
                break;

            case R.id.act_historicalreading_layoutback:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_historicalreading);
        PushAgent.getInstance(this).onAppStart();
        loadBrightness();
        applyBrightness();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases any playing video when the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

}
