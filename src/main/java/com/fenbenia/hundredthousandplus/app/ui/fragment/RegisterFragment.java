/*
 * Runs a two-step phone registration screen, plus login through social platforms via ShareSDK.
 * onCreateView inflates the layout once, binds the views and attaches listeners, and every tap
 * then goes through onClick. Step one checks the phone number and nickname and asks the server for
 * an SMS code. Only when that request succeeds does the screen swap to step two, whose new button
 * label makes the same button submit the password, the code and an optional invite code. The
 * social icons instead authorize with the chosen platform and send the account data to login3. On
 * success they save the profile to the userinfo preferences and close the host activity.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment;

import android.content.Context;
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
import android.view.animation.AlphaAnimation;
import android.widget.Button;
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
import com.fenbenia.hundredthousandplus.app.bean.RegisterEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.UserAgreementActivity;
import com.fenbenia.hundredthousandplus.app.ui.utils.CountdownUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.PrefsUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ValidateUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as its own click listener. The active registration step is read back from the text of
 * tvComplete, not from a field.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Inflated once and kept, so later onCreateView calls return the same view tree without
     * binding or wiring it again.
     */
    private View rootView;

    private LinearLayout layoutStep1;
    private LinearLayout layoutStep2;
    private LinearLayout layoutNext;
    private LinearLayout layoutOtherLogin;
    private TextView tvComplete;
    private TextView tvUserAgreement;
    private EditText etPhone;
    private EditText etUsername;
    private EditText etCode;
    private EditText etPassword;
    private EditText etInviteCode;
    private Button btnGetCode;
    private LinearLayout layoutAgreement;
    private ImageView ivAgreement;

    /**
     * Both are created in initService before any click listener is attached, so onClick uses
     * apiService without a null check.
     */
    private Retrofit retrofit;
    private ApiService apiService;

    /**
     * Registration id read from the push agent at setup and sent unchanged with both the register
     * and the login3 calls.
     */
    private String pushToken;

    private boolean agreed;//是否同意本站协议

    /**
     * Set to 0, 1 or 2 for QQ, Weibo or WeChat just before authorizing. It is read later in the
     * async callback and also stored as logintype.
     */
    private int loginType;//登陆类型
    
    private LinearLayout layoutOtherLoginMain;//三方登陆主界面
    private ImageView ivQq,ivWechat,ivWeibo;//三方登陆按钮

    /**
     * Validates one step's fields and shows a toast for the first rule that fails. Type 0 checks
     * step one: a non-empty phone accepted by ValidateUtils.testMobile, then a nickname. Any other
     * type checks step two: the password, then its length, then the SMS code. Length is measured
     * after trimming, so "12345" (5 characters) fails, while both "123456" and " 123456 " pass as
     * 6.
     */
    private boolean checkInput(int type){
        if(type==0) {//第一个界面
            if (getPhone().equals("")) {
                showToast(getActivity(), "请输入手机号");
                return false;
            }
            if (!ValidateUtils.testMobile(getPhone())) {
                showToast(getActivity(), "手机号错误");
                return false;
            }
            if("".equals(getNickname())){
                showToast(getActivity(),"请输入昵称");
                return false;
            }
        }else {//第二个界面
            if("".equals(getPassword())){
                showToast(getActivity(),"请输入密码");
                return false;
            }
            // The bounds are inclusive: 6 and 12 characters are accepted, and 13 is rejected.
            if("".equals(getPassword())||getPassword().length()<6||getPassword().length()>12){
                showToast(getActivity(),"密码6-12位");
                return false;
            }
            if("".equals(getCode())){
                showToast(getActivity(),"请输入验证码");
                return false;
            }
        }
        return true;
    }

    /**
     * Each getter trims the field text, so input made only of spaces counts as empty in
     * checkInput.
     */
    private String getPhone(){
        return etPhone.getText().toString().trim();
    }

    private String getNickname(){
        return etUsername.getText().toString().trim();
    }

    private String getCode(){
        return etCode.getText().toString().trim();
    }

    private String getPassword(){
        return etPassword.getText().toString().trim();
    }

    /**
     * Must run after bindViews, since it sets visibility and listeners on the bound views. The
     * push agent is enabled before its registration id is read.
     */
    private void initService(){
        // Retrofit instance for the User/ path; apiService is created from it.
        retrofit=AppHelper.getRetrofit(getActivity(),"User/",1,false);
        apiService=retrofit.create(ApiService.class);
        final PushAgent mPushAgent = PushAgent.getInstance(getActivity());//接入推送
        mPushAgent.setDebugMode(true);
        mPushAgent.enable();
        pushToken=mPushAgent.getRegistrationId();
        layoutStep1.setVisibility(View.VISIBLE);
        layoutStep2.setVisibility(View.GONE);

        ivWechat.setOnClickListener(this);
        ivQq.setOnClickListener(this);
        ivWeibo.setOnClickListener(this);
        layoutNext.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        // The agreement starts out accepted, so the next button works without touching the
        // checkbox.
        agreed=true;
        updateAgreementIcon();
        layoutAgreement.setOnClickListener(this);
    }

    /**
     * Keeps the checkbox image in step with agreed; call it after every change to that flag.
     */
    private void updateAgreementIcon(){
        if(agreed){
            ivAgreement.setImageResource(R.drawable.tongyixieyi2);
        }else {
            ivAgreement.setImageResource(R.drawable.tongyixieyi);
        }
    }

    private void bindViews(){
        layoutStep1= (LinearLayout) rootView.findViewById(R.id.frag_register_layout1);
        layoutStep2= (LinearLayout) rootView.findViewById(R.id.frag_register_layout2);
        layoutNext= (LinearLayout) rootView.findViewById(R.id.frag_register_layoutnext);
        tvComplete= (TextView) rootView.findViewById(R.id.frag_register_tvcomplete);
        tvUserAgreement= (TextView) rootView.findViewById(R.id.frag_register_tvuseragreement);
        layoutOtherLogin= (LinearLayout) rootView.findViewById(R.id.frag_register_layoutotherlogin);
        etPhone= (EditText) rootView.findViewById(R.id.frag_register_etphonenum);
        etUsername= (EditText) rootView.findViewById(R.id.frag_register_etusername);
        etCode= (EditText) rootView.findViewById(R.id.frag_register_etgetcode);
        etPassword= (EditText) rootView.findViewById(R.id.frag_register_etpwd);
        btnGetCode= (Button) rootView.findViewById(R.id.frag_register_btngetcode);
        layoutAgreement= (LinearLayout) rootView.findViewById(R.id.frag_register_layoutxieyi);
        ivAgreement= (ImageView) rootView.findViewById(R.id.frag_register_ivxieyi);
        etInviteCode= (EditText) rootView.findViewById(R.id.frag_register_etyaoqingcode);
        layoutOtherLoginMain= (LinearLayout) rootView.findViewById(R.id.frag_register_layoutotherloginmain);
        ivQq= (ImageView) rootView.findViewById(R.id.frag_register_ivqq);
        ivWechat= (ImageView) rootView.findViewById(R.id.frag_register_ivwechat);
        ivWeibo= (ImageView) rootView.findViewById(R.id.frag_register_ivweibo);
    }

    /**
     * Nothing is deferred here; all setup happens in onCreateView.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    protected String getPageName() {
        return "注册";
    }

    /**
     * Clears any pending toast after the base class has handled the back press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelToast();
    }

    /**
     * Dispatches on the view id. Only the three social icons set platform. Every other case leaves
     * it null, so the authorization block at the end runs just for those icons.
     */
    @Override
    public void onClick(View view) {
        Platform platform=null;
        switch (view.getId()){
            // Flips the agreement flag. The flag gates only the next/complete button, not code
            // sending or social login.
            case R.id.frag_register_layoutxieyi:
                if(agreed){
                    agreed=false;
                }else
                    agreed=true;
                updateAgreementIcon();
                break;
            case R.id.frag_register_tvuseragreement:
                // Opens the agreement page after a 200 ms delay with a fade transition. The
                // Handler binds to the main looper, because onClick runs on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getActivity(), UserAgreementActivity.class));
                        getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                    }
                },200);
                break;
            case R.id.frag_register_btngetcode:
                // The countdown starts at once, and a new code is sent to the number of step 1.
                CountdownUtils.timer(btnGetCode,"重新发送","稍后请重试(%s)",60);
                // Uses the same sendMsg mode 0 as step one. The body is read only for HTTP 200;
                // any other status and network errors show a generic failure toast.
                apiService.sendMsg(getPhone(),0).enqueue(new Callback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                        if(response.code()==200){
                            showToast(getActivity(),response.body().isSuccess?"短信发送成功":response.body().errorMessage);
                        }else {
                            showToast(getActivity(),"短信发送失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        showToast(getActivity(),"短信发送失败");
                    }
                });
                break;
            case R.id.frag_register_layoutnext:
                // Both steps require the agreement. The button label tells which step is active.
                if(agreed){
                    // Step one: validate the fields, then request the SMS code. The screen
                    // advances only when the server reports success.
                    if(tvComplete.getText().toString().equals("下一步")){
                        if(!checkInput(0)){
                            break;
                        }
                        Call<ApiResult> sendMsgCall=apiService.sendMsg(getPhone(),0);
                        sendMsgCall.enqueue(new Callback<ApiResult>() {
                            @Override
                            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                if(response.code()==200){
                                    if(response.body().isSuccess){
                                        // Cross-fades the two steps over 200 ms, starts the 60 s
                                        // resend countdown and hides the social-login row. It then
                                        // relabels the button to 完成, which routes the next press
                                        // to the registration branch.
                                        AlphaAnimation animationLogin=new AlphaAnimation(1.0f,0.0f);
                                        AlphaAnimation animationConfirm=new AlphaAnimation(0.0f,1.0f);
                                        animationLogin.setDuration(200);
                                        animationConfirm.setDuration(200);
                                        layoutStep1.startAnimation(animationLogin);
                                        layoutStep2.startAnimation(animationConfirm);
                                        layoutStep1.setVisibility(View.GONE);
                                        layoutStep2.setVisibility(View.VISIBLE);
                                        CountdownUtils.timer(btnGetCode,"重新发送","重新发送(%s)",60);
                                        showToast(getActivity(),"短信发送成功");
                                        layoutOtherLoginMain.setVisibility(View.INVISIBLE);
                                        tvComplete.setText("完成");
                                    }else {
                                        showToast(getActivity(),response.body().errorMessage);
                                    }
                                }else {
                                    showToast(getActivity(),"短信发送失败");
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiResult> call, Throwable t) {
                                showToast(getActivity(),"短信发送失败");
                            }
                        });
                    }else if(tvComplete.getText().toString().equals("完成")){
                        // Step two: validate the password and code, then register with the phone,
                        // nickname, password, device model, OS release, push id, code and invite
                        // code.
                        if(!checkInput(1)){
                            break;
                        }
                        // The invite code is sent untrimmed, and an empty field is sent as an
                        // empty string.
                        Call<ApiResult<RegisterEntity>> registerCall=apiService.register(getPhone(),getNickname(),getPassword(), Build.MODEL,Build.VERSION.RELEASE,pushToken,getCode(),"".equals(etInviteCode.getText().toString())?"":etInviteCode.getText().toString());
                        registerCall.enqueue(new Callback<ApiResult<RegisterEntity>>() {
                            @Override
                            public void onResponse(Call<ApiResult<RegisterEntity>> call, Response<ApiResult<RegisterEntity>> response) {
                                // The request may finish after the fragment has detached. With no
                                // activity there is nothing to toast or finish, so the callback
                                // returns.
                                if(getActivity()==null){
                                    return;
                                }
                                if(response.code()==200){
                                    if(response.body().isSuccess){
                                        showToast(getActivity(),"注册成功");
                                        // Success here stores nothing in preferences and just
                                        // closes the host activity.
                                        getActivity().finish();
                                    }else {
                                        showToast(getActivity(),response.body().errorMessage);
                                    }
                                }else {
                                    showToast(getActivity(),"注册失败");
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiResult<RegisterEntity>> call, Throwable t) {
                                showToast(getActivity(),"注册失败");
                            }
                        });
                    }
                }else {
                    showToast(getActivity(),"请阅读并勾选十万＋用户协议");
                }
                break;
            case R.id.frag_register_ivqq:
                loginType=0;
                platform = ShareSDK.getPlatform(QQ.NAME);
                break;
            case R.id.frag_register_ivwechat:
                loginType=2;
                platform = ShareSDK.getPlatform(Wechat.NAME);
                break;
            case R.id.frag_register_ivweibo:
                loginType=1;
                platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                break;
        }
        // platform is non-null only after a social icon tap. If that platform's client app is not
        // valid, only a toast is shown.
        if(null!=platform){
            if (platform.isClientValid()) {
                // The loading indicator shown here is hidden in each listener callback and in both
                // outcomes of login3.
                showLoading();
                //设置监听器
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // Reads the authorized account from the platform's stored data. Gender "m"
                        // is sent as one label, and any other value, including none, is sent as
                        // the other.
                        final String openId = platform.getDb().getUserId();
                        String name = platform.getDb().get("nickname");
                        final String gender = platform.getDb().getUserGender();
                        String avatar = platform.getDb().getUserIcon();
                        Log.i("LoginFragment","openId:"+openId+"- -name:"+name+"- -gender:"+gender+"- -avatar:"+avatar);
                        apiService.login3(loginType,openId,name,"m".equals(gender)?"男":"女",avatar,Build.MODEL,Build.VERSION.RELEASE,pushToken).enqueue(new Callback<ApiResult<RegisterEntity>>() {
                            @Override
                            public void onResponse(Call<ApiResult<RegisterEntity>> call, Response<ApiResult<RegisterEntity>> response) {
                                hideLoading();
                                if(getActivity()==null){
                                    return;
                                }
                                // On failure the loading indicator is only hidden and no toast is
                                // shown.
                                if(response.code()==200){
                                    if(response.body().isSuccess){
                                        // Saves the returned profile under userinfo. commit writes
                                        // synchronously, before the broadcasts go out. earnings is
                                        // turned into a string by concatenating it with "".
                                        SharedPreferences.Editor editor=getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE).edit();
                                        editor.putString("id",response.body().data.user.id);
                                        editor.putInt("userid",response.body().data.user.userid);
                                        editor.putString("nickname",response.body().data.user.nickname);
                                        editor.putString("phone",response.body().data.user.mobile);
                                        editor.putString("signature",response.body().data.user.signature);
                                        editor.putString("avatar",response.body().data.user.avatar);
                                        editor.putString("earnings",response.body().data.user.earnings+"");
                                        editor.putString("invitecode",response.body().data.user.invitecode);
                                        editor.putString("frominvitecode",response.body().data.user.frominvitecode);
                                        editor.putString("allpay",response.body().data.user.account);
                                        editor.putInt("logintype",loginType);
                                        editor.putString("openid",openId);
                                        editor.putString("province",response.body().data.user.province);
                                        editor.putString("city",response.body().data.user.city);
                                        editor.putString("sex","m".equals(gender)?"男":"女");
                                        editor.putString("weixinid",response.body().data.user.weixinid);
                                        editor.putString("weiboid",response.body().data.user.weiboid);
                                        editor.putString("qqid",response.body().data.user.qqid);
                                        editor.putString("mobile",response.body().data.user.mobile);
                                        editor.commit();
                                        // Sections are saved and CustomizedFragment_Dead is
                                        // broadcast only when the list is non-empty. A null or
                                        // empty list leaves the stored sections untouched by this
                                        // code.
                                        if(response.body().data.sections!=null&&response.body().data.sections.size()!=0) {
                                            PrefsUtils.setDataList(editor, AppHelper.NEWSSECTION, response.body().data.sections);
                                            getActivity().sendBroadcast(new Intent("com.fenbenia.hundredthousandplus.CustomizedFragment_Dead"));
                                        }
                                        showToast(getActivity(), "登录成功");
                                        // ACTION_CLEAR_HOME is broadcast on every successful
                                        // login, before the activity closes.
                                        getActivity().sendBroadcast(new Intent("com.fenbenia.hundredthousandplus.ACTION_CLEAR_HOME"));
                                        getActivity().finish();
                                    }else {
                                        showToast(getActivity(),response.body().errorMessage);
                                    }
                                }else {
                                    showToast(getActivity(), "登录失败");
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiResult<RegisterEntity>> call, Throwable t) {
                                hideLoading();
                            }
                        });
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        hideLoading();
                        showToast(getActivity(), "登录失败");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        hideLoading();
                        showToast(getActivity(), "登录取消");
                    }
                });

                //执行认证可以调用
                platform.authorize();
            } else {
                showToast(getActivity(), "您没有安装该应用");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and sets up only on the first call. bindViews must run before initService,
        // which uses the bound views.
        if(rootView==null){
            rootView=inflater.inflate(R.layout.frag_register,container,false);
            bindViews();
            initService();
        }
        return rootView;
    }
}
