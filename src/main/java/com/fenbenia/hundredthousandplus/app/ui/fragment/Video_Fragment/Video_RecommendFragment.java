/*
 * Shows a list of videos of one type, taken from the fragment arguments, with pull-to-refresh for
 * newer items and scroll-to-bottom paging for older ones. onCreateView runs its setup only once,
 * in this order: initViews, then registerBoradcastReceiver, then initData. The order matters
 * because initData uses views and the footer that initViews creates. Two server cursors drive the
 * paging: minSn requests older pages through loadVideos, and maxSn requests newer items through
 * getLatestVideo. The isLoading and isRefreshing flags allow only one request of each kind at a
 * time. A "nightorday" broadcast reapplies the day/night style to the adapter.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment.Video_Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.DetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.VideoDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.NewsListAdapter;
import com.fenbenia.hundredthousandplus.app.ui.dialog.LoadingDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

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
 * onClick has a case only for the no-data layout, which initViews registers as a listener.
 */
public class Video_RecommendFragment extends Fragment implements View.OnClickListener {
    int lastVisiblePosition;                                     //最后一个可见条目的位置
    private View rootView;                                       //根view
    private PtrClassicFrameLayout refreshLayout;                 //刷新控件
    private ListView listView;                                   //视频列表
    private Retrofit retrofit;                                   //网络框架
    private ApiService apiService;                               //api服务
    private View loadMoreView;                                   //加载更多视图
    private NewsListAdapter adapter;                             //适配器
    private LoadingDialog loadingDialog;                         //对话框
    /**
     * Read from the arguments in initData and sent with every page request and refresh request.
     */
    private int type = 0;                                        //请求的视频类型
    /**
     * Cursor for older items. It is updated from minsn after each non-empty page and after a
     * refresh whose tag is not 0. The first page sends 0 instead.
     */
    private long minSn;                                          //加载更多时的id号
    /**
     * Cursor for newer items. It is updated from maxsn after a non-empty first page and after each
     * non-empty refresh.
     */
    private long maxSn;                                          //下拉刷新时的id号
    private LinearLayout loadMoreBar;                            //加载更多加载条
    private LayoutInflater inflater;                             //视图加载器
    private String registrationId;                               //推送设备id号
    /**
     * Set before a page request and cleared on every callback path, so a second scroll or retry is
     * ignored while a request is out.
     */
    private boolean isLoading;                                   //标志是否正在加载
    private boolean isRefreshing;                                //是否正在刷新
    private String source;                                       //百度移动统计使用
    private Context context;                                     //上下文
    private LinearLayout noDataLayout;
    private ImageView noDataImage;
    private TextView noDataText;
    /**
     * Starts empty so that the adapter can be built before any response. A non-empty first page
     * replaces it.
     */
    private List<NewEntity<EXTEntity>> items = new ArrayList<>();   //初始化一个集合，用于适配器初始化

    //初始化数据
    private void initData() {
        // The fragment must be created with an arguments Bundle holding "type" and "source".
        // Bundle.getInt gives 0 when the key is missing.
        type = getArguments().getInt("type");
        source = getArguments().getString("source");
        registrationId = PushAgent.getInstance(getActivity()).getRegistrationId();
        retrofit = AppHelper.getRetrofit(getActivity(), "News/", 1, false);
        apiService = retrofit.create(ApiService.class);
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);

        adapter = new NewsListAdapter(getActivity(), items);
        // The empty-state callback switches between noDataLayout and refreshLayout. Both are
        // assigned in initViews, which must run first.
        adapter.setOnListViewIsNull(new NewsListAdapter.OnListEmptyListener() {
            @Override
            public void isNull(boolean isNull) {
                noDataLayout.setVisibility(isNull ? View.VISIBLE : View.GONE);
                refreshLayout.setVisibility(isNull ? View.GONE : View.VISIBLE);
            }
        });

        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当滑到最后一屏时回调
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    //非0表示加载更多
                    loadVideos(1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible item 5 with 8 items on screen gives 5 + 8 - 1 = 12.
                lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
            }
        });
        // First page: a loadMore of 0 sends cursor 0 and replaces the list.
        loadVideos(0);
        loadMoreView.setOnClickListener(this);
    }

    /**
     * loadMore 0 loads the first page, and any other value appends the page after minSn. When
     * offline it only shows the network error text and image and sends nothing.
     */
    private void loadVideos(final long loadMore) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(R.string.network_error);
            noDataImage.setBackground(getResources().getDrawable(R.drawable.pagenodata));
        } else {
            noDataImage.setVisibility(View.VISIBLE);
            // The loading animation is shown before the isLoading check, so a duplicate call still
            // resets the placeholder even though no second request goes out.
            noDataImage.setBackground(AppHelper.animationLoad(getActivity()));
            noDataText.setVisibility(View.GONE);
            if (isLoading) return;
            isLoading = true;
            // Example: loadMore 1 with minSn 340 sends 340, while loadMore 0 always sends 0
            // whatever minSn holds.
            apiService.getPageVideo(type, loadMore == 0 ? 0 : minSn, registrationId).enqueue(new Callback<ApiResult<List<NewEntity<EXTEntity>>>>() {
                @Override
                public void onFailure(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Throwable t) {
                    isLoading = false;
                }

                @Override
                public void onResponse(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Response<ApiResult<List<NewEntity<EXTEntity>>>> response) {
                    // The fragment is detached. The flag is cleared so a later call can load
                    // again, and the result is dropped because the UI calls below need an
                    // activity.
                    if (getActivity() == null) {
                        isLoading = false;
                        return;
                    }
                    // Non-200 responses change nothing except clearing isLoading below.
                    if (response.code() != 200) {
                    } else {
                        if (response.body().isSuccess) {
                            if (response.body().data.size() != 0) {
                                if (loadMore == 0) {
                                    // setData receives the current day/night type, and
                                    // applyDayNight then restyles the adapter to match.
                                    items = response.body().data;
                                    adapter.setData(items, AppHelper.getDntype(getActivity()));
                                    applyDayNight();
                                    maxSn = response.body().maxsn;
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An appended page hides the footer's loading bar before its
                                    // items are added.
                                    loadMoreBar.setVisibility(View.GONE);
                                    adapter.onLoadMoreAddData(response.body().data);
                                }
                                // minSn moves on after both first and appended pages, so the next
                                // scroll continues from the last page received.
                                minSn = response.body().minsn;
                                Log.i("第一次加载vide_fragment", "" + maxSn);
                            } else {
                                // An empty page shows the no-data message only on first load. An
                                // empty later page leaves the list as it is.
                                if (loadMore == 0) {
                                    noDataImage.setVisibility(View.VISIBLE);
                                    noDataImage.setBackground(getResources().getDrawable(R.drawable.pagenodata));
                                    noDataText.setVisibility(View.VISIBLE);
                                    noDataText.setText(R.string.nodata);
                                }
                            }
                        } else {
                            // A body with isSuccess false shows the server's errorMessage as a
                            // short toast.
                            Toast.makeText(getActivity(), response.body().errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                    isLoading = false;
                }
            });
            // Set again on every online call, each time replacing the previous listener with one
            // that behaves the same.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Repeated taps in quick succession are ignored so that only one detail page
                    // opens.
                    if (ClickUtils.isFastDoubleClick()) return;
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.show("无网络连接，请检查网络");
                        return;
                    } else {
                        Intent intent = null;
                        // videoctg 0 opens the video page with its play settings, and any other
                        // value the web detail page. The shared extras below are added after that
                        // choice.
                        if (((NewEntity) adapter.getItem(i)).videoctg == 0) {//传递给详情页的视频播放地址
                            intent = new Intent(getActivity(), VideoDetailsActivity.class);
                            intent.putExtra("viedourl", ((NewEntity) adapter.getItem(i)).videourl);
                                /*-----播放控制-----*/
                            intent.putExtra("showownpage", ((NewEntity) adapter.getItem(i)).showownpage);

                        } else {
                            intent = new Intent(getActivity(), DetailsActivity.class);
                            intent.putExtra("newurl", ((NewEntity) adapter.getItem(i)).videourl);
                        }
                        intent.putExtra("newsid", ((NewEntity) adapter.getItem(i)).videosn);//传递给详情页的新闻Id
                        intent.putExtra("ordersn", ((NewEntity) adapter.getItem(i)).ordersn);
                        // Concatenating with "" turns a null fullsource or title into the text
                        // "null" rather than a null extra.
                        intent.putExtra("genre", "" + ((NewEntity) adapter.getItem(i)).fullsource);//新闻类型
                        intent.putExtra("title", "" + ((NewEntity) adapter.getItem(i)).title);//标题
                        intent.putExtra("source", ((NewEntity) adapter.getItem(i)).source);//来源
                        intent.putExtra("sourceid", ((NewEntity) adapter.getItem(i)).sourceid);//来源Id
                        intent.putExtra("sourcelogo", ((NewEntity) adapter.getItem(i)).sourcelogo);//来源LOGO
                        intent.putExtra("click", ((NewEntity) adapter.getItem(i)).clicks);//点击数
                        intent.putExtra("newssn", ((NewEntity) adapter.getItem(i)).newssn);//视频id
                        startActivity(intent);
                    }
                }
            });
        }
    }

    //初始化控件
    private void initViews() {
        // Called from onCreateView before initData. It creates the footer and the empty-state
        // views that initData and loadVideos use.
        listView = (ListView) rootView.findViewById(R.id.swipe_target);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.frag_video_pcfl);
        inflater = LayoutInflater.from(getActivity());
        loadMoreView = inflater.inflate(R.layout.loadingmore, null);                       //加载更多底部视图
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.frag_video_layoutnodata);                 //无数据布局
        loadMoreBar = (LinearLayout) loadMoreView.findViewById(R.id.loadingmore_dibu);                     //加载更多加载条
        noDataImage = (ImageView) rootView.findViewById(R.id.frag_video_recommend_ivnodata);            //无数据图片
        noDataText = (TextView) rootView.findViewById(R.id.frag_video_recommend_tvnodata);             //无数据文字
        // The footer is added here, before initData sets the adapter. Older Android versions
        // accept footers only before setAdapter.
        listView.addFooterView(loadMoreView);
        noDataLayout.setOnClickListener(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            //判断是否能够进行刷新操作
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list content cannot scroll up any further,
                // meaning it is at the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            //开始刷新回调
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Offline, the header closes at once and no request is sent.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.show("无网络连接");
                    loadMoreBar.setVisibility(View.GONE);
                    frame.refreshComplete();
                } else {
                    //刷新完成
                    frame.refreshComplete();
                    // This stops a second pull from sending another request while one is still
                    // out; its header has closed as the first one's did.
                    if (isRefreshing) return;
                    // Cleared in both callbacks, including after non-200 and empty responses, so
                    // the next pull can send again.
                    isRefreshing = true;
                    //获取刷新数据操作
                    apiService.getLatestVideo(type, maxSn, registrationId).enqueue(new Callback<ApiResult<List<NewEntity<EXTEntity>>>>() {
                        @Override
                        public void onFailure(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Throwable t) {
                            isRefreshing = false;
                        }

                        @Override
                        public void onResponse(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Response<ApiResult<List<NewEntity<EXTEntity>>>> response) {
                            if (response.code() != 200) {
                            } else {
                                if (response.body().isSuccess) {
                                    if (response.body().data.size() != 0) {
                                        if (adapter != null) {
                                            // Tag 0 adds the new items to the current list. Any
                                            // other tag replaces the list, and minSn is reset so
                                            // paging continues from the new list.
                                            if (response.body().tag == 0) {
                                                adapter.onRefreshAddData(response.body().data);
                                            } else {
                                                adapter.onRefreshClearData(response.body().data);
                                                minSn = response.body().minsn;
                                            }
                                            // maxSn is updated only for non-empty data, so an
                                            // empty refresh keeps asking from the same point.
                                            maxSn = response.body().maxsn;
                                        }
                                    } else {
                                    }
                                }
                            }
                            isRefreshing = false;
                        }
                    });
                }
            }
        });
        //刷新的时候保存最后一次的更新时间
        refreshLayout.setLastUpdateTimeRelateObject(this);
        //设置刷新参数
        refreshLayout.setResistance(1.7f);                  //阻尼系数
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f); //触发刷新的头部高度比例
        refreshLayout.setDurationToClose(200);              //回弹延时
        refreshLayout.setDurationToCloseHeader(1000);       //头部回弹时间
        refreshLayout.setPullToRefresh(false);              //释放时才刷新
        refreshLayout.setKeepHeaderWhenRefresh(true);       //刷新时是否保持头部视图
    }

    //给适配器应用昼夜模式
    private void applyDayNight() {
        // Reads the stored mode: 0 applies day, 1 applies night, and -1 or any other value leaves
        // the adapter unchanged.
        if (adapter != null) {
            if (AppHelper.getDntype(getActivity()) != -1) {
                if (AppHelper.getDntype(getActivity()) == 0) {  //白天
                    adapter.updateDayOrNight(0);
                } else if (AppHelper.getDntype(getActivity()) == 1) {   //夜晚
                    adapter.updateDayOrNight(1);
                }
            }
        }
    }

    //供外部调用的刷新方法
    public void RefreshPage() {
        // Either view can still be null if this is called before onCreateView. autoRefresh starts
        // onRefreshBegin as a pull would, and the list scrolls back to the top.
        if (refreshLayout != null && listView != null) {
            refreshLayout.autoRefresh();
            listView.setSelectionAfterHeaderView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_video_layoutnodata:
                // Uses the context stored in onCreateView.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.show(R.string.no_network);
                } else {
                    // Retry from the no-data screen reloads the first page with cursor 0.
                    loadVideos(0);
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        // Because rootView is cached, the setup runs once per fragment instance. This also
        // registers the receiver once, matching the single unregister in onDestroy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_video_recommend, container, false);
            initViews();
            registerBoradcastReceiver();
            initData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(nightModeReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is stopped whenever the page leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
        /**
         * 百度移动统计
         */
        StatService.onPageEnd(getActivity(), "d" + source);
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * 百度移动统计
         */
        StatService.onPageStart(getActivity(), "d" + source);
    }

    //日夜间对应接受的广播,更新适配器的
    private BroadcastReceiver nightModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "nightorday" action, the one added in registerBoradcastReceiver, restyles
            // the list.
            if (intent.getAction().equals("nightorday")) {
                applyDayNight();
            }
        }
    };

    //注册广播方法
    public void registerBoradcastReceiver() {
        // Registered on the activity, so it must be unregistered through getActivity() in
        // onDestroy.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("nightorday");
        //注册广播
        getActivity().registerReceiver(nightModeReceiver, myIntentFilter);
    }
}
