/*
 * Opens an article as a guest, changes reading settings from its share dialog, and checks they
 * reach both the article and the MainActivity behind it. Night mode recolours the tab host and the
 * panel, and the text-size slider sets the paragraph size. The brightness slider sets both
 * windows' brightness once the panel closes.
 */
package com.fenbenia.hundredthousandplus.app.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.HomeSteps;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class ReaderSettingsTest extends HomeSteps {

    private static int colour(View view) {
        // Expects a plain ColorDrawable background; any other kind throws ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void nightModeTextSizeAndBrightnessReachTheOpenScreens() {
        MainActivity main = startAsGuest();
        ArticleDetailsActivity article = shown(open(feed(main, "推荐"), 1001));
        article.findViewById(R.id.act_details_layoutshare).performClick();
        ShareDialog panel = (ShareDialog) ShadowDialog.getLatestDialog();

        panel.findViewById(R.id.dialog_share_layoutDayNight).performClick();
        idle(100);
        // Night mode is stored as actionType 1.
        assertEquals(1, prefs().getInt("actionType", -1));
        assertEquals(main.getResources().getColor(R.color.night_heise), colour(main.findViewById(android.R.id.tabhost)));
        assertEquals(main.getResources().getColor(R.color.bgc_night), colour(panel.findViewById(R.id.dialog_share_layoutmain)));

        panel.findViewById(R.id.dialog_share_layoutTextSize).performClick();
        ((SeekBar) panel.findViewById(R.id.dialog_share_sbTextSize)).setProgress(260);   // largest
        TextView paragraph = (TextView) ((LinearLayout) article.findViewById(R.id.act_details_tv)).getChildAt(0);
        // Progress 260, the largest, gives 1.5 times the base 17sp, converted to pixels with
        // scaledDensity.
        assertEquals(17f * 1.5f * article.getResources().getDisplayMetrics().scaledDensity, paragraph.getTextSize(), 0.01f);

        ((SeekBar) panel.findViewById(R.id.dialog_share_sbLight)).setProgress(100);
        panel.findViewById(R.id.dialog_share_layoutcancel).performClick();   // back to the main panel
        panel.findViewById(R.id.dialog_share_layoutcancel).performClick();   // closed
        idle(100);
        // Slider value 100 gives 170/255, about 0.667, on both windows once the panel is closed.
        assertEquals(170 / 255f, article.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(170 / 255f, main.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
