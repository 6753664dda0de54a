/*
 * Launches XingChengActivity with a section extra and checks that its list shows exactly two
 * schedule rows, with their titles and source.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Intent;
import android.widget.ListView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.UserSteps;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class XingChengTest extends UserSteps {

    @Test
    public void starScheduleShowsTheSectionsDates() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XingChengActivity.class).putExtra("section", "明星");
        XingChengActivity schedule = launch(intent);
        ListView list = waitForRows(schedule, R.id.act_xingcheng_lv, 2);
        // The count is asserted separately so that any extra row beyond the two awaited fails.
        assertEquals(2, list.getAdapter().getCount());
        android.view.View first = row(list, 0);
        assertEquals("下周三 新剧发布会（线上直播）", text(first, R.id.item_news_4_tvtitle));
        assertEquals("娱乐看点", text(first, R.id.item_news_4_tvsource));
        assertEquals("周六 19:30 城市体育馆演唱会", text(row(list, 1), R.id.item_news_4_tvtitle));
    }
}
