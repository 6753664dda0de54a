/*
 * Tests custom channel management for user 1, who has three seeded channels. CustomizedActivity is
 * reached from tab 3 of the main screen. Changes are made through its add dialog or through
 * AddCustomizedActivity pages opened from the list. Each result is checked in two places: in the
 * adapter's channel names, and in the home tabs after the main screen is switched back to tab 0. A
 * channel page is started for a result, so back() hands its result code and intent to the list
 * activity, letting the list's refresh run as on a real return.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.CustomChannel;
import com.fenbenia.hundredthousandplus.app.ui.ChannelSteps;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** Managing custom channels from 我的 › 定制: add, change, delete, the home tabs rebuilt (48). */
public class CustomizedActivityTest extends ChannelSteps {

    /** 我的 › 定制, with the user's three channels listed. */
    private CustomizedActivity myChannels(Activity main) {
        mainTab(main, 3);
        main.findViewById(R.id.frag_setting_customized).performClick();
        CustomizedActivity mine = (CustomizedActivity) follow();
        // Three names in the adapter means the seeded channels have loaded.
        waitFor(() -> names(mine.findViewById(R.id.list)).size() == 3);
        return mine;
    }

    @Test
    public void aChannelAddedChangedAndDeletedShowsInTheHomeTabs() {
        Activity main = startApp(1);
        CustomizedActivity mine = myChannels(main);
        ListView list = mine.findViewById(R.id.list);
        assertEquals(Arrays.asList("新能源汽车", "人工智能", "区块链"), names(list));
        // num123 shows how many channels the user has.
        assertEquals("3", ((TextView) mine.findViewById(R.id.num123)).getText().toString());

        mine.findViewById(R.id.add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("城市生活");
        ((EditText) dialog.findViewById(R.id.descript)).setText("城市,交通");
        dialog.findViewById(R.id.ok).performClick();
        waitFor(() -> names(list).contains("城市生活"));
        // The added channel becomes home tab 1.
        assertEquals(1, homeTabsSeenFrom(main).indexOf("城市生活"));

        AddCustomizedActivity edit = open(mine, list, "新能源汽车");
        ((EditText) edit.findViewById(R.id.name)).setText("电动车");
        ((EditText) edit.findViewById(R.id.dec)).setText("电动,充电");
        edit.findViewById(R.id.ok).performClick();
        // The page must finish before its result is read and handed back.
        waitFor(edit::isFinishing);
        back(mine, edit);
        waitFor(() -> names(list).contains("电动车"));
        assertTrue(homeTabsSeenFrom(main).contains("电动车"));
        assertFalse(homeTabsSeenFrom(main).contains("新能源汽车"));

        AddCustomizedActivity delete = open(mine, list, "城市生活");
        delete.findViewById(R.id.delete).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the choice dialog is the delete choice.
        Shadows.shadowOf(choice).clickOnItem(0);   // 删除
        waitFor(delete::isFinishing);
        back(mine, delete);
        waitFor(() -> !names(list).contains("城市生活"));
        assertFalse(homeTabsSeenFrom(main).contains("城市生活"));
        // The count is 3 again after one channel added and one deleted.
        assertEquals("3", ((TextView) mine.findViewById(R.id.num123)).getText().toString());
    }

    @Test
    public void aChannelUnderReviewCanOnlyBeDeleted() {
        Activity main = startApp(1);
        CustomizedActivity mine = myChannels(main);
        ListView list = mine.findViewById(R.id.list);
        AddCustomizedActivity edit = open(mine, list, "人工智能");
        // A channel under review opens with no save button and a disabled name, leaving delete as
        // the only action.
        assertEquals(View.GONE, edit.findViewById(R.id.ok).getVisibility());
        assertFalse(edit.findViewById(R.id.name).isEnabled());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void deletingTheLastChannelBringsBackTheCustomTab() {
        Activity main = startApp(1);
        CustomizedActivity mine = myChannels(main);
        ListView list = mine.findViewById(R.id.list);
        // All three are deleted in turn; each is looked up by name in the current list, so
        // positions that shift after a deletion do not matter.
        for (String name : Arrays.asList("新能源汽车", "人工智能", "区块链")) {
            AddCustomizedActivity delete = open(mine, list, name);
            delete.findViewById(R.id.delete).performClick();
            Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // 删除
            waitFor(delete::isFinishing);
            back(mine, delete);
            waitFor(() -> !names(list).contains(name));
        }
        // With no channels left, the count is "0" and the home tabs show 定制 again.
        assertEquals("0", ((TextView) mine.findViewById(R.id.num123)).getText().toString());
        assertTrue(homeTabsSeenFrom(main).contains("定制"));
    }

    // ---------------------------------------------------------------- steps

    /** The home tabs as the user finds them on going back to the main screen's home tab. */
    private List<String> homeTabsSeenFrom(Activity main) {
        mainTab(main, 0);
        return homeTabs(main);
    }

    private static List<String> names(ListView list) {
        List<String> l = new ArrayList<>();
        // Names come from the adapter, not from child views, so no layout is needed and rows off
        // screen count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            l.add(((CustomChannel) list.getAdapter().getItem(i)).channelname);
        }
        return l;
    }

    /** Taps a channel of the list: its page opens (for a result). */
    private AddCustomizedActivity open(CustomizedActivity mine, ListView list, String name) {
        aMomentLater();
        // indexOf gives -1 for a missing name, and that -1 is then passed as the position.
        int i = names(list).indexOf(name);
        // The view argument is null, so only the position and id reach the item listener.
        list.performItemClick(null, i, i);
        return (AddCustomizedActivity) follow();
    }

    /** The channel page finished: its result goes back to the list, as the host hands it on. */
    private void back(CustomizedActivity mine, AddCustomizedActivity page) {
        // getNextStartedActivityForResult removes the request it returns, so each back() consumes
        // one started page.
        Intent request = Shadows.shadowOf(mine).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(mine).receiveResult(request, Shadows.shadowOf(page).getResultCode(), Shadows.shadowOf(page).getResultIntent());
    }
}
