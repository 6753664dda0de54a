package com.fenbenia.hundredthousandplus.app.ui.utils;

import android.os.SystemClock;

/**
 * Guards against double taps.
 */
public class ClickUtils {

    private static final long INTERVAL = 500;
    private static long lastClickTime = -INTERVAL;

    /**
     * True when called again within 500 ms of the last accepted call; such a call is ignored and
     * does not restart the interval.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
