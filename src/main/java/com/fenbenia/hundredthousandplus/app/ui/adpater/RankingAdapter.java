/*
 * Shows a ranking list in which position 0 uses its own layout and every other position uses a
 * second one. Both rows show a rank number taken from the position, a nickname, earnings with two
 * decimals and an avatar loaded by Glide. getViewTypeCount and getItemViewType let the ListView
 * hand each position only a recycled view of the matching layout, which keeps the tag casts in
 * getView valid.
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
import com.fenbenia.hundredthousandplus.app.bean.RankingListEntity;

import java.util.List;

public class RankingAdapter extends BaseAdapter{

    private Context context;
    /**
     * The order of this list is the ranking, since the shown rank comes only from the position.
     */
    private List<RankingListEntity> entries;

    /**
     * Only two view types exist, and they are numbered 0 and 1 as the ListView requires.
     */
    private static final int TYPE_COUNT = 2;
    private static final int Type_No1 = 0;
    private static final int Type_Other = 1;

    public RankingAdapter(Context context, List<RankingListEntity> list) {
        super();
        this.context = context;
        this.entries = list;
    }

    @Override
    public int getCount() {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        // Only the first row gets the top-rank layout, however many entries there are.
        return position == 0 ? Type_No1 : Type_Other;

    }

    @SuppressWarnings("static-access")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OtherRankingHolder otherRankingHolder;
        No1RankingHolder no1RankingHolder;

        // The type is checked again here so a reused view is only cast to the holder that matches
        // its layout.
        if (getItemViewType(position) == Type_Other) {

            if (convertView == null) {

                otherRankingHolder = new OtherRankingHolder();
                convertView = View.inflate(context, R.layout.item_rankinglist_other, null);
                otherRankingHolder.ranking = (TextView) convertView.findViewById(R.id.item_rankinglist_other_tvranking);
                otherRankingHolder.nickname = (TextView) convertView.findViewById(R.id.item_rankinglist_other_tvnickname);
                otherRankingHolder.price = (TextView) convertView.findViewById(R.id.item_rankinglist_other_tvrankingprice);
                otherRankingHolder.icon = (RoundedImageView) convertView.findViewById(R.id.item_rankinglist_other_rivicon);
                convertView.setTag(otherRankingHolder);

            } else {

                otherRankingHolder = (OtherRankingHolder) convertView.getTag();

            }

            // Rank is position + 1, so position 4 shows "5".
            otherRankingHolder.ranking.setText(""+(position+1));
            otherRankingHolder.nickname.setText(entries.get(position).nickname);
            // For example, earnings of 12.5 show as "12.50￥".
            otherRankingHolder.price.setText(String.format("%.2f", entries.get(position).earnings)+"￥");
            Glide.with(context).load(entries.get(position).avatar).into(otherRankingHolder.icon);

        } else if (getItemViewType(position) == Type_No1) {

            if (convertView == null) {

                no1RankingHolder = new No1RankingHolder();
                convertView = View.inflate(context,R.layout.item_rankinglist_no1, null);
                no1RankingHolder.ranking = (TextView) convertView.findViewById(R.id.item_rankinglist_no1_tvranking);
                no1RankingHolder.nickname = (TextView) convertView.findViewById(R.id.item_rankinglist_no1_tvnickname);
                no1RankingHolder.price = (TextView) convertView.findViewById(R.id.item_rankinglist_no1_tvprice);
                no1RankingHolder.icon = (RoundedImageView) convertView.findViewById(R.id.item_rankinglist_no1_rivicon);
                convertView.setTag(no1RankingHolder);

            } else {

                no1RankingHolder = (No1RankingHolder) convertView.getTag();

            }

            // The first row always shows rank 1.
            no1RankingHolder.ranking.setText(""+(position+1));
            no1RankingHolder.nickname.setText(entries.get(position).nickname);
            no1RankingHolder.price.setText(String.format("%.2f", entries.get(position).earnings)+"￥");
            Glide.with(context).load(entries.get(position).avatar).into(no1RankingHolder.icon);

        }

        return convertView;
    }

    /**
     * Kept as a separate class from OtherRankingHolder, even though the fields are the same, so
     * each layout's tag holds its own holder type.
     */
    class No1RankingHolder{
        TextView ranking;
        TextView nickname;
        TextView price;
        RoundedImageView icon;
    }

    class OtherRankingHolder{
        TextView ranking;
        TextView nickname;
        TextView price;
        RoundedImageView icon;
    }

}
