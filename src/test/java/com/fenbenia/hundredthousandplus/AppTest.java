package com.fenbenia.hundredthousandplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

import static org.junit.Assert.fail;

/** Base of the app's tests: the news server's replacement on 127.0.0.1, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    protected NewsServer server;

    @Before
    public void startServer() throws Exception {
        server = NewsServer.start();
        AppHelper.APPURL = server.url();
        forgetTaps();
    }

    /** ClickUtils' last-click time is static and outlives a test in the host, whose clock starts again: no tap is recent. */
    protected static void forgetTaps() {
        try {
            java.lang.reflect.Field last = ClickUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run, with the clock moving, until the condition holds (at most 20 s). */
    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out");
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the requests a page sent through its own client (its field retrofit) are answered, as a user
     * waits for a page to load: a later answer, such as PreOpenNews3's, would set back what a tap changed.
     */
    protected void awaitAnswers(Activity page) {
        try {
            java.lang.reflect.Field field = page.getClass().getDeclaredField("retrofit");
            field.setAccessible(true);
            okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) ((retrofit2.Retrofit) field.get(page)).callFactory();
            waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next Activity that the app starts, and starts it as the host does. */
    protected Activity follow() {
        final Intent[] next = new Intent[1];
        // intents without a component (the system's permission request) are not screens of the app
        waitFor(() -> (next[0] = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return launch(next[0]);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
