/*
 * Launches NewMainActivity directly and clicks each of its four tab buttons in turn. After each
 * click it runs the main looper so the fragment switch takes effect, then checks that exactly one
 * fragment is visible and that it is the one paired with that tab.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fenbenia.hundredthousandplus.AppTest;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.fragment.HomePageFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.ProfitFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.SettingFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.VideoFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The second main shell, started by its Intent: its radio-button tabs show their fragments. */
public class NewMainTest extends AppTest {

    @Test
    public void newMainShowsTheFragmentOfEachTab() {
        NewMainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class));
        // tabs and fragments are parallel arrays: the fragment at index i must be the one shown
        // after clicking the tab at index i.
        int[] tabs = {R.id.act_newMain_tab_shouyi, R.id.act_newMain_tab_video, R.id.act_newMain_tab_user, R.id.act_newMain_tab_homepage};
        Class<?>[] fragments = {ProfitFragment.class, VideoFragment.class, SettingFragment.class, HomePageFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Runs the tasks queued on the main looper, so the fragment transaction started by the
            // click has committed before visibility is read.
            shadowOf(getMainLooper()).idle();
            Fragment shown = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    // A second visible fragment fails here.
                    assertTrue("one tab shows at a time", shown == null);
                    shown = f;
                }
            }
            // If no fragment is visible, shown stays null and isInstance returns false, so this
            // fails with the expected class name.
            assertTrue(fragments[i].getSimpleName(), fragments[i].isInstance(shown));
        }
    }
}
