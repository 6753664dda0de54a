/*
 * Shows a two-section video feed for the section named in the launching intent: a header row, the
 * hot list laid out three per row, a second header row, then the recommended list laid out two per
 * row. onCreate binds the views, then builds the Retrofit service and the pull-down handler, then
 * requests the first page. That order matters because each step uses fields set by the step before
 * it. Two cursors are shared: the first page and scroll-to-end paging go through loadVideos, which
 * sends minSn, while pulling down sends maxSn to fetch newer recommendations. The isLoading flag
 * keeps scroll events from starting a second page request while one is pending.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.VideoEntity;
import com.fenbenia.hundredthousandplus.app.bean.XingJuEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.XingJuAdapter;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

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

/**
 * 内容推荐页
 */

public class XingJuActivity extends BaseCompatActivity implements View.OnClickListener{
    private Retrofit retrofit;
    private ApiService apiService;
    /**
     * Section key read from the intent extra "section" and sent with every request.
     */
    private String section;
    /**
     * Newest-item cursor sent by the pull-down request. The first page sets it, and a refresh
     * replaces it only when the server returns a non-zero maxsn.
     */
    private long maxSn;
    /**
     * Oldest-item cursor sent when paging. It is overwritten after every successful loadVideos
     * call, the first page included.
     */
    private long minSn;
    private String registrationId;
    private XingJuAdapter adapter;
    private LayoutInflater inflater;
    private LinearLayout backLayout;
    private LinearLayout loadingMoreLayout;
    private ListView listView;
    private View footerView;
    private List<VideoEntity> videoList = new ArrayList<>();
    private PtrClassicFrameLayout refreshLayout;
    private long userId;
    int lastVisiblePosition;
    /**
     * True from the start of a loadVideos request until its response or failure, so the scroll
     * listener skips paging meanwhile.
     */
    private boolean isLoading;

    @Override
    String getPageName() {
        return "星程";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xingju);
        loadBrightness();
        applyBrightness();
        // Type 0 requests the first page with cursor 0 and rebuilds the adapter's rows from
        // scratch.
        loadVideos(0);
    }

    /**
     * Reads the request parameters, creates the ApiService and wires the pull-down handler. It
     * must run after loadBrightness, because refreshLayout is still null before that.
     */
    private void applyBrightness(){
        section = getIntent().getStringExtra("section");
        userId = AppHelper.getUserId(this);
        registrationId = PushAgent.getInstance(this).getRegistrationId();
        retrofit = AppHelper.getRetrofit(this, "News/", 1,false);
        apiService = retrofit.create(ApiService.class);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // Lets a pull start only when the list content can be pulled down, as judged by
                // the library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Without a network no request is made and the header is closed at once.
                // refreshComplete must still be called, or the header would stay open.
                if (!NetworkUtils.isNetworkAvailable(XingJuActivity.this)) {
                    showToast(XingJuActivity.this, "无网络连接");
                    loadingMoreLayout.setVisibility(View.GONE);
                    frame.refreshComplete();
                    return;
                }
                // Asks for items newer than maxSn. Only the recommended list of the reply is used.
                apiService.getLatestCustomChannelVideo(registrationId, section, maxSn, userId).enqueue(new Callback<ApiResult<XingJuEntity>>() {
                    @Override
                    public void onResponse(Call<ApiResult<XingJuEntity>> call, Response<ApiResult<XingJuEntity>> response) {
                        if (response.code() == 200) {
                            if (response.body().isSuccess) {
                                XingJuEntity data = response.body().data;
                                List<List<VideoEntity>> list = new ArrayList<>();
                                List<VideoEntity> recommendList = data.recommendlist;
                                // Rows of two, rounding the count up. For example, 5 items give 5
                                // / 2 = 2 plus 1 for the remainder, so 3 rows [0,1], [2,3], [4].
                                // An empty list gives no rows.
                                int size = recommendList.size() / 2;
                                if (recommendList.size() % 2 > 0) {
                                    size++;
                                }
                                for (int i = 0; i < size; i++) {
                                    List<VideoEntity> videoEntityList = new ArrayList<>();
                                    for (int j = 0; j < 2; j++) {
                                        int num = i * 2 + j;
                                        if (num < recommendList.size()) {
                                            VideoEntity videoEntity = recommendList.get(num);
                                            // This class gives every recommended item type 3,
                                            // every hot item type 2 and every synthetic header
                                            // entry type 1. The entity from the reply is changed
                                            // in place.
                                            videoEntity.type = 3;
                                            videoEntityList.add(videoEntity);
                                        }
                                    }
                                    if (videoEntityList.size() > 0) {
                                        list.add(videoEntityList);
                                    }
                                }
                                // Hands the new rows to the adapter together with the title of the
                                // recommended section.
                                adapter.addData("推荐视频", list);
                            }
                            if(response.body().maxsn != 0) {
                                maxSn = response.body().maxsn;
                            }
                        }
                        // Reached for every HTTP status, so the header closes whenever a reply
                        // arrives.
                        frame.refreshComplete();
                    }

                    @Override
                    public void onFailure(Call<ApiResult<XingJuEntity>> call, Throwable t) {
                        frame.refreshComplete();
                    }
                });
            }
        });

        refreshLayout.setLastUpdateTimeRelateObject(this);

        // Sets how the pull feels: resistance 1.7, a refresh once the pull reaches 1.2 times the
        // header height, 200 ms to spring back and 1000 ms to close the header.
        // setPullToRefresh(false) starts the refresh on release rather than while pulling, and the
        // header stays shown while the request runs.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

    }

    /**
     * Finds the views, adds the loading footer and the adapter, and hooks up back navigation and
     * end-of-list paging. It has to run first because every later step uses these fields.
     */
    private void loadBrightness(){
        listView = (ListView) findViewById(R.id.act_xingju_lv);
        backLayout = (LinearLayout) findViewById(R.id.act_xingju_layoutback);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.act_star_pcfl);
        inflater = LayoutInflater.from(this);
        footerView = inflater.inflate(R.layout.loadingmore, null);
        loadingMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadingmore_dibu);
        // The footer counts in the list's getCount, so in the scroll test below the last position
        // is the footer itself.
        listView.addFooterView(footerView);
        adapter = new XingJuAdapter(this);
        listView.setAdapter(adapter);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XingJuActivity.this.finish();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when scrolling has stopped, nothing is loading and the footer
                // (the last position) is visible.
                if (!isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadVideos(1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
            }
        });

        footerView.setOnClickListener(this);
    }

    /**
     * Loads one page. loadType 0 sends cursor 0 and replaces all rows; any other value sends minSn
     * and appends recommended rows. The footer stays visible and isLoading stays true until the
     * response or failure callback undoes both.
     */
    private void loadVideos(final int loadType) {
        loadingMoreLayout.setVisibility(View.VISIBLE);
        isLoading = true;
        apiService.getPageCustomChannelVideo(registrationId, section, loadType == 0 ? 0 : minSn, userId).enqueue(new Callback<ApiResult<XingJuEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<XingJuEntity>> call, Response<ApiResult<XingJuEntity>> response) {
                // Any other status, or a body that is not a success, leaves the rows and both
                // cursors as they were.
                if (response.code() == 200 && response.body().isSuccess) {
                    if (loadType == 0) {
                        XingJuEntity data = response.body().data;
                        List<List<VideoEntity>> list = new ArrayList<>();
                        // Each adapter row is a list. A header row holds one synthetic entity with
                        // type 1 and a title; an item row holds two or three entities.
                        List<VideoEntity> videoEntityList = new ArrayList<>();
                        VideoEntity videoEntity = new VideoEntity();
                        videoEntity.type = 1;
                        videoEntity.titlename = "热播剧";
                        videoEntityList.add(videoEntity);
                        list.add(videoEntityList);
                        List<VideoEntity> hotList = data.hotlist;
                        // Rows of three. For example, 7 hot items give 7 / 3 = 2 plus 1, so rows
                        // [0,1,2], [3,4,5], [6].
                        int size = hotList.size() / 3;
                        if (hotList.size() % 3 > 0) {
                            size++;
                        }
                        for (int i = 0; i < size; i++) {
                            List<VideoEntity> videoEntityList1 = new ArrayList<>();
                            for (int j = 0; j < 3; j++) {
                                int num = i * 3 + j;
                                if (num < hotList.size()) {
                                    VideoEntity videoEntity1 = hotList.get(num);
                                    videoEntity1.type = 2;
                                    videoEntityList1.add(videoEntity1);
                                }
                            }
                            if (videoEntityList1.size() > 0) {
                                list.add(videoEntityList1);
                            }
                        }
                        List<VideoEntity> videoEntityList2 = new ArrayList<>();
                        VideoEntity videoEntity2 = new VideoEntity();
                        videoEntity2.type = 1;
                        videoEntity2.titlename = "推荐视频";
                        videoEntityList2.add(videoEntity2);
                        list.add(videoEntityList2);
                        List<VideoEntity> recommendList = data.recommendlist;
                        int size1 = recommendList.size() / 2;
                        if (recommendList.size() % 2 > 0) {
                            size1++;
                        }
                        for (int i = 0; i < size1; i++) {
                            List<VideoEntity> videoEntityList3 = new ArrayList<>();
                            for (int j = 0; j < 2; j++) {
                                int num = i * 2 + j;
                                if (num < recommendList.size()) {
                                    VideoEntity videoEntity3 = recommendList.get(num);
                                    videoEntity3.type = 3;
                                    videoEntityList3.add(videoEntity3);
                                }
                            }
                            if (videoEntityList3.size() > 0) {
                                list.add(videoEntityList3);
                            }
                        }
                        adapter.setData(list);
                        // Only the first page sets maxSn unconditionally, so later pulls ask for
                        // items newer than the first page.
                        maxSn = response.body().maxsn;
                    } else {
                        List<List<VideoEntity>> list = new ArrayList<>();
                        XingJuEntity xingJuEntity = response.body().data;
                        List<VideoEntity> videoEntityList = xingJuEntity.recommendlist;
                        int size = videoEntityList.size() / 2;
                        if (videoEntityList.size() % 2 > 0) {
                            size = size + 1;
                        }
                        for (int i = 0; i < size; i++) {
                            List<VideoEntity> videoEntityList1 = new ArrayList<>();
                            for (int j = 0; j < 2; j++) {
                                int k = i * 2 + j;
                                if (k < videoEntityList.size()) {
                                    VideoEntity videoEntity = videoEntityList.get(k);
                                    videoEntity.type = 3;
                                    videoEntityList1.add(videoEntity);
                                }
                            }
                            if (videoEntityList1.size() > 0) {
                                list.add(videoEntityList1);
                            }
                        }
                        // Appends only recommended rows; hot items come only from the first page.
                        adapter.setLoadMoreData(list);
                    }
                    // Records the oldest cursor for the next scroll-to-end request.
                    minSn = response.body().minsn;
                }
                loadingMoreLayout.setVisibility(View.GONE);
                isLoading = false;
            }

            @Override
            public void onFailure(Call<ApiResult<XingJuEntity>> call, Throwable t) {
                loadingMoreLayout.setVisibility(View.GONE);
                isLoading = false;
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
