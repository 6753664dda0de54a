/*
 * Builds the user settings screen. It inflates one cached layout, binds its rows and labels, and
 * sends each row tap to another activity; a user whose stored id is 0 or -1 is sent to the login
 * screen with a prompt instead. On create and on every resume, refreshUserInfo reads the
 * "userinfo" SharedPreferences to show avatar, nickname and version, and for a logged-in user it
 * fetches the balance through Retrofit and writes it back to the same store. The day/night switch
 * flips the stored "actionType" and broadcasts "nightorday". The receiver, registered in
 * onCreateView and unregistered in onDestroy, then recolours the screen through
 * applyDayNightTheme, which onResume also calls.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.ProfitEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.AccountManageActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.BrokeNewsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.ContactUsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.CustomizedActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.FavouriteActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.FeedBackActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.FollowActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.HistoricalReadingActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.InviteFriendsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.LoginAndRegisterActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.MyCommentActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.PushActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.RuleActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.TongZhiActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.WithdrawalsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.WithdrawalsOneActivity;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 设置
 */

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "SettingFragment";

    /**
     * Inflated once and kept for the fragment's lifetime. Null means bindViews, receiver
     * registration and the first refresh have not run yet.
     */
    private View rootView;

    private LinearLayout userInfoLayout;     //用户信息布局 = 设置、用户(余额)

    private TextView versionText;       //版本

    private RelativeLayout rlayoutuserinfo,         //用户设置布局
            rlayoutaccountmanage,                   //账户管理
            rlayoutrule,                            //规则
            rlayoutfeedback,                        //意见反馈
            rlayoutpush,                            //推送设置
            rlayoutcontactus,                       //联系我们
            tongzhi,                                //通知
            dayNightRow,                            // 日/夜间
            inviteFriendsRow,                       //邀请好友
            historicalReadingRow,                   //历史阅读
            commentRow,                             //评论
            brokeNewsRow,                           //突发新闻
            customizedRow;                          //定制

    /**
     * Its icon follows actionType: kaiguanguan for 0, kaiguankai for any other value. Tapping it
     * toggles the mode rather than any push setting.
     */
    private ImageView cbpush;               // 日/夜间开关

    private LinearLayout layoutjine,    // 看看我的余额
            layouttixian,       // 我的提现
            layoutguanzhu,      // 我的关注
            layoutFavourite;    // 我的收藏

    private RoundedImageView riv;       //头像

    private TextView tvusername,        //用户名
            tvbalance,                  //余额
            tvguze,
            tvtuisong,          // 推送设置
            tvyijian,           // 意见反馈
            tvzhanghao,         // 账号管理
            tvlianxi,           // 联系我们
            tvshoucang,         // 我的收藏
            tvguanzhu,          // 我的关注
            tvtixian,           // 我的提现
            tvline1,
            tvline2,
            tvInviteFriends,    // 邀请好友
            tvDayOrNight;       // 夜间模式

    private View layoutmain;
    private ScrollView sv;  // 整个主界面

    /**
     * Built afresh on every refresh for a logged-in user. It stays null while the user is logged
     * out.
     */
    private Retrofit retrofit;      //网络访问
    private ApiService profitService;

    /**
     * Assigned by refreshUserInfo, which opens the "userinfo" store in private mode (0); the
     * avatar and nickname reads also use it.
     */
    private SharedPreferences preferences;
    /**
     * Read by onClick, so the login gate reflects the store as of the last create or resume. Both
     * 0 and -1 mean logged out.
     */
    private int userId;

    // 日/夜间模式切换广播
    private BroadcastReceiver nightModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only this action, so the check just guards the dispatch. Each
            // delivery recolours the whole screen from the stored actionType.
            if (action.equals("nightorday")) {
                applyDayNightTheme();
            }
        }
    };

    @Override
    protected String getPageName() {
        return "我的";
    }

    //用户信息
    private void refreshUserInfo() {
        preferences = getActivity().getSharedPreferences("userinfo", 0);  //取出实例化中的userinfo
        // -1 is the default for an absent key; it and 0 both take the logged-out branch below.
        userId = preferences.getInt("userid", -1);  //取出userid下的值，没有值就赋值-1；

        // Shown in both login states, before the branch on userId.
        String version = "当前版本：" + NetworkUtils.getVersion(getActivity());
        versionText.setText(version);   //当前版本

        //判断userid下的值去显示是否要登陆或者注册用户
        if (userId != 0 && userId != -1) {                              //说明用户没退出再进来时。所以显示用户的信息
            // A new Retrofit and ApiService proxy is made on each refresh; the arguments are
            // passed to AppHelper as they stand.
            retrofit = AppHelper.getRetrofit(getActivity(), "News/", 1, false); //获得retrofit
            profitService = retrofit.create(ApiService.class);  //传递一个接口的class对象，创建ApiService的代理对象

            layoutjine.setVisibility(View.VISIBLE); //用户余额布局
            tvbalance.setVisibility(View.VISIBLE); //用户余额

            // The id is sent as its decimal text, e.g. 42 becomes "42".
            Call<ApiResult<ProfitEntity>> call = profitService.getBalance(userId + "");            //获取用户余额信息接口

            // Retrofit on Android delivers onResponse and onFailure on the main thread, so the
            // label can be set directly in the callback.
            call.enqueue(new Callback<ApiResult<ProfitEntity>>() {               //异步请求
                @Override
                public void onResponse(Call<ApiResult<ProfitEntity>> call, Response<ApiResult<ProfitEntity>> response) {
                    // getActivity() is null once the fragment is detached, so a late reply is
                    // dropped. The body is read only for HTTP 200 with isSuccess true.
                    if (getActivity() != null && response.code() == 200 && response.body().isSuccess) {
                        SharedPreferences preferences = getActivity().getSharedPreferences("userinfo", 0);  //取出实例化中的userinfo
                        SharedPreferences.Editor editor = preferences.edit();
                        // Earnings and the raw balance text are cached in userinfo next to the
                        // login data, before the label is formatted.
                        editor.putString("earnings", response.body().data.earnings + "");
                        editor.putString("balance", response.body().data.balance);
                        editor.commit();
                        DecimalFormat df = new DecimalFormat("0.00");
                        String balance = response.body().data.balance;
                        // The balance text must be numeric, since parseDouble throws otherwise.
                        // "0.00" keeps two decimals with half-even rounding: "12.5" shows
                        // 余额:￥12.50, "3" shows 余额:￥3.00, "0.125" shows 余额:￥0.12.
                        tvbalance.setText("余额:￥" + df.format(Double.parseDouble(balance)));   //给用户余额布局填值
                    }
                }

                @Override
                public void onFailure(Call<ApiResult<ProfitEntity>> call, Throwable t) {
                }
            });

            // Avatar and nickname come from the stored values, not from the balance reply, so they
            // appear before the request returns.
            Glide.with(getActivity()).load(preferences.getString("avatar", "")).into(riv);       //用户的头像
            tvusername.setText(preferences.getString("nickname", ""));                      //用户名
        } else {                               //说明用户退出了，所以显示未登录就点击注册，登陆文字
            layoutjine.setVisibility(View.GONE); //用户余额布局
            tvbalance.setVisibility(View.GONE); //用户余额
            // Logged out: the avatar is replaced by a plain white fill, and the name slot shows
            // the login/register prompt.
            riv.setImageResource(R.color.white);
            tvusername.setText(R.string.login_or_register);
        }
        // Runs in both login states so the switch icon tracks the stored mode. An absent key (-1)
        // shows the same icon as 1.
        if (getActivity().getSharedPreferences("userinfo", 0).getInt("actionType", -1) == 0) {
            cbpush.setImageResource(R.drawable.kaiguanguan);
        } else {
            cbpush.setImageResource(R.drawable.kaiguankai);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, binding, receiver registration and the first refresh happen once per fragment
        // instance. Later calls return the cached view, which keeps the one unregister in
        // onDestroy matched to this one register.
        if (null == rootView) { //如果view是空的再去创建
            rootView = inflater.inflate(R.layout.frag_setting, container, false);
            bindViews();
            registerBoradcastReceiver();
            refreshUserInfo();
        }
        return rootView;
    }

    // 注销广播
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerBoradcastReceiver in onCreateView, on the same host activity.
        getActivity().unregisterReceiver(nightModeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Theme first, then refresh. refreshUserInfo sets the switch icon again from the same
        // actionType, so the two agree.
        applyDayNightTheme();
        refreshUserInfo();
    }

    //绑定布局中的组件
    private void bindViews() {
        // Must run after inflation and before refreshUserInfo and applyDayNightTheme, which use
        // these fields without null checks.
        userInfoLayout = (LinearLayout) rootView.findViewById(R.id.frag_setting_layoutuserinfo);
        versionText = (TextView) rootView.findViewById(R.id.frag_setting_tvVersion);

        tongzhi = (RelativeLayout) rootView.findViewById(R.id.frag_setting_tongzhi);   // 通知
        customizedRow = (RelativeLayout) rootView.findViewById(R.id.frag_setting_customized);   // 定制

        rlayoutaccountmanage = (RelativeLayout) rootView.findViewById(R.id.frag_setting_rlayoutaccountmanage);//账户管理
        rlayoutuserinfo = (RelativeLayout) rootView.findViewById(R.id.frag_setting_rlayoutuserinfo);//用户信息设置
        rlayoutrule = (RelativeLayout) rootView.findViewById(R.id.frag_setting_rlayoutrule);//规则
        rlayoutfeedback = (RelativeLayout) rootView.findViewById(R.id.frag_setting_rlayoutfeedback);//意见反馈
        rlayoutpush = (RelativeLayout) rootView.findViewById(R.id.frag_setting_rlayoutpush);//推送
        layoutjine = (LinearLayout) rootView.findViewById(R.id.frag_setting_layoutjine);//看看我的金额
        riv = (RoundedImageView) rootView.findViewById(R.id.frag_setting_rivicon);//头像
        tvusername = (TextView) rootView.findViewById(R.id.frag_setting_tvusername); //用户名
        tvbalance = (TextView) rootView.findViewById(R.id.frag_setting_tvbalance);   //余额
        layouttixian = (LinearLayout) rootView.findViewById(R.id.frag_setting_layouttixian);   // 我的提现
        rlayoutcontactus = (RelativeLayout) rootView.findViewById(R.id.frag_setting_rlayoutcontactus); //联系我们
        layoutguanzhu = (LinearLayout) rootView.findViewById(R.id.frag_setting_layoutguanzhu);   // 我的关注
        layoutFavourite = (LinearLayout) rootView.findViewById(R.id.frag_setting_layoutFavourite);   // 我的收藏
        layoutmain = rootView.findViewById(R.id.frag_setting_layoutmain);   //  整个布局
        sv = (ScrollView) rootView.findViewById(R.id.frag_setting_sv);   //  整个滚动界面

        tvguze = (TextView) rootView.findViewById(R.id.frag_setting_tvguze);
        tvtuisong = (TextView) rootView.findViewById(R.id.frag_setting_tvtuisong);     // 推送设置
        tvyijian = (TextView) rootView.findViewById(R.id.frag_setting_tvyijian);       // 意见反馈
        tvzhanghao = (TextView) rootView.findViewById(R.id.frag_setting_tvzhanghao);   // 账号管理
        tvlianxi = (TextView) rootView.findViewById(R.id.frag_setting_tvlianxi);       // 联系我们
        tvshoucang = (TextView) rootView.findViewById(R.id.frag_setting_tvshoucang);   // 我的收藏
        tvguanzhu = (TextView) rootView.findViewById(R.id.frag_setting_tvguanzhu);     // 我的关注
        tvtixian = (TextView) rootView.findViewById(R.id.frag_setting_tvtixian);       // 我的提现

        tvline1 = (TextView) rootView.findViewById(R.id.frag_setting_tvline1);         // 线1
        tvline2 = (TextView) rootView.findViewById(R.id.frag_setting_tvline2);         // 线2

        cbpush = (ImageView) rootView.findViewById(R.id.frag_setting_cbpush);                 // 日/夜间开关

        dayNightRow = (RelativeLayout) rootView.findViewById(R.id.frag_setting_rlayoutdayornight);       // 日/夜间
        tvDayOrNight = (TextView) rootView.findViewById(R.id.frag_setting_tvdayornight);                  // 日/夜间Text

        inviteFriendsRow = (RelativeLayout) rootView.findViewById(R.id.frag_setting_rLayoutInviteFriends);     // 邀请好友
        tvInviteFriends = (TextView) rootView.findViewById(R.id.frag_setting_tvInviteFriends);     // 邀请好友

        historicalReadingRow = (RelativeLayout) rootView.findViewById(R.id.frag_setting_rlayoutHistoricalReading);//历史阅读
        commentRow = (RelativeLayout) rootView.findViewById(R.id.frag_setting_rlayoutcomment); //评论
        brokeNewsRow = (RelativeLayout) rootView.findViewById(R.id.frag_setting_rlayoutBrokeNews); // 突发新闻

        // Every listed view shares onClick, which dispatches on the view id.
        userInfoLayout.setOnClickListener(this);
        commentRow.setOnClickListener(this);
        rlayoutfeedback.setOnClickListener(this);
        rlayoutaccountmanage.setOnClickListener(this);
        rlayoutuserinfo.setOnClickListener(this);
        rlayoutrule.setOnClickListener(this);
        rlayoutpush.setOnClickListener(this);
        layouttixian.setOnClickListener(this);
        rlayoutcontactus.setOnClickListener(this);
        layoutguanzhu.setOnClickListener(this);
        layoutFavourite.setOnClickListener(this);
        inviteFriendsRow.setOnClickListener(this);
        cbpush.setOnClickListener(this);
        historicalReadingRow.setOnClickListener(this);
        brokeNewsRow.setOnClickListener(this);
        customizedRow.setOnClickListener(this);
        tongzhi.setOnClickListener(this);
    }

    //不同按钮点击的监听
    @Override
    public void onClick(View view) {
        // Taps that ClickUtils.isFastDoubleClick flags are dropped before any navigation or
        // toggle.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            // Only a logged-out user gets a reaction here: the login screen, with no toast. With a
            // valid userId the tap does nothing.
            case R.id.frag_setting_layoutuserinfo://用户
                if (userId == 0 || userId == -1) {      //说明退出了，显示登陆注册页面
                    startActivity(new Intent(getActivity(), LoginAndRegisterActivity.class));
                }
                break;
            case R.id.frag_setting_layoutFavourite: // 我的收藏
                // Same gate as the other member rows: userId 0 or -1 opens
                // LoginAndRegisterActivity plus the login_please toast; any other id opens the
                // target screen.
                if (userId == 0 || userId == -1) {      //说明退出了，显示登陆注册页面
                    startActivity(new Intent(getActivity(), LoginAndRegisterActivity.class));
                    showToast(getActivity(), R.string.login_please);
                } else {
                    startActivity(new Intent(getActivity(), FavouriteActivity.class));
                }
                break;
            case R.id.frag_setting_layoutguanzhu: // 我的关注
                if (userId == 0 || userId == -1) {      //说明退出了，显示登陆注册页面
                    startActivity(new Intent(getActivity(), LoginAndRegisterActivity.class));
                    showToast(getActivity(), R.string.login_please);
                } else {
                    startActivity(new Intent(getActivity(), FollowActivity.class));
                }
                break;
            case R.id.frag_setting_layouttixian: // 我的提现
                if (userId == 0 || userId == -1) {      //说明退出了，显示登陆注册页面
                    startActivity(new Intent(getActivity(), LoginAndRegisterActivity.class));
                    showToast(getActivity(), R.string.login_please);
                } else {
                    // Logs whether a non-empty idcard is stored; the branch below reads the same
                    // key.
                    Log.e("TAG", "----------登录的idcard------------" + !TextUtils.isEmpty(getContext().getSharedPreferences("userinfo", 0).getString("idcard", "")));
                    // With no stored idcard the user goes to WithdrawalsOneActivity to enter real
                    // details. Once a non-empty idcard is stored, WithdrawalsActivity opens
                    // directly.
                    if (TextUtils.isEmpty(getContext().getSharedPreferences("userinfo", 0).getString("idcard", ""))) {
                        startActivity(new Intent(getActivity(), WithdrawalsOneActivity.class)); //填写真实信息
                    } else {    //有真实信息
                        startActivity(new Intent(getActivity(), WithdrawalsActivity.class)); //有真实信息的提现
                    }
                }

                break;
            case R.id.frag_setting_rLayoutInviteFriends: // 邀请好友
                if (userId == 0 || userId == -1) {      //说明退出了，显示登陆注册页面
                    startActivity(new Intent(getActivity(), LoginAndRegisterActivity.class));
                    showToast(getActivity(), R.string.login_please);
                } else {
                    startActivity(new Intent(getActivity(), InviteFriendsActivity.class));
                }
                break;
            case R.id.frag_setting_rlayoutrule: //规则
                // Rules, feedback and contact-us open with no login check.
                startActivity(new Intent(getActivity(), RuleActivity.class));
                break;
            case R.id.frag_setting_rlayoutpush: //推送
                if (userId == 0 || userId == -1) {      //说明退出了，显示登陆注册页面
                    startActivity(new Intent(getActivity(), LoginAndRegisterActivity.class));
                    showToast(getActivity(), R.string.login_please);
                } else {
                    startActivity(new Intent(getActivity(), PushActivity.class));
                }
                break;
            case R.id.frag_setting_rlayoutHistoricalReading: //历史阅读
                if (userId == 0 || userId == -1) {      //说明退出了，显示登陆注册页面
                    startActivity(new Intent(getActivity(), LoginAndRegisterActivity.class));
                    showToast(getActivity(), R.string.login_please);
                } else {
                    startActivity(new Intent(getActivity(), HistoricalReadingActivity.class));
                }
                break;
            case R.id.frag_setting_rlayoutBrokeNews: // 突发新闻
                if (userId == 0 || userId == -1) {      //说明退出了，显示登陆注册页面
                    startActivity(new Intent(getActivity(), LoginAndRegisterActivity.class));
                    showToast(getActivity(), R.string.login_please);
                } else {
                    startActivity(new Intent(getActivity(), BrokeNewsActivity.class));
                }
                break;
            case R.id.frag_setting_customized: // 定制
                if (userId == 0 || userId == -1) {      //说明退出了，显示登陆注册页面
                    startActivity(new Intent(getActivity(), LoginAndRegisterActivity.class));
                    showToast(getActivity(), R.string.login_please);
                } else {
                    startActivity(new Intent(getActivity(), CustomizedActivity.class));
                }
                break;
            case R.id.frag_setting_rlayoutcomment: // 评论
                if (userId == 0 || userId == -1) {      //说明退出了，显示登陆注册页面
                    startActivity(new Intent(getActivity(), LoginAndRegisterActivity.class));
                    showToast(getActivity(), R.string.login_please);
                } else {
                    startActivity(new Intent(getActivity(), MyCommentActivity.class));
                }
                break;
            case R.id.frag_setting_cbpush: // 日/夜间
                // The mode switch needs no login; the intent carries only the action, and
                // receivers read the new mode from the store.
                Intent intentNight = new Intent("nightorday");
                SharedPreferences preferences = getActivity().getSharedPreferences("userinfo", 0);  //取出实例化中的userinfo
                SharedPreferences.Editor editor = preferences.edit();
                // Toggle trace: absent (-1) becomes 0, 0 becomes 1, 1 becomes 0. Any value other
                // than 0 is written as 0.
                int actionType = preferences.getInt("actionType", -1);
                if (actionType == 0) {
                    editor.putInt("actionType", 1);
                } else {
                    editor.putInt("actionType", 0);
                }
                // Sending before commit still works. sendBroadcast only queues the intent, and
                // this fragment's receiver runs later on the main thread, after this handler has
                // committed. The switch icon then changes through applyDayNightTheme, not here.
                getActivity().sendBroadcast(intentNight);
                editor.commit();
                break;
            case R.id.frag_setting_tongzhi: // 通知栏
                if (userId == 0 || userId == -1) {      //说明退出了，显示登陆注册页面
                    startActivity(new Intent(getActivity(), LoginAndRegisterActivity.class));
                    showToast(getActivity(), R.string.login_please);
                } else {
                    startActivity(new Intent(getActivity(), TongZhiActivity.class));
                }
                break;
            case R.id.frag_setting_rlayoutfeedback: //意见反馈
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            case R.id.frag_setting_rlayoutaccountmanage: //账户管理
                if (userId == 0 || userId == -1) {      //说明退出了，显示登陆注册页面
                    startActivity(new Intent(getActivity(), LoginAndRegisterActivity.class));
                    showToast(getActivity(), R.string.login_please);
                } else {
                    startActivity(new Intent(getActivity(), AccountManageActivity.class));
                }
                break;
            case R.id.frag_setting_rlayoutcontactus: //联系我们
                startActivity(new Intent(getActivity(), ContactUsActivity.class));
                break;
            default:
                break;
        }
    }

    // 返回
    @Override
    public void onBackPressed() {
        // Runs the base back handling first, then cancelToast, so a login_please toast shown from
        // onClick is cancelled.
        super.onBackPressed();
        cancelToast();
    }

    /**
     * Left empty: this screen loads in onCreateView and onResume instead.
     */
    @Override
    protected void lazyLoad() {

    }

    /**
     * 应用白天、夜间模式背景
     */
    private void applyDayNightTheme() {
        SharedPreferences preferences = getActivity().getSharedPreferences("userinfo", 0);  //取出实例化中的userinfo
        // With -1 (never toggled) nothing is recoloured and the layout's own colours stay. 0
        // applies the light set, 1 the night set, and any other value changes nothing.
        int actionType = preferences.getInt("actionType", -1);
        if (actionType != -1) {
            if (actionType == 0) {
                // Light set: jiange behind the page and dividers, white rows, the text colour for
                // row labels, and white name and balance over the App_MainColor header.
                layoutmain.setBackgroundResource(R.color.jiange);
                layoutjine.setBackgroundResource(R.color.white);
                tvbalance.setTextColor(getResources().getColor(R.color.white));
                sv.setBackgroundResource(R.color.jiange);

                rlayoutuserinfo.setBackgroundResource(R.color.App_MainColor);
                rlayoutaccountmanage.setBackgroundResource(R.color.white);
                rlayoutrule.setBackgroundResource(R.color.white);
                rlayoutfeedback.setBackgroundResource(R.color.white);
                rlayoutpush.setBackgroundResource(R.color.white);
                rlayoutcontactus.setBackgroundResource(R.color.white);
                tvusername.setTextColor(getResources().getColor(R.color.white));

                tvguze.setTextColor(getResources().getColor(R.color.text));
                tvtuisong.setTextColor(getResources().getColor(R.color.text));
                tvyijian.setTextColor(getResources().getColor(R.color.text));
                tvzhanghao.setTextColor(getResources().getColor(R.color.text));
                tvlianxi.setTextColor(getResources().getColor(R.color.text));
                tvshoucang.setTextColor(getResources().getColor(R.color.text));
                tvguanzhu.setTextColor(getResources().getColor(R.color.text));
                tvtixian.setTextColor(getResources().getColor(R.color.text));

                tvline1.setBackgroundResource(R.color.jiange);
                tvline2.setBackgroundResource(R.color.jiange);

                // Same icon that refreshUserInfo picks for 0.
                cbpush.setImageResource(R.drawable.kaiguanguan);

                dayNightRow.setBackgroundResource(R.color.white);
                tvDayOrNight.setTextColor(getResources().getColor(R.color.text));

                inviteFriendsRow.setBackgroundResource(R.color.white);
                tvInviteFriends.setTextColor(getResources().getColor(R.color.text));
            } else if (actionType == 1) {
                // Night set: night_line behind the page and dividers, bgc_night rows,
                // text_title_color labels, and the header on App_MainColor_night.
                layoutmain.setBackgroundResource(R.color.night_line);
                sv.setBackgroundResource(R.color.night_line);
                tvbalance.setTextColor(getResources().getColor(R.color.text_color_untext_nigth));
                layoutjine.setBackgroundResource(R.color.bgc_night);
                rlayoutuserinfo.setBackgroundResource(R.color.App_MainColor_night);
                rlayoutaccountmanage.setBackgroundResource(R.color.bgc_night);
                rlayoutrule.setBackgroundResource(R.color.bgc_night);
                rlayoutfeedback.setBackgroundResource(R.color.bgc_night);
                rlayoutpush.setBackgroundResource(R.color.bgc_night);
                rlayoutcontactus.setBackgroundResource(R.color.bgc_night);
                dayNightRow.setBackgroundResource(R.color.bgc_night);
                tvusername.setTextColor(getResources().getColor(R.color.text_color_untext_nigth));

                tvguze.setTextColor(getResources().getColor(R.color.text_title_color));
                tvtuisong.setTextColor(getResources().getColor(R.color.text_title_color));
                tvyijian.setTextColor(getResources().getColor(R.color.text_title_color));
                tvzhanghao.setTextColor(getResources().getColor(R.color.text_title_color));
                tvlianxi.setTextColor(getResources().getColor(R.color.text_title_color));
                tvshoucang.setTextColor(getResources().getColor(R.color.text_title_color));
                tvguanzhu.setTextColor(getResources().getColor(R.color.text_title_color));
                tvtixian.setTextColor(getResources().getColor(R.color.text_title_color));
                tvDayOrNight.setTextColor(getResources().getColor(R.color.text_title_color));

                tvline1.setBackgroundResource(R.color.night_line);
                tvline2.setBackgroundResource(R.color.night_line);

                inviteFriendsRow.setBackgroundResource(R.color.bgc_night);
                tvInviteFriends.setTextColor(getResources().getColor(R.color.text_title_color));

                // Same icon that refreshUserInfo picks for any value other than 0.
                cbpush.setImageResource(R.drawable.kaiguankai);
            }
        }
    }

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver() {
        // Only the nightorday action is admitted. The receiver is registered on the host activity,
        // so it keeps firing until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("nightorday");
        getActivity().registerReceiver(nightModeReceiver, filter);
    }

}
