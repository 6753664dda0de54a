/*
 * Feeds a list view with entries, each row showing the entry's text, the related news item's
 * source and title, and how long ago that news was published; entries with a reply nickname get a
 * "回复" prefix. setData replaces the backing list and onLoadMoreAddData appends to it, and both
 * call notifyDataSetChanged so the list redraws. getCount tells the optional NullListener whether
 * the list is empty each time the list view asks for the size. Tapping a row's source line opens a
 * screen chosen from the news category and showownpage value, and passes the news fields as intent
 * extras.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.etiennelawlor.trestle.library.Span;
import com.etiennelawlor.trestle.library.Trestle;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.MyCommendEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.AtlasActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.DetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.VideoDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCommendAdapter extends BaseAdapter {
    private Context context;
    private List<MyCommendEntity> entities;
    /**
     * Optional; set through setOnListViewIsNull and notified only from getCount.
     */
    private NullListener nullListener;

    public MyCommendAdapter(Context context) {
        this.context = context;

    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as empty, so the listener gets true and the
        // count is 0; for example, setData(new ArrayList<>()) leads to isNull(true).
        boolean isNull= entities == null || entities.size() == 0;
        // The listener runs on every getCount call, and the list view makes such calls repeatedly
        // during layout, so the same value can arrive many times.
        if (nullListener!=null)
        nullListener.isNull(isNull);
        return isNull?0: entities.size() ;
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh view looks up its TextViews; a recycled row reuses the holder stored in its
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_mycommend, null);
            holder.contentView = (TextView) convertView.findViewById(R.id.item_mycommend_tvcontent);
            holder.sourceView = (TextView) convertView.findViewById(R.id.item_mycommend_tvsource);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_mycommend_tvtime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An empty replytonickname means plain text. Otherwise the text becomes "回复" + nickname +
        // ":" + contents, with the nickname in the main color; nickname X and contents hi give
        // 回复X:hi.
        if ( entities.get(position).replytonickname.equals("")){
            holder.contentView.setText(entities.get(position).contents);
        }else {
            List textSpans = new ArrayList<>();

            textSpans.add(new Span.Builder("回复")
                    .foregroundColor(ContextCompat.getColor(context, R.color.text))
                    .build());

            // the nickname being replied to, in the main color
            textSpans.add(new Span.Builder(entities.get(position).replytonickname)
                    .foregroundColor(ContextCompat.getColor(context, R.color.App_MainColor))
                    .build());

            textSpans.add(new Span.Builder(":"+entities.get(position).contents)
                    .foregroundColor(ContextCompat.getColor(context, R.color.text))
                    .build());

            // building the final formatted text from the list of spans
            CharSequence spanned = Trestle.getFormattedText(textSpans);

            // setting the formatted text to the TextView
            holder.contentView.setText(spanned);
        }
        // The source line reads "[source]  title", with the bracketed source in the secondary text
        // color.
        List textSpans = new ArrayList<>();

        textSpans.add(new Span.Builder("["+entities.get(position).news.source+"]")
                .foregroundColor(ContextCompat.getColor(context, R.color.text2))
                .build());

        textSpans.add(new Span.Builder("  "+entities.get(position).news.title)
                .foregroundColor(ContextCompat.getColor(context, R.color.text))
                .build());

        // building the final formatted text from the list of spans
        CharSequence spanned = Trestle.getFormattedText(textSpans);

        holder.sourceView.setText(spanned);
        // publishtime is converted to a relative "ago" string by NetworkUtils.getAgoDate.
        holder.timeView.setText(NetworkUtils.getAgoDate(entities.get(position).news.publishtime));
        // A new listener is attached on every bind, so a recycled row always opens the entry at
        // its current position.
        holder.sourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Category "6" opens AtlasActivity and "3" opens VideoDetailsActivity. Otherwise
                // showownpage 0 opens DetailsActivity, and 1 or 2 opens ArticleDetailsActivity.
                // Any other value leaves intent null, so the tap does nothing.
                if (entities.get(position).news.category.equals("6")) {//图集
                    intent = new Intent(context, AtlasActivity.class);
                } else if (entities.get(position).news.category.equals("3")) {//视频
                    intent = new Intent(context, VideoDetailsActivity.class);
                } else {
                    if (entities.get(position).news.showownpage==0){
                        intent = new Intent(context, DetailsActivity.class);
                    }else if( entities.get(position).news.showownpage==1|| entities.get(position).news.showownpage==2){
                        intent = new Intent(context, com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity.class);
                        if ( entities.get(position).news.showownpage==1){
                            intent.putExtra("showownpage",1);
                        }else if( entities.get(position).news.showownpage==2){
                            intent.putExtra("showownpage",2);
                        }
                    }

                }
                if (intent!=null){
                    intent.putExtra("newsid",entities.get(position).news.newssn);
                    intent.putExtra("ordersn",entities.get(position).news.ordersn);
                    intent.putExtra("newurl", ""+entities.get(position).news.newsurl);
                    intent.putExtra("title",""+entities.get(position).news.title);
                    intent.putExtra("source",entities.get(position).news.source);
                    intent.putExtra("sourceid",entities.get(position).news.sourceid);
                    intent.putExtra("sourcelogo",entities.get(position).news.sourcelogo);
                    intent.putExtra("viedourl",entities.get(position).news.videourl);
                    intent.putExtra("time",entities.get(position).news.publishtime);
                    intent.putExtra("click",entities.get(position).news.clicks);
                    intent.putExtra("newssn",entities.get(position).news.newssn);
                    intent.putExtra("showownpage",entities.get(position).news.showownpage);
                    // Starting an activity from a context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Appends at the end of the current list, so setData must have supplied a non-null, modifiable
     * list first; a null argument changes nothing.
     */
    public void onLoadMoreAddData(List<MyCommendEntity> entities) {
        if (entities != null) {
            this.entities.addAll(this.entities.size(), entities);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list itself, so the caller's later edits show up at the next redraw.
     */
    public void setData(List<MyCommendEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView contentView;
        TextView sourceView;
        TextView timeView;
    }
    /**
     * Returns this so the call can be chained after the constructor.
     */
    public MyCommendAdapter setOnListViewIsNull(NullListener  nullListener){
        this. nullListener=nullListener;
        return this;
    }

    /**
     * isNull receives true when the list is null or has no entries.
     */
    public interface NullListener {
        //是否为空
        void isNull(boolean isNull);
    }
}
