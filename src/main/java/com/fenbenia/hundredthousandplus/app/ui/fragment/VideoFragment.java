/*
 * Hosts a row of video tabs over a ViewPager, with one Video_RecommendFragment per title stored
 * under "appvideotitle" in the "userinfo" preferences. onCreateView builds everything once, in
 * order: it finds the views, registers the day/night broadcast receiver, applies the colours, then
 * builds the tabs and pages. Selecting a tab and swiping a page keep each other in step, and both
 * stop all video playback. Reselecting a tab refreshes that page after a delay. The receiver
 * registered in onCreateView is unregistered in onDestroy.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.entity.TabEntity;
import com.fenbenia.hundredthousandplus.app.ui.fragment.Video_Fragment.Video_RecommendFragment;
import com.fenbenia.hundredthousandplus.app.ui.utils.DensityUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.PrefsUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ScreenUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;

public class VideoFragment extends Fragment {

    private View rootView;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private int screenWidth;

    private String[] titles;
    private ArrayList<CustomTabEntity> tabEntities;

    /**
     * The lists start empty and titles starts non-null, so the pager adapter reports zero pages
     * until setupTabs fills them.
     */
    public VideoFragment() {
        fragments = new ArrayList<>();
        titles=new String[]{};
        tabEntities = new ArrayList<>();
    }


    /**
     * 加载tab数据
     */
    private void setupTabs() {

        screenWidth = ScreenUtils.getScreenWidth(getActivity());

        float tabWidth = DensityUtils.px2dip(getActivity(), screenWidth / 6);

        tabLayout.setTabPadding(10);
        tabLayout.setTextsize(16);

        SharedPreferences sp = getContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String[] dntitle = PrefsUtils.getDataString(sp, "appvideotitle");

        // Missing or empty titles trigger a toast; null is replaced by an empty array, so the
        // loops add nothing and the pager has no pages.
        if(dntitle==null || dntitle.length==0){
            Toast.makeText(getContext(),"静态变量为Null",Toast.LENGTH_LONG).show();
            if (dntitle == null) {
                dntitle = new String[0];
            }
        }

        // Each page gets its index as "type" and its title as "source"; for example, titles
        // {"A","B"} give two fragments with types 0 and 1.
        for (int i = 0; i < dntitle.length; i++) {
            Video_RecommendFragment fragment=new Video_RecommendFragment();
            Bundle args = new Bundle();
            args.putInt("type",i);
            args.putString("source", dntitle[i]);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        for (int i = 0; i < dntitle.length; i++) {
            tabEntities.add(new TabEntity(dntitle[i], 0, 0));
        }
        // getPageTitle indexes this array, and it is the same array the fragments were built from,
        // so the two lengths always match.
        titles = dntitle;
        // With no titles, the tab layout is not bound to the pager at all.
        if(dntitle.length!=0){
            tabLayout.setViewPager(viewPager, dntitle, getActivity(), fragments);
        }

        // The child fragment manager nests the pages under this fragment rather than under the
        // activity.
        viewPager.setAdapter(new VideoPagerAdapter(getChildFragmentManager()));
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {

            private void handleTabClick(final int position) {
                // When isFirstClick(1000) returns true, the tab is reselected and a
                // Video_RecommendFragment is refreshed 500 ms later through a Handler on the
                // calling thread.
                if (NetworkUtils.isFirstClick(1000)) {
                    tabLayout.setCurrentTab(position);
                    if (fragments.get(position) instanceof Video_RecommendFragment){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((Video_RecommendFragment)fragments.get(position)).RefreshPage();
                            }
                        },500);
                    }

                }
            }

            @Override
            public void onTabSelect(int position) {
                // Releasing players on both tab selection and page swipes stops any video on the
                // page being left.
                JCVideoPlayer.releaseAllVideos();
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
                handleTabClick(position);
            }

        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                JCVideoPlayer.releaseAllVideos();
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setCurrentItem(0);
    }

    private void findViews() {
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.frag_video_tl1);
        viewPager = (ViewPager) rootView.findViewById(R.id.frag_video_vp1);
    }

    /**
     * 主题切换
     */
    private void applyNightMode() {
        // An "actionType" of 0 sets day colours and 1 sets night colours; an absent value (-1) or
        // any other value leaves the tab colours unchanged.
        int ordersn=getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("actionType",-1);;
        if(ordersn!=-1) {
            if (ordersn==0) {
                tabLayout.setBackgroundResource(R.color.App_MainColor);
                tabLayout.setTextSelectColor(getResources().getColor(R.color.white));
                tabLayout.setTextUnselectColor(getResources().getColor(R.color.line));
            } else if (ordersn==1) {
                tabLayout.setBackgroundResource(R.color.App_MainColor_night);
                tabLayout.setTextSelectColor(getResources().getColor(R.color.text_color_night));
                tabLayout.setTextUnselectColor(getResources().getColor(R.color.text_color_untext_nigth));
            }
        }

    }

    /**
     * Serves the prebuilt fragments list by position, so the page count and order follow
     * setupTabs.
     */
    private class VideoPagerAdapter extends FragmentPagerAdapter {

        public VideoPagerAdapter(FragmentManager fm) {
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

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Building only once means the receiver is registered once per fragment instance, matching
        // the single unregister in onDestroy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_video, container, false);
            findViews();
            registerBoradcastReceiver();
            applyNightMode();
            setupTabs();
        }

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(nightModeReceiver);
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("nightorday");
        //注册广播
        getActivity().registerReceiver(nightModeReceiver, myIntentFilter);
    }

    /**
     * On each "nightorday" broadcast, the receiver rereads "actionType" and recolours the tab
     * layout.
     */
    private BroadcastReceiver nightModeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("nightorday")) {
                applyNightMode();
            }
        }

    };


}
