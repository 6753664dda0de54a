/*
 * Binds a list of news entries to simple rows that show only each entry's title, reusing rows
 * through a cached holder; a null list counts as zero rows and, unlike the other adapters, no
 * empty-state listener is notified.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
    private Context context;
    private List<NewEntity> items;

    public RecommendAdapter(Context context, List<NewEntity> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RecommendViewHolder holder = null;
        // A new row inflates the layout once and keeps its title view in the tag; recycled rows
        // reuse it.
        if (view == null) {
            holder = new RecommendViewHolder();
            view = View.inflate(context, R.layout.item_articledetails_recommend, null);
            holder.titleView = (TextView) view.findViewById(R.id.item_artivledetails_recommend_tvcontent);
            view.setTag(holder);
        } else {
            holder = (RecommendViewHolder) view.getTag();
        }
        // Only the title is bound, so a null title shows as an empty row.
        holder.titleView.setText(items.get(i).title);
        return view;
    }


    class RecommendViewHolder {
        TextView titleView;
    }
}
