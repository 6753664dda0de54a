/*
 * Maps each of the four main-tab view ids to a newly created fragment for that tab, so every call
 * returns a new instance and never a cached one.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment;

import android.support.v4.app.Fragment;

import com.fenbenia.hundredthousandplus.R;

/**
 * 主页面4个主Tab页面工厂
 */
public class MainTabFactory {
    public static Fragment getInstanceByIndex(int id){
        Fragment fragment = null;
        switch (id){
            case R.id.act_newMain_tab_homepage:
                fragment = new HomePageFragment();
                break;
            case R.id.act_newMain_tab_shouyi:
                fragment=new ProfitFragment();
                break;
            case R.id.act_newMain_tab_video:
                fragment=new VideoFragment();
                break;
            case R.id.act_newMain_tab_user:
                fragment=new SettingFragment();
                break;
        }
        // An id that matches none of the four cases leaves fragment null, so callers get null
        // rather than an exception.
        return fragment;
    }
}
