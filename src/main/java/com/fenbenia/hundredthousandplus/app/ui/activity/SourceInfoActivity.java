/*
 * Shows one content source's page: a header with its logo, name and description, a list of its
 * articles with pull-to-refresh and load-more paging, a title bar that fades in as the list
 * scrolls, and a follow toggle. onCreate inflates the header, then initViews binds the views and
 * attaches header and footer, initData builds the API, reads the intent extras, starts the
 * follow-state, source-info and first-page requests and configures refresh, and setupListeners
 * finally creates the adapter and the scroll and click handlers. Paging shares lastTag and
 * lastOrderSn across the load-more and refresh callbacks, and the footer's visibility doubles as
 * the load-more in-progress flag. An unfollow reports RESULT_OK with the extra "p" set to the
 * intent's position.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.AFEntity;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.FollowEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.NewsAdapter4;
import com.fenbenia.hundredthousandplus.app.ui.utils.DensityUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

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
 * 公众号
 */

public class SourceInfoActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * 列表数据载入记录
     */
    private List<NewEntity<EXTEntity>> newsList = new ArrayList<>();
    private ListView listView;
    private NewsAdapter4 adapter;
    private LinearLayout loadMoreLayout;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * 窗口宽度
     */
    private int screenWidth;
    /**
     * 图片宽度
     */
    private int itemWidth;
    /**
     * 图片高度
     */
    private int imageHeight;
    /**
     * 最新一条数据的ordersn
     */
    private long lastOrderSn;
    /**
     * Paging cursor taken from the tag of the last non-empty page response; loadSourceNews sends 0
     * instead for a first load, and a refresh with a non-zero tag also replaces it.
     */
    private long lastTag;
    /**
     * 获取新聞
     */
    private ApiService newsApi;
    private Retrofit retrofit;
    /**
     * A value of -1 makes onClick send the user to log in instead of calling the follow API;
     * onResume re-reads it so a login done meanwhile takes effect.
     */
    private long userId;
    int lastVisibleItem;
    private int headerHeight;
    /**
     * Comes from the "sourceid" extra, -1 when absent, and keys every source-specific request.
     */
    private long sourceId;
    /**
     * The "ordersn" extra, -1 when absent, sent only with the follow-state query.
     */
    private long orderSn;
    private String sourceLogo;
    private String sourceName;
    private String sourceDesc;
    private String registrationId;
    private RoundedImageView logoView;
    private TextView introText, followText, nameText;
    private LayoutInflater inflater;
    private View headerView, footerView,followLayout,backLayout;
    private ImageView backIcon;
    private View infoLayout;
    private View titleBar;
    private TextView titleText;
    /**
     * Stays false until preOpenNews3 or a follow call succeeds; it chooses both the button label
     * and whether onClick follows or unfollows.
     */
    private boolean hasAttention;
    /**
     * The "position" extra, -1 when absent, handed back as "p" in the result after a successful
     * unfollow.
     */
    private int position;

    /**
     * 拉取公号文章
     *
     * @param loadMore 0为首次加载，否则加载更多
     */
    private void loadSourceNews(final int loadMore) {

        //加载更多
        loadMoreLayout.setVisibility(View.VISIBLE);

        // A first load passes cursor 0, while load-more passes lastTag so the server continues
        // after the last page received.
        newsApi.getPageSourceNews(sourceId, loadMore == 0 ? 0 : lastTag).enqueue(new Callback<ApiResult<List<NewEntity<EXTEntity>>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<NewEntity<EXTEntity>>>> call,
                                   Response<ApiResult<List<NewEntity<EXTEntity>>>> response) {
                // Codes other than 200 and 500 are ignored, and a 200 whose body is not successful
                // or whose list is empty changes nothing, not even lastTag.
                if (response.code() == 200) {
                    if (response.body().isSuccess) {
                        if (response.body().data.size() != 0) {
                            if (loadMore == 0) {
                                // Replacing the field matters because onRefreshBegin checks
                                // newsList to decide whether a refresh may run.
                                newsList = response.body().data;
                                adapter.setData(newsList, itemWidth, imageHeight, listView, userId, registrationId, 0, "");
                                adapter.setShieldView(false);
                                adapter.notifyDataSetChanged();
                                // The ordersn of the first item is the marker getLatestSourceNews
                                // uses to ask for items newer than the list's top.
                                lastOrderSn = response.body().data.get(0).ordersn;
                            } else {
                                adapter.onLoadMoreAddData(response.body().data);
                            }
                            lastTag = response.body().tag;
                        }
                    }
                } else if (response.code() == 500) {
                    showToast(SourceInfoActivity.this, "服务器发生错误");
                }
                // Hiding the footer in every outcome also clears the guard that
                // onScrollStateChanged checks, letting the next load-more start.
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Throwable t) {
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 是否已关注
     */
    private void applyBrightness() {
        // Sends the push token, user, source, ordersn, phone model and OS version to preOpenNews3;
        // only the HasAttention flag of the reply is used, and a failure leaves the current label
        // unchanged.
        String phoneModel = NetworkUtils.getPhoneModel();
        String phoneVersion = NetworkUtils.getVersionRelease();
        newsApi.preOpenNews3(pushToken, userId, sourceId, orderSn, phoneModel, phoneVersion).enqueue(new Callback<ApiResult<AFEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<AFEntity>> call, Response<ApiResult<AFEntity>> response) {
                if ((response.code() == 200) && (response.body().isSuccess)) {
                    hasAttention = response.body().data.HasAttention;
                    updateFollowButton();
                }
            }

            @Override
            public void onFailure(Call<ApiResult<AFEntity>> call, Throwable t) {
            }
        });
    }

    /**
     * 存储列表项高度
     */
    private SparseArray itemSizes = new SparseArray(0);

    /**
     * Height and top of the list child seen at a given adapter position while it was the first
     * visible child; top is zero or negative once the child is partly scrolled above the list.
     */
    class ChildMetrics {
        int height = 0;
        int top = 0;
    }

    /**
     * 取渐变位置
     *
     * @return 列表已滚动的距离
     */
    private int loadBrightness() {
        // Adds the stored heights of every position above the first visible one, then subtracts
        // that child's top; with header position 0 stored at 300 px and position 1 first visible
        // at top -50, the result is 300 + 50 = 350. A position never stored adds nothing, so a
        // fast fling that skips items undercounts.
        int dy = 0;
        //检查已经过去
        for (int i = 0; i < firstVisibleItem; i++) {
            ChildMetrics m = (ChildMetrics) itemSizes.get(i);
            //未检查直接跳过
            if (m == null)
                continue;
            //取高度
            dy += m.height;
        }
        //取当前项头部坐标
        ChildMetrics m = (ChildMetrics) itemSizes.get(firstVisibleItem);
        //为空则顶部按0计
        if (m == null)
            m = new ChildMetrics();
        //相减取已过高度
        dy -= m.top;
        return dy;
    }

    /**
     * Written by onScroll and read by loadBrightness, which must run after it is set.
     */
    private int firstVisibleItem;

    private void setupListeners() {
        //取头部高度
        infoLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener makes this run once, on the first layout that
                        // gives the header section a real height; until then headerHeight stays 0.
                        infoLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        headerHeight = infoLayout.getHeight();
                    }
                });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int first, int visibleItemCount, int totalItemCount) {
                lastVisibleItem = first + visibleItemCount - 1;
                firstVisibleItem = first;
                View firstView = view.getChildAt(0);
                if (firstView != null) {
                    //取当前检查项，没有才用新的
                    ChildMetrics m = (ChildMetrics) itemSizes.get(first);
                    if (m == null)
                        m = new ChildMetrics();
                    //设置高度
                    m.height = firstView.getHeight();
                    m.top = firstView.getTop();
                    //放入表中
                    itemSizes.append(first, m);
                    //取渐变位置
                    int pos = SourceInfoActivity.this.loadBrightness();
                    //滚动到顶？

                    if (pos <= 0) {
                        //是
                        titleBar.setBackgroundColor(Color.argb(0, 234, 90, 81));
                        // At or above the top the bar and title are fully transparent and the
                        // follow button and back icon use their light-background look, matching
                        // the state set in initData.
                        titleText.setTextColor(Color.argb(0, 255, 255, 255));
                        followLayout.setBackgroundResource(R.drawable.linearlayout_fillet9);
                        backIcon.setImageResource(R.drawable.back);
                        followText.setTextColor(getResources().getColor(R.color.text_color));
                    } else if (pos > 0 && pos <= headerHeight) {
                        //中间各处。
                        //百分比
                        float bri = (float) pos / (float) headerHeight * 255;
                        // The alpha grows linearly with scroll distance; with pos 350 and
                        // headerHeight 400 it is 350 / 400 * 255 = 223.125, cast to 223.
                        titleBar.setBackgroundColor(Color.argb((int) bri, 234, 90, 81));
                        titleText.setTextColor(Color.argb((int) bri, 255, 255, 255));
                        followLayout.setBackgroundResource(R.drawable.linearlayout_fillet9);
                        backIcon.setImageResource(R.drawable.back);
                        followText.setTextColor(getResources().getColor(R.color.text_color));
                    } else {
                        //否
                        titleBar.setBackgroundColor(Color.argb(255, 234, 90, 81));
                        // Past the header the bar is opaque and the follow button and back icon
                        // switch look; while headerHeight is still 0, any positive scroll lands
                        // here, since the middle branch needs pos <= headerHeight.
                        titleText.setTextColor(Color.argb(255, 255, 255, 255));
                        followLayout.setBackgroundResource(R.drawable.linearlayout_fillet8);
                        backIcon.setImageResource(R.drawable.denglufanhui);
                        followText.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView v, int state) {
                // Load-more starts only when scrolling stops with the last row, the footer, on
                // screen, and only if the footer's loading layout is hidden, which means no
                // earlier load is still running.
                if (state == SCROLL_STATE_IDLE &&
                        v.getLastVisiblePosition() == v.getCount() - 1 &&
                        loadMoreLayout.getVisibility() != View.VISIBLE) {
                    loadSourceNews(1);
                }
            }
        });
        // Created here, after initData has already queued the first page; that page's callback
        // uses the adapter, so it depends on the response arriving after onCreate has finished.
        adapter = new NewsAdapter4(this, newsList);
        adapter.setOnListViewIsNull(new NewsAdapter4.OnListEmptyListener() {
            @Override
            public void isNull(boolean isNull) {
                // The adapter reports whether it has rows; the list is hidden when it is empty,
                // and the header goes with it.
                if (isNull) {
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The header and footer were added in initViews before this call, which older ListView
        // versions require.
        listView.setAdapter(adapter);

        //设置监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so a tap there is ignored and list positions map to
                // adapter items by subtracting one.
                if (position != 0) {
                    Intent intent = null;
                    int p = position - 1;
                    // Category "6" opens AtlasActivity and "3" opens VideoDetailsActivity; other
                    // categories choose by showownpage, 0 giving DetailsActivity and 1 or 2 giving
                    // ArticleDetailsActivity.
                    if (((NewEntity) adapter.getItem(p)).category.equals("6")) {
                        intent = new Intent(SourceInfoActivity.this, AtlasActivity.class);
                    } else if (((NewEntity) adapter.getItem(p)).category.equals("3")) {
                        intent = new Intent(SourceInfoActivity.this, VideoDetailsActivity.class);
                    } else {
                        if (((NewEntity) adapter.getItem(p)).showownpage == 0) {
                            intent = new Intent(SourceInfoActivity.this, DetailsActivity.class);
                        } else if (((NewEntity) adapter.getItem(p)).showownpage == 1 ||
                                ((NewEntity) adapter.getItem(p)).showownpage == 2) {
                            intent = new Intent(SourceInfoActivity.this, ArticleDetailsActivity.class);
                            if (((NewEntity) adapter.getItem(p)).showownpage == 1) {
                                intent.putExtra("showownpage", 1);
                            } else if (((NewEntity) adapter.getItem(p)).showownpage == 2) {
                                intent.putExtra("showownpage", 2);
                            }
                        }
                    }
                    // Any other showownpage value leaves the intent null, so the tap does nothing.
                    if (intent != null) {
                        intent.putExtra("newsid", ((NewEntity) adapter.getItem(p)).newssn);
                        intent.putExtra("ordersn", ((NewEntity) adapter.getItem(p)).ordersn);
                        // String concatenation turns a null url or title into the text "null"
                        // instead of passing null.
                        intent.putExtra("newurl", "" + ((NewEntity) adapter.getItem(p)).newsurl);
                        intent.putExtra("title", "" + ((NewEntity) adapter.getItem(p)).title);
                        intent.putExtra("source", ((NewEntity) adapter.getItem(p)).source);
                        intent.putExtra("sourceid", ((NewEntity) adapter.getItem(p)).sourceid);
                        intent.putExtra("sourcelogo", ((NewEntity) adapter.getItem(p)).sourcelogo);
                        intent.putExtra("viedourl", ((NewEntity) adapter.getItem(p)).videourl);
                        intent.putExtra("time", ((NewEntity) adapter.getItem(p)).publishtime);
                        intent.putExtra("click", ((NewEntity) adapter.getItem(p)).clicks);
                        intent.putExtra("category", ((NewEntity) adapter.getItem(p)).category);
                        intent.putExtra("newssn", ((NewEntity) adapter.getItem(p)).newssn);
                        intent.putExtra("showownpage",((NewEntity) adapter.getItem(p)).showownpage);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void initData() {

        retrofit = AppHelper.getRetrofit(this, "News/", 1, false);
        newsApi = retrofit.create(ApiService.class);

        // Re-read in onResume; this first value is passed to the adapter by the first page load.
        userId = AppHelper.getUserId(this);

        //计算配图大小
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // A third of the screen minus 8 dp and 1 dp; on a 1080 px screen where these convert to 24
        // and 3 px, the width is 360 - 24 - 3 = 333 and the height (int) (333 * 0.7) = 233.
        itemWidth = (screenWidth / 3) - DensityUtils.dip2px(this, 8) - DensityUtils.dip2px(this, 1);
        imageHeight = (int) (itemWidth * 0.7);

        //初始化数据
        titleBar.setBackgroundColor(Color.argb(0, 234, 90, 81));
        // Starts in the same transparent, light-background look that onScroll uses when the list
        // is at its top.
        titleText.setTextColor(Color.argb(0, 255, 255, 255));
        registrationId = UmengRegistrar.getRegistrationId(this);

        followLayout.setBackgroundResource(R.drawable.linearlayout_fillet9);
        backIcon.setImageResource(R.drawable.back);
        followText.setTextColor(getResources().getColor(R.color.text_color));

        sourceId = getIntent().getLongExtra("sourceid", -1);
        sourceLogo = getIntent().getStringExtra("sourcelogo");
        sourceName = getIntent().getStringExtra("sourcename");
        sourceDesc = getIntent().getStringExtra("sourcedesc");
        orderSn = getIntent().getLongExtra("ordersn", -1);

        //查询关注状态
        applyBrightness();

        // Must be read before any unfollow response, which puts it in the result intent.
        position = getIntent().getIntExtra("position", -1);

        // hasAttention is still false here, so the button first reads as not followed until the
        // follow-state reply arrives.
        updateFollowButton();

        listView.setFocusable(false);

        //获取公众号信息
        newsApi.getSourceInfo(sourceId).enqueue(new Callback<ApiResult<FollowEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<FollowEntity>> call, Response<ApiResult<FollowEntity>> response) {
                // A successful reply replaces the intent's logo, name and description and fills
                // the title, header name, intro and logo; a failure leaves those views unset.
                if (response.code() == 200) {
                    if (response.body().isSuccess) {
                        sourceLogo = response.body().data.sourcelogo;
                        Glide.with(getApplicationContext())
                                .load(sourceLogo)
                                .into(logoView);
                        sourceName = response.body().data.sourcename;
                        titleText.setText(sourceName);
                        nameText.setText(sourceName);
                        sourceDesc = response.body().data.sourcedesc;
                        introText.setText(sourceDesc);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult<FollowEntity>> call, Throwable t) {

            }

        });



        //下拉刷新
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The library's default check lets a pull start only when the list cannot scroll
                // further up.
                return PtrDefaultHandler.
                        checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // An empty list has no lastOrderSn to refresh from, so the gesture closes right
                // away.
                if (newsList != null && newsList.size() > 0) {
                    newsApi.getLatestSourceNews(sourceId, lastOrderSn).enqueue(new Callback<ApiResult<List<NewEntity<EXTEntity>>>>() {
                        @Override
                        public void onResponse(Call<ApiResult<List<NewEntity<EXTEntity>>>> call,
                                               Response<ApiResult<List<NewEntity<EXTEntity>>>> response) {
                            if (response.code() == 200) {
                                if (response.body().isSuccess) {
                                    if (response.body().data.size() != 0) {
                                        // A zero tag keeps lastTag, while a non-zero tag passes
                                        // the data to onRefreshClearData and resets the paging
                                        // cursor to that tag.
                                        if (response.body().tag == 0) {
                                            adapter.onRefreshAddData(response.body().data);
                                        } else {
                                            adapter.onRefreshClearData(response.body().data);
                                            lastTag = response.body().tag;
                                        }
                                        // Moves the newest-item marker so the next refresh asks
                                        // only for items after these.
                                        lastOrderSn = response.body().data.get(0).ordersn;
                                    }
                                } else {
                                    showToast(SourceInfoActivity.this, response.body().errorMessage);
                                }
                            }
                            // Called on every response path and on failure so the refresh header
                            // always closes.
                            frame.refreshComplete();
                        }

                        @Override
                        public void onFailure(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Throwable t) {
                            frame.refreshComplete();
                        }
                    });
                } else {
                    frame.refreshComplete();
                }
            }
        });
        //设置下拉刷新参数
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the library refreshes when the finger is released past 1.2
        // header heights, not while still pulling, and keeps the header shown until
        // refreshComplete.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // Runs last so the refresh handler is configured before any data arrives.
        loadSourceNews(0);
    }

    private void initViews() {
        inflater = LayoutInflater.from(this);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.act_sourceinfo_pcfl);

        // The header's views are looked up inside headerView, which onCreate must inflate before
        // this method runs.
        infoLayout = headerView.findViewById(R.id.act_sourceinfo_rlayoutinfo);

        listView = (ListView) findViewById(R.id.act_sourceinfo_lv);

        // The header becomes adapter position 0, which is why onItemClick subtracts one and
        // itemSizes includes it.
        listView.addHeaderView(headerView);

        titleBar= findViewById(R.id.act_sourceinfo_rlayouttitlebar);
        titleText = (TextView) findViewById(R.id.act_sourceinfo_tvtitle);
        followLayout = findViewById(R.id.act_sourceinfo_layoutguanzhu);
        backLayout= findViewById(R.id.act_sourceinfo_layoutback);
        backIcon = (ImageView) findViewById(R.id.act_sourceinfo_ivback);
        followText = (TextView) findViewById(R.id.act_sourceinfo_tvguanzhu);
        logoView = (RoundedImageView) headerView.findViewById(R.id.act_sourceinfo_rivIcon);
        introText = (TextView) headerView.findViewById(R.id.act_sourceinfo_tvIntroduction);
        nameText = (TextView) headerView.findViewById(R.id.act_sourceinfo_tvName);


        // The footer's loadingmore_dibu layout is both the visible spinner and the in-progress
        // flag for load-more.
        footerView = inflater.inflate(R.layout.loadingmore, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadingmore_dibu);
        listView.addFooterView(footerView);

        //设置监听器
        footerView.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
    }

    /**
     * Called after each change of hasAttention, which is always set first.
     */
    private void updateFollowButton() {
        if (hasAttention) {
            followText.setText("已关注");
        } else {
            followText.setText("关注");
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // When the video player takes the back press, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_sourceinfo_layoutback:
                finish();
                break;
            case R.id.act_sourceinfo_layoutguanzhu:
                // With no logged-in user, the user is told to log in and sent to
                // LoginAndRegisterActivity; onResume then reloads the user id.
                if (userId == -1) {
                    showToast(this, "请先登录");
                    startActivity(new Intent(this, LoginAndRegisterActivity.class));
                } else {
                    if (hasAttention) {
                        // An unfollow changes state only after a 200 with a successful body;
                        // failures and other codes leave the button unchanged.
                        newsApi.cancelAttention(userId, sourceId).enqueue(new Callback<ApiResult>() {

                            @Override
                            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                if (response.code() == 200) {
                                    if (response.body().isSuccess) {
                                        hasAttention = false;
                                        updateFollowButton();

                                        //返回取消关注的位置
                                        Intent intent = new Intent();
                                        // Returns the intent's position as "p" with RESULT_OK so
                                        // the caller can act on the unfollowed entry.
                                        intent.putExtra("p", position);
                                        setResult(RESULT_OK, intent);

                                    } else {
                                        showToast(SourceInfoActivity.this, response.body().errorMessage);
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<ApiResult> call, Throwable t) {

                            }

                        });
                    } else {
                        newsApi.addAttention(userId, sourceId).enqueue(new Callback<ApiResult>() {

                            @Override
                            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                if (response.code() == 200) {
                                    if (response.body().isSuccess) {
                                        hasAttention = true;
                                        updateFollowButton();
                                        // Following again replaces any earlier RESULT_OK with
                                        // RESULT_CANCELED, so the caller sees no unfollow.
                                        setResult(RESULT_CANCELED);
                                    } else {
                                        showToast(SourceInfoActivity.this, response.body().errorMessage);
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<ApiResult> call, Throwable t) {

                            }

                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set in onCreate before initData, because the follow-state query started there sends it.
     */
    private String pushToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局文件.
        setContentView(R.layout.act_sourceinfo);

        // Inflated before initViews, which looks up the header's views and adds it to the list.
        headerView = LayoutInflater.from(this).inflate(R.layout.act_top_soureinfo, null);

        PushAgent.getInstance(this).onAppStart();

        pushToken = UmengRegistrar.getRegistrationId(this);
        // The order matters: views must exist before initData touches them, and setupListeners
        // needs the list with its header already attached.
        initViews();
        initData();
        setupListeners();
    }

    @Override
    String getPageName() {
        return "个人详情";
    }

    @Override
    protected void onPause() {
        // Releases every video when the screen leaves the foreground.
        super.onPause();
        /**
         * 释放所有视频
         */
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the user id and follow state on each return, for example after logging in from
        // the follow button, and redraws the list.
        userId = AppHelper.getUserId(this);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            applyBrightness();
        }
    }

}
