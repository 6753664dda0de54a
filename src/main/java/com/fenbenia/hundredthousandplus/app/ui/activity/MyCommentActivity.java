/*
 * Lists the signed-in user's comments page by page. onCreate finds the views first and then sets
 * up the API, adapter and listeners and loads the first page, in that order because setup uses the
 * found views. loadComments(0) replaces the list from the start, and loadComments(1) appends the
 * page after minSn. A scroll that stops with the footer visible, or a tap on the empty view,
 * starts these loads, and isLoading blocks a scroll-triggered load while one is pending.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.MyCommendEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.MyCommendAdapter;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MyCommentActivity extends BaseCompatActivity implements View.OnClickListener {
    private Retrofit retrofit;
    private ApiService apiService;


    private MyCommendAdapter adapter;
    private View footerView;
    private LinearLayout footerLayout;
    private LinearLayout emptyLayout;
    private LayoutInflater inflater;
    private LinearLayout backLayout;
    private TextView titleView;
    private ListView listView;
    int lastVisiblePosition;//最后可见项
    private TextView errorText;
    private ProgressBar errorProgress;
    private List<MyCommendEntity> comments;
    /**
     * Paging cursor taken from each non-empty response's minsn and sent with the next load-more
     * request. A fresh load sends 0 instead.
     */
    private long minSn;
    private String registrationId;
    private long userId;
    /**
     * Set when a request is sent and cleared in both callbacks. The scroll listener checks it
     * before asking for more.
     */
    private boolean isLoading;

    /**
     * Mode 0 loads the first page and replaces the list, and any other mode appends the next page.
     * When offline, no request is sent: the footer stays visible and the error text and no-data
     * drawable are shown.
     */
    private void loadComments(final int mode) {
        footerLayout.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable(MyCommentActivity.this)) {
            showToast(this, R.string.network_error);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.network_error);
            errorProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.pagenodata));
        } else {
            errorText.setVisibility(View.GONE);
            errorProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading));
            isLoading = true;

            apiService.getPageMyComment(
                    userId,
                    mode == 0 ? 0 : minSn).enqueue(new Callback<ApiResult<List<MyCommendEntity>>>() {

                @Override
                public void onFailure(Call<ApiResult<List<MyCommendEntity>>> call, Throwable t) {
                    // Clearing the flag lets a later scroll retry the request.
                    isLoading = false;
                    footerLayout.setVisibility(View.GONE);
                    showToast(MyCommentActivity.this, R.string.request_failure);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.request_failure);
                    errorProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.pagenodata));
                }

                @Override
                public void onResponse(Call<ApiResult<List<MyCommendEntity>>> call,
                                       Response<ApiResult<List<MyCommendEntity>>> response) {
                    isLoading = false;
                    if (response.code() == 200) {
                        if (response.body().isSuccess) {
                            // An empty page marks the end of the data. The footer's progress child
                            // is hidden and its text says everything is shown, while minSn stays
                            // unchanged.
                            if (response.body().data.size() > 0) {
                                if (mode == 0) {
                                    // A fresh load replaces both the held list and the adapter's
                                    // data, so earlier pages are dropped.
                                    comments = response.body().data;
                                    adapter.setData(comments);
                                } else {
                                    adapter.onLoadMoreAddData(response.body().data);
                                }
                                minSn = response.body().minsn;
                                footerLayout.setVisibility(View.GONE);
                            } else {
                                footerLayout.getChildAt(0).setVisibility(View.GONE);
                                ((TextView) footerLayout.getChildAt(1)).setText(
                                        "已显示全部数据");
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Depends on the views found in loadBrightness. It ends by requesting the first page.
     */
    private void applyBrightness() {
        titleView.setText("我的评论");
        registrationId = PushAgent.getInstance(this).getRegistrationId();
        userId = AppHelper.getUserId(this);
        retrofit = AppHelper.getRetrofit(this, "News/", 1, false);
        apiService = retrofit.create(ApiService.class);
        comments = new ArrayList<>();
        adapter = new MyCommendAdapter(this);
        listView.setAdapter(adapter);
        // The adapter reports whether it holds no rows, and the list and empty layout swap
        // visibility to match.
        adapter.setOnListViewIsNull(new MyCommendAdapter.NullListener() {
            @Override
            public void isNull(boolean isNull) {
                if (isNull) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //当前可见的item项数+当前第一个可见的item项位置 -1 = 最后可见的item
                lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
            }

            //滚动状态改变时回调
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                //滚动到底部
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //到数据的底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading) {

                        // getCount includes the footer, so this fires once the footer row is
                        // visible and scrolling stops. Such a stop issues another request once the
                        // last one has answered.
                        footerLayout.getChildAt(0).setVisibility(View.VISIBLE);
                        footerLayout.setVisibility(View.VISIBLE);
                        ((TextView) footerLayout.getChildAt(1)).setText("正在努力加载");
                        // Appends the page that follows the current minSn.
                        loadComments(1);
                    }
                }
            }
        });
        loadComments(0);
        footerView.setOnClickListener(this);

    }

    /**
     * The footer is added here, before applyBrightness sets the adapter, because older ListView
     * versions only accept footers added before setAdapter.
     */
    private void loadBrightness() {
        inflater = LayoutInflater.from(this);
        listView = (ListView) findViewById(R.id.swipe_target);
        backLayout = (LinearLayout) findViewById(R.id.act_historicalreading_layoutback);
        titleView = (TextView) findViewById(R.id.act_historicalreading_tvtitle);
        footerView = inflater.inflate(R.layout.loadingmore, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.loadingmore_dibu);
        // The same layout is registered as the list's empty view and also wired as a tap-to-reload
        // target below.
        listView.setEmptyView(findViewById(R.id.act_historicalreading_layoutempty));
        listView.addFooterView(footerView);
        emptyLayout = (LinearLayout) findViewById(R.id.act_historicalreading_layoutempty);
        errorText = (TextView) findViewById(R.id.act_historicalreading_tvError);
        errorProgress = (ProgressBar) findViewById(R.id.act_historicalreading_pbError);
        emptyLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    String getPageName() {
        return "我的评论";
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. A tap on the empty layout reloads from the first page.
        switch (v.getId()) {
            case R.id.act_historicalreading_layoutback:
                finish();
                break;
            case R.id.act_historicalreading_layoutempty:
                loadComments(0);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_historicalreading);
        PushAgent.getInstance(this).onAppStart();
        // View lookup must come first, because applyBrightness uses every view it finds.
        loadBrightness();
        applyBrightness();
    }
}
