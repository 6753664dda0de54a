/*
 * Binds ShareEntity items to share rows showing title, award text, two formatted amounts, surplus,
 * a click total and a rounded image. getView inflates item_share for new views or recovers the
 * holder from a recycled view's tag, fills every field from the entity at that position, and
 * stores the holder back as the tag before returning. A null item list is treated as empty.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.ShareEntity;

import java.util.List;

public class ShareAdapter extends BaseAdapter {
    private Context context;
    private List<ShareEntity> items;

    public ShareAdapter(Context context, List<ShareEntity> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareViewHolder holder;

        // New views get a holder here; it is saved as the tag only after binding, at the end of
        // the method.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_share, null);
            holder = new ShareViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.item_share_tvtitle);
            holder.award = (TextView) convertView.findViewById(R.id.item_share_tvaward);
            holder.forwarding = (TextView) convertView.findViewById(R.id.item_share_tvshare);
            holder.clicking = (TextView) convertView.findViewById(R.id.item_share_tvclick);
            holder.surplus = (TextView) convertView.findViewById(R.id.item_share_tvsurplus);
            holder.total = (TextView) convertView.findViewById(R.id.item_share_tvtotal);
            holder.image = (RoundedImageView) convertView.findViewById(R.id.item_share_riv);
        } else {
            holder = (ShareViewHolder) convertView.getTag();
        }
        // getItem returns Object, so the entity is cast back to ShareEntity.
        ShareEntity entity = (ShareEntity) getItem(position);

        holder.title.setText(entity.title);
        holder.award.setText(entity.aword);
        // Double.valueOf then %.2f shows two decimals, so 1.5 appears as 1.50; the separator
        // follows the default locale.
        holder.forwarding.setText(String.format("%.2f", Double.valueOf(entity.forwarding)));
        holder.clicking.setText(String.format("%.2f", Double.valueOf(entity.clicking)));
        // Appending "" turns these values into Strings for setText.
        holder.surplus.setText(entity.surplusmoney + "");
        holder.total.setText(entity.clicks + "");
        Glide.with(context).load(entity.imageurl).into(holder.image);

        // Tagging on every bind is what lets the else branch above find the holder when this view
        // is recycled.
        convertView.setTag(holder);
        return convertView;
    }

    public class ShareViewHolder {
        TextView title;
        TextView award;
        TextView forwarding;
        TextView clicking;
        TextView surplus;
        TextView total;
        RoundedImageView image;
    }
}
