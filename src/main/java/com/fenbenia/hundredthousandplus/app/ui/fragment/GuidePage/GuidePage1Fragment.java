/*
 * Supplies the first guide page: on the first call to onCreateView it inflates layout page_1 and
 * keeps the View in a field, so later calls return that same instance.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment.GuidePage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenbenia.hundredthousandplus.R;

public class GuidePage1Fragment extends Fragment{
    private View pageView;
    // 创建视图
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate only once; if the fragment's view is created again, the cached View is returned
        // instead of a new one.
        if(pageView == null) {
            pageView = inflater.inflate(R.layout.page_1, container, false);
        }

        return pageView;

    }

}
