/*
 * Shows one section's feed as a list under a header image and three header links, with
 * pull-to-refresh and scroll-to-end paging backed by a Retrofit ApiService. onCreateView inflates
 * the root view once and calls lazyLoad, which builds the views, list and refresh handler on first
 * use and then fetches page 0. loadPage fetches older items using minSn as the cursor, while
 * pull-to-refresh fetches newer items above maxSn. The callbacks update both cursors and the
 * loadingMore flag, which are shared fields. Tapping an item opens a detail screen chosen from the
 * item's category and showownpage fields.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment.HomePage_Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult2;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.bean.XingWenEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.AtlasActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.DetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.VideoDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.WebViewActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.XingJuActivity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.NewsAdapter4;
import com.fenbenia.hundredthousandplus.app.ui.fragment.BaseFragment;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.DensityUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ScreenUtils;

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

public class StarFragment extends BaseFragment{

    /**
     * Kept across onCreateView calls so that the inflated hierarchy and its list are reused rather
     * than rebuilt.
     */
    private View rootView;
    private boolean viewCreated;
    /**
     * Set true only after a successful page response, so lazyLoad stops refetching once content
     * has arrived but tries again on a later call if the fetch failed.
     */
    private boolean dataLoaded;
    /**
     * True while a loadPage request is in flight; the scroll listener checks it so that reaching
     * the end again does not start a second request.
     */
    private boolean loadingMore;

    private static final String FRAGMENT_INDEX = "fragment_index";
    /**
     * Taken from the arguments in onCreateView and sent with every request; it stays an empty
     * string if no arguments were set.
     */
    private String section="";
    private List<NewEntity<EXTEntity>> newsList = new ArrayList<>();
    private Retrofit retrofit;
    private ApiService xingWenService;
    private long userId;
    private String registrationId;
    private ListView listView;
    private NewsAdapter4 adapter;
    private LayoutInflater inflater;
    /**
     * Paging cursors: minSn comes from the last non-empty page and is sent to fetch the next older
     * page, while maxSn comes from page 0 and from refreshes and is sent to fetch newer items.
     */
    private long minSn;
    private long maxSn;
    int lastVisiblePosition;
    private int screenWidth;
    private int itemWidth;
    private int itemHeight;
    private View loadingFooter;
    private LinearLayout loadingMoreLayout;
    private View headerView;
    private ImageView headerImage;
    private PtrClassicFrameLayout refreshLayout;
    private LinearLayout xingchengLayout;
    private LinearLayout xingjuLayout;
    private LinearLayout weiboLayout;

    /**
     * Stores the section string under FRAGMENT_INDEX, where onCreateView reads it back.
     */
    public static StarFragment newInstance(String param1) {
        Bundle args = new Bundle();
        args.putString(FRAGMENT_INDEX, param1);
        StarFragment fragment = new StarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 首页,刷新页面
     */
    public void RefreshPage() {
        // Both views are null until lazyLoad has run initViews, so a call before the first load
        // does nothing. autoRefresh starts the PtrHandler's onRefreshBegin, and the list then
        // jumps to the first row below the header.
        if(refreshLayout != null && listView != null) {
            refreshLayout.autoRefresh();
            listView.setSelectionAfterHeaderView();
        }
    }
    @Override
    protected void lazyLoad() {
        // Loads only when the view exists, visibleToUser (held by BaseFragment) is true and no
        // page has loaded yet.
        if (!viewCreated || !visibleToUser || dataLoaded)
            return;
        // The null check makes setup run once, so a later call after a failed load only fetches
        // page 0 again.
        if (listView == null) {
            initViews();
            initListView();
        }
        loadPage(0);
    }

    /**
     * For example, section "12" gives the page name "v12".
     */
    @Override
    protected String getPageName() {
        return "v" + section;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the same view with its list and data
        // intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_star, container, false);
            Bundle bundle = getArguments();
            if (bundle != null) {
                section = bundle.getString(FRAGMENT_INDEX);
            }
            // Must be set before lazyLoad, which otherwise returns at once.
            viewCreated = true;
            lazyLoad();
        }

        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned to the new one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void loadPage(final int page) {
        // Shows the footer and sets the flag before the request; both onResponse and onFailure
        // reset them.
        loadingMoreLayout.setVisibility(View.VISIBLE);
        loadingMore = true;
        // Page 0 sends 0 as the cursor; any other page value sends minSn. This class only ever
        // passes 0 or 1.
        xingWenService.getPageCustomChannelXingWen(registrationId, section, page == 0 ? 0 : minSn, userId).enqueue(new Callback<ApiResult2<List<NewEntity<EXTEntity>>, XingWenEntity>>() {
            @Override
            public void onResponse(Call<ApiResult2<List<NewEntity<EXTEntity>>, XingWenEntity>> call, final Response<ApiResult2<List<NewEntity<EXTEntity>>, XingWenEntity>> response) {
                // A non-200 or unsuccessful response leaves the list and cursors untouched, but
                // still hides the footer below.
                if (response.code() == 200 && response.body().isSuccess == true) {
                    dataLoaded = true;
                    List<NewEntity<EXTEntity>> pageList = response.body().data;
                    // The image is skipped when no activity is attached, but the header listeners
                    // are still set.
                    if (getActivity() != null)
                        Glide.with(getActivity()).load(response.body().ext.headerimage).into(headerImage);
                    // Each listener holds this response and reads its ext when clicked, so each
                    // successful load replaces the links with those from the newest response.
                    headerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent bkIntent = new Intent(getActivity(), WebViewActivity.class);
                            bkIntent.putExtra("title","明星百科");
                            bkIntent.putExtra("url",response.body().ext.baikeurl);
                            startActivity(bkIntent);
                        }
                    });
                    xingchengLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent bkIntent = new Intent(getActivity(), WebViewActivity.class);
                            bkIntent.putExtra("title","星程");
                            bkIntent.putExtra("url",response.body().ext.xingchengurl);
                            startActivity(bkIntent);
                        }
                    });
                    weiboLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent bkIntent = new Intent(getActivity(), WebViewActivity.class);
                            bkIntent.putExtra("title","明星微博");
                            bkIntent.putExtra("url",response.body().ext.weibourl);
                            startActivity(bkIntent);
                        }
                    });
                    xingjuLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent bkIntent = new Intent(getActivity(), XingJuActivity.class);
                            bkIntent.putExtra("section",section);
                            startActivity(bkIntent);
                        }
                    });

                    // Page 0 replaces the whole list, passing in the sizes computed in
                    // initListView; maxSn is taken only here and on refresh.
                    if (page == 0) {
                        newsList = pageList;
                        adapter.setData(newsList, itemWidth, itemHeight,listView,userId,registrationId,0,"");
                        adapter.notifyDataSetChanged();
                        maxSn = response.body().maxsn;
                    } else {
                        adapter.onLoadMoreAddData(pageList);
                    }
                    // minSn advances only on a non-empty page, so after an empty page the next
                    // scroll to the end sends the same cursor again.
                    if (pageList.size() > 0)
                        minSn = response.body().minsn;
                }
                loadingMoreLayout.setVisibility(View.GONE);
                loadingMore = false;
            }

            @Override
            public void onFailure(Call<ApiResult2<List<NewEntity<EXTEntity>>, XingWenEntity>> call, Throwable t) {
                loadingMoreLayout.setVisibility(View.GONE);
                loadingMore = false;
            }
        });
    }

    private void initListView(){
        // Item width is a third of the screen width minus 8dp and 1dp. For example, at 1080 px
        // with dip2px returning 24 and 3, the width is 360 - 24 - 3 = 333 and the height is
        // (int)(333 * 0.7) = 233.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        itemWidth = (screenWidth/3) - DensityUtils.dip2px(getActivity(), 8) - DensityUtils.dip2px(getActivity(), 1);
        itemHeight = (int)(itemWidth * 0.7);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Asks for the next page only when scrolling stops with the last row showing.
                // getCount includes the header and the footer, so that last row is the loading
                // footer.
                if (!loadingMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadPage(1);//加载更多记录
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
            }
        });
        adapter.setShieldView(false);
        listView.setHeaderDividersEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!ClickUtils.isFastDoubleClick()) {
                    Intent intent = null;
                    // The header view takes position 0, so subtracting 1 gives the index into the
                    // adapter's own data.
                    int itemPosition = position - 1;
                    NewEntity entity = (NewEntity) adapter.getItem(itemPosition);
                    // Category decides first: "6", "3" and "10" each pick a screen, and "10" sends
                    // videourl as newurl. Only when none match does showownpage decide: 0 opens
                    // DetailsActivity and 1 or 2 opens ArticleDetailsActivity. Any other value
                    // leaves intent null, so nothing opens.
                    if (entity.category.equals("6")) {//图集
                        intent = new Intent(getActivity(), AtlasActivity.class);
                        intent.putExtra("newurl", entity.newsurl + "");
                    } else if (entity.category.equals("3")) {//视频
                        intent = new Intent(getActivity(), VideoDetailsActivity.class);
                        intent.putExtra("newurl", entity.newsurl + "");
                    } else if (entity.category.equals("10")) {
                        intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.putExtra("newurl", entity.videourl + "");
                    } else if (entity.showownpage == 0) {
                        intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.putExtra("newurl", entity.newsurl + "");
                    } else if (entity.showownpage == 1 || entity.showownpage == 2) {//文章
                        intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                        if (entity.showownpage == 1) {
                            intent.putExtra("showownpage", 1);
                        } else if (entity.showownpage == 2) {
                            intent.putExtra("showownpage", 2);
                        }
                    }
                    // These extras are shared by every target screen. The showownpage put below
                    // overwrites the earlier one with the same value.
                    if (intent != null) {
                        intent.putExtra("newsid", entity.newssn);
                        intent.putExtra("ordersn", entity.ordersn);
                        intent.putExtra("title", entity.title + "");
                        intent.putExtra("source", entity.source);
                        intent.putExtra("sourceid", entity.sourceid);
                        intent.putExtra("sourcelogo", entity.sourcelogo);
                        intent.putExtra("viedourl", entity.videourl);
                        intent.putExtra("time", entity.publishtime);
                        intent.putExtra("category", entity.category);
                        intent.putExtra("click", entity.clicks + "次播放");
                        intent.putExtra("newssn", entity.newssn);
                        intent.putExtra("showownpage", entity.showownpage);
                        startActivity(intent);
                    }
                    // Runs whether or not a screen was opened.
                    adapter.updateItemTextColor(itemPosition);
                }

            }
        });

    }

    private void initViews(){
        // Both ids are read once here and reused for every page and refresh request.
        userId= AppHelper.getUserId(getActivity());
        registrationId= PushAgent.getInstance(getActivity()).getRegistrationId();
        retrofit= AppHelper.getRetrofit(getActivity(),"News/",1,true);
        xingWenService=retrofit.create(ApiService.class);

        listView = (ListView)rootView.findViewById(R.id.frag_star_lv);
        adapter = new NewsAdapter4(getActivity(), newsList);

        inflater = LayoutInflater.from(getActivity());
        // The footer and header are inflated without a parent; the header image is resized through
        // its existing LinearLayout params.
        loadingFooter = inflater.inflate(R.layout.loadingmore,null);
        headerView = inflater.inflate(R.layout.item_star_header,null);
        loadingMoreLayout = (LinearLayout)loadingFooter.findViewById(R.id.loadingmore_dibu);
        headerImage = (ImageView)headerView.findViewById(R.id.item_star_header_iv);
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) headerImage.getLayoutParams();
        headerParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is screen width divided by 2.08; for example, 1080 px gives (int)519.23 = 519.
        headerParams.height=(int) (ScreenUtils.getScreenWidth(getActivity())/2.08);

        refreshLayout = (PtrClassicFrameLayout)rootView.findViewById(R.id.frag_star_pcfl);
        xingchengLayout = (LinearLayout)headerView.findViewById(R.id.item_star_header_layoutXingCheng);
        xingjuLayout = (LinearLayout)headerView.findViewById(R.id.item_star_header_layoutXingJu);
        weiboLayout = (LinearLayout)headerView.findViewById(R.id.item_star_header_layoutWeiBo);


        // Header and footer are added before setAdapter, because older Android versions throw if
        // addHeaderView is called after an adapter has been set.
        listView.addHeaderView(headerView);
        listView.addFooterView(loadingFooter);
        listView.setAdapter(adapter);


        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list is scrolled to its top, using the library's
                // default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Without a network, shows a toast and ends the refresh at once so the indicator
                // does not stay open.
                if(!NetworkUtils.isNetworkAvailable(getActivity())){
                    showToast(getActivity(),"无网络连接");
                    loadingMoreLayout.setVisibility(View.GONE);
                    frame.refreshComplete();
                    return;
                }
                // With items already shown, fetches only those newer than maxSn and hands them to
                // onRefreshAddData. An empty list falls back to a full page 0 load.
                if (newsList != null) {
                    if (newsList.size() > 0) {
                        xingWenService.getLatestCustomChannelXingWen(registrationId, section, maxSn, userId).enqueue(new Callback<ApiResult2<List<NewEntity<EXTEntity>>, XingWenEntity>>() {
                            @Override
                            public void onResponse(Call<ApiResult2<List<NewEntity<EXTEntity>>, XingWenEntity>> call, Response<ApiResult2<List<NewEntity<EXTEntity>>, XingWenEntity>> response) {
                                if (response.code() == 200 && response.body().isSuccess == true) {
                                    List<NewEntity<EXTEntity>> newList = response.body().data;
                                    adapter.onRefreshAddData(newList);
                                    // A maxsn of 0 keeps the previous cursor, so an empty refresh
                                    // does not reset it.
                                    if (response.body().maxsn != 0)
                                        maxSn = response.body().maxsn;
                                }
                                frame.refreshComplete();
                            }

                            @Override
                            public void onFailure(Call<ApiResult2<List<NewEntity<EXTEntity>>, XingWenEntity>> call, Throwable t) {
                                frame.refreshComplete();
                            }
                        });
                    } else {
                        loadPage(0);
                        // Ends the pull indicator at once instead of waiting for loadPage; the
                        // loading footer shows progress instead.
                        frame.refreshComplete();
                    }
                }
            }
        });

        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setResistance(1.7f);//阻力
        // The refresh triggers once the pull reaches 1.2 times the header height. With
        // pull-to-refresh off, it starts on release rather than mid-pull, and the header stays
        // visible while it runs. The durations are in milliseconds.
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
    }
}
