/*
 * Lists invitation reward tiers, one row per InviteSettingEntity: a reached or not-reached dot,
 * the line 邀请<qty>人 with the count highlighted, and the reward amount. getView reuses a recycled
 * row through its tagged holder. It then builds the styled text with Trestle from three coloured
 * spans.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.etiennelawlor.trestle.library.Span;
import com.etiennelawlor.trestle.library.Trestle;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.InviteSettingEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请有奖适配器
 */

public class InviteAwardAdapter extends BaseAdapter {
    private Context context;
    private List<InviteSettingEntity> inviteSettingList;

    public InviteAwardAdapter(Context context, List<InviteSettingEntity> inviteSettingList) {
        this.context = context;
        this.inviteSettingList = inviteSettingList;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so getView is never asked for an entry.
        return inviteSettingList != null ? inviteSettingList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return inviteSettingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        InviteAwardViewHolder inviteAwardViewHolder = null;
        if (convertView == null) {
            inviteAwardViewHolder = new InviteAwardViewHolder();
            convertView = View.inflate(context, R.layout.item_inviteaward, null);

            inviteAwardViewHolder.statusView = (ImageView) convertView.findViewById(R.id.item_inviteaward_ivstutes);
            inviteAwardViewHolder.contentView = (TextView) convertView.findViewById(R.id.item_inviteaward_tvcontent);
            inviteAwardViewHolder.priceView = (TextView) convertView.findViewById(R.id.item_inviteaward_tvprice);

            convertView.setTag(inviteAwardViewHolder);
        } else {
            inviteAwardViewHolder = (InviteAwardViewHolder) convertView.getTag();
        }

        // isture picks the dot: true shows the reached icon and false the unreached one. Both
        // branches set it, so recycled rows never keep a stale dot.
        if (inviteSettingList.get(position).isture) {
            inviteAwardViewHolder.statusView.setImageResource(R.drawable.invita_dian);
        } else {
            inviteAwardViewHolder.statusView.setImageResource(R.drawable.uninvita_dian);
        }
        // Spans are joined in order into one CharSequence, and only the middle one uses the main
        // colour; e.g. qty 5 gives 邀请5人 with 5 highlighted.
        List<Span> inviteSizes = new ArrayList<>();
        inviteSizes.add(new Span.Builder("邀请")
                .foregroundColor(ContextCompat.getColor(context, R.color.text_color))
                .build());
        inviteSizes.add(new Span.Builder(inviteSettingList.get(position).qty + "")
                .foregroundColor(ContextCompat.getColor(context, R.color.App_MainColor))
                .build());
        inviteSizes.add(new Span.Builder("人")
                .foregroundColor(ContextCompat.getColor(context, R.color.text_color))
                .build());
        CharSequence sizeSequence = com.etiennelawlor.trestle.library.Trestle.getFormattedText(inviteSizes);

        inviteAwardViewHolder.contentView.setText(sizeSequence);
        // The currency sign follows the amount, e.g. amount 10 shows "10￥".
        inviteAwardViewHolder.priceView.setText(inviteSettingList.get(position).amount + "￥");

        return convertView;
    }

    /**
     * Caches the status image and two text views so a recycled row skips the lookups.
     */
    class InviteAwardViewHolder {
        ImageView statusView;
        TextView contentView;
        TextView priceView;
    }
}
