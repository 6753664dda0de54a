/*
 * Shows the user's favourited news items in a paged ListView. Tapping an item opens the matching
 * detail screen, and a long press cancels the favourite. onCreate binds the views through
 * applyBrightness first; loadBrightness then builds the Retrofit service, sizes the items, wires
 * the adapter and list listeners and fetches the first page. loadFavorites(0) replaces the list
 * starting from tag 0, while loadFavorites(1) appends the page after pageTag. The loadingMore and
 * noMoreData flags keep the scroll listener from starting overlapping or pointless requests.
 * Detail screens receive the row position as "p" and, on RESULT_OK, hand it back so that row is
 * removed.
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
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.NewsAdapter4;
import com.fenbenia.hundredthousandplus.app.ui.dialog.LoadingDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.DensityUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FavouriteActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Updated on every scroll callback to the index of the last visible row (first visible plus
     * visible count minus one).
     */
    int lastVisiblePosition;
    private ListView listView;

    private LoadingDialog loadingDialog2;
    private TextView titleView;
    private LinearLayout backLayout;
    private static final String TAG = "FavouriteActivity";

    private Retrofit retrofit;
    private ApiService service;
    private long userId;
    private String pushToken;
    /**
     * Paging cursor taken from the last non-empty page the server returned; load-more requests
     * send it, first-page requests send 0 instead.
     */
    private long pageTag;

    private NewsAdapter4 adapter;
    private int screenWidth;
    /**
     * Computed in loadBrightness and passed to the adapter with each first page.
     */
    private int itemWidth;
    private int itemHeight;

    private LinearLayout emptyLayout;
    private TextView errorText;
    private ImageView errorImage;
    private LinearLayout footerLoading;
    private View footerView;
    private LayoutInflater inflater;

    /**
     * Handed to the adapter at construction, replaced by each first page and shrunk by a
     * successful long-press cancel.
     */
    private List<NewEntity<EXTEntity>> favoriteList = new ArrayList<>();
    private Context context;
    private boolean firstLoad = true;
    /**
     * True only while a load-more request is pending; the scroll listener will not start another
     * one meanwhile.
     */
    private boolean loadingMore;
    /**
     * Set after an empty load-more page and cleared again by a non-empty first-page load, so
     * paging can resume after a reload.
     */
    private boolean noMoreData;

    /**
     * type 0 fetches the first page and replaces the adapter's data; any other value fetches the
     * page after pageTag and appends it. With no network it shows the error and returns before
     * touching any flag.
     */
    private void loadFavorites(final int type) {
        if(!NetworkUtils.isNetworkAvailable(this)) {
            showError(R.string.network_error);
            return;
        }
        // Puts the loading animation into the error image and hides the message text.
        showLoading2();
        // Only load-more requests mark themselves busy; first-page loads are not guarded.
        if (type != 0) loadingMore = true;

        footerLoading.setVisibility(View.VISIBLE);
        // Example: a first page that came back with tag 57 leaves pageTag at 57, so the next
        // loadFavorites(1) requests from 57, while loadFavorites(0) always asks from 0.
        service.getPageFavorate(userId, type == 0 ? 0 : pageTag).enqueue(new Callback<ApiResult<List<NewEntity<EXTEntity>>>>() {
            @Override
            public void onFailure(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Throwable t) {
                // Clearing the flag lets the next scroll to the bottom retry the same page.
                if (type != 0) loadingMore = false;
                footerLoading.setVisibility(View.GONE);
                footerLoading.setVisibility(View.GONE);
                showToast(context, R.string.request_failure);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(R.string.request_failure);
                errorImage.setBackground(getResources().getDrawable(R.drawable.pagenodata));
            }

            @Override
            public void onResponse(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Response<ApiResult<List<NewEntity<EXTEntity>>>> response) {
                if (type != 0) loadingMore = false;

                // Only HTTP 200 with isSuccess set is handled; any other response just hides the
                // footer below.
                if (response.code() == 200 && response.body().isSuccess) {
                    if (response.body().data.size() != 0) {
                        if (type == 0) {
                            noMoreData = false;
                            // The field now refers to the returned list, and that list is what
                            // setData receives.
                            favoriteList = response.body().data;
                            adapter.setData(favoriteList, itemWidth, itemHeight, listView, userId, pushToken, 0, "");
                            adapter.setShieldView(false);
                            adapter.notifyDataSetChanged();
                        } else {
                            // The adapter is created in loadBrightness before any request goes
                            // out, so the check only matters if that setup did not run.
                            if (adapter != null) {
                                adapter.onLoadMoreAddData(response.body().data);
                            }
                        }
                        // The tag only advances on a non-empty page. An empty page shows the
                        // no-data message for both types and keeps the old tag; after an empty
                        // load-more page no further page is asked for.
                        pageTag = response.body().tag;
                    } else {
                        // Only an empty load-more page stops paging; an empty first page shows the
                        // no-data message but leaves noMoreData as it was.
                        if (type != 0) noMoreData = true;
                        showError(R.string.nodata);
                    }
                }
                // Runs for every response, successful or not, so the footer spinner never stays up
                // after a reply.
                footerLoading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    String getPageName() {
        return "我的收藏";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            int p = data.getExtras().getInt("p", -1);
            if(p != -1) {
                adapter.RemoveItem(p);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The screen closes only when the video player does not handle the back press itself.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v) {
        // The no-data view reloads page one. The empty layout reruns the whole setup in
        // loadBrightness, which rebuilds the service and adapter and reloads page one, but only
        // when the network is up.
        switch (v.getId()) {
            case R.id.act_follow_nodata:
                loadFavorites(0);
                break;
            case R.id.common_titlebar_layoutback:
                finish();
                break;
            case R.id.layout_empty_favorite:
                if (NetworkUtils.isNetworkAvailable(context)) {
                    loadBrightness();
                } else {
                    showToast(context, "无网络连接，请检查网络");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the message with the no-data image and hides the footer; it does not hide the list.
     */
    private void showError(int message) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);
        footerLoading.setVisibility(View.GONE);
        errorImage.setBackground(getResources().getDrawable(R.drawable.pagenodata));
    }

    private void showLoading2() {
        errorImage.setBackground(AppHelper.animationLoad(context));
        errorText.setVisibility(View.GONE);
    }

    /**
     * activity的初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // applyBrightness must run before loadBrightness, which reads titleView, listView and
        // footerView and would fail on unbound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_follow);
        PushAgent.getInstance(this).onAppStart();
        context = this;
        applyBrightness();
        loadBrightness();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing every video on pause stops playback when the user leaves the screen.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Binds the views, registers the click listeners and adds the loading footer. The footer is
     * added before loadBrightness calls setAdapter.
     */
    private void applyBrightness() {
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty_favorite);
        emptyLayout.setOnClickListener(this);
        errorText = (TextView) findViewById(R.id.favorite_tvError);
        errorImage = (ImageView) findViewById(R.id.favorite_pbError);
        inflater = LayoutInflater.from(this);
        listView = (ListView) findViewById(R.id.swipe_target);
        titleView = (TextView) findViewById(R.id.common_titlebar_tvtitle);
        backLayout = (LinearLayout) findViewById(R.id.common_titlebar_layoutback);
        backLayout.setOnClickListener(this);
        footerView = inflater.inflate(R.layout.loadingmore, null);
        footerLoading = (LinearLayout) footerView
                .findViewById(R.id.loadingmore_dibu);
        listView.addFooterView(footerView);
    }

    /**
     * 以下为初始化
     */
    private void loadBrightness() {
        retrofit = AppHelper.getRetrofit(this, "News/",
                1, false);
        service = retrofit.create(ApiService.class);
        userId = AppHelper.getUserId(this);
        pushToken = UmengRegistrar.getRegistrationId(this);
        titleView.setText("收藏");
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Item width is a third of the screen minus 8dp and 1dp. Example: at 1080px wide, with
        // dip2px giving 24 and 3, the width is 360 - 24 - 3 = 333 and the height is (int)(333 *
        // 0.7) = 233.
        itemWidth = screenWidth / 3 - DensityUtils.dip2px(this, 8) - DensityUtils.dip2px(this, 1);
        itemHeight = (int) (itemWidth * 0.7);
        adapter = new NewsAdapter4(this, favoriteList);
        // When the adapter reports true, the list is hidden and the empty layout shows the no-data
        // message; when it reports false, the list is shown again.
        adapter.setOnListViewIsNull(new NewsAdapter4.OnListEmptyListener() {
            @Override
            public void isNull(boolean isShow) {
                if (isShow) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.nodata);
                    errorImage.setBackground(getResources().getDrawable(R.drawable.pagenodata));
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
        listView.setAdapter(adapter);
        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, final int position, long id) {
                        // The fast-double-click guard keeps two detail screens from opening on a
                        // quick double tap.
                        if (!ClickUtils.isFastDoubleClick()) {
                            Intent intent = null;

                            NewEntity item = (NewEntity) adapter.getItem(position);
                            // Category "6" opens the atlas screen and "3" the video screen.
                            // Otherwise showownpage picks the screen: 0 opens the detail screen, 1
                            // or 2 the article screen with the same value. Any other showownpage
                            // leaves the intent null, so nothing opens.
                            if (item.category.equals("6")) {
                                intent = new Intent(FavouriteActivity.this,
                                        AtlasActivity.class);
                            } else if (item.category.equals("3")) {
                                intent = new Intent(FavouriteActivity.this,
                                        VideoDetailsActivity.class);
                            } else if (item.showownpage == 0) {
                                intent = new Intent(FavouriteActivity.this,
                                        DetailsActivity.class);
                                intent.putExtra("newssn", item.newssn);
                                intent.putExtra("showownpage", item.showownpage);
                            } else if (item.showownpage == 1 || item.showownpage == 2) {
                                intent = new Intent(FavouriteActivity.this,
                                        ArticleDetailsActivity.class);
                                if (item.showownpage == 1) {
                                    intent.putExtra("showownpage", 1);
                                } else if (item.showownpage == 2) {
                                    intent.putExtra("showownpage", 2);
                                }
                            }
                            if (intent != null) {
                                intent.putExtra("newsid", item.newssn);
                                intent.putExtra("ordersn", item.ordersn);
                                intent.putExtra("newurl", "" + item.newsurl);
                                intent.putExtra("title", "" + item.title);
                                intent.putExtra("source", item.source);
                                intent.putExtra("sourceid", item.sourceid);
                                intent.putExtra("sourcelogo", item.sourcelogo);
                                intent.putExtra("viedourl", item.videourl);
                                intent.putExtra("time", item.publishtime);
                                intent.putExtra("click", item.clicks);
                                intent.putExtra("category", item.category);
                                // The position lets onActivityResult remove this row if the detail
                                // screen reports RESULT_OK.
                                intent.putExtra("p", position);

                                // Request code 0; onActivityResult ignores the request code and
                                // only checks the result code and "p".
                                startActivityForResult(intent, 0);
                            }
                           // Runs even when no screen was opened, so the row is still marked as
                           // read.
                           adapter.updateItemTextColor(position);
                        }
                    }
                });
        listView
                .setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,View view, final int position, long id) {
                        // The long press shows a dialog, and tapping anywhere on its layout
                        // dismisses it and sends the cancel request for this item.
                        final NewEntity item = (NewEntity) adapter.getItem(position);
                        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_attention, null);
                        TextView tvPopup = (TextView) dialogLayout.findViewById(R.id.tv_popup);
                        final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();
                        dialog.setView(dialogLayout);
                        dialog.setCancelable(true);dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        dialogLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if(!com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils.isNetworkAvailable(context)){
                                    ToastUtils.show(R.string.no_network);
                                }else {
                                    // The favourite is cancelled by the item's ordersn together
                                    // with the user id.
                                    service.cancelFavorate(item.ordersn, userId).enqueue(new Callback<ApiResult>() {
                                        @Override
                                        public void onFailure(Call<ApiResult> call, Throwable t) {
                                            showToast(context, R.string.cancel_collect_failed);
                                        }

                                        @Override
                                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                            if (response.code() == 200) {
                                                if (response.body().isSuccess) {
                                                    // On success the long-pressed item is
                                                    // removed locally. A non-200 response gives no
                                                    // feedback.
                                                    favoriteList.remove(item);
                                                    adapter.notifyDataSetChanged();
                                                } else {
                                                    // On a 200 reply that is not a success, the server's
                                                    // error message is shown as a toast.
                                                    Toast.makeText(context, response.body().errorMessage, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        // Returning true consumes the long press, so no item click follows it.
                        return true;
                    }
                });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The last position includes the footer row, so paging starts when scrolling stops
                // with the footer in view, no load-more is pending and more data may exist.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount()-1
                        && !loadingMore && !noMoreData) {
                    loadFavorites(1);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
            }
        });
        // The initial load runs once all listeners are in place.
        loadFavorites(0);
        footerView.setOnClickListener(this);
    }
}
