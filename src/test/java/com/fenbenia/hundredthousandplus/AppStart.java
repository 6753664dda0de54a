package com.fenbenia.hundredthousandplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.ui.activity.MainActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import newsserver.NewsServer;

/**
 * The start command: the news server's replacement up, the app pointed at it, the Application built and
 * WelcomeActivity launched as the launcher does; the main looper then runs on its own (no clicks) until
 * MainActivity shows or the app waits for its user for 10 s. Each screen shown is written to
 * target/screens as a PNG and a text file of the texts on it. -Dreturning=true starts as a returning user
 * (the guide already seen).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        NewsServer server = NewsServer.start();
        AppHelper.APPURL = server.url();
        if (Boolean.getBoolean("returning")) {
            RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putInt("isfirst", 1).commit();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        int n = 0;
        long idleSince = System.currentTimeMillis();
        while (!(screen instanceof MainActivity) && System.currentTimeMillis() - idleSince < 10000) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                save(screen, new File(dir, (++n) + "-" + screen.getClass().getSimpleName()));
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                idleSince = System.currentTimeMillis();
            }
        }
        // 2 s on the clock and in real time too: the server's answers arrive on their own threads.
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        save(screen, new File(dir, (++n) + "-" + screen.getClass().getSimpleName()));
        System.out.println("Start ended on " + screen.getClass().getSimpleName() + "; screens in " + dir.getAbsolutePath());
        server.stop();
    }

    private static void save(Activity activity, File base) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(base.getPath() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter texts = new PrintWriter(base.getPath() + ".txt", "UTF-8")) {
            writeTexts(root, texts);
        }
    }

    private static void writeTexts(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) writeTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
