/*
 * Shows a three-page onboarding pager with a dot indicator. onCreate sets the layout and binds the
 * ViewPager and CircleIndicator in loadBrightness. It then calls applyBrightness, which builds the
 * fragment list, hands it to GuideFragmentAdapter and links the indicator to the pager. The
 * adapter reads the shared fragments list, so that list must be filled before setAdapter is
 * called.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.fragment.GuidePage.GuidePage1Fragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.GuidePage.GuidePage2Fragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.GuidePage.GuidePage3Fragment;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * 引导页页面
 */
public class GuidePageActivity extends BaseFragmentActivity
{

    /**
     * 由三个引导界面组成
     */
    private List<Fragment> fragments;

    /**
     * 引导页面滑动适配器
     */
    private GuideFragmentAdapter pageAdapter;

    /**
     * 引导页面滑动控件
     */
    private ViewPager viewPager;

    /**
     * 指示器，小灰点
     */
    private CircleIndicator indicator;

    /**
     * Order matters: the fragment list is filled before the adapter is set, and the indicator is
     * attached last so it counts the pages the adapter reports, here three.
     */
    private void applyBrightness(){

        // 初始化各个fragment
        fragments = new ArrayList<Fragment>();
        fragments.add(new GuidePage1Fragment());
        fragments.add(new GuidePage2Fragment());
        fragments.add(new GuidePage3Fragment());
        pageAdapter = new GuideFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0);
        indicator.setViewPager(viewPager);

    }

    /**
     * 加载界面文件
     */
    private void loadBrightness(){

        viewPager = (ViewPager) this.findViewById(R.id.act_guidepage_vp);
        indicator = (CircleIndicator) this.findViewById(R.id.act_guidepage_indicator);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guidepage);
        PushAgent.getInstance(this).onAppStart();
        // Views must be bound before applyBrightness uses viewPager and indicator.
        loadBrightness();
        applyBrightness();
    }



    /**
     * Serves the fragments built in applyBrightness by position. FragmentPagerAdapter keeps pages
     * it has created in the FragmentManager, so getItem is asked only for a page the manager does
     * not already hold.
     */
    private class GuideFragmentAdapter extends FragmentPagerAdapter
    {
        public GuideFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

}
