package com.fenbenia.hundredthousandplus.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.AppTest;
import com.fenbenia.hundredthousandplus.app.ui.activity.MainActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.WelcomeActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertTrue;

/** Steps of a user shared by the video and star tests: the app's start, tabs, lists. */
public abstract class UserSteps extends AppTest {

    /**
     * Starts the app from the launcher as a returning user: a guest (phone null) or a signed-in demo
     * account, whose stored login the splash renews as the app does; ends on MainActivity.
     */
    protected MainActivity startMain(String phone) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putInt("isfirst", 1);
        if (phone != null) {
            editor.putInt("userid", "13800138000".equals(phone) ? 1 : 2).putString("phone", phone).putString("pwd", "123456");
        }
        editor.commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Activity main = follow();
        assertTrue(main.getClass().getName(), main instanceof MainActivity);
        // the storage permission MainActivity asks for is the host's dialog, not a screen of the app
        Intent asked = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (asked != null && asked.getComponent() == null) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return (MainActivity) main;
    }

    /** Selects a bottom tab as a tap on it does (the host's TabHost keeps the indicators itself). */
    protected void selectTab(MainActivity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        idle(0);
    }

    /** Waits until the list shows at least n rows of its adapter, and returns it. */
    protected ListView waitForRows(final Activity activity, final int listId, final int n) {
        waitFor(() -> {
            ListView list = (ListView) activity.findViewById(listId);
            return list != null && list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= n;
        });
        return (ListView) activity.findViewById(listId);
    }

    /** The row on screen at this position (header rows counted), the list laid out on a phone's screen. */
    protected View row(ListView list, int position) {
        list.setSelection(position);
        layOut(list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls to the end of the list and lets the scroll come to rest, as a user's fling does. */
    protected void scrollToEnd(AbsListView list) throws Exception {
        list.setSelection(list.getCount() - 1);
        layOut(list);
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * A pull-to-refresh released past its threshold: the frame hands the refresh to its handler. (The
     * frame's own header animation posts itself until its scroller ends, which a paused clock never
     * reaches, so the pull's gesture is not replayed.)
     */
    protected void pullToRefresh(PtrFrameLayout frame) throws Exception {
        Field f = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        f.setAccessible(true);
        ((PtrHandler) f.get(frame)).onRefreshBegin(frame);
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Lets the main looper run for the given time (and any answers in flight arrive). */
    protected void idle(long millis) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first visible TextView below root showing exactly this text, or null. */
    protected static View byText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
