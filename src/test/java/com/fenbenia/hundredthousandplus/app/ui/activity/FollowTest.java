/*
 * Drives the My follows screen of the Me tab. Follows are created directly on the server through
 * request, the screen is opened from the Me tab, and rows are checked through the list's adapter
 * count and its text. followsOnServer walks every page of the user's follows so a check sees the
 * whole server list. openFollows and elevenFollowsShownToTheSecondPage wait until the expected
 * rows have loaded before a test acts. Unfollowing goes through a long press and the popup dialog
 * it opens.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.fragment.MeTab;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My follows (Me tab › 我的关注), long-press to unfollow. */
public class FollowTest extends MeTab {

    /**
     * Adds a follow of this source for user 1 on the server without using the UI, so the screen
     * finds it when it loads.
     */
    private void follow(long sourceid) {
        request("News/AddAttention", "userId", 1, "sourceid", sourceid);
    }

    @SuppressWarnings("unchecked")
    private String followsOnServer() {
        StringBuilder sb = new StringBuilder();
        // Cursor for the next page: 0 asks for the first page, and afterwards it holds the ordersn
        // of the last row read.
        long cursor = 0;
        List<Map<String, Object>> page;
        // Ends on the first empty page; with pages of ten, eleven follows take a page of ten, a
        // page of one, then an empty page.
        do {
            page = (List<Map<String, Object>>) request("News/GetPageAttention", "userid", 1, "maxsn", cursor);
            for (Map<String, Object> m : page) {
                // Each name is followed by a newline, so a single follow gives "财经日报\n" and an
                // empty list gives "".
                sb.append(m.get("sourcename")).append('\n');
                cursor = number(m, "ordersn");
            }
        } while (!page.isEmpty());
        return sb.toString();
    }

    private FollowActivity openFollows(int rows) {
        openMeTab();
        FollowActivity follows = open(me.getView().findViewById(R.id.frag_setting_layoutguanzhu));
        ListView list = follows.findViewById(R.id.swipe_target);
        // The adapter counts one footer row after the data rows, so ten follows make a count of
        // eleven.
        waitFor(() -> list.getAdapter().getCount() == rows + 1);    // and the footer
        return follows;
    }

    /** Eleven follows, My follows opened and dragged up until the next page's row, 新华快讯, the oldest, shows. */
    private FollowActivity elevenFollowsShownToTheSecondPage() {
        // Eleven is one more than the first page holds, so the eleventh row only arrives with the
        // next page.
        for (long id = 1; id <= 11; id++) {
            follow(id);
        }
        FollowActivity follows = openFollows(10);
        ListView list = follows.findViewById(R.id.swipe_target);
        // The first drag loads the next page (ten rows plus one plus the footer); the second
        // scrolls until the oldest row's text is shown.
        dragUp(list);
        waitFor(() -> list.getAdapter().getCount() == 11 + 1);
        dragUp(list);
        waitFor(() -> text(list).contains("新华快讯"));
        return follows;
    }

    private void unfollowByLongPress(ListView list, int position) {
        longPressRow(list, position);
        // The long press has just opened this popup, so it is the latest dialog the shadow
        // recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.tv_popup));
    }

    @Test
    public void followsMadeElsewhereAreListedAndLongPressUnfollowsOne() {
        follow(2);
        follow(3);
        FollowActivity follows = openFollows(2);
        ListView list = follows.findViewById(R.id.swipe_target);
        // The newest follow comes first, so source 3's row and its description come before source
        // 2's 科技前沿.
        assertTrue(text(list).startsWith("财经日报\n读懂市场，看清趋势\n科技前沿\n"));

        // Position 1 is 科技前沿, the older of the two follows.
        unfollowByLongPress(list, 1);
        // Waits on the server first and then on the list, because the screen may update after the
        // server does.
        waitFor(() -> followsOnServer().equals("财经日报\n"));
        waitFor(() -> !text(list).contains("科技前沿"));
        assertTrue(text(list).contains("财经日报"));
    }

    @Test
    public void longPressAfterTheNextPageLoadedUnfollowsThatRow() {
        FollowActivity follows = elevenFollowsShownToTheSecondPage();
        ListView list = follows.findViewById(R.id.swipe_target);

        // Position 10 is the eleventh row, the one that came with the second page, so this checks
        // that a long press on a later page's row removes that row.
        unfollowByLongPress(list, 10);
        waitFor(() -> !followsOnServer().contains("新华快讯"));
        // split drops the trailing empty string, so this counts names: eleven minus the one
        // removed.
        assertEquals(10, followsOnServer().split("\n").length);
        waitFor(() -> !text(list).contains("新华快讯"));
    }

    @Test
    public void theFollowsStayShownPastTheLastPage() {
        FollowActivity follows = elevenFollowsShownToTheSecondPage();
        ListView list = follows.findViewById(R.id.swipe_target);
        // A third drag asks for a page after the last one, and the server has nothing more to
        // return.
        dragUp(list);                                               // past the last page
        awaitAnswers(follows);
        // An empty later page must not show the empty view or clear the rows already loaded, so
        // the count stays at eleven plus the footer.
        assertEquals(View.GONE, follows.findViewById(R.id.layout_empty_favorite).getVisibility());
        assertEquals(11 + 1, list.getAdapter().getCount());
    }
}
