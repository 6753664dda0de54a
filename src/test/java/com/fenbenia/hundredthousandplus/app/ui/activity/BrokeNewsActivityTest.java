/*
 * Robolectric tests of releasing broke-news, of the signed-in user's own list and of the public
 * board, built on ChannelSteps helpers and the fake server. Each test starts as user 1.
 * myBrokeNews opens the list from the settings tab and returns its ActivityController, so a test
 * can pause the list while the release screen runs and resume it afterwards. Extra entries are
 * posted straight to the server as multipart forms. Paging is set off by laying the list out,
 * selecting its last row and telling its scroll listener the list is idle; pull-to-refresh is set
 * off by calling the layout's handler through reflection. contents and find read the StatusEntity
 * text held in each adapter item.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.bean.StatusEntity;
import com.fenbenia.hundredthousandplus.app.ui.ChannelSteps;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.*;

/** Broke-news: releasing one (52), my list (53) and the board of all (54). */
public class BrokeNewsActivityTest extends ChannelSteps {

    /**
     * The main screen of user 1, started before each test and used to reach the broke-news list.
     */
    private Activity main;

    @Before
    public void signedIn() {
        main = startApp(1);
    }

    @Test
    public void releasedBrokeNewsWithAPhotoShowsInMyListAndOnTheBoard() throws Exception {
        ActivityController<? extends Activity> mine = myBrokeNews();
        ListView list = mine.get().findViewById(R.id.act_brokenews_lv);
        // The bottom bar opens the release screen; the list is paused by hand so that resuming it
        // later runs its onResume after the release has finished.
        mine.get().findViewById(R.id.act_brokenews_rlayoutbottom).performClick();
        mine.pause();
        ReleaseBrokeNewsActivity release = (ReleaseBrokeNewsActivity) follow();
        ((EditText) release.findViewById(R.id.act_releaseBrokeNews_etContent)).setText("桥下的积水已经退了");
        ((EditText) release.findViewById(R.id.act_releaseBrokeNews_etKeyword)).setText("积水");
        ((EditText) release.findViewById(R.id.act_releaseBrokeNews_etPhone)).setText("13800138000");
        // Writes a real PNG into the DCIM folder and picks it in the photo picker, so the release
        // carries a photo.
        pickPhoto(release, "bridge.png");
        release.findViewById(R.id.act_releaseBrokeNews_layoutRelease).performClick();
        waitFor(release::isFinishing);
        assertEquals("爆料提交成功", ShadowToast.getTextOfLatestToast());

        // After the resume, the new entry must appear with an image URL under /upload/ and the
        // keyword that was typed.
        mine.resume();
        waitFor(() -> find(list, "桥下的积水已经退了") != null);
        NewEntity<StatusEntity> mineRow = find(list, "桥下的积水已经退了");
        assertTrue(mineRow.imageurl, mineRow.imageurl.contains("/upload/"));
        assertEquals("积水", mineRow.keywords);

        // The board, opened anew, must list the released entry too.
        ListView board = board().findViewById(R.id.act_allBrokeNews_lv);
        waitFor(() -> find(board, "桥下的积水已经退了") != null);
    }

    @Test
    public void anEmptyTextIsRefused() {
        ActivityController<? extends Activity> mine = myBrokeNews();
        ListView list = mine.get().findViewById(R.id.act_brokenews_lv);
        mine.get().findViewById(R.id.act_brokenews_rlayoutbottom).performClick();
        mine.pause();
        ReleaseBrokeNewsActivity release = (ReleaseBrokeNewsActivity) follow();
        ((EditText) release.findViewById(R.id.act_releaseBrokeNews_etKeyword)).setText("积水");
        pickPhoto(release, "empty.png");
        release.findViewById(R.id.act_releaseBrokeNews_layoutRelease).performClick();
        waitFor(() -> true);
        assertEquals("爆料内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(release.isFinishing());

        release.findViewById(R.id.act_releaseBrokeNews_layoutCancel).performClick();
        // The adapter before the resume; the wait requires a different adapter object, so the
        // count is taken from the list rebuilt after the cancel and not from the old one.
        Object before = list.getAdapter();
        mine.resume();
        waitFor(() -> list.getAdapter() != before && find(list, "地铁站新开了一个出口，换乘方便多了。") != null);
        // Cancelling added nothing, so the user's list still holds its two entries.
        assertEquals(2, contents(list).size());
    }

    @Test
    public void myBrokeNewsRefreshLoadMoreAndDelete() throws Exception {
        // Nine new entries, only the last with a photo, plus the user's existing ones make 11; the
        // first page of 10 shows 路口的事9 first, and the next page adds the one remaining entry.
        for (int i = 1; i <= 9; i++) {
            releasedElsewhere("路口的事" + i, i == 9);
        }
        ActivityController<? extends Activity> mine = myBrokeNews();
        ListView list = mine.get().findViewById(R.id.act_brokenews_lv);
        assertEquals(10, contents(list).size());
        assertEquals("路口的事9", contents(list).get(0));

        scrollToTheEnd(list);
        waitFor(() -> contents(list).size() == 11);
        assertEquals("地铁站新开了一个出口，换乘方便多了。", contents(list).get(10));

        // An entry posted after the list has loaded must appear once the pull-to-refresh handler
        // has run.
        releasedElsewhere("新的一条", false);
        pullToRefresh(mine.get().findViewById(R.id.act_brokenews_pcfl));
        waitFor(() -> contents(list).contains("新的一条"));

        // The first image in the row, found by tag 0, opens the image browser with the uploaded
        // URLs.
        rowOf(list, "路口的事9").findViewById(R.id.item_brokeNews2_layoutImageList).findViewWithTag(0).performClick();
        Activity browse = follow();
        assertTrue(browse instanceof ImageBrowseActivity);
        assertTrue(browse.getIntent().getStringArrayListExtra("imagelist").get(0).contains("/upload/"));

        // Deleting removes the row and shows 删除成功; the board, opened afresh, still holds a later
        // entry while missing this one, so its absence does not come from an empty load.
        rowOf(list, "路口的事9").findViewById(R.id.item_brokeNews2_ivDel).performClick();
        waitFor(() -> !contents(list).contains("路口的事9"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        ListView board = board().findViewById(R.id.act_allBrokeNews_lv);
        waitFor(() -> find(board, "新的一条") != null);
        assertNull(find(board, "路口的事9"));
    }

    @Test
    public void twoStopsAtTheEndBeforeTheAnswerAddTheNextPageOnce() throws Exception {
        // Nine entries plus the existing ones give 11; two scroll-to-end calls before the second
        // page arrives must add that page once, so after a real half-second pause and a further
        // settle the count must still be 11.
        for (int i = 1; i <= 9; i++) {
            releasedElsewhere("路口的事" + i, false);
        }
        ActivityController<? extends Activity> mine = myBrokeNews();
        ListView list = mine.get().findViewById(R.id.act_brokenews_lv);
        scrollToTheEnd(list);
        scrollToTheEnd(list);
        waitFor(() -> contents(list).size() >= 11);
        Thread.sleep(500);
        aMomentLater();
        assertEquals(11, contents(list).size());
    }

    @Test
    public void twoRowsDeletedOneAfterTheOtherBothLeaveMyList() throws Exception {
        releasedElsewhere("路口的事1", false);
        releasedElsewhere("路口的事2", false);
        ActivityController<? extends Activity> mine = myBrokeNews();
        ListView list = mine.get().findViewById(R.id.act_brokenews_lv);
        rowOf(list, "路口的事2").findViewById(R.id.item_brokeNews2_ivDel).performClick();
        Thread.sleep(500);   // its answer is in, not yet shown, when the second row is tapped
        rowOf(list, "路口的事1").findViewById(R.id.item_brokeNews2_ivDel).performClick();
        // Both deletes must take effect: of the four entries only the user's two older ones
        // remain.
        waitFor(() -> contents(list).size() == 2);
        assertFalse(contents(list).contains("路口的事1") || contents(list).contains("路口的事2"));
    }

    @Test
    public void theBoardListsPublishedBrokeNewsAndIsFollowed() {
        Activity board = board();
        ListView list = board.findViewById(R.id.act_allBrokeNews_lv);
        TextView follow = board.findViewById(R.id.act_allbrokenews_rtvguanzhu);
        // The board must show two published entries and a follow button reading 关注 once both have
        // loaded.
        waitFor(() -> contents(list).size() == 2 && "关注".equals(follow.getText().toString()));
        // newest first; the one under review is not on the board
        assertEquals(Arrays.asList("小区门口的路灯修好了，晚上回家终于不黑了。", "地铁站新开了一个出口，换乘方便多了。"), contents(list));
        // Header counts before following are 2 posts and 0 followers; after following, a new board
        // screen shows 1人关心 and 已关注, and a second tap turns the first screen back to 关注.
        assertEquals("2帖子", ((TextView) board.findViewById(R.id.act_allBrokeNews_tvTieZi)).getText().toString());
        assertEquals("0人关心", ((TextView) board.findViewById(R.id.act_allBrokeNews_tvGuanXin)).getText().toString());

        awaitAnswers(board);   // onResume asked for the follow state a second time
        follow.performClick();
        waitFor(() -> "已关注".equals(follow.getText().toString()));
        Activity again = board();
        waitFor(() -> "1人关心".equals(((TextView) again.findViewById(R.id.act_allBrokeNews_tvGuanXin)).getText().toString()));
        assertEquals("已关注", ((TextView) again.findViewById(R.id.act_allbrokenews_rtvguanzhu)).getText().toString());

        follow.performClick();
        waitFor(() -> "关注".equals(follow.getText().toString()));
    }

    // ---------------------------------------------------------------- steps

    /** Demo user 1 releases a broke-news from another phone (straight to the server), with a photo or not. */
    private void releasedElsewhere(String text, boolean withPhoto) throws Exception {
        // The text is sent as a plain-text file part named file and the optional photo as a PNG
        // part named photos0, posted for userid 1 with keyword k and an empty tel.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "content.txt", RequestBody.create(MediaType.parse("text/plain"), text));
        if (withPhoto) {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            body.addFormDataPart("photos0", "icon.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()));
        }
        Request request = new Request.Builder().url(server.url() + "api/News/SubmitRevelation?userid=1&keywords=k&tel=")
                .post(body.build()).build();
        // The call runs synchronously on this thread, and success is judged by the isSuccess flag
        // in the body text.
        assertTrue(new OkHttpClient().newCall(request).execute().body().string().contains("\"isSuccess\":true"));
    }

    /**
     * Pulls the list down: the pull-to-refresh layout calls its handler. (Its own header animation reposts
     * itself at the same instant, which the host's paused clock never lets end, so the handler is called as the
     * layout calls it on release.)
     */
    private void pullToRefresh(PtrFrameLayout frame) throws Exception {
        // Reads PtrFrameLayout's private mPtrHandler field through reflection and calls
        // onRefreshBegin on it directly.
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(frame)).onRefreshBegin(frame);
    }

    /** Flings the list to its end and lets it come to rest there. */
    private void scrollToTheEnd(ListView list) throws Exception {
        // The list is measured and laid out on both sides of setSelection so it has child views at
        // the last position; the listener is then read from AbsListView's private
        // mOnScrollListener field and told the scroll has gone idle.
        layOut(list);
        list.setSelection(list.getCount() - 1);
        layOut(list);
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The row on screen that shows this text (the list scrolled to it). */
    private View rowOf(ListView list, String text) {
        // Matches items by identity with the one find returns; after selecting that position and
        // laying out, the child index is the position minus the first visible position, because a
        // ListView holds child views only for the rows on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == find(list, text)) {
                layOut(list);
                list.setSelection(i);
                layOut(list);
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError(text + " is not in the list");
    }

    private static void layOut(View v) {
        // A fixed exact size of 1080 by 1920, so measuring and layout do not depend on a window.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** 我的 › 突发新闻, with its first page shown. */
    private ActivityController<? extends Activity> myBrokeNews() {
        // Tab 3 is the settings page, whose broke-news row opens the list; the method returns only
        // after the first page holds at least one entry.
        mainTab(main, 3);
        main.findViewById(R.id.frag_setting_rlayoutBrokeNews).performClick();
        ActivityController<? extends Activity> mine = followController();
        ListView list = mine.get().findViewById(R.id.act_brokenews_lv);
        waitFor(() -> !contents(list).isEmpty());
        return mine;
    }

    /** The board of all broke-news, started by its Intent as the host would. */
    private Activity board() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), AllBrokeNewsActivity.class));
    }

    /** Taps the add tile, picks a new picture in the photo picker and hands it back. */
    private void pickPhoto(Activity release, String name) {
        // The picture is written as a PNG under the public DCIM folder, and the picker's items are
        // later matched by a path ending in its name.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dcim, name))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        aMomentLater();
        ((GridView) release.findViewById(R.id.act_releaseBrokeNews_addPhotos)).performItemClick(null, 0, 0);
        // The Intent that started the picker is peeked, not taken, so follow can still open it and
        // the picker's result can be returned to the release screen as the answer to it.
        Intent toPicker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity picker = follow();
        // The picker's views are reached by position: the content root's first child holds a bar
        // at index 0, whose second child is the confirm button, and the photo grid at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView photos = (GridView) root.getChildAt(1);
        for (int i = 0; i < photos.getAdapter().getCount(); i++) {
            // Every grid item whose path ends with the name is clicked, so a name that matches
            // several files selects each of them.
            if (((String) photos.getAdapter().getItem(i)).endsWith(name)) photos.performItemClick(null, i, i);
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();   // 确定
        // The picker's result code and Intent are handed to the release screen by hand as the
        // answer to toPicker.
        Shadows.shadowOf(release).receiveResult(toPicker, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
    }

    static List<String> contents(ListView list) {
        List<String> l = new ArrayList<>();
        // The adapter is checked for null on every pass, so a list not yet filled gives an empty
        // result; items that are not a NewEntity with non-null StatusEntity contents are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof NewEntity && ((NewEntity) o).ext instanceof StatusEntity && ((StatusEntity) ((NewEntity) o).ext).contents != null) {
                l.add(((StatusEntity) ((NewEntity) o).ext).contents);
            }
        }
        return l;
    }

    @SuppressWarnings("unchecked")
    static NewEntity<StatusEntity> find(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof NewEntity && ((NewEntity) o).ext instanceof StatusEntity
                    && text.equals(((StatusEntity) ((NewEntity) o).ext).contents)) {
                return (NewEntity<StatusEntity>) o;
            }
        }
        return null;
    }
}
