/*
 * Drives the app's comment screens under Robolectric. Each test writes a user into shared prefs,
 * opens an article, atlas or video screen by intent, taps its comment controls, and types into
 * whichever dialog was shown last. It then opens the screen anew to check what the server kept,
 * not only what was drawn locally. Asynchronous answers are awaited with waitFor conditions. List
 * rows are read only after the window is measured and laid out at 1080×1920, because a ListView
 * makes its child views during layout.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.AppTest;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.fragment.tongzhi.PingLunFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.tongzhi.XiTongFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.tongzhi.ZanFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Comments, comment likes, my comments and notifications, through the screens a
 * user reaches them from, against the news server's replacement. Seed: article 1001 holds comment 1 of
 * 热心读者 (user 2) with the reply 祝孩子新学期顺利！ of 本站小编 (user 1), and comment 3 of 路过的网友 (3 likes);
 * atlas 1005 has no comments; video 1802 holds one comment.
 */
public class CommentsTest extends AppTest {

    // ---------------------------------------------------------------- jobs

    @Test
    public void aCommentWrittenOnAnArticleIsKeptInItsComments() {
        // Without a user in prefs, this tap goes to LoginAndRegisterActivity instead of a dialog,
        // as guestsAreSentToLogIn shows.
        signIn(1, "本站小编");
        openArticle(1001).findViewById(R.id.act_details_layoutpinglun).performClick();
        write("开学第一天很顺利");
        // The success toast is awaited before reopening, so the fresh screen's load comes after
        // the post has been answered.
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

        // A new ArticleDetailsActivity loads its comments again, so row 0 holding the new text
        // shows it was stored and is listed first.
        View first = rows(openArticle(1001), R.id.act_details_commendlist).get(0);
        assertEquals("开学第一天很顺利", text(first, R.id.item_commend_tvcontent));
        assertEquals("本站小编", text(first, R.id.item_commend_tvnickname));
    }

    @Test
    public void theCommentsOfAnAtlasListWhatIsWritten() {
        signIn(1, "本站小编");
        Activity atlas = openAtlas(1005);
        atlas.findViewById(R.id.act_atlas_layoutcommend).performClick();
        Activity comments = follow();
        // The empty-state view becoming visible marks that the comment list has answered, before
        // anything is written.
        waitFor(() -> comments.findViewById(R.id.act_commend_layoutnodata).getVisibility() == View.VISIBLE);
        comments.findViewById(R.id.act_commend_rtvpinglun).performClick();
        write("夜景真美，想去看看");
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The comment screen is finished and opened again from the atlas, so the second look is a
        // fresh load.
        comments.finish();

        atlas.findViewById(R.id.act_atlas_layoutcommend).performClick();
        Activity again = follow();
        // Exactly one row means the written comment and nothing else.
        waitFor(() -> rows(again, R.id.act_commend_lv).size() == 1);
        View row = rows(again, R.id.act_commend_lv).get(0);
        assertEquals("夜景真美，想去看看", text(row, R.id.item_commend_tvcontent));
        assertEquals("本站小编", text(row, R.id.item_commend_tvnickname));
    }

    @Test
    public void aReplyWrittenInACommentsThreadShowsInTheThread() {
        signIn(1, "本站小编");
        ArticleDetailsActivity article = openArticle(1001);
        // Each pass looks the row up again by its comment text rather than holding a view across
        // the reply.
        for (String reply : new String[]{"第一条回复", "第二条回复"}) {
            row(article, R.id.act_details_commendlist, "终于开学了").findViewById(R.id.item_commend_rlayoutmain).performClick();
            write(reply);
            // The reply must appear on the same article screen, without reopening it.
            waitFor(() -> shown(article).contains(reply));
        }

        // Comment 1 now has its seeded reply plus the two written above, and its load-more link is
        // visible.
        View more = row(openArticle(1001), R.id.act_details_commendlist, "终于开学了").findViewById(R.id.item_commend_tvloadmore);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        Activity thread = follow();
        ViewGroup replies = thread.findViewById(R.id.haha);
        // Three children means the seeded reply and the two new ones.
        waitFor(() -> replies.getChildCount() == 3);
        thread.findViewById(R.id.act_commenddetails_rtvpinglun).performClick();
        write("线程里的回复");
        waitFor(() -> replies.getChildCount() == 4);
        // The newest reply is child 0 and is drawn as "nickname: text".
        assertEquals("本站小编: 线程里的回复", ((TextView) replies.getChildAt(0)).getText().toString());
    }

    @Test
    public void aCommentLikeIsCountedAndUndone() {
        // No one is signed in, yet the like goes through.
        ArticleDetailsActivity article = openArticle(1001);
        row(article, R.id.act_details_commendlist, "作息真的要提前调整").findViewById(R.id.item_commend_layoutlike).performClick();
        // The seeded count is 3, so one tap gives 4.
        waitFor(() -> likes(article).equals("4"));

        ArticleDetailsActivity again = openArticle(1001);
        assertEquals("4", likes(again));
        // The same tap from a freshly loaded screen undoes the like: 4 goes back to 3, and another
        // fresh load confirms that the server kept it.
        row(again, R.id.act_details_commendlist, "作息真的要提前调整").findViewById(R.id.item_commend_layoutlike).performClick();
        waitFor(() -> likes(again).equals("3"));
        assertEquals("3", likes(openArticle(1001)));
    }

    @Test
    public void myCommentsListWhatIWroteAndOpenItsItem() {
        signIn(1, "本站小编");
        openArticle(1001).findViewById(R.id.act_details_layoutpinglun).performClick();
        write("开学第一天很顺利");
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

        // settings() is the main screen on its 我的 tab.
        press(settings().findViewById(R.id.frag_setting_rlayoutcomment));
        Activity mine = follow();
        assertTrue(mine instanceof MyCommentActivity);
        waitFor(() -> shown(mine).contains("开学第一天很顺利"));
        View first = rows(mine, R.id.swipe_target).get(0);
        assertEquals("开学第一天很顺利", text(first, R.id.item_mycommend_tvcontent));
        // Row 1 is user 1's seeded reply, shown as "回复" plus the nickname of the comment it
        // answers, a colon, and the reply text.
        assertEquals("回复热心读者:祝孩子新学期顺利！", text(rows(mine, R.id.swipe_target).get(1), R.id.item_mycommend_tvcontent));
        // The source link opens the commented article and passes its id as the "newsid" extra.
        first.findViewById(R.id.item_mycommend_tvsource).performClick();
        Activity item = follow();
        assertTrue(item instanceof ArticleDetailsActivity);
        assertEquals(1001, item.getIntent().getLongExtra("newsid", -1));
    }

    @Test
    public void aReplyToAnotherUsersCommentReachesTheirNotifications() {
        // User 2 owns comment 1 and replies to user 1's reply under it, so the notice goes to user
        // 1.
        signIn(2, "热心读者");
        ArticleDetailsActivity article = openArticle(1001);
        ViewGroup replies = row(article, R.id.act_details_commendlist, "终于开学了").findViewById(R.id.item_commend_rlayoutReply);
        replies.getChildAt(0).performClick();        // 本站小编: 祝孩子新学期顺利！
        write("谢谢你的祝福");
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

        // Overwriting the prefs switches the user without any login screen.
        signIn(1, "本站小编");
        press(settings().findViewById(R.id.frag_setting_tongzhi));
        Activity notices = follow();
        assertTrue(notices instanceof TongZhiActivity);
        // Page 0 is the replies tab.
        ListView list = page(notices, 0);
        View notice = rows(list).get(0);
        assertEquals("热心读者", text(notice, R.id.user_name));
        assertEquals("谢谢你的祝福", text(notice, R.id.user_title));
        // The notice quotes the reply it answers, prefixed by "我的评论:".
        assertEquals("我的评论:祝孩子新学期顺利！", text(notice, R.id.pl));
        // Tapping the notice opens the article it belongs to.
        tap(list, 0);
        Activity item = follow();
        assertTrue(item instanceof ArticleDetailsActivity);
        assertEquals(1001, item.getIntent().getLongExtra("newsid", -1));
    }

    // ---------------------------------------------------------------- rules and other branches

    /** Video comments go through VideoDetailsActivity's own dialog (flag 2) and stay with the video. */
    @Test
    public void aCommentWrittenOnAVideoIsKeptWithTheVideo() {
        signIn(1, "本站小编");
        openVideo(1802).findViewById(R.id.act_videodetails_layoutpinglun).performClick();
        write("扫地机器人吓坏猫了");
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

        List<View> comments = rows(openVideo(1802), R.id.act_videodetails_commendlist);
        // Two rows: the one seeded comment of video 1802 plus the new one.
        assertEquals(2, comments.size());
        assertEquals("扫地机器人吓坏猫了", text(comments.get(0), R.id.item_commend_tvcontent));
    }

    /** Writing, and the lists of my comments and notifications, are login-gated. */
    @Test
    public void guestsAreSentToLogIn() {
        openArticle(1001).findViewById(R.id.act_details_layoutpinglun).performClick();
        // A guest gets no dialog at all; the tap starts the login screen.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(follow() instanceof LoginAndRegisterActivity);

        // The atlas comment screen opens for a guest, but its write button only toasts and opens
        // no dialog.
        Activity comments = openComments(1005);
        comments.findViewById(R.id.act_commend_rtvpinglun).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        Activity main = settings();
        press(main.findViewById(R.id.frag_setting_rlayoutcomment));
        assertTrue(follow() instanceof LoginAndRegisterActivity);
        press(main.findViewById(R.id.frag_setting_tongzhi));
        assertTrue(follow() instanceof LoginAndRegisterActivity);
    }

    /** An empty or one-character comment and a reply to one's own comment are refused, and nothing is sent. */
    @Test
    public void emptyShortAndSelfRepliesAreRefused() {
        signIn(1, "本站小编");
        ArticleDetailsActivity article = openArticle(1001);
        article.findViewById(R.id.act_details_layoutpinglun).performClick();
        // The dialog is kept so the test can check that both refusals leave it open.
        Dialog dialog = write("");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        write("好");
        assertEquals("评论内容不能少于两个字符", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        ViewGroup replies = row(article, R.id.act_details_commendlist, "终于开学了").findViewById(R.id.item_commend_rlayoutReply);
        replies.getChildAt(0).performClick();        // my own reply
        assertEquals("无法对自己回复", ShadowToast.getTextOfLatestToast());
        // No dialog is left showing after the self-reply tap.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ArticleDetailsActivity again = openArticle(1001);
        // Still two comments, and still one reply under comment 1, so neither the refused comments
        // nor the self-reply reached the server.
        assertEquals(2, rows(again, R.id.act_details_commendlist).size());
        assertEquals(1, ((ViewGroup) row(again, R.id.act_details_commendlist, "终于开学了")
                .findViewById(R.id.item_commend_rlayoutReply)).getChildCount());
    }

    /** A like of my comment shows under 赞 and opens its item; system messages show under 系统. */
    @Test
    public void likesOfMineAndSystemMessagesShowInNotifications() {
        signIn(1, "本站小编");
        openArticle(1001).findViewById(R.id.act_details_layoutpinglun).performClick();
        write("开学第一天很顺利");
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // User 2 likes user 1's new comment, so that user 1 gets a like notice.
        signIn(2, "热心读者");
        ArticleDetailsActivity article = openArticle(1001);
        row(article, R.id.act_details_commendlist, "开学第一天很顺利").findViewById(R.id.item_commend_layoutlike).performClick();
        // The new comment starts with no likes, so "1" is this one like.
        waitFor(() -> "1".equals(text(row(article, R.id.act_details_commendlist, "开学第一天很顺利"), R.id.item_commend_tvlikenum)));

        signIn(1, "本站小编");
        press(settings().findViewById(R.id.frag_setting_tongzhi));
        Activity notices = follow();
        // Page 2 is the system tab.
        assertTrue(texts(page(notices, 2)).contains("系统维护通知"));
        // Page 1 is the likes tab.
        ListView likes = page(notices, 1);
        assertEquals("我的评论:开学第一天很顺利", text(rows(likes).get(0), R.id.pl));
        tap(likes, 0);
        Activity item = follow();
        assertTrue(item instanceof ArticleDetailsActivity);
        assertEquals(1001, item.getIntent().getLongExtra("newsid", -1));
    }

    /** The count by the comment icon is of all the article's comments, replies too, and grows by the one written. */
    @Test
    public void theCommentCountCountsRepliesAndTheNewComment() {
        signIn(1, "本站小编");
        ArticleDetailsActivity article = openArticle(1001);
        TextView count = article.findViewById(R.id.act_details_rtvmessage);
        // 3 is comments 1 and 3 plus the one reply under comment 1; writing one more gives 4.
        assertEquals("3", count.getText().toString());
        article.findViewById(R.id.act_details_layoutpinglun).performClick();
        write("开学第一天很顺利");
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The count changes on the open screen, without reopening it.
        assertEquals("4", count.getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    /** What a login leaves in the prefs that these screens read. */
    private void signIn(int userid, String nickname) {
        // Mode 0 is MODE_PRIVATE; commit() writes synchronously, so the next screen launched reads
        // the new user.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit()
                .putInt("userid", userid).putString("nickname", nickname).commit();
    }

    /** An article as a feed row opens it, once its content has answered. */
    private ArticleDetailsActivity openArticle(long newsid) {
        ArticleDetailsActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), ArticleDetailsActivity.class)
                .putExtra("newsid", newsid).putExtra("showownpage", 1));
        // The comment button being enabled is taken as the sign that the article's content has
        // loaded.
        waitFor(() -> a.findViewById(R.id.act_details_layoutpinglun).isEnabled());
        return a;
    }

    private VideoDetailsActivity openVideo(long videoid) {
        VideoDetailsActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class)
                .putExtra("newsid", videoid));
        // The video screen is taken as loaded once its comment button is enabled.
        waitFor(() -> a.findViewById(R.id.act_videodetails_layoutpinglun).isEnabled());
        return a;
    }

    private Activity openAtlas(long newsid) {
        // The category extra is the string "6", not a number.
        Activity a = launch(new Intent(RuntimeEnvironment.getApplication(), AtlasActivity.class)
                .putExtra("newsid", newsid).putExtra("category", "6"));
        // The icon gaining a click listener marks that the atlas has loaded.
        waitFor(() -> a.findViewById(R.id.act_atlas_rivicon).hasOnClickListeners());
        return a;
    }

    /** The atlas's comment icon, which needs no login. */
    private Activity openComments(long newsid) {
        openAtlas(newsid).findViewById(R.id.act_atlas_layoutcommend).performClick();
        Activity comments = follow();
        waitFor(() -> comments.findViewById(R.id.act_commend_layoutnodata).getVisibility() == View.VISIBLE);
        return comments;
    }

    /** The app's start screen with its 我的 tab chosen. */
    private Activity settings() {
        Activity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // what a tap on the tab does (Robolectric's TabHost shadow keeps no indicator views to tap)
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        waitFor(() -> main.findViewById(R.id.frag_setting_tongzhi) != null);
        // getNextStartedActivity removes each intent it returns, so the loop empties the
        // application's queue of started activities and ends when it returns null.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens MainActivity itself asked for are not what the test follows
        }
        return main;
    }

    /** Types into the comment dialog shown last and confirms. */
    private Dialog write(String text) {
        // Whatever dialog was shown last is used, so the tap that opens the comment dialog must
        // come before this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_account_etcontent)).setText(text);
        dialog.findViewById(R.id.dialog_account_tvconfirm).performClick();
        return dialog;
    }

    /** Page i of the notifications (replies, likes, system), once the notices have answered and its tab is chosen. */
    private ListView page(Activity notices, int i) {
        ViewGroup tabs = notices.findViewById(R.id.select);
        // A tab gets its click listener only once the notices have answered.
        waitFor(() -> tabs.getChildAt(i).hasOnClickListeners());
        tabs.getChildAt(i).performClick();
        waitFor(() -> true);
        // i picks the fragment class: 0 replies, 1 likes, 2 system; any other i throws
        // ArrayIndexOutOfBoundsException.
        Class<?> kind = new Class<?>[]{PingLunFragment.class, ZanFragment.class, XiTongFragment.class}[i];
        // The first fragment of that class found in the support fragment manager supplies the
        // list.
        for (Fragment f : ((FragmentActivity) notices).getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return f.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("page " + i + " not shown");
    }

    /** A tap on a settings row. */
    private void press(View v) {
        forgetTaps();
        v.performClick();
    }

    /** A tap on row i of a list. */
    private void tap(ListView list, int i) {
        forgetTaps();
        // The row view, its position and the adapter's id reach the list's item listener just as a
        // real tap would pass them.
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
    }

    private List<View> rows(Activity a, int listId) {
        // Layout comes first so that the list has child views to return.
        layout(a);
        return rows((ListView) a.findViewById(listId));
    }

    private List<View> rows(ListView list) {
        // The list's context is cast to Activity; any other context throws ClassCastException.
        layout((Activity) list.getContext());
        List<View> l = new ArrayList<>();
        // Only laid-out children are returned, so rows below the 1920-pixel window are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            l.add(list.getChildAt(i));
        }
        return l;
    }

    private View row(Activity a, int listId, String text) {
        // The first row whose visible text contains the given text, as a substring, is returned.
        for (View r : rows(a, listId)) {
            if (texts(r).contains(text)) {
                return r;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private String likes(Activity article) {
        // The likes are those of comment 3, found by its text.
        return text(row(article, R.id.act_details_commendlist, "作息真的要提前调整"), R.id.item_commend_tvlikenum);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String shown(Activity a) {
        layout(a);
        return texts(a.getWindow().getDecorView());
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Invisible or gone views are skipped with all their children; the text of each visible
        // TextView, EditText and Button included, ends in a newline.
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                sb.append(((TextView) v).getText()).append('\n');
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }

    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // Both sizes are EXACTLY, so every call lays the window out at the same 1080×1920.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
