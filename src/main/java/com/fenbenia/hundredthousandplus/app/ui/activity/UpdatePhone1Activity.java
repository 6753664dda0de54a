/*
 * The first step of changing the bound phone number, with no network call of its own. It checks
 * that the typed current number equals the one AppHelper stores, that both numbers pass
 * ValidateUtils.testMobile and differ, and that a network is available. Only then does it open
 * UpdatePhone2Activity with the trimmed new number and close itself.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ValidateUtils;

/**
 * 这是更换手机页面
 */

public class UpdatePhone1Activity extends BaseCompatActivity implements View.OnClickListener {
    private LinearLayout layoutConfig,layoutBack;
    private EditText etPhone,etNewPhone;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_updatephone);
        PushAgent.getInstance(this).onAppStart();
        applyBrightness();
    }

    /**
     * 控件初始化
     */
    private void applyBrightness() {
        layoutConfig = (LinearLayout) findViewById(R.id.frag_updatephone_layoutconfig);
        etPhone = (EditText) findViewById(R.id.act_updatephone_etphone);
        etNewPhone = (EditText) findViewById(R.id.act_updatephone_etnewphone);
        tvTitle = (TextView) findViewById(R.id.common_titlebar_tvtitle);
        layoutBack = (LinearLayout) findViewById(R.id.common_titlebar_layoutback);

        // The title is set in code, not taken from an intent extra.
        tvTitle.setText("修改手机号");

        layoutConfig.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
    }

    @Override
    String getPageName() {
        return "修改手机1";
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.frag_updatephone_layoutconfig://下一步
                String phone = etPhone.getText().toString();
                // An exact, untrimmed match against the stored phone comes first, so "13800000000
                // " with a trailing space is rejected here as the wrong bound number before the
                // format check runs.
                if(!AppHelper.getPhone(UpdatePhone1Activity.this).equals(phone)) {
                    showToast(UpdatePhone1Activity.this,"当前绑定手机不正确");
                    return;
                }
                if(phone.trim().equals("")||!ValidateUtils.testMobile(phone)){
                    showToast(UpdatePhone1Activity.this,"请输入正确手机号");
                    return;
                }
                if(etNewPhone.getText().toString().trim().equals("")||!ValidateUtils.testMobile(etNewPhone.getText().toString())){
                    showToast(UpdatePhone1Activity.this,"请输入正确的新手机号");
                    return;
                }
                // The comparison is trimmed, so the same number typed with extra spaces still
                // counts as unchanged.
                if(etNewPhone.getText().toString().trim().equals(etPhone.getText().toString().trim())){
                    showToast(UpdatePhone1Activity.this,"新号码和绑定手机相同");
                    return;
                }
                // The network check comes last, after all input checks have passed.
                if(!NetworkUtils.isNetworkAvailable(UpdatePhone1Activity.this)){
                    showToast(UpdatePhone1Activity.this,"当前网络不可用，请检查网络");
                    return;
                }
                intent = new Intent(UpdatePhone1Activity.this,UpdatePhone2Activity.class);
                // The next screen receives the new number under the key "phone", trimmed.
                intent.putExtra("phone",etNewPhone.getText().toString().trim());
                startActivity(intent);
                // Finishing here means pressing back on the next screen does not return to this
                // one.
                finish();
                break;
            case R.id.common_titlebar_layoutback:
                finish();
                break;
        }
    }
}
