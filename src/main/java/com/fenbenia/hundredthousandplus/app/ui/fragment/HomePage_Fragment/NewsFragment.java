/*
 * Shows a scrolling news list for one channel, loaded in pages from a Retrofit API and refreshed
 * by pull-down. onCreateView inflates the layout once and keeps it, reads the channel from the
 * arguments, registers a "nightorday" broadcast receiver and wires the views in initViews.
 * lazyLoad then runs initData only once the view exists, the page is visible and no load has
 * succeeded yet. initData builds the API, adapter and listeners and requests the first page
 * through addData(0). Pull-down asks for newer items after maxSn, and reaching the bottom calls
 * addData(1) with the minSn cursor. The loading and refreshing flags stop requests from
 * overlapping.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment.HomePage_Fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.AtlasActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.DetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.VideoDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.NewsAdapter4;
import com.fenbenia.hundredthousandplus.app.ui.dialog.LoadingDialog;
import com.fenbenia.hundredthousandplus.app.ui.fragment.BaseFragment;
import com.fenbenia.hundredthousandplus.app.ui.utils.DensityUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NewsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the channel and onCreateView reads it back.
     */
    private static final String FRAGMENT_INDEX = "fragment_index";
    private ImageView backToTopButton;

    private LinearLayout emptyLayout;
    /**
     * Sent with every pull-down request; it is incremented when a refresh returns a maxsn that is
     * zero or unchanged, so the next refresh asks for a further page at the same cursor.
     */
    private int pageIndex = 0;
    private String channel = "";
    /**
     * Cursor for pull-down refresh: set from the first page's maxsn in addData(0) and moved
     * forward when a refresh returns a different nonzero maxsn.
     */
    private long maxSn;
    /**
     * Cursor for load-more: addData(1) sends it, addData(0) sends 0 instead, and each response's
     * minsn replaces it when it differs.
     */
    private long minSn;
    private long userId;
    private LoadingDialog loadingDialog;
    /**
     * Set only on a successful response, so a failed first request lets lazyLoad run initData
     * again.
     */
    private boolean dataLoaded; //数据是否已请求标志
    private boolean viewCreated; //View是否创建完毕标志
    private ImageView errorImage;
    private TextView errorText;
    private int contentWidth;
    private int imageWidth;
    private int imageHeight;
    private NewsAdapter4 adapter;
    private ApiService newsApi;
    private Retrofit retrofit;
    private Context appContext;
    private List<NewEntity<EXTEntity>> newsList = new ArrayList<>();
    private LinearLayout bottomLayout;
    private int lastVisibleIndex;
    private ListView listView;
    private LinearLayout footerLoadingLayout;
    private View footerView;
    private PtrClassicFrameLayout ptrFrame;
    /**
     * Guards the pull-down request; cleared in both callbacks so a later pull can fire.
     */
    private boolean refreshing;
    private TextView titleText;
    private TextView updateTipText;
    /**
     * Guards addData; set before the request and cleared in every callback path.
     */
    private boolean loading;
    private String registrationId;
    /**
     * Set when a page returns the same minsn as the current cursor; the scroll listener then shows
     * a toast instead of requesting.
     */
    private boolean noMoreData;
    private LayoutInflater inflater;//得到一个LayoutInfalter对象用来导入布局
    private LinearLayout errorLayout;
    /**
     * Read from the "userinfo" preferences; both of its branches set the same white background.
     */
    private int actionType;
    private View layoutMain;
    private RelativeLayout noDataRoot;
    private View rootView;
    /**
     * Messages are posted from Timer threads, and this handler moves the tip-hiding work onto the
     * UI thread.
     */
    private Handler uiHandler;//UI线程Handler

    /**
     * Ensures the receiver is registered at most once and unregistered only if it was registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Builds and initializes the view only on the first call; later calls return the cached
     * rootView so the list and its loaded data survive view recreation.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_news, container, false);
            Bundle bundle = getArguments();
            if (bundle != null) {
                channel = bundle.getString(FRAGMENT_INDEX);
            }

            viewCreated = true;
            appContext = getContext();
            // Registered on the hosting Activity; onDestroy unregisters it from the same Activity.
            registerBoradcastReceiver();
            initViews();


            SharedPreferences sp = getActivity().getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
            actionType = sp.getInt("actionType", -1);
            if (actionType == 0)
                layoutMain.setBackgroundResource(R.color.white);
            else
                layoutMain.setBackgroundResource(R.color.white);
            // Covers the case where the page is already visible when its view is created;
            // otherwise the visibility change drives lazyLoad.
            lazyLoad();
            // The no-argument Handler binds to the Looper of the thread that creates it, here the
            // main thread, so handleMessage may touch views.
            uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        updateTipText.setVisibility(View.GONE);
                    }
                }
            };
        }
        // A view can have only one parent, and returning a cached view still attached to its old
        // container would make the new addView throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Undoes registerBoradcastReceiver; the flag keeps a second call from unregistering twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            receiverRegistered = false;
            getActivity().unregisterReceiver(nightModeReceiver);
        }
    }

    /**
     * Stops any playing list video when the page leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Rebinds the visible rows on return; the adapter is null until initData has run.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Needs initViews to have run first, because it uses listView, backToTopButton, footerView and
     * ptrFrame. It ends by requesting the first page.
     */
    private void initData() {
        //提前获取userId和registrationId
        userId = AppHelper.getUserId(getActivity());
        PushAgent mPushAgent = PushAgent.getInstance(getActivity());
        registrationId = mPushAgent.getRegistrationId();

        retrofit = AppHelper.getRetrofit(getActivity(), "News/", 1, true);
        newsApi = retrofit.create(ApiService.class);

        // Example: a 1080 px wide screen with 36 dp equal to 108 px gives contentWidth 972,
        // imageWidth 324 and imageHeight (int) 226.8 = 226.
        contentWidth = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth() - DensityUtils.dip2px(getActivity(), 36);
        //三张图片的宽度
        imageWidth = contentWidth / 3;
        imageHeight = (int) (imageWidth * 0.7);

        loadingDialog = new LoadingDialog(getActivity());
        // Jumps the list back to its first item after any header views.
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelectionAfterHeaderView();
            }
        });

        adapter = new NewsAdapter4(getActivity(), newsList);
        // The adapter reports when its list becomes empty; the empty layout, which retries on
        // click, then replaces the pull-to-refresh frame.
        adapter.setOnListViewIsNull(new NewsAdapter4.OnListEmptyListener() {
            @Override
            public void isNull(boolean isNull) {
                if (isNull) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    ptrFrame.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    ptrFrame.setVisibility(View.VISIBLE);
                }
            }
        });
        listView.setAdapter(adapter);

        // Picks the target screen by category first and only then by showownpage: "6" goes to the
        // atlas, "3" to video, and "10" to details with the video url as newurl. Otherwise
        // showownpage 0 goes to details and 1 or 2 to the article page. Any other showownpage
        // value starts nothing, but the row colour is still updated.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long id) {
                // Ignores a second tap that comes too soon after the first, so one tap cannot open
                // the same screen twice.
                if (!ClickUtils.isFastDoubleClick()) {
                    Intent intent = null;
                    NewEntity entity = (NewEntity) adapter.getItem(pos);
                    if (entity.category.equals("6")) {
                        intent = new Intent(getActivity(), AtlasActivity.class);
                        intent.putExtra("newurl", "" + entity.newsurl);
                    } else if (entity.category.equals("3")) {
                        intent = new Intent(getActivity(), VideoDetailsActivity.class);
                        intent.putExtra("newurl", "" + entity.newsurl);
                    } else if (entity.category.equals("10")) {
                        intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.putExtra("newurl", "" + entity.videourl);
                    } else if (entity.showownpage == 0) {
                        intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.putExtra("newurl", "" + entity.newsurl);
                    } else if (entity.showownpage == 1 || entity.showownpage == 2) {
                        intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                        intent.putExtra("showownpage", entity.showownpage);
                    }
                    if (intent != null) {
                        intent.putExtra("newsid", entity.newssn);
                        // Both the "maxsn" and "ordersn" extras carry the entity's ordersn.
                        intent.putExtra("maxsn", entity.ordersn);
                        intent.putExtra("ordersn", entity.ordersn);
                        intent.putExtra("title", "" + entity.title);
                        intent.putExtra("source", entity.source);
                        intent.putExtra("sourceid", entity.sourceid);
                        intent.putExtra("sourcelogo", entity.sourcelogo);
                        intent.putExtra("viedourl", entity.videourl);
                        intent.putExtra("time", entity.publishtime);
                        intent.putExtra("category", entity.category);
                        // The play count is passed as display text with its suffix already
                        // appended.
                        intent.putExtra("click", entity.clicks + "次播放");
                        intent.putExtra("newssn", entity.newssn);
                        intent.putExtra("showownpage", entity.showownpage);

                        startActivity(intent);
                    }
                    //将点击后的文字变色
                    adapter.updateItemTextColor(pos);
                }
            }
        });

        //设置加载更多监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so the check succeeds when scrolling stops with
                // the loading footer shown as the last row.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (noMoreData)
                        showToast(appContext, "无更多数据");
                    else addData(1);
                }
            }
        });

        // Runs after the adapter and listeners are in place, so the first response can fill the
        // list.
        addData(0);
        footerView.setOnClickListener(this);
}

    /**
     * Finds the views, adds the load-more footer and configures pull-to-refresh; onCreateView
     * calls it before any data request.
     */
    private void initViews() {
        //得到一个LayoutInfalter对象用来导入布局
        inflater = (LayoutInflater.from(getActivity()));
        updateTipText = (TextView) rootView.findViewById(R.id.top_text);

        layoutMain = rootView.findViewById(R.id.frag_news_layoumain);
        backToTopButton = (ImageView) rootView.findViewById(R.id.frag_news_ivbacktotop);
        ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.frag_news_pcfl);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.frag_news_layoutempty);
        errorText = (TextView) rootView.findViewById(R.id.frag_news_tvError);
        errorImage = (ImageView) rootView.findViewById(R.id.frag_news_pbError);

        listView = (ListView) rootView.findViewById(R.id.swipe_target);

        emptyLayout.setOnClickListener(this);
        //屏幕上拉加载布局文件
        footerView = inflater.inflate(R.layout.loadingmore, null);
        footerLoadingLayout = (LinearLayout) footerView.findViewById(R.id.loadingmore_dibu);

        // Before Android 4.4 a footer had to be added before setAdapter, which initData calls
        // later.
        listView.addFooterView(footerView);

        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Without a connection the header is closed at once, so the frame does not stay in
                // its refreshing state.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    showToast(getActivity(), "无网络连接");
                    footerLoadingLayout.setVisibility(View.GONE);
                    frame.refreshComplete();
                    return;
                }

                if (newsList == null) {
                    return;
                }

                // A non-empty list asks only for items newer than maxSn; an empty list falls back
                // to a full first-page load.
                if (newsList.size() > 0) {
                    if (refreshing) {
                        return;
                    }

                    refreshing = true;

                    Log.i("NewFragment.max", "下拉请求前maxsn:" + maxSn);
                    newsApi.getLatestNews(channel, maxSn, registrationId, pageIndex).enqueue(new Callback<ApiResult<List<NewEntity<EXTEntity>>>>() {
                        @Override
                        public void onResponse(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Response<ApiResult<List<NewEntity<EXTEntity>>>> response) {
                            // On any other status or on a failed result, only the header is closed
                            // and the flag cleared, below.
                            if (response.code() == 200 && response.body().isSuccess) {
                                if (response.body().data.size() == 0) {
                                    showToast(getActivity(), "暂无更新");
                                } else {
                                    if (adapter != null) {
                                        // Tag 0 prepends the new items and shows a count tip, for
                                        // example "…有8条更新" for eight items; any other tag replaces
                                        // the whole list and takes the new minsn if it is nonzero.
                                        if (response.body().tag == 0) {
                                            adapter.onRefreshAddData(response.body().data);
                                            updateTipText.setText("本站推荐引擎有" + response.body().data.size() + "条更新");
                                            updateTipText.setVisibility(View.VISIBLE);
                                            // A daemon Timer waits 2000 ms, posts what=1 so
                                            // uiHandler hides the tip, then cancels itself so its
                                            // thread ends.
                                            final Timer timer = new Timer(true);
                                            TimerTask task = new TimerTask() {
                                                public void run() {

                                                    Message message = new Message();
                                                    message.what = 1;
                                                    uiHandler.sendMessage(message);
                                                    timer.cancel();

                                                }
                                            };
                                            timer.schedule(task, 2000);
                                        } else {
                                            adapter.onRefreshClearData(response.body().data);

                                            if (response.body().minsn != 0) {
                                                minSn = response.body().minsn;
                                            }
                                        }

                                        // Example: with maxSn 500, a response maxsn of 520 moves
                                        // the cursor to 520; a maxsn of 500 or 0 leaves it and
                                        // increments pageIndex instead.
                                        if (response.body().maxsn != 0 && (maxSn != response.body().maxsn)) {
                                            maxSn = response.body().maxsn;
                                            Log.i("NewFragment.max", "下拉请求后maxsn:" + maxSn);
                                        } else {
                                            pageIndex++;
                                        }
                                        final Timer timer = new Timer(true);
                                        TimerTask task = new TimerTask() {
                                            public void run() {

                                                Message message = new Message();
                                                message.what = 1;
                                                uiHandler.sendMessage(message);
                                                timer.cancel();

                                            }
                                        };
                                        timer.schedule(task, 2000);
                                    }
                                }
                            }
                            frame.refreshComplete();
                            refreshing = false;
                        }

                        @Override
                        public void onFailure(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Throwable t) {
                            frame.refreshComplete();
                            refreshing = false;
                        }
                    });
                } else {
                    addData(0);
                }
            }
        });

        // Keys the header's last-update time to this fragment.
        ptrFrame.setLastUpdateTimeRelateObject(this);

        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh starts when the finger is released past the
        // threshold, not as soon as it is reached.
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
    }

    /**
     * Shows the message as a toast and as text, hides the loading footer and swaps the loading
     * animation for the no-data image.
     */
    private void showError(int msgId) {
        showToast(getActivity(), msgId);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(msgId);
        footerLoadingLayout.setVisibility(View.GONE);

        errorImage.setBackground(getResources().getDrawable(R.drawable.pagenodata));
    }

    //根据昼夜模式切换listview背景颜色及分割线
    private void applyDayNightTheme() {
        if (adapter != null && AppHelper.getDntype(getActivity()) != -1) {
            if (AppHelper.getDntype(getActivity()) == 0) { //nightStatus:0 白天 1 夜间
                ptrFrame.setBackgroundResource(R.color.white);
                listView.setDivider(getActivity().getResources().getDrawable(R.drawable.divider_line));
                adapter.updateDayOrNight(0);
            } else if (AppHelper.getDntype(getActivity()) == 1) {
                ptrFrame.setBackgroundResource(R.color.white);
                listView.setDivider(getActivity().getResources().getDrawable(R.drawable.divider_line));
                adapter.updateDayOrNight(1);
            }


        }
    }

    /**
     * Replaces the error image with the loading animation; showError and the request-failure path
     * put the static image back.
     */
    private void showLoadingAnimation() {
        errorImage.setBackground(AppHelper.animationLoad(getActivity()));
        errorText.setVisibility(View.GONE);
    }

    /**
     * Stores the channel in the arguments so it is restored when the system recreates the
     * fragment.
     */
    public static NewsFragment newInstance(String channel) {
        Bundle bundle = new Bundle();
        bundle.putString(FRAGMENT_INDEX, channel);

        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * A no-op before the views exist. autoRefresh runs onRefreshBegin, then the list jumps to the
     * top.
     */
    public void RefreshPage() {
        if (ptrFrame == null || listView == null) {
            return;
        }

        ptrFrame.autoRefresh();
        listView.setSelectionAfterHeaderView();
    }

    /**
     * insertType 0 loads the first page with cursor 0 and replaces the list; any other value sends
     * minSn and appends. A call made while one is in flight returns immediately.
     */
    public void addData(final int insertType) {
        if (loading) {
            return;
        }

        loading = true;

        showLoadingAnimation();
        String phoneModel = NetworkUtils.getPhoneModel();
        String phoneVersion = NetworkUtils.getVersionRelease();

        footerLoadingLayout.setVisibility(View.VISIBLE);

        newsApi.getPageNews3(channel, insertType == 0 ? 0 : minSn, registrationId,phoneModel,phoneVersion).enqueue(new Callback<ApiResult<List<NewEntity<EXTEntity>>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Response<ApiResult<List<NewEntity<EXTEntity>>>> response) {
                // A non-200 status shows the no-network state; a 200 whose result is not
                // successful changes nothing but the cleanup below.
                if (response.code() == 200) {
                    if (response.body().isSuccess) {
                        dataLoaded = true;

                        if (response.body().data.size() == 0) {
                            showError(R.string.nodata);
                        } else {
                            if (insertType == 0) {
                                // The list reference is replaced with the response list, so the
                                // adapter must be given it through setData along with the image
                                // size and IDs.
                                newsList = response.body().data;

                                int dntype = AppHelper.getDntype(getActivity());


                                adapter.setData(newsList, imageWidth, imageHeight, listView, userId, registrationId, dntype, "");

                                adapter.notifyDataSetChanged();

                                maxSn = response.body().maxsn;
                            } else {
                                // Drops any incoming item whose newssn matches one already shown;
                                // with 101 and 102 shown and 102 and 103 received, only 103 is
                                // appended.
                                for (NewEntity nl : newsList) {
                                    //判断newssn是否重复
                                    Iterator<NewEntity<EXTEntity>> it = response.body().data.iterator();
                                    while (it.hasNext()) {
                                        if (nl.newssn == it.next().newssn) {
                                            it.remove();
                                        }
                                    }
                                }
                                adapter.onLoadMoreAddData(response.body().data);
                            }

                            // Example: with minSn 300, a response minsn of 280 moves the cursor
                            // and allows more loads; a minsn of 300 marks the end of the list.
                            // This runs for first-page loads too.
                            if (minSn != response.body().minsn) {
                                minSn = response.body().minsn;
                                noMoreData = false;
                            } else {
                                noMoreData = true;
                            }
                        }
                    }
                } else {
                    showError(R.string.no_network);
                }
                // Closes the pull header as well, because addData(0) is also started from
                // onRefreshBegin when the list is empty.
                ptrFrame.refreshComplete();
                footerLoadingLayout.setVisibility(View.GONE);
                loading = false;
            }

            @Override
            public void onFailure(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Throwable t) {
                loading = false;
                t.getMessage();
                ptrFrame.refreshComplete();
                footerLoadingLayout.setVisibility(View.GONE);
                showToast(getContext(), R.string.request_failure);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(R.string.request_failure);

                errorImage.setBackground(getActivity().getResources().getDrawable(R.drawable.pagenodata));
            }
        });
    }

    @Override
    protected void lazyLoad() {
        //要在views初始化完毕后才可以进行数据加载
        if (!viewCreated || !visibleToUser || dataLoaded)
            return;
        initData();
    }

    @Override
    protected String getPageName() {
        // For example, channel "12" gives the page name "v12".
        return "v" + channel;
    }

    /**
     * Only the empty layout is handled: it retries the first page when a network is available.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_news_layoutempty:
                if (!NetworkUtils.isNetworkAvailable(appContext))
                    showToast(appContext, R.string.no_network);
                else
                    addData(0);
                break;
        }
    }


    /**
     * Reapplies the day or night list styling whenever a "nightorday" broadcast arrives.
     */
    private BroadcastReceiver nightModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("nightorday")) {
                //根据日间夜间模式进行布局界面的UI更换
                applyDayNightTheme();
            }
        }
    };

    /**
     * Registers on the hosting Activity only once, as the flag guards it; onDestroy must
     * unregister from that same Activity.
     */
    public void registerBoradcastReceiver() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            //动态注册一个广播接受器，用于接收夜间模式开关变换广播
            IntentFilter dayOrNightFilter = new IntentFilter();
            dayOrNightFilter.addAction("nightorday");
            getActivity().registerReceiver(nightModeReceiver, dayOrNightFilter);
        }

    }
}
