/*
 * Shows a closed red packet and opens it when its button is tapped, branching on whether a user id
 * is present. After opening, a logged-in user's claim is sent to the server, and on success the
 * dialog adds the amount to the stored earnings and offers a link to an article. A logged-out user
 * instead has the packet's type and amount saved locally and is offered the login screen. setData
 * must be called before the open button is tapped, because openRedPacket reads amount and
 * hongbaoType. onCreate must run initViews before initData, since initData sets visibility on the
 * layouts.
 */
package com.fenbenia.hundredthousandplus.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.message.UmengRegistrar;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult2;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;
import com.fenbenia.hundredthousandplus.app.ui.activity.LoginAndRegisterActivity;
import com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RedPacketDialog extends Dialog {
	
	private Context context;
	private Button btnOpen;
	private ImageView ivRedPacket;
	private ImageView ivRedPacket2;
	private RelativeLayout layoutOpen;
	private RelativeLayout layoutOpen2;
	private TextView tvPrice;
	private Button btnOpen2;
	private Retrofit retrofit;
	private ApiService service;
	private String registrationId;
	private long userId;
	private String amount;
	private String hongbaoType;
	

	public RedPacketDialog(Context context) {
		super(context, R.style.NoTitleDialog);
		this.context = context;
	}

	private void initViews() {
		btnOpen = (Button) findViewById(R.id.dialog_redPacket_btnOpen);
		ivRedPacket = (ImageView) findViewById(R.id.dialog_redPacket_iv);
		ivRedPacket2 = (ImageView) findViewById(R.id.dialog_redPacket_iv2);
		layoutOpen = (RelativeLayout) findViewById(R.id.dialog_redPacket_layoutOpen);
		layoutOpen2 = (RelativeLayout) findViewById(R.id.dialog_redPacket_layoutOpen2);
		tvPrice = (TextView) findViewById(R.id.dialog_redPacket_tvPrice);
		btnOpen2 = (Button) findViewById(R.id.dialog_redPacket_btnOpen2);
	}
	
	/**
	 * Shows the amount first, then takes one of two branches; btnOpen2 gets its click action only
	 * inside the branch that completes, so on a failed request it has none.
	 */
	private void openRedPacket(){
		tvPrice.setText(amount);
		// A user id of -1 takes the branch that sends the user to LoginAndRegisterActivity instead
		// of contacting the server.
		if (userId != -1){
			service.submitHongbao(registrationId, userId, hongbaoType).enqueue(new Callback<ApiResult2<String, EXTEntity>>() {
					@Override
					public void onFailure(Call<ApiResult2<String, EXTEntity>> call, Throwable t) {
						ToastUtils.show("打开红包失败,请重试");
					}

					@Override
					public void onResponse(Call<ApiResult2<String, EXTEntity>> call,
							Response<ApiResult2<String, EXTEntity>> response) {
						// Only HTTP 200 with isSuccess set switches the layouts; any other status,
						// or a network failure, just toasts the retry message and leaves the
						// closed packet showing.
						if (response.code() == 200) {
							if (response.body().isSuccess) {
								layoutOpen.setVisibility(View.GONE);
								layoutOpen2.setVisibility(View.VISIBLE);
								ivRedPacket2.setImageResource(R.drawable.redpacketlogin);
								// Both the stored earnings and amount must be numeric strings; for
								// example, stored "2.5" plus amount "0.5" gives 3.0, written back
								// as "3.0".
								double price = Double.parseDouble(AppHelper.getPrice(context)) + Double.parseDouble(amount);
								SharedPreferences preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
								Editor editor = preferences.edit();
								editor.putString("earnings", String.valueOf(price));
								editor.commit();
								btnOpen2.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context, ArticleDetailsActivity.class);
										// Both article extras are parsed as longs from the same
										// ext.newsid value taken from the successful response.
										intent.putExtra("newsid", Long.parseLong(response.body().ext.newsid));
										intent.putExtra("newssn", Long.parseLong(response.body().ext.newsid));
										intent.putExtra("showownpage", response.body().ext.showownpage);
										context.startActivity(intent);
										dismiss();
									}
								});
							} else {
								ToastUtils.show(response.body().errorMessage);
							}
						} else {
							ToastUtils.show("打开红包失败,请重试");
						}

					}
				});
		}else{
			layoutOpen.setVisibility(View.GONE);
			layoutOpen2.setVisibility(View.VISIBLE);
			ivRedPacket2.setImageResource(R.drawable.redpacketunlogin);
			// Saves the type and amount under "userinfo" so they remain after this dialog is
			// dismissed on the next tap.
			SharedPreferences preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString("hongbaotype", hongbaoType);
			editor.putString("amount", amount);
			editor.commit();
			btnOpen2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, LoginAndRegisterActivity.class);
					intent.putExtra("isredpacket", true);
					context.startActivity(intent);
					dismiss();
				}
			});
		}
	}
	
	/**
	 * Reads the registration id and user id once, so a login that happens while the dialog is
	 * showing does not change which branch openRedPacket takes.
	 */
	private void initData() {
		registrationId = UmengRegistrar.getRegistrationId(context);
		retrofit = AppHelper.getRetrofit(context, "User/", 1, false);
		service = retrofit.create(ApiService.class);
		userId = AppHelper.getUserId(context);
		// Every setup starts in the closed state: the first layout is visible and the result
		// layout is hidden.
		layoutOpen.setVisibility(View.VISIBLE);
		layoutOpen2.setVisibility(View.GONE);
		ivRedPacket.setImageResource(R.drawable.redpacket1);
		btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRedPacket();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_redpackage);
		Window window = getWindow();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		window.setGravity(Gravity.CENTER);// 设置对话框置中显示
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.dialog_transparent);
		// The full width and wrapped height are written into the attributes object fetched from
		// getWindow().
		p.width = ViewGroup.LayoutParams.MATCH_PARENT;
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		initViews();
		initData();
	}

	/**
	 * Stores the strings as given with no parsing; amount is parsed only after a successful server
	 * response.
	 */
	public void setData(String hongbaoType, String amount) {
		this.hongbaoType = hongbaoType;
		this.amount = amount;
	}
}
