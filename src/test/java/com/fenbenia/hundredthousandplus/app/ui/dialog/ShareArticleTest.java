/*
 * Tests what tapping a share target does for items opened from the 推荐 feed. A signed-in user
 * sharing task article 1007 gets a success toast, share parameters carrying the article title and
 * a link, and a higher server balance. A guest sharing the same article gets a toast saying that
 * logging in pays. A guest sharing web page 1009 is sent to the login screen. The share dialog is
 * always reached through the share layout and then read back as the latest dialog.
 */
package com.fenbenia.hundredthousandplus.app.ui.dialog;

import android.os.Looper;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.HomeSteps;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.DetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.LoginAndRegisterActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShareArticleTest extends HomeSteps {

    @Test
    public void sharingATaskArticleReportsSuccessAndPaysTheReward() {
        MainActivity main = startAs(1, "13800138000");
        ArticleDetailsActivity article = shown(open(feed(main, "推荐"), 1007));
        article.findViewById(R.id.act_details_layoutshare).performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        share.findViewById(R.id.dialog_share_layoutwechat).performClick();
        // The success toast comes only after the share is reported, so it is awaited before the
        // last share parameters are read.
        waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("转发赚收益：这篇科普文章帮你读懂睡眠", Platform.getLastShareParams().getTitle());
        // startsWith leaves room for anything after u=1, where 1 matches the user id the test
        // started as.
        assertTrue(Platform.getLastShareParams().getUrl().startsWith(server.url() + "share/news/1007.html?u=1"));
        // the forward reward (0.50) is in the sharer's earnings
        assertTrue(call("News/GetBalance?userid=1"), call("News/GetBalance?userid=1").contains("\"earnings\":\"13.00\""));
    }

    @Test
    public void aGuestSharingATaskArticleIsToldThatLoggingInPays() {
        MainActivity main = startAsGuest();
        ArticleDetailsActivity article = shown(open(feed(main, "推荐"), 1007));
        article.findViewById(R.id.act_details_layoutshare).performClick();
        ((ShareDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_share_layoutwechat).performClick();
        // one task at a time: the share that follows at once reuses the same toast
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // Main-looper tasks run one at a time for up to 20 seconds of wall time, stopping as soon
        // as the expected toast is the latest one; if it never shows, the loop ends and the
        // assertion below reports the actual toast.
        long end = System.currentTimeMillis() + 20000;
        while (!"登录后转发该文章会有收益".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            looper.runOneTask();
        }
        assertEquals("登录后转发该文章会有收益", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestSharingAWebPageIsSentToLogIn() {
        MainActivity main = startAsGuest();
        DetailsActivity page = open(feed(main, "推荐"), 1009);
        page.findViewById(R.id.act_details_layoutshare).performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        share.findViewById(R.id.dialog_share_layoutqq).performClick();
        // A web page (DetailsActivity) starts the login screen directly from the QQ target instead
        // of showing a toast.
        assertEquals(LoginAndRegisterActivity.class.getName(),
                Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
