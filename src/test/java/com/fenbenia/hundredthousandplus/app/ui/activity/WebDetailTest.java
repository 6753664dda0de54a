/*
 * Opens two items of the recommended feed as a guest and checks that each DetailsActivity loads
 * its page from the test server. loaded() waits until the WebView's shadow records a loaded URL
 * and returns it.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.HomeSteps;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class WebDetailTest extends HomeSteps {

    private String loaded(DetailsActivity detail) {
        WebView web = detail.findViewById(R.id.act_details_wv);
        waitFor(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void webAndVideoPageRowsOpenTheirPagesInTheWebDetail() {
        MainActivity main = startAsGuest();
        ListView list = feed(main, "推荐");
        DetailsActivity page = open(list, 1009);   // an original-page item: its address comes from the content
        assertEquals("网页阅读：今天的天气与出行提示", ((TextView) page.findViewById(R.id.common_titlebar_tvtitle)).getText().toString());
        // The page path is built from the item's number under the server's news pages.
        assertEquals(server.url() + "page/news/1009.html", loaded(page));

        DetailsActivity video = open(list, 1008);   // a web video item opens its video page
        assertEquals(server.url() + "page/video/1008.html", loaded(video));
    }
}
