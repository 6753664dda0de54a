/* Stand-in for the FlycoTabLayout library (not served for the support ViewPager): a small working replacement. */
package com.flyco.tablayout.listener;

/** Told when a tab is tapped: a new tab, or the tab already selected. */
public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
