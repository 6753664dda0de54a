/*
 * Shows the list of sources the signed-in user follows, loaded page by page from the server, and
 * lets the user open an entry or unfollow it. onCreate binds the views in loadBrightness. It then
 * calls applyBrightness, which builds the API service, reads the user id, wires the adapter and
 * list listeners, and starts the first load with loadFollowList(0). loadFollowList shares lastTag,
 * loadingMore and noMoreData with the scroll listener it installs. A reload replaces followList,
 * while scrolling to the bottom calls loadFollowList(1), which appends the next page using the tag
 * from the previous response. Errors and empty results appear in errorLayout, errorText and
 * errorImage.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.FollowEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.FollowAdapter;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 我的关注
 */
public class FollowActivity extends BaseCompatActivity implements View.OnClickListener
{
    /**
     * 标题
     */
    private TextView       titleView;
    /**
     * 用户查询的id
     */
    private long           userId;
    /**
     * 查询的历史标识
     */
    private long           lastTag;
    /**
     * 是否正在加载更多
     */
    private boolean        loadingMore;
    /**
     * 是否已无更多数据
     */
    private boolean        noMoreData;
    /**
     * 关注列表
     */
    private List<FollowEntity> followList = new ArrayList<>();
    /**
     * 返回按钮
     */
    private LinearLayout   backLayout;
    /**
     * listview的页脚
     */
    private View   footerView;
    /**
     * loading图标
     */
    private LinearLayout   footerLoadingLayout;

    /**
     * 最后一个可见的item索引值
     */
    private int             lastVisibleIndex;

    /**
     * LayoutInflater对象
     */
    private LayoutInflater inflater;

    /**
     * 错误提示布局，包含提示图片和TextView
     */
    private LinearLayout   errorLayout;
    private TextView       errorText;
    private ImageView      errorImage;

    /**
     * Adapter适配器
     */
    private FollowAdapter adapter;

    /**
     * 关注列表控件
     */
    private ListView        listView;
    /**
     * Assigned to this activity in onCreate before any setup method runs; network checks, toasts
     * and the unfollow dialog's inflater all read it.
     */
    private Context         context;

    private Retrofit    retrofit;

    // 定义接口变量
    private ApiService      apiService;

    
    @Override
    String getPageName() {
        // Name this screen reports to BaseCompatActivity.
        return "我的关注";
    }

    /**
     * 把布局中得内容设置到内部变量
     */
    private void loadBrightness() {

        // Must run before applyBrightness, which uses these fields and calls setAdapter.
        listView = (ListView) this.findViewById(R.id.swipe_target);

        inflater = LayoutInflater.from(this);

        titleView = (TextView) this.findViewById(R.id.common_titlebar_tvtitle);
        backLayout = (LinearLayout) this.findViewById(R.id.common_titlebar_layoutback);
        errorLayout = (LinearLayout) this.findViewById(R.id.layout_empty_favorite);
        errorText = (TextView) this.findViewById(R.id.favorite_tvError);
        errorImage = (ImageView) this.findViewById(R.id.favorite_pbError);

        // Tapping the error area retries a full reload through onClick, and tapping back finishes
        // the activity.
        errorLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        // Inflated with no parent so it can be attached as the list footer. footerLoadingLayout
        // inside it is shown while a further page loads and hidden afterwards.
        footerView = inflater.inflate(R.layout.loadingmore, null);

        footerLoadingLayout = (LinearLayout) footerView.findViewById(R.id.loadingmore_dibu);

        // The footer is added here, before applyBrightness calls setAdapter, as older Android
        // versions require.
        listView.addFooterView(footerView);

    }

    /**
     * 加载关注列表
     *
     * @param    orderSn   为0时重新加载，否则加载更多
     */
    private void loadFollowList(final int orderSn) {

        // Without a network only the error view is shown, no request is sent and loadingMore is
        // left unchanged.
        if (!NetworkUtils.isNetworkAvailable(context)) {

            showError(R.string.network_error);

        } else {

            // Replaces the error image with the loading animation and hides the message text
            // before the request goes out.
            showLoading3();

            // Only a load-more sets this flag, so the scroll listener will not start a second page
            // request while one is pending; a reload (orderSn 0) leaves the flag alone.
            if (orderSn != 0) {
                loadingMore = true;
            }

            // A reload sends 0 as the paging tag to get the first page, and a load-more sends
            // lastTag from the last non-empty response. For example, if the first page came back
            // with tag 57, scrolling to the end sends (userId, 57).
            Call<ApiResult<List<FollowEntity>>> call = apiService.getPageAttention(userId, orderSn == 0 ? 0L : lastTag);

            // enqueue runs the request in the background, and Retrofit on Android delivers
            // onResponse or onFailure on the main thread, so the callbacks can update views
            // directly.
            call.enqueue(new Callback<ApiResult<List<FollowEntity>>>() {
                @Override
                public void onResponse(Call<ApiResult<List<FollowEntity>>> call, Response<ApiResult<List<FollowEntity>>> response) {

                    // Cleared before the result is checked, so whatever happens below, including a
                    // non-200 code, the next scroll can request again.
                    if (orderSn != 0) {
                        loadingMore = false;
                    }

                    // Only HTTP 200 is handled; any other code leaves the list unchanged, and the
                    // footer is hidden at the end as usual.
                    if (response.code() == 200) {

                        // isSuccess is the server's flag inside the body. When it is false the
                        // network error view is shown and the server's own message is toasted.
                        if (response.body().isSuccess) {

                            // An empty reload shows the no-data error; an empty load-more marks
                            // the end so no further load-more is requested.
                            if (response.body().data.size() != 0) {

                                // A reload resets noMoreData so scrolling can page again, and the
                                // response list becomes both followList and the adapter's data.
                                if (orderSn == 0) {
                                    noMoreData = false;
                                    // 获取返回的list集合
                                    followList = response.body().data;

                                    // 把list集合中得内容设置到Adapter中
                                    adapter.setData(followList, userId);
                                    //刷新ListView控件状态
                                    adapter.notifyDataSetChanged();


                                } else {

                                    if (adapter == null) {

                                        adapter.setData(followList, userId);
                                        adapter.notifyDataSetChanged();

                                    } else {
                                        // Appending goes into followList, the list the adapter
                                        // holds, so it has every page loaded so far.
                                        adapter.onLoadMoreData(response.body().data);
                                    }
                                }

                                // 保存分页标识，下次加载更多时使用
                                lastTag = response.body().tag;


                            } else if (orderSn == 0) {
                                // An empty first page means the user follows nothing, so the
                                // no-data message is shown.
                                showError(R.string.nodata);
                            } else {
                                noMoreData = true;
                            }
                        } else {
                            showError(R.string.network_error);
                            showToast(context, response.body().errorMessage);
                        }
                    }

                    // 隐藏页脚的加载布局
                    footerLoadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<ApiResult<List<FollowEntity>>> call, Throwable t) {
                    // On a transport failure the load-more flag is cleared as in onResponse, the
                    // footer is hidden, and the failure text and no-data image are shown; rows
                    // already loaded stay.
                    if (orderSn != 0) {
                        loadingMore = false;
                    }
                    footerLoadingLayout.setVisibility(View.GONE);
                    showToast(context, R.string.request_failure);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.request_failure);
                    errorImage.setBackground(getResources().getDrawable(R.drawable.pagenodata));
                }
            });


            // Each call that passes the network check sets this listener again, replacing the
            // previous one, which behaves the same.
            listView.setOnScrollListener(new AbsListView.OnScrollListener()
            {

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {

                    // Index of the last row on screen, footer included; for example, first row 10
                    // with 8 rows visible gives 17.
                    lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Starts a load-more only when scrolling has stopped, the last position (the
                    // footer row) is visible, no page request is pending and no empty page has
                    // been returned yet. getCount includes the footer, so with 20 entries the
                    // count is 21 and position 20 must be visible.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && view.getLastVisiblePosition() == view.getCount() - 1
                            && !loadingMore && !noMoreData) {

                        // Shown before the request; onResponse, onFailure and showError each hide
                        // it again.
                        footerLoadingLayout.setVisibility(View.VISIBLE);

                        loadFollowList(1);

                    }
                }
            });

            footerView.setOnClickListener(this);

        }

    }

    /**
     * Uses views that loadBrightness assigns, so it must run after it. It creates the API service
     * for the "News/" path and reads the user id. It then sets up the adapter over the still-empty
     * followList, installs the click and long-press listeners, and finally requests the first
     * page.
     */
    private void applyBrightness() {
        retrofit = AppHelper.getRetrofit(this, "News/", 1, false);

        apiService = retrofit.create(ApiService.class);

        // 获得用户Id,作为查询参数去后台取数据
        userId = AppHelper.getUserId(this);

        titleView.setText(R.string.attention);

        adapter = new FollowAdapter(this, followList);

        // The adapter calls this to report whether it has no rows. When empty, the list is hidden
        // and the no-data text and image are shown; otherwise the list is shown and the error area
        // hidden.
        adapter.setOnListViewIsNull(new FollowAdapter.OnListEmptyListener() {

            @Override
            public void isNull(boolean is) {
                if (is) {

                    listView.setVisibility(View.GONE);

                    errorLayout.setVisibility(View.VISIBLE);

                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.nodata);
                    errorImage.setBackground(getResources().getDrawable(R.drawable.pagenodata));

                } else {

                    listView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
            }
        });

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // A second tap in quick succession is ignored, so the detail screen does not open
                // twice.
                if (!ClickUtils.isFastDoubleClick()) {

                    FollowEntity  item = (FollowEntity) adapter.getItem(arg2);

                    // Opens the source detail screen with the entry's fields and its row position,
                    // with isfollow always true because every row is a followed source. The result
                    // returns to onActivityResult under request code 0.
                    Intent intent = new Intent(FollowActivity.this, SourceInfoActivity.class);
                    intent.putExtra("sourceid", item.sourceid);
                    intent.putExtra("sourcelogo", item.sourcelogo);
                    intent.putExtra("sourcename", item.sourcename);
                    intent.putExtra("sourcedesc", item.sourcedesc);
                    intent.putExtra("isfollow",true);
                    intent.putExtra("ordersn",item.ordersn);
                    intent.putExtra("position",arg2);
                    startActivityForResult(intent,0);
                }

            }
        });

        //长按事件监听，删除关注
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // A long press offers to unfollow the pressed row through a custom dialog; returning
            // true consumes the press so no item click follows it.
            @Override
            public boolean onItemLongClick( AdapterView<?> parent, final View view, final int position, long id) {

                //自定义一个取消关注的对话框
                final View parentView = LayoutInflater.from(context).inflate(R.layout.dialog_attention, null);
                final TextView textView = (TextView) parentView.findViewById(R.id.tv_popup);
                textView.setText(R.string.cancel_attention);

                //重写AlertDialog样式
                final AlertDialog alertDialog = new AlertDialog.Builder(context,
                        android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                // The dialog can be closed with back or by touching outside it, which sends no
                // request.
                alertDialog.setView(parentView);
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();

                // Tapping the dialog's text is the confirmation. The dialog closes first, so it is
                // not left open while the network check and request run.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override//AlertDialog内部布局块点击监听事件
                    public void onClick(View v) {

                        alertDialog.dismiss();

                        if (!NetworkUtils.isNetworkAvailable(context)) {

                            com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils.show(R.string.no_network);

                        } else {

                            // The entry is taken from followList by the pressed position when the
                            // confirmation is tapped, and its sourceid is sent to cancelAttention.
                            final FollowEntity entity = followList.get(position);
                            Call<ApiResult> call = apiService.cancelAttention(userId, entity.sourceid);
                            call.enqueue(new Callback<ApiResult>() {
                                @Override
                                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                    if(response.code()==200){
                                        if(response.body().isSuccess){

                                            // The row is removed only after the server confirms
                                            // success. It is removed by the entry captured
                                            // before the request.
                                            followList.remove(entity);
                                            adapter.notifyDataSetChanged();

                                            if(followList.size()==0)
                                            {
                                            }
                                        }else{
                                            // A refusal reported by the server shows the server's
                                            // message, while HTTP errors and transport failures
                                            // show the generic cancel-failed text.
                                            showToast(context, response.body().errorMessage);
                                        }
                                    }else {
                                        showToast(context, R.string.cancel_attention_failed);
                                    }
                                }

                                @Override
                                public void onFailure(Call<ApiResult> call, Throwable t) {
                                    showToast(context, R.string.cancel_attention_failed);
                                }
                            });

                        }
                    }
                });

                return true;
            }
        });

        loadFollowList(0);

    }

    /**
     * 显示加载错误信息
     *
     * @param strId
     */
    private void showError(int strId) {
        // Shows the error area with the given message, hides the footer loader and replaces any
        // loading animation with the no-data image. It is used when there is no network, when the
        // first page is empty and when the server reports failure.
        errorLayout.setVisibility(View.VISIBLE);

        // 将请求失败的信息写入到textview中，并显示
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(strId);

        // 将进度景象隐藏
        footerLoadingLayout.setVisibility(View.GONE);

        // 将进度场景图片设置成无数据图片
        errorImage.setBackground(getResources().getDrawable(R.drawable.pagenodata));
    }

    /**
     * 显示加载动画，隐藏错误提示文字
     */
    private void showLoading3() {
        // The drawable from AppHelper.animationLoad stands in the error image slot while a request
        // runs; showError and onFailure later replace it with the no-data image.
        errorImage.setBackground(AppHelper.animationLoad(context));
        errorText.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled. The detail screen returns under key p the row to remove, and
        // -1, the default when the key is missing, keeps the list as it is.
        if(resultCode== RESULT_OK){
            Bundle bundle =  data.getExtras();
            int position = bundle.getInt("p",-1);
            //如果返回不是-1
            if(position!=-1){
                //删除该关注项
                adapter.RemoveItem(position);
            }
        }
    }

    @Override
    public void onClick(View arg0) {

        // The error area retries a full reload only when the network is up, and the back bar
        // finishes the activity; clicks on any other view, including the footer, reach default and
        // do nothing.
        switch (arg0.getId()) {

            case R.id.layout_empty_favorite:
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(context, R.string.no_network);
                } else {
                    loadFollowList(0);
                }
                break;
            case R.id.common_titlebar_layoutback:
                FollowActivity.this.finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_follow);
        // Reports this launch to the Umeng push SDK.
        PushAgent.getInstance(this).onAppStart();

        // Set before loadBrightness and applyBrightness because loadFollowList, toasts and dialogs
        // read it.
        context = this;

        // 把布局中得内容设置到内部变量
        loadBrightness();

        // 对设置的变量，加载事件
        applyBrightness();

    }

}
