/*
 * Tests the 明星 section a signed-in user sees on Home: its paged news list, the header links, and a
 * pull after the last page. starSection taps the tab once its title text exists and waits for the
 * first 10 rows. next pops the next activity start recorded on the application, so each click
 * below is followed by one next() call that reads that click's intent.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment.HomePage_Fragment;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.ui.UserSteps;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.MainActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.WebViewActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.XingJuActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class StarFragmentTest extends UserSteps {

    /** The home tab's 明星 section, once its first page of ten rows shows. */
    private ListView starSection(MainActivity main) {
        // The tab text appears only after the tabs are built, so it is awaited before byText is
        // used to click it.
        waitFor(() -> byText(main.getWindow().getDecorView(), "明星") != null);
        byText(main.getWindow().getDecorView(), "明星").performClick();
        return waitForRows(main, R.id.frag_star_lv, 10);
    }

    @Test
    public void starSectionShowsStarNewsPagesAndOpensItsLinks() throws Exception {
        MainActivity main = startMain("13900139000");
        ListView list = starSection(main);

        // the star's news, newest first, a page at a time
        assertEquals("新剧定档：主演首度合作备受期待", ((NewEntity) list.getAdapter().getItem(1)).title);
        // The adapter counts 12 items after waitForRows waited for 10, so it holds 2 items beyond
        // the rows counted there.
        assertEquals(12, list.getAdapter().getCount());
        scrollToEnd(list);
        // Scrolling to the end loads the next page, raising the count from 10 to 20.
        waitForRows(main, R.id.frag_star_lv, 20);

        // the header's links open the web pages the replacement names, and 星剧 the star's videos
        main.findViewById(R.id.item_star_header_iv).performClick();
        Intent baike = next();
        assertEquals(WebViewActivity.class.getName(), baike.getComponent().getClassName());
        assertEquals("明星百科", baike.getStringExtra("title"));
        assertEquals(server.url() + "page/star/baike.html", baike.getStringExtra("url"));
        // The started web activity must load the url extra unchanged into its WebView.
        WebViewActivity page = launch(baike);
        assertEquals(baike.getStringExtra("url"), Shadows.shadowOf((WebView) page.findViewById(R.id.act_webview_wv)).getLastLoadedUrl());
        main.findViewById(R.id.item_star_header_layoutXingCheng).performClick();
        assertEquals(server.url() + "page/star/xingcheng.html", next().getStringExtra("url"));
        main.findViewById(R.id.item_star_header_layoutWeiBo).performClick();
        assertEquals(server.url() + "page/star/weibo.html", next().getStringExtra("url"));
        main.findViewById(R.id.item_star_header_layoutXingJu).performClick();
        Intent videos = next();
        assertEquals(XingJuActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("明星", videos.getStringExtra("section"));

        // a news row opens its article
        NewEntity news = (NewEntity) list.getAdapter().getItem(1);
        // row(list, 1) supplies the view for position 1, the same item read above, so newsid can
        // be compared with that item's newssn.
        list.performItemClick(row(list, 1), 1, 1);
        Intent article = next();
        assertEquals(ArticleDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(news.newssn, article.getLongExtra("newsid", -1));
    }

    @Test
    public void aPullAfterTheLastPageKeepsEveryRow() throws Exception {
        MainActivity main = startMain("13900139000");
        ListView list = starSection(main);
        int shown;
        // Scrolls to the end and idles until a round adds nothing, which leaves shown at the final
        // count.
        do {
            shown = list.getAdapter().getCount();
            scrollToEnd(list);
            idle(1000);
        } while (list.getAdapter().getCount() > shown);

        // the last page came back empty; a pull then asks only for newer news and keeps the rows
        pullToRefresh((PtrFrameLayout) main.findViewById(R.id.frag_star_pcfl));
        idle(1000);
        // The pull must neither clear nor add rows, so the count stays at the final one.
        assertEquals(shown, list.getAdapter().getCount());
    }

    private static Intent next() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
