/*
 * Opens an article from the home feed, waits until its page has loaded, goes back, then opens 历史阅读
 * from the Me tab and expects that article's title at the top of the list.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.widget.ListView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.fragment.MeTab;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** Reading history (Me tab › 历史阅读), filled by the items opened. */
public class HistoricalReadingTest extends MeTab {

    @Test
    public void anArticleOpenedFromTheHomeFeedShowsInTheHistory() {
        startApp();
        waitFor(() -> listShowing(main.getWindow().getDecorView(), "秋日美景") != null);
        // Looks the list up again, because the wait above keeps only whether it was found.
        ListView feed = listShowing(main.getWindow().getDecorView(), "秋日美景");
        tapRow(feed, rowShowing(feed, "秋日美景"));
        ArticleDetailsActivity article = (ArticleDetailsActivity) follow();
        // Going back only after the page shows its channel name makes sure the article really
        // opened before the history is checked.
        waitFor(() -> text(article.getWindow().getDecorView()).contains("城市生活频道"));
        tap(article.findViewById(R.id.act_details_layoutback));

        openMeTab();
        HistoricalReadingActivity history = open(me.getView().findViewById(R.id.frag_setting_rlayoutHistoricalReading));
        ListView list = history.findViewById(R.id.swipe_target);
        waitFor(() -> text(list).contains("秋日美景"));
        assertTrue(text(list).startsWith("秋日美景：带你看遍各地的金色时光"));
    }
}
