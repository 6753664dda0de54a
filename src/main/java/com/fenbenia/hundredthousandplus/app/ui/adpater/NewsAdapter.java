/*
 * Binds news feed items to rows showing the source logo and name, the text, like and comment
 * counts, a relative time and a grid of thumbnails. A tap opens a detail screen chosen from the
 * item's category and showownpage, passing the item's fields as extras. The thumbnail size is
 * fixed once from the screen width in the constructor. The list is extended by appending on
 * load-more, by inserting near the top on refresh, or replaced by setData without a redraw.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.bean.StatusEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.AtlasActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.DetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.VideoDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ScreenUtils;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
    private Context context;
    private List<NewEntity<StatusEntity>> items;
    private OnEmptyListener emptyListener;
    private int imageSize;

    public NewsAdapter(Context context, List<NewEntity<StatusEntity>> items) {
        this.context = context;
        this.items = items;
        // Three square thumbnails fit in a row: on a 1080 px screen each is 1080/3 - 22 = 338 px,
        // and with 5 px side margins a row takes 3 × 348 = 1044 px.
        imageSize = ScreenUtils.getScreenWidth(context);
        imageSize = (imageSize / 3) - 22;
    }

    @Override
    public int getCount() {
        // The empty listener is told on every getCount call, including repeated calls with the
        // same value.
        boolean isNull = items == null || items.size() == 0;
        if (emptyListener != null) {
            emptyListener.isNull(isNull);
        }
        return isNull ? 0 : items.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The text-size mode is reread on every bind; -1 means it was never set.
        SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        final int model = sp.getInt("model", -1);
        NewsViewHolder holder = null;
        // Holder reuse: a new row inflates and caches its views in the tag, and a recycled row
        // reads them back.
        if (view == null) {
            holder = new NewsViewHolder();
            view = View.inflate(context, R.layout.item_allbrokenews, null);
            holder.icon = (RoundedImageView) view.findViewById(R.id.item_allBrokeNews_ivIcon);
            holder.nickName = (TextView) view.findViewById(R.id.item_allBrokeNews_tvNickName);
            holder.title = (TextView) view.findViewById(R.id.item_allBrokeNews_tvTitle);
            holder.likeCount = (TextView) view.findViewById(R.id.item_allBrokeNews_tvLike);
            holder.commentCount = (TextView) view.findViewById(R.id.item_allBrokeNews_tvComment);
            holder.time = (TextView) view.findViewById(R.id.item_allBrokeNews_tvTime);
            holder.imageLayout = (LinearLayout) view.findViewById(R.id.item_allBrokeNews_layoutImage);
            holder.mainLayout = (RelativeLayout) view.findViewById(R.id.item_allBrokeNews_rLayoutMain);
            view.setTag(holder);
        } else {
            holder = (NewsViewHolder) view.getTag();
        }
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                // Category "6" opens the atlas screen and "3" the video screen. Otherwise
                // showownpage 0 opens DetailsActivity and 1 or 2 opens ArticleDetailsActivity. Any
                // other showownpage leaves intent null, and the tap does nothing.
                if (items.get(position).category.equals("6")) {
                    intent = new Intent(context, AtlasActivity.class);
                } else if (items.get(position).category.equals("3")) {
                    intent = new Intent(context, VideoDetailsActivity.class);
                } else {
                    if (items.get(position).showownpage == 0) {
                        intent = new Intent(context, DetailsActivity.class);
                    } else if (items.get(position).showownpage == 1 || items.get(position).showownpage == 2) {
                        intent = new Intent(context, ArticleDetailsActivity.class);
                        if (items.get(position).showownpage == 1) {
                            intent.putExtra("showownpage", 1);
                        } else if (items.get(position).showownpage == 2) {
                            intent.putExtra("showownpage", 2);
                        }
                    }
                }
                if (intent != null) {
                    // Every target gets the same extras; newssn is sent under both "newsid" and
                    // "newssn".
                    intent.putExtra("newsid", items.get(position).newssn);
                    intent.putExtra("ordersn", items.get(position).ordersn);
                    intent.putExtra("newurl", items.get(position).newsurl + "");
                    intent.putExtra("title", items.get(position).title + "");
                    intent.putExtra("source", items.get(position).source);
                    intent.putExtra("sourceid", items.get(position).sourceid);
                    intent.putExtra("sourcelogo", items.get(position).sourcelogo);
                    intent.putExtra("viedourl", items.get(position).videourl);
                    intent.putExtra("time", items.get(position).publishtime);
                    intent.putExtra("click", items.get(position).clicks);
                    intent.putExtra("newssn", items.get(position).newssn);
                    intent.putExtra("showownpage", items.get(position).showownpage);
                    // NEW_TASK lets startActivity work from a non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        Glide.with(context).load(items.get(position).sourcelogo).into(holder.icon);
        holder.nickName.setText(items.get(position).source);
        // The row's headline comes from ext.contents, not from the title field that is sent in the
        // intent.
        holder.title.setText(items.get(position).ext.contents);
        holder.likeCount.setText(items.get(position).ups + "");
        holder.commentCount.setText("" + items.get(position).comments);
        holder.time.setText(NetworkUtils.getAgoDate(items.get(position).publishtime));
        // Mode to size: unset (-1) or 1 gives 17.5sp, 0 gives 15, 2 gives 19, 3 gives 25, and any
        // other value gives 17.5.
        if (model != -1 && model != 1) {
            if (model == 0) {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else if (model == 2) {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            } else if (model == 3) {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            } else {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.5f);
            }
        } else {
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.5f);
        }
        // Images are separated by '|' and laid out in rows of three
        holder.imageLayout.removeAllViews();
        if (!items.get(position).imageurl.equals("")) {
            String[] strings = items.get(position).imageurl.split("\\|");
            // Row count is the ceiling of urls/3: 7 urls give 7/3 = 2, plus 1 for the remainder,
            // so 3 rows.
            int layoutCount = strings.length / 3;
            if (strings.length % 3 > 0) {
                layoutCount = layoutCount + 1;
            }
            holder.imageLayout.removeAllViews();
            for (int i = 0; i < layoutCount; i++) {
                LinearLayout layout = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 5, 0, 5);
                layout.setLayoutParams(layoutParams);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                int count = 3;
                // Only the last row may be short: with 7 urls it holds 7 % 3 = 1 image, while
                // exact multiples of three keep 3.
                if (i == layoutCount - 1 && strings.length % 3 > 0) {
                    count = strings.length % 3;
                }
                for (int j = 0; j < count; j++) {
                    ImageView imageView = new ImageView(context);
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(imageSize, imageSize);
                    layoutParams2.setMargins(5, 0, 5, 0);
                    imageView.setLayoutParams(layoutParams2);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Row i, column j maps to url i*3+j; for example the last image of 7 is at
                    // 2*3+0 = 6.
                    Glide.with(context).load(strings[i * 3 + j]).into(imageView);
                    layout.addView(imageView);
                }
                holder.imageLayout.addView(layout);
            }
        }
        return view;
    }

    class NewsViewHolder {
        RoundedImageView icon;
        TextView nickName, likeCount, commentCount, time, title;
        LinearLayout imageLayout;
        RelativeLayout mainLayout;
    }

    /**
     * Appends at the end and redraws; a null argument is ignored.
     */
    public void onLoadMoreAddData(List<NewEntity<StatusEntity>> items) {
        if (null != items) {
            this.items.addAll(this.items.size(), items);
            notifyDataSetChanged();
        }
    }

    // New items are inserted after the first entry
    public void onRefreshAddData(List<NewEntity<StatusEntity>> items) {
        // Each new item is inserted at index 1 in turn, so they appear in reverse order: [a, b]
        // into [x, y] gives [x, b, a, y]. The list must already hold at least one item, or add(1,
        // …) throws IndexOutOfBoundsException.
        if (null != items) {
            for (int i = 0; i < items.size(); i++) {
                this.items.add(1, items.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list reference without notifyDataSetChanged, so the caller must trigger a
     * redraw.
     */
    public void setData(List<NewEntity<StatusEntity>> items) {
        this.items = items;
    }



    public NewsAdapter setOnListViewIsNull(OnEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
        return this;
    }

    public interface OnEmptyListener {
        void isNull(boolean isNull);
    }


}
