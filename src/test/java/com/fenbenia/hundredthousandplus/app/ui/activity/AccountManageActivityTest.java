/*
 * Robolectric tests that drive a logged-in user's account-management screen through the helpers
 * inherited from AccountSession, such as loggedIn, accountManage, click, waitFor, prefs and the
 * fake server. One test edits the nickname, signature, gender, region and avatar. It then checks
 * that the four shown fields survive reopening the screen and a fresh log-out and log-in. Another
 * test checks that logging out returns the main screen to a guest's tabs, and a third that a crop
 * answer without a bitmap leaves the stored avatar as it was. The private steps open dialogs, walk
 * view trees and read the shown texts in the fixed order of SHOWN.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.AccountSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountManageActivityTest extends AccountSession {

    /**
     * Ids of the four text views read by shown(Activity); their order here fixes the order of the
     * list that is compared against EDITED.
     */
    private static final int[] SHOWN = {R.id.act_accountmanage_tvusername, R.id.act_accountmanage_tvautograph,
            R.id.act_accountmanage_tvGender, R.id.act_accountmanage_tvRegion};

    /**
     * Expected texts of the SHOWN fields after every edit, in the same order as SHOWN.
     */
    private static final List<String> EDITED = Arrays.asList("新昵称", "爱读新闻", "男", "广东省  深圳市");

    @Test
    public void profileEditsShowAgainAfterReopeningAndLoggingInAgain() {
        MainActivity main = loggedIn("13800138000", "123456");
        Activity manage = accountManage(main);
        inDialog(manage, R.id.act_accountmanage_rlayoutusername, "新昵称");
        inDialog(manage, R.id.act_accountmanage_rlayoutautograph, "爱读新闻");
        click(manage.findViewById(R.id.act_accountmanage_rlayoutsex));
        // The gender dialog is an AlertDialog list, and item 0 is the choice the next line waits
        // to see shown as 男.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "男".equals(shown(manage, R.id.act_accountmanage_tvGender)));
        click(manage.findViewById(R.id.act_accountmanage_rlayoutCity));
        Dialog picker = ShadowDialog.getLatestDialog();
        // The city picker's two lists are found by a depth-first walk of its decor view, so get(0)
        // is the first ListView met in child order and get(1) the second.
        List<ListView> lists = lists(picker.getWindow().getDecorView(), new ArrayList<>());
        // Position 4 of the first list and position 1 of the second pick the region the test then
        // waits for; no row view is passed, only position and id.
        lists.get(0).performItemClick(null, 4, 4);
        lists.get(1).performItemClick(null, 1, 1);
        click(withText(picker.getWindow().getDecorView(), "确定"));
        waitFor(() -> "广东省深圳市".equals(shown(manage, R.id.act_accountmanage_tvRegion)));
        // The avatar URL before the upload, kept so the check below can tell a new upload from the
        // stored value.
        String oldAvatar = prefs().getString("avatar", "");
        newAvatar(manage);
        waitFor(() -> "头像上传成功".equals(toast()));
        String avatar = prefs().getString("avatar", "");
        // The new avatar must point at the fake server and differ from the old one; the message
        // argument prints the actual URL on failure.
        assertTrue(avatar, avatar.startsWith(server.url()) && !avatar.equals(oldAvatar));

        // Reopening creates a new screen, so the check reads what that screen loads rather than
        // the views edited above.
        click(manage.findViewById(R.id.act_accountmanage_layoutback));
        Activity reopened = accountManage(main);
        assertEquals(EDITED, shown(reopened));

        // After logging out and back in with the same number, the stored avatar URL and the four
        // fields must match what was saved before.
        logOut(reopened);
        Activity login = openLogin(main);
        logIn(login, "13800138000", "123456");
        waitFor(login::isFinishing);
        assertEquals(avatar, prefs().getString("avatar", ""));
        assertEquals(EDITED, shown(accountManage(main)));
    }

    @Test
    public void loggingOutLeavesAGuestWithAGuestsSections() {
        MainActivity main = loggedIn("13800138000", "123456");
        // Logged in, the home tabs include 企业; after logging out they must fall back to a guest's
        // set.
        assertTrue(homeTabs(main).contains("企业"));
        logOut(accountManage(main));

        // -1 is the default passed in, so this passes when the userid key is removed or set to -1.
        assertEquals(-1, prefs().getInt("userid", -1));
        List<String> tabs = homeTabs(main);
        assertTrue(tabs.toString(), tabs.contains("推荐") && !tabs.contains("企业") && !tabs.contains("明星"));
        // Tab index 3 is the settings page, whose name row shows the log-in prompt to a guest.
        tab(main, 3);
        assertEquals("登录/注册", shown(main, R.id.frag_setting_tvusername));
    }

    @Test
    public void aCropHandedBackWithoutAPictureLeavesTheAvatar() {
        Activity manage = accountManage(loggedIn("13800138000", "123456"));
        String oldAvatar = prefs().getString("avatar", "");
        click(manage.findViewById(R.id.act_accountmanage_rlayouticon));
        click(withText(manage.getWindow().getDecorView(), "从相册中选择"));
        // The gallery request is answered with a picture Uri, which makes the screen start the
        // crop request taken next.
        Intent gallery = shadowOf(manage).getNextStartedActivity();
        shadowOf(manage).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(manage).getNextStartedActivity();
        // a crop app that answers with the picture's Uri and no "data" extra
        shadowOf(manage).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        // The test requires that a crop answer carrying only a Uri changes neither the stored
        // avatar nor closes the screen.
        settle();
        assertEquals(oldAvatar, prefs().getString("avatar", ""));
        assertFalse(manage.isFinishing());
    }

    /** 退出登录, confirmed. */
    private void logOut(Activity manage) {
        click(manage.findViewById(R.id.act_accountmanage_layoutloginout));
        // Confirms with the positive button of the latest alert; the management screen must be
        // finishing at once, with no wait.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(manage.isFinishing());
    }

    /** Taps the row, types into the dialog it opens and confirms; waits for the row to show it. */
    private void inDialog(Activity manage, int row, String text) {
        click(manage.findViewById(row));
        // The row opens a custom dialog, taken to be the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_account_etcontent)).setText(text);
        click(dialog.findViewById(R.id.dialog_account_tvconfirm));
        // Waits on the whole SHOWN list rather than the tapped row, so it ends once any of the
        // four fields shows the text.
        waitFor(() -> shown(manage).contains(text));
    }

    /** 头像 › 从相册中选择: a picture from the gallery, cropped. */
    private void newAvatar(Activity manage) {
        click(manage.findViewById(R.id.act_accountmanage_rlayouticon));
        click(withText(manage.getWindow().getDecorView(), "从相册中选择"));
        Intent gallery = shadowOf(manage).getNextStartedActivity();
        // The picker must be a GET_CONTENT request and the follow-up a crop request; each is
        // answered with the Intent it was started with.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(manage).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(manage).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A blank 30 by 30 bitmap in the data extra is the cropped picture handed back.
        shadowOf(manage).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
    }

    private static String shown(Activity a, int id) {
        // Casts the view to TextView, so an id missing from the screen fails here.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> shown(Activity manage) {
        List<String> out = new ArrayList<>();
        for (int id : SHOWN) out.add(shown(manage, id));
        return out;
    }

    private static List<ListView> lists(View v, List<ListView> out) {
        // A ListView is added without searching inside it; other view groups are searched child by
        // child, and out is returned so callers can start with an empty list.
        if (v instanceof ListView) out.add((ListView) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
