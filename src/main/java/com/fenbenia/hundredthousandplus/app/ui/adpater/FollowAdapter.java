/*
 * Shows a list of FollowEntity rows, each with a name, a description and a logo loaded through
 * Glide. Callers can remove, append, replace or retag entries, and every change except setData is
 * followed by notifyDataSetChanged. The adapter keeps the caller's list, not a copy, so edits made
 * here are seen by the caller and the other way round. Each count query also reports to an
 * optional listener whether the list is empty.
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
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.FollowEntity;

import java.util.List;

import retrofit2.Retrofit;

public class FollowAdapter extends BaseAdapter {
	private Context context;
	private List<FollowEntity> followList;
	private OnListEmptyListener emptyListener;
	private ApiService newsApi;
	private Retrofit retrofit;
	private long userId;

	public FollowAdapter(Context c, List<FollowEntity> list) {
		super();
		context = c;
		followList = list;
		retrofit = AppHelper.getRetrofit(c, "News/",1,false);
		newsApi = retrofit.create(ApiService.class);
	}

	/**
	 * Removes by index, so position must lie in 0..size-1, and the list passed in must allow
	 * removal.
	 */
	public void RemoveItem(int position) {
		followList.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Writes the same type value into every entry; on an empty list nothing changes and no refresh
	 * is sent.
	 */
	public void UpdateItem(int type){
		if(followList.size()!=0){
			for(int i=0; i<followList.size();i++){
				followList.get(i).type=type;
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		boolean t = true;
		if (followList != null && followList.size() != 0) {
			t = false;
		} else {
			t = true;
		}
		if (emptyListener != null) {
			emptyListener.isNull(t);
		}
		return t ? 0 : followList.size();
	}
	@Override
	public Object getItem(int position) {
		return followList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FollowViewHolder holder = null;
		final int i = position;
		// A row is inflated once and its child lookups are cached in a FollowViewHolder tag;
		// recycled rows reuse the holder and only the texts and image are rebound.
		if (convertView == null) {
			holder = new FollowViewHolder();
			convertView = View.inflate(context, R.layout.item_follow,null);
			holder.tvSketch = (TextView) convertView.findViewById(R.id.item_follow_tvSketch);
			holder.tvName = (TextView) convertView.findViewById(R.id.item_follow_tvName);
			holder.rivIcon = (RoundedImageView) convertView.findViewById(R.id.item_follow_rivIcon);
			convertView.setTag(holder);
		} else {
			holder = (FollowViewHolder) convertView.getTag();
		}
		holder.tvName.setText(followList.get(position).sourcename);
		holder.tvSketch.setText(followList.get(i).sourcedesc);
		Glide.with(context).load(followList.get(position).sourcelogo).into(holder.rivIcon);

		return convertView;
	}

	/**
	 * Appends after the last row; a null list is ignored.
	 */
	public void onLoadMoreData(List<FollowEntity> list) {
		if (list != null) {
			followList.addAll(followList.size(), list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Swaps in the list and stores the user id without notifying the view, so the caller must call
	 * notifyDataSetChanged afterwards for the new rows to show.
	 */
	public void setData(List<FollowEntity> list,long userId) {
		this.userId=userId;
		followList = list;
	}



	/**
	 * Returns this so the listener can be set in the same expression as the constructor call.
	 */
	public FollowAdapter setOnListViewIsNull(OnListEmptyListener listener) {
		this.emptyListener = listener;
		return this;
	}

	public interface OnListEmptyListener {
		void isNull(boolean t);
	}
	public class FollowViewHolder {
		TextView tvName;
		TextView tvSketch;
		RoundedImageView rivIcon;
	}

}
