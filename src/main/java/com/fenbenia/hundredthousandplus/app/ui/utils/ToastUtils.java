package com.fenbenia.hundredthousandplus.app.ui.utils;

import android.widget.Toast;

import com.fenbenia.hundredthousandplus.app.application.AppInitialization;

/**
 * Short toasts through the application Context.
 */
public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(AppInitialization.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        Toast.makeText(AppInitialization.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
