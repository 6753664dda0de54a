/*
 * Shows the full list of revelation posts with a blurred header, follow and post counts, a follow
 * toggle, pull-to-refresh for newer items and load-more at the bottom. onCreate calls findViews
 * and then loadBrightness, which builds the service, requests header info, wires the follow
 * button, adapter, scroll listener and refresh handler, and finally loads the first page. Paging
 * keeps two cursors: maxSn, set by the first page and by refreshes and sent to
 * getLatestRevelation, and minSn, updated by every non-empty page and sent by loadPage for later
 * pages. attentionState, filled by getRevelationInfo and flipped after follow calls succeed, picks
 * both the button's next call and its label. onResume requests the header info again.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.roundview.RoundTextView;
import com.umeng.message.UmengRegistrar;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.bean.StatusEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.NewsAdapter;
import com.fenbenia.hundredthousandplus.app.ui.utils.BlurUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 全部爆料页
 */

public class AllBrokeNewsActivity extends BaseCompatActivity implements View.OnClickListener {

    private RoundTextView attentionButton;
    /**
     * Never reassigned, so every loadPage(flag) call requests the first page.
     */
    private int flag = 0;
    private LinearLayout backLayout;
    private ImageView bgImage;
    private TextView attentionCountView, postCountView;
    private TextView errorText;
    private ImageView errorImage;
    /**
     * Its visibility doubles as the "load in progress" flag: loadPage shows it, and the scroll
     * listener will not start another load while it is visible.
     */
    private LinearLayout loadingFooter;
    //用户id
    private long userId;
    /**
     * Stays 0 until getRevelationInfo succeeds; follow calls made before then send 0.
     */
    private long sourceId;

    private ListView listView;
    private NewsAdapter adapter;
    private int lastVisiblePos;
    /**
     * Still null when the adapter is created; replaced by the data from each successful first-page
     * load.
     */
    private List<NewEntity<StatusEntity>> newsList;
    private View footerView;
    private LayoutInflater inflater;

    private LinearLayout noDataLayout;
    //加载图标
    private AnimationDrawable loadingAnimation;

    //接口服务
    private ApiService service;
    //接口模型
    private Retrofit retrofit;
    //UM推送以后返回的deviceToken
    private String registrationId;
    /**
     * 用户当前版本的最大的编号
     */
    private long maxSn;
    /**
     * 用户当前最小的编号
     */
    private long minSn;
    /**
     * 0 means not following and any other value means following; updateAttentionButton and the
     * follow click both branch on it.
     */
    private int attentionState;
    private PtrClassicFrameLayout refreshLayout;

    @Override
    String getPageName() {
        return "全部爆料";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelToast();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_allbrokennews);
        findViews();
        loadBrightness();
    }

    //加载页面
    private void loadPage(final int page) {
        // Every call builds and starts a new frame animation, which becomes the error image's
        // background on the online path.
        applyBrightness();
        loadingFooter.setVisibility(View.VISIBLE);
        //网络状态
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(this, R.string.network_error);
            loadingFooter.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.network_error);
            errorImage.setBackground(getResources().getDrawable(R.drawable.pagenodata));
        } else {
            errorText.setVisibility(View.GONE);
            errorImage.setBackground(loadingAnimation);
            // The first page sends 0 as the cursor and later pages send minSn, so each load-more
            // continues below the oldest item already shown. The -1L and the registration id are
            // passed as they stand.
            service.getPageRevelation(-1L, page == 0 ? 0 : minSn, registrationId)
                    .enqueue(new Callback<ApiResult<List<NewEntity<StatusEntity>>>>() {
                                 @Override
                                 public void onFailure(Call<ApiResult<List<NewEntity<StatusEntity>>>> call, Throwable t) {
                                     loadingFooter.setVisibility(View.GONE);
                                     showToast(AllBrokeNewsActivity.this, R.string.request_failure);
                                     errorText.setVisibility(View.VISIBLE);
                                     errorText.setText(R.string.request_failure);
                                     errorImage.setBackground(getResources().getDrawable(R.drawable.pagenodata));
                                 }

                                 @Override
                                 public void onResponse(Call<ApiResult<List<NewEntity<StatusEntity>>>> call, Response<ApiResult<List<NewEntity<StatusEntity>>>> response) {
                                     if (response.code() == 200) {
                                         if (response.body().isSuccess) {
                                             // An empty data list leaves the adapter and both
                                             // cursors unchanged, so nothing visible happens.
                                             if (response.body().data.size() != 0) {
                                                 // Page 0 replaces the whole list and resets maxSn
                                                 // for pull-to-refresh. Any other page value appends
                                                 // through onLoadMoreAddData.
                                                 if (page == 0) {
                                                     newsList = response.body().data;
                                                     adapter.setData(newsList);
                                                     adapter.notifyDataSetChanged();
                                                     // The conditional yields maxsn in both branches: a
                                                     // response maxsn of 0 stores 0, and 57 stores 57.
                                                     maxSn = response.body().maxsn == 0 ? 0 : response.body().maxsn;
                                                 } else {
                                                     adapter.onLoadMoreAddData(response.body().data);
                                                 }
                                                 minSn = response.body().minsn == 0 ? 0 : response.body().minsn;
                                             }
                                         } else {
                                             showToast(AllBrokeNewsActivity.this, response.body().errorMessage, Toast.LENGTH_SHORT);
                                         }
                                     }
                                     // Runs for every 200 or non-200 response, re-enabling
                                     // load-more; the failure path above hides the footer too.
                                     loadingFooter.setVisibility(View.GONE);
                                 }

                             }
                    );
        }
    }

    /**
     * Builds a looping six-frame animation of 350 ms per frame in the order 004, 003, 002, 001,
     * 002, 003, so one full cycle lasts 6 × 350 = 2100 ms.
     */
    private void applyBrightness() {
        //加载动画初始化
        loadingAnimation = new AnimationDrawable();
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.newsnodata004), 350);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.newsnodata003), 350);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.newsnodata002), 350);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.newsnodata001), 350);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.newsnodata002), 350);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.newsnodata003), 350);
        loadingAnimation.setOneShot(false);
        //开始动画
        if (loadingAnimation != null && !loadingAnimation.isRunning())
            loadingAnimation.start();

    }

    //加载页面数据
    private void loadBrightness() {
        userId = AppHelper.getUserId(this);
        // temp is fixed at "2" and is not empty, so blurStraight parses to 2 and is passed to
        // BlurUtils.toBlur.
        String temp = "2";
        int blurStraight = TextUtils.isEmpty(temp) ? 0 : Integer.parseInt(temp);
        //背景图片获取
        Bitmap bitmap = BlurUtils.toBlur(BitmapFactory.decodeResource(getResources(), R.drawable.testdata), blurStraight);
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgImage.setImageBitmap(bitmap);
        // Sent with every page request in loadPage; refreshes do not send it.
        registrationId = UmengRegistrar.getRegistrationId(this);
        retrofit = AppHelper.getRetrofit(this, "News/", 1, false);
        service = retrofit.create(ApiService.class);

        //加载爆料信息
        loadRevelationInfo();
        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The call is chosen from the current state: 0 follows and anything else
                // unfollows. State and label change only on a successful 200 response. Failures
                // are silent, so a repeat tap retries the same call.
                if (attentionState == 0) {
                    service.addAttention(userId, sourceId).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            if (response.code() == 200) {
                                if (response.body().isSuccess) {
                                    attentionState = 1;
                                    updateAttentionButton();
                                    showToast(AllBrokeNewsActivity.this, "关注成功", Toast.LENGTH_SHORT);

                                }
                            }
                        }
                    });
                } else {
                    service.cancelAttention(userId, sourceId).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            if (response.code() == 200) {
                                if (response.body().isSuccess) {
                                    attentionState = 0;
                                    updateAttentionButton();
                                    showToast(AllBrokeNewsActivity.this, "取消关注成功", Toast.LENGTH_SHORT);

                                }
                            }
                        }
                    });
                }
            }
        });
        adapter = new NewsAdapter(this, newsList);
        // An empty adapter hides the pull-to-refresh layout and shows the no-data layout; tapping
        // that layout reloads the first page through onClick.
        adapter.setOnListViewIsNull(new NewsAdapter.OnEmptyListener() {
            @Override
            public void isNull(boolean is) {
                refreshLayout.setVisibility(is ? View.GONE : View.VISIBLE);
                noDataLayout.setVisibility(is ? View.VISIBLE : View.GONE);
            }
        });
        listView.setAdapter(adapter);
        // Load-more fires only when scrolling stops with the last row visible. getCount includes
        // the footer view added in findViews, so the footer itself must be on screen. A hidden
        // loadingFooter is also required, which blocks a second request while one is pending.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisiblePos = firstVisibleItem + visibleItemCount - 1;
            }

            @Override

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastVisibleItem = view.getLastVisiblePosition();
                // 当停止滚动时 当滚动的最后一个就是列表中的最后一个数据时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastVisibleItem == (view.getCount() - 1)
                        && loadingFooter.getVisibility() != View.VISIBLE) {
                    // Any non-zero page makes loadPage page by minSn instead of starting over.
                    loadPage(1);
                }
            }
        });
        footerView.setOnClickListener(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Asks for items newer than maxSn. New items are prepended only when tag is 0, but
                // maxSn advances for any non-empty reply. refreshComplete runs on both success and
                // failure so the header always closes.
                service.getLatestRevelation(-1L, maxSn)
                        .enqueue(new Callback<ApiResult<List<NewEntity<StatusEntity>>>>() {
                                     @Override
                                     public void onFailure(Call<ApiResult<List<NewEntity<StatusEntity>>>> call, Throwable t) {
                                         frame.refreshComplete();
                                     }

                                     @Override
                                     public void onResponse(Call<ApiResult<List<NewEntity<StatusEntity>>>> call, Response<ApiResult<List<NewEntity<StatusEntity>>>> response) {
                                         if (response.code() == 200) {
                                             if (response.body().isSuccess) {
                                                 if (response.body().data.size() != 0) {
                                                     if (null != adapter) {
                                                         if (response.body().tag == 0) {
                                                             adapter.onRefreshAddData(response.body().data);
                                                         }
                                                         maxSn = response.body().maxsn;
                                                     }
                                                 }
                                             }
                                         }
                                         frame.refreshComplete();
                                     }
                                 }

                        );
            }
        });

        refreshLayout.setLastUpdateTimeRelateObject(this);
        //resistance - 阻力系数
        refreshLayout.setResistance(1.7f);
        // ratioOfHeaderHeightToRefresh设置松开刷新时，下拉到Header高度的百比分
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        //durationToClose - 刷新完成后，header返回到初始位置的时间(ms)
        refreshLayout.setDurationToClose(200);
        // durationToCloseHeader回弹时间
        refreshLayout.setDurationToCloseHeader(1000);
        //pullToRefresh – 刷新的操作是在释放时还是刚到达时就开始刷新
        refreshLayout.setPullToRefresh(false);
        //keepHeaderWhenRefresh – RefreshHeader被固定到头部
        refreshLayout.setKeepHeaderWhenRefresh(true);
        //默认加载第一页
        loadPage(flag);

    }

    /**
     * Fills the header counts and follow state. hasattention arrives as a string and is parsed
     * with Integer.parseInt before the label is updated. sourceId is stored last and is what the
     * follow calls send.
     */
    private void loadRevelationInfo() {
        service.getRevelationInfo(userId).enqueue(new Callback<ApiResult<EXTEntity>>() {
            @Override
            public void onFailure(Call<ApiResult<EXTEntity>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<ApiResult<EXTEntity>> call, Response<ApiResult<EXTEntity>> response) {
                if (response.code() == 200) {
                    if (response.body().isSuccess) {
                        attentionCountView.setText(response.body().data.attentioncount + "人关心");
                        postCountView.setText(response.body().data.revelationcount + "帖子");
                        attentionState = Integer.parseInt(response.body().data.hasattention);
                        updateAttentionButton();
                        sourceId = response.body().data.sourceid;
                    }
                }
            }
        });
    }

    /**
     * The footer is added here, before loadBrightness calls setAdapter, which older Android
     * versions require for footer views.
     */
    private void findViews() {
        listView = (ListView) findViewById(R.id.act_allBrokeNews_lv);
        inflater = LayoutInflater.from(this);
        footerView = inflater.inflate(R.layout.loadingmore, null);
        footerView = inflater.inflate(R.layout.loadingmore, null);
        loadingFooter = (LinearLayout) footerView.findViewById(R.id.loadingmore_dibu);
        listView.addFooterView(footerView);
        backLayout = (LinearLayout) findViewById(R.id.act_allBrokeNews_layoutBack);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bgImage = (ImageView) findViewById(R.id.act_allBrokeNews_ivbg);
        attentionCountView = (TextView) findViewById(R.id.act_allBrokeNews_tvGuanXin);
        postCountView = (TextView) findViewById(R.id.act_allBrokeNews_tvTieZi);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.act_allbrokenews_pcfl);
        attentionButton = (RoundTextView) findViewById(R.id.act_allbrokenews_rtvguanzhu);
        noDataLayout = (LinearLayout) findViewById(R.id.act_allBrokeNews_layoutnodata);
        // Handled by onClick below, which retries the first page.
        noDataLayout.setOnClickListener(this);
        errorText = (TextView) findViewById(R.id.act_allBrokeNews_tvError);
        errorImage = (ImageView) findViewById(R.id.act_allBrokeNews_pbError);
    }

    private void updateAttentionButton() {
        if (attentionState == 0) {
            attentionButton.setText("关注");
        } else {
            attentionButton.setText("已关注");
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.act_allBrokeNews_layoutnodata:
                loadPage(flag);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This also runs right after onCreate, so on first open the header info is requested from
        // both places. After returning from another screen, it refreshes the counts and follow
        // state.
        loadRevelationInfo();

    }
}
