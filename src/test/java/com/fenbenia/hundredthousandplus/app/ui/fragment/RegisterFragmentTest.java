/*
 * Tests registration from the 注册 tab of the login screen against the test server.
 * registerUpToTheCode drives the shared first step up to the code field, then each test finishes
 * differently. A full sign-up with the code the server issued must close the screen without
 * signing anyone in, and a later login must store the nickname and invite code. A wrong code must
 * keep the screen open, a resend must report a new SMS, and the agreement link must open its page.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.AccountSession;
import com.fenbenia.hundredthousandplus.app.ui.activity.MainActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.UserAgreementActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterFragmentTest extends AccountSession {

    /**
     * The same number is typed at registration, used to fetch the issued SMS code and used again
     * to log in.
     */
    private static final String PHONE = "13700137000";

    /** On the register tab: phone and nickname, 下一步 (the SMS is sent), then password and code. */
    private Activity registerUpToTheCode(MainActivity main, String invite) {
        Activity screen = openLogin(main);
        // The register tab is found by its exact label inside the login screen's tab control.
        click(withText(screen.findViewById(R.id.act_loginandregister_ctl), "注册"));
        type(screen, R.id.frag_register_etphonenum, PHONE);
        type(screen, R.id.frag_register_etusername, "新读者");
        type(screen, R.id.frag_register_etyaoqingcode, invite);
        // The first tap on the next button sends the SMS; the button's label turning to 完成 marks
        // the second step.
        click(screen.findViewById(R.id.frag_register_layoutnext));
        TextView step = screen.findViewById(R.id.frag_register_tvcomplete);
        waitFor(() -> "完成".equals(step.getText().toString()));
        // Typed only after the wait, on the second step; the code is left for each test to type.
        type(screen, R.id.frag_register_etpwd, "abcdef");
        return screen;
    }

    @Test
    public void aRegisteredPhoneLogsIn() {
        MainActivity main = startApp();
        Activity screen = registerUpToTheCode(main, "SWJ001");
        // server.smsCode reads the code the test server issued for this phone, so the submission
        // carries the right one.
        type(screen, R.id.frag_register_etgetcode, server.smsCode(PHONE));
        // The same button now submits the registration.
        click(screen.findViewById(R.id.frag_register_layoutnext));
        waitFor(screen::isFinishing);
        assertEquals("注册成功", toast());
        // userid reads as the -1 default, so registering alone leaves no user signed in.
        assertEquals(-1, prefs().getInt("userid", -1));

        Activity login = openLogin(main);
        logIn(login, PHONE, "abcdef");
        waitFor(login::isFinishing);
        // Both values come from the login response, which shows the server kept what registration
        // sent.
        assertEquals("新读者", prefs().getString("nickname", ""));
        assertEquals("SWJ001", prefs().getString("frominvitecode", ""));
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        // An empty invite code still reaches the code step.
        Activity screen = registerUpToTheCode(startApp(), "");
        type(screen, R.id.frag_register_etgetcode, "000000");
        click(screen.findViewById(R.id.frag_register_layoutnext));
        waitFor(() -> "验证码错误".equals(toast()));
        // A refused code keeps the register screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void resendAsksForANewCode() {
        Activity screen = registerUpToTheCode(startApp(), "");
        // Sixty seconds of main-looper time pass before the resend tap, so main-thread work the
        // first send scheduled within that span has run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The first send already showed a toast; clearing it means the wait below only passes on a
        // toast from the resend.
        ShadowToast.reset();
        click(screen.findViewById(R.id.frag_register_btngetcode));
        waitFor(() -> "短信发送成功".equals(toast()));
    }

    @Test
    public void theUserAgreementOpensFromTheRegisterTab() {
        Activity screen = openLogin(startApp());
        click(withText(screen.findViewById(R.id.act_loginandregister_ctl), "注册"));
        click(screen.findViewById(R.id.frag_register_tvuseragreement));
        UserAgreementActivity agreement = (UserAgreementActivity) follow();
        WebView page = agreement.findViewById(R.id.act_useragreement_wbcontent);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        // Only the prefix is checked, so the URL may carry anything after page/agreement.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(server.url() + "page/agreement"));
    }
}
