/*
 * Robolectric tests of the account-binding screen, using AccountSession helpers and the SMS codes
 * held by its fake server. The first test changes the bound phone's password by SMS code and
 * checks that only the new password logs in. The second binds a phone to an account created by QQ
 * login and checks that logging in with that phone reaches the same user id. The third binds and
 * then unbinds WeChat, checking each time whether a WeChat login reaches user 1.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.AccountSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class BindOnAccountActivityTest extends AccountSession {

    @Test
    public void theBoundPhonesPasswordIsChangedBySms() {
        Activity bind = bindings(loggedIn("13800138000", "123456"));
        click(bind.findViewById(R.id.act_bindonaccount_rlayoutpwdupdate));
        Activity change = follow();
        click(change.findViewById(R.id.tv_get_check_number));
        // The code is read back from the fake server once the request for this number has reached
        // it, and is then typed into the form.
        waitFor(() -> server.smsCode("13800138000") != null);
        type(change, R.id.et_check_number, server.smsCode("13800138000"));
        type(change, R.id.et_new_password, "changed1");
        click(change.findViewById(R.id.tv_submit));
        waitFor(change::isFinishing);
        assertEquals("修改成功", toast());

        // logsIn reports whether the credentials are accepted: the old password must now fail and
        // the new one succeed.
        assertFalse(logsIn("13800138000", "123456"));
        assertTrue(logsIn("13800138000", "changed1"));
    }

    @Test
    public void aQqAccountBindsAPhoneThatThenLogsIn() {
        MainActivity main = startApp();
        Activity login = openLogin(main);
        click(login.findViewById(R.id.frag_login_ivqq));
        waitFor(login::isFinishing);
        // The user id created by the QQ login; the phone login at the end must sign in this same
        // user.
        int qqUser = prefs().getInt("userid", -1);

        Activity bind = bindings(main);
        TextView phone = bind.findViewById(R.id.act_bindonaccount_tvphone);
        // Before binding, the row offers 绑定手机号; afterwards it shows the number masked to its first
        // three and last two digits, while prefs keep the whole number.
        assertEquals("绑定手机号", phone.getText().toString());
        click(bind.findViewById(R.id.act_bindonaccount_rlayoutphone));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_BoundPhone_etBoundPhoneNumber)).setText("13600136000");
        click(dialog.findViewById(R.id.dialog_BoundPhone_tvVerification1));
        waitFor(() -> server.smsCode("13600136000") != null);
        ((TextView) dialog.findViewById(R.id.dialog_BoundPhone_etCode)).setText(server.smsCode("13600136000"));
        ((TextView) dialog.findViewById(R.id.dialog_BoundPhone_etPwd)).setText("qqphone1");
        click(dialog.findViewById(R.id.dialog_BoundPhone_tvVerification2));
        waitFor(() -> !dialog.isShowing());
        assertEquals("136******00", phone.getText().toString());
        assertEquals("13600136000", prefs().getString("mobile", ""));

        assertTrue(logsIn("13600136000", "qqphone1"));
        assertEquals(qqUser, prefs().getInt("userid", -1));
    }

    @Test
    public void weChatIsBoundAndUnbound() {
        Activity bind = bindings(loggedIn("13800138000", "123456"));
        click(bind.findViewById(R.id.act_bindonaccount_svWeChat));
        // The first tap binds WeChat, stored as weixinid, and a WeChat login then signs in user 1;
        // the second tap clears weixinid to an empty string, and the ? default tells a cleared key
        // from a missing one.
        waitFor(() -> "Wechat-user-1".equals(prefs().getString("weixinid", "")));
        assertEquals(1, weChatLogin());

        click(bind.findViewById(R.id.act_bindonaccount_svWeChat));
        waitFor(() -> "".equals(prefs().getString("weixinid", "?")));
        assertNotEquals(1, weChatLogin());
    }

    /** The user a WeChat login signs in, on the login screen a login-gated action opens. */
    private int weChatLogin() {
        // Starts the login screen directly by Intent, taps WeChat and returns the user id stored
        // once the screen finishes, or -1 if there is none.
        Activity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginAndRegisterActivity.class));
        click(login.findViewById(R.id.frag_login_ivwechat));
        waitFor(login::isFinishing);
        return prefs().getInt("userid", -1);
    }
}
