/*
 * Gives FragmentActivity subclasses the same slide transitions, loading dialog and window
 * brightness handling as the swipe-back base. onCreate reads the "userinfo" preferences, registers
 * a receiver for ACTION_CHANGE_SCREEN_LIGHT, then loads and applies brightness, and onDestroy
 * unregisters the receiver. A saved "seekBarNum" of -1 falls back to system brightness, and the
 * result is floored at 30 and scaled by 255.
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
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.dialog.LoadingDialog;

/**
 * 基类 Fragment
 *
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * hideLoading closes only the dialog created by the latest showLoading call.
     */
    protected LoadingDialog loadingDialog;
    private SharedPreferences preferences;
    private BroadcastReceiver brightnessReceiver;
    public static final String ACTION_CHANGE_SCREEN_LIGHT = "com.fenbenia.hundredthousandplus.CHANGE_SCREEN_LIGHT";
    private int savedBrightness;
    private int systemBrightness;


    protected void showLoading() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.translate_from_left, R.anim.translate_out_right);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the receiver is registered because loadBrightness reads it.
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        overridePendingTransition(R.anim.translate_out_left, R.anim.translate_from_right);
        // Created before registerReceiver, and the same instance is unregistered in onDestroy.
        brightnessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadBrightness();
                applyBrightness();
            }
        };
        registerReceiver(brightnessReceiver, new IntentFilter(ACTION_CHANGE_SCREEN_LIGHT));
        loadBrightness();
        applyBrightness();
    }

    private void loadBrightness() {
        savedBrightness = preferences.getInt("seekBarNum", -1);
        ContentResolver resolver = getContentResolver();
        try {
            // A missing setting leaves systemBrightness unchanged, 0 on first load.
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
        // Example: system brightness 20 with nothing saved gives 30/255, about 0.12.
        int minTip = (brightness < 30) ? 30 : brightness;
        layoutParams.screenBrightness = (float) minTip / 255;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(brightnessReceiver);
    }
}
