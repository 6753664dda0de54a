/*
 * Sets the server's latest version above the installed one and starts through WelcomeActivity to
 * MainActivity. It accepts the update prompt and the mobile-data confirmation, then waits for the
 * install intent. Finally it checks the progress dialog reached 100 and closed, and that the saved
 * file is as long as the package the server serves.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.fenbenia.hundredthousandplus.AppTest;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.dialog.VersionUpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A newer version named at the splash is offered in MainActivity, downloaded with progress and installed. */
public class UpdatePromptTest extends AppTest {

    @Test
    public void updatePromptDownloadsThePackageAndReportsCompletion() throws Exception {
        server.setLatestVersion("9.9.9", false);
        // isfirst 1 skips the guide so the splash leads straight to MainActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putInt("isfirst", 1).commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(follow() instanceof MainActivity);

        // the start offers a red packet too: the prompt is one of the dialogs shown
        Dialog prompt = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof VersionUpdateDialog).findFirst().get();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.dialog_Version_tvConfirm).performClick();
        // not on Wi-Fi: the prompt asks once more before downloading
        AlertDialog onMobileData = ShadowAlertDialog.getLatestAlertDialog();
        onMobileData.findViewById(R.id.tv_confirm).performClick();
        // Taken right after the confirmation, the latest dialog is the download's progress dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(prompt.isShowing());

        // A one-element array lets the lambda keep the intent it pulled, since captured locals
        // must be effectively final.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // The package is fetched again from the server, and its byte count must equal the length
        // of the file the install intent points to.
        try (InputStream served = new URL(server.url() + "download/app-9.9.9.apk").openStream()) {
            assertEquals(served.readAllBytes().length, new File(install[0].getData().getPath()).length());
        }
    }
}
