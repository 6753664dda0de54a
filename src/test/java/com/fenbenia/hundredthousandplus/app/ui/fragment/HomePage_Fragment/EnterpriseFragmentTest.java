/*
 * Checks the drop-down filters and the competitor toggle of an enterprise section that demo user 1
 * opens from Home. Rows are read as the EXTEntity kept in each NewEntity's ext, and all applies a
 * Check to every such row. choose opens one filter by its index and clicks the choice whose text
 * matches; the same index picks both the filter tab and its list of choices. Filters stack, so
 * each later check includes the earlier ones, and turning the toggle off brings back the count
 * seen before it was turned on.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment.HomePage_Fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.ui.ChannelSteps;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** An enterprise section of Home with its filters and the competitor toggle (7). */
public class EnterpriseFragmentTest extends ChannelSteps {

    @Test
    public void theFiltersAndTheCompetitorToggleNarrowTheList() {
        Fragment page = enterpriseTab("企业");
        ListView feed = page.getView().findViewById(R.id.swipe_target);
        // The first page holds 10 rows, and later counts are compared against it.
        waitFor(() -> rows(feed).size() == 10);
        assertEquals(Arrays.asList("时间不限", "全部来源", "全部属性", "竞品"), menuTabs(page));

        choose(page, 1, "微信");
        // !isEmpty is needed because all returns true for an empty list, which would pass before
        // the filtered rows arrive.
        waitFor(() -> !rows(feed).isEmpty() && all(feed, e -> "微信".equals(e.mediatype)));
        assertEquals("微信", menuTabs(page).get(1));
        int wechat = rows(feed).size();
        assertTrue(wechat < 10);

        choose(page, 2, "负面");
        // Waiting for the count to drop below the 微信-only count makes the combined check below run
        // on the narrowed list.
        waitFor(() -> rows(feed).size() < wechat);
        assertTrue(all(feed, e -> "微信".equals(e.mediatype) && "负面".equals(e.property)));

        page.getView().findViewById(R.id.frag_enterprise_rtv).performClick();
        // The tick shows as soon as the toggle is tapped, before the list reloads.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.frag_enterprise_ivgou).getVisibility());
        // Competitor rows are recognised by a non-empty jingpinname.
        waitFor(() -> !rows(feed).isEmpty() && all(feed, e -> e.jingpinname != null && !e.jingpinname.isEmpty()));
        assertTrue(all(feed, e -> "微信".equals(e.mediatype)));

        page.getView().findViewById(R.id.frag_enterprise_rtv).performClick();
        // Turning the toggle off again restores exactly the 微信-only count, with the source filter
        // still in force.
        waitFor(() -> rows(feed).size() == wechat);
        assertTrue(all(feed, e -> "微信".equals(e.mediatype)));
    }

    @Test
    public void aFilterWithNothingInItShowsNoData() {
        Fragment page = enterpriseTab("企业");
        ListView feed = page.getView().findViewById(R.id.swipe_target);
        waitFor(() -> rows(feed).size() == 10);
        choose(page, 1, "APP");
        waitFor(() -> all(feed, e -> "APP".equals(e.mediatype)));
        choose(page, 2, "正面");
        TextView error = page.getView().findViewById(R.id.frag_enterprise_tvError);
        // APP combined with 正面 matches no rows, so the error text shows and the pull-to-refresh
        // layout is GONE.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", error.getText().toString());
        assertEquals(View.GONE, page.getView().findViewById(R.id.frag_news_pcfl).getVisibility());
    }

    // ---------------------------------------------------------------- steps

    interface Check {
        /**
         * Tells whether one row passes; used as a lambda target by all.
         */
        boolean of(EXTEntity e);
    }

    /** Demo user 1 starts the app and taps the home tab of an enterprise section. */
    private Fragment enterpriseTab(String title) {
        android.app.Activity main = startApp(1);
        homeTab(main, title);
        Fragment page = shownHomePage(main);
        assertTrue(page instanceof EnterpriseFragment);
        return page;
    }

    private static ViewGroup menu(Fragment page) {
        return page.getView().findViewById(R.id.frag_enterprise_downmenu);
    }

    private static List<String> menuTabs(Fragment page) {
        // The menu's first child holds the filter tabs in order, one TextView each, and any other
        // child type would fail the cast.
        ViewGroup tabs = (ViewGroup) menu(page).getChildAt(0);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            l.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return l;
    }

    /** Opens a filter of the drop-down menu and taps one of its choices. */
    private void choose(Fragment page, int filter, String choice) {
        aMomentLater();
        ((ViewGroup) menu(page).getChildAt(0)).getChildAt(filter).performClick();
        // The choice lists are the children of the third child of the menu's third child, one
        // ListView per filter at the same index as its tab.
        ViewGroup popups = (ViewGroup) ((ViewGroup) menu(page).getChildAt(2)).getChildAt(2);
        ListView choices = (ListView) popups.getChildAt(filter);
        // The tab click must already have shown this filter's list.
        assertEquals(View.VISIBLE, choices.getVisibility());
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no convert view, so choices that are not
            // laid out on screen can be read too.
            View row = choices.getAdapter().getView(i, null, choices);
            if (choice.contentEquals(((TextView) row.findViewById(R.id.text)).getText())) {
                // The position and the id passed are both i.
                choices.performItemClick(row, i, i);
                return;
            }
        }
        // Reaching here means no row's text matched the choice.
        throw new AssertionError(choice + " is not offered");
    }

    private static List<EXTEntity> rows(ListView feed) {
        List<EXTEntity> l = new ArrayList<>();
        // A null adapter gives an empty list.
        for (int i = 0; feed.getAdapter() != null && i < feed.getAdapter().getCount(); i++) {
            Object o = feed.getAdapter().getItem(i);
            // Items that are not a NewEntity are skipped; each ext is cast to EXTEntity, which
            // throws if it holds another type.
            if (o instanceof NewEntity) {
                l.add((EXTEntity) ((NewEntity) o).ext);
            }
        }
        return l;
    }

    private static boolean all(ListView feed, Check check) {
        for (EXTEntity e : rows(feed)) {
            if (!check.of(e)) {
                // Stops at the first failing row; an empty list gives true.
                return false;
            }
        }
        return true;
    }
}
