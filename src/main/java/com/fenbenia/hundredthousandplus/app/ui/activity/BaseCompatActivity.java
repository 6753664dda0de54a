/*
 * Gives swipe-back activities shared behaviour: a single loading dialog, one reused centred toast,
 * slide transitions on open and close, Baidu StatService page tracking by getPageName, and window
 * brightness. onCreate reads the "userinfo" preferences, registers brightnessReceiver for
 * ACTION_CHANGE_SCREEN_LIGHT, then calls loadBrightness and applyBrightness. The receiver repeats
 * that same load-then-apply pair on each broadcast, and onDestroy unregisters it. A stored
 * "seekBarNum" of -1 means no saved value, so the system brightness is used instead.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.dialog.LoadingDialog;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 基类
 *
 */
public abstract class BaseCompatActivity extends SwipeBackActivity {

    /**
     * Only one dialog is tracked; showLoading dismisses the previous one before replacing it, so
     * repeated calls do not stack dialogs.
     */
    protected LoadingDialog loadingDialog;
    /**
     * One toast shared by every showToast overload, so a new message replaces the visible one
     * instead of queueing behind it.
     */
    private Toast toast;
    private SwipeBackLayout swipeBackLayout;//手势滑动
    private SharedPreferences preferences;
    /**
     * Any broadcast with this action makes each live activity re-read and re-apply brightness;
     * BaseFragmentActivity listens for the same string.
     */
    public static final String ACTION_CHANGE_SCREEN_LIGHT = "com.fenbenia.hundredthousandplus.CHANGE_SCREEN_LIGHT";
    /**
     * -1 when no value was saved, which makes applyBrightness fall back to systemBrightness.
     */
    private int savedBrightness;
    private int systemBrightness;


    /**
     * Name reported to StatService in onResume and onPause; a null or empty name turns reporting
     * off for that page.
     */
    abstract String getPageName();

    protected void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the slide-out replaces the default close transition.
        overridePendingTransition(R.anim.translate_from_left, R.anim.translate_out_right);
    }

    @Override
    public void onBackPressed() {
        // Hides any toast still showing so it does not linger after leaving the screen.
        cancelToast();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = getSwipeBackLayout();
        // Swipe-to-close only starts from the left edge.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        overridePendingTransition(R.anim.translate_out_left, R.anim.translate_from_right);
        // Must be set before the receiver is registered and before loadBrightness, both of which
        // read it.
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(brightnessReceiver, new IntentFilter(ACTION_CHANGE_SCREEN_LIGHT));
        loadBrightness();
        applyBrightness();
    }

    BroadcastReceiver brightnessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadBrightness();
            applyBrightness();
        }
    };

    private void loadBrightness() {
        savedBrightness = preferences.getInt("seekBarNum", -1);
        ContentResolver resolver = getContentResolver();
        try {
            // A missing setting is swallowed and systemBrightness keeps its earlier value, 0 on
            // first load, which applyBrightness then lifts to 30.
            systemBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
    }

    private void applyBrightness() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int brightness;
        if (savedBrightness < 0)// 如果软件未被设置过屏幕亮度,则默认值为系统亮度
            brightness = systemBrightness;
        else
            brightness = savedBrightness;
        // Values below 30 are raised to 30, then divided by 255 to get the window's 0-1 fraction:
        // a saved 100 gives about 0.39, a saved 10 gives 30/255, about 0.12.
        int minTip = (brightness < 30) ? 30 : brightness;
        layoutParams.screenBrightness = (float) minTip / 255;
        // Changes only this window's brightness, not the system setting.
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(brightnessReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getPageName())) {
            StatService.onPageEnd(this, getPageName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause; both use the same emptiness check, so start and end
        // calls stay matched.
        if (!TextUtils.isEmpty(getPageName())) {
            StatService.onPageStart(this, getPageName());
        }
    }

    public void showToast(Context context, int msgId) {
        // context is used only when the toast is first created; later calls reuse it and only swap
        // text and duration.
        if (toast == null) {
            toast = Toast.makeText(context, msgId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msgId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToast(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * length is passed straight to the toast, as Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public void showToast(Context context, String msg, int length) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, length);
        } else {
            toast.setText(msg);
            toast.setDuration(length);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
