/*
 * Shows a pull-to-refresh list of news items, loading older pages when the user scrolls to the
 * footer and newer items when the list is pulled down. loadNews fetches a page: type 0 rebuilds
 * the list with a leading placeholder status row and a new adapter, and type 1 appends the page
 * that follows minSn. Pull-to-refresh asks for items after maxSn, and both cursors come from
 * server responses. requestDone is cleared when a page request starts and set when it ends, and it
 * gates both load-more and refresh. createdFlag makes onResume reload only on resumes after the
 * first.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.umeng.message.UmengRegistrar;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.bean.StatusEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.BrokeNewsAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BrokeNewsActivity extends BaseCompatActivity implements View.OnClickListener {

    private PtrClassicFrameLayout refreshLayout;
    private LinearLayout backLayout;
    private RelativeLayout bottomLayout;
    private ListView listView;
    private LinearLayout loadingLayout;
    private Retrofit retrofit;
    private ApiService newsService;
    private long userId;
    private String registrationId;
    /**
     * Start point for loadNews(1); replaced only when a page comes back with data.
     */
    private long minSn;
    /**
     * Cursor for pull-to-refresh, set by the first page and by each non-empty refresh result.
     */
    private long maxSn;
    private LayoutInflater inflater;
    private View footerView;
    private BrokeNewsAdapter adapter;
    private int lastVisibleIndex;
    // 1 once the last page request has finished
    private int requestDone;
    // 1 right after onCreate, so onResume does not load twice
    private int createdFlag = 0;
    private static final String TAG = "BrokeNewsActivity";
    /**
     * Backs the first page only: the placeholder row plus that page's data. Later pages go
     * straight into the adapter.
     */
    private List <NewEntity<StatusEntity>> newsList;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_brokenews_layoutback:
                finish();
                break;
            case R.id.act_brokenews_rlayoutbottom:
                Intent intent = new Intent(BrokeNewsActivity.this, ReleaseBrokeNewsActivity.class);

                startActivity(intent);

                break;

            case R.id.loadingmore_dibu:

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_brokenews);
        // Must follow setContentView because it looks up views in this layout; it also starts the
        // first page load.
        applyBrightness();
        createdFlag=1;



    }


    /**
     * Wires the list, footer, buttons and refresh header, then loads the first page. The footer
     * holds the loading indicator that loadNews shows and hides.
     */
    private void applyBrightness() {
        listView = (ListView) findViewById(R.id.act_brokenews_lv);
        inflater = LayoutInflater.from(this);
        footerView = inflater.inflate(R.layout.loadingmore,null);
        footerView = inflater.inflate(R.layout.loadingmore,null);
        loadingLayout = (LinearLayout) footerView.findViewById(R.id.loadingmore_dibu);
        // Added before loadNews sets any adapter, so the footer counts in getCount, which the
        // idle-scroll check relies on.
        listView.addFooterView(footerView);

        bottomLayout = (RelativeLayout) findViewById(R.id.act_brokenews_rlayoutbottom);
        backLayout = (LinearLayout) findViewById(R.id.act_brokenews_layoutback);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.act_brokenews_pcfl);

        backLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);

        //突发爆料滚动事件

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer view, so this fires only when scrolling stops with
                // the footer in view. Such a stop sends another page request once the last one has finished.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && requestDone == 1) {
                    loadNews(1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Example: a first visible row of 3 with 5 rows shown gives 7.
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        footerView.setOnClickListener(this);

        // Also creates newsService, which onRefreshBegin uses later.
        loadNews(0);

/*下拉刷新*/
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {

                // requestDone is 1 only after a loadNews request has ended, so newsService exists
                // by then. Otherwise the header closes at once and no request is sent.
                if (requestDone == 1) {
                    newsService.getLatestRevelation(userId, maxSn).enqueue(new Callback<ApiResult<List<NewEntity<StatusEntity>>>>() {
                        @Override
                        public void onResponse(Call<ApiResult<List<NewEntity<StatusEntity>>>> call, Response<ApiResult<List<NewEntity<StatusEntity>>>> response) {
                            if (response.code() == 200) {
                                if (response.body().isSuccess) {
                                    if (response.body().data.size() != 0) {
                                        if (adapter != null) {
                                            // New items reach the adapter only when tag is 0, but
                                            // maxSn below still advances for any non-empty result.
                                            if (response.body().tag == 0) {
                                                adapter.onRefreshAddData(response.body().data);
                                            }
                                            maxSn = response.body().maxsn;
                                        }
                                    }
                                }
                            }
                            // Runs for every response, including non-200 and empty ones, so the
                            // header always closes.
                            frame.refreshComplete();
                        }

                        @Override
                        public void onFailure(Call<ApiResult<List<NewEntity<StatusEntity>>>> call, Throwable t) {
                            frame.refreshComplete();
                        }
                    });
                } else {
                    frame.refreshComplete();
                }

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the content is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        refreshLayout.setLastUpdateTimeRelateObject(this);
        // Finger travel is damped by 1.7. A refresh needs a pull of 1.2 header heights, the header
        // settles in 200 ms and closes in 1000 ms after refreshComplete.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // Off means the refresh starts on release past the threshold, not while still pulling.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
    }

    /**
     * Re-reads the user and registration ids and builds a new Retrofit service on every call. It
     * then shows the footer loader until the request ends.
     */
    private void loadNews(final int type) {

        userId = AppHelper.getUserId(BrokeNewsActivity.this);
        registrationId = UmengRegistrar.getRegistrationId(BrokeNewsActivity.this);

        retrofit = AppHelper.getRetrofit(BrokeNewsActivity.this, "News/",1, false);

        newsService = retrofit.create(ApiService.class);
        loadingLayout.setVisibility(View.VISIBLE);

        // A fresh first page: one placeholder of type 1 carrying a StatusEntity, and a new adapter
        // that gets newsList only in the response handler.
        if(type ==0){
            newsList = new ArrayList<>();
            NewEntity<StatusEntity>  placeholder = new NewEntity();
            StatusEntity  entity = new StatusEntity();
            entity.statusName = "呵呵";
            placeholder.type = 1;
            placeholder.ext = entity;
            List<NewEntity<StatusEntity>> placeholderList = new ArrayList<>();
            placeholderList.add(0,placeholder);
            newsList.addAll(placeholderList);
            adapter = new BrokeNewsAdapter(getApplicationContext());
            listView.setAdapter(adapter);
        }
        // Cleared before enqueueing so the scroll and pull triggers wait. Both callbacks set it
        // back to 1, even on failure.
        requestDone = 0;
        // Type 0 asks from 0, and type 1 asks from the minsn of the last non-empty page.
        newsService.getPageRevelation(userId, (type == 0 ? 0 : minSn), registrationId).enqueue(new Callback<ApiResult<List<NewEntity<StatusEntity>>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<NewEntity<StatusEntity>>>> call, Response<ApiResult<List<NewEntity<StatusEntity>>>> response) {
                if (response.code() == 200) {

                    if (response.body().isSuccess) {
                        // newsList only gets created in the type 0 branch and always gets the
                        // placeholder there, so this holds once a first page has been set up.
                        if (newsList.size() != 0) {
                            if(type ==0){
                                maxSn = response.body().maxsn;
                                newsList.addAll(response.body().data);
                                adapter.setData(newsList);
                                adapter.notifyDataSetChanged();
                            }else{
                                adapter.onLoadMoreAddData(response.body().data);
                            }

                            // An empty page leaves minSn unchanged, so the next stop at the footer
                            // asks for the same page again.
                            if (response.body().data.size() > 0) {
                                minSn = response.body().minsn;
                            }
                        }

                    } else {
                        // Only a 200 response that reports failure shows the server message.
                        // Failures and other codes only hide the loader.
                        showToast(BrokeNewsActivity.this, response.body().errorMessage, 0);
                    }
                }

                loadingLayout.setVisibility(View.GONE);
                requestDone = 1;
            }

            @Override
            public void onFailure(Call<ApiResult<List<NewEntity<StatusEntity>>>> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                requestDone = 1;
            }
        });
    }

    @Override
    String getPageName() {
        return "我的爆料";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Example: the resume right after onCreate sees 1 and skips. Resetting to 0 below makes
        // every later resume, such as after the release screen closes, reload from page 0.
        if (createdFlag != 1) {
            loadNews(0);
        }

        createdFlag = 0;

    }

}
