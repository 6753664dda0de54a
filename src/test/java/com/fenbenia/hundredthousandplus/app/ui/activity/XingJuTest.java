package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.widget.ListView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.VideoEntity;
import com.fenbenia.hundredthousandplus.app.ui.UserSteps;

import org.junit.Test;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class XingJuTest extends UserSteps {

    @Test
    public void starVideosShowHotAndRecommendedAndOpenTheirDetail() throws Exception {
        MainActivity main = startMain("13900139000");
        waitFor(() -> byText(main.getWindow().getDecorView(), "明星") != null);
        byText(main.getWindow().getDecorView(), "明星").performClick();
        waitForRows(main, R.id.frag_star_lv, 10);
        main.findViewById(R.id.item_star_header_layoutXingJu).performClick();
        XingJuActivity star = (XingJuActivity) follow();

        // 热播剧: the three most played in a row of three; 推荐视频: the newest in rows of two
        ListView list = waitForRows(star, R.id.act_xingju_lv, 6);
        assertEquals(6, list.getAdapter().getCount() - 1);
        List<VideoEntity> hot = rowAt(list, 1);
        assertEquals(3, hot.size());
        assertEquals("新剧片花：第一集抢先看", rowAt(list, 3).get(0).title);
        assertEquals(2, rowAt(list, 3).size());

        // the end of the list brings older recommendations; a pull brings nothing new and repeats nothing
        scrollToEnd(list);
        waitForRows(star, R.id.act_xingju_lv, 9);
        pullToRefresh((PtrFrameLayout) star.findViewById(R.id.act_star_pcfl));
        idle(1000);
        assertEquals(9, list.getAdapter().getCount() - 1);

        // a hot video opens its detail page
        row(list, 1).findViewById(R.id.item_xingju_layout).performClick();
        VideoDetailsActivity detail = (VideoDetailsActivity) follow();
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.act_videodetails_tvcontent).equals(hot.get(0).title));
    }

    @SuppressWarnings("unchecked")
    private static List<VideoEntity> rowAt(ListView list, int position) {
        return (List<VideoEntity>) list.getAdapter().getItem(position);
    }
}
