package com.fenbenia.hundredthousandplus.app.ui.utils;

import android.content.Context;

/**
 * Screen size.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
