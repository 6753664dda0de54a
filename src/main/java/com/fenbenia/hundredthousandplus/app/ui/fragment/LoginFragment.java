/*
 * Runs the sign-in screen, which supports two ways to log in: phone number with password through
 * userApi.login, or QQ, WeChat or Weibo authorization through ShareSDK followed by userApi.login3.
 * onCreateView inflates the layout once and then runs initViews before initData, because initData
 * attaches click listeners to the views that initViews looks up. On a successful login, both paths
 * copy the returned user profile into the "userinfo" SharedPreferences and store any news
 * sections. If the fragment was opened with the "isredpacket" argument, a submitHongbao call comes
 * next and may rewrite the stored earnings. Every success ends with a broadcast and the host
 * activity finishing. Fields set during setup (userApi, registrationId) and in onClick (loginType)
 * are read later inside the asynchronous Retrofit and ShareSDK callbacks.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult2;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.RegisterEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.UpdatePWDActivity;
import com.fenbenia.hundredthousandplus.app.ui.dialog.LoadingDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.PrefsUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ValidateUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Handles its own clicks: initData registers this instance on the forgot-password text, the login
 * button and the three social icons, and onClick tells them apart by view id.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read once from the "isredpacket" argument; when true, each successful login makes the extra
     * submitHongbao request before the activity closes, and when false it closes right away.
     */
    private boolean isRedPacket;

    private TextView tvForgotPwd;
    private EditText etAccount;
    private EditText etPwd;
    private View rootView;
    private LinearLayout layoutLogin;
    private ImageView ivQq;
    private ImageView ivWechat;
    private ImageView ivWeibo;

    /**
     * Built in initData for the "User/" path; userApi is created from it and carries all three
     * remote calls made here: login, login3 and submitHongbao.
     */
    private Retrofit retrofit;
    private ApiService userApi;
    /**
     * Push registration id, read a single time in initData and sent with every login, login3 and
     * submitHongbao request, so a value the push agent reports later is not seen by this fragment.
     */
    private String registrationId;
    /**
     * Set in onClick to 0 for QQ, 1 for Weibo and 2 for WeChat, then read inside the login3 call
     * and stored under "logintype"; the callbacks read this field rather than a copy, so they see
     * whatever the most recent icon tap set.
     */
    private int loginType;

    /**
     * Needs the views from initViews to exist already, because its last step attaches listeners to
     * them; onCreateView calls it only once, when the root view is first built.
     */
    private void initData() {
        // Without arguments isRedPacket keeps its default of false, which gives the plain login
        // flow.
        if (getArguments() != null) {
            isRedPacket = getArguments().getBoolean("isredpacket");
        }

        ShareSDK.initSDK(getActivity());

        // Every request from this screen goes through the API interface created from this client.
        retrofit = AppHelper.getRetrofit(getActivity(), "User/",
                1, false);
        userApi = retrofit.create(ApiService.class);

        // The push agent is enabled before its registration id is read, so the id can be attached
        // to the login requests.
        PushAgent mPushAgent = PushAgent.getInstance(getActivity());
        mPushAgent.setDebugMode(true);
        mPushAgent.enable();

        registrationId = mPushAgent.getRegistrationId();

        // Only these five views are registered, so onClick handles only their ids.
        tvForgotPwd.setOnClickListener(this);
        layoutLogin.setOnClickListener(this);
        ivQq.setOnClickListener(this);
        ivWechat.setOnClickListener(this);
        ivWeibo.setOnClickListener(this);
    }

    /**
     * Reads and trims the field each time it is called, so the request, the validation and the
     * stored "pwd" all use the field's content at the moment of the call.
     */
    private String getPhone() {
        return etAccount.getText().toString().trim();
    }

    private String getPassword() {
        return etPwd.getText().toString().trim();
    }

    /**
     * Looks each view up inside rootView, which onCreateView inflates just before calling this.
     */
    private void initViews() {
        tvForgotPwd = (TextView) rootView.findViewById(R.id.frag_login_tvwangjimima);
        layoutLogin = (LinearLayout) rootView.findViewById(R.id.frag_login_layoutlogin);
        etAccount = (EditText) rootView.findViewById(R.id.frag_login_etaccount);
        etPwd = (EditText) rootView.findViewById(R.id.frag_login_etpwd);
        ivQq = (ImageView) rootView.findViewById(R.id.frag_login_ivqq);
        ivWechat = (ImageView) rootView.findViewById(R.id.frag_login_ivwechat);
        ivWeibo = (ImageView) rootView.findViewById(R.id.frag_login_ivweibo);
    }

    /**
     * Checks the rules in order and toasts only the first one that fails; for example,
     * "13800000000" with password "abc12" fails on length (5) with the password toast, while "
     * abc123  " trims to 6 characters and passes.
     */
    private boolean checkInput() {
        boolean flag = false;

        // Phone format is decided by ValidateUtils.testMobile on the trimmed account text.
        if (!ValidateUtils.testMobile(getPhone())) {
            showToast(getActivity(), "手机号码不正确");
        } else if ("".equals(getPassword()) ||
                getPassword().length() < 6
                || getPassword().length() > 12) {
            showToast(getActivity(), "密码长度6-12位");
        } else {
            // Reached only when the phone passes and the trimmed password is between 6 and 12
            // characters inclusive.
            flag = true;
        }

        return flag;
    }

    @Override
    protected String getPageName() {
        return "登录";
    }

    /**
     * Calls cancelToast before the base back handling so that no toast from this screen is left
     * for the next one.
     */
    @Override
    public void onBackPressed() {
        cancelToast();
        super.onBackPressed();
    }

    /**
     * Nothing is loaded lazily; all setup happens in onCreateView.
     */
    @Override
    protected void lazyLoad() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so later calls return the same view without
        // running ShareSDK init, push setup or listener registration a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_login, container, false);
            initViews();
            initData();
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Stays null for the forgot-password, phone-login and unmatched ids, which makes the
        // authorization block after the switch do nothing for them.
        Platform platform = null;
        switch (v.getId()) {
            case R.id.frag_login_tvwangjimima:
                // A tap that ClickUtils reports as a fast repeat is ignored before any work is
                // scheduled.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                // The Handler is tied to the looper of the thread handling the click, the main
                // thread, and starts the password activity with the given title and a fade
                // transition 200 ms after the tap.
                final Handler handlerUpdatepwd = new Handler();
                handlerUpdatepwd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), UpdatePWDActivity.class);
                        intent.putExtra("title", "找回密码");
                        startActivity(intent);
                        getActivity().overridePendingTransition(android.R.anim.fade_in,
                                android.R.anim.fade_out);
                    }
                }, 200);
                break;
            case R.id.frag_login_layoutlogin:
                // The network check runs before input validation, so with no network only the
                // network toast appears.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    showToast(getActivity(), "当前网络不可用，请检查网络");
                    return;
                }
                // When checkInput fails it has already shown its own toast and no request is sent.
                if (checkInput()) {
                    // Shown for the login request; dismissed at the end of onResponse and in
                    // onFailure.
                    final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
                    loadingDialog.show();
                    // Sends the trimmed phone and password along with the device model, the OS
                    // release string and the push registration id.
                    userApi.login(getPhone(), getPassword(), Build.MODEL,
                            Build.VERSION.RELEASE, registrationId).enqueue
                            (new Callback<ApiResult<RegisterEntity>>() {
                                @Override
                                public void onResponse(Call<ApiResult<RegisterEntity>> call,
                                                       Response<ApiResult<RegisterEntity>> response) {

                                    // If the fragment has left its activity, the response is
                                    // dropped without touching preferences or the UI.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // Only HTTP 200 responses have their body read; any other
                                    // status gets the generic failure toast.
                                    if (response.code() == 200) {
                                        if (response.body().isSuccess) {
                                            // Mode 0 is Context.MODE_PRIVATE; the same "userinfo"
                                            // file is read again later for "hongbaotype" and
                                            // "amount".
                                            final SharedPreferences preferencesUserinfo = getActivity()
                                                    .getSharedPreferences("userinfo", 0);
                                            final SharedPreferences.Editor editorUserinfo =
                                                    preferencesUserinfo.edit();
                                            editorUserinfo.putString("id",
                                                    response.body().data.user.id);
                                            editorUserinfo.putInt("userid",
                                                    response.body().data.user.userid);
                                            editorUserinfo.putString("nickname",
                                                    response.body().data.user.nickname);
                                            // The mobile number is written under both "phone" and
                                            // "mobile".
                                            editorUserinfo.putString("phone",
                                                    response.body().data.user.mobile);
                                            editorUserinfo.putString("signature",
                                                    response.body().data.user.signature);
                                            editorUserinfo.putString("avatar",
                                                    response.body().data.user.avatar);
                                            // Earnings are stored as a string made by
                                            // concatenation, whatever numeric type the field has.
                                            editorUserinfo.putString("earnings",
                                                    response.body().data.user.earnings + "");
                                            editorUserinfo.putString("invitecode",
                                                    response.body().data.user.invitecode);
                                            editorUserinfo.putString("frominvitecode",
                                                    response.body().data.user.frominvitecode);
                                            // The account value is kept under the key "allpay".
                                            editorUserinfo.putString("allpay",
                                                    response.body().data.user.account);
                                            editorUserinfo.putString("realname",
                                                    response.body().data.user.realname);
                                            editorUserinfo.putString("idcard",
                                                    response.body().data.user.idcard);
                                            // Unlike the other keys, this one comes from the
                                            // password field as it reads when the response
                                            // arrives, not from the response.
                                            editorUserinfo.putString("pwd", getPassword());
                                            editorUserinfo.putString("province",
                                                    response.body().data.user.province);
                                            editorUserinfo.putString("city",
                                                    response.body().data.user.city);
                                            editorUserinfo.putString("sex",
                                                    response.body().data.user.sex);
                                            editorUserinfo.putString("weixinid",
                                                    response.body().data.user.weixinid);
                                            editorUserinfo.putString("weiboid",
                                                    response.body().data.user.weiboid);
                                            editorUserinfo.putString("qqid",
                                                    response.body().data.user.qqid);
                                            editorUserinfo.putString("mobile",
                                                    response.body().data.user.mobile);
                                            // commit writes synchronously, so the values are on
                                            // disk before the sections are saved and before
                                            // "hongbaotype" is read below.
                                            editorUserinfo.commit();

                                            // A null or empty sections list leaves whatever list
                                            // was stored earlier under AppHelper.NEWSSECTION
                                            // unchanged.
                                            if (response.body().data.sections == null
                                                    || response.body().data.sections.size() == 0) {
                                            } else {
                                                // Hands the list to PrefsUtils through the same
                                                // editor, stored under the AppHelper.NEWSSECTION
                                                // key.
                                                PrefsUtils.setDataList(editorUserinfo,
                                                        AppHelper.NEWSSECTION,
                                                        response.body().data.sections);
                                            }

                                            // Plain flow: success toast, then the
                                            // "CustomizedFragment_Dead" broadcast, then the host
                                            // activity finishes.
                                            if (!isRedPacket) {
                                                showToast(getActivity(), "登录成功");
                                                Intent intentHome = new Intent("com.fenbenia.hundredthousandplus.CustomizedFragment_Dead");
                                                getActivity().sendBroadcast(intentHome);
                                                getActivity().finish();
                                            } else {
                                                // Claim the pending red packet now that the user is logged in
                                                String hongbaoType = preferencesUserinfo.getString
                                                        ("hongbaotype", "");
                                                // Sends the stored "hongbaotype" (empty string if
                                                // none is saved) together with the userid from this
                                                // login response and the push id.
                                                userApi.submitHongbao(registrationId,
                                                        response.body().data.user.userid, hongbaoType)
                                                        .enqueue(new Callback<ApiResult2<String, EXTEntity>>() {
                                                            @Override
                                                            public void onResponse(Call<ApiResult2<String, EXTEntity>> call,
                                                                                   Response<ApiResult2<String, EXTEntity>> response) {
                                                                // The login has already succeeded, so every outcome
                                                                // of this request, including a non-200 status, still
                                                                // ends with the success toast and finishing; the
                                                                // outcome only changes which broadcast goes out, its
                                                                // extras and the stored values.
                                                                if (response.code() != 200) {
                                                                    showToast(getActivity(), "登录成功");
                                                                    Intent intent = new Intent("com.fenbenia.hundredthousandplus.CustomizedFragment_Dead");
                                                                    getActivity().sendBroadcast(intent);
                                                                    getActivity().finish();
                                                                } else {
                                                                    if (response.body().isSuccess) {
                                                                        // The new earnings value is the stored "amount" plus
                                                                        // AppHelper.getPrice, both parsed as doubles, and it
                                                                        // replaces the earnings written from the login
                                                                        // response; for example "2.0" plus "0.5" stores
                                                                        // "2.5". A missing "amount" reads as "", which
                                                                        // Double.parseDouble rejects with
                                                                        // NumberFormatException.
                                                                        String amount = preferencesUserinfo
                                                                                .getString("amount", "");
                                                                        double dLimit = Double.parseDouble
                                                                                (AppHelper.getPrice
                                                                                        (getActivity()));
                                                                        double dAmount = Double.parseDouble
                                                                                (amount);
                                                                        double dYuE = dAmount + dLimit;
                                                                        SharedPreferences userInfo = getActivity().
                                                                                getSharedPreferences("userinfo", 0);
                                                                        SharedPreferences.Editor editor = userInfo.edit();
                                                                        editor.putString("earnings", String.valueOf(dYuE));
                                                                        // The pending "hongbaotype" and "amount" are removed
                                                                        // in the same commit as the new earnings value.
                                                                        editor.remove("hongbaotype");
                                                                        editor.remove("amount");
                                                                        editor.commit();
                                                                        showToast(getActivity(), "登录成功");
                                                                        Intent intent = new Intent("com.fenbenia.hundredthousandplus.CustomizedFragment_Dead");
                                                                        // The extras tell the receiver to open a dialog on
                                                                        // the home page and pass along the newsid and
                                                                        // showownpage values from the response's ext.
                                                                        intent.putExtra("backhomepageisopendialog", true);
                                                                        // The same values also go into static AppHelper
                                                                        // fields, so code that does not receive this
                                                                        // broadcast can read them.
                                                                        AppHelper.LOGINHONGBAO = true;
                                                                        AppHelper.NEWSIDHONGBAO = response.body().ext.newsid;
                                                                        AppHelper.SHOWOWNPAGENHONGBAO = response.body()
                                                                                .ext.showownpage;
                                                                        intent.putExtra("newssn", response.body()
                                                                                .ext.newsid);
                                                                        intent.putExtra("showownpage", response.body()
                                                                                .ext.showownpage);
                                                                        getActivity().sendBroadcast(intent);
                                                                        getActivity().finish();
                                                                    } else {
                                                                        // When the server rejects the request, its error
                                                                        // message is shown, the pending values are dropped,
                                                                        // and ACTION_CLEAR_HOME is sent instead of
                                                                        // "CustomizedFragment_Dead".
                                                                        showToast(getActivity(), response.body().errorMessage);

                                                                        SharedPreferences.Editor editor = getActivity().
                                                                                getSharedPreferences("userinfo", 0).edit();
                                                                        editor.remove("hongbaotype");
                                                                        editor.remove("amount");
                                                                        editor.commit();

                                                                        Intent intentHome = new Intent("com.fenbenia.hundredthousandplus.ACTION_CLEAR_HOME");
                                                                        getActivity().sendBroadcast(intentHome);
                                                                        showToast(getActivity(), "登录成功");
                                                                        getActivity().finish();
                                                                    }
                                                                }
                                                            }

                                                            // A transport failure is treated like a non-200
                                                            // status: the user stays logged in, and
                                                            // "hongbaotype" and "amount" stay in preferences
                                                            // because nothing removes them here.
                                                            @Override
                                                            public void onFailure(Call<ApiResult2<String, EXTEntity>> call,
                                                                                  Throwable t) {
                                                                showToast(getActivity(), "登录成功");
                                                                Intent intent = new Intent("com.fenbenia.hundredthousandplus.CustomizedFragment_Dead");
                                                                getActivity().sendBroadcast(intent);
                                                                getActivity().finish();
                                                            }
                                                        });
                                            }
                                        } else {
                                            // The server's own error message is shown when it
                                            // answers 200 but reports failure.
                                            showToast(getActivity(), response.body().errorMessage);
                                        }
                                    } else {
                                        showToast(getActivity(), "登录失败");
                                    }
                                    // Runs after each branch above that does not return early,
                                    // including the case where the submitHongbao request has only
                                    // been queued.
                                    loadingDialog.dismiss();
                                }

                                @Override
                                public void onFailure(Call<ApiResult<RegisterEntity>> call,
                                                      Throwable t) {
                                    showToast(getActivity(), "登录失败");
                                    loadingDialog.dismiss();
                                }
                            });
                }
                break;
            // Nothing is done for this id, and platform stays null.
            case R.id.frag_login_layoutotherlogin:

                break;
            case R.id.frag_login_ivqq:
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                // loginType 0 goes with QQ, 2 with WeChat and 1 with Weibo; the value is sent to
                // login3 and stored under "logintype".
                loginType = 0;
                platform = ShareSDK.getPlatform(QQ.NAME);
                break;
            case R.id.frag_login_ivwechat:
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                loginType = 2;
                platform = ShareSDK.getPlatform(Wechat.NAME);
                break;
            case R.id.frag_login_ivweibo:
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                loginType = 1;
                platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                break;
        }

        // Runs only for the social icons; isClientValid decides whether authorization can start,
        // and if it cannot, the "app not installed" toast is shown.
        if (platform != null) {
            if (platform.isClientValid()) {
                // The loading indicator is hidden again in onError, onCancel and both login3
                // callbacks.
                showLoading();
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform1, int i, HashMap<String, Object> hashMap) {
                        // After authorization these values are read from the platform's stored
                        // data, not from the hashMap argument.
                        String openId = platform1.getDb().getUserId();
                        String name = platform1.getDb().get("nickname");
                        String gender = platform1.getDb().getUserGender();
                        String avatar = platform1.getDb().getUserIcon();
                        Log.i("LoginFragment", "openId:"
                                + openId + "- -name:" + name + "- -gender:" + gender + "- -avatar:"
                                + avatar);
                        // Gender "m" is sent as 男; every other value, including null, is sent as
                        // 女; the openId and loginType together identify the account to the server.
                        userApi.login3(loginType, openId, name, "m".equals(gender) ?
                                "男" : "女", avatar, Build.MODEL,
                                Build.VERSION.RELEASE, registrationId).enqueue(new Callback<ApiResult<RegisterEntity>>() {
                            @Override
                            public void onResponse(Call<ApiResult<RegisterEntity>> call,
                                                   Response<ApiResult<RegisterEntity>> response) {
                                // The loading indicator is hidden before the detach check, so it
                                // is cleared even when the response is then ignored.
                                hideLoading();
                                if (getActivity() == null) {
                                    return;
                                }
                                if (response.code() == 200) {
                                    if (response.body().isSuccess) {
                                        final SharedPreferences preferencesUserinfo = getActivity()
                                                .getSharedPreferences("userinfo", 0);
                                        final SharedPreferences.Editor editorUserinfo =
                                                preferencesUserinfo.edit();

                                        // Copies the same profile keys as the phone path, with
                                        // these differences: "idcard" comes from data instead of
                                        // data.user, "logintype" and "openid" are stored in place
                                        // of "pwd", and "sex" comes from the platform's gender.
                                        editorUserinfo.putString("id",
                                                response.body().data.user.id);
                                        editorUserinfo.putInt("userid",
                                                response.body().data.user.userid);
                                        editorUserinfo.putString("nickname",
                                                response.body().data.user.nickname);
                                        editorUserinfo.putString("phone",
                                                response.body().data.user.mobile);
                                        editorUserinfo.putString("signature",
                                                response.body().data.user.signature);
                                        editorUserinfo.putString("avatar",
                                                response.body().data.user.avatar);
                                        editorUserinfo.putString("earnings",
                                                response.body().data.user.earnings + "");
                                        editorUserinfo.putString("invitecode",
                                                response.body().data.user.invitecode);
                                        editorUserinfo.putString("frominvitecode",
                                                response.body().data.user.frominvitecode);
                                        editorUserinfo.putString("allpay",
                                                response.body().data.user.account);
                                        editorUserinfo.putString("realname",
                                                response.body().data.user.realname);
                                        editorUserinfo.putString("idcard",
                                                response.body().data.idcard);
                                        editorUserinfo.putInt("logintype", loginType);
                                        editorUserinfo.putString("openid", openId);
                                        editorUserinfo.putString("province",
                                                response.body().data.user.province);
                                        editorUserinfo.putString("city",
                                                response.body().data.user.city);
                                        editorUserinfo.putString("sex", "m".equals(gender) ? "男" : "女");
                                        editorUserinfo.putString("weixinid",
                                                response.body().data.user.weixinid);
                                        editorUserinfo.putString("weiboid",
                                                response.body().data.user.weiboid);
                                        editorUserinfo.putString("qqid",
                                                response.body().data.user.qqid);
                                        editorUserinfo.putString("mobile",
                                                response.body().data.user.mobile);
                                        // Written synchronously before the sections and before
                                        // "hongbaotype" is read on the same preferences.
                                        editorUserinfo.commit();

                                        // As in the phone path, only a non-empty sections list
                                        // replaces what is stored.
                                        if (response.body().data.sections == null) {
                                        } else if (response.body().data.sections.size() == 0) {
                                        } else {
                                            PrefsUtils.setDataList(editorUserinfo,
                                                    AppHelper.NEWSSECTION,
                                                    response.body().data.sections);
                                        }

                                        // For social logins, the plain flow sends
                                        // ACTION_CLEAR_HOME rather than the
                                        // "CustomizedFragment_Dead" broadcast used by the phone
                                        // path.
                                        if (!isRedPacket) {
                                            showToast(getActivity(), "登录成功");
                                            Intent intentHome = new Intent("com.fenbenia.hundredthousandplus.ACTION_CLEAR_HOME");
                                            getActivity().sendBroadcast(intentHome);
                                            getActivity().finish();
                                        } else {
                                            String hongbaoType = preferencesUserinfo.getString
                                                    ("hongbaotype", "");
                                            // Same submitHongbao request as the phone path, using
                                            // the userid from the login3 response.
                                            userApi.submitHongbao(registrationId,
                                                    response.body().data.user.userid, hongbaoType)
                                                    .enqueue(new Callback<ApiResult2<String, EXTEntity>>() {
                                                        @Override
                                                        public void onResponse(Call<ApiResult2<String, EXTEntity>> call,
                                                                               Response<ApiResult2<String, EXTEntity>> response) {
                                                            // A non-200 status still counts as a completed
                                                            // login: broadcast, success toast, finish.
                                                            if (response.code() != 200) {
                                                                Intent intent = new Intent("com.fenbenia.hundredthousandplus.ACTION_CLEAR_HOME");
                                                                getActivity().sendBroadcast(intent);
                                                                showToast(getActivity(), "登录成功");
                                                                getActivity().finish();
                                                            } else {
                                                                if (response.body().isSuccess) {
                                                                    // Same calculation as the phone path: stored
                                                                    // "amount" plus AppHelper.getPrice replaces
                                                                    // "earnings", and the pending keys are then removed.
                                                                    String amount = preferencesUserinfo
                                                                            .getString("amount", "");
                                                                    double dLimit = Double.parseDouble
                                                                            (AppHelper.getPrice
                                                                                    (getActivity()));
                                                                    double dAmount = Double.parseDouble
                                                                            (amount);
                                                                    double dYuE = dAmount + dLimit;
                                                                    SharedPreferences userInfo = getActivity().
                                                                            getSharedPreferences("userinfo", 0);
                                                                    SharedPreferences.Editor editor = userInfo.edit();
                                                                    editor.putString("earnings", String.valueOf(dYuE));
                                                                    editor.remove("hongbaotype");
                                                                    editor.remove("amount");
                                                                    editor.commit();
                                                                    showToast(getActivity(), "登录成功");
                                                                    // Unlike the phone path, the AppHelper static fields
                                                                    // are not set here; only the intent extras carry
                                                                    // newsid and showownpage.
                                                                    Intent intent = new Intent("com.fenbenia.hundredthousandplus.ACTION_CLEAR_HOME");
                                                                    intent.putExtra("backhomepageisopendialog", true);
                                                                    intent.putExtra("newssn", response.body().ext.newsid);
                                                                    intent.putExtra("showownpage", response.body().ext.showownpage);
                                                                    getActivity().sendBroadcast(intent);
                                                                    getActivity().finish();
                                                                } else {
                                                                    // The server's rejection message is shown, and the
                                                                    // pending values are cleared before the
                                                                    // home-clearing broadcast.
                                                                    showToast(getActivity(), response.body().errorMessage);

                                                                    SharedPreferences.Editor editor = getActivity().
                                                                            getSharedPreferences("userinfo", 0).edit();
                                                                    editor.remove("hongbaotype");
                                                                    editor.remove("amount");
                                                                    editor.commit();

                                                                    Intent intentHome = new Intent("com.fenbenia.hundredthousandplus.ACTION_CLEAR_HOME");
                                                                    getActivity().sendBroadcast(intentHome);
                                                                    showToast(getActivity(), "登录成功");
                                                                    getActivity().finish();
                                                                }
                                                            }
                                                        }

                                                        // On transport failure the pending "hongbaotype" and
                                                        // "amount" are kept, and the screen closes as a
                                                        // successful login.
                                                        @Override
                                                        public void onFailure(Call<ApiResult2<String, EXTEntity>> call,
                                                                              Throwable t) {
                                                            showToast(getActivity(), "登录成功");
                                                            Intent intent = new Intent("com.fenbenia.hundredthousandplus.ACTION_CLEAR_HOME");
                                                            getActivity().sendBroadcast(intent);
                                                            getActivity().finish();
                                                        }
                                                    });
                                        }

                                    } else {
                                        // HTTP 200 with isSuccess false shows the server's message
                                        // and leaves the screen open.
                                        showToast(getActivity(), response.body().errorMessage);
                                    }
                                } else {
                                    showToast(getActivity(), "登录失败");
                                }

                            }

                            // Only hides the loading indicator; no toast is shown for a failed
                            // login3 transport.
                            @Override
                            public void onFailure(Call<ApiResult<RegisterEntity>> call, Throwable t) {
                                hideLoading();
                            }
                        });
                    }

                    // Authorization failure and cancellation each clear the loading indicator and
                    // show their own toast, and no request is sent.
                    @Override
                    public void onError(Platform platform1, int i, Throwable throwable) {
                        hideLoading();
                        showToast(getActivity(), "登录失败");
                    }

                    @Override
                    public void onCancel(Platform platform1, int i) {
                        hideLoading();
                        showToast(getActivity(), "登录取消");
                    }
                });
                // The listener is attached just before this call so that onComplete, onError and
                // onCancel have a handler to report to.
                platform.authorize();
            } else {
                showToast(getActivity(), "您没有安装该应用");
            }
        }
    }
}
