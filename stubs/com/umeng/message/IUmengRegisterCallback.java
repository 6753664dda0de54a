/* Stand-in for the Umeng push SDK's registration callback (the push service is not rebuilt). */
package com.umeng.message;

public interface IUmengRegisterCallback {

    /** Called with the device's registration id once push is enabled. */
    void onRegistered(String registrationId);
}
