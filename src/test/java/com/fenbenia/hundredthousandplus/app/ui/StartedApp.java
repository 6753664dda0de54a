package com.fenbenia.hundredthousandplus.app.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.AppTest;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.ui.activity.MainActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.WelcomeActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Steps shared by the earnings, withdrawal, invitation and red-packet tests: the app started as a user starts it. */
public abstract class StartedApp extends AppTest {

    /** Main as the host runs it, for taking it to the background and back. */
    private ActivityController<MainActivity> mainScreen;

    /**
     * The host keeps the app's statics from test to test: a fresh process forgets a red packet shown in an earlier one.
     */
    @Before
    public void freshProcess() {
        AppHelper.LOGINHONGBAO = false;
    }

    /**
     * A returning user of this phone account (and no other account stored): the launcher opens Welcome, which logs
     * it in again and opens Main.
     */
    protected MainActivity start(int userid, String phone) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().clear().putInt("isfirst", 1)
                .putInt("userid", userid).putString("phone", phone).putString("pwd", "123456").commit();
        return launcher();
    }

    /** A returning guest (the guide already seen). */
    protected MainActivity startAsGuest() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putInt("isfirst", 1).commit();
        return launcher();
    }

    /** Welcome as the launcher opens it, up to Main; what an earlier start left asked for is forgotten. */
    private MainActivity launcher() {
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop it
        }
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        mainScreen = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        return mainScreen.get();
    }

    /**
     * Selects a tab of Main (0 home, 1 earnings, 2 video, 3 me). Robolectric's TabHost keeps the tab views out of the
     * TabWidget, without its click listeners, so this selects as TabWidget does on a tap.
     */
    protected void mainTab(MainActivity main, int i) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(i);
        waitFor(() -> true);
    }

    /** Main behind the next screen it opened, which the host starts. */
    protected android.app.Activity coverMain() {
        mainScreen.pause().stop();
        return follow();
    }

    /** Main in front again once the screen over it has finished. */
    protected void backToMain() {
        mainScreen.restart().start().resume();
        waitFor(() -> true);
    }

    /** A user's pause between two taps: the app's double-tap guard lets the next one through. */
    protected void aMomentLater() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The texts a list (or any view group) shows, its children separated by '|'. */
    protected static String rows(View list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            texts(((ViewGroup) list).getChildAt(i), sb);
            sb.append('|');
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }
}
