/*
 * Robolectric tests of reading articles, built on HomeSteps helpers such as startAsGuest, startAs,
 * feed, open, shown, follow, call and waitFor. They check an article's body, source, paged
 * comments and recommendations. They check that a like raises the count, that a favourite changes
 * the icon, and that both persist when the article is opened again from the same feed list. They
 * also check that login-gated buttons keep answering on repeated taps and that an offline like is
 * refused and later accepted.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.ui.HomeSteps;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ArticleReadingTest extends HomeSteps {

    /**
     * Compares icons by the resource id the view's current drawable was created from.
     */
    private static int drawableOf(ImageView view) {
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void articleShowsParagraphsImagesAndPagesOfCommentsAndOpensRecommendations() throws Exception {
        // Eleven comments are posted through the server API before the app starts; the first page
        // shows 10, and after the next page the total must reach 13.
        for (int i = 1; i <= 11; i++) {   // other readers comment on it
            call("News/SaveComment?creatorid=2&flag=1&ip=127.0.0.1&newsid=1001&tocurcommentid=-1&torootcommentid=-1&contents="
                    + URLEncoder.encode("第" + i + "条评论", "UTF-8"));
        }
        MainActivity main = startAsGuest();
        ArticleDetailsActivity article = shown(open(feed(main, "推荐"), 1001));
        LinearLayout content = article.findViewById(R.id.act_details_tv);
        // The body is built as child views: three in all, with a paragraph of text first and an
        // image second.
        assertEquals(3, content.getChildCount());
        assertEquals("新学期即将开始，教育部门发布了开学准备提示。", ((TextView) content.getChildAt(0)).getText().toString());
        assertTrue(content.getChildAt(1) instanceof ImageView);
        assertEquals("新华快讯官方号", ((TextView) article.findViewById(R.id.act_details_tvsource)).getText().toString());

        ListView comments = article.findViewById(R.id.act_details_commendlist);
        assertEquals(10, comments.getAdapter().getCount());
        ScrollView scroll = article.findViewById(R.id.act_details_sv);
        // Scrolls far past the end of the comments and then sends a move event at the bottom; the
        // wait needs the comment count to grow from 10 to 13.
        scroll.scrollTo(0, 100000);   // the reader scrolls to the end of the comments
        scroll.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, 10, 0));
        waitFor(() -> comments.getAdapter().getCount() == 13);

        ListView recommended = article.findViewById(R.id.act_details_recommendlist);
        NewEntity first = (NewEntity) recommended.getAdapter().getItem(0);
        idle(600);
        recommended.performItemClick(recommended.getChildAt(0), 0, 0);
        ArticleDetailsActivity next = shown((ArticleDetailsActivity) follow());
        // The next article is identified by a newsid extra equal to the recommended item's newssn,
        // and it shows that item's full source.
        assertEquals(first.newssn, next.getIntent().getLongExtra("newsid", -1));
        assertEquals(first.fullsource, ((TextView) next.findViewById(R.id.act_details_tvsource)).getText().toString());
    }

    @Test
    public void likeIsStoredAndShownOnReopening() {
        MainActivity main = startAsGuest();
        ListView list = feed(main, "推荐");
        ArticleDetailsActivity article = shown(open(list, 1002));
        TextView count = article.findViewById(R.id.act_details_tvlike);
        // The like count starts at 56 for article 1002 and must read 57 after one tap; a new
        // screen for the same article must keep 57 and the liked icon.
        assertEquals("56", count.getText().toString());
        article.findViewById(R.id.act_details_layoutlike).performClick();
        waitFor(() -> "57".equals(count.getText().toString()));

        ArticleDetailsActivity again = shown(open(list, 1002));
        assertEquals("57", ((TextView) again.findViewById(R.id.act_details_tvlike)).getText().toString());
        assertEquals(R.drawable.artivledetails_like, drawableOf(again.findViewById(R.id.act_details_ivlike)));
    }

    @Test
    public void favouriteIsStoredAndShownOnReopening() {
        MainActivity main = startAs(1, "13800138000");
        ListView list = feed(main, "推荐");
        ArticleDetailsActivity article = shown(open(list, 1003));
        ImageView icon = article.findViewById(R.id.act_details_ivcollect);
        // The favourite is shown by its icon only: unselected before the tap, selected after, and
        // still selected in a new screen for the same article.
        assertEquals(R.drawable.new_love_tabbar, drawableOf(icon));
        article.findViewById(R.id.act_details_layoutshouchang).performClick();
        waitFor(() -> drawableOf(icon) == R.drawable.new_love_tabbar_selected);

        ArticleDetailsActivity again = shown(open(list, 1003));
        assertEquals(R.drawable.new_love_tabbar_selected, drawableOf(again.findViewById(R.id.act_details_ivcollect)));
    }

    @Test
    public void buttonsStillAnswerAfterAnEarlyExit() {
        MainActivity main = startAsGuest();
        ArticleDetailsActivity article = shown(open(feed(main, "推荐"), 1002));
        // a guest's favourite and follow send them to log in, every time
        for (int tap = 0; tap < 2; tap++) {
            article.findViewById(R.id.act_details_layoutshouchang).performClick();
            assertEquals(LoginAndRegisterActivity.class.getName(),
                    Shadows.shadowOf(article).getNextStartedActivity().getComponent().getClassName());
            article.findViewById(R.id.act_details_rivAttention).performClick();
            assertEquals(LoginAndRegisterActivity.class.getName(),
                    Shadows.shadowOf(article).getNextStartedActivity().getComponent().getClassName());
        }
        // a like without a connection is refused; once back online it goes through
        ConnectivityManager cm = (ConnectivityManager) article.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved, set to null to simulate no connection, and restored before
        // the second like.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        article.findViewById(R.id.act_details_layoutlike).performClick();
        // The refused like shows the 无网络连接 toast; the like after the network returns still raises
        // the count to 57, so the refusal left the button usable.
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        article.findViewById(R.id.act_details_layoutlike).performClick();
        TextView count = article.findViewById(R.id.act_details_tvlike);
        waitFor(() -> "57".equals(count.getText().toString()));
    }
}
