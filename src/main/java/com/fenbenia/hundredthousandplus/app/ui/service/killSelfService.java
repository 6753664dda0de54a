package com.fenbenia.hundredthousandplus.app.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

/**
 * Ends the app's process a moment after the last screen of an article opened from outside has
 * closed (extra "PackageName": the package whose process is ended, this app's).
 */
public class killSelfService extends Service {

    private static final long DELAY_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String packageName = intent == null ? null : intent.getStringExtra("PackageName");
        if (packageName != null && !packageName.equals(getPackageName())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
                Process.killProcess(Process.myPid());
            }
        }, DELAY_MS);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
