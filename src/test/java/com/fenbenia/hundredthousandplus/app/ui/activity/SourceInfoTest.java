/*
 * Reaches a news source's page through My follows and checks its news list, its follow button and
 * what My follows shows afterwards. sourcePageFromMyFollows follows sources 3 and 4 on the server,
 * opens My follows and taps the 财经日报 row. It keeps that screen and its list in fields so a test
 * can go back to them. followedOnServer reads the first page of the user's follows, which is
 * enough for two.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.fragment.MeTab;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A news source's page with its news, follow and unfollow (here reached from My follows). */
public class SourceInfoTest extends MeTab {

    /**
     * Set by sourcePageFromMyFollows and null until it runs; the tests return to this screen and
     * read this list at the end.
     */
    private FollowActivity follows;
    private ListView followList;

    /** With two sources followed, 我的 › 关注 opens, and its row 财经日报 opens that source's page. */
    private SourceInfoActivity sourcePageFromMyFollows() {
        request("News/AddAttention", "userId", 1, "sourceid", 3);
        request("News/AddAttention", "userId", 1, "sourceid", 4);
        openMeTab();
        follows = open(me.getView().findViewById(R.id.frag_setting_layoutguanzhu));
        followList = follows.findViewById(R.id.swipe_target);
        waitFor(() -> text(followList).contains("财经日报"));

        // The newest follow comes first, so source 4's row is at 0 and source 3's 财经日报 at 1.
        tapRow(followList, 1);                                  // 财经日报
        return (SourceInfoActivity) follow();
    }

    @SuppressWarnings("unchecked")
    private String followedOnServer() {
        StringBuilder sb = new StringBuilder();
        // maxsn 0 asks for the first page only, and with two follows at most that is the whole
        // list.
        for (Map<String, Object> m : (List<Map<String, Object>>) request("News/GetPageAttention", "userid", 1, "maxsn", 0)) {
            sb.append(m.get("sourcename")).append('\n');
        }
        return sb.toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sourcePageShowsItsNewsFollowsAndUnfollowsAndMyFollowsDropsTheRow() {
        SourceInfoActivity page = sourcePageFromMyFollows();
        ListView news = page.findViewById(R.id.act_sourceinfo_lv);
        TextView button = page.findViewById(R.id.act_sourceinfo_tvguanzhu);
        // Source 3's first page, read from the server, gives the titles the screen must show.
        List<Map<String, Object>> itsNews = (List<Map<String, Object>>) request("News/GetPageSourceNews", "sourceid", 3, "maxsn", 0);
        waitFor(() -> text(news).contains((String) itsNews.get(0).get("title")) && button.getText().equals("已关注"));
        // The list opens with a header row holding the source's name and description.
        assertTrue(text(news).startsWith("财经日报\n读懂市场，看清趋势\n"));
        // 1 + 10 + 1 is the header, the first ten news and the footer. Up to eight drags are tried
        // while only that first page shows.
        for (int i = 0; i < 8 && news.getCount() == 1 + 10 + 1; i++) {
            dragUp(news);                                       // the user reads down to the end
            pause();
        }
        // Asks for the page after the tenth item, using that item's ordersn as maxsn, to learn how
        // many rows the next page adds.
        List<Map<String, Object>> more = (List<Map<String, Object>>) request("News/GetPageSourceNews", "sourceid", 3,
                "maxsn", number(itsNews.get(9), "ordersn"));
        // For example, a next page of four items gives a count of 1 + 10 + 4 + 1 = 16.
        waitFor(() -> news.getCount() == 1 + 10 + more.size() + 1);
        awaitAnswers(page);

        tap(page.findViewById(R.id.act_sourceinfo_layoutguanzhu));
        waitFor(() -> button.getText().equals("关注"));
        // After the unfollow only source 4 remains on the server.
        assertEquals("体坛周刊\n", followedOnServer());
        tap(page.findViewById(R.id.act_sourceinfo_layoutguanzhu));
        waitFor(() -> button.getText().equals("已关注"));
        // Following again makes 财经日报 the newest follow, so it comes back first.
        assertEquals("财经日报\n体坛周刊\n", followedOnServer());
        // A third tap ends unfollowed, so the follows screen must lose the row.
        tap(page.findViewById(R.id.act_sourceinfo_layoutguanzhu));
        waitFor(() -> button.getText().equals("关注"));

        back(page, R.id.act_sourceinfo_layoutback, follows);
        // When the screen is shown again, My follows no longer lists the source just unfollowed
        // but keeps the other one.
        waitFor(() -> !text(followList).contains("财经日报"));
        assertTrue(text(followList).contains("体坛周刊"));
    }

    @Test
    public void unfollowThenFollowAgainKeepsTheRowInMyFollows() {
        SourceInfoActivity page = sourcePageFromMyFollows();
        TextView button = page.findViewById(R.id.act_sourceinfo_tvguanzhu);
        waitFor(() -> button.getText().equals("已关注"));
        awaitAnswers(page);
        tap(page.findViewById(R.id.act_sourceinfo_layoutguanzhu));
        waitFor(() -> button.getText().equals("关注"));
        tap(page.findViewById(R.id.act_sourceinfo_layoutguanzhu));
        waitFor(() -> button.getText().equals("已关注"));

        back(page, R.id.act_sourceinfo_layoutback, follows);
        // The source ends followed, so its row is still there after going back.
        assertTrue(text(followList).contains("财经日报"));
    }
}
