/* Stand-in for the Umeng push SDK's UmengRegistrar: hands out PushAgent's registration id without touching the Context. */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    private UmengRegistrar() {
    }

    public static String getRegistrationId(Context context) {
        return PushAgent.getInstance(context).getRegistrationId();
    }
}
