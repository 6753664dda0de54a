package com.fenbenia.hundredthousandplus.app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.AppTest;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.activity.WelcomeActivity;
import com.fenbenia.hundredthousandplus.app.ui.fragment.HomePageFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Steps a user takes to reach the screens: start the app (returning, as a guest or signed in), the main tabs, the home tabs. */
public abstract class ChannelSteps extends AppTest {

    /**
     * The app started from its launcher by a returning user: a guest (0) or demo user 1 / 2 signed in earlier,
     * who granted the storage and camera permissions on an earlier run.
     */
    protected Activity startApp(int userid) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        android.content.SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("userinfo", 0).edit().putInt("isfirst", 1);
        if (userid > 0) {
            prefs.putInt("userid", userid).putString("phone", userid == 1 ? "13800138000" : "13900139000").putString("pwd", "123456");
        }
        prefs.commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return follow();
    }

    /**
     * Taps a tab of the main screen: 0 home, 1 earnings, 2 video, 3 me. (The host's TabHost keeps the
     * indicators outside the TabWidget, without its click listener: the tap selects the tab as that listener does.)
     */
    protected void mainTab(Activity main, int tab) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        waitFor(() -> true);
    }

    /** The titles of the home tabs. */
    protected List<String> homeTabs(Activity main) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.frag_homepage_tl1)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** Taps the home tab with this title. */
    protected void homeTab(Activity main, String title) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.frag_homepage_tl1)).getChildAt(0);
        strip.getChildAt(homeTabs(main).indexOf(title)).performClick();
        waitFor(() -> true);
    }

    /** The page of the home tab on screen. */
    protected Fragment shownHomePage(Activity main) {
        for (Fragment top : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (top instanceof HomePageFragment) {
                for (Fragment page : top.getChildFragmentManager().getFragments()) {
                    if (page.getUserVisibleHint()) {
                        return page;
                    }
                }
            }
        }
        throw new AssertionError("no home page shown");
    }

    /** A second of the user's time passes (a tap after it is not a double tap). */
    protected void aMomentLater() {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Waits for the next Activity the app starts and starts it as the host does, keeping its controller (for pause/resume). */
    protected ActivityController<? extends Activity> followController() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
