/* Stand-in for the AlertView library (not served): a small working replacement. */
package com.bigkoo.alertview;

/** Told which AlertView button was tapped: destructive then other buttons from 0, cancel as -1. */
public interface OnItemClickListener {

    void onItemClick(Object o, int position);
}
