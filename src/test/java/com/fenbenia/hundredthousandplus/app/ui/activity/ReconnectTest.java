/*
 * Seeds the userinfo preferences with a stored account and a not-first-run flag, and sets the
 * latest version on the server. It then clicks reconnect. The test expects MainActivity to start,
 * the version and user 1's nickname from the server to be written to the same preferences, and the
 * reconnect screen to finish.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;

import com.fenbenia.hundredthousandplus.AppTest;
import com.fenbenia.hundredthousandplus.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reconnect screen checks the version again, logs the stored account in again and goes on. */
public class ReconnectTest extends AppTest {

    @Test
    public void reconnectChecksTheVersionLogsInAgainAndReachesMain() {
        server.setLatestVersion("1.2.3", false);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
        // commit writes synchronously, so the values are already stored when the activity launched
        // next reads them.
        prefs.edit().putInt("isfirst", 1).putInt("userid", 1).putString("phone", "13800138000").putString("pwd", "123456").commit();

        ReconnectActivity reconnect = launch(new Intent(RuntimeEnvironment.getApplication(), ReconnectActivity.class));
        reconnect.findViewById(R.id.act_reconnect_rtvReconnect).performClick();

        assertTrue(follow() instanceof MainActivity);
        // The empty default makes the check fail if the version was never written.
        assertEquals("1.2.3", prefs.getString("versionnum", ""));
        assertEquals("本站小编", prefs.getString("nickname", ""));
        assertTrue(reconnect.isFinishing());
    }
}
