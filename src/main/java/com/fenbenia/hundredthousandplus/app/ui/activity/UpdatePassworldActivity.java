/*
 * A single-screen password reset for the phone number passed in the "phoneNumber" extra. The user
 * taps to get a code by SMS, fills in the code and a new password, and submits them with
 * modifyPsw. On success the screen closes; server errors are shown as toasts.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.ui.utils.CountdownUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 修改密码页
 */

public class UpdatePassworldActivity extends BaseCompatActivity implements View.OnClickListener {
    private LinearLayout layoutBack;
    private LinearLayout layoutRegister;
    private EditText etCode, etNewPassword;
    private TextView tvSubmit, tvGetCode;
    /**
     * Read once from the intent and used for both the code and the password calls; null when the
     * extra is absent.
     */
    private String phoneNumber;
    private Context context;
    private Retrofit retrofit;
    private ApiService api;

    @Override
    String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        this.context = this;
        // Views and listeners come first, then the phone number and the ApiService used by the
        // click handlers.
        applyBrightness();
        loadBrightness();
    }

    ///< 控件初始化
    private void applyBrightness() {
        layoutBack = (LinearLayout) findViewById(R.id.common_hand_layoutback);
        layoutRegister = (LinearLayout) findViewById(R.id.frag_register_layout2);
        etCode = (EditText) findViewById(R.id.et_check_number);
        tvGetCode = (TextView) findViewById(R.id.tv_get_check_number);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        layoutBack.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    private void loadBrightness() {
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        retrofit = AppHelper.getRetrofit(this, "User/", 1, false);
        api = retrofit.create(ApiService.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_hand_layoutback:
                finish();
                break;
            case R.id.tv_get_check_number:
                sendVerifyCode();
                break;

            case R.id.tv_submit:
                submitNewPassword();
                break;
        }
    }

    private void sendVerifyCode() {
        api.sendMsg(phoneNumber,1).enqueue(new Callback<ApiResult>() {

            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                // A 200 counts as sent only when isSuccess is set.
                if (response.code() == 200 && response.body().isSuccess) {
                    AlphaAnimation alphaAnimationOut = new AlphaAnimation(1, 0);
                    AlphaAnimation alphaAnimationIn = new AlphaAnimation(0, 1);
                    alphaAnimationOut.setDuration(200);
                    alphaAnimationIn.setDuration(200);
                    // The 60-second countdown starts only after the server reports success.
                    CountdownUtils.timer(tvGetCode, "重新发送", "重新发送(%s)", 60);
                    showToast(context, "短信发送成功");
                } else if (response.code() == 200) {
                    showToast(context, response.body().errorMessage);
                }

            }
            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                showToast(context, "获取验证码失败");
            }
        });
    }

    private void submitNewPassword() {
        // Unlike UpdatePWDActivity, these are not trimmed, so a value made only of spaces passes
        // the isEmpty checks and is sent.
        String verifyCode = etCode.getText().toString();
        String newPassword = etNewPassword.getText().toString();

        if (TextUtils.isEmpty(verifyCode)) {
            showToast(context, "请输入验证码");
        } else if (TextUtils.isEmpty(newPassword)) {
            showToast(context, "请输入新密码");
        } else {
            // The argument order is phone, new password, code, as in UpdatePWDActivity.
            api.modifyPsw(
                    phoneNumber,
                    newPassword,
                    verifyCode).enqueue(new Callback<ApiResult>() {
                @Override
                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                    if (response.code() == 200) {
                        if (response.body().isSuccess) {
                            showToast(context, "修改成功");
                            finish();
                        } else {
                            showToast(context, response.body().errorMessage);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResult> call, Throwable t) {
                    showToast(context, "无网络连接");
                }
            });
        }
    }
}
