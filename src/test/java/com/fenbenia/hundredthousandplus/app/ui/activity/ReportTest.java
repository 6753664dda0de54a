/*
 * Reports an article and a video from their detail pages, then checks what the server received.
 * openFromFeed taps a feed row by its title and waits for text on the page that opens. reasonsOf
 * waits until the reason list has loaded, and choose ticks one reason's checkbox. The second test
 * submits with no reason ticked and expects a prompt and no report sent.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.fragment.MeTab;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Report an article or a video with a reason (from its page's 举报). */
public class ReportTest extends MeTab {

    /** Opens an item of the home feed by its title and waits for its page to show this text. */
    private <T extends Activity> T openFromFeed(String title, String shown) {
        waitFor(() -> listShowing(main.getWindow().getDecorView(), title) != null);
        // Looks the list up again, because the wait keeps only whether such a list was found.
        ListView feed = listShowing(main.getWindow().getDecorView(), title);
        tapRow(feed, rowShowing(feed, title));
        // The cast is unchecked, so a page of another type fails only when the caller assigns it.
        @SuppressWarnings("unchecked") T page = (T) follow();
        waitFor(() -> text(page.getWindow().getDecorView()).contains(shown));
        return page;
    }

    private ReportActivity reasonsOf(ReportActivity report) {
        ListView reasons = report.findViewById(R.id.act_report_lv);
        // The presence of 虚假谣言 is taken as the sign that the reason rows have loaded.
        waitFor(() -> text(reasons).contains("虚假谣言"));
        return report;
    }

    private void choose(ReportActivity report, String reason) {
        ListView reasons = report.findViewById(R.id.act_report_lv);
        // getChildAt counts laid-out children only, so the adapter position is shifted by the
        // first visible position; for example, position 5 with position 2 on top is child 3.
        tap(reasons.getChildAt(rowShowing(reasons, reason) - reasons.getFirstVisiblePosition()).findViewById(R.id.item_single_layout_cb));
    }

    @Test
    public void reportsOnAnArticleAndAVideoReachTheServer() {
        startApp();
        // The item data is read first so its newssn can be compared with the report the server
        // receives.
        Map<String, Object> article = item("秋日美景：带你看遍各地的金色时光");
        ArticleDetailsActivity page = openFromFeed("秋日美景", "城市生活频道");
        ReportActivity report = reasonsOf(open(page.findViewById(R.id.act_details_tvReport)));
        choose(report, "标题夸张");
        ((EditText) report.findViewById(R.id.act_report_etContent)).setText("图片和标题不符");
        tap(report.findViewById(R.id.act_report_tvtijiao));
        waitFor(report::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        tap(page.findViewById(R.id.act_details_layoutback));

        Map<String, Object> video = item("一分钟看懂新能源汽车的充电原理");
        VideoDetailsActivity videoPage = openFromFeed("一分钟看懂新能源汽车的充电原理", "举报");
        report = reasonsOf(open(videoPage.findViewById(R.id.act_videodetails_tvReport)));
        choose(report, "其他问题");
        tap(report.findViewById(R.id.act_report_tvtijiao));
        waitFor(report::isFinishing);

        List<Map<String, String>> sent = server.reports();
        assertEquals(2, sent.size());
        // The fields are flag, newssn, userid, reason and text; the article is flag 1 and the
        // video flag 2.
        assertEquals("1|" + number(article, "newssn") + "|1|标题夸张|图片和标题不符", line(sent.get(0)));
        // The video report typed no text, so its contents field is empty and the line ends with a
        // bar.
        assertEquals("2|" + number(video, "newssn") + "|1|其他问题|", line(sent.get(1)));
    }

    private static String line(Map<String, String> m) {
        // A missing key is appended as "null", which makes a mismatch show which field was absent.
        return m.get("flag") + "|" + m.get("newssn") + "|" + m.get("userid") + "|" + m.get("item") + "|" + m.get("contents");
    }

    @Test
    public void withoutAReasonNothingIsSent() {
        startApp();
        ArticleDetailsActivity page = openFromFeed("秋日美景", "城市生活频道");
        ReportActivity report = reasonsOf(open(page.findViewById(R.id.act_details_tvReport)));
        ((EditText) report.findViewById(R.id.act_report_etContent)).setText("图片和标题不符");
        tap(report.findViewById(R.id.act_report_tvtijiao));
        assertEquals("请必须选择一项", ShadowToast.getTextOfLatestToast());
        // Lets queued work run once, so a report sent by mistake would have reached the server
        // before the checks below.
        waitFor(() -> true);
        assertFalse(report.isFinishing());
        assertTrue(server.reports().isEmpty());
    }
}
