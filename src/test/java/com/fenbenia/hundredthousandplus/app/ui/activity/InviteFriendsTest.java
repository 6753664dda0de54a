/*
 * Tests invite codes end to end against the test server. The first test registers a guest through
 * SMS with account 1's code. It then signs in as that account and goes through the invite screen:
 * the code, sharing, the flow and rule web pages, the reward count and the invited list. The
 * second test signs a new user in through QQ, tries three codes that are refused, then accepts
 * account 2's code and checks that account's count. Each screen is reached by clicking a view and
 * taking the activity that follow returns.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.StartedApp;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tall screen, so that every row of the invited list is laid out. */
@Config(qualifiers = "h2000dp")
public class InviteFriendsTest extends StartedApp {

    private String loadedUrl(WebView page) {
        // Web views load asynchronously here, so the URL the shadow recorded stays null until the
        // screen has asked for a page.
        waitFor(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        return Shadows.shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void aFriendRegisteredWithTheCodeShowsAmongTheInvited() {
        // a guest registers with the invite code of demo account 1
        MainActivity guest = startAsGuest();
        mainTab(guest, 3);
        guest.findViewById(R.id.frag_setting_layoutuserinfo).performClick();
        LoginAndRegisterActivity account = (LoginAndRegisterActivity) follow();
        ((ViewGroup) ((ViewGroup) account.findViewById(R.id.act_loginandregister_ctl)).getChildAt(0)).getChildAt(0).performClick();
        waitFor(() -> account.findViewById(R.id.frag_register_etphonenum) != null);
        ((EditText) account.findViewById(R.id.frag_register_etphonenum)).setText("13700137000");
        ((EditText) account.findViewById(R.id.frag_register_etusername)).setText("新朋友");
        // The first "next" asks the server to send an SMS code. The wait lasts until the server
        // holds that code and the button has changed to 完成.
        account.findViewById(R.id.frag_register_layoutnext).performClick();
        waitFor(() -> server.smsCode("13700137000") != null && "完成".contentEquals(((TextView) account.findViewById(R.id.frag_register_tvcomplete)).getText()));
        ((EditText) account.findViewById(R.id.frag_register_etpwd)).setText("abc123");
        ((EditText) account.findViewById(R.id.frag_register_etgetcode)).setText(server.smsCode("13700137000"));
        ((EditText) account.findViewById(R.id.frag_register_etyaoqingcode)).setText("SWJ001");
        account.findViewById(R.id.frag_register_layoutnext).performClick();
        // A successful registration finishes the account screen and shows the success toast
        // checked next.
        waitFor(account::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // the inviter opens 邀请好友
        MainActivity main = start(1, "13800138000");
        mainTab(main, 3);
        main.findViewById(R.id.frag_setting_rLayoutInviteFriends).performClick();
        InviteFriendsActivity invite = (InviteFriendsActivity) follow();
        // The inviter's own code shown here must equal the code the guest typed at registration.
        assertEquals("SWJ001", ((TextView) invite.findViewById(R.id.act_inviterfriends_tvInvitationCode)).getText().toString());

        invite.findViewById(R.id.act_inviteFriends_rLayoutShare).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.dialog_invitation_layoutWeChatFriend).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The shared link is built from the server's base URL and the code: invite/SWJ001.html.
        assertEquals(server.url() + "invite/SWJ001.html", Platform.getLastShareParams().getUrl());

        invite.findViewById(R.id.act_inviterfriends_rLayoutprocess).performClick();
        assertEquals(server.url() + "page/inviteflow.html", loadedUrl((WebView) follow().findViewById(R.id.act_inviteprocess_wb)));
        invite.findViewById(R.id.act_inviterfriends_layoutright).performClick();
        assertEquals(server.url() + "page/inviterule.html", loadedUrl((WebView) follow().findViewById(R.id.act_invitactionrules_wb)));

        invite.findViewById(R.id.act_inviterfriends_rLayoutreward).performClick();
        InvitationAwardActivity award = (InvitationAwardActivity) follow();
        TextView count = (TextView) award.findViewById(R.id.act_invitactionaward_tvcount);
        // The count reads invited/target; 2 includes the friend registered above.
        waitFor(() -> "2/500".contentEquals(count.getText()));
        // Two of the three needed for the next level, so one more is asked for.
        assertEquals("距离下一级奖励还需邀请1人", ((TextView) award.findViewById(R.id.act_invitactionaward_tvPrompt)).getText().toString());

        award.findViewById(R.id.act_invitactionaward_tvsuccess).performClick();
        InvitationSuccessActivity invited = (InvitationSuccessActivity) follow();
        ListView friends = (ListView) invited.findViewById(R.id.act_invitactionsuccess_lv);
        // Counts laid-out child rows, which relies on the tall screen set on the class so both
        // rows are laid out.
        waitFor(() -> friends.getChildCount() == 2);
        assertEquals("已邀请2人", ((TextView) invited.findViewById(R.id.act_invitactionsuccess_rtvperson)).getText().toString());
        // The rows' text is the failure message, so a failing run shows who was listed.
        assertTrue(rows(friends), rows(friends).contains("新朋友"));
    }

    @Test
    public void aCodeEnteredLaterIsCheckedThenJoinsTheInviter() {
        // a new user signs in with QQ: no inviter yet
        MainActivity main = startAsGuest();
        mainTab(main, 3);
        main.findViewById(R.id.frag_setting_layoutuserinfo).performClick();
        LoginAndRegisterActivity account = (LoginAndRegisterActivity) coverMain();
        aMomentLater();
        // The QQ sign-in finishes the login screen once the account is set, and the wait relies on
        // that.
        account.findViewById(R.id.frag_login_ivqq).performClick();
        waitFor(account::isFinishing);
        backToMain();
        aMomentLater();
        main.findViewById(R.id.frag_setting_rLayoutInviteFriends).performClick();
        InviteFriendsActivity invite = (InviteFriendsActivity) follow();
        View row = invite.findViewById(R.id.act_inviterfriends_rLayoutcode);
        EditText code = (EditText) invite.findViewById(R.id.act_inviterfriends_etcode);
        // The code entry row shows because this new user has no inviter yet.
        assertEquals(View.VISIBLE, row.getVisibility());
        // Each pair is a typed code and the toast it must produce: a badly formed code, the user's
        // own code read from the screen, and a code no one has.
        String[][] refused = {
                {"SWJ-01", "邀请码格式不正确"},
                {((TextView) invite.findViewById(R.id.act_inviterfriends_tvInvitationCode)).getText().toString(), "邀请码不能与自己邀请码相同"},
                {"NOSUCH", "邀请码不正确"}};
        for (String[] r : refused) {
            code.setText(r[0]);
            invite.findViewById(R.id.act_inviterfriends_tvconfirm).performClick();
            waitFor(() -> r[1].equals(ShadowToast.getTextOfLatestToast()));
            // Clearing the toast means the next wait cannot pass on the toast left by the previous
            // code.
            ShadowToast.reset();
        }
        // Refused codes leave the entry row open for another try.
        assertEquals(View.VISIBLE, row.getVisibility());

        code.setText("SWJ002");
        invite.findViewById(R.id.act_inviterfriends_tvconfirm).performClick();
        waitFor(() -> "成功被邀请".equals(ShadowToast.getTextOfLatestToast()));
        // An accepted code hides the row, since a user can join only one inviter.
        assertEquals(View.GONE, row.getVisibility());

        // demo account 2 now counts its first invite
        MainActivity inviter = start(2, "13900139000");
        mainTab(inviter, 3);
        inviter.findViewById(R.id.frag_setting_rLayoutInviteFriends).performClick();
        follow().findViewById(R.id.act_inviterfriends_rLayoutreward).performClick();
        TextView count = (TextView) follow().findViewById(R.id.act_invitactionaward_tvcount);
        // Account 2 had no invites before, so the code accepted above makes it 1.
        waitFor(() -> "1/500".contentEquals(count.getText()));
    }
}
