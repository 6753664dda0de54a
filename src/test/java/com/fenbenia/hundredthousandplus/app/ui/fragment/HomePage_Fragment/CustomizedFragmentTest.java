/*
 * Covers the custom-channel tab of Home for three starts. User 2 applies for a channel through the
 * dialog and sees it become a home tab. User 1's existing channels show their review status and
 * open no channel dialog. Starting with 0 gives a guest, who only gets a toast. customizedTab
 * switches Home to the titled tab and asserts that the page shown is a CustomizedFragment before a
 * test reads the page's apply button.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment.HomePage_Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.dialog.CustomizedDialog;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.ui.ChannelSteps;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** The custom-channel tab of Home: applying for a channel, and its review status (49). */
public class CustomizedFragmentTest extends ChannelSteps {

    @Test
    public void aChannelAppliedForInItsTabBecomesAHomeTab() {
        Activity main = startApp(2);
        Fragment page = customizedTab(main, "定制");
        TextView apply = page.getView().findViewById(R.id.frag_customized_rtvCustomized);
        assertEquals("立即定制", apply.getText().toString());

        apply.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.name)).setText("城市生活");
        ((EditText) dialog.findViewById(R.id.descript)).setText("城市，交通");
        dialog.findViewById(R.id.ok).performClick();
        // The new tab shows up only after the application is accepted, so the tab list is awaited
        // before checking that the dialog closed.
        waitFor(() -> homeTabs(main).contains("城市生活"));
        assertFalse(dialog.isShowing());
        // The new channel lands at index 1, right after the first tab, and the 定制 apply tab leaves
        // the list.
        assertEquals(1, homeTabs(main).indexOf("城市生活"));
        assertFalse(homeTabs(main).contains("定制"));

        homeTab(main, "城市生活");
        Fragment channel = shownHomePage(main);
        // The new channel's page is an EnterpriseFragment, the same fragment used for enterprise
        // sections.
        assertTrue(channel instanceof EnterpriseFragment);
        ListView feed = channel.getView().findViewById(R.id.swipe_target);
        // More than one row is required before item 0 is read; that first title must contain one
        // of the two keywords entered as the description.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 1);
        String first = ((NewEntity) feed.getAdapter().getItem(0)).title;
        assertTrue(first, first.contains("城市") || first.contains("交通"));
    }

    @Test
    public void theChannelDialogShowsWhoApplies() {
        Activity main = startApp(2);
        TextView apply = customizedTab(main, "定制").getView().findViewById(R.id.frag_customized_rtvCustomized);
        apply.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // For user 2 the dialog is filled in with the applicant's nickname.
        assertEquals("热心读者", ((TextView) dialog.findViewById(R.id.nickname)).getText().toString());
    }

    @Test
    public void aChannelTabShowsItsReviewStatus() {
        Activity main = startApp(1);
        TextView waiting = customizedTab(main, "人工智能").getView().findViewById(R.id.frag_customized_rtvCustomized);
        // Status texts are set after the tab shows, so each one is awaited.
        waitFor(() -> "等待审核".contentEquals(waiting.getText()));
        TextView refused = customizedTab(main, "区块链").getView().findViewById(R.id.frag_customized_rtvCustomized);
        waitFor(() -> "未通过审核".contentEquals(refused.getText()));

        aMomentLater();
        // Tapping a refused channel's status must not reopen the application dialog.
        refused.performClick();
        // the start's red packet may show; no channel dialog does
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomizedDialog));
    }

    @Test
    public void aGuestIsAskedToSignIn() {
        Activity main = startApp(0);
        TextView apply = customizedTab(main, "定制").getView().findViewById(R.id.frag_customized_rtvCustomized);
        apply.performClick();
        // A guest's tap is answered with a toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // the start's red packet may show; no channel dialog does
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomizedDialog));
    }

    private Fragment customizedTab(Activity main, String title) {
        homeTab(main, title);
        Fragment page = shownHomePage(main);
        // page.toString() is the failure message, naming the fragment actually shown.
        assertTrue(page.toString(), page instanceof CustomizedFragment);
        return page;
    }
}
