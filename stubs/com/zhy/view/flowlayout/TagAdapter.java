/* Stand-in for the FlowLayout library (com.zhy) (not served): a small working replacement. */
package com.zhy.view.flowlayout;

import android.view.View;

/** Supplies the tags of a TagFlowLayout: one view per data item. */
public abstract class TagAdapter<T> {

    private final T[] datas;

    public TagAdapter(T[] datas) {
        this.datas = datas;
    }

    int getCount() {
        return datas == null ? 0 : datas.length;
    }

    T getItem(int position) {
        return datas[position];
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
