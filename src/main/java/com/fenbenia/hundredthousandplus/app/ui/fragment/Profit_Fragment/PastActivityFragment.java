/*
 * Shows a paged list of activities requested with the push registration id, supports swipe-up
 * load-more and pull-down refresh, and opens a detail or article screen for a tapped row. Two
 * cursors are kept: pageTag, which points to the next older page and is sent by load-more, and
 * latestActivitySn, the serial of the newest row, which refresh sends to getLatestActivity. A
 * refresh answer with tag 0 goes to onRefreshAddData and leaves pageTag alone. A non-zero tag goes
 * to onRefreshClearData and becomes the new pageTag. onResume and onPause mark analytics page
 * start and end, and onPause also releases playing videos.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.mobstat.StatService;
import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ActivityEntity;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.DetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.ActivityAdapter;
import com.fenbenia.hundredthousandplus.app.ui.dialog.LoadingDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PastActivityFragment extends Fragment implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    private View rootView;
    private List<ActivityEntity> dataList = new ArrayList<>();

    private ListView listView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private ActivityAdapter adapter;

    private Retrofit retrofit;
    private ApiService service;
    /**
     * Sent by load-more; the first page always asks with 0 instead.
     */
    private long pageTag;
    /**
     * Serial of the first row of the latest first-page or refresh answer; 0 until the first page
     * arrives.
     */
    private long latestActivitySn;
    /**
     * Read from the push agent in initData and sent with every page request.
     */
    private String registrationId;
    private LoadingDialog loadingDialog;

    private LinearLayout noDataLayout;
    private TextView errorTextView;
    private ImageView errorImageView;

    private AnimationDrawable loadingAnimation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached tree keeps setup, receiver registration and the first load to once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_pastactivity, container, false);
            initViews();
            initData();
            registerBoradcastReceiver();
            // Runs after initData so the adapter exists; the null check in updateDayNight would
            // otherwise skip the repaint.
            updateDayNight();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done on the first onCreateView.
        getActivity().unregisterReceiver(receiver);
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.frag_pastactivity_stll);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.frag_pastactivity_layoutnodata);

        errorTextView = (TextView) rootView.findViewById(R.id.frag_pastactivity_tvError);
        errorImageView = (ImageView) rootView.findViewById(R.id.frag_pastactivity_pbError);

        noDataLayout.setOnClickListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipeToLoadLayout.setOnRefreshListener(this);

        guanZhu();
    }

    //加载数据
    private void loadData(final int loadType) {
        // Each request starts by hiding the error text and putting the loading animation in the
        // error image.
        errorTextView.setVisibility(View.GONE);
        AnimationDrawable loadingAnimation = AppHelper.animationLoad(getActivity());
        errorImageView.setBackground(loadingAnimation);
        service.getPageActivity(loadType == 0 ? 0 : pageTag, registrationId).enqueue(new Callback<ApiResult<List<ActivityEntity>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<ActivityEntity>>> call, Response<ApiResult<List<ActivityEntity>>> response) {
                if (getActivity() == null) {
                    return;
                }
                Log.e("Sd", response.code() + "/");
                // A non-200 status sets only the error text; the image keeps the loading
                // animation, and the swipe layout's loading state is not reset in this branch.
                if (response.code() != 200) {
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText(R.string.network_error);
                } else {
                    if (response.code() == 200) {
                        errorTextView.setVisibility(View.GONE);
                        AnimationDrawable loadingAnimation = AppHelper.animationLoad(getActivity());
                        errorImageView.setBackground(loadingAnimation);
                        if (response.body().isSuccess) {
                            Log.e("Sd", response.body().data.size() + "/");
                            // An empty first page shows the no-data text and image; an empty
                            // load-more changes nothing, and pageTag stays put.
                            if (response.body().data.size() == 0) {
                                if (loadType == 0) {
                                    errorTextView.setVisibility(View.VISIBLE);
                                    errorTextView.setText(R.string.nodata);
                                    errorImageView.setBackground(getResources().getDrawable(R.drawable.pagenodata));
                                }
                            } else {
                                if (loadType == 0) {
                                    // Rows are set with theme 0, and updateDayNight then repaints
                                    // them in the stored theme.
                                    adapter.setData(response.body().data, 0);
                                    updateDayNight();
                                    adapter.notifyDataSetChanged();
                                    // The first row is taken as the newest, and refresh asks for
                                    // rows after it.
                                    latestActivitySn = response.body().data.get(0).activitysn;
                                } else if(adapter == null){
                                    adapter.setData(response.body().data, 0);
                                    updateDayNight();
                                    adapter.notifyDataSetChanged();
                                    latestActivitySn = response.body().data.get(0).activitysn;
                                }else {
                                    // A load-more adds the rows after the current ones.
                                    adapter.onLoadMoreData(response.body().data);
                                }
                                // Any non-empty answer moves the cursor. For example, if a first
                                // page returns tag 300, the next swipe asks with 300.
                                pageTag = response.body().tag;
                            }
                        }
                    }
                    // Stops the load-more indicator for every 200 answer, whatever its body holds.
                    swipeToLoadLayout.setLoadingMore(false);
                }

            }

            @Override
            public void onFailure(Call<ApiResult<List<ActivityEntity>>> call, Throwable t) {
                // Cleared before the detach check so the indicator stops even if the fragment has
                // gone.
                swipeToLoadLayout.setLoadingMore(false);
                if (getActivity() == null) {
                    return;
                }
                errorTextView.setVisibility(View.VISIBLE);
                // Shows request_failure here, while a non-200 status shows network_error.
                errorTextView.setText(R.string.request_failure);
                errorImageView.setBackground(getResources().getDrawable(R.drawable.pagenodata));
            }
        });
    }

    private void initData() {
        // The agent is enabled with debug mode on, and its registration id is read before the
        // first request, because loadData sends it.
        PushAgent mPushAgent = PushAgent.getInstance(getActivity());
        mPushAgent.setDebugMode(true);
        mPushAgent.enable();
        registrationId = mPushAgent.getRegistrationId();
        retrofit = AppHelper.getRetrofit(getActivity(), "News/", 1, false);
        service = retrofit.create(ApiService.class);
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
        // Only queued; the callback runs later on the main thread, after the adapter below is set.
        loadData(0);
        adapter = new ActivityAdapter(getActivity(), dataList);
        // Called with true when the adapter is empty, which swaps the list for the tappable
        // no-data panel.
        adapter.setOnListViewIsNull(new ActivityAdapter.OnEmptyListener() {
            @Override
            public void isNull(boolean empty) {
                swipeToLoadLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
                noDataLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!ClickUtils.isFastDoubleClick()){
                    // One entity is fetched and used for every extra, unlike the repeated getItem
                    // calls in the history list.
                    ActivityEntity activityBean = (ActivityEntity) adapter.getItem(position);
                    Intent intent = null;
                    // A showownpage of 0 opens DetailsActivity; any other value opens
                    // ArticleDetailsActivity.
                    if(activityBean.showownpage==0){
                        intent = new Intent(getActivity(), DetailsActivity.class);
                    }else{
                        intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                    }
                    if(intent != null){
                        // Same extra keys as the history list: newssn goes under "newsid" and
                        // "newssn", and "" + null gives the text "null".
                        intent.putExtra("newsid",activityBean.newssn);
                        intent.putExtra("ordersn",activityBean.ordersn);
                        intent.putExtra("newurl",""+activityBean.newsurl);
                        intent.putExtra("title",""+activityBean.title);
                        intent.putExtra("source",activityBean.source);
                        intent.putExtra("sourceid",activityBean.sourceid);
                        intent.putExtra("sourcelogo",activityBean.sourcelogo);
                        intent.putExtra("click",activityBean.clicks);
                        intent.putExtra("newssn",activityBean.newssn);
                        intent.putExtra("showownpage",activityBean.showownpage);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Reads closeGZ from the userinfo preferences, with 0 when absent.
     */
    public void guanZhu() {
        SharedPreferences userinfo = getActivity().getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userinfo.edit();
        int closeGZ = userinfo.getInt("closeGZ", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_pastactivity_layoutnodata:
                // Retries the first page only when a network is present; otherwise a toast is
                // shown.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(R.string.no_network);
                } else {
                    loadData(0);
                }

                break;
        }
    }

    @Override
    public void onLoadMore() {
        // There is no in-flight guard here, so two swipes before an answer both send the current
        // pageTag.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadData(1);
                // The indicator is stopped as soon as the request is queued, not when it answers.
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // For example, if the newest row has serial 120, the request asks with 120.
                service.getLatestActivity(latestActivitySn).enqueue(new Callback<ApiResult<List<ActivityEntity>>>() {
                    @Override
                    public void onResponse(Call<ApiResult<List<ActivityEntity>>> call, Response<ApiResult<List<ActivityEntity>>> response) {
                        if (getActivity() == null) {
                            return;
                        }
                        // A non-200 status and a failed call leave the list and both cursors
                        // unchanged.
                        if (response.code() == 200) {
                            if (response.body().isSuccess) {
                                if (response.body().data.size() != 0) {
                                    //下拉刷新还是冷刷新
                                    if (response.body().tag == 0) {
                                        adapter.onRefreshAddData(response.body().data);
                                    } else {
                                        //冷刷新，清空过期数据
                                        adapter.onRefreshClearData(response.body().data);
                                        // In the other branch a non-zero tag becomes the next-page
                                        // cursor.
                                        pageTag = response.body().tag;
                                    }
                                    // Either way the first row of the answer is now the newest.
                                    latestActivitySn = response.body().data.get(0).activitysn;
                                }

                            } else {
                                // A failure reported by the server is shown as a short toast.
                                Toast.makeText(getActivity(), response.body().errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult<List<ActivityEntity>>> call, Throwable t) {

                    }
                });

                // The spinner stops right after the request is queued, so rows may appear after it
                // has gone.
                swipeToLoadLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计fragment打开事件
        StatService.onPageStart(getActivity(),"全部活动");
    }

    @Override
    public void onPause() {
        super.onPause();
        //统计fragment关闭事件
        StatService.onPageEnd(getActivity(),"全部活动");
        // Stops any list video when the page leaves the screen.
        JCVideoPlayer.releaseAllVideos();//短视屏活动暂停功能
    }

    //动态注册广播
    public void registerBoradcastReceiver(){
        IntentFilter filter=new IntentFilter();
        // Only the "nightorday" action is received; it triggers updateDayNight.
        filter.addAction("nightorday");
        getActivity().registerReceiver(receiver,filter);
    }

    private void updateDayNight() {
        // Only types 0 and 1 repaint; -1 and other values leave the colours unchanged.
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
     * A field created with the fragment, so registration and unregistration use the same object.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("nightorday")){
                updateDayNight();
            }
        }
    };
}
