package com.fenbenia.hundredthousandplus.app.ui.fragment;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.AppTest;
import com.fenbenia.hundredthousandplus.app.ui.activity.MainActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.WelcomeActivity;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;

/**
 * Steps shared by the tests of the Me tab's screens: the app started from its launcher with demo user 1
 * signed in (as a stored login restarts it), the Me tab opened, taps, and requests that another client of
 * the news server makes ("elsewhere").
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class MeTab extends AppTest {

    protected MainActivity main;
    protected SettingFragment me;

    /** Starts the app from its launcher as returning user 1 (the stored login): the home tab shows. */
    protected MainActivity startApp() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit()
                .putInt("isfirst", 1).putInt("userid", 1).putString("phone", "13800138000").putString("pwd", "123456")
                .commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        main = (MainActivity) follow();
        return main;
    }

    /** Opens the Me tab (starting the app first if it is not running). */
    protected SettingFragment openMeTab() {
        if (main == null) {
            startApp();
        }
        // The tab bar's tap: under the host TabHost's indicators do not dispatch, so select as the tap does.
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("我的") != null);
        me = (SettingFragment) main.getSupportFragmentManager().findFragmentByTag("我的");
        waitFor(() -> me.getView() != null && text(me.getView()).contains("余额"));
        return me;
    }

    /** The shown list that shows this text. */
    protected static ListView listShowing(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof ListView && text(root).contains(text)) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView l = listShowing(((ViewGroup) root).getChildAt(i), text);
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The position of the shown row of a list that shows this text. */
    protected static int rowShowing(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** A user's tap, half a second after the last one (the app ignores faster double taps). */
    protected void tap(View view) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view and returns the screen it opens. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(View view) {
        tap(view);
        return (T) follow();
    }

    /** The user leaves a screen opened for a result by its back button; the screen below gets the result. */
    protected void back(Activity screen, int backButton, Activity below) {
        tap(screen.findViewById(backButton));
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = Shadows.shadowOf(screen);
        Shadows.shadowOf(below).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of a list (position counts header rows). */
    protected void tapRow(ListView list, int position) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        list.performItemClick(rowView(list, position), position, list.getItemIdAtPosition(position));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on a row of a list: the list's long-click listener gets the row. */
    protected void longPressRow(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, position), position,
                list.getItemIdAtPosition(position));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user drags a list up (a finger moving 600 px up) and lets go: the list reports a scroll ending. */
    protected void dragUp(ListView list) {
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        int y = list.getHeight() - 50;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y - 100 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 600, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user pauses for half a second: the app runs (its requests are answered). */
    protected void pause() {
        for (int i = 0; i < 5; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static View rowView(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    /** The texts shown in a view tree, one a line. */
    protected static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The shown view whose text is exactly this. */
    protected static View withText(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** A request to the news server made by another client (not this app's screens); its "data". */
    protected Object request(String path, Object... params) {
        try {
            StringBuilder url = new StringBuilder(server.url() + "api/" + path);
            for (int i = 0; i + 1 < params.length; i += 2) {
                url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
                Map<?, ?> answer = new Gson().fromJson(s.useDelimiter("\\A").next(), Map.class);
                if (!Boolean.TRUE.equals(answer.get("isSuccess"))) {
                    throw new AssertionError(path + ": " + answer.get("errorMessage"));
                }
                return answer.get("data");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A news item of the home section 推荐's first page by its title, as the server lists it (bean field names). */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> item(String title) {
        for (Map<String, Object> m : (List<Map<String, Object>>) request("News/GetPageNews3", "section", "推荐", "maxsn", 0)) {
            if (title.equals(m.get("title"))) {
                return m;
            }
        }
        throw new AssertionError("no item " + title);
    }

    protected static long number(Map<String, Object> m, String key) {
        return ((Number) m.get(key)).longValue();
    }
}
