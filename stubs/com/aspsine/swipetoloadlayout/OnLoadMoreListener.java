/* Stand-in for the SwipeToLoadLayout library (not served): a small working replacement. */
package com.aspsine.swipetoloadlayout;

/** Called when SwipeToLoadLayout starts loading more. */
public interface OnLoadMoreListener {

    void onLoadMore();
}
