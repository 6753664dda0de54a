/*
 * Shows a paged, filterable news list inside a drop-down filter menu, with pull-to-refresh for
 * newer items and scroll-to-bottom paging for older ones. onCreateView inflates the root once and
 * calls lazyLoad, which on the first visible pass runs initViews and then initList. initList sets
 * up the adapter and the Retrofit service and ends in initFilterMenu, which builds the filter
 * lists from a saved section object and issues the first loadNews. loadNews handles reloads and
 * older pages, keying pages by the minSn cursor and guarding overlap with loading and
 * reloadPending. The pull handler fetches items newer than maxSn under its own refreshing flag,
 * while filter picks and the competitor toggle all funnel into loadNews(0, competitorMode) with
 * the current time, source and property labels.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment.HomePage_Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.roundview.RoundRelativeLayout;
import com.umeng.message.UmengRegistrar;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.bean.SelectEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.AtlasActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.DetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.VideoDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.DropDownAdapter;
import com.fenbenia.hundredthousandplus.app.ui.adpater.NewsAdapter4;
import com.fenbenia.hundredthousandplus.app.ui.fragment.BaseFragment;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.DensityUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.yyydjk.library.DropDownMenu;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Fragment arguments supply fragmentIndex, which is sent with every request and used in the page
 * name, and fragmentFlag, which picks the filter layout: "2" gives three tabs, "5" gives two, and
 * any other value gives four plus the competitor toggle.
 */
public class EnterpriseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys written by newInstance and read once in onCreateView.
     */
    private static final String FRAGMENT_INDEX = "fragment_index";
    private static final String FRAGMENT_FLAG = "fragment_flag";
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private PopupWindow popupWindow;
    private TextView popupText;
    /**
     * Cleared by the first loadNews call; on that call in mode 0 it also zeroes minSn.
     */
    boolean firstLoad = true;
    /**
     * Paging cursors taken from responses. minSn is sent as the start point when loading older
     * items (direction 1), and maxSn is sent by pull-to-refresh to ask for items newer than the
     * top of the list.
     */
    private long maxSn, minSn;
    private View rootView;
    /**
     * Set once the root view is inflated; lazyLoad needs it so views are not looked up before the
     * layout exists.
     */
    private boolean created;
    private LayoutInflater inflater;
    private ImageView noDataImage, checkIcon;
    private LinearLayout noDataLayout, loadMoreLayout, competitorLayout, competitorTextLayout;
    /**
     * loading lets only one loadNews request run at a time, and refreshing does the same for the
     * pull request. The two flags are independent, so a pull refresh and a page load can be in
     * flight together.
     */
    private boolean loading, refreshing;
    private View footerView;
    private long userId;
    private String registrationId;
    private int screenWidth, itemWidth, itemHeight;
    int lastVisibleItem;
    /**
     * Reassigned to the first page returned by each reload; load-more pages go to the adapter
     * through onLoadMoreAddData instead of this field.
     */
    private List<NewEntity<EXTEntity>> newsList = new ArrayList<>();
    private Retrofit retrofit;
    private ApiService newsApi;
    private Context context;
    private NewsAdapter4 newsAdapter;
    private TextView topText, errorText, competitorText;
    /**
     * Set after each successful page: true when the page had 1 to 9 items. When it is true, the
     * scroll listener shows a toast instead of requesting more.
     */
    private boolean hasNoMore = false;
    /**
     * Tab labels for the drop-down menu. initList replaces the array according to fragmentFlag,
     * and its length must equal the number of views initFilterMenu adds or the menu is not built.
     * Entries 0 to 2 also serve as the no-filter values sent to the server.
     */
    private String filterTitles[] = {"时间不限", "全部来源", "全部属性", "竞品"};
    private List<View> filterViews = new ArrayList<>();
    private String fragmentIndex, fragmentFlag;
    /**
     * 0 for normal news and 1 when the competitor toggle is on; it is passed as the mode of every
     * request. In mode 1, loadNews forces the property filter back to its default label.
     */
    private int competitorMode = 0;
    private RelativeLayout partLayout;
    private SelectEntity sectionInfo;

    /**
     * Option lists for the three filter menus, copied from the saved section info; they stay
     * zero-length when that info has no entries.
     */
    private String[] searchTimes = new String[0];
    private String[] searchDatasources = new String[0];
    private String[] searchProperties = new String[0];
    private String timeFilter, sourceFilter, propertyFilter;
    private DropDownMenu dropDownMenu;
    private RoundRelativeLayout competitorRound;

    private DropDownAdapter timeAdapter;
    private DropDownAdapter sourceAdapter;
    private DropDownAdapter propertyAdapter;
    private Handler messageHandler;

    private boolean dataLoaded;

    /**
     * Records a reload (direction 0) requested while another request was running. The finishing
     * callback clears it and starts one fresh reload, so several such requests collapse into one.
     */
    private boolean reloadPending;

    /**
     * Swaps the list for the no-data panel with the given message and the static no-data image;
     * used both for an empty first page and for a failed request with nothing shown.
     */
    private void showEmptyState(int resourceId) {
        noDataLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(resourceId);
        loadMoreLayout.setVisibility(View.GONE);
        noDataImage.setBackground(getResources().getDrawable(R.drawable.pagenodata));
    }

    /**
     * Direction 0 reloads from the start (cursor 0) and replaces the list; direction 1 asks for
     * the page after minSn and appends it. mode is sent as given, but a queued retry uses
     * competitorMode as it stands then. While a request runs, a reload is queued through
     * reloadPending and a load-more is dropped.
     */
    private void loadNews(final int direction, final int mode) {
        if (!loading) {
            loading = true;
            // With items on screen only the footer spinner shows; an empty list gets the
            // full-screen loading animation instead.
            if (newsList.size() > 0) {
                loadMoreLayout.setVisibility(View.VISIBLE);
            } else {
                showLoadingAnimation();
            }
            // Missing filters fall back to the default labels that also appear as tab titles, so
            // the request always carries three non-null strings.
            timeFilter = timeFilter == null ? "时间不限" : timeFilter;
            sourceFilter = sourceFilter == null ? "全部来源" : sourceFilter;
            if (mode != 1) {
                propertyFilter = propertyFilter == null ? "全部属性" : propertyFilter;
            } else {
                propertyFilter = "全部属性";
            }
            //第一次加载从头开始查询
            if (firstLoad) {
                // Direction 0 already sends 0 as the cursor, so zeroing minSn here only matters
                // for a direction 1 call made in mode 0 before any page has loaded.
                firstLoad = false;
                if (mode == 0) {
                    minSn = 0;
                }
            }
            // Only load-more sends minSn as the cursor. For example, after a page with minsn 500,
            // a load-more sends 500 and a reload sends 0.
            newsApi.getPageFilterEnterpriseNews(direction == 0 ? 0 : minSn, userId, mode, fragmentIndex, registrationId, timeFilter, sourceFilter, propertyFilter).enqueue(new Callback<ApiResult<List<NewEntity<EXTEntity>>>>() {
                @Override
                public void onResponse(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Response<ApiResult<List<NewEntity<EXTEntity>>>> response) {
                    // A 200 response whose body has isSuccess false changes no views; only the
                    // shared cleanup at the end runs.
                    if (response.code() == 200) {
                        if (response.body().isSuccess) {
                            dataLoaded = true;
                            if (mode == 1) {
                                if (direction == 0) {
                                    // The field is replaced by the response list, so later size
                                    // checks on newsList reflect this first page.
                                    newsList = response.body().data;
                                    int top = 0;
                                    // Two filter titles means fragmentFlag "5"; only that layout
                                    // passes 10 as the top argument to setData, and every other
                                    // layout passes 0.
                                    if (filterTitles.length == 2) {
                                        top = 10;
                                    }
                                    // setData is skipped for an empty page; that case is handled
                                    // below by clearing the list and showing the empty state.
                                    if (newsList.size() > 0) {
                                        newsAdapter.setData(newsList, itemWidth, itemHeight, listView, userId, registrationId, top, "");
                                    }
                                    newsAdapter.notifyDataSetChanged();
                                    if (newsList.size() > 0) {
                                        if (noDataLayout.getVisibility() == View.VISIBLE) {
                                            noDataLayout.setVisibility(View.GONE);
                                        }
                                        if (refreshLayout.getVisibility() == View.GONE) {
                                            refreshLayout.setVisibility(View.VISIBLE);
                                        }
                                        // maxSn is updated only from a non-empty first page, and
                                        // later pull refreshes ask for items newer than it.
                                        maxSn = response.body().maxsn;
                                    } else {
                                        newsList.clear();
                                        newsAdapter.notifyDataSetChanged();
                                        showEmptyState(R.string.nodata);
                                    }
                                } else {
                                    if (noDataLayout.getVisibility() == View.VISIBLE) {
                                        noDataLayout.setVisibility(View.GONE);
                                    }
                                    if (refreshLayout.getVisibility() == View.GONE) {
                                        refreshLayout.setVisibility(View.VISIBLE);
                                    }
                                    // Older items are appended through the adapter; newsList
                                    // itself is not extended here.
                                    newsAdapter.onLoadMoreAddData(response.body().data);
                                }

                                // A short page marks the end of the data. For example, 7 items
                                // sets hasNoMore, 10 clears it, and 0 also clears it because the
                                // first test fails.
                                if (((response.body().data.size() > 0) && (response.body().data.size() < 10))) {
                                    hasNoMore = true;
                                } else {
                                    hasNoMore = false;
                                }
                                // minSn is taken from every successful response in either
                                // direction and becomes the cursor for the next load-more.
                                minSn = response.body().minsn;
                            } else {
                                // Same handling as the mode 1 branch, except that the no-data
                                // panel and the list are switched directly instead of only when
                                // their visibility differs.
                                if (direction == 0) {
                                    int top = 0;
                                    if (filterTitles.length == 2) {
                                        top = 10;
                                    }
                                    newsList = response.body().data;
                                    if (newsList.size() > 0) {
                                        newsAdapter.setData(newsList, itemWidth, itemHeight, listView, userId, registrationId, top, "");
                                    }
                                    newsAdapter.notifyDataSetChanged();
                                    if (newsList.size() == 0) {
                                        showEmptyState(R.string.nodata);
                                    } else {
                                        noDataLayout.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        maxSn = response.body().maxsn;
                                    }
                                } else {
                                    noDataLayout.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.VISIBLE);
                                    newsAdapter.onLoadMoreAddData(response.body().data);
                                }

                                if (((response.body().data.size() > 0) && (response.body().data.size() < 10))) {
                                    hasNoMore = true;
                                } else {
                                    hasNoMore = false;
                                }
                                minSn = response.body().minsn;
                            }
                        }
                    } else {
                        // On a non-200 response, items already shown stay visible with a toast;
                        // with nothing shown, the failure message replaces the list.
                        if (newsList != null && newsList.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            showToast(context, R.string.no_network);
                        } else {
                            showEmptyState(R.string.request_failure);
                        }
                    }
                    // This cleanup runs on every response path, so the pull header closes, the
                    // footer spinner hides and loading is released before any queued reload
                    // starts.
                    refreshLayout.refreshComplete();
                    loadMoreLayout.setVisibility(View.GONE);
                    loading = false;
                    if (reloadPending) {
                        reloadPending = false;
                        // The queued reload starts only after loading is cleared; otherwise the
                        // guard at the top would just queue it again.
                        loadNews(0, competitorMode);
                    }
                }

                @Override
                public void onFailure(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Throwable t) {
                    // Network errors and exceptions get the same cleanup and the same
                    // toast-or-empty-state choice as a non-200 response.
                    refreshLayout.refreshComplete();
                    loadMoreLayout.setVisibility(View.GONE);
                    if (newsList != null && newsList.size() > 0) {
                        showToast(context, R.string.no_network);
                    } else {
                        showEmptyState(R.string.request_failure);
                    }
                    loading = false;
                    if (reloadPending) {
                        reloadPending = false;
                        loadNews(0, competitorMode);
                    }
                }
            });
        } else if (direction == 0) {
            // A load-more asked for during a running request is dropped; only reloads are
            // remembered.
            reloadPending = true;
        }
    }

    /**
     * Must run after initViews, since it uses the views that method finds and the drop-down menu
     * that JPStatus closes. It ends with initFilterMenu, which triggers the first page load.
     */
    private void initList() {
        // The adapter starts on the empty field list; data arrives later through setData and the
        // adapter's add methods.
        newsAdapter = new NewsAdapter4(getActivity(), newsList);
        listView.setAdapter(newsAdapter);
        //获取登录用户的Id
        userId = AppHelper.getUserId(getActivity());
        //获取当前用户的registrationId
        registrationId = UmengRegistrar.getRegistrationId(getActivity());
        //点击事件
        competitorText.setOnClickListener(this);
        // This width sizes only the competitor toggle below; a later step reads it again for image
        // sizing.
        screenWidth = com.fenbenia.hundredthousandplus.app.ui.utils.ScreenUtils.getScreenWidth(getActivity());

        // The flag decides the tab set: "2" and "5" hide the competitor toggle, and any other
        // value keeps it and shows it unselected.
        if ("2".equals(fragmentFlag)) {
            competitorLayout.setVisibility(View.GONE);
            filterTitles = new String[]{"时间不限", "全部来源", "全部属性"};
        } else if ("5".equals(fragmentFlag)) {
            competitorLayout.setVisibility(View.GONE);
            filterTitles = new String[]{"时间不限", "全部来源"};
        } else {
            filterTitles = new String[]{"时间不限", "全部来源", "全部属性", "竞品"};
            JPStatus(0);
            RelativeLayout.LayoutParams competitorLayoutParams = (RelativeLayout.LayoutParams) competitorLayout
                    .getLayoutParams();
            competitorLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            competitorLayoutParams.height = DensityUtils.dip2px(getActivity(), 42);
            competitorLayout.setLayoutParams(competitorLayoutParams);

            LinearLayout.LayoutParams competitorTextParams = (LinearLayout.LayoutParams) competitorTextLayout
                    .getLayoutParams();
            // Each width is based on one tab's share of the screen. On a 1080-pixel screen with
            // four tabs, the text layout gets 1080 / 4 + 10 = 280 pixels and the rounded frame
            // 1080 / 4 - 30 = 240 pixels.
            competitorTextParams.width = screenWidth / (filterTitles.length) + 10;
            competitorTextParams.height = DensityUtils.dip2px(getActivity(), 42);
            competitorTextLayout.setLayoutParams(competitorTextParams);

            LinearLayout.LayoutParams competitorRoundParams = (LinearLayout.LayoutParams) competitorRound
                    .getLayoutParams();
            competitorRoundParams.width = screenWidth / (filterTitles.length) - 30;
            competitorRoundParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            competitorRound.setLayoutParams(competitorRoundParams);
        }
        //创建Retrofit
        retrofit = AppHelper.getRetrofit(getActivity(), "News/", 1, false);
        // newsApi serves both loadNews and the pull handler, and it must exist before
        // initFilterMenu triggers the first load below.
        newsApi = retrofit.create(ApiService.class);
        //指定图片的宽度和高度
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Three images fit per row. At 1080 pixels and density 3, itemWidth = 360 - 24 - 3 = 333
        // and itemHeight = (int) 233.1 = 233.
        itemWidth = (screenWidth / 3) - DensityUtils.dip2px(getActivity(), 8) - DensityUtils.dip2px(getActivity(), 1);
        itemHeight = (int) (itemWidth * 0.7);
        //初始化筛选条件
        initFilterMenu();
        //滑动到底部时加载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer view, so the test fires when the footer is the last
                // visible row once scrolling stops.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (hasNoMore) {
                        showToast(getActivity(), "无更多数据");
                    } else {
                        loadNews(1, competitorMode);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Quick repeated taps are ignored, so one item does not open two screens.
                if (!ClickUtils.isFastDoubleClick()) {
                    Intent intent = null;
                    // No header view is added, so the click position maps straight to the adapter
                    // item.
                    NewEntity news = (NewEntity) newsAdapter.getItem(position);
                    //传递与不同页面相应的标记值过去
                    if (news.category.equals("6")) {
                        intent = new Intent(getActivity(), AtlasActivity.class);
                    } else if (news.category.equals("3")) {
                        intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    } else {
                        //显示正常的新闻 showownpage=0
                        if (news.showownpage == 0) {
                            intent = new Intent(getActivity(), DetailsActivity.class);
                        } else if (news.showownpage == 1 || news.showownpage == 2) {
                            intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                            if (news.showownpage == 1) {
                                intent.putExtra("showownpage", 1);
                            } else if (news.showownpage == 2) {
                                intent.putExtra("showownpage", 2);
                            }

                        }
                    }
                    // Every target screen gets the same extras. newssn is sent under both "newsid"
                    // and "newssn", and the string concatenation turns a null url or title into
                    // the text "null".
                    if (intent != null) {
                        intent.putExtra("isopen", false);
                        intent.putExtra("newsid", news.newssn);
                        intent.putExtra("ordersn", news.ordersn);
                        intent.putExtra("newurl", "" + news.newsurl);
                        intent.putExtra("title", "" + news.title);
                        intent.putExtra("source", news.source);
                        intent.putExtra("sourceid", news.sourceid);
                        intent.putExtra("sourcelogo", news.sourcelogo);
                        intent.putExtra("viedourl", news.videourl);
                        intent.putExtra("time", news.publishtime);
                        intent.putExtra("click", news.clicks);
                        intent.putExtra("category", news.category);
                        intent.putExtra("newssn", news.newssn);
                        intent.putExtra("showownpage", news.showownpage);
                        startActivity(intent);
                    }
                    //设置已读未读颜色
                    newsAdapter.updateItemTextColor(position);
                }
            }
        });
        // Footer clicks go to onClick, whose switch has no case for this view.
        loadMoreLayout.setOnClickListener(this);

    }

    /**
     * Finds views in two trees: the drop-down menu and the competitor toggle live in rootView,
     * while the list, pull layout and empty-state panel live in partLayout. initFilterMenu later
     * hands partLayout to the drop-down menu as its content view.
     */
    private void initViews() {
        inflater = LayoutInflater.from(getActivity());
        dropDownMenu = (DropDownMenu) rootView.findViewById(R.id.frag_enterprise_downmenu);
        // Inflated without a parent; it is attached only when setDropDownMenu runs.
        partLayout = (RelativeLayout) inflater.inflate(R.layout.news_part, null);
        competitorText = (TextView) rootView.findViewById(R.id.frag_enterprise_rtv);
        competitorRound = (RoundRelativeLayout) rootView.findViewById(R.id.frag_enterprise_rlayoutyuan);
        competitorRound.setOnClickListener(this);
        checkIcon = (ImageView) rootView.findViewById(R.id.frag_enterprise_ivgou);
        competitorText.setOnClickListener(this);
        refreshLayout = (PtrClassicFrameLayout) partLayout.findViewById(R.id.frag_news_pcfl);
        topText = (TextView) partLayout.findViewById(R.id.top_text);
        listView = (ListView) partLayout.findViewById(R.id.swipe_target);
        noDataLayout = (LinearLayout) partLayout.findViewById(R.id.frag_news_layoutnodata);
        // Tapping the empty-state panel retries a full reload, but only when a network is
        // available.
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastDoubleClick()) {
                    if (!com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils.isNetworkAvailable(context)) {
                        showToast(context, R.string.network_error);
                    } else {
                        loadNews(0, competitorMode);
                    }
                }
            }
        });
        noDataImage = (ImageView) partLayout.findViewById(R.id.frag_news_ivnodata);
        errorText = (TextView) partLayout.findViewById(R.id.frag_enterprise_tvError);
        footerView = inflater.inflate(R.layout.loadingmore, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadingmore_dibu);
        // The footer is added here, before initList calls setAdapter; older ListView versions
        // reject addFooterView once an adapter is set.
        listView.addFooterView(footerView);
        // Defaults are set here as well as in loadNews because the pull handler sends these fields
        // without passing through loadNews.
        timeFilter = timeFilter == null ? "时间不限" : timeFilter;
        sourceFilter = sourceFilter == null ? "全部来源" : sourceFilter;
        propertyFilter = propertyFilter == null ? "全部属性" : propertyFilter;
        competitorLayout = (LinearLayout) rootView.findViewById(R.id.frag_enterprise_layoutJP);
        competitorLayout.setOnClickListener(this);
        competitorTextLayout = (LinearLayout) rootView.findViewById(R.id.frag_enterprise_tv);
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // With no network, the pull header closes at once and nothing is requested.
                if (!com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils.isNetworkAvailable(getActivity())) {
                    showToast(getActivity(), "当前网络不可用，请检查网络");
                    loadMoreLayout.setVisibility(View.GONE);
                    frame.refreshComplete();
                    return;
                }
                // An empty list turns a pull into a full reload, whose callbacks close the header.
                // With items shown, only items newer than maxSn are requested.
                if (newsList != null) {
                    if (newsList.size() > 0) {
                        if (!refreshing) {
                            refreshing = true;
                            newsApi.getLatestCustomChannelNews(maxSn, userId, competitorMode, fragmentIndex, registrationId, timeFilter, sourceFilter, propertyFilter).enqueue(new Callback<ApiResult<List<NewEntity<EXTEntity>>>>() {
                                @Override
                                public void onResponse(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Response<ApiResult<List<NewEntity<EXTEntity>>>> response) {
                                    if (response.code() == 200) {
                                        if (response.body().isSuccess) {
                                            // A zero-item result shows a notice. A Timer fires
                                            // after 2000 ms on its own thread, so it posts message
                                            // 1 to messageHandler, which hides topText on the main
                                            // thread, and then cancels itself.
                                            if (response.body().data.size() == 0) {
                                                topText.setText("暂无更新");
                                                topText.setVisibility(View.VISIBLE);
                                                final Timer timer = new Timer(true);
                                                TimerTask tt = new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        Message message = new Message();
                                                        message.what = 1;
                                                        messageHandler.sendMessage(message);
                                                        timer.cancel();
                                                    }
                                                };
                                                //2秒后隐藏提示
                                                timer.schedule(tt, 2000);
                                            } else {
                                                if (newsAdapter != null) {
                                                    // Tag 0 merges the new items on top. Any other tag
                                                    // replaces the adapter contents and resets minSn, so
                                                    // load-more continues from the new set.
                                                    if (response.body().tag == 0) {
                                                        newsAdapter.onRefreshAddData(response.body().data);
                                                    } else {
                                                        newsAdapter.onRefreshClearData(response.body().data);
                                                        minSn = response.body().minsn;
                                                    }
                                                    // A zero maxsn in the response leaves the old cursor
                                                    // in place.
                                                    if (response.body().maxsn != 0) {
                                                        maxSn = response.body().maxsn;
                                                    }
                                                }
                                                topText.setText("刷新了" + response.body().data.size() + "条数据");
                                                topText.setVisibility(View.VISIBLE);
                                                final Timer timer = new Timer(true);
                                                TimerTask tt = new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        Message message = new Message();
                                                        message.what = 1;
                                                        messageHandler.sendMessage(message);
                                                        timer.cancel();
                                                    }
                                                };
                                                //2秒后隐藏提示
                                                timer.schedule(tt, 2000);
                                            }
                                        }
                                    }
                                    // Runs for every response, including non-200 codes and
                                    // unsuccessful bodies, so the header always closes.
                                    frame.refreshComplete();
                                    refreshing = false;
                                }

                                @Override
                                public void onFailure(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Throwable t) {
                                    frame.refreshComplete();
                                    refreshing = false;
                                }
                            });
                        }
                    } else {
                        loadNews(0, competitorMode);
                    }
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list is scrolled to its top, as judged by the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // The header needs 1.7 times the finger distance to move and triggers at 1.2 times its
        // height. Because pull-to-refresh is off, it triggers on release rather than while
        // pulling, and it stays shown during the refresh.
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
    }

    /**
     * Builds the menus from a SelectEntity stored under "EnterpriseSectionInfo" in the "userinfo"
     * preferences. When none is stored, no menu is built and no page is requested from here.
     */
    private void initFilterMenu() {
        SharedPreferences prefs = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        sectionInfo = (SelectEntity) com.fenbenia.hundredthousandplus.app.ui.utils.PrefsUtils.queryForSharedToObject(prefs, "EnterpriseSectionInfo");

        if (sectionInfo != null) {
            // Each list is copied into its array only when non-empty; an empty list keeps the
            // zero-length array.
            if (sectionInfo.SearchTimes.size() != 0) {
                searchTimes = new String[sectionInfo.SearchTimes.size()];
                for (int m = 0; m < sectionInfo.SearchTimes.size(); m++) {
                    searchTimes[m] = sectionInfo.SearchTimes.get(m);
                }
            }

            if (sectionInfo.SearchDatasource.size() != 0) {
                searchDatasources = new String[sectionInfo.SearchDatasource.size()];
                for (int m = 0; m < sectionInfo.SearchDatasource.size(); m++) {
                    searchDatasources[m] = sectionInfo.SearchDatasource.get(m);
                }
            }

            if (sectionInfo.SearchProperty.size() != 0) {
                searchProperties = new String[sectionInfo.SearchProperty.size()];
                for (int m = 0; m < sectionInfo.SearchProperty.size(); m++) {
                    searchProperties[m] = sectionInfo.SearchProperty.get(m);
                }
            }

            ListView timeListView = new ListView(getActivity());
            timeAdapter = new DropDownAdapter(getActivity(), Arrays.asList(searchTimes));
            timeListView.setDividerHeight(0);
            timeListView.setAdapter(timeAdapter);

            ListView sourceListView = new ListView(getActivity());
            sourceListView.setDividerHeight(0);
            sourceAdapter = new DropDownAdapter(getActivity(), Arrays.asList(searchDatasources));
            sourceListView.setAdapter(sourceAdapter);

            ListView propertyListView = new ListView(getActivity());
            propertyListView.setDividerHeight(0);
            propertyAdapter = new DropDownAdapter(getActivity(), Arrays.asList(searchProperties));
            propertyListView.setAdapter(propertyAdapter);
            // Views are added in tab order, and their count must match filterTitles: 3 for flag
            // "2", 2 for flag "5" and 4 otherwise.
            filterViews.add(timeListView);
            filterViews.add(sourceListView);

            if ("2".equals(fragmentFlag)) {
                filterViews.add(propertyListView);
            } else if (!"5".equals(fragmentFlag)) {
                filterViews.add(propertyListView);
                // A blank view fills the fourth tab slot; the competitor choice itself is handled
                // through the toggle views and onClick.
                filterViews.add(new View(getActivity()));
            }
            timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    timeAdapter.setCheckItem(position);
                    // Row 0 counts as no filter and sends the tab's default label instead of the
                    // array entry; for example, picking row 2 sends searchTimes[2].
                    timeFilter = position == 0 ? filterTitles[0] : searchTimes[position];
                    dropDownMenu.setTabText(timeFilter);
                    dropDownMenu.closeMenu();
                    loadNews(0, competitorMode);
                }
            });

            sourceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    sourceAdapter.setCheckItem(position);
                    sourceFilter = position == 0 ? filterTitles[1] : searchDatasources[position];
                    dropDownMenu.setTabText(sourceFilter);
                    dropDownMenu.closeMenu();
                    loadNews(0, competitorMode);
                }
            });

            propertyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the property list ignores fast repeated taps; the time and source lists
                    // reload on every tap.
                    if (!ClickUtils.isFastDoubleClick()) {
                        propertyAdapter.setCheckItem(position);
                        propertyFilter = position == 0 ? filterTitles[2] : searchProperties[position];
                        dropDownMenu.setTabText(propertyFilter);
                        dropDownMenu.closeMenu();
                        loadNews(0, competitorMode);
                    }
                }
            });

            // setDropDownMenu is called only when titles and views match in count. On a mismatch,
            // partLayout is never attached, but the load below still runs.
            if (Arrays.asList(filterTitles).size() == filterViews.size()) {
                dropDownMenu.setDropDownMenu(Arrays.asList(filterTitles), filterViews, partLayout);
            }
            // This is the first page request for the fragment, made once the filter values and
            // newsApi are ready.
            loadNews(0, competitorMode);

        }

    }


    /**
     * Builds a full-width, wrap-height popup from the popupwindows layout; showPop displays it and
     * writes the count into popupText.
     */
    private void initPopup() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindows, null);
        popupText = (TextView) view.findViewById(R.id.popupwindows_tvcontent);
        int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(view, mWidth, mHeight);
        popupWindow.setAnimationStyle(R.style.dialog_transparent);
    }

    /**
     * Reuses the no-data panel as a loading screen by giving its image the animated drawable and
     * hiding the message.
     */
    private void showLoadingAnimation() {
        noDataLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        noDataImage.setBackground(AppHelper.animationLoad(getActivity()));
        errorText.setVisibility(View.GONE);
    }

    /**
     * The arguments are read in onCreateView: param1 becomes fragmentIndex and param2 becomes
     * fragmentFlag.
     */
    public static EnterpriseFragment newInstance(String param1, String param2) {
        Bundle args = new Bundle();
        args.putString(FRAGMENT_INDEX, param1);
        args.putString(FRAGMENT_FLAG, param2);
        EnterpriseFragment fragment = new EnterpriseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Styles the competitor toggle: type 0 is the gray unselected look with the check icon and
     * text layout hidden, and any other value is the main-color selected look with both shown. It
     * does not change competitorMode, and it closes any open drop-down, so dropDownMenu must
     * already be found.
     */
    public void JPStatus(int type) {
        competitorRound.getDelegate().setStrokeWidth(1);
        competitorRound.getDelegate().setCornerRadius_BL(99);
        competitorRound.getDelegate().setCornerRadius_TL(99);
        competitorText.setText("竞品");
        competitorText.setTextSize(13);
        if (type == 0) {
            competitorRound.getDelegate().setStrokeColor(getResources().getColor(R.color.gray_z));
            competitorText.setTextColor(getResources().getColor(R.color.drop_down_unselected));
            competitorTextLayout.setVisibility(View.GONE);
            checkIcon.setVisibility(View.GONE);
        } else {
            competitorRound.getDelegate().setStrokeColor(getResources().getColor(R.color.App_MainColor));
            competitorText.setTextColor(getResources().getColor(R.color.App_MainColor));
            competitorTextLayout.setVisibility(View.VISIBLE);
            checkIcon.setVisibility(View.VISIBLE);
        }
        dropDownMenu.closeMenu();
    }

    /**
     * Takes the same path as a manual pull through onRefreshBegin and jumps the list to the top;
     * it does nothing before lazyLoad has built the views.
     */
    public void RefreshPage() {
        if (refreshLayout != null && listView != null) {
            refreshLayout.autoRefresh();
            listView.setSelectionAfterHeaderView();
        }
    }

    @Override
    protected void lazyLoad() {
        // Views are built only after onCreateView has run and the page is visible, and only once.
        if (created && visibleToUser) {
            // refreshLayout stays null until initViews runs, so it marks that setup has happened.
            // initViews must come first because initList uses its views.
            if (refreshLayout == null) {
                initViews();
                initList();
            }
        }
    }

    @Override
    protected String getPageName() {
        // For example, fragmentIndex "3" gives "v3", and a missing argument gives "vnull".
        return "v" + fragmentIndex;
    }

    @Override
    public void onClick(View v) {
        // The round frame and the text toggle the same mode. The new mode is stored before
        // reloading, so loadNews and any queued retry both use it.
        switch (v.getId()) {
            case R.id.frag_enterprise_rlayoutyuan:
            case R.id.frag_enterprise_rtv:
                if (competitorMode == 0) {
                    JPStatus(1);
                    competitorMode = 1;
                } else {
                    JPStatus(0);
                    competitorMode = 0;
                }
                loadNews(0, competitorMode);
                break;
            // Other views registered with this listener, such as competitorLayout and the footer,
            // land here and do nothing.
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        context = this.getContext();
        // rootView is kept across view recreation, so inflation and argument reading happen only
        // once per instance.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.frag_enterprise, null);
            Bundle arg = getArguments();
            if (arg != null) {
                fragmentIndex = arg.getString(FRAGMENT_INDEX);
                fragmentFlag = arg.getString(FRAGMENT_FLAG);
            }
            created = true;
        }
        // Builds the views right away if the page is already visible; otherwise a later lazyLoad
        // call does it.
        lazyLoad();
        // The cached root may still be attached to an earlier container, and a view that already
        // has a parent cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Created on the main thread, so it handles messages on the main looper. It is recreated
        // on each onCreateView, and the refresh timers post what = 1 to it to hide topText.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    topText.setVisibility(View.GONE);
                }
            }
        };

        return rootView;
    }

    /**
     * Shows the popup at x, at a height of the status bar plus 75 dp. The count text is set only
     * if the popup is showing, and a Handler on the calling thread's looper dismisses it after
     * 2000 ms.
     */
    public void showPop(View view, int x, int y, int num) {
        //获取状态栏高度
        int statusHeight = NetworkUtils.getStatusHeight(getActivity());
        //转dp为像素
        int p = DensityUtils.dip2px(getActivity(), 75);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, statusHeight + p);
        if (popupWindow.isShowing()) {
            popupText.setText("本站推荐引擎有" + num + "条更新");
            //2秒后自己消失
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupWindow.dismiss();
                }
            }, 2000);
        }
    }

}
