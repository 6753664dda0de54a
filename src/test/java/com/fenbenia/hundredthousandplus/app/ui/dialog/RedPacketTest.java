/*
 * Covers the red packet offered at app start along three paths: a guest who logs in with phone and
 * password, a user already signed in, and a guest who logs in with QQ. The private helpers run in
 * a fixed order. openOffered waits for the dialog and taps its open button. loginFrom checks the
 * guest amount and moves to the login screen. successOpensArticle brings Main back and checks that
 * the success dialog starts article 1001. earningsShow switches Main to tab 1 and waits for a
 * price text.
 */
package com.fenbenia.hundredthousandplus.app.ui.dialog;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.StartedApp;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.LoginAndRegisterActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RedPacketTest extends StartedApp {

    /** The red packet the start offers, opened. */
    private RedPacketDialog openOffered() {
        // The dialog appears some time after start, so it is awaited before the cast on the next
        // line; casting too early could throw ClassCastException.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedPacketDialog);
        RedPacketDialog packet = (RedPacketDialog) ShadowDialog.getLatestDialog();
        packet.findViewById(R.id.dialog_redPacket_btnOpen).performClick();
        return packet;
    }

    /** A guest's packet: its second button leads to the login screen while Main waits behind it. */
    private LoginAndRegisterActivity loginFrom(RedPacketDialog packet) {
        // A guest is offered 1.88 before any login, and the QQ test later expects exactly this
        // amount as the whole earnings.
        assertEquals("1.88", ((TextView) packet.findViewById(R.id.dialog_redPacket_tvPrice)).getText().toString());
        packet.findViewById(R.id.dialog_redPacket_btnOpen2).performClick();
        // The activity returned by coverMain is cast to the login screen, so this fails if the
        // second button started anything else.
        return (LoginAndRegisterActivity) coverMain();
    }

    /** Main back in front: the success dialog's button opens the packet's article. */
    private Intent successOpensArticle(MainActivity main) {
        // The success dialog is awaited only after Main is back in front.
        backToMain();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedPacketSuccessDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_redPacket_btnSuccess).performClick();
        // getNextStartedActivity pops the next intent Robolectric recorded for Main, so that
        // intent must be the article start.
        Intent article = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailsActivity.class.getName(), article.getComponent().getClassName());
        // 0 is the fallback for a missing extra, so a missing newsid fails against 1001.
        assertEquals(1001L, article.getLongExtra("newsid", 0));
        return article;
    }

    private void earningsShow(MainActivity main, String price) {
        mainTab(main, 1);
        TextView shown = (TextView) main.findViewById(R.id.frag_profit_tvprice);
        // The earnings text can be set after the tab switch, so it is awaited rather than asserted
        // once.
        waitFor(() -> price.contentEquals(shown.getText()));
    }

    @Test
    public void aGuestOpensTheRedPacketLogsInAndItRaisesTheBalance() {
        MainActivity main = startAsGuest();
        LoginAndRegisterActivity login = loginFrom(openOffered());
        ((EditText) login.findViewById(R.id.frag_login_etaccount)).setText("13900139000");
        ((EditText) login.findViewById(R.id.frag_login_etpwd)).setText("123456");
        login.findViewById(R.id.frag_login_layoutlogin).performClick();
        // The login screen finishing marks the login as done before Main is checked.
        waitFor(login::isFinishing);

        successOpensArticle(main);
        // the signed-in user's home sections replace the guest's
        String home = rows(main.findViewById(R.id.frag_homepage_tl1));
        assertTrue(home, home.contains("明星"));
        // After the phone login, the shown balance and the balance stored in the userinfo
        // preferences agree at 5.08.
        earningsShow(main, "￥5.08");
        assertEquals("5.08", main.getSharedPreferences("userinfo", 0).getString("balance", ""));
    }

    @Test
    public void aSignedInUserIsPaidAtOnce() {
        MainActivity main = start(1, "13800138000");
        RedPacketDialog packet = openOffered();
        // A signed-in user skips the login step, and the second open layout becomes visible in the
        // same dialog.
        waitFor(() -> packet.findViewById(R.id.dialog_redPacket_layoutOpen2).getVisibility() == View.VISIBLE);
        earningsShow(main, "￥14.38");
        // For this user the second button starts the article directly, with no login screen in
        // between.
        packet.findViewById(R.id.dialog_redPacket_btnOpen2).performClick();
        assertEquals(1001L, Shadows.shadowOf(main).getNextStartedActivity().getLongExtra("newsid", 0));
    }

    @Test
    public void aGuestLoggingInWithQqSeesTheSuccessDialog() {
        MainActivity main = startAsGuest();
        LoginAndRegisterActivity login = loginFrom(openOffered());
        login.findViewById(R.id.frag_login_ivqq).performClick();
        waitFor(login::isFinishing);
        // On the QQ path the article intent also carries showownpage "1".
        assertEquals("1", successOpensArticle(main).getStringExtra("showownpage"));
        // After a QQ login the earnings equal the packet's 1.88 alone.
        earningsShow(main, "￥1.88");
    }
}
