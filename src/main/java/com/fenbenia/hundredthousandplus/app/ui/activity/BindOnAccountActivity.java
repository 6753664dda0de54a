/*
 * Shows and edits which social accounts and phone number are bound to the signed-in user, keeping
 * local state in the "userinfo" preferences and calling ApiService on the User/ path. onCreate
 * inflates the layout, starts push and ShareSDK, then runs findViews and initData; initData loads
 * stored IDs into the three checkboxes before attaching listeners. Checking a box runs ShareSDK
 * authorization and posts the platform user ID, while unchecking posts an empty ID. Successful
 * replies rewrite the preference and call loadUserInfo to resync the boxes, and network failures
 * restore the box from the stored ID.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.ui.dialog.BoundPhoneDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 账号绑定
 */
public class BindOnAccountActivity extends BaseCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout backLayout;
    private RelativeLayout phoneLayout;
    private TextView phoneText;
    private CheckBox weChatCheck, sinaCheck, qqCheck;
    private Retrofit retrofit;
    private ApiService userApi;
    /**
     * 手机号 微信ID 新浪ID QQ ID
     */
    private String phone, weixinId, weiboId, qqId;
    /**
     * Read with getInt from "userid", -1 when missing, and sent with every modify call.
     */
    private long userId;
    /**
     * Stored "logintype"; initData locks the checkbox it matches (2 WeChat, 1 Sina, 0 QQ) and
     * gives that box no listener.
     */
    private int loginType;
    private RelativeLayout pwdUpdateLayout;

    private void initData() {
        // Client for the "User/" path; userApi must exist before any checkbox listener is
        // attached.
        retrofit = AppHelper.getRetrofit(this, "User/", 1, false);
        userApi = retrofit.create(ApiService.class);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();
            }
        });
        // Runs before listeners are set, so the initial setChecked calls do not send bind or
        // unbind requests.
        loadUserInfo();
        // The box matching loginType stays disabled with no listener, so that account cannot be
        // unbound here.
        if (loginType == 2){
            weChatCheck.setEnabled(false);
            weChatCheck.setClickable(false);
        } else {
            weChatCheck.setOnCheckedChangeListener(this);
            weChatCheck.setEnabled(true);
            weChatCheck.setClickable(true);
        }
        if (loginType == 1){
            sinaCheck.setEnabled(false);
            sinaCheck.setClickable(false);
        }else {
            sinaCheck.setOnCheckedChangeListener(this);
            sinaCheck.setEnabled(true);
            sinaCheck.setClickable(true);
        }
        if (loginType == 0){
            qqCheck.setEnabled(false);
            qqCheck.setClickable(false);
        } else {
            qqCheck.setOnCheckedChangeListener(this);
            qqCheck.setEnabled(true);
            qqCheck.setClickable(true);
        }
        // Empty phone means nothing is bound: the password row is hidden and the row text becomes
        // the prompt that onClick later compares against.
        if ("".equals(phone)) {
            pwdUpdateLayout.setVisibility(View.GONE);
            phoneText.setText("绑定手机号");
            phoneText.setTextColor(getResources().getColor(R.color.App_MainColor));
        } else {
            pwdUpdateLayout.setVisibility(View.VISIBLE);
            // Masks the middle digits and needs at least 11 characters; for example 13812345678
            // shows as 138******78.
            String phone1 = phone.substring(0, 3);
            String phone2 = phone.substring(9, 11);
            phoneText.setText(phone1 + "******" + phone2);
            phoneText.setTextColor(Color.parseColor("#999999"));
        }
        phoneLayout.setOnClickListener(this);
    }

    private void loadUserInfo() {
        // Re-reads all stored IDs; an empty string means that platform is unbound, and each box is
        // checked when its ID is non-empty.
        SharedPreferences preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        phone = preferences.getString("mobile", "");
        weixinId = preferences.getString("weixinid", "");
        loginType = preferences.getInt("logintype", -1);
        weiboId = preferences.getString("weiboid", "");
        qqId = preferences.getString("qqid", "");
        userId = preferences.getInt("userid", -1);
        // Once listeners are attached, these calls fire onCheckedChanged only when the checked
        // state actually changes.
        weChatCheck.setChecked(!"".equals(weixinId));
        sinaCheck.setChecked(!"".equals(weiboId));
        qqCheck.setChecked(!"".equals(qqId));
    }

    private void findViews() {
        backLayout = ((LinearLayout) findViewById(R.id.act_bindonaccount_layoutback));
        phoneLayout = ((RelativeLayout) findViewById(R.id.act_bindonaccount_rlayoutphone));
        pwdUpdateLayout = ((RelativeLayout) findViewById(R.id.act_bindonaccount_rlayoutpwdupdate));
        pwdUpdateLayout.setOnClickListener(this);
        phoneText = ((TextView) findViewById(R.id.act_bindonaccount_tvphone));
        weChatCheck = ((CheckBox) findViewById(R.id.act_bindonaccount_svWeChat));
        sinaCheck = ((CheckBox) findViewById(R.id.act_bindonaccount_svSina));
        qqCheck = ((CheckBox) findViewById(R.id.act_bindonaccount_svQQ));
    }

    /**
     * Shows a network error toast and resets the box to match the stored ID with the listener
     * detached, so the reset sends no further request.
     */
    private void restoreBox(CheckBox box, String storedId) {
        Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
        box.setOnCheckedChangeListener(null);
        box.setChecked(!"".equals(storedId));
        box.setOnCheckedChangeListener(this);
    }

    @Override
    String getPageName() {
        return "账号绑定设置";
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // Stays null when a box is unchecked, so only checking leads to authorization below.
        Platform platform = null;
        switch (buttonView.getId()) {
            case R.id.act_bindonaccount_svWeChat:
                if (isChecked) {
                    platform = ShareSDK.getPlatform(Wechat.NAME);
                } else {
                    // Unbinding sends an empty ID; only HTTP 200 goes on to replaceKeyId, and
                    // other codes leave the box unchecked with the preference unchanged.
                    userApi.modifyWeixinID(userId, "").enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            if (response.code() == 200) {
                                replaceKeyId(response,"weixinid");
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            restoreBox(weChatCheck, weixinId);
                        }
                    });
                }
                break;
            case R.id.act_bindonaccount_svSina:
                if (isChecked) {
                    platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                } else {
                    userApi.modifyWeiboID(userId, "").enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            if (response.code() == 200) {
                                replaceKeyId(response,"weiboid");
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            restoreBox(sinaCheck, weiboId);
                        }
                    });
                }
                break;
            case R.id.act_bindonaccount_svQQ:
                if (isChecked) {
                    platform = ShareSDK.getPlatform(QQ.NAME);
                } else {
                    userApi.modifyQQID(userId, "").enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            if (response.code() == 200) {
                                replaceKeyId(response,"qqid");
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            restoreBox(qqCheck, qqId);
                        }
                    });
                }
                break;
        }
        if (platform != null) {
            // The loading dialog is hidden again in each of onComplete, onError and onCancel.
            showLoading();
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
                    hideLoading();
                    // This local userId is the platform account ID and shadows the field, so the
                    // server calls reach the field through BindOnAccountActivity.this.
                    final String userId = platform.getDb().getUserId();
                    // Matches on the platform name strings of the three platforms requested above.
                    switch (platform.getName()) {
                        case "Wechat":
                            userApi.modifyWeixinID(BindOnAccountActivity.this.userId, userId).enqueue(new Callback<ApiResult>() {
                                @Override
                                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                    if (response.code() == 200) {
                                        replaceOldInfo(response,"weixinid",userId);
                                    }

                                }

                                @Override
                                public void onFailure(Call<ApiResult> call, Throwable t) {
                                    restoreBox(weChatCheck, weixinId);
                                }
                            });
                            break;
                        case "SinaWeibo":
                            userApi.modifyWeiboID(BindOnAccountActivity.this.userId, userId).enqueue(new Callback<ApiResult>() {
                                @Override
                                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                    if (response.code() == 200) {
                                        replaceOldInfo(response,"weiboid",userId);
                                    }
                                }

                                @Override
                                public void onFailure(Call<ApiResult> call, Throwable t) {
                                    restoreBox(sinaCheck, weiboId);
                                }
                            });
                            break;
                        case "QQ":
                            userApi.modifyQQID(BindOnAccountActivity.this.userId, userId).enqueue(new Callback<ApiResult>() {
                                @Override
                                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                    if (response.code() == 200) {
                                        replaceOldInfo(response,"qqid",userId);
                                    }

                                }

                                @Override
                                public void onFailure(Call<ApiResult> call, Throwable t) {
                                    restoreBox(qqCheck, qqId);
                                }
                            });
                            break;
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    hideLoading();
                    switch (platform.getName()) {
                        case "Wechat":
                            // Sets the box back to its state before the tap.
                            weChatCheck.setChecked(!isChecked);
                            break;
                        case "SinaWeibo":
                            sinaCheck.setChecked(!isChecked);
                            break;
                        case "QQ":
                            qqCheck.setChecked(!isChecked);
                            break;
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    hideLoading();
                    switch (platform.getName()) {
                        case "Wechat":
                            weChatCheck.setChecked(!isChecked);
                            break;
                        case "SinaWeibo":
                            sinaCheck.setChecked(!isChecked);
                            break;
                        case "QQ":
                            qqCheck.setChecked(!isChecked);
                            break;
                    }
                }
            });
            // Starts authorization; the result arrives through the listener set just above.
            platform.authorize();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as fast repeats are ignored.
        if (!ClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.act_bindonaccount_rlayoutphone:
                    // Decides by the row text: the bind prompt set in initData opens the bind
                    // dialog, and a masked number opens UpdatePhone1Activity.
                    if ("绑定手机号".equals(phoneText.getText().toString().trim())) {
                        new BoundPhoneDialog(this).setOnBindListener(new BoundPhoneDialog.BindSuccessListener() {
                            @Override
                            public void OnSuccess(String mPhone) {
                                // Same masking as initData; the newly bound phone also reveals the
                                // password row.
                                String phone1 = mPhone.substring(0, 3);
                                String phone2 = mPhone.substring(9, 11);
                                phoneText.setText(phone1 + "******" + phone2);
                                phone = mPhone;
                                pwdUpdateLayout.setVisibility(View.VISIBLE);
                            }
                        }).show();
                    } else {
                        startActivity(new Intent(this, UpdatePhone1Activity.class));
                    }
                    break;
                case R.id.act_bindonaccount_rlayoutpwdupdate:
                    Intent intent = new Intent(this, UpdatePassworldActivity.class);
                    // Passes the phone loaded at startup, or the one bound through the dialog here.
                    intent.putExtra("phoneNumber", phone);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, and findViews must run before initData, which
        // uses the views.
        setContentView(R.layout.act_bindonaccount);
        PushAgent.getInstance(this).onAppStart();
        // ShareSDK is initialised before any platform lookup in onCheckedChanged.
        ShareSDK.initSDK(this);
        findViews();
        initData();
    }

    /**
     * Handles an unbind reply: when isSuccess is set it clears the key and reloads so fields and
     * boxes match; otherwise nothing changes locally.
     */
    public void replaceKeyId(Response<ApiResult> response, String key) {
        if (response.body().isSuccess) {
            SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, "");
            // commit writes synchronously, so loadUserInfo reads the new value.
            editor.commit();
            loadUserInfo();
        }
    }

    /**
     * Handles a bind reply with the platform ID: when isSuccess is set it stores the ID under key;
     * otherwise it shows the server errorMessage and stores an empty ID.
     */
    public void replaceOldInfo(Response<ApiResult> response, String key, String wchatId) {
        if (response.body().isSuccess) {
            SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, wchatId);
            editor.commit();
            loadUserInfo();
        } else {
            Toast toast = Toast.makeText(this, response.body().errorMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Clearing the key makes loadUserInfo uncheck the box; with the listener attached,
            // that change runs the unbind branch of onCheckedChanged.
            editor.putString(key, "");
            editor.commit();
            loadUserInfo();
        }
    }
}
