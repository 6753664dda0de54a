package com.fenbenia.hundredthousandplus.app.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.HomeSteps;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.LoginAndRegisterActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.MainActivity;
import com.umeng.message.PushAgent;

import org.junit.Test;
import in.srain.cube.views.ptr.PtrFrameLayout;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeFeedTest extends HomeSteps {

    private static ViewGroup tabs(MainActivity main) {
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.frag_homepage_tl1)).getChildAt(0);
    }

    private static List<String> tabTitles(MainActivity main) {
        return texts(tabs(main));
    }

    @Test
    public void sectionFeedShowsEveryRowLayoutRefreshesAndLoadsMore() {
        MainActivity main = startAsGuest();
        ListView list = feed(main, "推荐");
        // a guest's tabs: the stored sections without the enterprise and star ones
        assertEquals(Arrays.asList("推荐", "热点", "科技", "定制", "财经", "行业", "体育"), tabTitles(main));
        assertEquals(Arrays.asList(1001L, 1002L, 1003L, 1004L, 1005L, 1006L, 1007L, 1008L, 1009L, 1010L), rows(list));
        // each row is drawn with its own layout: one image, text, three images, video, atlas, ad, task, web video
        Set<Integer> layouts = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertTrue(texts(row).contains(((com.fenbenia.hundredthousandplus.app.bean.NewEntity) list.getAdapter().getItem(i)).title));
            layouts.add(list.getAdapter().getItemViewType(i));
        }
        assertEquals(8, layouts.size());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("置顶"));

        // scrolled to the end and flung on: the next page is added below
        list.setSelection(list.getCount() - 1);
        idle(100);
        list.fling(2000);
        waitFor(() -> rows(list).size() == 20);
        assertFalse(rows(list).subList(10, 20).contains(1001L));

        // tapping the current tab again refreshes: the items not yet shown come on top, the stuck one leaves
        tabs(main).getChildAt(0).performClick();
        TextView tip = main.findViewById(R.id.top_text);
        PtrFrameLayout pull = main.findViewById(R.id.frag_news_pcfl);
        waitRunning(() -> tip.getVisibility() == View.VISIBLE && !pull.isRefreshing());
        idle(1500);   // the header closes
        assertEquals("本站推荐引擎有4条更新", tip.getText().toString());
        assertEquals(23, rows(list).size());
        assertFalse(rows(list).contains(1001L));

        // another section's tab shows that section's news
        idle(600);
        tabs(main).getChildAt(1).performClick();
        assertEquals(Arrays.asList(1101L, 1102L), rows(feed(main, "热点")).subList(0, 2));
    }

    @Test
    public void hidingAnItemWithAReasonTakesItOutOfTheFeed() {
        MainActivity main = startAsGuest();
        ListView list = feed(main, "推荐");
        View row = list.getChildAt(rows(list).indexOf(1002L) - list.getFirstVisiblePosition());
        row.findViewById(R.id.item_news4_layoutItemDel).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView reasons = popup.getContentView().findViewById(R.id.popup_itemdel_gv);
        assertEquals("标题党、内容差", texts(reasons.getAdapter().getView(1, null, reasons)).get(0));
        idle(600);
        reasons.performItemClick(null, 1, 1);
        popup.getContentView().findViewById(R.id.popup_itemdel_layoutdel).performClick();
        waitFor(() -> !rows(list).contains(1002L));
        assertFalse(popup.isShowing());
        // the server keeps it hidden for this device
        String token = PushAgent.getInstance(main).getRegistrationId();
        assertFalse(call("News/GetPageNews3?section=%E6%8E%A8%E8%8D%90&maxsn=0&devicetoken=" + token).contains("\"newssn\":1002,"));
    }

    @Test
    public void loggingInRebuildsTheHomeTabs() {
        MainActivity main = startAsGuest();
        ArticleDetailsActivity article = shown(open(feed(main, "推荐"), 1001));
        article.findViewById(R.id.act_details_layoutshouchang).performClick();   // a guest's favourite asks for a login
        LoginAndRegisterActivity login = (LoginAndRegisterActivity) follow();
        ((EditText) login.findViewById(R.id.frag_login_etaccount)).setText("13800138000");
        ((EditText) login.findViewById(R.id.frag_login_etpwd)).setText("123456");
        login.findViewById(R.id.frag_login_layoutlogin).performClick();
        waitFor(login::isFinishing);
        waitFor(() -> tabTitles(main).contains("企业"));
        assertEquals(Arrays.asList("推荐", "新能源汽车", "人工智能", "区块链", "热点", "科技", "企业", "明星", "财经", "行业", "体育"),
                tabTitles(main));
        // each tab shows its own section: the approved channel's news, the page of the channel under review
        idle(600);
        tabs(main).getChildAt(1).performClick();
        waitFor(() -> texts(currentPage(main)).contains("某新能源车企发布三季度交付数据"));
        idle(600);
        tabs(main).getChildAt(2).performClick();
        idle(600);
        assertTrue(texts(currentPage(main)).stream().anyMatch(t -> t.startsWith("您在这里可以定制")));
    }

    /** The page the home pager shows (laid out at its current item's place). */
    private static View currentPage(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.vp_1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getWidth() * pager.getCurrentItem()) return pager.getChildAt(i);
        }
        return pager;
    }
}
