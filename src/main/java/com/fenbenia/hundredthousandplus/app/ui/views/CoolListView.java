package com.fenbenia.hundredthousandplus.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.fenbenia.hundredthousandplus.app.ui.utils.MyListView;

/**
 * A ListView as tall as all its rows, for use inside a ScrollView: the same as MyListView.
 */
public class CoolListView extends MyListView {

    public CoolListView(Context context) {
        super(context);
    }

    public CoolListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
