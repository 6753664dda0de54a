/*
 * Withdrawal request screen. The account field is prefilled from the "allpay" entry of "userinfo",
 * the user types an amount, and tapping the withdraw area sends amount, account and user id to a
 * "News/" Retrofit service. On tap the order is network check, then input check, then the request.
 * The screen closes only after the server reports success. loadBrightness binds the views before
 * applyBrightness fills them and attaches the click listeners.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

//提现
public class WithdrawalsActivity extends BaseCompatActivity implements View.OnClickListener {

    private EditText etAllPay;

    private LinearLayout layoutWithdraw;

    private EditText etAmount;

    private LinearLayout layoutBack;

    private TextView tvTitle;

    private Retrofit retrofit;
    private ApiService apiService;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdrawals);
        PushAgent.getInstance(this).onAppStart();
        loadBrightness();
        applyBrightness();
    }

    private void applyBrightness() {
        // Yields an empty string when no account has been stored, so validateInput rejects it
        // unless one is typed.
        prefs = getSharedPreferences("userinfo", MODE_PRIVATE);
        //获得储存的账号
        String allpay = prefs.getString("allpay", "");
        etAllPay.setText(allpay);
        // Withdrawal requests go through the "News/" path.
        retrofit = AppHelper.getRetrofit(this, "News/", 1, false);
        tvTitle.setText("提现");
        apiService = retrofit.create(ApiService.class);
        // Listeners are attached only here, after the views exist and the service is built, so a
        // tap cannot reach a null apiService.
        layoutWithdraw.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
    }

    private void loadBrightness() {
        etAllPay = (EditText) findViewById(R.id.act_withdrawals_etallpay);
        layoutWithdraw = (LinearLayout) findViewById(R.id.act_withdrawals_layouttixian);
        etAmount = (EditText) findViewById(R.id.act_withdrawals_etjie);
        layoutBack = (LinearLayout) findViewById(R.id.common_titlebar_layoutback);
        tvTitle = (TextView) findViewById(R.id.common_titlebar_tvtitle);
    }

    /**
     * Submission reads the account in etAllPay, which is prefilled from the stored account.
     */
    private String getSavedAllPay() {
        return etAllPay.getText().toString().trim();
    }

    private String getInputAmount() {
        return etAmount.getText().toString().trim();
    }

    /**
     * Checks the account first, then the amount, showing one toast for the first empty field only,
     * and returns true only when both are non-empty after trimming. Example: account "   " and
     * amount "10" trims to an empty account, shows the card number toast and returns false.
     */
    private boolean validateInput() {
        if (getSavedAllPay().equals("")) {
            showToast(this, "请填写银行卡账号");
        } else if (getInputAmount().equals("")) {
            showToast(this, "请填写金额");
        } else {
            return true;
        }
        return false;
    }

    @Override
    String getPageName() {
        return "提现";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_withdrawals_layouttixian:
                // Offline taps only show a toast; the input is not checked.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(this, "当前网络不可用，请检查网络");
                } else {
                    if (validateInput()) {
                        // Arguments go as amount, account, then the user id turned into text by
                        // concatenation.
                        apiService.submitWithdrawal(getInputAmount(), getSavedAllPay(), AppHelper.getUserId(this) + "").enqueue(new Callback<ApiResult>() {
                            @Override
                            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                // Success shows a toast and closes the screen; a refused reply
                                // with a body keeps it open and shows the server's message.
                                if (response.code() == 200 && response.body().isSuccess) {
                                    showToast(WithdrawalsActivity.this, "提现已申请");
                                    finish();
                                } else if (response.body() != null) {
                                    showToast(WithdrawalsActivity.this, response.body().errorMessage);
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiResult> call, Throwable t) {
                                // A failed call keeps the screen open, so the same entries can be
                                // submitted again.
                                showToast(WithdrawalsActivity.this, "提现失败");
                            }
                        });
                    }
                }
                break;

            case R.id.common_titlebar_layoutback:
                finish();
                break;
        }
    }


}
