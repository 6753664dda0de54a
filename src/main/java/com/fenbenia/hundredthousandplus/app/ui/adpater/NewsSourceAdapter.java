/*
 * Shows a grid of news sources to pick from, each with a logo, a name and an add or selected badge
 * drawn from its type field. updateItem flips one source between type 0 and 1 and keeps the
 * caller's selectedSourceIds set in step. It adds or removes that source's id, then redraws so the
 * badge follows. The set is the same object the caller passed in, so the caller sees each change
 * without a callback.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.NewsSource;

import java.util.HashSet;
import java.util.List;

/**
 * 自媒体新闻源选择
 */

public class NewsSourceAdapter extends BaseAdapter {


    private Context context;
    private List<NewsSource> sourceList;
    /**
     * Gains a source's id on each toggle to type 1 and loses it on each toggle back; this is the
     * caller's own set.
     */
    private HashSet<String> selectedSourceIds;

    public NewsSourceAdapter(Context context, List<NewsSource> sourceList, HashSet<String> selectedSourceIds) {
        this.context = context;
        this.sourceList = sourceList;
        this.selectedSourceIds = selectedSourceIds;
    }


    @Override
    public int getCount() {
        return sourceList != null ? sourceList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return sourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NewsSourceViewHolder newsSourceViewHolder = null;

        if (convertView == null) {

            newsSourceViewHolder = new NewsSourceViewHolder();

            convertView = View.inflate(context, R.layout.item_gvis, null);

            newsSourceViewHolder.iconView = (RoundedImageView) convertView.findViewById(R.id.item_gvis_rivicon);
            newsSourceViewHolder.nameView = (TextView) convertView.findViewById(R.id.item_gvis_tvname);
            newsSourceViewHolder.addView = (ImageView) convertView.findViewById(R.id.item_gvis_ivadd);

            convertView.setTag(newsSourceViewHolder);

        } else {

            newsSourceViewHolder = (NewsSourceViewHolder) convertView.getTag();

        }

        Glide.with(context).load(sourceList.get(position).logourl).into(newsSourceViewHolder.iconView);
        newsSourceViewHolder.nameView.setText(sourceList.get(position).sourcename);

        // Type 0 shows the add badge and 1 the selected one; other values set nothing, so a reused
        // cell keeps its previous badge.
        if (sourceList.get(position).type == 0) {
            newsSourceViewHolder.addView.setImageResource(R.drawable.meitihaotj);
        } else if (sourceList.get(position).type == 1) {
            newsSourceViewHolder.addView.setImageResource(R.drawable.meitihaoxz);
        }
        return convertView;
    }


    /**
     * Any type other than 0 is treated as selected and becomes 0. For example, type 0 becomes 1
     * and its id is added, while type 1 becomes 0 and its id is removed. Adding an id already in
     * the set has no effect.
     */
    public void updateItem(int position) {
        if (sourceList == null)
            return;
        if (sourceList.get(position).type == 0) {
            sourceList.get(position).type = 1;
            selectedSourceIds.add(sourceList.get(position).sourceid);
        } else {
            sourceList.get(position).type = 0;
            selectedSourceIds.remove(sourceList.get(position).sourceid);
        }
        notifyDataSetChanged();
    }

    class NewsSourceViewHolder {
        RoundedImageView iconView;
        TextView nameView;
        ImageView addView;
    }
}
