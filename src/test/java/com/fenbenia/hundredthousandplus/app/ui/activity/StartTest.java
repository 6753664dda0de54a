/*
 * Drives the app's start-up under Robolectric. Each test seeds the shared "userinfo" preferences,
 * builds WelcomeActivity, and checks which activity follow() yields next. It then checks what ends
 * up in those preferences or in the test server's records. The first test walks the splash, the
 * guide and interest selection on an empty store. Later tests set "isfirst" to 1 to skip the
 * guide, and the stored user id, phone and password, or openid pick the re-login path. The last
 * test replays the service intent queued at start into CrashService and expects an uncaught
 * exception in the server's crash log.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.AppTest;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.fragment.HomePageFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.ProfitFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.SettingFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.VideoFragment;
import com.fenbenia.hundredthousandplus.app.ui.service.CrashService;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash, the guide, interest selection and MainActivity's tabs. */
public class StartTest extends AppTest {

    /**
     * Read and written by the tests and, through the same name and mode 0 (private), by the app
     * itself. Seeding it before WelcomeActivity is built is what selects each start-up path below.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);

    @Test
    public void firstLaunchShowsTheAdThenTheGuideWhoseLastPageOpensInterestSelection() {
        // setup() runs create, start and resume, but the ad layout only becomes visible later, so
        // the visibility is awaited before the ad image and text are read.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> welcome.findViewById(R.id.act_welcome_layout).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) welcome.findViewById(R.id.act_welcome_ivad)).getDrawable());
        assertEquals("阅读、转发，也能赚收益", ((TextView) welcome.findViewById(R.id.act_welcome_tvadtext2)).getText().toString());

        // The activity's class name is the assertion message, so a wrong screen reports which one
        // actually opened.
        Activity guide = follow();
        assertTrue(guide.getClass().getName(), guide instanceof GuidePageActivity);
        ((ViewPager) guide.findViewById(R.id.act_guidepage_vp)).setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        guide.findViewById(R.id.page_3_btn).performClick();
        assertTrue(follow() instanceof InterestSelectionActivity);
        // Reaching interest selection leaves isfirst at 1, the same value the later-launch tests
        // seed to skip the guide.
        assertEquals(1, prefs.getInt("isfirst", 0));
    }

    @Test
    public void interestSelectionSavesTheChoiceAndOpensMain() throws Exception {
        Activity interests = launch(new Intent(RuntimeEnvironment.getApplication(), InterestSelectionActivity.class));
        TagFlowLayout keywords = interests.findViewById(R.id.act_invitestselection_tflayout);
        ViewGroup sources = interests.findViewById(R.id.act_interestselection_vp);
        // The keyword tags and the first page of the source grid fill asynchronously. All three
        // counts must be non-zero before anything is clicked.
        waitFor(() -> keywords.getChildCount() > 0 && sources.getChildCount() > 0 && ((ViewGroup) sources.getChildAt(0)).getChildCount() > 0);

        // Tag 1, the second keyword, is the one chosen.
        keywords.getChildAt(1).performClick();
        GridView grid = (GridView) sources.getChildAt(0);
        forgetTaps();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The label is read from the tag's first child so the saved keyword can be compared with
        // what the user saw.
        String keyword = ((TextView) ((ViewGroup) keywords.getChildAt(1)).getChildAt(0)).getText().toString();
        interests.findViewById(R.id.act_interestselection_tvSubmit).performClick();

        assertTrue(follow() instanceof MainActivity);
        // Exactly one recommendation record is expected, carrying the chosen keyword and a
        // non-empty source id list.
        List<Map<String, String>> saved = server.recommendData();
        assertEquals(1, saved.size());
        assertEquals(keyword, saved.get(0).get("keywords"));
        assertFalse(saved.get(0).get("sourceids").isEmpty());
    }

    @Test
    public void laterLaunchOpensMainWhoseFourTabsShowTheirFragments() {
        // commit() writes synchronously, so the value is in place before WelcomeActivity reads it.
        prefs.edit().putInt("isfirst", 1).commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity main = (MainActivity) follow();

        TabWidget tabs = main.findViewById(android.R.id.tabs);
        String[] labels = {"首页", "收益", "视频", "我的"};
        Class<?>[] fragments = {HomePageFragment.class, ProfitFragment.class, VideoFragment.class, SettingFragment.class};
        assertEquals(4, tabs.getTabCount());
        // Tabs are visited from last to first, so the first tab's fragment is checked after
        // another fragment has replaced it, not merely because it shows at start.
        for (int i = 3; i >= 0; i--) {
            View tab = tabs.getChildTabViewAt(i);
            assertEquals(labels[i], ((TextView) tab.findViewById(R.id.v_main_tabfooter_tvtext)).getText().toString());
            tab.performClick();
            shadowOf(getMainLooper()).idle();
            // contentLayout holds the current tab's fragment, which must be of the tab's class and
            // visible.
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
            assertTrue(labels[i], fragments[i].isInstance(shown) && shown.isVisible());
        }
    }

    @Test
    public void storedPhoneAccountIsLoggedInAgainAndItsProfileStored() {
        // A user id with a phone and password selects the phone re-login. The stored nickname
        // differs from the server's, so the new nickname and invite code prove the profile was
        // refreshed.
        prefs.edit().putInt("isfirst", 1).putInt("userid", 1).putString("phone", "13800138000").putString("pwd", "123456")
                .putString("nickname", "old name").commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(follow() instanceof MainActivity);
        assertEquals(1, prefs.getInt("userid", 0));
        assertEquals("本站小编", prefs.getString("nickname", ""));
        assertEquals("SWJ001", prefs.getString("invitecode", ""));
    }

    @Test
    public void storedThirdPartyAccountIsLoggedInAgainAndItsProfileStored() {
        // logintype 0 with an openid selects the third-party re-login. The nickname is replaced by
        // the server's, while the openid is kept.
        prefs.edit().putInt("isfirst", 1).putInt("userid", 2).putInt("logintype", 0).putString("openid", "qq-demo-2")
                .putString("nickname", "QQ name").putString("sex", "男").commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(follow() instanceof MainActivity);
        assertEquals(2, prefs.getInt("userid", 0));
        assertEquals("热心读者", prefs.getString("nickname", ""));
        assertEquals("qq-demo-2", prefs.getString("openid", ""));
    }

    @Test
    public void storedThirdPartyAccountWhoseLoginIsRefusedContinuesAsGuest() {
        // An empty openid gets the login refused, and the app then stores userid -1.
        prefs.edit().putInt("isfirst", 1).putInt("userid", 2).putInt("logintype", 0).putString("openid", "").commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(follow() instanceof MainActivity);
        assertEquals(-1, prefs.getInt("userid", 0));
    }

    @Test
    public void storedAccountWhosePasswordNoLongerMatchesContinuesAsGuest() {
        // A rejected password leaves userid -1 and the nickname empty. The default "x" tells an
        // empty stored value apart from a missing key.
        prefs.edit().putInt("isfirst", 1).putInt("userid", 1).putString("phone", "13800138000").putString("pwd", "wrong").commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(follow() instanceof MainActivity);
        assertEquals(-1, prefs.getInt("userid", 0));
        assertEquals("", prefs.getString("nickname", "x"));
    }

    @Test
    public void aCrashAfterTheSplashIsReportedToTheServer() throws Exception {
        // isfirst is not seeded here; only the user id matters, since the crash log is tagged with
        // it.
        prefs.edit().putInt("userid", 1).commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // WelcomeActivity must have started a service, and its intent is replayed into
        // CrashService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The default uncaught handler is saved and restored in finally, so any handler installed
        // while CrashService runs does not outlive this test.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Robolectric.buildService(CrashService.class, started).create().startCommand(0, 1);
            // Throwing on a separate thread sends the exception to the default handler instead of
            // failing the test. join() waits until that handling is done.
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash for the report");
            });
            crashing.start();
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // One log is expected, tagged with user id "1" as a string and containing the thrown
        // message.
        List<Map<String, String>> logs = server.crashLogs();
        assertEquals(1, logs.size());
        assertEquals("1", logs.get(0).get("userid"));
        assertTrue(logs.get(0).get("log").contains("crash for the report"));
    }
}
