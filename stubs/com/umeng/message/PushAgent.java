/*
 * Stand-in for the Umeng push SDK's PushAgent (the push service is not rebuilt): it keeps this
 * device's registration id and whether push is enabled. getInstance does not touch the Context,
 * because field initialisers call it before an Activity is attached.
 */
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {

    private static final PushAgent INSTANCE = new PushAgent();

    /** A 32-character hex token, made once per process. */
    private final String registrationId = UUID.randomUUID().toString().replace("-", "");
    private boolean enabled;

    private PushAgent() {
    }

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void enable() {
        enabled = true;
    }

    /** Enables push and reports the registration id to the callback at once. */
    public void enable(IUmengRegisterCallback callback) {
        enabled = true;
        if (callback != null) {
            callback.onRegistered(registrationId);
        }
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** No SDK log to switch: does nothing. */
    public void setDebugMode(boolean debugMode) {
    }

    /** No push messages arrive here to check: does nothing. */
    public void setPushCheck(boolean pushCheck) {
    }

    /** The start statistics go to Umeng's servers, which are not rebuilt: does nothing. */
    public void onAppStart() {
    }
}
