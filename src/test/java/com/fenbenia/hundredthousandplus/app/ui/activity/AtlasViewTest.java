/*
 * Robolectric test that opens picture atlas 1005 from a signed-in user's feed and checks its pager
 * of four pictures and its caption. It also checks that a favourite shows the selected icon again
 * on a freshly opened atlas screen.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.HomeSteps;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class AtlasViewTest extends HomeSteps {

    private static int drawableOf(ImageView view) {
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void atlasShowsItsPicturesAndKeepsAFavourite() {
        MainActivity main = startAs(1, "13800138000");
        ListView list = feed(main, "推荐");
        AtlasActivity atlas = open(list, 1005);
        ViewPager pager = atlas.findViewById(R.id.act_atlas_viewpager);
        // Waits until the pager has an adapter before counting its pages.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(4, pager.getAdapter().getCount());
        TextView caption = atlas.findViewById(R.id.act_atlas_tvcontent);
        // The caption is the 1-based position over the total, five spaces, then that picture's
        // text, so moving to index 2 shows 3/4.
        assertEquals("1/4     夜幕降临，城市的灯光一盏盏亮起。", caption.getText().toString());
        pager.setCurrentItem(2);   // swiped to the third picture
        assertEquals("3/4     老街的小店里，依旧是熟悉的味道。", caption.getText().toString());

        ImageView icon = atlas.findViewById(R.id.act_atlas_ivshoucang);
        awaitAnswers(atlas);
        atlas.findViewById(R.id.act_atlas_layoutshoucang).performClick();
        waitFor(() -> drawableOf(icon) == R.drawable.new_love_tabbar_selected);

        AtlasActivity again = open(list, 1005);
        ImageView iconAgain = again.findViewById(R.id.act_atlas_ivshoucang);
        // The new screen's icon may have no drawable at first, so the wait checks for one before
        // reading its resource id.
        waitFor(() -> iconAgain.getDrawable() != null && drawableOf(iconAgain) == R.drawable.new_love_tabbar_selected);
    }
}
