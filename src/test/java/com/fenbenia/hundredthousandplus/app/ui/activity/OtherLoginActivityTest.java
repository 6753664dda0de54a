/*
 * Launches OtherLoginActivity through an explicit Intent and checks that the only text anywhere in
 * its window is 其他方式登录, compared as the list's toString form.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.fenbenia.hundredthousandplus.app.ui.AccountSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class OtherLoginActivityTest extends AccountSession {

    @Test
    public void opensByItsIntent() {
        Activity screen = launch(new Intent(RuntimeEnvironment.getApplication(), OtherLoginActivity.class));
        assertEquals("[其他方式登录]", texts(screen.getWindow().getDecorView()).toString());
    }
}
