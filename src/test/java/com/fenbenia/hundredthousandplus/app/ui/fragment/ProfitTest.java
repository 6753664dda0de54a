/*
 * Drives the Earnings tab of the main screen for user 1 against the test server. The balance and
 * past activities load first; then the tab's own tab row switches to the earnings history, where a
 * row tap must start the article screen with that item's id, and to the ranking. Last, the rule
 * link must open a page served by the test server. Each list is looked up only after its tab is
 * selected.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.StartedApp;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.MainActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.RuleActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tall screen, so that every row of the short lists is laid out. */
@Config(qualifiers = "h2000dp")
public class ProfitTest extends StartedApp {

    /** A tap on a tab of the Earnings tab's own tab row. */
    private static void earningsTab(MainActivity main, int i) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.frag_profit_tl1)).getChildAt(0)).getChildAt(i).performClick();
    }

    @Test
    public void earningsTabShowsBalanceActivitiesEarningsAndRanking() {
        MainActivity main = start(1, "13800138000");
        mainTab(main, 1);
        TextView price = (TextView) main.findViewById(R.id.frag_profit_tvprice);
        // contentEquals rather than equals, because getText returns a CharSequence that need not
        // be a String, and String.equals is false for any other type.
        waitFor(() -> "￥12.50".contentEquals(price.getText()));

        // The swipe_target id recurs inside each pull-to-refresh container, so the lookup starts
        // from the past-activities container to get its list and not another's.
        ListView activities = (ListView) main.findViewById(R.id.frag_pastactivity_stll).findViewById(R.id.swipe_target);
        waitFor(() -> activities.getChildCount() == 3);
        String shown = rows(activities);
        // The first argument is the failure message, so a miss prints every shown row.
        assertTrue(shown, shown.contains("活动金额:200￥") && shown.contains("已结束") && shown.contains("点击:0.05￥"));

        earningsTab(main, 1);
        // Scoped to the history container for the same reason as the activities list.
        ListView earnings = (ListView) main.findViewById(R.id.frag_historcalincome_stll).findViewById(R.id.swipe_target);
        waitFor(() -> earnings.getChildCount() == 4);
        assertTrue(rows(earnings), rows(earnings).startsWith("转发赚收益：这篇科普文章帮你读懂睡眠 转发奖励"));
        earnings.performItemClick(earnings.getChildAt(0), 0, 0);
        // Reads the intent the click asked the main screen to start, so the article screen itself
        // is never built.
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The default 0 makes a missing newsid extra fail here rather than pass by chance.
        assertEquals(1007L, opened.getLongExtra("newsid", 0));

        earningsTab(main, 2);
        ListView ranking = (ListView) main.findViewById(R.id.frag_rankinglist_lv);
        waitFor(() -> ranking.getChildCount() == 2);
        // The ranking's first row must be the larger sum: 12.50 ahead of 3.20.
        assertTrue(rows(ranking), rows(ranking).startsWith("1 本站小编 12.50￥ |2 热心读者 3.20￥"));

        main.findViewById(R.id.frag_a).performClick();
        RuleActivity rule = (RuleActivity) follow();
        WebView page = (WebView) rule.findViewById(R.id.act_rule_wbcontent);
        // getLastLoadedUrl stays null until the WebView is asked to load, so this waits for the
        // rule screen to load its page.
        waitFor(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        // The page must come from the test server's own address, so its base URL is built from
        // server.url().
        assertEquals(server.url() + "page/rule.html", Shadows.shadowOf(page).getLastLoadedUrl());
    }
}
