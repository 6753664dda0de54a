/*
 * Works in three steps. checkUpdate reads the stored version and URL into fields, and
 * downloadPackage uses those fields to fetch the file on a new thread, so checkUpdate must run
 * first. update then starts the installer for the file that a successful download recorded, and
 * does nothing before that. Progress and completion are posted through a main-looper Handler.
 */
package com.fenbenia.hundredthousandplus.app.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fenbenia.hundredthousandplus.app.api.AppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App update: compares the version stored at splash ("versionnum", "apk" in "userinfo") with the
 * installed one, downloads the package and hands it to the installer. Callbacks run on the main
 * thread.
 */
public class AppUpdater {

    public interface UpdateCallback {
        void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo);

        void downloadCompleted(Boolean success, CharSequence errorMsg);

        void downloadCanceled();

        void downloadProgressChanged(int progress);
    }

    private final Context context;
    private final UpdateCallback callback;
    /**
     * Bound to the main looper, so callback methods can touch views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String versionNum;
    private String apkUrl;
    /**
     * Set only after a download completes, and read by update.
     */
    private File apkFile;

    public AppUpdater(Context context, UpdateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Reports whether the stored version is newer than the installed one and has a package URL.
     */
    public void checkUpdate() {
        SharedPreferences prefs = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        versionNum = prefs.getString("versionnum", "");
        apkUrl = prefs.getString("apk", "");
        // Empty stored values, the defaults, mean no update. For example, stored "2.10" against
        // installed "2.9" compares 10 > 9, so hasUpdate is true.
        boolean hasUpdate = versionNum.length() > 0 && apkUrl.length() > 0
                && compareVersions(versionNum, NetworkUtils.getVersion(context)) > 0;
        callback.checkUpdateCompleted(hasUpdate, hasUpdate ? AppHelper.VersionContext : "已是最新版本");
    }

    /**
     * Downloads the package on a worker thread into the app's external files dir
     * (swj[version].apk), reporting the progress in percent.
     */
    public void downloadPackage() {
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files dir is used instead.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // For example, versionNum "2.10" gives swj2.10.apk; a retry of the same version overwrites
        // it.
        final File file = new File(dir, "swj" + versionNum + ".apk");
        // Copied into a local so the thread uses the URL known now, even if checkUpdate runs again
        // during the download.
        final String url = apkUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // Any status other than 200 counts as a failure, and the catch below deletes
                    // the file.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("HTTP " + conn.getResponseCode());
                    }
                    // This is -1 when the server sends no length; progress is then never posted
                    // and the completeness check is skipped.
                    long total = conn.getContentLength();
                    long done = 0;
                    int lastProgress = -1;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) {
                                // Multiplying before dividing keeps integer precision: 4,500,000
                                // of 9,000,000 bytes gives 50. Long arithmetic avoids overflow on
                                // large files.
                                int progress = (int) (done * 100 / total);
                                // Posts only when the percentage changes, at most 101 times,
                                // rather than once per 8 KB block.
                                if (progress != lastProgress) {
                                    lastProgress = progress;
                                    postProgress(progress);
                                }
                            }
                        }
                    } finally {
                        // Closing in finally releases both streams even when a read or write
                        // fails.
                        out.close();
                        in.close();
                    }
                    // A stream that ends short of the announced length is treated as a failure
                    // rather than a finished file.
                    if (total > 0 && done != total) {
                        throw new Exception("incomplete download");
                    }
                    apkFile = file;
                    postCompleted(true, file.getAbsolutePath());
                } catch (Exception e) {
                    // Deletes the partial or empty file; apkFile is not changed, and the message
                    // carries the exception text.
                    file.delete();
                    postCompleted(false, "下载失败: " + e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Opens the system installer for the downloaded package.
     */
    public void update() {
        // Returns without a message when no download has completed or the file has been removed
        // since.
        if (apkFile == null || !apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because context may not be an Activity, and starting an activity from another
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private void postProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.downloadProgressChanged(progress);
            }
        });
    }

    private void postCompleted(final boolean success, final CharSequence info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.downloadCompleted(success, info);
            }
        });
    }

    /**
     * Compares dotted versions part by part as numbers ("2.10" > "2.9"); a missing part counts as 0.
     */
    private static int compareVersions(String a, String b) {
        // Splits on a literal dot. For example, "2.10" against "2.9.1": 2 equals 2, then 10 > 9
        // returns 1 without reaching the third part.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // A missing part counts as 0, so "2.0" equals "2".
            long x = i < pa.length ? toNumber(pa[i]) : 0;
            long y = i < pb.length ? toNumber(pb[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long toNumber(String part) {
        // Keeps only the digits, so "3beta" reads as 3 and "rc" as 0.
        String digits = part.replaceAll("\\D", "");
        if (digits.length() == 0) {
            return 0;
        }
        try {
            // Digit strings too long for a long fall back to 0 through the catch.
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
