/*
 * Feeds a list of news and video entries to a list view, choosing one of three row layouts per
 * entry from its videoctg value. Each row is bound with its text, Glide images or a video player,
 * a title size read from shared preferences, and the current day or night colors. Tapping a row's
 * delete icon opens a popup where the user can pick reasons; confirming sends a closeVideo request
 * through the Retrofit ApiService and, on success, removes that row. The popup views, position and
 * videoId are fields shared by showDeletePopup, closeVideo and dismissPopup, so a popup must be
 * shown before closeVideo runs. Refresh, load-more and setData swap or extend the shared items
 * list.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.flyco.roundview.RoundTextView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.message.UmengRegistrar;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.bean.UrlEntity;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.DensityUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ScreenUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 新闻列表适配器
 */

public class NewsListAdapter extends BaseAdapter {
    /**
     * Row kinds returned by getItemViewType; the recycled convertView passed to getView always
     * comes from a row of the same kind.
     */
    private static final int TYPE_MP4 = 0;
    private static final int TYPE_WEBVIEW = 1;
    private static final int TYPE_IMGVIDEO = 2;
    /**
     * Must equal the number of distinct values getItemViewType can return (0, 1 and 2), or the
     * list view's per-type recycling breaks.
     */
    private static final int TYPE_COUNT = 3;   //资讯类型个数
    /**
     * Overwritten at the start of every getView call and only read within that call.
     */
    private int viewType;
    private Context context;
    private List<NewEntity<EXTEntity>> items;
    private int screenWidth;
    private int itemImageWidth;
    private int itemImageHeight;
    private int itemMargin;
    /**
     * getView recolors rows only for 0 (day) or 1 (night); updateDayOrNight accepts no other
     * values.
     */
    private int dayNightMode;        //白天或夜间模式
    private Retrofit retrofit;
    private ApiService apiService;
    private String registrationId;
    private long userId;
    /**
     * Read once when the adapter is created and sent with every playVideo call.
     */
    private String phoneModel = NetworkUtils.getPhoneModel();
    /**
     * Called from getCount, so it hears about emptiness each time the list view asks for the
     * count.
     */
    private OnListEmptyListener emptyListener;

    /**
     * The context is cast to Activity when the popup is shown, so it must be an Activity. The
     * given list is stored by reference, not copied, so later adds and removes also change the
     * caller's list.
     */
    public NewsListAdapter(Context context, List<NewEntity<EXTEntity>> videoBean) {
        super();
        this.context = context;
        this.items = videoBean;
        this.screenWidth = ScreenUtils.getScreenWidth(this.context);
        // Thumbnail size is derived from a third of the screen width. Example: width 1080 gives
        // 360 - 30 = 330 px wide and 330 - 120 = 210 px high.
        this.itemImageWidth = (screenWidth / 3) - 30;
        this.itemImageHeight = (screenWidth / 3) - 30 - 120;
        this.itemMargin = DensityUtils.dip2px(context, 7);
        this.registrationId = UmengRegistrar.getRegistrationId(context);
        this.userId = AppHelper.getUserId(context);
        // Every ApiService call made by this adapter goes through this Retrofit instance, built
        // for the "News/" path.
        this.retrofit = AppHelper.getRetrofit(context, "News/", 1, false);
        this.apiService = retrofit.create(ApiService.class);
    }

    /**
     * 标签选择 PopupWindow
     */
    private PopupWindow popupWindow;
    /**
     * 屏幕宽
     */
    private int displayWidth;
    /**
     * 屏幕高
     */
    private int displayHeight;
    /**
     * 标签
     */
    private GridView gridView;
    /**
     * 多选内容
     */
    private TextView contentText;
    /**
     * 确定删除
     */
    private TextView delText;
    /**
     * 选择标签数量
     */
    private TextView countText;
    /**
     * 理由提示
     */
    private TextView likeText;
    /**
     * 确定删除所在布局
     */
    private View delLayout;
    /**
     * 上箭头
     */
    private ImageView upArrow;
    /**
     * 下箭头
     */
    private ImageView downArrow;
    /**
     * 弹框对应的列表子项位置
     */
    private int position;
    /**
     * 视频sn
     */
    private long videoId;

    /**
     * 标签选择框
     *
     * @param dragView 删除标签
     */
    private void showDeletePopup(final View clickView, final int position, View dragView, long videoId) {
        // 获取屏幕的高宽
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        // Only displayHeight is used below, to decide whether the popup fits below the tapped
        // icon.
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        // Kept in fields so that closeVideo knows which id to send and which row to remove once
        // the reply arrives. Opening another popup first overwrites both values.
        this.position = position;
        this.videoId = videoId;
        // Inflated with no parent; the PopupWindow below sets its size (full width, content
        // height).
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.popup_itemdel, null);
        gridView = (GridView) contentView.findViewById(R.id.popup_itemdel_gv);
        contentText = (TextView) contentView.findViewById(R.id.popup_itemdel_tvContent);
        delText = (TextView) contentView.findViewById(R.id.popup_itemdel_tvdel);
        countText = (TextView) contentView.findViewById(R.id.popup_itemdel_tvcount);
        likeText = (TextView) contentView.findViewById(R.id.popup_itemdel_tvliyou);
        delLayout = contentView.findViewById(R.id.popup_itemdel_layoutdel);
        upArrow = (ImageView) contentView.findViewById(R.id.popup_itemdel_ivup);
        downArrow = (ImageView) contentView.findViewById(R.id.popup_itemdel_ivdown);

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置背景颜色变暗
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        // Dims the whole activity while the popup is open; dismissPopup sets alpha back to 1.
        lp.alpha = 0.7f;
        ((Activity) context).getWindow().setAttributes(lp);

        contentText.setText("选择理由，精准屏蔽(可多选)");
        countText.setVisibility(View.GONE);
        likeText.setVisibility(View.GONE);

        // The background drawable, focus and outside-touchable settings together let a tap outside
        // the popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // 点击外部消失
        popupWindow.setOutsideTouchable(true);
        // 设置OnDismissListener，因为：点击菜单以外关闭菜单时，要把背景颜色恢复。
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Covers every way the popup closes, including outside touches, so the dimmed
                // window is always brightened again.
                dismissPopup();
            }
        });
        // The entry's keywords must not be null. Empty pieces from splitting, such as the middle
        // one in "a,,b", are skipped below.
        String[] keywords = items.get(position).keywords.split(",");

        popupWindow.setAnimationStyle(R.style.dialog_transparent);

        // The first three reasons are fixed: ids "00", "01", "02" at indices 0 to 2. closeVideo
        // reads those indices as its repeat, bad and fake flags. Type 0 means not selected, and
        // closeVideo treats type 1 as selected.
        final List<UrlEntity> urlsBean = new ArrayList<>();
        UrlEntity bean0 = new UrlEntity();
        bean0.id = "00";
        bean0.url = "重复、旧闻";
        bean0.type = 0;
        urlsBean.add(bean0);
        UrlEntity bean1 = new UrlEntity();
        bean1.id = "01";
        bean1.url = "标题党、内容差";
        bean1.type = 0;
        urlsBean.add(bean1);
        UrlEntity bean2 = new UrlEntity();
        bean2.id = "02";
        bean2.url = "来源:" + items.get(position).source;
        bean2.type = 0;
        urlsBean.add(bean2);

        // At most the first three keyword pieces are offered, and each keeps its split index as
        // its id. Example: "x,,y,z" gives "x" with id "0", skips the empty piece, gives "y" with
        // id "2", and drops "z". These ids never equal "00" to "02", so closeVideo sends them as
        // keywords.
        int size = keywords.length >= 3 ? 3 : keywords.length;
        for (int j = 0; j < size; j++) {
            if (!keywords[j].equals("")) {
                UrlEntity t = new UrlEntity();
                t.id = j + "";
                t.url = keywords[j];
                t.type = 0;
                urlsBean.add(t);
            }
        }

        final UrlAdapter adapter = new UrlAdapter(urlsBean, context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Taps that ClickUtils treats as a fast double click are ignored, so one quick
                // double tap counts once.
                if (!ClickUtils.isFastDoubleClick()) {
                    // The tapped index goes to UrlAdapter; the selection count and list come back
                    // through the confirm listener below.
                    adapter.updateItem(position);
                }
            }
        });
        adapter.setOnConfirmListener(new UrlAdapter.OnConfirmListener() {
            @Override
            public void OnConfirm(int number, final List<UrlEntity> selectedList) {
                // With no reason chosen, the texts go back to the plain "not interested" wording
                // and the counter is hidden. With one or more, the count is shown and the button
                // reads as confirm.
                if (number == 0) {
                    likeText.setVisibility(View.GONE);
                    countText.setVisibility(View.GONE);
                    delText.setText("不感兴趣");
                    contentText.setText("可选理由，精准屏蔽");
                } else {
                    likeText.setVisibility(View.VISIBLE);
                    countText.setVisibility(View.VISIBLE);
                    delText.setText("确定");
                    contentText.setText("已选");
                    countText.setText(number + "");
                }

                // Replaces the default listener set below, so the delete button then sends this
                // callback's selectedList, even when the count has dropped back to zero.
                delLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled until closeVideo's callback re-enables it, so repeated taps
                        // cannot queue more requests.
                        delLayout.setEnabled(false);
                        closeVideo(selectedList, delLayout);
                    }
                });
            }
        });

        // Default action before any reason is chosen: send the request with no reasons, so all
        // flags are false and keywords are empty.
        delLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delLayout.setEnabled(false);
                closeVideo(null, delLayout);
            }
        });

        // getLocationOnScreen fills x then y, so clickY below holds the icon's horizontal
        // coordinate and clickX its vertical one.
        int[] dragLocalPoint = new int[2];
        dragView.getLocationOnScreen(dragLocalPoint);

        // UNSPECIFIED measuring gives the natural sizes of the icon and popup content before
        // anything is shown, which the placement check needs.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        dragView.measure(spec, spec);
        contentView.measure(spec, spec);
        int itemHeight = dragView.getMeasuredHeight();
        int popupHeight = contentView.getMeasuredHeight();
        int clickY = dragLocalPoint[0];
        int clickX = dragLocalPoint[1];
        // Free space below the icon is the screen height minus 75dp, the icon's y, its height and
        // 64 px. Example: 1920 - 225 (75dp at density 3) - 1500 - 50 - 64 = 81, which is less than
        // a 600 px popup, so the popup opens above.
        if (displayHeight - DensityUtils.dip2px(context, 75) - clickX - itemHeight - 64 < popupHeight) {
            //显示在标签上方
            int[] location1 = new int[2];
            clickView.getLocationOnScreen(location1);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) upArrow.getLayoutParams();
            // The arrow is moved to 80 px left of the icon's x so that it points at the icon.
            // upArrow's LayoutParams object is reused here for downArrow.
            layoutParams.setMargins(clickY - 80, 0, 0, 0);
            downArrow.setLayoutParams(layoutParams);
            // Example: icon y 1500 and popup height 600 give 1500 - (600 + 300 + 60) = 540 as the
            // popup's top.
            int y = (clickX - (popupHeight + popupHeight / 2 + 60));
            popupWindow.showAtLocation(clickView, Gravity.NO_GRAVITY, 0, y);
            upArrow.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) upArrow.getLayoutParams();
            layoutParams.setMargins(clickY - 80, 0, 0, 0);
            upArrow.setLayoutParams(layoutParams);
            downArrow.setVisibility(View.GONE);
            //显示在标签下方
            popupWindow.showAtLocation(clickView, Gravity.NO_GRAVITY, 0, clickX + 35);
        }
    }

    /**
     * 隐藏标签弹框
     */
    private void dismissPopup() {
        // Runs both from the dismiss listener and after a successful close, and restores full
        // brightness each time.
        popupWindow.dismiss();
        // 设置背景颜色变亮
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = 1f;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * Joins the selected keyword reasons with commas, reads the three fixed reasons as flags, and
     * sends them with videoId. A null selectedList sends all flags false and no keywords. On
     * success the row at the stored position is removed; on either outcome delView is re-enabled.
     */
    private void closeVideo(List<UrlEntity> selectedList, final View delView) {
        StringBuffer keywords = new StringBuffer();
        if (selectedList != null) {
            for (int i = 0; i < selectedList.size(); i++) {
                // Only selected entries (type 1) that are not one of the three fixed reasons count
                // as keywords.
                if (selectedList.get(i).type == 1 &&
                        !selectedList.get(i).id.equals("00") &&
                        !selectedList.get(i).id.equals("01") &&
                        !selectedList.get(i).id.equals("02")) {
                    keywords.append(selectedList.get(i).url).append(",");
                }
            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        String url = AppHelper.APPURL + "api/News/CloseVideo/";
        RequestParams param = new RequestParams();
        param.put("devicetoken", registrationId);
        param.put("userid", userId + "");
        param.put("videoid", videoId + "");
        boolean repeat = false;
        boolean bad = false;
        boolean fake = false;

        //重复旧闻、标题党、屏蔽来源
        repeat = selectedList != null ? selectedList.get(0).type == 1 : false;
        bad = selectedList != null ? selectedList.get(1).type == 1 : false;
        fake = selectedList != null ? selectedList.get(2).type == 1 : false;
        // Drops the trailing comma left by the loop. Example: "x,y," becomes "x,y"; an empty
        // buffer stays empty.
        keywords = keywords.toString().equals("") ? new StringBuffer() :
                new StringBuffer(keywords.toString().substring(0, keywords.toString().length() - 1));
        apiService.closeVideo(registrationId, userId, videoId, repeat, bad, fake, keywords.toString()).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                // Only an HTTP 200 whose body reports isSuccess removes the row. position is the
                // field set by showDeletePopup, not a parameter.
                if (response.code() == 200 && response.body().isSuccess) {
                    dismissPopup();
                    items.remove(position);
                    NewsListAdapter.this.notifyDataSetChanged();
                    // Stops any playing video so that a player bound to the removed or shifted
                    // rows does not keep running.
                    JCVideoPlayer.releaseAllVideos();
                }
                // Re-enabled whether or not the server accepted the request, so the user can try
                // again.
                delView.setEnabled(true);
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                // Any transport failure re-enables the button and shows a centered "no network"
                // toast.
                delView.setEnabled(true);
                Toast toast = Toast.makeText(context, "无网络连接", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view sees zero rows instead of failing.
        boolean isShow = items == null || items.size() == 0;
        if (emptyListener != null) {
            emptyListener.isNull(isShow);
        }
        return isShow ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so ids shift when rows are removed or prepended.
        return position;
    }

    /**
     * 各种类型布局的ViewHolder
     */
    class VideoHolder {
        /**
         * The three holder classes are cached in each row's view tag, so findViewById runs only
         * when a row is first inflated.
         */
        TextView source;
        TextView titleText;
        RoundedImageView sourceLogo;
        TextView playNumText;
        JCVideoPlayerStandard videoPlayer;
        RelativeLayout layoutMain;
        TextView timeText; //时间
        ImageView deleteIcon;//删除小图标
    }

    class NewsHolder {
        TextView timeText;
        TextView readingText;   //阅读量
        TextView titleText;     //标题
        TextView source;
        RoundedImageView image; //图片
        RoundedImageView sourceLogo;
        RoundTextView flagTag; //标签1
        RoundTextView lengthTag;         //标签2
        ImageView deleteIcon;//删除小图标
        RelativeLayout layoutMain;
    }

    /**
     * 新闻WebView
     */
    class WebViewHolder {
        TextView source;
        TextView commentNumText;
        TextView playNumText;
        WebView webView;
        TextView lengthText;
    }

    @Override
    public int getItemViewType(int position) {
        // videoctg 0 maps to the MP4 layout, 1 to WebView, 2 to the image-video layout, and any
        // other value falls back to WebView. Example: videoctg 3 renders as a WebView row.
        return items.get(position).videoctg == 0 ? TYPE_MP4 :
                (items.get(position).videoctg == 1 ? TYPE_WEBVIEW : (items.get(position).videoctg == 2 ? TYPE_IMGVIDEO : TYPE_WEBVIEW /*TEXT*/));
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The layout branch and the holder cast below both rely on this type. The list view only
        // hands back a convertView inflated for the same type.
        viewType = getItemViewType(position);
        VideoHolder holder = null;
        WebViewHolder webViewHolder = null;
        NewsHolder newsHolder = null;
        SharedPreferences userInfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Font size setting, read fresh on every bind; -1 means it was never stored.
        final int model = userInfo.getInt("model", -1);
        if (viewType == TYPE_WEBVIEW) {
            if (convertView == null) {
                webViewHolder = new WebViewHolder();
                convertView = View.inflate(context, R.layout.item_videotest, null);
                webViewHolder.source = (TextView) convertView.findViewById(R.id.item_video_tvsource);
                webViewHolder.commentNumText = (TextView) convertView.findViewById(R.id.item_video_tvcommentnum);
                webViewHolder.playNumText = (TextView) convertView.findViewById(R.id.item_video_tvplaynum);
                webViewHolder.webView = (WebView) convertView.findViewById(R.id.item_video_wbtest);
                webViewHolder.lengthText = (TextView) convertView.findViewById(R.id.item_video_tvviedolength);
                convertView.setTag(webViewHolder);
            } else {
                webViewHolder = (WebViewHolder) convertView.getTag();
            }
            webViewHolder.source.setText(items.get(position).source);
            webViewHolder.commentNumText.setText(items.get(position).comments + "");
            webViewHolder.playNumText.setText(items.get(position).clicks + "");
            if (!"".equals(webViewHolder.lengthText.getText().toString()) && webViewHolder.lengthText.getText().toString().trim() != null) {
                webViewHolder.lengthText.setVisibility(View.GONE);
            } else {
                webViewHolder.lengthText.setVisibility(View.GONE);
            }
            // JavaScript is enabled and the entry's videourl is loaded again on every bind,
            // including recycled rows.
            webViewHolder.webView.getSettings().setJavaScriptEnabled(true);
            webViewHolder.webView.loadUrl(items.get(position).videourl);
        } else if (viewType == TYPE_MP4) {
            if (convertView == null) {
                holder = new VideoHolder();
                convertView = View.inflate(context, R.layout.item_video, null);
                holder.source = (TextView) convertView.findViewById(R.id.item_video2_tvsource);
                holder.titleText = (TextView) convertView.findViewById(R.id.item_video_tvTitle);
                holder.sourceLogo = (RoundedImageView) convertView.findViewById(R.id.item_video_riv);
                holder.playNumText = (TextView) convertView.findViewById(R.id.item_video2_tvplaynum);
                holder.videoPlayer = (JCVideoPlayerStandard) convertView.findViewById(R.id.item_video2_videoplayer);
                holder.layoutMain = (RelativeLayout) convertView.findViewById(R.id.item_video_rlayoutmain);
                holder.timeText = (TextView) convertView.findViewById(R.id.item_video2_tvtime);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_video2_ivDel);
                convertView.setTag(holder);
            } else {
                holder = (VideoHolder) convertView.getTag();
            }
            holder.timeText.setVisibility(View.GONE);
            holder.timeText.setText(NetworkUtils.getAgoDate(items.get(position).publishtime));
            // The source must be non-null; an empty source is replaced by a fixed label.
            holder.source.setText(items.get(position).source.equals("") ? "百思不得姐" : items.get(position).source);
            holder.playNumText.setText(items.get(position).clicks + "");
            holder.videoPlayer.setUp(items.get(position).videourl, 0, "");
            holder.titleText.setText(items.get(position).title);
            Glide.with(context).load(items.get(position).sourcelogo).placeholder(R.drawable.nodata2).into(holder.sourceLogo);
            final VideoHolder mHolder = holder;
            mHolder.deleteIcon.setVisibility(View.VISIBLE);
            mHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured per bind, so the popup targets the row that was tapped;
                    // the entry's videosn is sent as videoId.
                    showDeletePopup(v, position, mHolder.deleteIcon, items.get(position).videosn);
                }
            });
            // Title size by setting: -1 or 1 gives 17.5, 0 gives 15, 2 gives 19, 3 gives 25, and
            // any other value falls back to 17.5.
            if (model == -1 || model == 1) {    //中
                holder.titleText.setTextSize(17.5f);
            } else if (model == 0) {    //小
                holder.titleText.setTextSize(15f);
            } else if (model == 2) {    //大
                holder.titleText.setTextSize(19f);
            } else if (model == 3) {    //最大
                holder.titleText.setTextSize(25f);
            } else {
                holder.titleText.setTextSize(17.5f);
            }
            holder.videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final VideoHolder mHolder1 = holder;
            // A thumbnail tap starts playback by clicking the player's start button, logs a
            // "videoplay" stats event, and builds a playVideo call with the entry's ordersn.
            holder.videoPlayer.thumbImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHolder1.videoPlayer.startButton.performClick();
                    StatService.onEvent(context, "videoplay", "vp");
                    apiService.playVideo(registrationId, phoneModel, userId, items.get(position).ordersn);
                }
            });
            Glide.with(context).load(items.get(position).imageurl).into(holder.videoPlayer.thumbImageView);

            // Day and night differ only in the background here; the source and play-count colors
            // are the same in both modes.
            if (dayNightMode == 0) {
                holder.layoutMain.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.source.setTextColor(context.getResources().getColor(R.color.text_color));
                holder.playNumText.setTextColor(context.getResources().getColor(R.color.skyblue));
            } else if (dayNightMode == 1) {
                holder.layoutMain.setBackgroundColor(context.getResources().getColor(R.color.bgc_night));
                holder.source.setTextColor(context.getResources().getColor(R.color.text_color));
                holder.playNumText.setTextColor(context.getResources().getColor(R.color.skyblue));
            }
        } else if (viewType == TYPE_IMGVIDEO) {
            if (convertView == null) {
                newsHolder = new NewsHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_news_8, null);
                newsHolder.titleText = (TextView) convertView.findViewById(R.id.item_news8_tvtitle);
                newsHolder.source = (TextView) convertView.findViewById(R.id.item_news8_tvsource);
                newsHolder.timeText = (TextView) convertView.findViewById(R.id.item_news8_tvtime);
                newsHolder.readingText = (TextView) convertView.findViewById(R.id.item_news8_tvreading);
                newsHolder.image = (RoundedImageView) convertView.findViewById(R.id.item_news_riv);
                newsHolder.sourceLogo = (RoundedImageView) convertView.findViewById(R.id.item_news8_riv);
                newsHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_news8_ivDelItem);
                newsHolder.layoutMain = (RelativeLayout) convertView.findViewById(R.id.item_news8_layoutmain);
                newsHolder.flagTag = (RoundTextView) convertView.findViewById(R.id.item_news8_tvflag);
                newsHolder.lengthTag = (RoundTextView) convertView.findViewById(R.id.item_news8_rtvvideolength);

                convertView.setTag(newsHolder);
            } else {
                newsHolder = (NewsHolder) convertView.getTag();
            }
            // Applies the thumbnail size computed in the constructor on each bind, because a
            // recycled row may carry other params.
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) newsHolder.image.getLayoutParams();
            imageParams.height = itemImageHeight;
            imageParams.width = itemImageWidth;
            newsHolder.image.setLayoutParams(imageParams);
            newsHolder.titleText.setText(items.get(position).title);
            newsHolder.source.setText(items.get(position).source);
            // With no video length, the tag shrinks to wrap its (empty) text and loses its
            // margins.
            if (items.get(position).videolength == null || "".equals(items.get(position).videolength)) {
                LinearLayout.LayoutParams lengthTagParams = (LinearLayout.LayoutParams) newsHolder.lengthTag.getLayoutParams(); //取控件textView当前的布局参数
                lengthTagParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                lengthTagParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                lengthTagParams.setMargins(0, 0, 0, 0);
                newsHolder.lengthTag.setLayoutParams(lengthTagParams);
            }
            newsHolder.lengthTag.setText(items.get(position).videolength);

            final NewsHolder mHolder = newsHolder;
            newsHolder.deleteIcon.setVisibility(View.VISIBLE);
            newsHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeletePopup(v, position, mHolder.deleteIcon, items.get(position).videosn);
                }
            });
            if (model == -1 || model == 1) {    //中
                newsHolder.titleText.setTextSize(17.5f);
            } else if (model == 0) {    //小
                newsHolder.titleText.setTextSize(15f);
            } else if (model == 2) {    //大
                newsHolder.titleText.setTextSize(19f);
            } else if (model == 3) {    //最大
                newsHolder.titleText.setTextSize(25f);
            } else {
                newsHolder.titleText.setTextSize(17.5f);
            }
            RelativeLayout.LayoutParams readParams = (RelativeLayout.LayoutParams) newsHolder.readingText.getLayoutParams();
            readParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            readParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            if (!"0001-01-01 00:00:00".equals(items.get(position).publishtime)) {
                newsHolder.timeText.setVisibility(View.GONE);
                newsHolder.timeText.setText(NetworkUtils.getAgoDate(items.get(position).publishtime));
                readParams.setMargins(0, 0, 0, 0);
            } else {
                newsHolder.timeText.setVisibility(View.GONE);
                readParams.setMargins(0, 0, 0, 0);
            }
            newsHolder.readingText.setLayoutParams(readParams);
            newsHolder.readingText.setText(items.get(position).clicks);
            // imageurl holds '|'-separated urls and only the first is loaded. Example:
            // "a.jpg|b.jpg|" loads "a.jpg". The exact value "||" skips loading.
            if (!"||".equals(items.get(position).imageurl)) {
                String[] images = items.get(position).imageurl.split("\\|");
                Glide.with(context).load(images[0]).into(newsHolder.image);
            }

            Glide.with(context).load(items.get(position).sourcelogo).placeholder(R.drawable.nodata2).into(newsHolder.sourceLogo);

            // A nonzero isclicks shows the title in gray, apparently marking it as already read.
            if (items.get(position).isclicks == 0) {
                newsHolder.titleText.setTextColor(context.getResources().getColor(R.color.text_color));
            } else {
                newsHolder.titleText.setTextColor(context.getResources().getColor(R.color.gray));
            }

            if (dayNightMode == 0) {
                newsHolder.layoutMain.setBackgroundResource(R.color.white);
                newsHolder.timeText.setTextColor(context.getResources().getColor(R.color.text));
                newsHolder.readingText.setTextColor(context.getResources().getColor(R.color.skyblue));
                newsHolder.source.setTextColor(context.getResources().getColor(R.color.text));
            } else if (dayNightMode == 1) {
                // In night mode this overrides the read or unread title color set just above.
                newsHolder.layoutMain.setBackgroundResource(R.color.bgc_night);
                newsHolder.titleText.setTextColor(context.getResources().getColor(R.color.text_title_color));
                newsHolder.timeText.setTextColor(context.getResources().getColor(R.color.text_dec_color));
                newsHolder.readingText.setTextColor(context.getResources().getColor(R.color.text_dec_color));
                newsHolder.source.setTextColor(context.getResources().getColor(R.color.text_dec_color));
            }
        }
        return convertView;
    }

    /**
     * 刷新添加数据
     *
     * @param data
     */
    public void onRefreshAddData(List<NewEntity<EXTEntity>> data) {
        // Pull-to-refresh results go in front of the existing rows; null data is ignored.
        if (data != null) {
            items.addAll(0, data);
            this.notifyDataSetChanged();
        }
    }

    /**
     * 刷新清空并添加数据
     */
    public void onRefreshClearData(List<NewEntity<EXTEntity>> data) {
        // Replaces the list reference instead of copying, so later changes to the caller's list
        // show here too.
        if (data != null) {
            items = data;
            this.notifyDataSetChanged();
        }
    }

    /**
     * 加载更多添加数据
     *
     * @param data
     */
    public void onLoadMoreAddData(List<NewEntity<EXTEntity>> data) {
        // Appends at the end. The data must not be null, because addAll rejects a null collection.
        if (items != null) {
            items.addAll(items.size(), data);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the list view; the caller must call notifyDataSetChanged, for example
     * through updateDayOrNight.
     */
    public void setData(List<NewEntity<EXTEntity>> data, int dayNightMode) {
        this.items = data;
        this.dayNightMode = dayNightMode;
    }

    /**
     * Returns the adapter so that this call can be chained after construction.
     */
    public NewsListAdapter setOnListViewIsNull(OnListEmptyListener listener) {
        emptyListener = listener;
        return this;
    }

    public interface OnListEmptyListener {

        void isNull(boolean isNull);
    }

    /**
     * Values other than 0 or 1 keep the current mode, but the list is redrawn either way.
     */
    public void updateDayOrNight(int i) {
        if (i == 1) {
            dayNightMode = 1;
        } else if (i == 0) {
            dayNightMode = 0;
        }
        notifyDataSetChanged();
    }
}
