/*
 * Binds a list of NewEntity items, whose ext is a StatusEntity, to two row layouts chosen by each
 * item's type. Type 1 rows only inflate a layout. Every other row shows status, time, reads,
 * content, likes, comments, up to three thumbnails and a delete button. Text size follows the
 * "model" value in the "userinfo" preferences, read on every bind. Tapping a thumbnail opens
 * ImageBrowseActivity with the whole URL list, and delete calls the server and drops the row when
 * it reports success. Data arrives through setData, which does not redraw, or through the refresh
 * and load-more methods, which do.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.bean.StatusEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.ImageBrowseActivity;
import com.fenbenia.hundredthousandplus.app.ui.utils.ScreenUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 爆料页
 */

public class BrokeNewsAdapter extends BaseAdapter{
    private Context context;
    /**
     * Items in display order. The list is null until set, and getCount reports that as 0.
     */
    private List<NewEntity<StatusEntity>> items;
    /**
     * View type values must stay below TYPE_COUNT, since BaseAdapter reuse expects types from 0 to
     * getViewTypeCount() - 1.
     */
    private static final int TYPE_BrokeNew1 = 0;
    private static final int TYPE_BrokeNew2 = 1;
    private static final int TYPE_COUNT = 2;
    private int viewType;
    private int imageSize;
    private ApiService apiService;
    private Retrofit retrofit;
    private long userId;

    public BrokeNewsAdapter(Context context) {
        this.context = context;
        imageSize = ScreenUtils.getScreenWidth(context);
        // Square thumbnail side: a third of the screen width minus 42 px, e.g. 1080 / 3 - 42 =
        // 318.
        imageSize = imageSize / 3 - 42;
        retrofit = AppHelper.getRetrofit(context, "News/", 1, false);
        apiService = retrofit.create(ApiService.class);
        userId = AppHelper.getUserId(context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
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
    public int getItemViewType(int position) {
        // Type 1 maps to the first layout; every other value, including unknown ones, maps to the
        // second.
        return items.get(position).type == 1 ? TYPE_BrokeNew1 : TYPE_BrokeNew2;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final NewEntity item = (NewEntity) getItem(i);
        ItemOneHolder holder1 = null;
        final ItemTwoHolder holder2;
        viewType = getItemViewType(i);
        // Preferences are read on each bind, so a changed "model" takes effect when rows are
        // redrawn.
        SharedPreferences sharedPreferences = context.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
        int model = sharedPreferences.getInt("model", -1);
        if (viewType == TYPE_BrokeNew1) {
            if (view == null) {
                holder1 = new ItemOneHolder();
                view = View.inflate(context, R.layout.item_brokenews_1, null);
                holder1.rootLayout = (RelativeLayout) view.findViewById(R.id.item_brokennews1_rlayout);
                view.setTag(holder1);
            } else {
                holder1 = (ItemOneHolder) view.getTag();
            }
        } else if (viewType == TYPE_BrokeNew2) {
            if (view == null) {
                holder2 = new ItemTwoHolder();
                view = View.inflate(context, R.layout.item_brokenews_2, null);
                holder2.stateView = (TextView) view.findViewById(R.id.item_brokeNews2_tvState);
                holder2.timeView = (TextView) view.findViewById(R.id.item_brokeNews2_tvTime);
                holder2.readView = (TextView) view.findViewById(R.id.item_brokeNews2_tvRead);
                holder2.contentView = (TextView) view.findViewById(R.id.item_brokeNews2_tvContent);
                holder2.likeView = (TextView) view.findViewById(R.id.item_brokeNews2_tvLike);
                holder2.commentView = (TextView) view.findViewById(R.id.item_brokeNews2_tvComment);
                holder2.deleteButton = (ImageView) view.findViewById(R.id.item_brokeNews2_ivDel);
                holder2.imageListLayout = (LinearLayout) view.findViewById(R.id.item_brokeNews2_layoutImageList);
                holder2.mainLayout = (RelativeLayout) view.findViewById(R.id.item_brokeNews2_rLayoutMain);
                view.setTag(holder2);
            } else {
                holder2 = (ItemTwoHolder) view.getTag();
            }
            // ext is cast to StatusEntity, so items of the second type need it set.
            holder2.stateView.setText(((StatusEntity) item.ext).statusName);
            holder2.timeView.setText(item.publishtime);
            holder2.readView.setText(item.clicks + "阅读");
            holder2.contentView.setText(((StatusEntity) item.ext).contents);
            holder2.likeView.setText("" + item.ups);
            holder2.commentView.setText("" + item.comments);
            // Text size by model: 0 gives 15, 2 gives 19 and 3 gives 25. Model 1, a missing key
            // (-1) or any other value gives 17.5.
            if (model == -1) {
                holder2.contentView.setTextSize(17.5f);
            } else if (model == 1) {
                holder2.contentView.setTextSize(17.5f);
            } else if (model == 0) {
                holder2.contentView.setTextSize(15f);
            } else if (model == 2) {
                holder2.contentView.setTextSize(19f);
            } else if (model == 3) {
                holder2.contentView.setTextSize(25f);
            } else {
                holder2.contentView.setTextSize(17.5f);
            }

            // A reused row still holds the previous item's thumbnails, so they are cleared before
            // any are added.
            holder2.imageListLayout.removeAllViews();
            if(item.imageurl != null && !"".equals(item.imageurl) && !"||".equals(item.imageurl)){
                // Splits on the '|' character. String.split drops trailing empty parts, so "a|b|"
                // yields two URLs.
                String[] urls = item.imageurl.split("\\|");
                final List<String> imageUrl = new ArrayList<>();
                for(int k = 0; k < urls.length; k++){
                    imageUrl.add(urls[k]);
                }
                int num = 0;
                // At most three thumbnails are drawn, but the browser receives every URL; four
                // URLs give three images and a four-entry list.
                for (int k = 0; k < Math.min(3,urls.length); k++) {
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(context).load(urls[k]).into(imageView);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
                    // Only the middle thumbnail gets 5 px side margins, which spaces the three
                    // images.
                    if (k == 1) {
                        layoutParams.setMargins(5, 0, 5, 0);
                    }
                    // The tag holds the thumbnail's index, passed as "p" so the browser opens on
                    // the tapped image.
                    imageView.setTag(num);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int pos = (Integer) view.getTag();
                            Intent intent = new Intent(context, ImageBrowseActivity.class);
                            intent.putStringArrayListExtra("imagelist", (ArrayList)imageUrl);
                            intent.putExtra("p", pos);
                            // Needed because context need not be an Activity, and starting an
                            // activity from a non-Activity context requires a new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    imageView.setLayoutParams(layoutParams);
                    holder2.imageListLayout.addView(imageView);
                    num++;
                }
            }

            // The listener is set again on every bind, so it uses this row's entry.
            holder2.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled while the request is pending, so repeated taps don't send more
                    // delete calls. Both callbacks enable it again.
                    holder2.deleteButton.setEnabled(false);
                    apiService.deleteRevelation(item.ordersn, userId).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            if (response.code() == 200) {
                                if (response.body().isSuccess) {
                                    // The entry bound to this row is removed, then the list is
                                    // redrawn.
                                    items.remove(item);
                                    ToastUtils.show("删除成功");
                                    notifyDataSetChanged();
                                }
                            }
                            holder2.deleteButton.setEnabled(true);
                        }

                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            holder2.deleteButton.setEnabled(true);
                        }
                    });
                }
            });
        }
        return view;
    }

    /**
     * Replaces the list without redrawing; the caller must call notifyDataSetChanged itself.
     */
    public void setData(List<NewEntity<StatusEntity>> data) {
        this.items = data;
    }

    /**
     * Appends to the end. items must already be set, and a null argument is ignored.
     */
    public void onLoadMoreAddData(List<NewEntity<StatusEntity>> data) {
        if (data != null) {
            items.addAll(items.size(), data);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole list and redraws; a null argument keeps the current items.
     */
    public void onRefreshClearData(List<NewEntity<StatusEntity>> data) {
        if(data != null) {
            items = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends one entry at a time, like onLoadMoreAddData. items must already be set.
     */
    public void onRefreshAddData(List<NewEntity<StatusEntity>> data) {
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                items.add(data.get(i));
            }
            notifyDataSetChanged();
        }
    }

    class ItemOneHolder {
        RelativeLayout rootLayout;
    }

    class ItemTwoHolder {
        TextView stateView;//状态
        TextView timeView;//时间
        TextView readView;//阅读
        TextView spareTextView;
        TextView contentView;//内容
        TextView likeView;//点赞
        TextView commentView;//评论
        ImageView deleteButton;
        LinearLayout imageListLayout;
        RelativeLayout mainLayout;
    }
}
