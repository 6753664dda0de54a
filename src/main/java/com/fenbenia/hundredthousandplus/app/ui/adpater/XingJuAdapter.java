/*
 * Feeds a list view with rows of video entities, where each row draws as a section title, a row of
 * three portrait posters or a row of two landscape posters, picked from the type of the row's
 * first entity. setData hands over the row list, which the adapter keeps and later grows in place:
 * addData slots a page under its matching title and setLoadMoreData appends at the end. getView
 * inflates one layout per view type and keeps a holder in the view's tag. The holders size their
 * posters from widths worked out once from the screen width in the constructor, load images with
 * Glide, and attach click listeners that open a detail screen with the entity's fields as extras.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.VideoEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.DetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.VideoDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 热播电视剧 推荐视频
 * <p/>
 * 拓展 ：刷新，翻页等
 */
public class XingJuAdapter extends BaseAdapter{
    /**
     * Each inner list is one displayed row, and its element 0 decides how the row is drawn. This
     * is the caller's own list object from setData, so the later inserts and appends change that
     * same list.
     */
    private List<List<VideoEntity>> videoRows;

    /**
     * Must be an Activity, since the constructor casts it to read the window width. It is also
     * used for inflating, for Glide and for starting the detail screens.
     */
    private Context context;
    /**
     * These are list-view type ids and must stay within 0 to TYPE_COUNT - 1. They are not the
     * entity type codes: getItemViewType maps entity type 2 to 0 and entity type 1 to 1.
     */
    private static final int TYPE_RBJDATA=0;  //热播电视剧
    private static final int TYPE_TJSPDATA=2; //推荐视频
    private static final int TYPE_TITLENAME=1;//标题
    private static final int TYPE_COUNT = 3;

    private int refreshCount;

    /**
     * Computed once in the constructor and applied only when a holder is created. A rotation or
     * width change after that does not resize rows.
     */
    private int tripleItemWidth;//三项的item的宽度
    private int tripleItemHeight;//三项的item的高度

    private int pairItemWidth;
    private int pairItemHeight;

    public XingJuAdapter(Context context) {
        this.context = context;

        //全局设置item  宽度
        int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        // For a 1080-pixel screen, the triple width is 1080 / 3 - 50 = 310 and the pair width is
        // 1080 / 2 - 55 = 485.
        tripleItemWidth = screenWidth / 3 - 50;
        pairItemWidth = screenWidth / 2 - 55;

        // Portrait posters are 1.5 times as tall as they are wide, cut to an int. For example, 310
        // gives 465.
        tripleItemHeight = (int) (tripleItemWidth * 1.5);
        // Landscape posters use width / 1.8, with the fraction dropped. For example, 485 / 1.8 =
        // 269.44 gives 269.
        pairItemHeight = (int) (pairItemWidth / 1.8);
    }

    /**
     * Inserts a page of rows directly after the title row whose first entity has type 1 and the
     * same titlename. If no such title exists, a new title row is put at the front of rows, and the
     * block goes before the current last row (size - 1). The caller's list of rows is changed by this.
     * Nothing happens until setData has given a list. Every existing row must be non-empty,
     * because get(0) is read on each one.
     */
    public void addData(String titlename, List<List<VideoEntity>> rows) {
        // A value of -1 means that no title row with this name has been found yet.
        int targetPosition = -1;
        // Before setData, the whole call does nothing, and the caller's rows are left untouched.
        if (videoRows!=null){
//        刷新数据，标题位置未定
            for (int i = 0; i < videoRows.size(); i++) {
                List<VideoEntity> row = videoRows.get(i);
                // Title rows are recognised by entity type 1. TextUtils.equals counts two nulls as
                // equal, so a null titlename matches a title row whose titlename is also null.
                if (row.get(0).type == 1 && (TextUtils.equals(titlename, row.get(0).titlename))) {
                    // The page goes directly after its title and ahead of that section's older
                    // rows. For example, with [T1, A, B, T2, C], addData for T2's name with [D, E]
                    // gives [T1, A, B, T2, D, E, C].
                    targetPosition = i + 1;
                    break;
                }
            }
//        之前没有数据
            if (targetPosition < 0) {
                // With an empty videoRows this index is -1, so addAll below is handed a negative
                // position.
                targetPosition = videoRows.size() - 1;
                List<VideoEntity> titleRow = new ArrayList<>();
                VideoEntity titleEntity = new VideoEntity();
                titleEntity.type = TYPE_TITLENAME;
                titleEntity.titlename = titlename;
                titleRow.add(titleEntity);
                // Putting the title at the front of the incoming rows lets the single addAll below
                // place the title and its page together.
                rows.add(0, titleRow);
            }
            //增加
            videoRows.addAll(targetPosition, rows);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Reports zero rows until setData has given a non-null list.
        return videoRows != null ? videoRows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns a whole row, not one entity. getView casts it back to List<VideoEntity>.
        return videoRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;//不能小于0  会报错断言
        // Entity type 1 gives the title view, 2 gives the three-poster view, and any other value,
        // such as 0 or 3, gives the two-poster view. An empty row fails here on get(0).
        switch (videoRows.get(position).get(0).type) {
            case 1:
                type = TYPE_TITLENAME;
                break;
            case 2:
                type = TYPE_RBJDATA;
                break;
            default:
                type = TYPE_TJSPDATA;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The list view only hands back a recycled convertView that was made for the same view
        // type. That keeps each tag cast below matched to its holder class.
        switch (getItemViewType(position)) {
            case TYPE_RBJDATA:
                //三级
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_xingju_layout1, null);
                    // The holder is built once per inflated view, so poster sizing runs once per
                    // view, while setData runs on every bind, including reuse.
                    TripleItemHolder holder = new TripleItemHolder(convertView);
                    holder.setData((List<VideoEntity>) getItem(position));
                    convertView.setTag(holder);
                } else {
                    // On reuse, the existing holder is rebound to the row now at this position.
                    // Without this, a recycled view would keep showing the old row.
                    TripleItemHolder holder = (TripleItemHolder) convertView.getTag();
                    holder.setData((List<VideoEntity>) getItem(position));
                    convertView.setTag(holder);
                }
                break;
            case TYPE_TITLENAME:
                //banner
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_xingju_rbj, null);
                    BannerHolder holder1 = new BannerHolder(convertView);
                    holder1.setData((List<VideoEntity>) getItem(position));
                    convertView.setTag(holder1);
                } else {
                    BannerHolder holder1 = (BannerHolder) convertView.getTag(); //reuse
                    holder1.setData((List<VideoEntity>) getItem(position));
                    convertView.setTag(holder1);
                }
                break;
            default:
                //二级
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_xingju_layout2, null);
                    PairItemHolder holder2 = new PairItemHolder(convertView);
                    holder2.setData((List<VideoEntity>) getItem(position));
                    convertView.setTag(holder2);
                } else {
                    PairItemHolder holder = (PairItemHolder) convertView.getTag();
                    holder.setData((List<VideoEntity>) getItem(position));
                    convertView.setTag(holder);
                }
                break;
        }
        return convertView;

    }


    /**
     * Keeps the given list by reference, without copying it. Passing null empties the view and
     * makes the later addData and setLoadMoreData calls do nothing.
     */
    public void setData(List<List<VideoEntity>> rows) {
        videoRows = rows;
        notifyDataSetChanged();

    }

    public void setLoadMoreData(List<List<VideoEntity>> rows) {
        if (videoRows != null) {
            // Inserting at index size adds the rows at the end, after the last section, whatever
            // title they belong to.
            videoRows.addAll(videoRows.size(), rows);
            notifyDataSetChanged();
        }
    }


    /**
     * Binds a two-poster row. The row must hold at least two entities, and any entity after index
     * 1 is ignored.
     */
    class PairItemHolder {
        ImageView itemIv1;
        ImageView itemIv2;

        TextView itemTv1;
        TextView itemTv2;

        TextView itemRtv1;//时长
        TextView itemRtv2;

        LinearLayout itemLay1;
        LinearLayout itemLay2;

        /**
         * Runs once per inflated view, so each poster size is set here instead of on every bind.
         */
        public PairItemHolder(View view) {
            itemIv1 = (ImageView) view.findViewById(R.id.item_xingju_img1);
            itemIv2 = (ImageView) view.findViewById(R.id.item_xingju_img2);
            itemTv1 = (TextView) view.findViewById(R.id.item_xingju_tv1);
            itemTv2 = (TextView) view.findViewById(R.id.item_xingju_tv2);

            itemRtv1 = (TextView) view.findViewById(R.id.item_xingju_rtv1);
            itemRtv2 = (TextView) view.findViewById(R.id.item_xingju_rtv2);


            //根据屏幕宽度组件的尺寸
            itemLay1 = (LinearLayout) view.findViewById(R.id.item_xingju_layout);
            itemLay2 = (LinearLayout) view.findViewById(R.id.item_xingju_layout2);


            // The cast holds only if the poster's parent in item_xingju_layout2 is a
            // RelativeLayout. The params are changed in place before the new row is first
            // measured, so the size takes effect on its first layout.
            RelativeLayout.LayoutParams lpr1 = (RelativeLayout.LayoutParams) itemIv1.getLayoutParams();
            lpr1.width = pairItemWidth;
            lpr1.height = pairItemHeight;

            RelativeLayout.LayoutParams lpr2 = (RelativeLayout.LayoutParams) itemIv2.getLayoutParams();
            lpr2.width = pairItemWidth;
            lpr2.height = pairItemHeight;

        }

        public void setData(final List<VideoEntity> videos) {
            // Each slot shows the image at its entity's imageurl.
            Glide.with(context).load(videos.get(0).imageurl).into(itemIv1);
            Glide.with(context).load(videos.get(1).imageurl).into(itemIv2);

            // Titles must be non-null, because trim is called on them.
            itemTv1.setText(videos.get(0).title.trim());
            itemTv2.setText(videos.get(1).title.trim());

            // The duration text is shown exactly as it is stored, with no formatting.
            itemRtv1.setText(videos.get(0).videolength);
            itemRtv2.setText(videos.get(1).videolength);


            // Listeners are replaced on every bind and capture the final videos list. A recycled
            // view therefore opens the row it currently shows, not the one it was first built for.
            itemLay1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = null;
                    // A videoctg of 0 opens VideoDetailsActivity with the url under "viedourl".
                    // Any other value, including 2, opens DetailsActivity with the url under
                    // "newurl".
                    if (videos.get(0).videoctg == 0) {
                        intent = new Intent(context, VideoDetailsActivity.class);
                        intent.putExtra("viedourl", videos.get(0).videourl);
                    } else {
                        if (videos.get(0).videoctg == 2) {
                            intent = new Intent(context, DetailsActivity.class);
                            intent.putExtra("newurl", videos.get(0).videourl);
                        } else {
                            intent = new Intent(context, DetailsActivity.class);
                            intent.putExtra("newurl", videos.get(0).videourl);
                        }
                    }

                    // videosn is sent twice, under both "newsid" and "newssn". A reader looking up
                    // either key by name gets the same value.
                    intent.putExtra("newsid", videos.get(0).videosn);

                    intent.putExtra("ordersn", videos.get(0).ordersn);
                    // The "" + concatenation turns the value into a String, so a null field
                    // arrives as the text "null" rather than as a missing extra.
                    intent.putExtra("genre", "" + videos.get(0).fullsource);
                    intent.putExtra("title", "" + videos.get(0).title);
                    intent.putExtra("source", videos.get(0).source);
                    intent.putExtra("sourceid", videos.get(0).sourceid);
                    intent.putExtra("sourcelogo", videos.get(0).sourcelogo);
                    intent.putExtra("click", videos.get(0).clicks);
                    intent.putExtra("newssn", videos.get(0).videosn);
                    intent.putExtra("showownpage", 3);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the context is
                    // not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });


            // This is the same launch flow as the first slot, but it reads the entity at index 1.
            itemLay2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = null;
                    if (videos.get(1).videoctg == 0) {
                        intent = new Intent(context, VideoDetailsActivity.class);
                        intent.putExtra("viedourl", videos.get(1).videourl);
                    } else {
                        if (videos.get(1).videoctg == 2) {
                            intent = new Intent(context, DetailsActivity.class);
                            intent.putExtra("newurl", videos.get(1).videourl);
                        } else {
                            intent = new Intent(context, DetailsActivity.class);
                            intent.putExtra("newurl", videos.get(1).videourl);
                        }
                    }

                    intent.putExtra("newsid", videos.get(1).videosn);

                    intent.putExtra("ordersn", videos.get(1).ordersn);
                    intent.putExtra("genre", "" + videos.get(1).fullsource);
                    intent.putExtra("title", "" + videos.get(1).title);
                    intent.putExtra("source", videos.get(1).source);
                    intent.putExtra("sourceid", videos.get(1).sourceid);
                    intent.putExtra("sourcelogo", videos.get(1).sourcelogo);
                    intent.putExtra("click", videos.get(1).clicks);
                    intent.putExtra("newssn", videos.get(1).videosn);
                    intent.putExtra("showownpage", 3);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

        }
    }


    /**
     * Binds a three-poster row. The row must hold at least three entities, titles must be
     * non-null, and this layout has no duration labels.
     */
    class TripleItemHolder {
        ImageView itemIv1;
        ImageView itemIv2;
        ImageView itemIv3;

        TextView itemTv1;
        TextView itemTv2;
        TextView itemTv3;

        LinearLayout itemLay1;
        LinearLayout itemLay2;
        LinearLayout itemLay3;

        /**
         * Like the two-poster holder, this runs once per inflated view, so the three posters are
         * sized here a single time.
         */
        public TripleItemHolder(View view) {
            itemIv1 = (ImageView) view.findViewById(R.id.item_xingju_img1);
            itemIv2 = (ImageView) view.findViewById(R.id.item_xingju_img2);
            itemIv3 = (ImageView) view.findViewById(R.id.item_xingju_img3);

            itemTv1 = (TextView) view.findViewById(R.id.item_xingju_tv1);
            itemTv2 = (TextView) view.findViewById(R.id.item_xingju_tv2);
            itemTv3 = (TextView) view.findViewById(R.id.item_xingju_tv3);

            //根据屏幕宽度组件的尺寸
            itemLay1 = (LinearLayout) view.findViewById(R.id.item_xingju_layout);
            itemLay2 = (LinearLayout) view.findViewById(R.id.item_xingju_layout2);
            itemLay3 = (LinearLayout) view.findViewById(R.id.item_xingju_layout3);

            // The cast holds only if each poster's parent in item_xingju_layout1 is a
            // LinearLayout.
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) itemIv1.getLayoutParams();
            lp1.width = tripleItemWidth;
            lp1.height = tripleItemHeight;

            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) itemIv2.getLayoutParams();
            lp2.width = tripleItemWidth;
            lp2.height = tripleItemHeight;

            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) itemIv3.getLayoutParams();
            lp3.width = tripleItemWidth;
            lp3.height = tripleItemHeight;
        }

        /**
         * Each slot index, 0, 1 and 2, draws from the entity at that same position in the row.
         */
        public void setData(final List<VideoEntity> videos) {
            Glide.with(context).load(videos.get(0).imageurl).into(itemIv1);
            Glide.with(context).load(videos.get(1).imageurl).into(itemIv2);
            Glide.with(context).load(videos.get(2).imageurl).into(itemIv3);

            itemTv1.setText(videos.get(0).title.trim());
            itemTv2.setText(videos.get(1).title.trim());
            itemTv3.setText(videos.get(2).title.trim());

            // Each of the three slots repeats the pair holder's launch flow for its own index: 0
            // here, then 1 and 2.
            itemLay1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = null;
                    if (videos.get(0).videoctg == 0) {
                        intent = new Intent(context, VideoDetailsActivity.class);
                        intent.putExtra("viedourl", videos.get(0).videourl);
                    } else {
                        if (videos.get(0).videoctg == 2) {
                            intent = new Intent(context, DetailsActivity.class);
                            intent.putExtra("newurl", videos.get(0).videourl);
                        } else {
                            intent = new Intent(context, DetailsActivity.class);
                            intent.putExtra("newurl", videos.get(0).videourl);
                        }
                    }

                    intent.putExtra("newsid", videos.get(0).videosn);

                    intent.putExtra("ordersn", videos.get(0).ordersn);
                    intent.putExtra("genre", "" + videos.get(0).fullsource);
                    intent.putExtra("title", "" + videos.get(0).title);
                    intent.putExtra("source", videos.get(0).source);
                    intent.putExtra("sourceid", videos.get(0).sourceid);
                    intent.putExtra("sourcelogo", videos.get(0).sourcelogo);
                    intent.putExtra("click", videos.get(0).clicks);
                    intent.putExtra("newssn", videos.get(0).videosn);
                    intent.putExtra("showownpage", 3);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });


            // This is the second slot's listener, reading the entity at index 1.
            itemLay2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = null;
                    if (videos.get(1).videoctg == 0) {
                        intent = new Intent(context, VideoDetailsActivity.class);
                        intent.putExtra("viedourl", videos.get(1).videourl);
                    } else {
                        if (videos.get(1).videoctg == 2) {
                            intent = new Intent(context, DetailsActivity.class);
                            intent.putExtra("newurl", videos.get(1).videourl);
                        } else {
                            intent = new Intent(context, DetailsActivity.class);
                            intent.putExtra("newurl", videos.get(1).videourl);
                        }
                    }

                    intent.putExtra("newsid", videos.get(1).videosn);

                    intent.putExtra("ordersn", videos.get(1).ordersn);
                    intent.putExtra("genre", "" + videos.get(1).fullsource);
                    intent.putExtra("title", "" + videos.get(1).title);
                    intent.putExtra("source", videos.get(1).source);
                    intent.putExtra("sourceid", videos.get(1).sourceid);
                    intent.putExtra("sourcelogo", videos.get(1).sourcelogo);
                    intent.putExtra("click", videos.get(1).clicks);
                    intent.putExtra("newssn", videos.get(1).videosn);
                    intent.putExtra("showownpage", 3);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            // This is the third slot's listener, reading the entity at index 2.
            itemLay3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = null;
                    // As in the other slots, only videoctg 0 goes to VideoDetailsActivity.
                    if (videos.get(2).videoctg == 0) {
                        intent = new Intent(context, VideoDetailsActivity.class);
                        intent.putExtra("viedourl", videos.get(2).videourl);
                    } else {
                        if (videos.get(2).videoctg == 2) {
                            intent = new Intent(context, DetailsActivity.class);
                            intent.putExtra("newurl", videos.get(2).videourl);
                        } else {
                            intent = new Intent(context, DetailsActivity.class);
                            intent.putExtra("newurl", videos.get(2).videourl);
                        }
                    }

                    intent.putExtra("newsid", videos.get(2).videosn);

                    intent.putExtra("ordersn", videos.get(2).ordersn);
                    intent.putExtra("genre", "" + videos.get(2).fullsource);
                    intent.putExtra("title", "" + videos.get(2).title);
                    intent.putExtra("source", videos.get(2).source);
                    intent.putExtra("sourceid", videos.get(2).sourceid);
                    intent.putExtra("sourcelogo", videos.get(2).sourcelogo);
                    intent.putExtra("click", videos.get(2).clicks);
                    intent.putExtra("newssn", videos.get(2).videosn);
                    intent.putExtra("showownpage", 3);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });


        }


    }

    /**
     * Reads only the titlename of the row's first entity. The rest of a title row is never shown.
     */
    class BannerHolder {
        ImageView iconImageView;
        TextView titleTextView;

        public BannerHolder(View view) {
            iconImageView = (ImageView) view.findViewById(R.id.item_xingju_rbj_iv);
            titleTextView = (TextView) view.findViewById(R.id.item_xingju_rbj_tv);
        }

        public void setData(List<VideoEntity> videoRow) {
            // Only an exact match on "热播剧" gets the hot-drama icon and label. Any other titlename,
            // including null or a new name added by addData, shows the "推荐视频" icon and label.
            if ("热播剧".equals(videoRow.get(0).titlename)) {
                iconImageView.setImageResource(R.drawable.reboju);
                titleTextView.setText("热播剧");

            } else {
                iconImageView.setImageResource(R.drawable.tuijianshipin);
                titleTextView.setText("推荐视频");
            }

        }
    }

}
