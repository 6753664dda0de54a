package com.fenbenia.hundredthousandplus;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting (robolectric.properties): TabHost and its TabSpec run their own code. Robolectric's
 * own ShadowTabHost adds each tab indicator to the TabHost instead of its TabWidget, so MainActivity's
 * tab bar would be empty and its tabs could not be clicked.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
