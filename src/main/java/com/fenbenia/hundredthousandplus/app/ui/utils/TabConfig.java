package com.fenbenia.hundredthousandplus.app.ui.utils;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.fragment.HomePageFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.ProfitFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.SettingFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.VideoFragment;

/**
 * The four tabs of MainActivity: labels, fragments, icons and selected icons, by index.
 */
public class TabConfig {

    public static String[] getTabsTxt() {
        return new String[]{"首页", "收益", "视频", "我的"};
    }

    public static Class<?>[] getFragment() {
        return new Class<?>[]{HomePageFragment.class, ProfitFragment.class, VideoFragment.class, SettingFragment.class};
    }

    public static int[] getTabsImg() {
        return new int[]{R.drawable.tab_homepage, R.drawable.tab_profit, R.drawable.tab_video, R.drawable.tab_me};
    }

    public static int[] getTabsImgLight() {
        return new int[]{R.drawable.tab_homepage_light, R.drawable.tab_profit_light, R.drawable.tab_video_light,
                R.drawable.tab_me_light};
    }
}
