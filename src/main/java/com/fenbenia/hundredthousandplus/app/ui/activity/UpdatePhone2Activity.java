/*
 * Second step of changing the account's phone number: the new number arrives as the "phone" intent
 * extra, an SMS code is requested as soon as the screen opens, and tapping the confirm area sends
 * the user id, that number and the typed code to the server. onCreate binds views first
 * (loadBrightness), then builds the "User/" service and reads the number (applyBrightness), which
 * must precede sendCode because sendCode uses apiService, phone and the send button. sendCode also
 * loads the "userinfo" preferences, their editor and the stored user id. The confirm handler
 * therefore relies on sendCode having run, which it has by the end of onCreate.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.ui.utils.CountdownUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 描述：修改手机号(第二步最终修改)
 */

public class UpdatePhone2Activity extends BaseCompatActivity implements View.OnClickListener {

    private EditText etCode;

    private Button btnGetCode;

    private LinearLayout layoutConfig;

    private TextView tvTitle;

    private LinearLayout layoutBack;

    /**
     * Both are reassigned on every sendCode call; the editor is the one used to store the number
     * after a successful change.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Read from "userinfo" key "userid" in sendCode, -1 when the key is absent; sent to the server
     * as text.
     */
    private int userId;
    private ApiService apiService;
    private Retrofit retrofit;
    /**
     * Number to switch to, from the "phone" intent extra; null if the extra was not supplied.
     */
    private String phone;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_updatephone2);
        PushAgent.getInstance(this).onAppStart();
        context = this;
        // Views must be bound before applyBrightness, because its sendCode call starts the
        // countdown on btnGetCode.
        loadBrightness();
        applyBrightness();
    }

    private void applyBrightness() {
        // Must run before sendCode, which enqueues its request through apiService.
        retrofit = AppHelper.getRetrofit(this, "User/", 1, false);
        apiService = retrofit.create(ApiService.class);
        phone = getIntent().getStringExtra("phone");
        //第一次进入自动发送验证码
        sendCode();
    }


    private void loadBrightness() {
        etCode = (EditText) findViewById(R.id.act_updatephone2_etcode);
        btnGetCode = (Button) findViewById(R.id.act_updatephone2_btngetcode);
        layoutConfig = (LinearLayout) findViewById(R.id.frag_updatephone2_layoutconfig);
        tvTitle = (TextView) findViewById(R.id.common_titlebar_tvtitle);
        layoutBack = (LinearLayout) findViewById(R.id.common_titlebar_layoutback);
        tvTitle.setText("修改手机号");
        layoutBack.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        layoutConfig.setOnClickListener(this);
    }

    @Override
    String getPageName() {
        return "修改手机2";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Resend: each tap restarts the countdown and requests a new SMS, and also reloads
            // prefs, the editor and userId.
            case R.id.act_updatephone2_btngetcode:
                sendCode();
                break;

            case R.id.frag_updatephone2_layoutconfig:
                // When offline no request is made; only a toast is shown.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // userId becomes text through concatenation, so a missing stored id goes out
                    // as "-1".
                    apiService.modifyPhone("" + userId, phone, getInputCode()).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            // Any non-200 status is reported as a wrong code, whatever the
                            // server's reason.
                            if (response.code() == 200) {
                                if (response.body().isSuccess) {
                                    // The new number is saved under "phone" and "mobile" in
                                    // "userinfo" only after the server accepts it. commit writes
                                    // synchronously, and the screen stays open.
                                    prefsEditor.putString("phone", phone);
                                    prefsEditor.putString("mobile", phone);
                                    prefsEditor.commit();
                                    showToast(context, "修改成功");
                                } else {
                                    // The server answered but refused the change; its own message
                                    // is shown.
                                    showToast(context, response.body().errorMessage);
                                }
                            } else {
                                showToast(context, "验证码不正确");
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            // Reached when the call itself fails, such as no connection or an
                            // unreadable reply.
                            showToast(context, "修改失败，请稍后重试");
                        }
                    });
                } else {
                    showToast(context, "当前网络不可用，请检查网络");
                }
                break;

            case R.id.common_titlebar_layoutback:
                finish();
                break;
        }
    }

    private void sendCode() {
        // Loading prefs here means each send refreshes userId and replaces the editor the success
        // branch writes through.
        prefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        userId = prefs.getInt("userid", -1);
        //设置倒计时
        CountdownUtils.timer(btnGetCode, "重新发送", "稍后请重试(%s)", 60);
        apiService.sendMsg(phone, 2).enqueue(new Callback<ApiResult>() {

            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                // Only success gives feedback; a refused send shows nothing to the user.
                if (response.code() == 200 && response.body().isSuccess) {
                    showToast(context, "短信发送成功");
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                // Failures are only logged; String.valueOf turns a null message into the text
                // "null".
                Log.i("UpdatePhone2Activity", String.valueOf(t.getMessage()));
            }
        });
    }

    private String getInputCode() {
        // Trimmed, so spaces around the typed code are not sent.
        return etCode.getText().toString().trim();
    }
}
