/*
 * Shows one news article or video page in a WebView and lets the user share it. onCreate reads the
 * intent extras, builds the Retrofit api and starts preOpenNews3 to learn the favorite and
 * attention flags. For showownpage 0 or 3 it then fetches the content URL, using a push variant
 * when the screen was opened from a notification; otherwise it uses the "newurl" extra. Every path
 * ends in applyBrightness and then loadBrightness, which set up and load the WebView. Sharing runs
 * from the share dialog through getForwardNews or getForwardVideo into shareCallback and then the
 * share platform, whose completion reaches shareHandler.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.StatService;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.AFEntity;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.ArticleDetailMainEntity;
import com.fenbenia.hundredthousandplus.app.bean.GetShareEntity;
import com.fenbenia.hundredthousandplus.app.ui.dialog.PingLunDialog;
import com.fenbenia.hundredthousandplus.app.ui.dialog.ShareDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

//文章或视频详情界面
public class DetailsActivity extends BaseCompatActivity implements View.OnClickListener {
	private LinearLayout backLayout,shareLayout, commentLayout;
	private TextView titleView;
	private String title;
	private String newsUrl;
	private int pictureCount = 0;
	private WebView webView;
	private ApiService api;
	private Retrofit retrofit;
	private ImageView errorProgressView;
	private PingLunDialog commentDialog;
	private ShareDialog shareDialog;
	/**
	 * userId is -1 when no user is logged in (checked in showShareDialog); showOwnPage is 0 for
	 * news and 3 for video, and a missing extra (-1) is turned into 0 in onCreate.
	 */
	private long userId, orderSn, sourceId, newsSn, newsId, showOwnPage;
	private String source, genre, sourceLogo;
	/**
	 * shareChannel holds the dialog's channel index 0 to 4 between the forward request and its
	 * callback; position is the "p" extra handed back as the activity result.
	 */
	private int shareChannel,position;
	/**
	 * isAttention and isFavorite are filled by preOpenNews3 and passed into ShareDialog; isOpen
	 * drives openGuanzhu; fromNotification picks the push endpoints.
	 */
	private boolean isAttention, isFavorite, isOpen,fromNotification;
	private Context context;
	private String pushToken;

	/**
	 * On success this takes the article URL from news.newsurl and starts the page load. On a
	 * non-200 or unsuccessful reply nothing happens, so the loading image stays visible.
	 */
	Callback<ApiResult<ArticleDetailMainEntity>> newsCallback = new Callback<ApiResult<ArticleDetailMainEntity>>() {
		@Override
		public void onResponse(Call<ApiResult<ArticleDetailMainEntity>> call, Response<ApiResult<ArticleDetailMainEntity>> response) {
			if (response.code() == 200 && response.body().isSuccess) {
				newsUrl = response.body().data.news.newsurl;
				applyBrightness();
			}
		}

		@Override
		public void onFailure(Call<ApiResult<ArticleDetailMainEntity>> call, Throwable t) {
			errorProgressView.setVisibility(View.GONE);
			showToast(DetailsActivity.this, "加载失败");
		}
	};

	/**
	 * Same as newsCallback but takes news.videourl, for showownpage 3.
	 */
	Callback<ApiResult<ArticleDetailMainEntity>> videoCallback = new Callback<ApiResult<ArticleDetailMainEntity>>() {
		@Override
		public void onResponse(Call<ApiResult<ArticleDetailMainEntity>> call, Response<ApiResult<ArticleDetailMainEntity>> response) {
			if (response.code() == 200 && response.body().isSuccess) {
				newsUrl = response.body().data.news.videourl;
				applyBrightness();
			}
		}

		@Override
		public void onFailure(Call<ApiResult<ArticleDetailMainEntity>> call, Throwable t) {
			errorProgressView.setVisibility(View.GONE);
			showToast(DetailsActivity.this, "加载失败");
		}
	};


	/**
	 * Runs after the server has recorded the forward. It builds web-page share parameters from
	 * title, newsUrl and source, then shares to the platform chosen by shareChannel.
	 */
	Callback<ApiResult<GetShareEntity>> shareCallback = new Callback<ApiResult<GetShareEntity>>() {
		@Override
		public void onResponse(Call<ApiResult<GetShareEntity>> call, Response<ApiResult<GetShareEntity>> response) {
			if (response.code() == 200) {
				shareParams = new cn.sharesdk.framework.Platform.ShareParams();//分享信息
				shareParams.setTitle(title);
				shareParams.setTitleUrl(newsUrl);
				shareParams.setText(source);
				shareParams.setImageUrl("http://www.newsapp.example/uploads/sourceico/logo2.jpg");
				shareParams.setShareType(Platform.SHARE_WEBPAGE);
				shareParams.setUrl(newsUrl);

				// When data is null, isTask keeps its earlier value, and that value decides
				// whether shareHandler reports the share back.
				if (response.body().data != null)
					isTask = response.body().data.istask;

				Platform platform = null;
				boolean isShare = true;
				// The channel indices map to platforms as follows: 0 Wechat (needs the client
				// installed), 1 WechatMoments, 2 QQ, 3 QZone and 4 SinaWeibo.
				switch (shareChannel) {
					case 0:
						platform = ShareSDK.getPlatform(DetailsActivity.this, Wechat.NAME);
						if (!platform.isClientValid()) {
							System.out.println("没有安装微信");
							showToast(DetailsActivity.this, "没有安装微信");
							isShare = false;
						}
						break;
					case 1:
						platform = ShareSDK.getPlatform(WechatMoments.NAME);
						break;
					case 2:
						platform = ShareSDK.getPlatform(QQ.NAME);
						break;
					case 3:
						platform = ShareSDK.getPlatform(QZone.NAME);
						break;
					case 4:
						platform = ShareSDK.getPlatform(SinaWeibo.NAME);
						// For channel 4 the text becomes the title followed directly by the URL,
						// replacing the source text set above.
						shareParams.setText(title + newsUrl);
						break;
				}

				// isShare is false only when channel 0 finds no client, so no share is started.
				if (isShare) {
					platform.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
							// The channel index goes in msg.what so the handler can report it to
							// the server.
							shareHandler.sendEmptyMessage(shareChannel);
							shareDialog.dismiss();
						}

						@Override
						public void onError(Platform platform, int action, Throwable throwable) {
							showToast(DetailsActivity.this, "分享失败");
							shareDialog.dismiss();
						}

						@Override
						public void onCancel(Platform platform, int action) {
							showToast(DetailsActivity.this, "分享取消");
							shareDialog.dismiss();
						}
					});
					platform.share(shareParams);
				}
			}
		}

		@Override
		public void onFailure(Call<ApiResult<GetShareEntity>> call, Throwable t) {

		}
	};
	private cn.sharesdk.framework.Platform.ShareParams shareParams;
	private boolean isTask = false;
	private float titleAlpha = 0;

	/**
	 * Receives the completed share from the platform listener and, only for task shares, calls
	 * forwardNewsSuccess.
	 */
	Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			showToast(DetailsActivity.this, "分享成功");
			if (isTask)
				api.forwardNewsSuccess(newsId, userId + "", (msg.what + 1) + "")
						.enqueue(new retrofit2.Callback<ApiResult>() {
							@Override
							public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
								if (response.code() == 200 && response.body().isSuccess)
									showToast(DetailsActivity.this, "反馈成功");
								else
									showToast(DetailsActivity.this, "分享失败");
							}
							@Override
							public void onFailure(Call<ApiResult> call, Throwable t) {

							}
						});
		}
	};

	/**
	 * Reads the remaining extras (source, newsid, sourceid, sourcelogo, p) once newsUrl is known,
	 * then loads the page.
	 */
	private void applyBrightness() {

		source = getIntent().getStringExtra("source");
		newsId = getIntent().getLongExtra("newsid", -1);
		sourceId = getIntent().getLongExtra("sourceid", -1);
		sourceLogo = getIntent().getStringExtra("sourcelogo");
		position = getIntent().getIntExtra("p",-1);
		loadBrightness();
	}

	/**
	 * Binds the stats JS interface, installs the page clients and settings, makes the WebView
	 * visible and loads newsUrl, which must already be set.
	 */
	private void loadBrightness() {
		StatService.bindJSInterface(this, webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL containing "http" is loaded in this same WebView. Every other URL, such
				// as an app scheme, stops the current load instead.
				if (url.contains("http")) {
					view.loadUrl(url);
				} else {
					view.stopLoading();
				}
				return false;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		// pictureCount is never reset, so only the first rendered picture hides the loading image
		// that onCreate showed.
		webView.setPictureListener(new WebView.PictureListener() {
			@Override
			public void onNewPicture(WebView view, Picture picture) {
				if (pictureCount == 0) {
					errorProgressView.setVisibility(View.GONE);
				}
				pictureCount++;
			}
		});
		// Wide viewport with overview mode fits the page to the screen width, and JavaScript plus
		// DOM storage let scripted pages run.
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);//将图片调整到适合webview的大小
		settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		settings.setSavePassword(true);
		settings.setSaveFormData(true);// 保存表单数据
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		webView.setVisibility(View.VISIBLE);

		webView.loadUrl(newsUrl);

	}

	private void initViews() {
		// Builds the frame animation shown while the page loads, which is why it is set as the
		// background of errorProgressView.
		AnimationDrawable anim = AppHelper.animationLoad(this,400);

		errorProgressView = (ImageView) findViewById(R.id.act_details_pbError);
		errorProgressView.setBackground(anim);
		webView = (WebView) findViewById(R.id.act_details_wv);
		commentLayout = (LinearLayout)findViewById(R.id.act_details_layoutpinglun);
		shareLayout=(LinearLayout) findViewById(R.id.act_details_layoutshare);
		backLayout = (LinearLayout) findViewById(R.id.common_titlebar_layoutback);
		titleView = (TextView) findViewById(R.id.common_titlebar_tvtitle);


		commentLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	/**
	 * Names this page for statistics, for example newsId 42 gives "d42".
	 */
	@Override
	String getPageName() {
		return "d" + newsId;
	}

	@Override
	public void onClick(View v) {
		// The back bar closes the screen and the share bar opens a new share dialog.
		switch (v.getId()) {
			case R.id.common_titlebar_layoutback:
				finish();
				break;

			case R.id.act_details_layoutshare:
				showShareDialog();
				break;
		}
	}

	// 切换日间/夜间模式时刷新状态栏颜色
	private BroadcastReceiver nightModeReceiver = new BroadcastReceiver() {
		// Reacts only to the "nightorday" action, for which registerBoradcastReceiver also
		// filters.
		@Override
		public void onReceive(Context con, Intent intent) {
			if (intent.getAction().equals("nightorday")) {
				applyTheme();
			}
		}
	};
	/**
	 * Keeps the receiver from being registered twice and from being unregistered when it was never
	 * registered.
	 */
	private boolean receiverRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews looks up its views, and initViews must run
		// before titleView and webView are used below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_seedetails);
		ShareSDK.initSDK(this);
		PushAgent.getInstance(this).onAppStart();//友盟推送统计分析
		registerBoradcastReceiver();
		context = this;
		initViews();
		applyTheme();
		userId = AppHelper.getUserId(this);
		fromNotification = getIntent().getBooleanExtra("NotificationClick",false);
		newsSn =getIntent().getLongExtra("newssn",-1);
		showOwnPage = getIntent().getIntExtra("showownpage", -1);
		pushToken= UmengRegistrar.getRegistrationId(this);
		isOpen = getIntent().getBooleanExtra("isopen", false);


		retrofit = AppHelper.getRetrofit(this, "News/", 1, true);
		api = retrofit.create(ApiService.class);
		orderSn = getIntent().getLongExtra("ordersn", -1);
		genre = getIntent().getStringExtra("genre");
		title = getIntent().getStringExtra("title");
		titleView.setText(title);
		newsUrl = getIntent().getStringExtra("newurl");

		String phoneInfo = NetworkUtils.getPhoneModel();
		String phoneVersion = NetworkUtils.getVersionRelease();
		// The WebView stays hidden and the loading image shows until loadBrightness makes the page
		// visible and the first picture arrives.
		webView.setVisibility(View.GONE);
		errorProgressView.setVisibility(View.VISIBLE);
		// The reply only sets isFavorite and isAttention for the share dialog; a failure leaves
		// both false.
		api.preOpenNews3(pushToken, userId, sourceId, orderSn, phoneInfo, phoneVersion).enqueue(new Callback<ApiResult<AFEntity>>() {
			@Override
			public void onResponse(Call<ApiResult<AFEntity>> call, Response<ApiResult<AFEntity>> response) {
				if (response.code() == 200 && response.body().isSuccess) {
					isFavorite = response.body().data.HasFavorate;
					isAttention = response.body().data.HasAttention;
				}
			}

			@Override
			public void onFailure(Call<ApiResult<AFEntity>> call, Throwable t) {
			}
		});
		if (showOwnPage == 0){
			if (fromNotification)
				api.getPushNewsContent6(userId,newsSn, pushToken, NetworkUtils.getPhoneModel()).enqueue(newsCallback);
			else
				api.getNewsContent6(userId, newsSn, pushToken, NetworkUtils.getPhoneModel()).enqueue(newsCallback);
		}
		else if (showOwnPage == 3){
			if (fromNotification)
				api.getPushVideoContent6(userId,newsSn, pushToken, NetworkUtils.getPhoneModel()).enqueue(videoCallback);
			else
				api.getVideoContent6(userId, newsSn, pushToken, NetworkUtils.getPhoneModel()).enqueue(videoCallback);
		}
		else{
			// A missing showownpage becomes 0, so sharing uses the news forward endpoint. Values
			// such as 1 or 2 load newsUrl directly but share through the video endpoint.
			if (showOwnPage == -1) showOwnPage =0;
			applyBrightness();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			receiverRegistered=false;
			unregisterReceiver(nightModeReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history and only closes the screen when there is
		// none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// The current page is reloaded each time the activity pauses.
		webView.reload();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the user id so that a login made on the login screen opened by showShareDialog
		// counts for the next share.
		userId = AppHelper.getUserId(this);
	}

	/**
	 * Registration happens in onCreate and is undone in onDestroy, with receiverRegistered pairing
	 * the two calls.
	 */
	public void registerBoradcastReceiver() {
		if (!receiverRegistered) {
			IntentFilter myIntentFilter = new IntentFilter();
			receiverRegistered = true;
			myIntentFilter.addAction("nightorday");
			registerReceiver(nightModeReceiver, myIntentFilter);
		}
	}


	/**
	 * actionType 0 or unset (-1) gives the day status bar colour, and any other stored value gives
	 * the night colour.
	 */
	private void applyTheme() {
		SharedPreferences share = getSharedPreferences("userinfo", MODE_PRIVATE);
		int action = share.getInt("actionType", -1);
		if (action == 0 || action == -1)
			com.fenbenia.hundredthousandplus.app.ui.utils.StatusBarUtils.init(this, R.color.App_MainColor);
		else
			com.fenbenia.hundredthousandplus.app.ui.utils.StatusBarUtils.init(this, R.color.App_MainColor_night);

	}


	/**
	 * A new dialog is built on each tap, so it always gets the latest favorite, attention and user
	 * values.
	 */
	private void showShareDialog() {
		shareDialog = new ShareDialog(this, sourceId, title, sourceLogo, isAttention, userId, isFavorite, newsId, orderSn);
		shareDialog.openGuanzhu(isOpen);
		shareDialog.openJvBao(false);

		shareDialog.setOnConfirmListener(new ShareDialog.ConfirmListener() {
			@Override
			public void OnConfirm(int whichone) {
				// The check for a connection comes first, so an offline tap only shows a toast.
				if (!NetworkUtils.isNetworkAvailable(DetailsActivity.this)) {
					showToast(DetailsActivity.this, "无网络连接", 0);
					return;
				}

				// A logged-in user triggers the forward request and the real share follows in
				// shareCallback; without a login the login screen opens instead.
				if (userId != -1) {
					shareChannel = whichone;
					if (showOwnPage==0)
						api.getForwardNews(newsId, userId + "", (whichone + 1) + "").enqueue(shareCallback);
					else
						api.getForwardVideo(newsId, userId + "", (whichone + 1) + "").enqueue(shareCallback);
				} else {
					startActivity(new Intent(DetailsActivity.this, LoginAndRegisterActivity.class));
				}
			}
		});

		// When the dialog reports a removed item, the activity result becomes -1 (RESULT_OK) with
		// the list position it was opened with under "p".
		shareDialog.setOnRemoveItemListener(new ShareDialog.RemoveItemListener() {
			@Override
			public void onSuccess() {
				Intent intent = new Intent();				// 创建Intent
				intent.putExtra("p", position);
				DetailsActivity.this.setResult(-1, intent);

			}
		}).show();
	}
}
