package com.fenbenia.hundredthousandplus.app.ui.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.Map;
import java.util.HashMap;

/**
 * Countdown on a "send code" button.
 */
public class CountdownUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<TextView, Runnable> running = new HashMap<TextView, Runnable>();

    /**
     * Disables the view and shows String.format(fmt, remaining) once a second from seconds down
     * to 1, then shows doneText and enables the view again. A new countdown on the same view
     * replaces the one still running.
     */
    public static void timer(final TextView view, final String doneText, final String fmt, final int seconds) {
        Runnable old = running.remove(view);
        if (old != null) {
            handler.removeCallbacks(old);
        }
        view.setEnabled(false);
        view.setText(String.format(fmt, seconds));
        Runnable tick = new Runnable() {
            private int remaining = seconds;

            @Override
            public void run() {
                remaining--;
                if (remaining > 0) {
                    view.setText(String.format(fmt, remaining));
                    handler.postDelayed(this, 1000);
                } else {
                    running.remove(view);
                    view.setText(doneText);
                    view.setEnabled(true);
                }
            }
        };
        running.put(view, tick);
        handler.postDelayed(tick, 1000);
    }
}
