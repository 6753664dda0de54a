/*
 * Shows the user's custom news channels in a list, lets them submit a new one through a dialog,
 * and keeps the news sections saved on the device in step with the server. onCreate runs
 * loadBrightness, which reads the user's details from AppHelper, builds the Retrofit service,
 * wires the buttons and the list, and fetches the channels. It then runs applyBrightness, which
 * builds the submit dialog from the icon and nickname that loadBrightness just read. Each
 * successful change rewrites the sections stored under AppHelper.NEWSSECTION in the "userinfo"
 * preferences and sends the CustomizedFragment_Dead broadcast. Tapping a row opens
 * AddCustomizedActivity with request code 1, and an OK result from it triggers a fresh fetch.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult2;
import com.fenbenia.hundredthousandplus.app.bean.CustomChannel;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.newsSection;
import com.fenbenia.hundredthousandplus.app.ui.dialog.CustomizedDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.DeepCopyUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.PrefsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CustomizedActivity extends BaseCompatActivity {
	private CustomizedDialog dialog;
	private View dialogView;
	/**
	 * Backing list the adapter reads directly; every fetch clears and refills it in place, so the
	 * adapter keeps seeing the same list object.
	 */
	private List<CustomChannel> channels = new ArrayList<CustomChannel>();
	private CustomChannelAdapter adapter;
	private ListView listView;
	private ApiService customChannelApi;

	private long userId;
	private Retrofit retrofit;
	private TextView numText;

	private String nickName;
	private String icon;

	/**
	 * Must run after loadBrightness: it reads icon and nickName, and its submit callback uses
	 * customChannelApi and userId, all of which loadBrightness sets.
	 */
	private void applyBrightness() {
		dialogView = LayoutInflater.from(this).inflate(R.layout.pop_customizwd,
				null);

		dialog = new CustomizedDialog(this, R.style.NoTitleDialog,
				icon, nickName);
		dialog.setContentView(dialogView);
		dialog.setOnSubmit(new CustomizedDialog.SubmitListener() {
			@Override
			public void OnSubmit(final String startName, String text) {
				// Sends the channel name, the dialog text and the user id; a response whose HTTP
				// code is not 200 is dropped with no message.
				customChannelApi.submitCustomChannel(startName, text, userId)
						.enqueue(
								new Callback<ApiResult2<Integer, EXTEntity>>() {

									@Override
									public void onResponse(
											Call<ApiResult2<Integer, EXTEntity>> call,
											Response<ApiResult2<Integer, EXTEntity>> response) {
										if (response.code() != 200) {
											return;
										}
										if (response.body().isSuccess) {
											// Runs the whole load again, which refetches the
											// channel list, creates a new adapter and rebinds the
											// buttons and list listeners.
											loadBrightness();
											SharedPreferences sharedPreferences = getSharedPreferences(
													"userinfo",
													Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = sharedPreferences
													.edit();
											// Edits a deep copy of the stored sections and then
											// writes the whole list back under the same key.
											List<newsSection> newsSections = DeepCopyUtils.deepTs(PrefsUtils
													.getDataList(
															sharedPreferences,
															AppHelper.NEWSSECTION));
											newsSection sectionCus = new newsSection();
											sectionCus.name = startName;
											// Channels that still need verification get flag 3
											if (response.body().ext.requiredverify == 0) {
												sectionCus.flag = String
														.valueOf(response.body().ext.flag);
											} else {
												sectionCus.flag = String
														.valueOf(3);
											}
											// Inserts at index 1, right after the first stored
											// section; List.add(1, …) throws
											// IndexOutOfBoundsException if the stored list is
											// empty.
											newsSections.add(1, sectionCus);
											PrefsUtils.setDataList(editor,
													AppHelper.NEWSSECTION,
													newsSections);
											Intent intent = new Intent();
											// Broadcast so receivers can reload the sections that
											// were just stored.
											intent.setAction("com.fenbenia.hundredthousandplus.CustomizedFragment_Dead");
											sendBroadcast(intent);
											dialog.dismiss();
										} else {
											showToast(CustomizedActivity.this,
													response.body().errorMessage);
										}
									}

									@Override
									public void onFailure(
											Call<ApiResult2<Integer, EXTEntity>> call,
											Throwable t) {
										// A transport failure shows a toast asking the user to
										// check the network; the dialog stays open.
										showToast(CustomizedActivity.this, "提交失败，请检查网络");
									}
								});
			}
		});
	}

	private void loadBrightness() {
		icon = AppHelper.getIcon(CustomizedActivity.this);
		nickName = AppHelper.getNickName(CustomizedActivity.this);

		// The service and the user id are kept in fields because the submit dialog and
		// onActivityResult reuse them.
		retrofit = AppHelper.getRetrofit(CustomizedActivity.this,
				"News/", 1, false);
		customChannelApi = retrofit.create(ApiService.class);
		userId = AppHelper.getUserId(CustomizedActivity.this);
		adapter = new CustomChannelAdapter();
		findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog field is set by applyBrightness, which onCreate calls right after
				// this method, so it exists before any click.
				dialog.show();
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.list);
		numText = (TextView) findViewById(R.id.num123);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores a second tap that comes too soon, so the detail screen is not opened
				// twice.
				if (!ClickUtils.isFastDoubleClick()) {
					Intent intent = new Intent(CustomizedActivity.this,
							AddCustomizedActivity.class);
					// The cast throws ClassCastException unless CustomChannel implements
					// Serializable.
					intent.putExtra("Data", (Serializable) channels.get(position));
					// Request code 1 is the only case onActivityResult handles.
					startActivityForResult(intent, 1);
				}
			}
		});
		customChannelApi.getMyCustomChannel(userId).enqueue(
				new Callback<ApiResult<List<CustomChannel>>>() {
					@Override
					public void onResponse(
							Call<ApiResult<List<CustomChannel>>> call,
							Response<ApiResult<List<CustomChannel>>> response) {
						if (response.code() != 200) {
							return;
						}
						if (response.body().isSuccess) {

							channels.clear();
							channels.addAll(response.body().data);

							// Once the user has channels, drop the placeholder section
							if (channels.size() > 0) {
								SharedPreferences sharedPreferences = getSharedPreferences(
										"userinfo", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences
										.edit();
								List<newsSection> newsSections = DeepCopyUtils.deepTs(PrefsUtils
										.getDataList(sharedPreferences,
												AppHelper.NEWSSECTION));
								// Removes every entry named "定制". For example, [A, 定制, B] removes
								// index 1 and leaves [A, B]; the loop then stops at i = 2.
								for (int i = 0; i < newsSections.size(); i++) {
									if ("定制"
											.equals(newsSections.get(i).getName())) {
										newsSections.remove(i);
									}
								}
								PrefsUtils.setDataList(editor,
										AppHelper.NEWSSECTION, newsSections);
								Intent intent = new Intent();
								intent.setAction("com.fenbenia.hundredthousandplus.CustomizedFragment_Dead");
								sendBroadcast(intent);
							}

							// The counter shows how many channels the server returned.
							numText.setText(channels.size() + "");
							adapter.notifyDataSetChanged();
						} else {
							showToast(CustomizedActivity.this,
									response.body().errorMessage);
						}
					}

					// A failed fetch changes nothing, so the list and the counter keep their
					// previous values.
					@Override
					public void onFailure(
							Call<ApiResult<List<CustomChannel>>> call,
							Throwable t) {
					}
				});
	}

	@Override
	String getPageName() {
		return "我的定制";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and super.onActivityResult is called only in this branch.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
					// Same fetch as the first load, except that it adds the placeholder back when
					// the list comes back empty.
					customChannelApi.getMyCustomChannel(userId).enqueue(
							new Callback<ApiResult<List<CustomChannel>>>() {
								@Override
								public void onResponse(
										Call<ApiResult<List<CustomChannel>>> call,
										Response<ApiResult<List<CustomChannel>>> response) {
									if (response.code() != 200) {
										return;
									}
									if (response.body().isSuccess) {
										channels.clear();
										channels.addAll(response.body().data);
										// No channels left: restore the placeholder section
										if (channels.size() == 0) {
											SharedPreferences sharedPreferences = getSharedPreferences(
													"userinfo",
													Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = sharedPreferences
													.edit();
											List<newsSection> newsSections = DeepCopyUtils.deepTs(PrefsUtils
													.getDataList(
															sharedPreferences,
															AppHelper.NEWSSECTION));
											newsSection sectionCus = new newsSection();
											// Uses the same name that the first load removes, so
											// the two paths add and remove the same placeholder
											// entry.
											sectionCus.name = "定制";
											sectionCus.flag = "3";
											newsSections.add(1, sectionCus);
											PrefsUtils.setDataList(editor,
													AppHelper.NEWSSECTION,
													newsSections);
											Intent intent = new Intent();
											intent.setAction("com.fenbenia.hundredthousandplus.CustomizedFragment_Dead");
											sendBroadcast(intent);
										}
										numText.setText(channels.size() + "");
										adapter.notifyDataSetChanged();
									} else {
										showToast(CustomizedActivity.this,
												response.body().errorMessage);
									}
								}

								@Override
								public void onFailure(
										Call<ApiResult<List<CustomChannel>>> call,
										Throwable t) {
								}
							});
					// The toast is shown as soon as the request is queued, before the refetch
					// returns.
					showToast(this, "操作成功");
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears any toast still showing after the activity handles the back press.
		cancelToast();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_customized);
		loadBrightness();
		applyBrightness();
	}

	/**
	 * Reads the outer activity's channels list, so notifyDataSetChanged after a refill is enough
	 * to redraw it.
	 */
	class CustomChannelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return channels != null ? channels.size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return channels.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The id is just the position, since channels carry no id used here.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// Inflates a row only when there is no view to reuse; reused rows get their holder
			// back from the tag instead of looking up the views again.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(CustomizedActivity.this).inflate(
						R.layout.act_item_customized, null);
				viewHolder.statusView = (TextView) view
						.findViewById(R.id.shenhe);
				viewHolder.nameView = (TextView) view.findViewById(R.id.name);
				viewHolder.numView = (TextView) view.findViewById(R.id.num);
				viewHolder.descriptView = (TextView) view
						.findViewById(R.id.descript);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.nameView.setText(channels.get(i).channelname);
			viewHolder.descriptView.setText(channels.get(i).keywords);
			// Numbering starts at 1, so position 0 shows "1".
			viewHolder.numView.setText((i + 1) + "");
			viewHolder.statusView.setText(channels.get(i).status);
			return view;
		}
	}

	/**
	 * Caches the four text views of one row so getView skips findViewById when a row is reused.
	 */
	class ViewHolder {
		TextView nameView;
		TextView numView;
		TextView descriptView;
		TextView statusView;
	}
}
