/*
 * Loads the signed-in user's notifications with one getMyNotify call and, inside the success
 * callback, builds one fragment per list and wires the pager and the tab row. The shared fragments
 * list ties it together: the pager adapter reads its size and entries, and the tab loops index the
 * tab row's children by the same positions. Nothing on screen is wired until a response arrives,
 * so every view lookup happens inside the callbacks.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.DetailCommendEntity;
import com.fenbenia.hundredthousandplus.app.bean.TongZhiEntity;
import com.fenbenia.hundredthousandplus.app.ui.fragment.BaseFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.tongzhi.PingLunFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.tongzhi.XiTongFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.tongzhi.ZanFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Notification screen with three pages: replies, praise and system messages. All three come from
 * one getMyNotify request. The pager and tabs are set up only after that request succeeds; the
 * back button is also set up when it fails.
 */
public class TongZhiActivity extends BaseFragmentActivity {

    private ViewPager viewPager;
    private TongZhiPagerAdapter pagerAdapter;
    private LinearLayout tabLayout;
    /**
     * Page order here is tab order; filled only in the success branch of the request, and read
     * directly by the adapter and by both tab loops.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private Retrofit retrofit;
    private ApiService api;
    private long userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_tongzhi);
        // Starts the asynchronous request only; the views are looked up and wired later, inside
        // the response callbacks.
        applyBrightness();
    }

    private void applyBrightness() {
        userId = AppHelper.getUserId(this);
        retrofit = AppHelper.getRetrofit(this, "News/", 1,false);
        api = retrofit.create(ApiService.class);
        api.getMyNotify(userId).enqueue(new Callback<ApiResult<TongZhiEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<TongZhiEntity>> call, Response<ApiResult<TongZhiEntity>> response) {
                // A non-200 code or an isSuccess of false leaves the screen untouched, including
                // the back button, which is wired only in this branch and in onFailure.
                if (response.code() == 200) {
                    if (response.body().isSuccess) {
                        List<DetailCommendEntity> commondlist = response.body().data.replytomelist;
                        List<DetailCommendEntity> zanList = response.body().data.praisemelist;
                        List<DetailCommendEntity> xitongList = response.body().data.systemmsglist;
                        // The order of these adds fixes page indexes 0, 1 and 2, and it must match
                        // the order of the child views inside R.id.select, because tab i is paired
                        // with page i.
                        fragments.add(PingLunFragment.getInstance(commondlist));
                        fragments.add(ZanFragment.getInstance(zanList));
                        fragments.add(XiTongFragment.getInstance(xitongList));
                        tabLayout = (LinearLayout) findViewById(R.id.select);
                        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                        viewPager = (ViewPager) findViewById(R.id.viewPager);
                        pagerAdapter = new TongZhiPagerAdapter(getSupportFragmentManager());
                        // The fragments are already added when the adapter is set, so getCount
                        // reports 3 from the start.
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Resets every tab to the line colour and then paints the chosen
                                // one white; for position 1, tabs 0 and 2 end up line-coloured and
                                // tab 1 white. Each of the first fragments.size() children must be
                                // a TextView or the cast fails.
                                for (int i = 0; i < fragments.size(); i++) {
                                    ((TextView) tabLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.line));
                                }
                                ((TextView) tabLayout.getChildAt(position)).setTextColor(getResources().getColor(R.color.white));
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                        for (int i = 0; i < fragments.size(); i++) {
                            // An anonymous class can only capture final locals, so each pass
                            // copies i; tapping tab 2 calls setCurrentItem(2).
                            final int finalI = i;
                            tabLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    viewPager.setCurrentItem(finalI);
                                }
                            });
                        }
                    }
                }
            }

            // A failed request shows a message and wires the back button; the pages stay empty.
            @Override
            public void onFailure(Call<ApiResult<TongZhiEntity>> call, Throwable t) {
                Toast.makeText(TongZhiActivity.this, R.string.request_failure, Toast.LENGTH_SHORT).show();
                findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * An inner class, so it reads the activity's fragments list rather than holding its own copy.
     */
    class TongZhiPagerAdapter extends FragmentPagerAdapter {

        public TongZhiPagerAdapter(FragmentManager fm) {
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
