/*
 * Shows a profit screen with a dismissible banner, the user's total earnings and a three-tab pager
 * whose tab strip and pages follow each other. The first onCreateView inflates and caches
 * rootView, then binds views, registers the theme receiver, applies the theme and builds the
 * pager. Earnings are fetched on every onCreateView, saved into the "userinfo" preferences and
 * shown with two decimals. The "actionType" preference picks day or night colors, and a
 * "nightorday" broadcast reapplies them while the receiver stays registered, until onDestroy.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.ProfitEntity;
import com.fenbenia.hundredthousandplus.app.ui.entity.TabEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.RuleActivity;
import com.fenbenia.hundredthousandplus.app.ui.fragment.Profit_Fragment.HistoricalIncomeFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.Profit_Fragment.PastActivityFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.Profit_Fragment.RankingListFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as its own click listener; onClick tells the banner and close button apart by view id.
 */
public class ProfitFragment extends Fragment implements View.OnClickListener{

    private View rootView;
    private RelativeLayout bannerLayout;    //Banner--常驻层
    private TextView closeButton;
    private CommonTabLayout tabLayout;      //选项卡--Tab
    private ViewPager viewPager;            //选项卡下内容(Viewpager)

    private TextView priceText; //收益
    private View profitLayout;       //区域背景色--项目背景色(整个布局)
    private TextView totalProfitText;   //“总收益”--左上角


    /**
     * fragments and titles are read by the same position in the adapter, so both must keep the
     * same length and order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();  //fragment列表
    private String[] titles = {"全部活动","历史收益","收益排行"};    //选项卡标签list
    /**
     * Filled only inside setupViewPager, which runs once per cached rootView, so entries are not
     * added twice.
     */
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

    private ApiService apiService;
    private Retrofit retrofit;
    /**
     * -1 marks a missing user; loadBalance then skips the request and shows a zero balance.
     */
    private int userId;



    //ViewPager适配器
    private class ProfitPagerAdapter extends FragmentPagerAdapter {
        /**
         * Receives the child fragment manager from setupViewPager, so the pages belong to this
         * fragment rather than the activity.
         */
        public ProfitPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();//返回fragment的数量
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the instances already in the list instead of building new ones, so each
            // page object is created once.
            return fragments.get(position);//返回fragment
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];//返回标题列表
        }
    }


    private void setupViewPager() {

        HistoricalIncomeFragment historicalIncomeFragment=new HistoricalIncomeFragment();
        PastActivityFragment pastActivityFragment=new PastActivityFragment();
        RankingListFragment rankingListFragment=new RankingListFragment();
        //添加顺序决定选项卡顺序:全部活动、历史收益、收益排行
        fragments.add(pastActivityFragment);
        fragments.add(historicalIncomeFragment);
        fragments.add(rankingListFragment);

        for (int i = 0; i < titles.length; i++) {      //循环添加选项卡标签 到 tabEntities集合
            // One entry per title gives three tabs, matching the three fragments added above.
            tabEntities.add(new TabEntity(titles[i], 0, 0));
        }

        viewPager.setAdapter(new ProfitPagerAdapter(getChildFragmentManager()));   //viewpager 设置 适配器
        //设置切换卡数据
        tabLayout.setTabData(tabEntities);
        // Together with the page listener below this keeps both widgets in step: picking tab 2
        // calls setCurrentItem(2), and the resulting onPageSelected(2) sets tab 2 again.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });


        //viewpager绑定滑动监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping the pager moves the tab highlight to the same index.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setCurrentItem(0);   //设置默认显示第 0 个fragment


    }

    private void bindViews() {

        // Tapping the banner opens RuleActivity; the frag_b view hides the banner (see onClick).
        bannerLayout=(RelativeLayout)rootView.findViewById(R.id.frag_a);
        bannerLayout.setOnClickListener(this);

        closeButton=(TextView)rootView.findViewById(R.id.frag_b);
        closeButton.setOnClickListener(this);

        tabLayout = (CommonTabLayout) rootView.findViewById(R.id.frag_profit_tl1);  // CommonTabLayout
        viewPager = (ViewPager) rootView.findViewById(R.id.frag_profit_viewpager);  //ViewPager

        priceText=(TextView)rootView.findViewById(R.id.frag_profit_tvprice);//收益
        profitLayout = rootView.findViewById(R.id.frag_profit_layoutprofit);
        totalProfitText = (TextView) rootView.findViewById(R.id.frag_profit_tvzongshouyi);//总收益
    }

    private void loadBalance() {
        // userId and the Retrofit service are rebuilt on each call, so a user change between view
        // creations is picked up.
        userId = AppHelper.getUserId(getActivity());
        retrofit = AppHelper.getRetrofit(getActivity(), "News/",1,false);
        apiService = retrofit.create(ApiService.class);

        // With no user, no request is sent and the text is set straight to ￥0.00.
        if (userId != -1) {
            apiService.getBalance(userId+"").enqueue(new Callback<ApiResult<ProfitEntity>>() {
                @Override
                public void onResponse(Call<ApiResult<ProfitEntity>> call, Response<ApiResult<ProfitEntity>> response) {
                    // The reply can arrive after the fragment has left its activity; returning
                    // here skips the preference write and the UI update.
                    if (getActivity() == null) {
                        return;
                    }

                    // Only HTTP 200 is handled; other codes and network failures leave the shown
                    // earnings unchanged.
                    if (response.code() == 200) {
                        if (response.body().isSuccess == true) {
                            Log.i("profitfffffffffffff", getActivity()+"/");
                            // Mode 0 is Context.MODE_PRIVATE, the same file and mode applyTheme
                            // reads.
                            SharedPreferences.Editor editor =getActivity().getSharedPreferences("userinfo",0).edit();
                            editor.putString("earnings",response.body().data.earnings+"");
                            editor.putString("balance",response.body().data.balance);
                            editor.commit();
                            // earnings is parsed as a double and rounded to two places, e.g.
                            // "12.5" becomes "￥12.50".
                            priceText.setText("￥" + String.format("%.2f", Double.parseDouble(response.body().data.earnings)));
                        }else {
                            // Reached when the body reports no success; the toast shows the HTTP
                            // code, which is 200 inside this branch.
                            Toast.makeText(getActivity(),String.valueOf(response.code()),Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResult<ProfitEntity>> call, Throwable t) {

                }
            });
        } else
            priceText.setText("￥0"+ "." + "00");


    }

    private void applyTheme() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // A missing key yields -1, and the widgets then keep the colors from the layout.
        int actionType = sharedPreferences.getInt("actionType", -1);
        if (actionType != -1) {
            // 0 selects the day palette; any other stored value falls through to the night
            // palette.
            if (actionType == 0) {
                tabLayout.setBackgroundResource(R.color.App_MainColor);
                tabLayout.setTextSelectColor(getResources().getColor(R.color.white));
                tabLayout.setTextUnselectColor(getResources().getColor(R.color.line));
                tabLayout.setIndicatorColor(getResources().getColor(R.color.App_MainColor));

                profitLayout.setBackgroundResource(R.color.App_MainColor);
                priceText.setTextColor(getResources().getColor(R.color.white));
                totalProfitText.setTextColor(getResources().getColor(R.color.white));
            } else {
                tabLayout.setBackgroundResource(R.color.App_MainColor_night);
                tabLayout.setTextSelectColor(getResources().getColor(R.color.text_color_night));
                tabLayout.setTextUnselectColor(getResources().getColor(R.color.text_color_untext_nigth));
                tabLayout.setIndicatorColor(getResources().getColor(R.color.App_MainColor_night));

                profitLayout.setBackgroundResource(R.color.App_MainColor_night);
                priceText.setTextColor(getResources().getColor(R.color.text_color_untext_nigth));
                totalProfitText.setTextColor(getResources().getColor(R.color.text_color_untext_nigth));
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
            case R.id.frag_a:
                startActivity(new Intent(getActivity(), RuleActivity.class));
                break;
            case R.id.frag_b:
                // The banner stays hidden for as long as this cached rootView is reused.
                bannerLayout.setVisibility(View.GONE);
                break;

        }

    }
    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState){
        // The view is cached on the fragment, so binding, receiver registration, theming and pager
        // setup happen only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_profit, container, false);
            bindViews();
            registerBoradcastReceiver();
            applyTheme();
            setupViewPager();
        }
        // Kept outside the cache check so the earnings are refreshed every time the view is
        // created again.
        loadBalance();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made on the first onCreateView; the receiver stays active
        // until the fragment itself is destroyed, not merely its view.
        getActivity().unregisterReceiver(nightModeReceiver);

    }


    /**
     * Reapplies the stored theme when the day/night switch is broadcast, so the colors change
     * without rebuilding the view.
     */
    private BroadcastReceiver nightModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("nightorday")) {
                applyTheme();
            }
        }
    };

    /**
     * Registers on the activity context with a filter for "nightorday" only, so onReceive sees
     * just that action.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();     //注册广播
        myIntentFilter.addAction("nightorday");
        getActivity().registerReceiver(nightModeReceiver, myIntentFilter);
    }

}
