/*
 * Logs in three ways, with the right phone password, a wrong password, and QQ, then checks the
 * preferences read through prefs() and the Home tabs. A successful login finishes the login
 * activity and adds the 企业 tab that a guest's Home lacks.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment;

import android.app.Activity;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.AccountSession;
import com.fenbenia.hundredthousandplus.app.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginFragmentTest extends AccountSession {

    @Test
    public void phoneLoginStoresTheProfileAndRebuildsTheHomeTabs() {
        MainActivity main = startApp();
        assertFalse(homeTabs(main).contains("企业"));
        Activity login = openLogin(main);
        logIn(login, "13800138000", "123456");
        waitFor(login::isFinishing);
        // Phone login stores user id 1 along with the nickname, phone and password.
        assertEquals(1, prefs().getInt("userid", -1));
        assertEquals("本站小编", prefs().getString("nickname", ""));
        assertEquals("13800138000", prefs().getString("phone", ""));
        assertEquals("123456", prefs().getString("pwd", ""));
        assertTrue(homeTabs(main).containsAll(java.util.Arrays.asList("企业", "明星")));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        Activity login = openLogin(startApp());
        logIn(login, "13800138000", "654321");
        waitFor(() -> "手机号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        // The -1 default means no user id was saved.
        assertEquals(-1, prefs().getInt("userid", -1));
    }

    @Test
    public void qqLoginSignsInAndRebuildsTheHomeTabs() {
        MainActivity main = startApp();
        Activity login = openLogin(main);
        click(login.findViewById(R.id.frag_login_ivqq));
        waitFor(login::isFinishing);
        // QQ login stores logintype 0 and the QQ openid, with a user id above 2, so it is neither
        // of the ids 1 and 2 used elsewhere.
        assertEquals(0, prefs().getInt("logintype", -1));
        assertEquals("QQ-user-1", prefs().getString("openid", ""));
        assertTrue(prefs().getInt("userid", -1) > 2);
        assertTrue(homeTabs(main).toString(), homeTabs(main).contains("企业"));
    }
}
