/* Stand-in for the SwipeToLoadLayout library (not served): a small working replacement. */
package com.aspsine.swipetoloadlayout;

/** Called when SwipeToLoadLayout starts refreshing. */
public interface OnRefreshListener {

    void onRefresh();
}
