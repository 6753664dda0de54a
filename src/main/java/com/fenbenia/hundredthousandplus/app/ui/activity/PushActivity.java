/*
 * Shows a push settings screen. Its title-bar back area closes the screen, and its checkbox turns
 * push delivery on or off through the PushAgent. onCreate sets the layout and fetches the agent
 * before applyBrightness binds the views, because the checkbox listener calls the agent.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;

public class PushActivity extends BaseCompatActivity implements View.OnClickListener {

    private LinearLayout backButton;
    private TextView titleView;
    private CheckBox pushSwitch;
    private PushAgent pushAgent;

    public PushActivity() {
        super();
    }

    /**
     * Binds the title bar and checkbox, so it must run after setContentView, or findViewById finds
     * nothing.
     */
    private void applyBrightness() {
        backButton = (LinearLayout) findViewById(R.id.common_titlebar_layoutback);
        titleView = (TextView) findViewById(R.id.common_titlebar_tvtitle);
        pushSwitch = (CheckBox) findViewById(R.id.act_push_cbpush);
        titleView.setText("推送设置");
        backButton.setOnClickListener(this);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking the box enables push with a callback that logs the device token;
                // unchecking it disables push.
                if (isChecked) {
                    pushAgent.enable(new IUmengRegisterCallback() {
                        @Override
                        public void onRegistered(final String deviceToken) {
                            // new Handler() binds to the looper of the thread running
                            // onRegistered, so the log line runs on that thread.
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("device_token", deviceToken);
                                }
                            });
                        }
                    });
                } else {
                    pushAgent.disable();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back area of the title bar is handled; clicks from other views are ignored.
        switch (view.getId()) {
            case R.id.common_titlebar_layoutback:
                finish();
                break;
        }
    }

    @Override
    String getPageName() {
        return "";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_push);
        PushAgent.getInstance(this).onAppStart();
        // The agent is stored before applyBrightness, because the checkbox listener it sets up
        // uses this field.
        pushAgent = PushAgent.getInstance(this);
        applyBrightness();

    }

}
