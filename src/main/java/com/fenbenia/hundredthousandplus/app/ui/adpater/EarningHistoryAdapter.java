/*
 * Fills a list of earning records, one row per UserEarningEntity, showing title, summary, earning,
 * click count, an ended or in-progress badge and the first image. Each getView call reads a
 * text-size choice from the "userinfo" preferences. It also applies day or night colours from
 * dayNightMode, which setData and updateDayOrNight change. getCount tells the optional null
 * listener whether the list is empty, so a screen can swap in an empty view. onLoadMoreData
 * appends a page of records and redraws.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flyco.roundview.RoundLinearLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.UserEarningEntity;

import java.util.List;

/**
 * 收益适配器
 */
public class EarningHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<UserEarningEntity> earningList;
    /**
     * 0 selects day colours and 1 night colours; it stays 0 until setData or updateDayOrNight sets
     * it.
     */
    private int dayNightMode;

    public EarningHistoryAdapter(Context context, List<UserEarningEntity> earningList) {
        this.context = context;
        this.earningList = earningList;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as empty and gives a count of 0.
        boolean isShow = (earningList == null || earningList.size() == 0);
        // The listener runs on every count request, not only when the data changes, so it may be
        // told the same state many times.
        if (nullListener != null) {
            nullListener.isNull(isShow);
        }
        return !isShow ? earningList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return earningList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EarningHistoryAdapter.EarningViewHolder earningViewHolder = null;
        // Read on each getView, so a size choice saved elsewhere shows on the next redraw without
        // resetting the adapter.
        SharedPreferences preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        int savedPosition = preferences.getInt("model", -1);
        if (convertView == null) {
            earningViewHolder = new EarningHistoryAdapter.EarningViewHolder();
            convertView = View.inflate(context, R.layout.item_history, null);
            earningViewHolder.titleView = convertView.findViewById(R.id.item_history_tvtitle);
            earningViewHolder.summaryView = convertView.findViewById(R.id.item_history_tvsummary);
            earningViewHolder.profitView = convertView.findViewById(R.id.item_history_tvprofit);
            earningViewHolder.readingView = convertView.findViewById(R.id.item_history_tvreading);
            earningViewHolder.jieshuTextView = convertView.findViewById(R.id.item_history_tvisjieshu);
            earningViewHolder.jieshuImageView = convertView.findViewById(R.id.item_history_ivisjieshu);
            earningViewHolder.iconView = convertView.findViewById(R.id.item_history_riv);
            earningViewHolder.layoutView = convertView.findViewById(R.id.item_history_layout);
            earningViewHolder.mainLayoutView = convertView.findViewById(R.id.item_history_layoutmain);
            earningViewHolder.shouyiView = convertView.findViewById(R.id.item_history_tvshouyi);
            earningViewHolder.rmbView = convertView.findViewById(R.id.item_history_tvrmb);
            earningViewHolder.yueduView = convertView.findViewById(R.id.item_history_tvyuedu);
            convertView.setTag(earningViewHolder);
        } else {
            earningViewHolder = (EarningHistoryAdapter.EarningViewHolder) convertView.getTag();
        }
        UserEarningEntity userEarningEntity = earningList.get(position);

        earningViewHolder.titleView.setText(userEarningEntity.title);
        earningViewHolder.summaryView.setText(userEarningEntity.aword);
        // Appending an empty string turns the values into text before setText.
        earningViewHolder.profitView.setText(userEarningEntity.ext.earning + "");
        earningViewHolder.readingView.setText(userEarningEntity.clicks+"");
        if (userEarningEntity.ext.equals("已结束")) {
            earningViewHolder.jieshuImageView.setImageResource(R.drawable.yijieshu);
            earningViewHolder.jieshuTextView.setText("已结束");
        } else {
            earningViewHolder.jieshuImageView.setImageResource(R.drawable.jinxingzhong);
            earningViewHolder.jieshuTextView.setText("进行中");
        }
        // The image field may hold several addresses joined by '|'; only the first is loaded, e.g.
        // "a.jpg|b.jpg" loads a.jpg.
        String[] imageurls = userEarningEntity.imageurl.split("\\|");
        if (imageurls.length > 0) {
            Glide.with(context).load(imageurls[0]).into(earningViewHolder.iconView);
        }

        // The saved choice maps to a title size: missing (-1) or 1 gives 17.5, 0 gives 15, 2 gives
        // 19, 3 gives 25, and anything else 17.5. For example, a stored 2 gives 19.
        if (savedPosition == -1 || savedPosition == 1) {
            earningViewHolder.titleView.setTextSize(17.5f);
        } else if (savedPosition == 0) {
            earningViewHolder.titleView.setTextSize(15f);
        } else if (savedPosition == 2) {
            earningViewHolder.titleView.setTextSize(19f);
        } else if (savedPosition == 3) {
            earningViewHolder.titleView.setTextSize(25f);
        } else {
            earningViewHolder.titleView.setTextSize(17.5f);
        }

        // Only 0 and 1 are handled; for any other value no colours are set and the reused row
        // keeps its previous ones.
        if (dayNightMode == 0) {
            earningViewHolder.mainLayoutView.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.white));
            earningViewHolder.layoutView.setBackgroundResource(R.color.bgc_day);
            earningViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.text_color));
            earningViewHolder.summaryView.setTextColor(Color.parseColor("#666666"));
            earningViewHolder.jieshuTextView.setTextColor(Color.parseColor("#666666"));
            earningViewHolder.shouyiView.setTextColor(Color.parseColor("#666666"));
            earningViewHolder.rmbView.setTextColor(Color.parseColor("#666666"));
            earningViewHolder.yueduView.setTextColor(Color.parseColor("#666666"));
        } else if (dayNightMode == 1) {
            earningViewHolder.mainLayoutView.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.bgc_night));
            earningViewHolder.layoutView.setBackgroundResource(R.color.night_line);
            earningViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.text_title_color));
            earningViewHolder.summaryView.setTextColor(context.getResources().getColor(R.color.text_dec_color));
            earningViewHolder.jieshuTextView.setTextColor(context.getResources().getColor(R.color.text_dec_color));
            earningViewHolder.shouyiView.setTextColor(context.getResources().getColor(R.color.text_dec_color));
            earningViewHolder.rmbView.setTextColor(context.getResources().getColor(R.color.text_dec_color));
            earningViewHolder.yueduView.setTextColor(context.getResources().getColor(R.color.text_dec_color));
        }

        return convertView;
    }

    /**
     * Adding at index size() appends the new page after the existing rows; if the list is null the
     * page is dropped and nothing redraws.
     */
    public void onLoadMoreData(List<UserEarningEntity> myRecordList) {
        if (earningList != null) {
            earningList.addAll(earningList.size(), myRecordList);
            notifyDataSetChanged();
        }
    }

    /**
     * Lets the host learn from getCount whether there is anything to show; isShow is true when the
     * list is null or empty.
     */
    public interface OnListViewIsNullListener {
        public void isNull(boolean isShow);
    }

    private EarningHistoryAdapter.OnListViewIsNullListener nullListener;

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    class EarningViewHolder {
        TextView titleView;
        TextView summaryView;
        TextView profitView;
        TextView readingView;
        TextView jieshuTextView;
        ImageView jieshuImageView;
        RoundedImageView iconView;
        View layoutView;
        RoundLinearLayout mainLayoutView;
        TextView shouyiView;
        TextView rmbView;
        TextView yueduView;
    }

    /**
     * Replaces the list reference and the mode without notifyDataSetChanged, so rows change only
     * when something else triggers a redraw.
     */
    public void setData(List<UserEarningEntity> mEaringDetailList, int dayNightMode) {
        this.earningList = mEaringDetailList;
        this.dayNightMode = dayNightMode;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public EarningHistoryAdapter setOnListViewIsNull(EarningHistoryAdapter.OnListViewIsNullListener listener) {
        this.nullListener = listener;
        return this;
    }

    /**
     * Only 0 and 1 change the mode; any other value keeps it, but the list still redraws.
     */
    public void updateDayOrNight(int anInt) {
        if (anInt == 1) {
            this.dayNightMode = 1;
        } else if (anInt == 0) {
            this.dayNightMode = 0;
        }
        notifyDataSetChanged();
    }
}
