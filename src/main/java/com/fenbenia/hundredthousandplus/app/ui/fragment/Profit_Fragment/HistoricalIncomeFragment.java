/*
 * Shows the signed-in user's earnings history as a paged list that grows when the user swipes up,
 * and opens a detail or article screen for a tapped row. onCreateView builds the view once: it
 * wires the views, registers a day/night broadcast receiver and runs initData, which creates the
 * API service, requests the first page and attaches a new adapter. onResume runs initData again,
 * so each resume requests page zero and builds a new adapter. Pages are chained through pageTag: a
 * first load sends 0, each non-empty answer stores its tag, and the next load-more sends that tag
 * back. The adapter's empty callback swaps the list for the no-data panel, and tapping that panel
 * retries the first page when the network is up.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment.Profit_Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.application.AppInitialization;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.UserEarningEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.DetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.EarningHistoryAdapter;
import com.fenbenia.hundredthousandplus.app.ui.fragment.BaseFragment;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HistoricalIncomeFragment extends BaseFragment implements View.OnClickListener, OnLoadMoreListener {
    private View rootView;
    /**
     * Handed to the adapter when it is built; the fragment never adds rows to it directly, since
     * new rows go through adapter.setData and onLoadMoreData.
     */
    private List<UserEarningEntity> dataList = new ArrayList<>();
    private Context context;

    private ListView listView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private EarningHistoryAdapter adapter;

    private Retrofit retrofit;
    private ApiService service;
    private int userId;
    /**
     * Paging cursor taken from the last non-empty answer; load type 0 ignores it and sends 0.
     */
    private long pageTag;
    /**
     * True while a load-more request is waiting for its answer.
     */
    private boolean isLoadingMore;

    private LinearLayout noDataLayout;
    private TextView errorTextView;
    private ImageView errorImageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the tree is cached, the inflate, view wiring, receiver registration and first
        // load happen once per fragment instance; later calls return the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_historicalincome, container, false);
            // Must run before initData, which uses listView and whose loadData touches the error
            // views straight away.
            initViews();
            registerBoradcastReceiver();
            initData();
        }
        return rootView;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected String getPageName() {
        return "历史收益";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made on the first onCreateView.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Load type 0 fetches the first page and replaces the rows; any other value sends pageTag and
     * appends the answer.
     */
    private void loadData(final int loadType) {
        showLoadingAnimation();
        // Example: the first load sends 0 and the answer carries tag 57; the next load-more sends
        // 57.
        service.getPageUserEarning(userId, loadType == 0 ? 0 : pageTag).enqueue(new Callback<ApiResult<List<UserEarningEntity>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<UserEarningEntity>>> call, Response<ApiResult<List<UserEarningEntity>>> response) {
                // Cleared before the detach check so that a late answer still frees later
                // load-mores.
                if (loadType != 0) {
                    isLoadingMore = false;
                }
                // A detached fragment has no activity, so the method returns before any view or
                // resource is touched.
                if (getActivity() == null) {
                    return;
                }
                if (response.code() == 200) {
                    if (response.body().isSuccess) {
                        // Only a non-empty page moves the cursor, so after an empty load-more the
                        // next swipe asks for the same page again.
                        if (response.body().data.size() > 0) {
                            pageTag = response.body().tag;
                        }
                        if (loadType != 0) {
                            adapter.onLoadMoreData(response.body().data);
                        } else {
                            // An empty first page shows the no-data text; an empty load-more just
                            // appends nothing.
                            if (response.body().data.size() == 0) {
                                showError(R.string.nodata);
                            } else {
                                // Rows are built for the current day/night type, and
                                // updateDayNight then repaints the list background to match.
                                adapter.setData(response.body().data, AppHelper.getDntype(context));
                                adapter.notifyDataSetChanged();
                                updateDayNight();
                            }
                        }

                    } else {
                        // A failure reported by the server only raises a toast and leaves the
                        // error views as they are.
                        showToast(getActivity(), response.body().errorMessage);
                    }
                } else {
                    showError(R.string.network_error);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<UserEarningEntity>>> call, Throwable t) {
                if (loadType != 0) {
                    isLoadingMore = false;
                }
                if (getActivity() == null) {
                    return;
                }
                // Same text and image that showError(R.string.network_error) sets.
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText(R.string.network_error);
                errorImageView.setBackground(getResources().getDrawable(R.drawable.pagenodata));
            }
        });
    }

    //错误时或者获取没数据的时候
    private void showError(int textId){
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(textId);
        errorImageView.setBackground(getResources().getDrawable(R.drawable.pagenodata));
    }

    private void initData() {
        // The application instance, so the network check and toast in onClick do not depend on the
        // hosting activity.
        context = AppInitialization.getInstance();
        retrofit = AppHelper.getRetrofit(getActivity(), "News/", 1, false);
        service = retrofit.create(ApiService.class);
        userId = AppHelper.getUserId(getActivity());
        // The request is only queued here; Retrofit delivers its callback later on the main
        // thread, by which time the adapter below has been created.
        loadData(0);
        adapter = new EarningHistoryAdapter(getActivity(), dataList);
        // Called with true when the adapter has no rows, which hides the list and shows the
        // tappable no-data panel.
        adapter.setOnListViewIsNull(new EarningHistoryAdapter.OnListViewIsNullListener() {
            @Override
            public void isNull(boolean isNull) {
                swipeToLoadLayout.setVisibility(isNull ? View.GONE : View.VISIBLE);
                noDataLayout.setVisibility(isNull ? View.VISIBLE : View.GONE);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The double-click guard keeps one tap from starting two screens.
                if (!ClickUtils.isFastDoubleClick()) {
                    Intent intent = null;
                    //判断是进入详情页还是进入文章页
                    if (((UserEarningEntity) adapter.getItem(position)).showownpage == 0) {
                        intent = new Intent(getActivity(), DetailsActivity.class);
                    } else {
                        intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                    }
                    if (intent != null) {
                        // newssn goes under both "newsid" and "newssn"; newurl and title are
                        // joined to "" so a null field arrives as the text "null".
                        intent.putExtra("newsid", ((UserEarningEntity) adapter.getItem(position)).newssn);
                        intent.putExtra("ordersn", ((UserEarningEntity) adapter.getItem(position)).ordersn);
                        intent.putExtra("newurl", "" + ((UserEarningEntity) adapter.getItem(position)).newsurl);
                        intent.putExtra("title", "" + ((UserEarningEntity) adapter.getItem(position)).title);
                        intent.putExtra("source", ((UserEarningEntity) adapter.getItem(position)).source);
                        intent.putExtra("sourceid", ((UserEarningEntity) adapter.getItem(position)).sourceid);
                        intent.putExtra("sourcelogo", ((UserEarningEntity) adapter.getItem(position)).sourcelogo);
                        intent.putExtra("click", ((UserEarningEntity) adapter.getItem(position)).clicks);
                        intent.putExtra("newssn", ((UserEarningEntity) adapter.getItem(position)).newssn);
                        intent.putExtra("showownpage", ((UserEarningEntity) adapter.getItem(position)).showownpage);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.frag_historcalincome_stll);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.frag_historcalinecome_layoutnodata);

        swipeToLoadLayout.setOnLoadMoreListener(this);
        noDataLayout.setOnClickListener(this);

        errorTextView = (TextView) rootView.findViewById(R.id.frag_historcalincome_tvError);
        errorImageView = (ImageView) rootView.findViewById(R.id.frag_historcalincome_pbError);

        guanZhu();
    }

    /**
     * Reads closeGZ from the userinfo preferences, with 0 when the key is absent.
     */
    public void guanZhu() {
        SharedPreferences userinfo = getActivity().getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userinfo.edit();
        int closeGZ = userinfo.getInt("closeGZ", 0);
    }

    @Override
    public void onClick(View v) {
        // Only the no-data panel is handled; the retry runs only with a network, otherwise a toast
        // is shown.
        switch (v.getId()) {
            case R.id.frag_historcalinecome_layoutnodata:
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(context, R.string.no_network);
                } else {
                    loadData(0);
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Posting defers the load to the next main-loop pass; the loading-more flag is cleared
        // right after the request is queued, not when it answers. A load more that comes while
        // another is still waiting is skipped.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (isLoadingMore) {
                    swipeToLoadLayout.setLoadingMore(false);
                    return;
                }
                isLoadingMore = true;
                loadData(1);
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }

    //适时刷新历史收益页面
    @Override
    public void onResume() {
        super.onResume();
        // Reloads page zero and rebuilds the adapter on every resume, including the first one
        // right after onCreateView.
        initData();
    }

    //动态注册广播
    public void registerBoradcastReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only the "nightorday" action is received; it triggers a repaint in the current theme.
        filter.addAction("nightorday");
        getActivity().registerReceiver(receiver, filter);
    }

    private void updateDayNight() {
        // Only types 0 and 1 repaint; -1 and any other value leave the colours as they are.
        if (adapter != null && AppHelper.getDntype(getActivity()) != -1) {
            if (AppHelper.getDntype(getActivity()) == 0) {
                adapter.updateDayOrNight(0);
                listView.setBackgroundColor(getResources().getColor(R.color.bgc_day));
            } else if (AppHelper.getDntype(getActivity()) == 1) {
                adapter.updateDayOrNight(1);
                listView.setBackgroundColor(getResources().getColor(R.color.night_line));
            }
        }
    }

    /**
     * Created with the fragment, so it already exists when onCreateView registers it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("nightorday")) {
                updateDayNight();
            }
        }
    };

    /**
     * Runs before every request: the error image shows the loading animation and the error text is
     * hidden until a result replaces them.
     */
    private void showLoadingAnimation() {
        AnimationDrawable loadingAnimation = AppHelper.animationLoad(getActivity());
        errorImageView.setBackground(loadingAnimation);
        errorTextView.setVisibility(View.GONE);
    }
}
