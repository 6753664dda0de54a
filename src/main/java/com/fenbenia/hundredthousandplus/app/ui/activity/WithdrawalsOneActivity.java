/*
 * Edits the real name, ID card number and withdrawal account kept for the user. onCreate sets up
 * the "User/" service, the user id and the push registration id, binds the views, then fills the
 * three fields from "userinfo". Tapping the complete area sends all three untrimmed values, and
 * only when none is empty. On success they are written back to "userinfo" under "allpay",
 * "realname" and "idcard" and the screen closes. Because loading and saving share these keys, a
 * later visit shows the values the server accepted.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.message.UmengRegistrar;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

//获取提现信息
public class WithdrawalsOneActivity extends BaseCompatActivity implements View.OnClickListener {
    private LinearLayout layoutComplete;
    private LinearLayout layoutBack;
    private EditText etName;
    private EditText etIdCard;
    private EditText etWay;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Assigned in applyBrightness and used on success to get a fresh editor; loadWithdrawalInfo
     * reads through its own local instance of the same file.
     */
    private SharedPreferences prefs;
    private Retrofit retrofit;
    private ApiService apiService;
    /**
     * Read once at start through AppHelper and sent to the server as text.
     */
    private long userId;
    private String registrationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act1_withdrawals);
        // applyBrightness already calls loadBrightness, so views are looked up and listeners set
        // twice. loadWithdrawalInfo must come after both, since it writes into the bound fields.
        applyBrightness();
        loadBrightness();
        loadWithdrawalInfo();
    }

    private void applyBrightness() {
        prefs = getSharedPreferences("userinfo", MODE_PRIVATE);
        retrofit = AppHelper.getRetrofit(this, "User/", 1, false);
        apiService = retrofit.create(ApiService.class);
        userId = AppHelper.getUserId(this);
        registrationId = UmengRegistrar.getRegistrationId(this);
        loadBrightness();
    }

    private void loadBrightness() {
        layoutComplete = (LinearLayout) findViewById(R.id.withdrawals_compelete);
        layoutComplete.setOnClickListener(this);
        layoutBack = (LinearLayout) findViewById(R.id.withdrawals_back);
        layoutBack.setOnClickListener(this);
        etName = (EditText) findViewById(R.id.edittext_name);
        // The text fields also get this screen's click listener, but onClick has no case for their
        // ids, so taps on them do only the normal editing.
        etName.setOnClickListener(this);
        etIdCard = (EditText) findViewById(R.id.edittext_indenty);
        etIdCard.setOnClickListener(this);
        etWay = (EditText) findViewById(R.id.edittext_way);
        etWay.setOnClickListener(this);

    }

    @Override
    String getPageName() {
        return "提现页1";
    }

    public void loadWithdrawalInfo() {
        // Missing keys show as empty fields, which blocks submission until they are filled.
        SharedPreferences prefs = getSharedPreferences("userinfo", MODE_PRIVATE);
        etName.setText(prefs.getString("realname", ""));
        etIdCard.setText(prefs.getString("idcard", ""));
        etWay.setText(prefs.getString("allpay", ""));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.withdrawals_back:
                finish();
                break;

            case R.id.withdrawals_compelete:
                // isEmpty is applied without trimming, so a field holding only spaces counts as
                // filled.
                if (!etIdCard.getText().toString().isEmpty() && !etName.getText().toString().isEmpty() && !etWay.getText().toString().isEmpty()) {
                    apiService.ModifyAuthInfo("" + userId, etName.getText().toString(), etIdCard.getText().toString(), etWay.getText().toString()).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            if (response.code() == 200 && response.body().isSuccess) {

                                // A new editor is taken from prefs on each success; commit writes
                                // synchronously, before finish closes the screen.
                                prefsEditor = prefs.edit();
                                // The same keys loadWithdrawalInfo reads, and "allpay" is also the
                                // account WithdrawalsActivity prefills.
                                prefsEditor.putString("allpay", etWay.getText().toString());
                                prefsEditor.putString("realname", etName.getText().toString());
                                prefsEditor.putString("idcard", etIdCard.getText().toString());
                                prefsEditor.commit();
                                showToast(WithdrawalsOneActivity.this, "成功", Toast.LENGTH_SHORT);
                                finish();
                            } else if (response.body() != null) {
                                showToast(WithdrawalsOneActivity.this, response.body().errorMessage, Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            // String.valueOf turns a null failure message into the text "null" for
                            // the log.
                            Log.i("WithdrawalsOneActivity", String.valueOf(t.getMessage()));
                            showToast(WithdrawalsOneActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT);
                        }
                    });
                    // The screen closes only once the server accepts the values; otherwise it stays
                    // open so the entries can be sent again.
                } else {
                    // Uses ToastUtils rather than showToast, and no request is made.
                    ToastUtils.show( "请完善信息！");
                }
                break;
        }

    }


}
