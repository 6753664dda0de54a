/*
 * Shows a list of activity entries as ListView rows, building each row once and reusing it through
 * a holder object stored in the view's tag. getView styles every row from two settings: a title
 * size read from the "userinfo" shared preferences on each call, and a day or night colour mode
 * kept in a field that setData or updateDayOrNight changes. getCount also reports, to an optional
 * listener, whether there is anything to show. The load-more and refresh methods change the
 * backing list and then call notifyDataSetChanged so the ListView asks for its rows again.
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
import com.flyco.roundview.RoundRelativeLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.ActivityEntity;

import java.util.List;

public class ActivityAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter keeps the list reference it was given, so appends and prepends also change the
     * caller's list.
     */
    private List<ActivityEntity>activities;
    /**
     * 0 selects the day colours and 1 selects the night colours; any other value skips the colour
     * step in getView, so reused rows keep the colours they had before.
     */
    private int dayNightMode;  //日夜间模式

    public ActivityAdapter(Context context, List<ActivityEntity> entities) {
        super();
        this.context = context;
        this.activities = entities;
    }

    private OnEmptyListener emptyListener;  //空数据接口

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ActivityAdapter setOnListViewIsNull(OnEmptyListener listener) {
        this.emptyListener = listener;
        return this;
    }

    //空数据接口
    public interface OnEmptyListener {
        void isNull(boolean isNull);
    }

    @Override
    public int getCount() {
        // The listener is called on every getCount call, not only when emptiness changes, so it
        // should be cheap and able to take repeated calls.
        boolean isNull = activities == null || activities.size() == 0;
        if (emptyListener != null) {
            emptyListener.isNull(isNull);
        }
        return !isNull ? activities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    class ActivityHolder{
        TextView title,reading,activityNum,shareNum,clickNum,statusText;

        RoundedImageView image;

        ImageView statusIcon;

        RoundRelativeLayout roundLayout;

        View mainLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The setting is read again for each row, so a change saved under "model" takes effect the
        // next time rows are bound.
        SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        int model = sp.getInt("model",-1);
        ActivityHolder holder;

        // A new row is inflated and its views are looked up once; reused rows skip the lookups by
        // reading the holder back from the tag.
        if (convertView == null){
            holder = new ActivityHolder();
            convertView = View.inflate(context, R.layout.item_pastactivity2,null);
            holder.title = (TextView) convertView.findViewById(R.id.item_pastactivity_tvtitle);
            holder.reading = (TextView) convertView.findViewById(R.id.item_pastactivity_tvreading);
            holder.activityNum = (TextView) convertView.findViewById(R.id.item_pastactivity_tvactivitynum);
            holder.shareNum = (TextView) convertView.findViewById(R.id.item_pastactivity_tvsharenum);
            holder.clickNum = (TextView) convertView.findViewById(R.id.item_pastactivity_tvclicknum);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.item_pastactivity_ivstatus);
            holder.statusText = (TextView) convertView.findViewById(R.id.item_pastactivity_tvstatus);
            holder.image = (RoundedImageView) convertView.findViewById(R.id.item_pastactivity_riv);
            holder.mainLayout = convertView.findViewById(R.id.item_pastactivity_layoutmain);
            holder.roundLayout = (RoundRelativeLayout) convertView.findViewById(R.id.item_pastactivity_rlayoutmain);
            convertView.setTag(holder);
        }else {
            holder = (ActivityHolder) convertView.getTag();
        }
        ActivityEntity entity = (ActivityEntity)getItem(position);

        holder.title.setText(entity.title);
        holder.reading.setText("总阅读量:"+entity.clicks+"     ");
        // The cast drops any fraction, so a total of 99.9 is shown as "99￥".
        holder.activityNum.setText("活动金额:"+(int)entity.ext.totalmoney+"￥");
        // "%.2f" always shows two decimals, for example 0.5 becomes "0.50", and it uses the
        // default locale's decimal separator.
        holder.shareNum.setText("转发:"+String.format("%.2f", entity.ext.forwarding)+"￥      ");
        holder.clickNum.setText("点击:"+String.format("%.2f", entity.ext.clicking)+"￥");

        // A status other than 1 or 2 sets nothing here, so the row keeps the icon and text from
        // the entry it showed before.
        if(entity.status == 1){
            holder.statusIcon.setImageResource(R.drawable.jinxingzhong);
            holder.statusText.setText("进行中");
        } else if(entity.status == 2){
            holder.statusIcon.setImageResource(R.drawable.yijieshu);
            holder.statusText.setText("已结束");
        }

        // The pipe is escaped because split takes a regex. Trailing empty pieces are dropped, so
        // "a.jpg|b.jpg" loads a.jpg, and "||" gives an empty array, which the length check skips.
        String [] arrayPath = entity.imageurl.split("\\|");

        if(arrayPath.length > 0){
            Glide.with(context).load(arrayPath[0]).into(holder.image);
        }
        
        // Title size by setting: 0 gives 15, 1 gives 17.5, 2 gives 19, 3 gives 25, and -1 (no
        // saved value) or any other value gives 17.5.
        if (model == -1){

            holder.title.setTextSize(17.5f);

        } else {
            if (model == 1) {
                holder.title.setTextSize(17.5f);
            } else if(model == 0){
                holder.title.setTextSize(15);
            } else if(model == 2){
                holder.title.setTextSize(19);
            } else if(model == 3){
                holder.title.setTextSize(25);
            }else{
                holder.title.setTextSize(17.5f);
            }
        }

        //判断当前模式是日间模式还是夜间模式
        if (dayNightMode == 0) {
            //日间模式
            holder.roundLayout.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.white));  //背景颜色
            holder.mainLayout.setBackgroundResource(R.color.bgc_day);  //分割线颜色
            holder.title.setTextColor(context.getResources().getColor(R.color.text_color));  //标题颜色
            holder.reading.setTextColor(Color.parseColor("#666666"));  //阅读总量
            holder.activityNum.setTextColor(Color.parseColor("#666666"));  //活动金额
            holder.shareNum.setTextColor(Color.parseColor("#666666"));  //转发
            holder.clickNum.setTextColor(Color.parseColor("#666666"));  //点击
        } else if(dayNightMode == 1){
            //夜间模式
            holder.roundLayout.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.bgc_night));  //背景颜色
            holder.mainLayout.setBackgroundResource(R.color.night_line);  //分割线颜色
            holder.title.setTextColor(context.getResources().getColor(R.color.text_title_color));  //标题颜色
            holder.reading.setTextColor(context.getResources().getColor(R.color.text_dec_color));  //阅读总量
            holder.activityNum.setTextColor(context.getResources().getColor(R.color.text_dec_color));  //活动金额
            holder.shareNum.setTextColor(context.getResources().getColor(R.color.text_dec_color));  //转发
            holder.clickNum.setTextColor(context.getResources().getColor(R.color.text_dec_color));  //点击
        }

        return convertView;
    }

    /**
     * Appends after the current last item. Nothing happens when the backing list is null.
     */
    public void onLoadMoreData(List<ActivityEntity> list){
        if (activities != null) {
            activities.addAll(activities.size(), list);
            notifyDataSetChanged();
        }
    }

    /**
     * Puts the new items before the existing ones, so the newest refresh appears at the top.
     */
    public void onRefreshAddData(List<ActivityEntity> list){
        if (list != null) {
            activities.addAll(0, list);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the backing list instead of merging, so the adapter keeps the new list reference
     * from now on.
     */
    public void onRefreshClearData(List<ActivityEntity> list){
        if (list != null) {
            activities = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Does not call notifyDataSetChanged, so rows already on screen stay as they are until
     * something else refreshes the list.
     */
    public void setData(List<ActivityEntity> entities, int model) {
        this.activities = entities;
        dayNightMode = model;
    }

    /**
     * Only 0 and 1 change the mode. The list redraws even when the value is ignored.
     */
    public void updateDayOrNight(int model) {
        //判断当前模式是日间模式还是夜间模式
        if (model == 1) {
            //夜间模式
            dayNightMode = 1;
        } else if (model == 0) {
            //日间模式
            dayNightMode = 0;
        }
        notifyDataSetChanged();
    }

}
