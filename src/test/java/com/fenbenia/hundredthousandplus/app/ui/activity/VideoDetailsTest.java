/*
 * Opens the first video of the video tab in VideoDetailsActivity and checks what a logged-in user
 * and a guest can do there. The logged-in test likes, favourites and follows, leaves, reopens the
 * same row and expects all three states back. The guest test expects favourite, follow and comment
 * to open the login screen, while like, report and recommended playback still work. open() opens
 * row 0 and waits for its title; icon() names a shown drawable by its source resource.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.ui.UserSteps;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class VideoDetailsTest extends UserSteps {

    @Test
    public void likeFavouriteAndFollowAreStoredAndShownOnReopening() {
        MainActivity main = startMain("13900139000");
        // Tab 2 is the third tab, the video list; ten rows are awaited before the first item is
        // read.
        selectTab(main, 2);
        ListView list = waitForRows(main, R.id.swipe_target, 10);
        NewEntity video = (NewEntity) list.getAdapter().getItem(0);

        VideoDetailsActivity detail = open(list);
        assertEquals(video.source, text(detail.getWindow().getDecorView(), R.id.act_videodetails_tvsource));
        assertTrue(((JCVideoPlayerStandard) detail.findViewById(R.id.act_videodetails_videoplay)).isPlaying());
        awaitAnswers(detail);
        detail.findViewById(R.id.act_videodetails_layoutzan).performClick();
        // The shown like count must become the list item's ups plus exactly one.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.act_videodetails_tvlikenumber).equals(String.valueOf(video.ups + 1)));
        detail.findViewById(R.id.act_videodetails_layoutshouchang).performClick();
        waitFor(() -> icon(detail, R.id.act_videodetails_tvFavourite) == R.drawable.new_love_tabbar_selected);
        detail.findViewById(R.id.act_videodetails_rtvAttention).performClick();
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.act_videodetails_rtvAttention).equals("已关注"));
        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());
        idle(1000);

        // reopened: the content's answer and PreOpenNews3's both arrive, and both tell what is stored
        VideoDetailsActivity again = open(list);
        idle(1500);
        assertEquals(String.valueOf(video.ups + 1), text(again.getWindow().getDecorView(), R.id.act_videodetails_tvlikenumber));
        assertEquals(R.drawable.artivledetails_like, icon(again, R.id.act_videodetails_ivlike));
        assertEquals(R.drawable.new_love_tabbar_selected, icon(again, R.id.act_videodetails_tvFavourite));
        assertEquals("已关注", text(again.getWindow().getDecorView(), R.id.act_videodetails_rtvAttention));
    }

    @Test
    public void aGuestIsSentToLogInAndMayStillLikeReportAndWatchRecommended() {
        // Passing null gives the start without a login that the redirects below rely on.
        MainActivity main = startMain(null);
        selectTab(main, 2);
        ListView list = waitForRows(main, R.id.swipe_target, 10);
        VideoDetailsActivity detail = open(list);
        long videoId = ((NewEntity) list.getAdapter().getItem(0)).videosn;

        // Each of the three taps must start LoginAndRegisterActivity. next() removes one recorded
        // intent per call, so each tap is matched with its own intent.
        for (int id : new int[]{R.id.act_videodetails_layoutshouchang, R.id.act_videodetails_rtvAttention, R.id.act_videodetails_layoutpinglun}) {
            detail.findViewById(id).performClick();
            assertEquals(LoginAndRegisterActivity.class.getName(), next().getComponent().getClassName());
        }
        // The redirect leaves the favourite icon unselected.
        assertEquals(R.drawable.new_love_tabbar, icon(detail, R.id.act_videodetails_tvFavourite));

        // a like belongs to the device
        String likes = text(detail.getWindow().getDecorView(), R.id.act_videodetails_tvlikenumber);
        detail.findViewById(R.id.act_videodetails_layoutzan).performClick();
        waitFor(() -> icon(detail, R.id.act_videodetails_ivlike) == R.drawable.artivledetails_like);
        // The count shown before the tap is parsed, and the tap must raise it by one, e.g. "5"
        // becomes "6".
        assertEquals(String.valueOf(Long.parseLong(likes) + 1), text(detail.getWindow().getDecorView(), R.id.act_videodetails_tvlikenumber));

        // the report is about this video (type 2)
        detail.findViewById(R.id.act_videodetails_tvReport).performClick();
        Intent report = next();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // Extras are read with 0 as default, so a missing type or newsid fails the comparison.
        assertEquals(2, report.getIntExtra("type", 0));
        assertEquals(videoId, report.getLongExtra("newsid", 0));

        // a recommended video plays on this page
        ListView recommended = (ListView) detail.findViewById(R.id.act_videodetails_lvrecommend);
        NewEntity other = (NewEntity) recommended.getAdapter().getItem(0);
        // The recommended item's newssn must differ from the open video's videosn, so a different
        // video is played.
        assertNotEquals(videoId, other.newssn);
        idle(1000);
        recommended.performItemClick(row(recommended, 0), 0, 0);
        // The recommended video replaces the content on this same page, seen when the content text
        // becomes its title.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.act_videodetails_tvcontent).equals(other.title));
    }

    private VideoDetailsActivity open(ListView list) {
        // The row view comes from row() so the click carries a real child view for position 0.
        list.performItemClick(row(list, 0), 0, 0);
        VideoDetailsActivity detail = (VideoDetailsActivity) follow();
        NewEntity video = (NewEntity) list.getAdapter().getItem(0);
        // Waits until the content text equals the clicked item's title, so callers always receive
        // a loaded page.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.act_videodetails_tvcontent).equals(video.title));
        return detail;
    }

    private Intent next() {
        // Takes the next activity intent Robolectric recorded; each call returns a different one,
        // or null when none is left.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int icon(VideoDetailsActivity activity, int id) {
        // Names the shown drawable by the resource id it was created from, so icons compare
        // directly with R.drawable constants.
        return Shadows.shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
