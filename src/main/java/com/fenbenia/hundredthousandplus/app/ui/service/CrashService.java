/*
 * Keeps its state in static fields so the one process-wide handler can reach the latest started
 * instance, token and user id. onStartCommand records these values and installs the handler once.
 * onDestroy clears the instance, so a crash after the service stops goes only to the previous
 * handler. On a crash the handler builds a text report, uploads it with a bounded wait, and then
 * passes the crash on.
 */
package com.fenbenia.hundredthousandplus.app.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Crash reporting: installs a default uncaught-exception handler that sends the crash log
 * ("crash.log", with the extras "token" and "userid") to the server's WriteLog, stops this
 * service, then lets the previous handler end the process.
 */
public class CrashService extends Service {

    /**
     * The longest time the crashing thread waits for the upload, 10 s, before the previous handler
     * runs.
     */
    private static final long SEND_TIMEOUT_MS = 10000;

    // One handler per process, whichever instance of the service installed it.
    private static CrashService current;
    private static String token;
    /**
     * Set to -1 when the start intent lacks "userid", and 0 before any start.
     */
    private static int userId;
    private static Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Without this guard a second start would store this class's own handler as previousHandler,
     * and the handler would then call itself without end.
     */
    private static boolean installed;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        current = this;
        // On a null intent the token and user id from an earlier start are kept.
        if (intent != null) {
            token = intent.getStringExtra("token");
            userId = intent.getIntExtra("userid", -1);
        }
        if (!installed) {
            installed = true;
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    // Read once into a local so that onDestroy clearing current cannot turn it
                    // null between the check and the calls.
                    CrashService service = current;
                    if (service != null) {
                        service.sendLog(service.buildLog(thread, ex));
                        service.stopSelf();
                    }
                    // Passing on to the earlier handler, usually the platform's, lets the process
                    // end as normal; with no earlier handler, only the trace is printed.
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(thread, ex);
                    } else {
                        ex.printStackTrace();
                    }
                }
            });
        }
        // The system does not restart the service if it is killed; the static handler stays
        // installed either way.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the instance still registered clears the field, so an older instance being
        // destroyed does not drop a newer one.
        if (current == this) {
            current = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Writes header lines for time, app version, device model, Android release and thread name,
     * then the full stack trace with its causes.
     */
    private String buildLog(Thread thread, Throwable ex) {
        StringWriter text = new StringWriter();
        PrintWriter writer = new PrintWriter(text);
        // A fixed locale keeps the timestamp format the same whatever the device settings are.
        writer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        writer.println("version: " + NetworkUtils.getVersion(this));
        writer.println("model: " + NetworkUtils.getPhoneModel() + ", android " + NetworkUtils.getVersionRelease());
        writer.println("thread: " + thread.getName());
        ex.printStackTrace(writer);
        writer.flush();
        return text.toString();
    }

    /**
     * Posts the log as the multipart file "crash.log" on a worker thread (the crash may be on
     * the main thread, where network calls are refused) and waits for it a bounded time.
     */
    private void sendLog(final String log) {
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same cache file is overwritten on each crash, so it only holds the
                    // latest log.
                    File file = new File(getCacheDir(), "crash.log");
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(log.getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                    // execute is synchronous: this worker thread blocks until the server answers
                    // or the call fails.
                    ApiService api = AppHelper.getRetrofit(CrashService.this, "User/", 0, false).create(ApiService.class);
                    api.writeLog(token, NetworkUtils.getPhoneModel(), NetworkUtils.getVersionRelease(), userId,
                            RequestBody.create(MediaType.parse("multipart/form-data"), file)).execute();
                } catch (Exception e) {
                    // Any failure, whether I/O or network, is only printed, so the crash still
                    // reaches the previous handler.
                    e.printStackTrace();
                }
            }
        });
        sender.start();
        try {
            // Waits at most SEND_TIMEOUT_MS; a slower upload is left running while the handler
            // moves on, and it may be cut off when the process ends.
            sender.join(SEND_TIMEOUT_MS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of losing it.
            Thread.currentThread().interrupt();
        }
    }
}
