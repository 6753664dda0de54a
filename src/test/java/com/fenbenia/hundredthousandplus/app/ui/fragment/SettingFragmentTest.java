/*
 * Checks that the Me tab's night switch recolours the tab's own views and the main screen's tab
 * bar. Three taps go day, night, day, and each state is compared against colour resources. The
 * night state must also be stored as actionType 1 in the userinfo preferences.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.fenbenia.hundredthousandplus.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The Me tab's day/night switch, broadcast to the open screens. */
public class SettingFragmentTest extends MeTab {

    private int colour(View view) {
        // Only works for a plain colour background; any other drawable throws ClassCastException
        // here.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private int colour(int res) {
        return main.getResources().getColor(res);
    }

    @Test
    public void theNightSwitchRecoloursTheMeTabAndTheTabBar() {
        openMeTab();
        View root = me.getView();
        View row = root.findViewById(R.id.frag_setting_rlayoutfeedback);
        View tabBar = main.findViewById(android.R.id.tabhost);

        tap(root.findViewById(R.id.frag_setting_cbpush));          // first tap of a new install: day
        // waitFor polls until the main layout's background matches, since the recolour may not be
        // applied at once.
        waitFor(() -> colour(root.findViewById(R.id.frag_setting_layoutmain)) == colour(R.color.jiange));
        assertEquals(colour(R.color.white), colour(row));

        tap(root.findViewById(R.id.frag_setting_cbpush));          // night
        waitFor(() -> colour(root.findViewById(R.id.frag_setting_layoutmain)) == colour(R.color.night_line));
        assertEquals(colour(R.color.bgc_night), colour(row));
        assertEquals(colour(R.color.night_heise), colour(tabBar));
        // Night is recorded as actionType 1; -1 would mean nothing was stored.
        assertEquals(1, main.getSharedPreferences("userinfo", 0).getInt("actionType", -1));

        tap(root.findViewById(R.id.frag_setting_cbpush));          // day again
        waitFor(() -> colour(row) == colour(R.color.white));
        // The tab bar returns to white with the day state.
        assertEquals(colour(R.color.white), colour(tabBar));
    }
}
