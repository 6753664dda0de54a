/*
 * Drives the video tab of the main screen against the test server. One test follows the list
 * through the first page of ten, paging at the end to twelve, a pull that adds nothing, inline
 * playback from a thumbnail, and the choice of detail screen by videoctg. The other hides a video
 * by its source through the row's delete popup. It then queries the server directly with the
 * device's push registration id, to see that the source is no longer offered.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.ui.UserSteps;
import com.fenbenia.hundredthousandplus.app.ui.activity.DetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.MainActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.VideoDetailsActivity;
import com.fenbenia.hundredthousandplus.app.bean.UrlEntity;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import in.srain.cube.views.ptr.PtrFrameLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class VideoFragmentTest extends UserSteps {

    @Test
    public void videoTabShowsChannelsPagesPlaysAndOpensDetails() throws Exception {
        MainActivity main = startMain(null);
        selectTab(main, 2);
        ListView list = waitForRows(main, R.id.swipe_target, 10);

        // the channels are the video sections the splash stored
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.frag_video_tl1)).getChildAt(0);
        // Child 0 of the tab layout is the strip holding one view per channel, so three children
        // mean three channels.
        assertEquals(3, tabs.getChildCount());
        assertEquals("搞笑", ((android.widget.TextView) tabs.getChildAt(1)).getText().toString());

        // the first channel's first page, newest first; the end of the list brings the rest
        assertEquals(10, list.getAdapter().getCount() - 1);
        // Videos are newest first, so item 0 is the newest of the first page.
        assertEquals("街头艺人的即兴演奏，路人纷纷驻足", ((NewEntity) list.getAdapter().getItem(0)).title);
        scrollToEnd(list);
        waitForRows(main, R.id.swipe_target, 12);
        // The extra second lets any further page request finish, so the count checked next shows
        // paging stopped at twelve.
        idle(1000);
        // The adapter reports one more than the videos it holds, so a count of 13 means twelve
        // videos.
        assertEquals(12, list.getAdapter().getCount() - 1);

        // a pull asks for what is newer than the list: nothing, and nothing repeated
        pullToRefresh((PtrFrameLayout) main.findViewById(R.id.frag_video_pcfl));
        // The pull must add no row, not even a repeat of one already shown.
        idle(1000);
        assertEquals(12, list.getAdapter().getCount() - 1);

        // the thumbnail plays the video in its row
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) row(list, 0).findViewById(R.id.item_video2_videoplayer);
        player.thumbImageView.performClick();
        // The tap on the thumbnail must start playback inside the row, without opening another
        // screen.
        assertTrue(player.isPlaying());

        // a video opens its detail page; a web video (videoctg 2) opens the web detail
        NewEntity first = (NewEntity) list.getAdapter().getItem(0);
        list.performItemClick(row(list, 0), 0, 0);
        Intent detail = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The newsid extra carries the item's videosn; the -1 default makes a missing extra fail.
        assertEquals(first.videosn, detail.getLongExtra("newsid", -1));
        idle(1000);
        int web = 0;
        while (((NewEntity) list.getAdapter().getItem(web)).videoctg != 2) web++;
        list.performItemClick(row(list, web), web, web);
        Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), page.getComponent().getClassName());
        // The web detail receives the item's videourl as its newurl extra.
        assertEquals(((NewEntity) list.getAdapter().getItem(web)).videourl, page.getStringExtra("newurl"));

        // any other videoctg opens the web detail too
        idle(1000);
        ((NewEntity) list.getAdapter().getItem(1)).videoctg = 1;
        // A null row view shows the click handler needs only the position.
        list.performItemClick(null, 1, 1);
        page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void hidingAVideoForItsSourceIsStoredForThisDevice() throws Exception {
        MainActivity main = startMain(null);
        selectTab(main, 2);
        ListView list = waitForRows(main, R.id.swipe_target, 10);
        NewEntity first = (NewEntity) list.getAdapter().getItem(0);

        // the row's ✕, the reason "来源:<source>", then confirm
        row(list, 0).findViewById(R.id.item_video2_ivDel).performClick();
        // The ✕ tap shows a popup; the latest popup window recorded for the application is that
        // one.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView reasons = (GridView) popup.getContentView().findViewById(R.id.popup_itemdel_gv);
        // The third reason, at index 2, names the video's source. It is read through the adapter's
        // private list, because the grid's rows are not checked here.
        assertEquals("来源:" + first.source, ((UrlEntity) urls(reasons).get(2)).url);
        reasons.performItemClick(null, 2, 2);
        popup.getContentView().findViewById(R.id.popup_itemdel_layoutdel).performClick();
        // Ten videos minus the hidden one leaves nine; the adapter count is one higher, as above.
        waitFor(() -> list.getAdapter().getCount() - 1 == 9);
        assertNotEquals(first.title, ((NewEntity) list.getAdapter().getItem(0)).title);

        // the replacement no longer offers this device anything of that source
        String page = get("api/News/GetPageVideo3?section=0&maxsn=0&devicetoken=" + PushAgent.getInstance(main).getRegistrationId());
        assertTrue(page, page.contains("\"isSuccess\":true") && page.contains("\"title\""));
        // The trailing comma stops a prefix match: for sourceid 3 the pattern "sourceid":3, does
        // not match "sourceid":31,.
        assertFalse(page.contains("\"sourceid\":" + first.sourceid + ","));
    }

    private static java.util.List<?> urls(GridView grid) throws Exception {
        // Reads the adapter's private urls field by reflection; a rename of that field makes
        // getDeclaredField throw NoSuchFieldException.
        Field f = grid.getAdapter().getClass().getDeclaredField("urls");
        f.setAccessible(true);
        return (java.util.List<?>) f.get(grid.getAdapter());
    }

    private String get(String path) throws Exception {
        // Reads the whole answer as raw text, so the checks are plain substring matches on the
        // JSON.
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
