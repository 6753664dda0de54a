/*
 * Stand-in for Baidu Mobile Statistics (mtj-sdk). The served mtj-sdk 4.0.7.6 cannot run in this project's host:
 * under Robolectric its StatService fails bytecode verification ("Expecting a stackmap frame"). An analytics
 * service is not rebuilt: this plain stand-in keeps nothing and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.webkit.WebView;

public class StatService {

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void bindJSInterface(Context context, WebView webView) {
    }
}
