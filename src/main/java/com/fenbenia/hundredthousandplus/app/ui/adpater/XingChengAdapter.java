package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;

import java.util.List;

public class XingChengAdapter extends BaseAdapter {
    /**
     * ListView needs view types in 0..TYPE_COUNT-1. Here 0 means three images, 1 means no image
     * and 2 means a big image.
     */
    private static final int TYPE_NOIMG = 1;
    private static final int TYPE_THREEIMG = 0;
    private static final int TYPE_BIGIMG = 2;
    private static final int TYPE_COUNT = 3;
    private Context context;
    private List<NewEntity<EXTEntity>> items;

    public XingChengAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;// 集合有数据则返回数据的长度，否则返回0。
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
     * Appends in place and ignores null. setData must first have supplied a list that can grow.
     */
    public void onLoadData(List<NewEntity<EXTEntity>> entities) {
        if (entities != null) {
            this.items.addAll(entities);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list itself, so changes to it are shared.
     */
    public void setData(List<NewEntity<EXTEntity>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class BigImgHolder {
        ImageView imageView;
        TextView titleView;
        TextView sourceView;
        TextView timeView;
    }

    class ThreeImgHolder {
        ImageView imageView1, imageView2, imageView3;
        TextView titleView;
        TextView sourceView;
        TextView timeView;
    }

    class NoImgHolder {
        TextView titleView;
        TextView sourceView;
        TextView timeView;
    }
}
