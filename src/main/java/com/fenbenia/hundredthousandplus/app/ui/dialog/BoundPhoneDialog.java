/*
 * Two-step phone binding dialog. The first panel takes a phone number and asks the server to send
 * a code. On success it swaps to a second panel, where the code and a password are sent to bind
 * the number to the current user. onCreate binds the views, then init builds the ApiService for
 * the "User/" path, reads the user id and wires every click handler. Both requests run
 * asynchronously through enqueue and update the views from their callbacks. A successful bind
 * saves the number and password to the "userinfo" preferences, dismisses the dialog and reports
 * the number to the BindSuccessListener, which must be set beforehand.
 */
package com.fenbenia.hundredthousandplus.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.ui.utils.CountdownUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ValidateUtils;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BoundPhoneDialog extends Dialog implements View.OnClickListener {
    private Context context;

    /**
     * Only one of these two panels is visible at a time. init shows the phone panel, a successful
     * sendMsg shows the verify panel, and backView returns to the phone panel.
     */
    private RelativeLayout phoneLayout;
    private RelativeLayout verifyLayout;

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;

    private TextView describeView;
    private TextView cancelView;
    private TextView sendCodeView;
    private TextView backView;
    private TextView bindView;
    private TextView titleView;

    private Button promptButton;

    private Retrofit retrofit;
    private ApiService api;

    /**
     * Read once in init from AppHelper and sent as the first argument of bindPhone.
     */
    private long userId;

    private BindSuccessListener bindListener;

    public BoundPhoneDialog(Context context) {
        super(context, R.style.NoTitleDialog);
        this.context = context;
    }

    /**
     * Must run after bindViews, because it sets visibility, text and listeners on the bound views.
     */
    private void init() {
        retrofit = AppHelper.getRetrofit(context, "User/", 1, false);
        api = retrofit.create(ApiService.class);
        userId = AppHelper.getUserId(context);

        phoneLayout.setVisibility(View.VISIBLE);
        verifyLayout.setVisibility(View.GONE);

        titleView.setText("绑定手机");

        cancelView.setOnClickListener(this);

        // Focus is requested now, but the keyboard call is deferred 300 ms onto the Timer's
        // background thread.
        phoneEdit.setFocusableInTouchMode(true);
        phoneEdit.requestFocus();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        phoneEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(phoneEdit, 0);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 300);

        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendMsg receives the trimmed number and the code 0. The verify panel appears
                // only for a 200 response whose body reports isSuccess.
                if (validatePhone()) {
                    api.sendMsg(phoneEdit.getText().toString().trim(), 0).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            // A non-200 response matches neither branch, so nothing is shown. A
                            // transport error goes to onFailure instead.
                            if (response.code() == 200) {
                                if (response.body().isSuccess) {
                                    phoneLayout.setVisibility(View.GONE);
                                    verifyLayout.setVisibility(View.VISIBLE);

                                    titleView.setText("验证手机");
                                    describeView.setText("已向手机" + phoneEdit.getText().toString().trim() + "发送验证码");
                                    // Hands promptButton, a final label, a label with a %s slot
                                    // and 60 to CountdownUtils.timer.
                                    CountdownUtils.timer(promptButton, "重新发送", "重新发送(%s)", 60);

                                    ToastUtils.show("短信发送成功");
                                } else {
                                    ToastUtils.show(response.body().errorMessage);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            ToastUtils.show("短信发送失败");
                        }
                    });
                }
            }
        });

        // Going back only swaps the panels. The typed number, code and password are left as they
        // are.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneLayout.setVisibility(View.VISIBLE);
                verifyLayout.setVisibility(View.GONE);
            }
        });

        bindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bindPhone takes the user id, then the trimmed number, password and code, in that
                // order. The number is read from phoneEdit again at this point, so an edit made
                // after going back is the number that gets bound.
                if (validateCodeAndPwd()) {
                    api.bindPhone(userId, phoneEdit.getText().toString().trim(), pwdEdit.getText().toString().trim(),
                            codeEdit.getText().toString().trim()).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            if (response.code() == 200) {
                                if (response.body().isSuccess) {
                                    ToastUtils.show("手机绑定成功");
                                    // The "mobile" and "phone" keys both get the same number.
                                    // commit writes synchronously, so the stored values are in
                                    // place before dismiss and before the listener runs.
                                    SharedPreferences.Editor editor = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit();
                                    editor.putString("mobile", phoneEdit.getText().toString().trim());
                                    editor.putString("phone", phoneEdit.getText().toString().trim());
                                    editor.putString("pwd", pwdEdit.getText().toString().trim());
                                    editor.commit();
                                    dismiss();
                                    bindListener.OnSuccess(phoneEdit.getText().toString().trim());
                                } else {
                                    ToastUtils.show(response.body().errorMessage);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            ToastUtils.show("手机绑定失败，请重试");
                        }
                    });
                }
            }
        });
    }

    /**
     * The code is checked before the password, so with both empty only the code prompt appears.
     * Whitespace-only input counts as empty because of trim.
     */
    private boolean validateCodeAndPwd() {
        boolean isSuccess = false;
        if ("".equals(codeEdit.getText().toString().trim())) {
            ToastUtils.show("请输入验证码");
        } else if ("".equals(pwdEdit.getText().toString().trim())) {
            ToastUtils.show("请输入密码");
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * An empty number shows a prompt and returns false. Otherwise the result is whatever
     * ValidateUtils.testMobile returns for the trimmed number, and no toast is shown here.
     */
    private boolean validatePhone() {
        boolean isSuccess = false;
        if ("".equals(phoneEdit.getText().toString().trim())) {
            ToastUtils.show("请输入手机号");
        } else if (ValidateUtils.testMobile(phoneEdit.getText().toString().trim())) {
            isSuccess = true;
        }
        return isSuccess;
    }

    private void bindViews() {
        phoneLayout = (RelativeLayout) findViewById(R.id.dialog_BoundPhone_rLayoutBoundPhoneNumber);
        verifyLayout = (RelativeLayout) findViewById(R.id.dialog_BoundPhone_rlayoutVerifyPhone);

        phoneEdit = (EditText) findViewById(R.id.dialog_BoundPhone_etBoundPhoneNumber);
        codeEdit = (EditText) findViewById(R.id.dialog_BoundPhone_etCode);
        pwdEdit = (EditText) findViewById(R.id.dialog_BoundPhone_etPwd);

        describeView = (TextView) findViewById(R.id.dialog_BoundPhone_tvDescribe);
        cancelView = (TextView) findViewById(R.id.dialog_BoundPhone_tvCancel);
        sendCodeView = (TextView) findViewById(R.id.dialog_BoundPhone_tvVerification1);
        promptButton = (Button) findViewById(R.id.dialog_BoundPhone_tvPrompt);
        backView = (TextView) findViewById(R.id.dialog_BoundPhone_tvLast);
        bindView = (TextView) findViewById(R.id.dialog_BoundPhone_tvVerification2);
        titleView = (TextView) findViewById(R.id.dialog_BoundPhone_tvTitle);
    }

    /**
     * Only cancelView is registered with this listener; the other buttons get their own anonymous
     * listeners in init.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_BoundPhone_tvCancel:
                dismiss();
                break;
        }
    }

    /**
     * Centered, full-width window. bindViews must run before init because init uses the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_boundphone);
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        mWindow.setGravity(Gravity.CENTER);
        mWindow.getDecorView().setPadding(0, 0, 0, 0);
        mWindow.setWindowAnimations(R.style.dialog_transparent);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        bindViews();
        init();
    }

    /**
     * Receives the trimmed number that was just bound.
     */
    public interface BindSuccessListener {
        void OnSuccess(String phone);
    }

    /**
     * Returns this for chaining; it must be called before a bind can succeed.
     */
    public BoundPhoneDialog setOnBindListener(BindSuccessListener listener) {
        this.bindListener = listener;
        return this;
    }
}
