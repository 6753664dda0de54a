/*
 * Displays a list passed in at creation as text rows with a relative time and no click handling.
 * getInstance stores the list in the arguments inside a ReplytomeListEntity. onCreateView inflates
 * the layout once, and initView then reads the list back and binds MessageAdapter. The adapter's
 * getCount also chooses between showing the list and the empty-state layout.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment.tongzhi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.DetailCommendEntity;
import com.fenbenia.hundredthousandplus.app.bean.ReplytomeListEntity;
import com.fenbenia.hundredthousandplus.app.ui.fragment.BaseFragment;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

import java.util.List;

/**
 * Shows the list handed in through getInstance as text rows and fetches nothing, so lazyLoad
 * stays empty.
 */
public class XiTongFragment extends BaseFragment {

    /**
     * Inflated only on the first onCreateView call and reused after that, although initView runs
     * on each call.
     */
    private View rootView;
    private ListView listView;
    private MessageAdapter adapter;
    private List<DetailCommendEntity> replies;
    private LinearLayout noDataLayout;
    //用于接收传递的frag标识index
    private static final String fragmentIndex = "replytomeList";

    private void initView() {
        // Requires the arguments set by getInstance; the list is read again every time
        // onCreateView runs.
        ReplytomeListEntity model = (ReplytomeListEntity) getArguments().getSerializable(fragmentIndex);
        replies = model.getReplytomeList();
        listView = (ListView) rootView.findViewById(R.id.list);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.list_layoutnodata);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * 实例化页面的方法
     */
    public static XiTongFragment getInstance(List<DetailCommendEntity> data) {
        Bundle args = new Bundle();
        // Stored as a Serializable under the same key that initView reads.
        args.putSerializable(fragmentIndex, new ReplytomeListEntity(data));
        XiTongFragment fragment = new XiTongFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected String getPageName() {
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.list, null);
        }
        initView();
        return rootView;
    }

    class MessageAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Also switches visibility, showing the list for one or more rows and the no-data
            // layout for an empty or null list. For example, a null list returns 0 and shows only
            // the no-data layout.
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
            XiTongViewHolder holder;
            // A new row inflates frag_item_tz_xitong and keeps its two text views in a holder on
            // the tag, while a recycled row reuses that holder.
            if (null == view) {
                holder = new XiTongViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_item_tz_xitong, null);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.message = (TextView) view.findViewById(R.id.mes);
                view.setTag(holder);
            } else {
                holder = (XiTongViewHolder) view.getTag();
            }
            // Both fields are set on every call so that recycled rows do not keep an earlier
            // item's text.
            holder.message.setText(replies.get(i).contents);
            holder.time.setText(NetworkUtils.getAgoDate(replies.get(i).createtime));
            return view;
        }
    }


    /**
     * 列表项的控件缓存
     */
    class XiTongViewHolder {
        TextView message, time;
    }


}
