/*
 * Shows a bottom-anchored dialog for one article, with share cells, follow and favourite toggles,
 * a day/night switch, and brightness and text-size sliders. Both constructors register a receiver
 * for the "nightorday" broadcast. onCreate then calls initViews, which restores settings from the
 * "userinfo" preferences and ends in loadData, which builds the Retrofit service and draws the
 * follow and favourite states. Taps go through onClick, which reports share and report choices to
 * ConfirmListener and sends follow and favourite changes to the server. onStop saves the
 * brightness, broadcasts the change and unregisters the receiver.
 */
package com.fenbenia.hundredthousandplus.app.ui.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.ui.activity.LoginAndRegisterActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as its own click listener: the tappable panels register this dialog, and onClick tells them
 * apart by view id. Settings reach the rest of the app through the "userinfo" SharedPreferences
 * file and two broadcasts.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    //上下文
    private Context context;

    //存储屏幕宽度
    private int screenWidth;
    //存储每个按钮的宽度
    private int itemWidth;
    //标题
    private String title;

    /**
     * Title and the cancel/back label; cancelText reads "取消" on the main panel and "返回" while the
     * text-size panel is open.
     */
    private TextView titleText, cancelText;
    //图片
    private RoundedImageView iconIV;
    //Retrofit 实例
    private Retrofit retrofit;
    //网络请求接口
    private ApiService newsApi;
    //分割线
    private TextView line1, line2, line3;

    private int screen_brightness;

    /**
     * Favourite icon, plus the day/night icon and label that onClick swaps when the mode changes.
     */
    private ImageView ivFavourite, ivDayNight;
    private TextView tvDayNight;
    //收藏按钮
    private LinearLayout favourite;
    //关注按钮
    private LinearLayout guanzhu;
    /**
     * Container for the follow button; initViews shows or removes it according to showGuanzhu.
     */
    private RelativeLayout guanzhu_rr;

    private TextView guanzhu_tv;

    /**
     * Ids sent to the server: articleId for favourites, authorId for follows. The shorter
     * constructor sets only authorId, leaving the others at 0.
     */
    private long extraId, articleId,authorId;
    //是否已关注、是否已收藏
    private boolean isGuanzhu, isFavourite;
    //用户的Id
    private long userId;
    /**
     * Cover image address; loadData rewrites its ".jpg" part before loading it with Glide, and a
     * null value skips the image.
     */
    private String imageUrl;

    //设置界面
    private LinearLayout setting;
    //模式设置界面
    private LinearLayout modelSettingLayout;
    /**
     * Row cells sized to itemWidth in initViews; onClick matches them by view id, not by field
     * name.
     */
    private LinearLayout layoutyejian;
    private LinearLayout layoutlight;
    private LinearLayout layoutjvbao;
    private LinearLayout layoutcollection;
    private LinearLayout weibo;
    private LinearLayout ll;
    private LinearLayout layoutDayNight;
    private LinearLayout layoutTextSize;
    private LinearLayout layoutReport;
    private LinearLayout cancelLayout;
    private LinearLayout mainLayout;



    //实现分享的接口
    private ConfirmListener confirmListener;
    /**
     * Told when a favourite is removed on the server; it is called without a null check, so it
     * must be set before the favourite button can remove an item.
     */
    private RemoveItemListener removeItemListener;
    /**
     * Notified only from setCanceledOnTouchOutside(true).
     */
    private FollowListener followListener;
    //文字大小变化的接口
    private SeekSizeListener seekSizeListener;
    //亮度的SeakBar
    private SeekBar lightSeekBar;
    //文字大小的SeakBar
    private SeekBar textSizeSeekBar;
    //判断 主菜单还是文字界面  0 主菜单 1 文字界面
    private int flagSetting;
    private int SCREEN_BRIGHTNESS_CONSTANT;
    //保存的亮度值
    private int seekBarNum;
    //判断是否有关注按钮
    private boolean showGuanzhu;
    //判断是否有举报按钮
    private boolean showJvbao = true;
    //白天黑夜的模式 0白天 1 黑夜
    private int actionType;


    /**
     * Short form: leaves follow and favourite false and userId 0. The receiver is registered at
     * construction, before onCreate runs, and stays registered until onStop or
     * setOnDismissListener releases it.
     */
    public ShareDialog (Context context,long authorId,String title,String imageUrl){
        super(context, R.style.NoTitleDialog);
        this.context=context;
        this.authorId=authorId;
        this.title = title;
        this.imageUrl=imageUrl;

        // 开启广播接收器
        registerBoradcastReceiver();
    }
    /**
     * Full form, for callers that know the follow and favourite states and the user; a userId of
     * -1 makes the follow and favourite buttons open the login screen instead of calling the
     * server.
     */
    public ShareDialog(Context context, long authorId, String title, String imageUrl, boolean isGuanzhu, long userId, boolean isFavourite, long extraId, long articleId) {
        super(context, R.style.NoTitleDialog);
        this.context = context;
        this.title = title;
        this.extraId = extraId;
        this.articleId = articleId;
        this.isGuanzhu = isGuanzhu;
        this.authorId=authorId;
        this.isFavourite = isFavourite;
        this.userId = userId;
        this.imageUrl = imageUrl;

        // 开启广播接收器
        registerBoradcastReceiver();

    }
    /**
     * Binds views, sizes the row cells, wires clicks, restores brightness and text size from
     * preferences, then calls loadData. It runs from onCreate after setContentView, so each
     * findViewById here depends on the dialog_share layout.
     */
    private void initViews(){


        guanzhu_rr = (RelativeLayout)findViewById(R.id.guanzhu_rr);
        // 获得窗口的尺寸
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // Five cells fill one row: a 1080-pixel-wide screen gives itemWidth 216.
        itemWidth = screenWidth / 5;

        layoutcollection=(LinearLayout) findViewById(R.id.dialog_share_layoutcollection);
        layoutyejian=(LinearLayout) findViewById(R.id.dialog_share_layoutwechat);
        layoutlight=(LinearLayout) findViewById(R.id.dialog_share_layoutwechatfriend);
        layoutjvbao=(LinearLayout) findViewById(R.id.dialog_share_layoutqq);
        ll=(LinearLayout) findViewById(R.id.dialog_share_layoutqqfloor);
        weibo=(LinearLayout) findViewById(R.id.dialog_share_layoutweibo);
        cancelLayout=(LinearLayout) findViewById(R.id.dialog_share_layoutcancel);

        iconIV=(RoundedImageView) findViewById(R.id.dialog_share_rivicon);
        titleText=(TextView) findViewById(R.id.dialog_share_tvtitle);
        guanzhu=(LinearLayout) findViewById(R.id.dialog_share_layoutguanzhu);

        // Visibility is decided here from showGuanzhu and showJvbao; GONE removes the cell from
        // the layout rather than leaving a gap.
        guanzhu_rr.setVisibility(showGuanzhu ? View.VISIBLE : View.GONE);
        //判断是否要删除举报这一项
        (( RelativeLayout)findViewById(R.id.dialog_share_rlayoutjvbao)).setVisibility(showJvbao ? View.VISIBLE : View.GONE);

        guanzhu_tv=(TextView) findViewById(R.id.dialog_share_tvguanzhu);
        // Same id as layoutcollection, so both fields hold the same view and both listener calls
        // below set this dialog on it.
        favourite=(LinearLayout) findViewById(R.id.dialog_share_layoutcollection);
        ivFavourite = (ImageView) findViewById(R.id.dialog_share_ivFavourite);
        ivDayNight = (ImageView) findViewById(R.id.dialog_share_ivDayNight);
        layoutDayNight=(LinearLayout) findViewById(R.id.dialog_share_layoutDayNight);
        layoutTextSize=(LinearLayout) findViewById(R.id.dialog_share_layoutTextSize);
        layoutReport=(LinearLayout) findViewById(R.id.dialog_share_layoutReport);

        modelSettingLayout=(LinearLayout) findViewById(R.id.dialog_share_model);
        setting=(LinearLayout) findViewById(R.id.dialog_share_layoutsetting);
        mainLayout = (LinearLayout) findViewById(R.id.dialog_share_layoutmain);
        lightSeekBar = (SeekBar) findViewById(R.id.dialog_share_sbLight);
        textSizeSeekBar = (SeekBar) findViewById(R.id.dialog_share_sbTextSize);
        cancelText=(TextView) findViewById(R.id.dialog_share_tvcancel);
        tvDayNight = (TextView) findViewById(R.id.dialog_share_tvDayNight);
        line1 = (TextView)findViewById(R.id.dialog_share_tvline1);//分割线
        line2 = (TextView) findViewById(R.id.dialog_share_tvline2);
        line3 = (TextView) findViewById(R.id.dialog_share_tvline3);
        // Replacing the layout params makes each cell exactly itemWidth wide and as tall as its
        // row.
        layoutDayNight.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        layoutTextSize.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        layoutReport.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        layoutcollection.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        layoutyejian.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        layoutjvbao.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        layoutlight.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        ll.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        weibo.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        setting.setOnClickListener(this);
        modelSettingLayout.setOnClickListener(this);
        layoutDayNight.setOnClickListener(this);
        layoutTextSize.setOnClickListener(this);
        layoutReport.setOnClickListener(this);
        ll.setOnClickListener(this);
        guanzhu.setOnClickListener(this);
        layoutyejian.setOnClickListener(this);
        layoutlight.setOnClickListener(this);
        layoutjvbao.setOnClickListener(this);
        weibo.setOnClickListener(this);
        layoutcollection.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        favourite.setOnClickListener(this);

        // 读取偏好参数
        SharedPreferences sp = context.getSharedPreferences("userinfo", 0);
        // -1 marks a missing text-size value; it is replaced with 100, the second step, when the
        // slider is set below.
        int progress = sp.getInt("progress", -1);
        //获取五个按钮的模式判断是黑夜还是白天 直接变色
        actionType=sp.getInt("actionType",-1);
        // 获取屏幕亮度
        seekBarNum=sp.getInt("seekBarNum",-1);

        //如果没有保存 就读取系统亮度
        int screenBrightness = seekBarNum < 0 ?getScreenBrightness(): seekBarNum;

        //亮度最低为70
        if(screenBrightness<70){
            // The floor of 70 keeps the value inside the slider's range, whose progress is
            // brightness minus 70; a system value of 40 becomes 70 and progress 0.
            screenBrightness=70;
        }
        // 黑夜白天实现

        applyDayNightTheme();



        // 初始文字大小
        textSizeSeekBar.setProgress(progress == -1 ? 100 : progress);
        // 初始亮度
        changeAppBrightness(screenBrightness);
        // Brightness uses a 0–255 scale offset by 70, so progress p means brightness p+70; a saved
        // 150 shows as progress 80.
        lightSeekBar.setProgress((screenBrightness-70));
        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
                // Applied live to this window only; the value is saved later, in onStop.
                changeAppBrightness(seekBar.getProgress()+70);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Snaps the text-size slider to the steps 0, 100, 200 and 300. Each band rounds to a step:
        // 130 falls in 100–150 and becomes 100, 160 becomes 200 and 260 becomes 300. The step is
        // stored as "progress", its index 0–3 as "model", and SeekSizeListener receives the index.
        // setProgress re-enters this method with the step, which maps to itself or, for 300,
        // matches no band, so the value settles.
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
                SharedPreferences.Editor editor = context.getSharedPreferences("userinfo", 0).edit();
                // 文字大小变化
                //设置seekbar滑动移动距离  sharedPreferences保存滑动值
                if(0<=progress&&progress<50){
                       textSizeSeekBar.setProgress(0);
                    editor.putInt("model", 0);
                    editor.putInt("progress",0);
                    if (seekSizeListener != null) {
                        seekSizeListener.TextSizeChange(0);
                    }
                }else if(50<=progress&&progress<100){
                    textSizeSeekBar.setProgress(100);
                    editor.putInt("model", 1);
                    editor.putInt("progress",100);

                    if (seekSizeListener != null) {
                        seekSizeListener.TextSizeChange(1);
                    }
                }else if(100<=progress&&progress<150){
                    textSizeSeekBar.setProgress(100);
                    editor.putInt("model", 1);
                    editor.putInt("progress",100);

                    if (seekSizeListener != null) {
                        seekSizeListener.TextSizeChange(1);
                    }
                }else if(150<=progress&&progress<200){
                    textSizeSeekBar.setProgress(200);
                    editor.putInt("model", 2);
                    editor.putInt("progress",200);

                    if (seekSizeListener != null) {
                        seekSizeListener.TextSizeChange(2);
                    }
                }else if(200<=progress&&progress<250){
                    textSizeSeekBar.setProgress(200);
                    editor.putInt("model", 2);
                    editor.putInt("progress",200);

                    if (seekSizeListener != null) {
                        seekSizeListener.TextSizeChange(2);
                    }
                }else if(250<=progress&&progress<300){
                    textSizeSeekBar.setProgress(300);
                    editor.putInt("progress",300);
                    editor.putInt("model", 3);

                    if (seekSizeListener != null) {
                        seekSizeListener.TextSizeChange(3);
                    }
                }
                // commit writes synchronously, so the values are stored before this callback
                // returns; a progress matching no band commits an empty edit.
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        loadData();
    }

    /**
     * Creates the API service against the "News/" path, resets the dialog to its main panel and
     * fills in the image, title, follow and favourite states. Follow and favourite clicks use
     * newsApi, so this must run first.
     */
    private void loadData(){
        retrofit = AppHelper.getRetrofit(context, "News/", 1, false);
        newsApi = retrofit.create(ApiService.class);
        setting.setVisibility(View.INVISIBLE);
        modelSettingLayout.setVisibility(View.VISIBLE);

        //判断此时的界面是主菜单还是文字界面 默认 0
        flagSetting=0;
        cancelText.setText("取消");
        // 获取图片
        if (imageUrl != null) {
                // replace swaps every ".jpg" occurrence: "a.jpg" becomes "a2.jpg".
                String url = imageUrl.replace(".jpg","2.jpg");//改为合适的图片
                Glide.with(context).load(url).into(iconIV);
            }

        // 设置标题
        titleText.setText(title);
        updateFollowState();
        updateFavouriteState();
    }
    /**
     * Draws the follow button from isGuanzhu; called at load and again after each successful
     * server toggle.
     */
    private void updateFollowState() {

        if(isGuanzhu){
            //更换背景 代表已关注
            guanzhu.setBackgroundResource(R.drawable.linearlayout_fillet7);
            guanzhu_tv.setText("已关注");
        }else{
            guanzhu.setBackgroundResource(R.drawable.linearlayout_fillet5);
            guanzhu_tv.setText("关注");
        }
    }
    /**
     * Draws the favourite icon from isFavourite, at load and after each successful server toggle.
     */
    private void updateFavouriteState() {

        if (isFavourite) {

            ivFavourite.setImageResource(R.drawable.favourite);
        } else {

            ivFavourite.setImageResource(R.drawable.unfavourite);
        }
    }
    //屏幕亮度设置
    private void disableAutoBrightnessMode() {
        // Switches the system brightness mode from automatic to manual and leaves other modes as
        // they are; a missing mode setting only prints the stack trace.
        try {
            int screenMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (screenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads actionType from preferences rather than the field, so it sees whatever the last toggle
     * stored: 0 gives day colours, any other stored value gives night colours, and a missing value
     * (-1) keeps the layout's own colours.
     */
    private void applyDayNightTheme() {
               SharedPreferences spUserInfo = context.getSharedPreferences("userinfo", 0);
               int actionType = spUserInfo.getInt("actionType", -1);

                //根据 actionType 切换白天/黑夜配色
               if(actionType!=-1) {

                   if (actionType == 0) {
                       mainLayout.setBackgroundResource(R.color.bgc_day);
                       cancelLayout.setBackgroundResource(R.color.bgc_day);
                       line1.setBackgroundResource(R.color.day_line);
                       line2.setBackgroundResource(R.color.day_line);
                       line3.setBackgroundResource(R.color.day_line);

                   } else {
                       mainLayout.setBackgroundResource(R.color.bgc_night);
                       cancelLayout.setBackgroundResource(R.color.bgc_night);
                       line1.setBackgroundResource(R.color.night_line);
                       line2.setBackgroundResource(R.color.night_line);
                       line3.setBackgroundResource(R.color.night_line);

                   }

               }


    }

    //设置当前窗口亮度
    public void changeAppBrightness(int brightness) {

        // Maps 0–255 to a window fraction: 70 gives about 0.27 and 255 gives 1.0; zero or less is
        // raised to 1, about 0.004. Only this window changes, not the system setting.
        if (brightness <= 0) {
            brightness = 1;
        }
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness / 255.0F;
        window.setAttributes(lp);
    }
    //拿到当前屏幕亮度
    public int getScreenBrightness(){

        // Returns the system brightness setting, or 0 when it is absent; initViews raises such low
        // values to 70.
        ContentResolver contentResolver = context.getContentResolver();
        int defVal = 0;
        //拿到屏幕亮度
        return Settings.System.getInt(contentResolver,
                Settings.System.SCREEN_BRIGHTNESS, defVal);
    }

    @Override
    public void onClick(View view) {
        // Every tap is ignored, including cancel, follow and favourite, unless a ConfirmListener
        // has been set.
        if (confirmListener != null) {
            switch (view.getId()) {
                // The share and report cells pass codes 0–5 to the listener and then close the
                // dialog.
                case R.id.dialog_share_layoutwechat:
                    confirmListener.OnConfirm(0);
                    dismiss();
                    break;
                case R.id.dialog_share_layoutwechatfriend:
                    confirmListener.OnConfirm(1);
                    dismiss();
                    break;
                case R.id.dialog_share_layoutqq:
                    confirmListener.OnConfirm(2);
                    dismiss();
                    break;
                case R.id.dialog_share_layoutqqfloor:
                    confirmListener.OnConfirm(3);
                    dismiss();
                    break;
                case R.id.dialog_share_layoutweibo:
                    confirmListener.OnConfirm(4);
                    dismiss();
                    break;
                case R.id.dialog_share_layoutReport://举报
                    confirmListener.OnConfirm(5);
                    dismiss();
                    break;

                case R.id.dialog_share_layoutguanzhu:
                    // A userId of -1 closes the dialog and opens LoginAndRegisterActivity instead
                    // of sending a request.
                    if (userId == -1L) {
                        dismiss();
                        context.startActivity(new Intent(context, LoginAndRegisterActivity.class));
                    } else {
                        if(isGuanzhu){
                            // The request is chosen from the cached isGuanzhu. The flag flips only
                            // after the server confirms, so a failed call leaves both the button
                            // and the flag unchanged.
                            Call<ApiResult> cancelAttention=newsApi.cancelAttention(userId,authorId);
                            cancelAttention.enqueue(new Callback<ApiResult>() {
                                @Override
                                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                    // Only HTTP 200 is handled: a body with isSuccess flips the
                                    // state and redraws; otherwise the server's errorMessage is
                                    // shown as a centred toast. Other codes and onFailure do
                                    // nothing.
                                    if (response.code() == 200) {
                                        if(response.body().isSuccess){
                                            isGuanzhu=false;
                                            updateFollowState();
                                        }else {
                                            Toast toast = Toast.makeText(context, response.body().errorMessage, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ApiResult> call, Throwable t) {

                                }
                            });
                        }
                        else{
                            // Same flow as cancelling, with the state set to followed on success.
                            Call<ApiResult> addAttention=newsApi.addAttention(userId,authorId) ;
                            addAttention.enqueue(new Callback<ApiResult>() {
                                @Override
                                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                    if (response.code() == 200) {
                                        if(response.body().isSuccess){
                                            isGuanzhu=true;
                                            updateFollowState();
                                        }else {
                                            Toast toast = Toast.makeText(context, response.body().errorMessage, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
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
                case R.id.dialog_share_layoutcancel:
                    // 按钮面板
                    if (flagSetting == 0) {
                        dismiss();
                    } else {
                        setting.setVisibility(View.INVISIBLE);
                        modelSettingLayout.setVisibility(View.VISIBLE);
                        cancelText.setText("取消");
                        flagSetting = 0;
                    }
                    break;
                case R.id.dialog_share_layoutDayNight:
                    Intent intent1 = new Intent("nightorday");
                    //如果当前是黑夜 那么切换到白天以后 参数给0 sharedpreference存储  否则给1
                    if (actionType == 1) {
                        ivDayNight.setImageResource(R.drawable.day_allshare_normal);
                        tvDayNight.setText("日间模式");
                        actionType = 0;
                        SharedPreferences.Editor editor1 = context.getSharedPreferences("userinfo", 0).edit();
                        editor1.putInt("actionType", actionType);
                        if (intent1 != null) {
                            context.sendBroadcast(intent1);
                            // 提交更改
                            editor1.commit();
                        }
                    } else {
                        ivDayNight.setImageResource(R.drawable.night_allshare_normal);
                        tvDayNight.setText("夜间模式");
                        actionType = 1;
                        SharedPreferences.Editor editor = context.getSharedPreferences("userinfo", 0).edit();
                        editor.putInt("actionType", actionType);
                        if (intent1 != null) {
                            context.sendBroadcast(intent1);
                            // 提交更改
                            editor.commit();
                        }
                    }

                    break;

                // Opens the text-size panel; flagSetting 1 makes the cancel button act as back.
                case R.id.dialog_share_layoutTextSize:
                    setting.setVisibility(View.VISIBLE);
                    modelSettingLayout.setVisibility(View.INVISIBLE);
                    flagSetting = 1;
                    cancelText.setText("返回");
                    break;
                case R.id.dialog_share_layoutcollection: {
                    if (userId == -1L) {
                        dismiss();
                        context.startActivity(new Intent(context, LoginAndRegisterActivity.class));
                    } else {
                        // Favourite requests mirror the follow ones and are keyed by articleId and
                        // userId; only a successful removal also calls removeItemListener.
                        if(isFavourite) {
                            Call<ApiResult> cancelFavorate=newsApi.cancelFavorate(articleId, userId) ;
                            cancelFavorate.enqueue(new Callback<ApiResult>() {
                                @Override
                                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                    if (response.code() == 200) {
                                        if(response.body().isSuccess){
                                            isFavourite = false;
                                            updateFavouriteState();
                                            removeItemListener.onSuccess();
                                        }else {
                                            Toast toast = Toast.makeText(context, response.body().errorMessage, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ApiResult> call, Throwable t) {

                                }
                            });
                        } else {
                           Call<ApiResult> addFavorate=newsApi.addFavorate(articleId, userId) ;
                            addFavorate.enqueue(new Callback<ApiResult>() {
                                @Override
                                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                    if (response.code() == 200) {
                                        if(response.body().isSuccess){
                                            isFavourite = true;
                                            updateFavouriteState();
                                        }else {
                                            Toast toast = Toast.makeText(context, response.body().errorMessage, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ApiResult> call, Throwable t) {

                                }
                            });

                        }

                    }

                }
                break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes first so initViews can find the layout's views. The window is
        // anchored to the bottom with no padding, at full width and content height, and animates
        // with dialog_updown.
        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        final WindowManager.LayoutParams windowParams = getWindow().getAttributes();

        window.setGravity(Gravity.BOTTOM);
        //屏幕边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialog_updown);
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences.Editor editor = context.getSharedPreferences("userinfo", 0).edit();
        // Stores brightness as progress plus 70, the scale initViews reads back as seekBarNum.
        editor.putInt("seekBarNum", (lightSeekBar.getProgress()+70));
        editor.commit();

        // Sent after the commit, so any receiver that reads "seekBarNum" sees the new value.
        Intent graduateIntent = new Intent("com.fenbenia.hundredthousandplus.CHANGE_SCREEN_LIGHT");

        context.sendBroadcast(graduateIntent);
        // The receiver registered in the constructor is released when the dialog stops.
        context.unregisterReceiver(dayNightReceiver);
    }

    //是否显示关注
    public void openGuanzhu(boolean show) {
        // Takes effect only if set before onCreate. showGuanzhu defaults to false, so the follow
        // button stays hidden unless this is called with true.
        showGuanzhu = show;

    }

    public void openJvBao(boolean show) {

        // showJvbao defaults to true, so the report cell stays visible unless this is called with
        // false before onCreate.
        showJvbao = show;
    }



    //白天黑夜切换的广播接收者
    private BroadcastReceiver dayNightReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Recolours the dialog whenever the mode is toggled, including toggles made from this
            // dialog's own button.
            if (intent.getAction().equals("nightorday")) {

                applyDayNightTheme();

            }
        }
    };

    /**
     * Registers on the context passed to the constructor, so the receiver stays active from
     * construction until it is unregistered, whether or not the dialog is showing.
     */
    public void registerBoradcastReceiver() {
        IntentFilter dayNightFilter = new IntentFilter();
        dayNightFilter.addAction("nightorday");
        context.registerReceiver(dayNightReceiver, dayNightFilter);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);

        // Only enabling outside-touch cancel notifies FollowListener; passing false just forwards
        // to Dialog.
        if (cancel) {
           if(followListener!=null){
               followListener.onSuccess();
           }
        }

    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // Setting a dismiss listener also releases the day/night receiver.
        context.unregisterReceiver(dayNightReceiver);
    }

    /**
     * Setters return this so calls can be chained after construction.
     */
    public ShareDialog setOnConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public ShareDialog setOnSeekSizeListener(SeekSizeListener seekSizeListener) {
        this.seekSizeListener = seekSizeListener;
        return this;
    }
    public ShareDialog setOnRemoveItemListener(RemoveItemListener l) {
        this.removeItemListener = l;
        return this;
    }
    public ShareDialog setOnFollowListener(FollowListener l) {
        this.followListener = l;
        return this;
    }


    //分享某篇新闻的接口
    public interface ConfirmListener {
        /**
         * type is 0–4 for the five share cells in onClick order, and 5 for report.
         */
        void OnConfirm(int type);
    }
    //文字大小变化的接口
    public  interface SeekSizeListener{
        /**
         * size is the snapped step index 0–3, the same value stored as "model".
         */
        void TextSizeChange(int size);
    }
    public interface RemoveItemListener {
        /**
         * Called after a favourite is removed on the server.
         */
        void onSuccess();
    }
    public interface FollowListener {
        /**
         * Called when outside-touch cancel is enabled.
         */
        void onSuccess();
    }

}
