/*
 * Feeds a list widget with recommended-video rows built from NewEntity objects. getView inflates a
 * row only when no recycled view is offered, caches its four child views in a holder stored as the
 * view's tag, then fills title, source, play count and a Glide-loaded thumbnail for the requested
 * position.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;

import java.util.List;

public class RecommendAdapter2 extends BaseAdapter {
    private Context context;
    private List<NewEntity> entities;

    public RecommendAdapter2(Context context, List<NewEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the widget never calls getItem or getView against it.
        return entities != null ? entities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder holder;
        // Only a fresh view pays for inflation and findViewById; recycled views reuse the holder
        // saved in their tag.
        if (convertView == null) {
            holder = new RecommendViewHolder();
            convertView = View.inflate(context, R.layout.item_videodetails_recommend, null);
            holder.title = (TextView) convertView.findViewById(R.id.item_videodetails_tvtitle);
            holder.source = (TextView) convertView.findViewById(R.id.item_videodetails_tvsource);
            holder.plays = (TextView) convertView.findViewById(R.id.item_videodetails_tvplay);
            holder.icon=(ImageView)convertView.findViewById(R.id.item_videodetails_ivicon);
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }
        // Concatenating with "" turns the title into a String for setText.
        holder.title.setText(entities.get(position).title+"" );
        holder.source.setText(entities.get(position).source);
        // Appends the plays suffix, so 120 clicks shows as 120次播放.
        holder.plays.setText( entities.get(position).clicks + "次播放");
        // Glide loads asynchronously, and binding into a reused ImageView replaces any earlier
        // request on it.
        Glide.with(context).
                load(entities.get(position).imageurl).
                into(holder.icon);
        return convertView;
    }

    class RecommendViewHolder {
        TextView title;
        TextView source;
        TextView plays;
        ImageView icon;
    }
}
