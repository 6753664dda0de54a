/*
 * Displays a list of replies passed in at creation and opens a detail screen for a tapped row.
 * getInstance wraps the list in a ReplytomeListEntity and stores it in the fragment arguments.
 * onCreateView inflates the layout once, then initView reads the list back, binds ReplyAdapter and
 * sets the click handler. The adapter shares the replies list and both views with the fragment,
 * and its getCount also switches between the list and the empty-state layout.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment.tongzhi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.DetailCommendEntity;
import com.fenbenia.hundredthousandplus.app.bean.ReplytomeListEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.AtlasActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.DetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.VideoDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.fragment.BaseFragment;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

import java.util.List;

/**
 * Shows the list handed in through getInstance and fetches nothing itself, so lazyLoad stays
 * empty.
 */
public class PingLunFragment extends BaseFragment {

    /**
     * Kept across onCreateView calls so the layout is inflated only once, while initView still
     * runs on every call and rebinds the views, list and adapter.
     */
    private View rootView;
    private ListView listView;
    /**
     * Set from the arguments in initView and read by both the adapter and the click handler; the
     * adapter counts a null list as zero rows.
     */
    private List<DetailCommendEntity> replies;
    private ReplyAdapter adapter;
    private LinearLayout noDataLayout;
    //用于接收传递的frag标识index
    private static final String fragmentIndex = "replytomeList";

    private void initView() {
        listView = (ListView) rootView.findViewById(R.id.list);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.list_layoutnodata);
        // Requires the arguments written by getInstance; a fragment created any other way has no
        // arguments, and getArguments() returns null here.
        ReplytomeListEntity model = (ReplytomeListEntity) getArguments().getSerializable(fragmentIndex);
        replies = model.getReplytomeList();
        adapter = new ReplyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!ClickUtils.isFastDoubleClick()) {
                    Intent intent = null;
                    // Routing is checked in a fixed order: ispic 1 opens AtlasActivity first, then
                    // any ctgid other than 1 opens VideoDetailsActivity, and only ctgid 1 looks at
                    // showownpage. For example, ispic 0, ctgid 1 and showownpage 2 opens
                    // ArticleDetailsActivity.
                    if (replies.get(position).ispic == 1) {
                        intent = new Intent(getActivity(), AtlasActivity.class);
                    } else {
                        if (replies.get(position).ctgid != 1) {
                            intent = new Intent(getActivity(), VideoDetailsActivity.class);
                        } else {
                            // showownpage 0 opens DetailsActivity and 1 or 2 opens
                            // ArticleDetailsActivity; any other value leaves intent null.
                            if (replies.get(position).showownpage == 0) {
                                intent = new Intent(getActivity(), DetailsActivity.class);
                            } else if (replies.get(position).showownpage == 1 || replies.get(position).showownpage == 2) {
                                intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                                if (replies.get(position).showownpage == 1) {
                                    intent.putExtra("showownpage", 1);
                                } else if (replies.get(position).showownpage == 2) {
                                    intent.putExtra("showownpage", 2);
                                }
                            }
                        }
                    }
                    // A null intent, as with ispic 0, ctgid 1 and showownpage 3, means the tap
                    // starts nothing.
                    if (intent != null) {
                        // The same newssn value is sent under both the newsid and newssn keys,
                        // followed by ordersn.
                        intent.putExtra("newsid", replies.get(position).newssn);
                        intent.putExtra("ordersn",replies.get(position).ordersn );
                        intent.putExtra("newssn", replies.get(position).newssn);
                        // Written after the branch extras, so the target always receives the row's
                        // own showownpage value.
                        intent.putExtra("showownpage", replies.get(position).showownpage);
                        startActivity(intent);
                    }
                }
            }
        });

    }

    /**
     * 实例化页面的方法
     */
    public static PingLunFragment getInstance(List<DetailCommendEntity> data) {
        // The list is wrapped in ReplytomeListEntity so it can be stored as a Serializable and
        // read back by initView under the same key.
        Bundle args = new Bundle();
        args.putSerializable(fragmentIndex, new ReplytomeListEntity(data));
        PingLunFragment fragment = new PingLunFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected String getPageName() {
        return "消息通知评论";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view from an earlier call on this instance instead of inflating R.layout.list
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.list, null);
        }
        initView();
        return rootView;
    }


    class ReplyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Besides returning the row count, this shows the list for one or more rows and the
            // no-data layout otherwise, and it runs each time the ListView asks for the count. For
            // example, an empty list returns 0 and leaves only the no-data layout visible.
            if (replies != null && replies.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
            return replies != null ? replies.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return replies.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            PingLunViewHolder holder;
            // A new row inflates frag_item_tz_pl and caches its five views in a holder on the tag,
            // while a recycled row takes the holder back from the tag.
            if (null == view) {
                holder = new PingLunViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_item_tz_pl, null);
                holder.userName = (TextView) view.findViewById(R.id.user_name);
                holder.userTitle = (TextView) view.findViewById(R.id.user_title);
                holder.content = (TextView) view.findViewById(R.id.pl);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.avatar = (RoundedImageView) view.findViewById(R.id.user_img);
                view.setTag(holder);
            } else {
                holder = (PingLunViewHolder) view.getTag();
            }
            // Every field is set on each call because a recycled row still holds the previous
            // item's avatar and text.
            Glide.with(getActivity()).load(replies.get(i).avatar).into(holder.avatar);
            holder.userName.setText(replies.get(i).nickname);
            holder.userTitle.setText(replies.get(i).replycontents);
            // The reply text goes into userTitle, and the user's own comment is shown here behind
            // a fixed label.
            holder.content.setText("我的评论:" + replies.get(i).mycontents);
            holder.time.setText(NetworkUtils.getAgoDate(replies.get(i).createtime));
            return view;
        }
    }


    /**
     * 列表项的控件缓存
     */
    class PingLunViewHolder {
        TextView userName, userTitle, content, time;
        RoundedImageView avatar;
    }


}
