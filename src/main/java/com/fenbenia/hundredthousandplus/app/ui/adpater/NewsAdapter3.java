/*
 * Shows news entries in four row layouts picked from each entry's category string: one image,
 * three images, a video player, or text only. getViewTypeCount and getItemViewType tell the
 * ListView which recycled rows fit which layout, so getView can safely cast a reused view's tag to
 * the holder class for that type. Every branch fills the title, source, click count and source
 * logo. It shows a relative publish time built by getData, unless publishtime equals a fixed
 * marker string, in which case the time view is hidden. The refresh and load-more methods prepend
 * to, append to or replace the backing list and then notify the ListView.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NewsAdapter3 extends BaseAdapter{

    private Context context;
    private List<NewEntity>entries;
    /**
     * itemWidth and itemHeight are given to LinearLayout.LayoutParams for each picture, so they
     * are in pixels. viewType is only used within a single getView call.
     */
    private int itemWidth,itemHeight,viewType;

    /**
     * The ListView requires every value returned by getItemViewType to lie between 0 and
     * TYPE_COUNT - 1, so any new layout needs a new constant and a larger TYPE_COUNT.
     */
    private static final int   TYPE_IMG1 = 0;
    private static final int   TYPE_IMG3 = 1;
    private static final int   TYPE_VIDEO = 2;
    private static final int   TYPE_NOIMG = 3;
    private static final int   TYPE_COUNT = 4;

    public NewsAdapter3(Context context, List<NewEntity> entities, int think, int high) {
        super();
        this.context = context;
        this.entries = entities;
        this.itemWidth = think;
        this.itemHeight = high;
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative Chinese phrase. Days is checked
     * first, then hours, minutes and seconds, each taken modulo the next larger unit. Months are
     * counted as 30 days and years as 12 such months.
     */
    private String getData (String stringTime) {
        String timeRule = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter fomatter = DateTimeFormat.forPattern(timeRule);
        DateTime dateTime = DateTime.parse(stringTime, fomatter);
        // The current time is formatted with the same pattern and parsed again, so both values
        // drop milliseconds and compare at whole seconds.
        DateTime currentTime = DateTime.parse(new SimpleDateFormat(timeRule).format(new Date(System.currentTimeMillis())), fomatter);
        int day = Days.daysBetween(dateTime, currentTime).getDays();
        int hour=Hours.hoursBetween(dateTime, currentTime).getHours()%24;
        int minute=Minutes.minutesBetween(dateTime ,currentTime).getMinutes()%60;
        int second=Seconds.secondsBetween(dateTime,currentTime).getSeconds()%60;
        // Examples: 400 days gives 400/30 = 13 months, which is at least 12, so 13/12 = 1 year,
        // "1年前". 45 days gives "1个月前". 10 days gives "10天前". The same day, 3 hours apart, gives
        // "3小时前". One second, or a future time (all values negative or 0), falls through to "刚刚".
        return (day/30>=12 ? day/30/12+"年前" : (day/30>0&&day/30<12 ? day/30+"个月前" : (day>0 ? day+"天前" : (
                hour>0 ? hour+"小时前" : minute>0 ? minute+"分钟前" : second>1 ? second+"秒前" : "刚刚") ) ) );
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

        // Categories are compared as strings and must not be null. "0", "4" and any other category
        // share the text-only layout.
        return entries.get(position).category.equals("1") ? TYPE_IMG1 :
                entries.get(position).category.equals("2") ? TYPE_IMG3 :
                        entries.get(position).category.equals("3") ? TYPE_VIDEO : TYPE_NOIMG;

    }

    /**
     * Each branch first gets a holder, reusing the one on convertView when it is present, then
     * binds the entity's values. Fields that only some entries set are cleared or hidden in their
     * else branch, so reused rows do not show old data.
     */
    @SuppressWarnings("static-access")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OneImageHolder oneImageHolder;
        ThreeImageHolder threeImageHolder;
        VideoHolder videoHolder;
        NoImageHolder noImageHolder;

        NewEntity entity = (NewEntity) getItem(position);

        viewType = getItemViewType(position);

        if (viewType == TYPE_IMG1) {

            if (convertView == null) {

                oneImageHolder = new OneImageHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_news_1, null);
                oneImageHolder.title = (TextView) convertView.findViewById(R.id.item_news_tvtitle);
                oneImageHolder.source = (TextView) convertView.findViewById(R.id.item_news_tvsource);
                oneImageHolder.time = (TextView) convertView.findViewById(R.id.item_news_tvtime);
                oneImageHolder.reading = (TextView) convertView.findViewById(R.id.item_news_tvreading);
                oneImageHolder.comments = (TextView) convertView.findViewById(R.id.item_news_tvcomment);
                oneImageHolder.image = (RoundedImageView) convertView.findViewById(R.id.item_news_riv);
                oneImageHolder.sourceLogo = (RoundedImageView) convertView.findViewById(R.id.item_news1_riv);
                convertView.setTag(oneImageHolder);

            } else {

                oneImageHolder = (OneImageHolder) convertView.getTag();

            }

            // The picture size is reapplied on every bind, so reused rows also get the size given
            // to the constructor.
            oneImageHolder.image.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
            oneImageHolder.title.setText(entity.title);
            oneImageHolder.source.setText(entity.source);
            oneImageHolder.comments.setText(""+entity.comments);

            // This exact string marks an entry with no publish time, and the time view is hidden
            // for it.
            if (!entity.publishtime.equals("0001-01-01 00:00:00")) {
                oneImageHolder.time.setVisibility(View.VISIBLE);
                oneImageHolder.time.setText(getData(entity.publishtime));
            } else
                oneImageHolder.time.setVisibility(View.GONE);
            oneImageHolder.reading.setText(""+entity.clicks);

            // An imageurl of exactly "||" counts as having no picture. Otherwise only the first
            // '|'-separated piece is shown in this layout.
            if (!"||".equals(entity.imageurl)){
                String [] arrayPath = entity.imageurl.split("\\|");
                Glide.with(context).load(arrayPath[0]).into(oneImageHolder.image);
            } else {
                // Loading null makes Glide clear the target, so a reused row does not keep the
                // previous entry's picture.
                Glide.with(context).load((String) null).into(oneImageHolder.image);
            }

            // The placeholder is shown while the logo loads.
            Glide.with(context).load(entity.sourcelogo).placeholder(R.drawable.nodata2).into(oneImageHolder.sourceLogo);

        }else if(viewType == TYPE_IMG3) {

            if (convertView == null) {

                threeImageHolder = new ThreeImageHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_news_2, null);
                threeImageHolder.title = (TextView) convertView.findViewById(R.id.item_news_2_tvtitle);
                threeImageHolder.comments = (TextView) convertView.findViewById(R.id.item_news_2_tvcomment);
                threeImageHolder.source = (TextView) convertView.findViewById(R.id.item_news_2_tvsource);
                threeImageHolder.time = (TextView) convertView.findViewById(R.id.item_news_2_tvtime);
                threeImageHolder.reading = (TextView) convertView.findViewById(R.id.item_news_2_tvreading);
                threeImageHolder.image1 = (RoundedImageView) convertView.findViewById(R.id.item_news_2_riv);
                threeImageHolder.image2 = (RoundedImageView) convertView.findViewById(R.id.item_news_2_riv2);
                threeImageHolder.image3 = (RoundedImageView) convertView.findViewById(R.id.item_news_2_riv3);
                threeImageHolder.sourceLogo = (RoundedImageView) convertView.findViewById(R.id.item_news2_riv);
                convertView.setTag(threeImageHolder);

            } else {

                threeImageHolder = (ThreeImageHolder) convertView.getTag();
            }

            threeImageHolder.title.setText(entity.title);
            threeImageHolder.source.setText(entity.source);
            threeImageHolder.comments.setText(""+entity.comments);

            if (!entity.publishtime.equals("0001-01-01 00:00:00")) {
                threeImageHolder.time.setVisibility(View.VISIBLE);
                threeImageHolder.time.setText(getData(entity.publishtime));
            } else
                threeImageHolder.time.setVisibility(View.GONE);

            threeImageHolder.reading.setText(""+entity.clicks);
            // All three pictures get the same size from the constructor.
            threeImageHolder.image1.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
            threeImageHolder.image2.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
            threeImageHolder.image3.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));

            // Loads up to three '|'-separated URLs; a missing second or third one leaves that image
            // empty. Trailing empty pieces are dropped by split, so "a||" gives one element.
            if(!"||".equals(entity.imageurl)){
                String [] arrayPath = entity.imageurl.split("\\|");
                Glide.with(context).load(arrayPath[0]).into(threeImageHolder.image1);
                Glide.with(context).load(arrayPath.length > 1 ? arrayPath[1] : null).into(threeImageHolder.image2);
                Glide.with(context).load(arrayPath.length > 2 ? arrayPath[2] : null).into(threeImageHolder.image3);
            }

            Glide.with(context).load(entity.sourcelogo).placeholder(R.drawable.nodata2).into(threeImageHolder.sourceLogo);

        }else if(viewType == TYPE_VIDEO){
            if (convertView == null) {
                videoHolder = new VideoHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_news_3, null);
                videoHolder.title = (TextView) convertView.findViewById(R.id.item_news_3_tvtitle);
                videoHolder.time = (TextView) convertView.findViewById(R.id.item_news_3_tvtime);
                videoHolder.source = (TextView) convertView.findViewById(R.id.item_news_3_tvsource);
                videoHolder.reading = (TextView) convertView.findViewById(R.id.item_news_3_tvreading);
                videoHolder.video = (JCVideoPlayerStandard)convertView.findViewById(R.id.item_news_3_videoplay);
                videoHolder.sourceLogo = (RoundedImageView) convertView.findViewById(R.id.item_news3_riv);
                convertView.setTag(videoHolder);
            } else {
                videoHolder = (VideoHolder) convertView.getTag();
            }
            videoHolder.title.setText(entity.title);
            if (!entity.publishtime.equals("0001-01-01 00:00:00")) {
                videoHolder.time.setVisibility(View.VISIBLE);
                videoHolder.time.setText(getData(entity.publishtime));
            } else
                videoHolder.time.setVisibility(View.GONE);
            videoHolder.source.setText(entity.source);
            videoHolder.reading.setText(""+entity.clicks);

            videoHolder.video.thumbImageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
            // The video player gets the entry's video address and title here.
            videoHolder.video.setUp(entity.videourl,0,entity.title);
            // The whole imageurl string is used as the thumbnail address, without splitting on
            // '|'.
            Glide.with(context)
                    .load(entries.get(position).imageurl)
                    .into(videoHolder.video.thumbImageView);

            Glide.with(context).load(entity.sourcelogo).placeholder(R.drawable.nodata2).into(videoHolder.sourceLogo);
        }
        else if(viewType == TYPE_NOIMG){

            if (convertView == null) {

                noImageHolder = new NoImageHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_news_4, null);
                noImageHolder.title = (TextView) convertView.findViewById(R.id.item_news_4_tvtitle);
                noImageHolder.source = (TextView) convertView.findViewById(R.id.item_news_4_tvsource);
                noImageHolder.comments = (TextView) convertView.findViewById(R.id.item_news_4_tvcomment);
                noImageHolder.time = (TextView) convertView.findViewById(R.id.item_news_4_tvtime);
                noImageHolder.reading = (TextView) convertView.findViewById(R.id.item_news_4_tvreading);
                noImageHolder.sourceLogo = (RoundedImageView) convertView.findViewById(R.id.item_news4_riv);
                convertView.setTag(noImageHolder);

            } else {

                noImageHolder = (NoImageHolder) convertView.getTag();
            }

            noImageHolder.title.setText(entity.title);
            noImageHolder.source.setText(entity.source);
            noImageHolder.comments.setText(""+entity.comments);

            if (!entity.publishtime.equals("0001-01-01 00:00:00")) {
                noImageHolder.time.setVisibility(View.VISIBLE);
                noImageHolder.time.setText(getData(entity.publishtime));
            } else
                noImageHolder.time.setVisibility(View.GONE);

            noImageHolder.reading.setText(""+entity.clicks);
            Glide.with(context).load(entity.sourcelogo).placeholder(R.drawable.nodata2).into(noImageHolder.sourceLogo);

        }

        return convertView;
    }

    /**
     * Holds one row's views, looked up once when the row is inflated and then reached through the
     * view's tag.
     */
    public class OneImageHolder{
        TextView title;
        TextView source;
        TextView time;
        TextView comments;
        TextView reading;
        RoundedImageView image,sourceLogo;
    }

    public class ThreeImageHolder{
        TextView title;
        TextView source;
        TextView time;
        TextView comments;
        TextView reading;
        RoundedImageView image1;
        RoundedImageView image2;
        RoundedImageView image3;
        RoundedImageView sourceLogo;
    }

    public class VideoHolder{
        TextView title;
        TextView source;
        TextView time;
        TextView reading;
        JCVideoPlayerStandard video;
        RoundedImageView sourceLogo;
    }

    public class NoImageHolder{
        TextView title;
        TextView source;
        TextView time;
        TextView comments;
        TextView reading;
        RoundedImageView sourceLogo;
    }

    /**
     * Puts the new items before the existing ones, so the latest refresh appears at the top.
     */
    public void onRefreshAddData(List<NewEntity> list){

        if (list != null) {
            entries.addAll(0, list);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends after the current last item. Nothing happens when the backing list is null.
     */
    public void onLoadMoreAddData(List<NewEntity> list){
        if (entries != null) {
            entries.addAll(entries.size(), list);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the backing list reference instead of merging into it.
     */
    public void onRefreshClearData(List<NewEntity> list){
        if (list != null) {
            entries = list;
            notifyDataSetChanged();
        }
    }

}
