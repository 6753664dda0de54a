package com.fenbenia.hundredthousandplus.app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.AppTest;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.MainActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.WelcomeActivity;
import com.fenbenia.hundredthousandplus.app.ui.fragment.HomePageFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.HomePage_Fragment.NewsFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.fail;

/** Steps of the home-feed tests: the app started from its launcher, the home feed, a row opened as a user taps it. */
public abstract class HomeSteps extends AppTest {

    /** Storage was granted to the app earlier (the home screen asks for it otherwise). */
    @Before
    public void freshStart() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
    }

    /** A returning guest starts the app from the launcher and reaches the home screen. */
    protected MainActivity startAsGuest() {
        prefs().edit().putInt("isfirst", 1).commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return (MainActivity) follow();
    }

    /** A returning user (what a login leaves in "userinfo") starts the app; the splash signs them in again. */
    protected MainActivity startAs(int userid, String phone) {
        prefs().edit().putInt("isfirst", 1).putInt("userid", userid).putString("phone", phone).putString("pwd", "123456").commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return (MainActivity) follow();
    }

    /** The list of a home section once its first page is shown. */
    protected ListView feed(MainActivity main, String section) {
        ListView[] list = new ListView[1];
        waitFor(() -> (list[0] = findFeed(main, section)) != null && list[0].getAdapter().getCount() > 1);
        return list[0];
    }

    private static ListView findFeed(MainActivity main, String section) {
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            if (!(home instanceof HomePageFragment)) continue;
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f instanceof NewsFragment && f.getView() != null
                        && section.equals(f.getArguments().getString("fragment_index"))) {
                    ListView list = f.getView().findViewById(R.id.swipe_target);
                    return list.getAdapter() == null ? null : list;
                }
            }
        }
        return null;
    }

    /** The newssn of each row (the footer left out). */
    protected static List<Long> rows(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((NewEntity) list.getAdapter().getItem(i)).newssn);
        }
        return ids;
    }

    /** Taps the row of this item and returns the screen it opens. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(ListView list, long newssn) {
        int position = rows(list).indexOf(newssn);
        if (position < 0) fail("no row " + newssn + " in " + rows(list));
        idle(600);   // taps further apart than the app's double-tap guard
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
        return (T) follow();
    }

    /** Waits until the article's content is shown. */
    protected ArticleDetailsActivity shown(ArticleDetailsActivity article) {
        waitFor(() -> article.findViewById(R.id.act_details_sv).getVisibility() == View.VISIBLE);
        return article;
    }

    /**
     * Like waitFor, but the clock moves on by a frame (16 ms) at a time, as a device's clock does while it works:
     * the pull-to-refresh header scrolls by a task that reposts itself at once until its time is up, which a
     * looper idled at a standing clock would run for ever.
     */
    protected void waitRunning(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out");
                if (!frame()) Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app run for this long, frame by frame (see waitRunning). */
    protected static void idle(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) frame();
    }

    /** One frame: the clock moves on 16 ms and the tasks then due run; false when none was. */
    private static boolean frame() {
        ShadowPausedLooper looper = (ShadowPausedLooper) Shadows.shadowOf(Looper.getMainLooper());
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        boolean ran = false;
        for (int i = 0; i < 50 && !looper.isIdle(); i++) {
            looper.runOneTask();
            ran = true;
        }
        return ran;
    }

    /** The texts shown in a view tree. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** A request to the replacement, as another client of the server would send it; the answer's text. */
    protected String call(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "api/" + pathAndQuery).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
