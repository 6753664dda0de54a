/*
 * Shows keyword search results in a paged list, loaded through a Retrofit API client. searchData
 * is the entry point: a new keyword resets page to 1, builds a fresh adapter and listeners, and
 * requests the first page. After that, the scroll listener asks loadData for each following page
 * when the footer row comes to rest in view. The request callbacks share page, items, loadingPage
 * and noMoreData with that listener, and drop any response whose adapter has since been replaced.
 * searchData must run after onCreateView, because it uses the list, footer and error views that
 * onCreateView sets up.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.AtlasActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.DetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.VideoDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.NewsAdapter4;
import com.fenbenia.hundredthousandplus.app.ui.utils.DensityUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SearchFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set true at each searchData call and false once a non-empty first page has been handed to
     * the adapter.
     */
    private boolean isRefresh=true;
    private LinearLayout emptyLayout;
    /**
     * Index of the last visible row, refreshed on every scroll event; for example, first visible
     * row 4 with 6 rows visible gives 9.
     */
    int lastVisibleItem;
    private AnimationDrawable loadingAnimation;
    private NewsAdapter4 adapter;
    /**
     * Stays -1 until onCreateView reads the arguments, and is sent with every page request.
     */
    private int fragmentIndex=-1;
    private static final String FRAGMENT_INDEX = "fragment_index";

    /**
     * One-based number of the page most recently requested; 0 until the first searchData, which
     * sets it to 1.
     */
    private int page=0;
    /**
     * The new adapter is built on this list; on a successful first page the field is reassigned to
     * the response list.
     */
    private List<NewEntity<EXTEntity>> items=new ArrayList<>();
    private View footerView;
    /**
     * Set after any successful response; lazyLoad only computes sizes while this is still false.
     */
    private boolean dataLoaded;
    private LinearLayout loadingMoreLayout;
    /**
     * Set when a successful response returns no rows while items already holds rows; while true,
     * scrolling requests no further pages.
     */
    private boolean noMoreData;
    /**
     * True from enqueue until the current adapter's callback runs, so a second scroll cannot send
     * an overlapping request.
     */
    private boolean loadingPage;
    private TextView updateAllTip;
    private boolean viewCreated;
    private Retrofit retrofit;
    private ApiService newsApi;
    private int itemWidth;
    private int imageHeight;
    private ListView listView;
    private TextView errorText;
    private ImageView errorImage;
    private Context context;
    private View rootView;
    private LayoutInflater inflater;
    private String registrationId;
    private long userId;
    private int dnType;
    private int contentWidth;
    private String searchKeyword;
    /**
     * Keyword of the result set on screen; null before the first search, so the first searchData
     * call always loads.
     */
    String lastKeyword=null;

    /**
     * The request sends lastKeyword, not the keyword argument; searchData sets lastKeyword before
     * each first load. Without a network the error text and image change, the footer is hidden and
     * a page past the first is stepped back.
     */
    private void loadData(String keyword) {
        // No request is sent on this path, so loadingPage stays false and the next idle scroll at
        // the footer can try again.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showToast(context, R.string.network_error);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.network_error);
            errorImage.setBackgroundResource(R.drawable.pagenodata);
            loadingMoreLayout.setVisibility(View.GONE);
            // The scroll listener has already incremented page, so stepping back keeps it at the
            // last page loaded; page 1 stays 1, so a retry still asks for the first page.
            if (page > 1) {
                page--;
            }
        } else {
            errorText.setVisibility(View.GONE);
            errorImage.setVisibility(View.VISIBLE);
            // While the request runs, the error image shows the loading animation instead of the
            // no-data picture.
            errorImage.setBackground(AppHelper.animationLoad(getActivity()));
            adapter.setShieldView(false);
            userId=AppHelper.getUserId(context);
            dnType=AppHelper.getDntype(context);
            // These capture the page and adapter at send time, because page can move and a new
            // keyword can replace adapter before the callback arrives.
            final int requestPage = page;
            final NewsAdapter4 requestAdapter = adapter;
            loadingPage = true;
            newsApi.getPageSearch(lastKeyword, page,
                    registrationId, fragmentIndex, userId)
                    .enqueue(new Callback<ApiResult<List<NewEntity<EXTEntity>>>>() {
                        @Override
                        public void onFailure(retrofit2.Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Throwable t) {
                            // A stale search's response returns here without touching shared
                            // state; searchData has already reset loadingPage for the new search.
                            if (requestAdapter != adapter) {
                                return;
                            }
                            loadingPage = false;
                            // For example, a failed request for page 3 sets page back to 2, so the
                            // next scroll asks for page 3 again.
                            if (requestPage > 1) {
                                page = requestPage - 1;
                            }
                            loadingMoreLayout.setVisibility(View.GONE);
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(R.string.request_failure);
                            // getResources needs the fragment attached to an activity, so the
                            // image is only swapped while it is added.
                            if (isAdded()){
                                errorImage.setBackground(getResources().getDrawable(R.drawable.pagenodata));
                            }
                        }

                        @Override
                        public void onResponse(retrofit2.Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Response<ApiResult<List<NewEntity<EXTEntity>>>> response) {
                            if (requestAdapter != adapter) {
                                return;
                            }
                            loadingPage = false;
                            loadingMoreLayout.setVisibility(View.GONE);
                            // A non-200 code and a body with isSuccess false both go through
                            // onFailure with null arguments, which that method never reads.
                            if (response.code() != 200) {
                                onFailure(null, null);
                            } else {
                                if (!response.body().isSuccess) {
                                    ToastUtils.show(response.body().errorMessage);
                                    onFailure(null, null);
                                } else {
                                    dataLoaded = true;
                                    // The first page replaces the shown data; later pages are
                                    // appended through onLoadMoreAddData.
                                    if (requestPage == 1) {
                                        items = response.body().data;
                                        // An empty first page shows the no-data text and image
                                        // instead of list rows.
                                        if (items.size() == 0) {
                                            if (isAdded()){
                                                errorImage.setBackground(getResources().getDrawable(R.drawable.pagenodata));
                                            }
                                            errorText.setText(R.string.nodata);
                                            loadingMoreLayout.setVisibility(View.GONE);
                                            errorText.setVisibility(View.VISIBLE);
                                        } else {
                                            adapter.setData(items, itemWidth, imageHeight, listView, userId, registrationId, dnType, lastKeyword);
                                            adapter.setShieldView(false);
                                            adapter.notifyDataSetChanged();
                                            isRefresh=false;
                                        }
                                    } else {
                                        adapter.onLoadMoreAddData(response.body().data);
                                    }
                                    // The end is reached when rows already exist and this page
                                    // returned none; for example, after 10 rows, an empty page 3
                                    // sets noMoreData and shows the tip. An empty first page
                                    // leaves items empty, so noMoreData stays false.
                                    if (items.size() > 0 && response.body().data.size() == 0) {
                                        noMoreData = true;
                                        updateAllTip.setVisibility(View.VISIBLE);
                                    } else {
                                        updateAllTip.setVisibility(View.GONE);
                                        noMoreData = false;
                                    }
                                }
                            }
                        }
                    });
        }
    }
    /**
     * Looks up the list, update tip and error views in rootView and attaches the loading footer,
     * so rootView must already be inflated.
     */
    private void initViews() {
        inflater = LayoutInflater.from(context);
        updateAllTip = (TextView) rootView.findViewById(R.id.tv_update_all);
        listView = (ListView) rootView.findViewById(R.id.frag_search_lv);
        /**
         * 下滑加载的布局
         */
        footerView = inflater.inflate(R.layout.loadingmore, null);
        loadingMoreLayout = (LinearLayout) footerView
                .findViewById(R.id.loadingmore_dibu);
        loadingMoreLayout.setVisibility(View.GONE);
        // The footer counts as the list's last row, which is what the scroll listener's
        // end-of-list test checks for.
        listView.addFooterView(footerView);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.frag_search_layoutempty);
        errorText = (TextView) rootView.findViewById(R.id.frag_search_tvError);
        errorImage = (ImageView) rootView.findViewById(R.id.frag_search_pbError);
    }

    /**
     * Splits the screen width, less 36dp, into three columns and sets the image height to 0.7 of a
     * column. For example, a 1080px screen at density 3 gives 972px, so itemWidth is 324 and
     * imageHeight is 226.
     */
    private void initSizes() {
        contentWidth =
                getActivity().getWindowManager().getDefaultDisplay().getWidth() -
                        DensityUtils.dip2px(getActivity(), 36.0F);
        itemWidth = contentWidth / 3;
        imageHeight = (int) (itemWidth * 0.7);
    }
    /**
     * The context is held from this call, or taken from the activity in onCreateView when absent;
     * the index goes into the arguments and is read back in onCreateView.
     */
    public static SearchFragment newInstance(Context context, int index) {

        Bundle args = new Bundle();
        args.putInt(FRAGMENT_INDEX, index);
        SearchFragment fragment = new SearchFragment();
        fragment.context = context;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs only once the view exists and the inherited visibleToUser flag is set, and only until
     * data has loaded; the fetching itself starts from searchData.
     */
    @Override
    protected void lazyLoad() {
        if (viewCreated && visibleToUser) {
            if (!dataLoaded) {
                initSizes();
            }
        }
    }

    @Override
    protected String getPageName() {
        return "搜索";
    }
    /**
     * Does nothing before the first new-keyword search, because the adapter is still null then.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onClick(View v) {
    }
    /**
     * rootView is inflated once and reused when the view is recreated. It is detached from any
     * previous parent before being returned, because a view can have only one parent.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context is null when newInstance was given none, or when the framework recreated the
        // fragment without newInstance.
        if (context == null) {
            context = getActivity();
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_search, container, false);
            Bundle args = getArguments();
            if (args != null) {
                fragmentIndex = args.getInt(FRAGMENT_INDEX);
            }
            viewCreated = true;
            initViews();
            lazyLoad();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any video that is playing in a result row once the fragment leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * Repeating the last keyword keeps the current page and reloads nothing. A new keyword rebuilds
     * the adapter and listeners, creates the API client and requests page 1.
     */
    public void searchData(final String keyword) {
        isRefresh=true;
        searchKeyword=keyword;
        // A first call or a changed keyword rebuilds everything; an equal keyword skips the whole
        // block and keeps the current results.
        if (lastKeyword==null || !lastKeyword.equals(keyword)){
            lastKeyword=keyword;
            page=1;
            loadingPage = false;
            // The list is cleared before the adapter is built, so the new adapter starts with no
            // rows from the previous search.
            items.clear();
            registrationId= PushAgent.getInstance(context).getRegistrationId();
            adapter=new NewsAdapter4(context,items,1);
            // The adapter reports whether it is empty; the listener swaps between the list and the
            // empty layout to match.
            adapter.setOnListViewIsNull(new NewsAdapter4.OnListEmptyListener() {
                @Override
                public void isNull(boolean isView) {
                    listView.setVisibility(isView?View.GONE:View.VISIBLE);
                    emptyLayout.setVisibility(isView?View.VISIBLE:View.GONE);
                }
            });
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = null;
                    NewEntity entity= (NewEntity) adapter.getItem(position);
                    // Category "6" opens AtlasActivity and "3" opens VideoDetailsActivity, both
                    // with newsurl. "10" opens DetailsActivity with videourl, "11" opens nothing,
                    // and any other category is routed by showownpage.
                    if (entity.category.equals("6")) {//图集
                        intent = new Intent(SearchFragment.this.context, AtlasActivity.class);
                        intent.putExtra("newurl", "" + entity.newsurl);
                    } else if (entity.category.equals("3")) {//视屏来源
                        //  跳转到视频播放页面
                        intent = new Intent(SearchFragment.this.context, VideoDetailsActivity.class);
                        intent.putExtra("newurl", "" + entity.newsurl);
                    } else if (entity.category.equals("10")) {//直接播放
                        intent = new Intent(SearchFragment.this.context, DetailsActivity.class);
                        intent.putExtra("newurl", "" + entity.videourl);
                    } else if (entity.category.equals("11")) {// 插入的banner位

                    } else {
                        // A showownpage of 0 opens DetailsActivity, while 1 or 2 opens
                        // ArticleDetailsActivity; any other value leaves intent null and opens
                        // nothing.
                        if (entity.showownpage == 0) {
                            // 文章详情
                            intent = new Intent(SearchFragment.this.context, DetailsActivity.class);
                            intent.putExtra("newurl", "" + entity.newsurl);
                        } else if (entity.showownpage == 1 || entity.showownpage == 2) {
                            intent = new Intent(SearchFragment.this.context, ArticleDetailsActivity.class);
                            intent.putExtra("newurl", "" + entity.newsurl);
                            if (entity.showownpage == 1) {
                                intent.putExtra("showownpage", 1);
                            } else if (entity.showownpage == 2) {
                                intent.putExtra("showownpage", 2);
                            }
                        }
                    }
                    // The shared extras are added only when a screen was chosen, so no activity
                    // starts for category "11".
                    if (intent!=null) {
                        intent.putExtra("newsid", entity.newssn);
                        intent.putExtra("ordersn", entity.ordersn);
                        intent.putExtra("title","" + entity.title);
                        intent.putExtra("source", entity.source);
                        intent.putExtra("sourceid", entity.sourceid);
                        intent.putExtra("sourcelogo", entity.sourcelogo);
                        intent.putExtra("viedourl", entity.videourl);
                        intent.putExtra("time", entity.publishtime);
                        intent.putExtra("click", entity.clicks);
                        intent.putExtra("newssn", entity.newssn);
                        intent.putExtra("showownpage", entity.showownpage);
                        startActivity(intent);
                    }
                    // Runs on every click, including clicks that open no screen.
                    adapter.updateItemTextColor(position);
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
                }
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // getCount includes the footer, so this fires when the footer row is visible
                    // at rest. page advances only when another page is requested.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && view.getLastVisiblePosition() == view.getCount() - 1 ) {
                        if (!noMoreData && !loadingPage) {
                            page++;
                            // The footer shows only while a request is in flight; both response
                            // paths hide it again, as does loadData without a network.
                            loadingMoreLayout.setVisibility(View.VISIBLE);
                            loadData(keyword);
                        }
                    }
                }
            });
            // A new Retrofit client on the "News/" path is built for each new keyword, and newsApi
            // is created from it before the first loadData.
            retrofit = AppHelper.getRetrofit(context, "News/",1, true);
            newsApi = retrofit.create(ApiService.class);
            loadData(keyword);
            footerView.setOnClickListener(this);
        }
    }
}
