/*
 * Opens article 1001 from the 推荐 feed as a guest and taps the image in its body. The test expects
 * the image browser to open with one pager page, a "1/1" counter, and that image's server URL as
 * the first entry of the imagelist extra.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.HomeSteps;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ImageBrowseTest extends HomeSteps {

    @Test
    public void tappingAnArticleImageBrowsesTheArticleImages() {
        MainActivity main = startAsGuest();
        ArticleDetailsActivity article = shown(open(feed(main, "推荐"), 1001));
        LinearLayout content = article.findViewById(R.id.act_details_tv);
        // Child 1 of the article's content layout is the image in this article, and the click
        // starts the browser.
        content.getChildAt(1).performClick();
        ImageBrowseActivity browse = (ImageBrowseActivity) follow();
        ViewPager pager = browse.findViewById(R.id.act_imagebrowse_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("1/1", ((TextView) browse.findViewById(R.id.act_imagebrowse_tvcontent)).getText().toString());
        assertEquals(server.url() + "img/3498db_600x400.png", browse.getIntent().getStringArrayListExtra("imagelist").get(0));
    }
}
