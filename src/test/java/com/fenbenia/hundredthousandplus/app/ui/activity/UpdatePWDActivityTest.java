/*
 * Resets a forgotten password from the login screen by SMS. The test enters the phone, then the
 * code the server recorded for it with a new password, and checks the screen closes with the
 * success toast. Afterwards only the new password logs in.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Activity;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.AccountSession;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UpdatePWDActivityTest extends AccountSession {

    @Test
    public void aPasswordResetBySmsLogsInAndTheOldOneNoLonger() {
        Activity login = openLogin(startApp());
        click(login.findViewById(R.id.frag_login_tvwangjimima));
        Activity reset = follow();
        assertEquals("找回密码", texts(reset.findViewById(R.id.act_updatepwd_tvtitle)).get(0));
        type(reset, R.id.act_updatepwd_etphone, "13900139000");
        click(reset.findViewById(R.id.act_updatepwd_layoutnext));
        click(reset.findViewById(R.id.act_updatepwd_btngetcode));
        // The code is sent asynchronously, so the test waits until the server holds one for that
        // phone before typing it.
        waitFor(() -> server.smsCode("13900139000") != null);
        type(reset, R.id.act_updatepwd_etcode, server.smsCode("13900139000"));
        type(reset, R.id.act_updatepwd_etnewpwd, "secret99");
        click(reset.findViewById(R.id.act_updatepwd_layoutnext));
        waitFor(reset::isFinishing);
        assertEquals("修改成功", toast());

        assertFalse(logsIn("13900139000", "123456"));
        assertTrue(logsIn("13900139000", "secret99"));
    }
}
