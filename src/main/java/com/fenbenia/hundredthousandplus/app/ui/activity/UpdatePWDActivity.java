/*
 * A password change done in two steps: an optional phone-entry step, then a verification code and
 * new password sent with modifyPsw. The title extra picks the flow. With no title, the step-2
 * panel shows and a code goes at once to the phone stored by AppHelper. With a title, the user
 * types a phone, taps next, then asks for a code for that number. The label of tvComplete doubles
 * as the step state that onClick branches on.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.CountdownUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ValidateUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 修改密码页
 */

public class UpdatePWDActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Step 1 holds the phone field and step 2 the code and password fields; only one is visible at
     * a time.
     */
    private LinearLayout layoutStep1,layoutStep2,layoutNext,layoutBack;
    private TextView tvComplete,tvTitle;
    private Button btnGetCode;
    private EditText etPhone,etCode,etNewPwd;

    private Retrofit retrofit;
    private ApiService api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_updatepwd);
        PushAgent.getInstance(this).onAppStart();
        initViews();
        initData();
    }

    @Override
    String getPageName() {
        return "修改密码";
    }

    private void initViews() {
        layoutStep1 = (LinearLayout) findViewById(R.id.act_updatepwd_layout1);
        layoutStep2 = (LinearLayout) findViewById(R.id.act_updatepwd_layout2);
        layoutNext = (LinearLayout) findViewById(R.id.act_updatepwd_layoutnext);
        tvComplete = (TextView) findViewById(R.id.act_updatepwd_tvcomplete);
        etPhone = (EditText) findViewById(R.id.act_updatepwd_etphone);
        etCode = (EditText) findViewById(R.id.act_updatepwd_etcode);
        etNewPwd = (EditText) findViewById(R.id.act_updatepwd_etnewpwd);
        btnGetCode = (Button) findViewById(R.id.act_updatepwd_btngetcode);
        tvTitle = (TextView) findViewById(R.id.act_updatepwd_tvtitle);
        layoutBack = (LinearLayout) findViewById(R.id.common_hand_layoutback);
    }

    private void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // A missing title falls back to the same "修改密码" text that onClick later checks when it
        // chooses which phone to send.
        tvTitle.setText(title == null ? "修改密码" : title);

        // The ApiService here uses the "User/" base; the same instance serves both sendMsg and
        // modifyPsw.
        retrofit = AppHelper.getRetrofit(this,"User/",1,false);
        api = retrofit.create(ApiService.class);

        // Without a title the phone step is skipped and sendCode(0) sends the code right away to
        // the stored phone.
        if(title==null){
            layoutStep1.setVisibility(View.GONE);
            layoutStep2.setVisibility(View.VISIBLE);
            tvComplete.setText("完成");
            sendCode(0);
        }else {
            layoutStep1.setVisibility(View.VISIBLE);
            layoutStep2.setVisibility(View.GONE);
            tvComplete.setText("下一步");
        }

        layoutNext.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.act_updatepwd_layoutnext:
                if(NetworkUtils.isNetworkAvailable(this)) {
                    // The text of tvComplete is the step state: "下一步" means step 1 and "完成" means
                    // step 2. These literals must stay identical to the ones set in initData and
                    // below, or neither branch runs.
                    if(tvComplete.getText().toString().equals("下一步")){
                        // The format check runs before the empty check, and it breaks out of the
                        // switch on failure.
                        if (!ValidateUtils.testMobile(getInputPhone(UpdatePWDActivity.this))) {
                            showToast(UpdatePWDActivity.this, "手机号码不正确");
                            break;
                        }
                        if(!getInputPhone(this).equals("")){

                            AlphaAnimation alphaAnimationOut = new AlphaAnimation(1, 0);
                            AlphaAnimation alphaAnimationIn = new AlphaAnimation(0, 1);
                            alphaAnimationOut.setDuration(200);// 设置动画持续时间
                            alphaAnimationIn.setDuration(200);

                            // Both panels fade over 200 ms while their visibility is switched at
                            // once; leaving step 1 does not send a code, so the user must tap the
                            // code button.
                            layoutStep1.startAnimation(alphaAnimationOut);
                            layoutStep2.startAnimation(alphaAnimationIn);
                            layoutStep1.setVisibility(View.GONE);
                            layoutStep2.setVisibility(View.VISIBLE);
                            tvComplete.setText("完成");
                        }else {
                            showToast(this,"请输入手机号");
                        }
                    }else if(tvComplete.getText().toString().equals("完成")){
                        // Both fields are read trimmed, so input made only of spaces counts as
                        // empty.
                        if("".equals(loadBrightness())) {
                            showToast(this,"请输入验证码");
                            break;
                        }
                        if("".equals(getInputNewPwd())) {
                            showToast(this,"请输入密码");
                            break;
                        }
                        String userIdentity;
                        // A title that reads "修改密码" means the stored phone is used as the
                        // identity; any other title uses the number typed in step 1.
                        if(tvTitle.getText().equals("修改密码"))
                            userIdentity = applyBrightness();
                        else
                            userIdentity = getInputPhone(UpdatePWDActivity.this);
                        api.modifyPsw(userIdentity,
                                getInputNewPwd(),
                                loadBrightness()).enqueue(new Callback<ApiResult>() {
                            @Override
                            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                // A non-200 response shows no message; on success the screen
                                // closes.
                                if(response.code()==200) {
                                    if(response.body().isSuccess) {
                                        showToast(UpdatePWDActivity.this, "修改成功");
                                        finish();
                                    }else{
                                        showToast(UpdatePWDActivity.this, response.body().errorMessage);
                                    }
                                }
                            }
                            @Override
                            public void onFailure(Call<ApiResult> call, Throwable t) {
                                showToast(UpdatePWDActivity.this,"修改失败");
                            }
                        });
                    }
                }else{
                    ToastUtils.show("无网络连接");
                }
                break;
            case R.id.act_updatepwd_btngetcode://获取验证码
                // Repeated taps inside the ClickUtils window are dropped, so one tap sends one
                // request.
                if (ClickUtils.isFastDoubleClick())return;
                // The same title rule as initData: no title gives 0 and the stored phone, any
                // title gives 1 and the typed phone.
                sendCode(getIntent().getStringExtra("title") == null ? 0 : 1);
                break;
            case R.id.common_hand_layoutback:
                finish();
                break;
        }
    }

    /**
     * num 1 takes the untrimmed typed phone; any other value takes the stored phone. The final
     * copy is also echoed in the success toast.
     */
    private void sendCode(int num){
        final String phone = num == 1 ? getInputPhone(this) : applyBrightness();
        api.sendMsg(phone,1).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                if(response.code()==200) {
                    if (response.body().isSuccess) {
                        Toast toast = Toast.makeText(UpdatePWDActivity.this, "已经向"+phone+"发送验证码信息，请注意查收。", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // On success the button counts down 60 seconds using the "重新发送(%s)"
                        // format, then shows "重新发送".
                        CountdownUtils.timer(btnGetCode, "重新发送", "重新发送(%s)", 60);
                    } else {
                        Toast.makeText(UpdatePWDActivity.this, response.body().errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                showToast(UpdatePWDActivity.this,"验证码发送失败");
            }
        });
    }

    private String loadBrightness() {
        return etCode.getText().toString().trim();
    }

    private String applyBrightness() {
        return AppHelper.getPhone(UpdatePWDActivity.this);
    }

    /**
     * Ignores its context argument and returns the text as typed, without trimming.
     */
    private String getInputPhone(Context context) {
        return etPhone.getText().toString();
    }

    private String getInputNewPwd() {
        return etNewPwd.getText().toString().trim();
    }
}
