/*
 * Displays a list passed in at creation with avatar, name, contents and relative time, and opens a
 * detail screen for a tapped row. getInstance wraps the list in a ReplytomeListEntity inside the
 * fragment arguments. onCreateView inflates the layout once, and initView reads the list back,
 * binds LikeAdapter and sets the click handler. The adapter shares the list and both views with
 * the fragment, and its getCount toggles the empty-state layout.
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
 * Shows the list handed in through getInstance with avatar, name and contents. Nothing is fetched,
 * so lazyLoad stays empty.
 */
public class ZanFragment extends BaseFragment {

    /**
     * Kept so the layout is inflated once; initView still rebinds the list and adapter on every
     * onCreateView call.
     */
    private View rootView;
    private ListView listView;
    private List<DetailCommendEntity> replies;
    private LikeAdapter adapter;
    private LinearLayout noDataLayout;
    //用于接收传递的frag标识index
    private static final String fragmentIndex = "replytomeList";

    private void initView() {
        // Requires the arguments written by getInstance, since getArguments() returns null for a
        // fragment built without them.
        ReplytomeListEntity model = (ReplytomeListEntity) getArguments().getSerializable(fragmentIndex);
        replies = model.getReplytomeList();
        listView = (ListView) rootView.findViewById(R.id.list);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.list_layoutnodata);
        adapter = new LikeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!ClickUtils.isFastDoubleClick()) {
                    Intent intent = null;
                    // Routing order: ispic 1 opens AtlasActivity, then any ctgid other than 1
                    // opens VideoDetailsActivity, and only ctgid 1 checks showownpage. For
                    // example, ispic 0 and ctgid 3 opens VideoDetailsActivity whatever showownpage
                    // holds.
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
                    // With a null intent the tap starts nothing. Otherwise newssn is sent under
                    // both the newsid and newssn keys, and the row's showownpage replaces any
                    // value put by the branch above.
                    if (intent != null) {
                        intent.putExtra("newsid", replies.get(position).newssn);
                        intent.putExtra("newssn", replies.get(position).newssn);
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
    public static ZanFragment getInstance(List<DetailCommendEntity> data) {
        Bundle args = new Bundle();
        // The list is wrapped so the Bundle can hold it as a Serializable under the key that
        // initView reads.
        args.putSerializable(fragmentIndex, new ReplytomeListEntity(data));
        ZanFragment fragment = new ZanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected String getPageName() {
        return "赞通知";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the existing root view instead of inflating R.layout.list again on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.list, null);
        }
        initView();
        return rootView;
    }

    class LikeAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Besides counting, this shows the list for one or more rows and the no-data layout
            // for an empty or null list. For example, three entries return 3 and hide the no-data
            // layout.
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
            ZanViewHolder holder;
            // A new row inflates frag_item_tz_zan and caches its four views in a holder on the
            // tag, while recycled rows read the holder back.
            if (null == view) {
                holder = new ZanViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_item_tz_zan, null);
                holder.avatar = (RoundedImageView) view.findViewById(R.id.user_img);
                holder.userName = (TextView) view.findViewById(R.id.user_name);
                holder.content = (TextView) view.findViewById(R.id.pl);
                holder.time = (TextView) view.findViewById(R.id.time);
                view.setTag(holder);
            } else {
                holder = (ZanViewHolder) view.getTag();
            }
            // Every field is reset on each call because recycled rows still show the previous
            // item; Glide loads the avatar into the rounded image view.
            Glide.with(getActivity()).load(replies.get(i).avatar).into(holder.avatar);
            holder.userName.setText(replies.get(i).nickname);
            // contents is shown behind the same fixed label used for the user's own comment.
            holder.content.setText("我的评论:" + replies.get(i).contents);
            holder.time.setText(NetworkUtils.getAgoDate(replies.get(i).createtime));
            return view;
        }
    }


    /**
     * 列表项的控件缓存
     */
    class ZanViewHolder {
        TextView content, time, userName;
        RoundedImageView avatar;
    }


}
