/*
 * Supplies a list view with news rows in three layouts, chosen by how many '|'-separated image
 * URLs an item carries. No URL gives a text row, one or two give a single large image, and three
 * or more give three thumbnails. Each layout keeps its own holder class in the row's tag.
 * getViewTypeCount and getItemViewType make the list hand getView only recycled views of the same
 * layout. Every layout fills its title, source, logo and time through bindSource and hides its
 * delete button. setData replaces the backing list and onLoadData appends to it.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;

import java.util.List;

public class XingChengAdapter extends BaseAdapter {
    /**
     * The list view needs item types in the range 0 to getViewTypeCount() - 1, and these three
     * values fill that range exactly.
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
        // "||" (or nothing) means no image; three or more pictures get the three-image row.
        String urls = items.get(position).imageurl;
        // split drops trailing empty strings, so "a|b" counts 2 (big image), "a|b|c|d" counts 4
        // (three images) and "a||" counts 1.
        int count = urls == null || urls.replace("|", "").isEmpty() ? 0 : urls.split("\\|").length;
        return count == 0 ? TYPE_NOIMG : count >= 3 ? TYPE_THREEIMG : TYPE_BIGIMG;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewEntity<EXTEntity> item = items.get(position);
        int type = getItemViewType(position);
        if (type == TYPE_NOIMG) {
            // The recycled view has the same view type, so its tag holds a NoImgHolder; a new
            // holder is only filled when the view is inflated here.
            NoImgHolder holder = convertView == null ? new NoImgHolder() : (NoImgHolder) convertView.getTag();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_news_4, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_news_4_tvtitle);
                holder.sourceView = (TextView) convertView.findViewById(R.id.item_news_4_tvsource);
                holder.timeView = (TextView) convertView.findViewById(R.id.item_news_4_tvtime);
                holder.logoView = (ImageView) convertView.findViewById(R.id.item_news4_riv);
                // The delete icon is hidden once at inflation, and recycled views keep that state.
                convertView.findViewById(R.id.item_news4_ivDelItem).setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            ((TextView) convertView.findViewById(R.id.item_news_4_tvcomment)).setText(String.valueOf(item.comments));
            bindSource(item, holder.titleView, holder.sourceView, holder.logoView, holder.timeView);
        } else if (type == TYPE_THREEIMG) {
            ThreeImgHolder holder = convertView == null ? new ThreeImgHolder() : (ThreeImgHolder) convertView.getTag();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_news_2, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_news_2_tvtitle);
                holder.sourceView = (TextView) convertView.findViewById(R.id.item_news_2_tvsource);
                holder.timeView = (TextView) convertView.findViewById(R.id.item_news_2_tvtime);
                holder.logoView = (ImageView) convertView.findViewById(R.id.item_news2_riv);
                holder.imageView1 = (ImageView) convertView.findViewById(R.id.item_news_2_riv);
                holder.imageView2 = (ImageView) convertView.findViewById(R.id.item_news_2_riv2);
                holder.imageView3 = (ImageView) convertView.findViewById(R.id.item_news_2_riv3);
                convertView.findViewById(R.id.item_news2_ivDelItem).setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            ((TextView) convertView.findViewById(R.id.item_news_2_tvcomment)).setText(String.valueOf(item.comments));
            // TYPE_THREEIMG guarantees at least three entries; any beyond the third are not shown.
            String[] images = item.imageurl.split("\\|");
            Glide.with(context).load(images[0]).into(holder.imageView1);
            Glide.with(context).load(images[1]).into(holder.imageView2);
            Glide.with(context).load(images[2]).into(holder.imageView3);
            bindSource(item, holder.titleView, holder.sourceView, holder.logoView, holder.timeView);
        } else {
            BigImgHolder holder = convertView == null ? new BigImgHolder() : (BigImgHolder) convertView.getTag();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_news_1, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_news_tvtitle);
                holder.sourceView = (TextView) convertView.findViewById(R.id.item_news_tvsource);
                holder.timeView = (TextView) convertView.findViewById(R.id.item_news_tvtime);
                holder.logoView = (ImageView) convertView.findViewById(R.id.item_news1_riv);
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_news_riv);
                convertView.findViewById(R.id.item_news1_ivDelItem).setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            // With one or two URLs only the first is shown, so "a|b" loads a.
            Glide.with(context).load(item.imageurl.split("\\|")[0]).into(holder.imageView);
            bindSource(item, holder.titleView, holder.sourceView, holder.logoView, holder.timeView);
        }
        return convertView;
    }

    /** What every row shows beside its pictures: title, source name and logo, time. */
    private void bindSource(NewEntity<EXTEntity> item, TextView titleView, TextView sourceView, ImageView logoView, TextView timeView) {
        // publishtime is shown as stored, with no relative-time conversion.
        titleView.setText(item.title);
        sourceView.setText(item.source);
        Glide.with(context).load(item.sourcelogo).into(logoView);
        timeView.setText(item.publishtime);
    }

    /**
     * Appends to the list given to setData, so that list must be non-null and modifiable; a null
     * argument is ignored.
     */
    public void onLoadData(List<NewEntity<EXTEntity>> entities) {
        if (entities != null) {
            this.items.addAll(entities);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setData(List<NewEntity<EXTEntity>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Holds the views of the single large-image layout item_news_1.
     */
    class BigImgHolder {
        ImageView imageView;
        TextView titleView;
        TextView sourceView;
        ImageView logoView;
        TextView timeView;
    }

    /**
     * Holds the views of the three-thumbnail layout item_news_2.
     */
    class ThreeImgHolder {
        ImageView imageView1, imageView2, imageView3;
        TextView titleView;
        TextView sourceView;
        ImageView logoView;
        TextView timeView;
    }

    /**
     * Holds the views of the text-only layout item_news_4.
     */
    class NoImgHolder {
        TextView titleView;
        TextView sourceView;
        ImageView logoView;
        TextView timeView;
    }
}
