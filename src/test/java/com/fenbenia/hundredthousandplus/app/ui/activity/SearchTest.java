/*
 * Tests the search screen reached from the home tab's search bar. Helpers find views by position:
 * tab clicks a result tab through the tab strip's children, page and list take the fragment at the
 * same index from the fragment manager, and titles keeps only NewEntity rows. The tests cover
 * results per tab, opening an atlas, the no-result message, the search history and its clearing,
 * and subscribing a keyword as a home tab, which a guest is refused.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.ui.ChannelSteps;
import com.fenbenia.hundredthousandplus.app.ui.fragment.HomePage_Fragment.EnterpriseFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** Search from the home tab's search bar (30) and subscribing a searched keyword as a channel (31). */
public class SearchTest extends ChannelSteps {

    @Test
    public void aKeywordFindsItsItemsInEachTabAndOpensThem() {
        // startApp(0) starts as a guest, the same start the guest test below uses.
        SearchActivity search = openSearch(startApp(0));
        search(search, "城市");
        // More than one title is needed, so the wait does not end on the first row alone.
        waitFor(() -> titles(search, 0).size() > 1);
        // The all tab lists the keyword's channel row first, then the article, the atlas and the
        // video.
        assertEquals(Arrays.asList("城市_频道", "暴雨过后，这座城市是如何快速恢复交通的", "图集：城市夜景里的万家灯火", "现场视频：志愿者清晨清扫河道"),
                titles(search, 0));

        tab(search, 1);
        waitFor(() -> !titles(search, 1).isEmpty());
        assertEquals(Arrays.asList("现场视频：志愿者清晨清扫河道"), titles(search, 1));
        tab(search, 2);
        waitFor(() -> !titles(search, 2).isEmpty());
        assertEquals(Arrays.asList("图集：城市夜景里的万家灯火"), titles(search, 2));

        // Position 0 is the only row of the atlas tab; a null view is enough to fire the item
        // listener.
        list(search, 2).performItemClick(null, 0, 0);
        Activity atlas = follow();
        assertTrue(atlas instanceof AtlasActivity);
        // The atlas screen gets the item's id, 1005, in its newsid extra; -1 shows up if it is
        // missing.
        assertEquals(1005L, atlas.getIntent().getLongExtra("newsid", -1));

        tab(search, 0);
        // A keyword that matches nothing, so the all tab's error text must appear with an empty
        // list.
        search(search, "无人写过的词");
        TextView error = page(search, 0).findViewById(R.id.frag_search_tvError);
        waitFor(() -> error.getVisibility() == View.VISIBLE && "暂无数据".contentEquals(error.getText()));
        assertTrue(titles(search, 0).isEmpty());
    }

    @Test
    public void aSearchIsKeptInHistoryTappedAgainAndCleared() {
        Activity main = startApp(0);
        SearchActivity search = openSearch(main);
        search(search, "城市");
        waitFor(() -> !titles(search, 0).isEmpty());
        search.finish();

        SearchActivity again = openSearch(main);
        EditText input = again.findViewById(R.id.act_search_etcontent);
        // Focusing the input is what shows the history panel checked next.
        input.requestFocus();
        ListView history = again.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, again.findViewById(R.id.scrollView_ser).getVisibility());
        assertEquals(Arrays.asList("城市"), records(history));

        aMomentLater();
        // Tapping a record puts its keyword in the input and searches it again.
        history.performItemClick(null, 0, 0);
        assertEquals("城市", input.getText().toString());
        waitFor(() -> titles(again, 0).contains("暴雨过后，这座城市是如何快速恢复交通的"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.act_search_vp).getVisibility());

        // Clearing empties the list now, and a new search screen must also show no records and
        // hide the panel, so the clearing is stored and not only shown.
        again.findViewById(R.id.clear).performClick();
        assertTrue(records(history).isEmpty());
        again.finish();
        SearchActivity third = openSearch(main);
        ((EditText) third.findViewById(R.id.act_search_etcontent)).requestFocus();
        assertTrue(records((ListView) third.findViewById(R.id.listView)).isEmpty());
        assertEquals(View.GONE, third.findViewById(R.id.scrollView_ser).getVisibility());
    }

    @Test
    public void aSubscribedKeywordBecomesAHomeTab() {
        Activity main = startApp(1);
        assertFalse(homeTabs(main).contains("城市"));
        SearchActivity search = openSearch(main);
        search(search, "城市");
        waitFor(() -> !titles(search, 0).isEmpty());
        TextView subscribe = channelButton(search);
        assertEquals("一键定制", subscribe.getText().toString());

        subscribe.performClick();
        waitFor(() -> homeTabs(main).contains("城市"));
        // The subscribed keyword is inserted at index 1, right after the first home tab.
        assertEquals(1, homeTabs(main).indexOf("城市"));
        assertEquals("已定制", channelButton(search).getText().toString());
        homeTab(main, "城市");
        Fragment page = shownHomePage(main);
        assertTrue(page instanceof EnterpriseFragment);
        ListView feed = page.getView().findViewById(R.id.swipe_target);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 1);
        // The title is the failure message; the first feed item of the new tab must contain the
        // keyword.
        assertTrue(String.valueOf(((NewEntity) feed.getAdapter().getItem(0)).title), ((NewEntity) feed.getAdapter().getItem(0)).title.contains("城市"));

        // A second click on the same button unsubscribes, so the tab goes away and the label
        // returns.
        channelButton(search).performClick();
        waitFor(() -> !homeTabs(main).contains("城市"));
        assertEquals("一键定制", channelButton(search).getText().toString());
    }

    @Test
    public void aGuestIsAskedToSignInBeforeSubscribing() {
        Activity main = startApp(0);
        List<String> before = homeTabs(main);
        SearchActivity search = openSearch(main);
        search(search, "城市");
        waitFor(() -> !titles(search, 0).isEmpty());
        channelButton(search).performClick();
        // Lets the click's work run once before the toast is read.
        waitFor(() -> true);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The guest's home tabs must be the same as before the click.
        assertEquals(before, homeTabs(main));
    }

    // ---------------------------------------------------------------- steps

    private SearchActivity openSearch(Activity main) {
        main.findViewById(R.id.frag_homepage_layoutSearch).performClick();
        return (SearchActivity) follow();
    }

    private void search(SearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.act_search_etcontent)).setText(keyword);
        search.findViewById(R.id.act_search_tvsearch).performClick();
    }

    /** Taps a result tab: 0 all, 1 videos, 2 atlases. */
    private void tab(SearchActivity search, int tab) {
        ((ViewGroup) ((ViewGroup) search.findViewById(R.id.act_search_ctl)).getChildAt(0)).getChildAt(tab).performClick();
    }

    private View page(SearchActivity search, int tab) {
        // Relies on the fragment manager holding the result fragments in tab order: 0 all, 1
        // videos, 2 atlases.
        return search.getSupportFragmentManager().getFragments().get(tab).getView();
    }

    private ListView list(SearchActivity search, int tab) {
        return page(search, tab).findViewById(R.id.frag_search_lv);
    }

    private List<String> titles(SearchActivity search, int tab) {
        List<String> l = new ArrayList<>();
        ListView list = list(search, tab);
        // A list with no adapter yet gives an empty result, so waits can poll before the first
        // answer arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof NewEntity) {
                l.add(((NewEntity) row).title);
            }
        }
        return l;
    }

    private static List<String> records(ListView history) {
        List<String> l = new ArrayList<>();
        // Each history row is a plain keyword string.
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            l.add((String) history.getAdapter().getItem(i));
        }
        return l;
    }

    /** The "customize" row's button, at the top of the all tab. */
    private TextView channelButton(SearchActivity search) {
        ListView list = list(search, 0);
        // Measures and lays out the list at a fixed size so that child 0, the channel row, exists
        // even if the list has not been laid out yet. The button is looked up again on every call,
        // so a rebound row is read fresh.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0).findViewById(R.id.item_news_customized_rtvCustomized);
    }
}
