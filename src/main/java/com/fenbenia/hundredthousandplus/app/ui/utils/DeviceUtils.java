package com.fenbenia.hundredthousandplus.app.ui.utils;

import android.content.Context;
import android.os.Build;

/**
 * Device facts sent with requests.
 */
public class DeviceUtils {

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
