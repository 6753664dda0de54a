/* Stand-in for the Umeng SDK's obfuscated log helper com.umeng.a.a.a: e(tag, message) writes an error-level log line. */
package com.umeng.a.a;

import android.util.Log;

public class a {

    private a() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
