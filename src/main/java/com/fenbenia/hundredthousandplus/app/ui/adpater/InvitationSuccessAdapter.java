/*
 * Shows the list of successful invitations, one row per InvitationAwardEntity with a rank,
 * nickname, avatar and date. getView reuses a recycled row through its tagged holder, then fills
 * it from the entry at that position.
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
import com.fenbenia.hundredthousandplus.app.bean.InvitationAwardEntity;

import java.util.List;

/**
 * 邀请成功列表适配器
 */

public class InvitationSuccessAdapter extends BaseAdapter {
    private Context context;
    private List<InvitationAwardEntity> invitationList;

    public InvitationSuccessAdapter(Context context, List<InvitationAwardEntity> invitationList) {
        this.context = context;
        this.invitationList = invitationList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks getView for a row and the unguarded
        // get calls are not reached.
        return invitationList != null ? invitationList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return invitationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InvitationSuccessViewHolder vh = null;
        if (convertView == null) {
            vh = new InvitationSuccessViewHolder();
            convertView = View.inflate(context, R.layout.item_invitationsuccess, null);
            vh.rankView = (TextView) convertView.findViewById(R.id.item_invitationsuccess_tvrank);
            vh.nicknameView = (TextView) convertView.findViewById(R.id.item_invitationsuccess_tvnickname);
            vh.timeView = (TextView) convertView.findViewById(R.id.item_invitationsuccess_tvtime);
            vh.avatarView = (RoundedImageView) convertView.findViewById(R.id.item_invitationsuccess_rivicon);

            convertView.setTag(vh);
        } else {

            vh = (InvitationSuccessViewHolder) convertView.getTag();
        }
        // Rank is the one-based position, so the first entry shows "1"; it follows list order, not
        // any field of the entry.
        vh.rankView.setText((position + 1) + "");
        vh.nicknameView.setText(invitationList.get(position).nickname);
        // Glide replaces any earlier load on a reused image view, so an old avatar does not land
        // on a new row.
        Glide.with(context).load(invitationList.get(position).avatar).into(vh.avatarView);
        vh.timeView.setText(invitationList.get(position).createddate);
        return convertView;
    }

    /**
     * Holds the four child views of a row so they are looked up once per inflated view.
     */
    class InvitationSuccessViewHolder {
        TextView rankView;
        TextView nicknameView;
        TextView timeView;
        RoundedImageView avatarView;
    }
}
