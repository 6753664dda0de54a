package com.fenbenia.hundredthousandplus.app.ui.utils;

import android.content.Context;

/**
 * The device's IP address (sent with a comment).
 */
public class NetworkUtils2 {

    public static String getLocalIpAddress(Context context) {
        return NetworkUtils.getLocalIpAddress(context);
    }
}
