/*
 * Hosts a ViewPager of section pages with a sliding tab strip and a search entry that opens
 * SearchActivity. init reads the saved section list, drops flags 1 and 2 when the user id is 0 or
 * -1, and maps each remaining flag to a page type. It then removes the old child fragments and
 * tells the adapter to recreate all pages. sections, titles and fragments stay parallel by index,
 * and onPageSelected and tab reselection both reach pages through those indexes. The root view is
 * cached, so setup and receiver registration happen once, and onDestroy unregisters the receiver.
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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.flyco.roundview.RoundLinearLayout;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.SectionsEntity;
import com.fenbenia.hundredthousandplus.app.bean.newsSection;
import com.fenbenia.hundredthousandplus.app.ui.activity.SearchActivity;
import com.fenbenia.hundredthousandplus.app.ui.fragment.HomePage_Fragment.CustomizedFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.HomePage_Fragment.EnterpriseFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.HomePage_Fragment.NewsFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.HomePage_Fragment.StarFragment;
import com.fenbenia.hundredthousandplus.app.ui.utils.PrefsUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level home tabs built from the section list saved under "userinfo". The tabs are rebuilt
 * when the CustomizedFragment_Dead or ACTION_CLEAR_HOME broadcast arrives.
 */
public class HomePageFragment extends Fragment implements View.OnClickListener {
    private SectionsPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private View rootView;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private RoundLinearLayout searchLayout;

    /**
     * Tab labels, one per entry in sections; set to a single empty title when no sections are
     * saved.
     */
    private String[] titles;
    private List<SectionsEntity> sections = new ArrayList<>();

    private Context context;
    private boolean initialized;
    private int currentIndex;
    private int currentPosition;
    /**
     * The last list applied by init, compared by reference to decide whether to rebuild.
     */
    private List<newsSection> newsSections;

    private long userId;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "nightorday" is also registered, but this receiver acts only on
            // CustomizedFragment_Dead and on ACTION_CLEAR_HOME (sent after a third-party login).
            if (intent.getAction().equals("com.fenbenia.hundredthousandplus.CustomizedFragment_Dead")
                    || intent.getAction().equals(AppHelper.ACTION_HOME)) {
                init();
            }
        }
    };

    private void initViews() {
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.frag_homepage_tl1);
        searchLayout = (RoundLinearLayout) rootView.findViewById(R.id.frag_homepage_layoutSearch);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_1);
        // The child fragment manager is used so the pages belong to this fragment; init clears the
        // same manager before a rebuild.
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        searchLayout.setOnClickListener(this);
        // Keeps one page on each side alive, so pages two or more away have their views destroyed.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the page changes by swiping, and stops any
                // playing video so it does not keep running off-screen.
                tabLayout.setCurrentTab(position);
                JCVideoPlayer.releaseAllVideos();
                // Calls onResume on every added fragment with flag 3, -5 or 500, not just the
                // selected one (a page the pager never created has no views yet). fragments is
                // indexed by section position, so both lists must keep the same length and order,
                // as init builds them.
                for (int i = 0; i < sections.size(); i++) {
                    if (("3".equals(sections.get(i).getFlag()) || "-5".equals(sections.get(i).getFlag()) || "500".equals(sections.get(i).getFlag())) && fragments.get(i).isAdded()) {
                        fragments.get(i).onResume();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_homepage_layoutSearch:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is refreshed on every view creation, but the rest runs only the first time,
        // because rootView is kept across view recreations.
        context = this.getContext();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_homepage, container, false);
            initViews();
            // applyTheme runs only here, so a broadcast-driven init rebuilds the tabs without
            // re-reading the theme.
            applyTheme();
            init();
            registerBoradcastReceiver();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the one registration in onCreateView, which is made only when rootView was
        // null.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops video playback whenever this fragment pauses.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("nightorday");
        myIntentFilter.addAction("com.fenbenia.hundredthousandplus.CustomizedFragment_Dead");
        myIntentFilter.addAction(AppHelper.ACTION_HOME);
        //注册广播
        getActivity().registerReceiver(refreshReceiver, myIntentFilter);
    }

    /**
     * Runs on tab reselect. News, Enterprise and Star pages get RefreshPage after 500 ms, on a
     * Handler bound to the calling thread's looper. Other page types, such as CustomizedFragment,
     * are not refreshed.
     */
    private void refreshPage(final int position) {
        if (fragments.get(position) instanceof NewsFragment) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page is fetched again when the delay ends, from whatever list fragments
                    // holds at that time.
                    NewsFragment newsFragment = (NewsFragment) fragments.get(position);
                    newsFragment.RefreshPage();
                }
            }, 500);

        } else if (fragments.get(position) instanceof EnterpriseFragment) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EnterpriseFragment enterpriseFragment = (EnterpriseFragment) fragments.get(position);
                    enterpriseFragment.RefreshPage();
                }
            }, 500);
        } else if (fragments.get(position) instanceof StarFragment) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StarFragment starFragment = (StarFragment) fragments.get(position);
                    starFragment.RefreshPage();
                }
            }, 500);
        }
    }

    private void applyTheme() {

        // The theme choice comes from the same userinfo preferences file that holds the section
        // list.
        SharedPreferences preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // -1 means no stored value and leaves the layout's own colors; 0 selects the day colors,
        // and any other value selects the night colors.
        int nightMode = preferences.getInt("actionType", -1);
        if (nightMode != -1) {
            if (nightMode != 0) {
                tabLayout.setBackgroundResource(R.color.App_MainColor_night);
                tabLayout.setTextSelectColor(getResources().getColor(R.color.text_color_night));
                tabLayout.setTextUnselectColor(getResources().getColor(R.color.text_color_untext_nigth));
            } else {
                tabLayout.setBackgroundResource(R.color.jiange);
                tabLayout.setTextSelectColor(getResources().getColor(R.color.App_MainColor));
                tabLayout.setTextUnselectColor(getResources().getColor(R.color.text));
            }
        }
    }

    public void init() {
        userId = AppHelper.getUserId(getActivity());
        // This local list shadows the field until it is assigned below, so the old sections stay
        // in use if nothing is saved.
        List<SectionsEntity> sections = new ArrayList<>();
        tabLayout.setTabPadding(10);
        tabLayout.setTextsize(16);

        List<newsSection> newsSections = PrefsUtils.getDataList(context.getSharedPreferences("userinfo", Context.MODE_PRIVATE), AppHelper.NEWSSECTION);
        // The check is by reference: a rebuild is skipped only when the loaded list is the same
        // object applied last time.
        if ((this.newsSections == null) || (this.newsSections != newsSections)) {
            if (newsSections == null) {
                Toast.makeText(context, "静态变量为Null", Toast.LENGTH_LONG).show();
            }
            if (newsSections != null && newsSections.size() != 0) {
                for (int i = 0; i < newsSections.size(); i++) {
                    // With user id 0 or -1, sections flagged 1 or 2 are left out, so the tab count
                    // can be smaller than the saved list.
                    if (userId == 0 || userId == -1) {
                        if (newsSections.get(i).flag.equals("1") || newsSections.get(i).flag.equals("2")) {
                            continue;
                        }
                    }
                    if (newsSections.get(i).flag.equals("3")) {
                        // The index passed is the position in the saved list, which differs from
                        // the tab position once entries are skipped.
                        sections.add(new SectionsEntity(newsSections.get(i).name, i, newsSections.get(i).flag));
                    } else {
                        sections.add(new SectionsEntity(newsSections.get(i).name, i, newsSections.get(i).flag));
                    }
                }

                titles = new String[sections.size()];
                this.sections = sections;
                this.fragments.clear();
                for (int i = 0; i < sections.size(); i++) {
                    titles[i] = sections.get(i).getTitle();
                    // The flag decides the page type: 0 gives a news page, 3, -5 or 500 a
                    // customized page, and 2 a star page. Every other flag, including 1, gives an
                    // enterprise page that also receives the flag.
                    if ("0".equals(sections.get(i).getFlag())) {
                        this.fragments.add(NewsFragment.newInstance(sections.get(i).getTitle()));
                    } else if ("3".equals(sections.get(i).getFlag()) || "-5".equals(sections.get(i).getFlag()) || "500".equals(sections.get(i).getFlag())) {
                        this.fragments.add(CustomizedFragment.newInstance(sections.get(i).getTitle()));
                    } else if ("2".equals(sections.get(i).getFlag())) {
                        this.fragments.add(StarFragment.newInstance(sections.get(i).getTitle()));
                    } else {
                        this.fragments.add(EnterpriseFragment.newInstance(sections.get(i).getTitle(), sections.get(i).getFlag()));
                    }
                }
                FragmentManager fragmentManager = this.getChildFragmentManager();
                if (fragmentManager != null) {
                    List<Fragment> fragments = fragmentManager.getFragments();
                    if (fragments != null && !fragments.isEmpty()) {
                        // getFragments() is a copy: the old pages leave the manager, or the pager
                        // would find them again by their position tags and show them under new titles.
                        FragmentTransaction removal = fragmentManager.beginTransaction();
                        for (Fragment old : fragments) {
                            removal.remove(old);
                        }
                        removal.commitNowAllowingStateLoss();
                    }
                }
                // Rebinds the strip with the new titles, whose length matches fragments.
                tabLayout.setViewPager(viewPager, titles);
                tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                    @Override
                    public void onTabSelect(int position) {
                    }

                    @Override
                    public void onTabReselect(int position) {
                        // Reselecting the current tab refreshes that page; plain selection needs
                        // nothing here, because the pager listener handles it.
                        refreshPage(position);
                    }
                });
                // Because getItemPosition returns POSITION_NONE, this makes the pager drop every
                // page and ask getItem again, picking up the new fragments.
                pagerAdapter.notifyDataSetChanged();
                // Stored only after a successful rebuild, so an empty or missing list leaves the
                // last applied one in place.
                this.newsSections = newsSections;
            } else {
                // With no sections, titles gets one empty entry while fragments and sections keep
                // their previous contents.
                titles = new String[]{""};
            }
        }
    }

    /**
     * Serves pages straight from the fragments list, so getCount and getItem change as soon as
     * init replaces its contents.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            Log.i("getItem", fragments.get(position) + "listsize:" + fragments.size() + "position:" + position);
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone on each data change, forcing recreation rather than reuse
            // by position.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.i("getPageTitle", "" + titles[position]);
            // titles and fragments must stay the same length, since the count comes from fragments
            // but titles are read at the same position.
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

}
