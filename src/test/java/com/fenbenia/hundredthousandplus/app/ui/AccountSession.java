package com.fenbenia.hundredthousandplus.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.AppTest;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.activity.LoginAndRegisterActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.MainActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The account screens' tests: the app started as a user starts it, and the Me tab's way to the login screen. */
public abstract class AccountSession extends AppTest {

    private ActivityController<MainActivity> home;
    private boolean homeCovered;

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
    }

    /** A returning guest starts the app from the launcher and reaches the home tabs. */
    protected MainActivity startApp() {
        prefs().edit().putInt("isfirst", 1).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        home = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        return home.get();
    }

    /** Back on the home screen once the screens opened over it are gone: it resumes, as the host resumes it. */
    protected void backHome() {
        if (homeCovered) {
            home.pause().resume();
            homeCovered = false;
            settle();
        }
    }

    /**
     * A main tab chosen (0 home, 3 Me). The host's TabHost keeps the tab views out of the TabWidget, where
     * they take no taps: the tab is chosen as a tap on it chooses it.
     */
    protected void tab(MainActivity main, int index) {
        backHome();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        settle();
    }

    /** Me tab: the row of that id tapped, then the screen it starts. */
    protected Activity fromMe(MainActivity main, int row) {
        tab(main, 3);
        click(main.findViewById(row));
        homeCovered = true;
        return follow();
    }

    protected LoginAndRegisterActivity openLogin(MainActivity main) {
        return (LoginAndRegisterActivity) fromMe(main, R.id.frag_setting_layoutuserinfo);
    }

    /** The app started, the user logs in from the Me tab with phone and password. */
    protected MainActivity loggedIn(String phone, String pwd) {
        MainActivity main = startApp();
        Activity login = openLogin(main);
        logIn(login, phone, pwd);
        waitFor(login::isFinishing);
        return main;
    }

    /** Me › 账号管理. */
    protected Activity accountManage(MainActivity main) {
        return fromMe(main, R.id.frag_setting_rlayoutaccountmanage);
    }

    /** Me › 账号管理 › 账号绑定. */
    protected Activity bindings(MainActivity main) {
        Activity manage = accountManage(main);
        click(manage.findViewById(R.id.act_accountmanage_rLayoutBindOnAccount));
        return follow();
    }

    /** Whether this phone and password log in, tried on the login screen a login-gated action opens. */
    protected boolean logsIn(String phone, String pwd) {
        prefs().edit().remove("userid").commit();
        ShadowToast.reset();
        Activity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginAndRegisterActivity.class));
        logIn(login, phone, pwd);
        waitFor(() -> login.isFinishing() || "手机号或密码错误".equals(toast()));
        return login.isFinishing() && prefs().getInt("userid", -1) > 0;
    }

    /** Types the phone and password on the login tab and taps 登录. */
    protected void logIn(Activity login, String phone, String pwd) {
        type(login, R.id.frag_login_etaccount, phone);
        type(login, R.id.frag_login_etpwd, pwd);
        click(login.findViewById(R.id.frag_login_layoutlogin));
    }

    protected void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A tap, half a second after the last one (the app drops taps closer than that). */
    protected void click(View v) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible TextViews under v, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The visible view under root whose text is exactly this. */
    protected static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The section tabs of the home page, its tab chosen. */
    protected List<String> homeTabs(MainActivity main) {
        tab(main, 0);
        return texts(main.findViewById(R.id.frag_homepage_tl1));
    }
}
