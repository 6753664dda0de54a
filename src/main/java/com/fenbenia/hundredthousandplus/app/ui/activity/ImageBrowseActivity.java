/*
 * Shows a swipeable, zoomable gallery of the image URLs passed in the launching intent, with a
 * "current/total" counter that follows the selected page. onCreate must call initViews before
 * applyBrightness, because applyBrightness fills the ViewPager and counter that initViews looks
 * up. The three share methods first call getForwardNews for this newsId and userId. They hand the
 * shared imageUrl to a ShareSDK platform only after a successful reply. saveImage and saveUrlAs
 * stream imageUrl to the camera folder on external storage, then ask the media scanner to index
 * the file.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bm.library.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.GetShareEntity;
import com.fenbenia.hundredthousandplus.app.ui.dialog.LoadingDialog;
import com.fenbenia.hundredthousandplus.app.ui.dialog.SaveDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.ImageLoadListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 大图浏览
 */
public class ImageBrowseActivity extends BaseCompatActivity  {
	private ViewPager viewPager;
	private TextView pageCounter;
	/**
	 * Index of the page to show first, read from the "p" extra; it defaults to 0 when the extra is
	 * absent.
	 */
	private int startPosition;
	private ImageBrowsePagerAdapter adapter;
	private List<String> imageUrls;//所有数据源
	private List<View> pageViews;//显示到viewpager的数据源
	private long userId;
	private Retrofit retrofit;
	private ApiService apiService;
	/**
	 * Passed to every ImageLoader.displayImage call, so one listener sees every loaded bitmap;
	 * onDestroy calls cleanBitmapList on it.
	 */
	private ImageLoadListener bitmapListener;
	private long newsId;
	private Platform.ShareParams shareParams;
	/**
	 * Overwritten by each successful share reply with that reply's istask flag.
	 */
	private boolean isTask = false;

	/**
	 * Reads the news id, user id and image list from the intent and builds the News/ API client.
	 * It creates one PhotoView per URL, capped at 2x zoom, and installs them in the pager at
	 * startPosition.
	 */
	private void applyBrightness() {
		newsId = getIntent().getLongExtra("newsid", -1);
		userId = AppHelper.getUserId(this);
		retrofit = AppHelper.getRetrofit(this, "News/", 1, true);
		apiService = retrofit.create(ApiService.class);
		bitmapListener = new ImageLoadListener();
		imageUrls = getIntent().getStringArrayListExtra("imagelist");
		startPosition = getIntent().getIntExtra("p", 0); //p即position 第一个item的index
		// With no "imagelist" extra, no adapter is set and the counter keeps its layout text.
		if (imageUrls != null) {
			pageViews = new ArrayList<>();
			for (int i = 0; i < imageUrls.size(); i++) {
				PhotoView photoView = new PhotoView(ImageBrowseActivity.this);
				photoView.enable();
				// 设置填充方式
				photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// 设置缩放最大程度
				photoView.setMaxScale(2f);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				photoView.setLayoutParams(layoutParams);
				// The background colour resource stays as a placeholder until ImageLoader finishes
				// the asynchronous load and replaces it.
				photoView.setImageResource(R.color.atlas_bgc);
				DisplayImageOptions displayImageOptions = AppHelper.getOptions2();
				ImageLoader.getInstance().displayImage(imageUrls.get(i), photoView, displayImageOptions, bitmapListener);//展示图片,同时内存中缓存Bitmap
				pageViews.add(photoView);
			}
			adapter = new ImageBrowsePagerAdapter(pageViews);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(startPosition); //显示传过来的p，即点中了第一个item，就显示第一个item的图，以此类推
			// Pages are zero-based and the counter is one-based: p = 2 with 5 URLs shows "3/5".
			pageCounter.setText((viewPager.getCurrentItem() + 1) + "/" + imageUrls.size());
			//给viewPager设置页面切换监听
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					pageCounter.setText((viewPager.getCurrentItem() + 1) + "/" + imageUrls.size()); //页面改变后显示观察者位置信息
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		}
	}

	/**
	 * 分享到微信朋友圈
	 */
	private void shareToWechatMoments() {
		// Shares only after the server answers this forward request. A non-200 code, an
		// unsuccessful body or a network failure leaves the dialogs open and only logs, if
		// anything.
		apiService.getForwardNews(newsId, "" + userId, "1").enqueue(new Callback<ApiResult<GetShareEntity>>() {
			@Override
			public void onResponse(Call<ApiResult<GetShareEntity>> call, Response<ApiResult<GetShareEntity>> response) {
				// The && keeps body() from being read unless the HTTP code is 200.
				if (response.code() == 200 && response.body().isSuccess) {
					isTask = response.body().data.istask;
					// A userId of -1 combined with a task article triggers the login prompt toast,
					// but sharing still goes ahead.
					if (userId == -1 && isTask) {
						showToast(ImageBrowseActivity.this, "登录后转发该文章会有收益");
					}
					shareParams = new Platform.ShareParams();
					shareParams.setText("什么");
					shareParams.setImageUrl(imageUrl);
					shareParams.setShareType(2);
					// The loading dialog only spans the getPlatform lookup and is dismissed
					// straight after. saveDialog is dismissed too, before the share starts.
					LoadingDialog dialog = new LoadingDialog(ImageBrowseActivity.this);
					dialog.show();
					Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
					dialog.dismiss();
					saveDialog.dismiss();
					platform.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
							Log.i("ADactivity", "分享成功");
						}

						@Override
						public void onError(Platform platform, int action, Throwable t) {
							Log.i("ADactivity", t.getMessage());
						}

						@Override
						public void onCancel(Platform platform, int action) {
							Log.i("ADactivity", "分享取消");
						}
					});
					// The listener callbacks only log the result; nothing in this activity reacts
					// to success, error or cancel.
					platform.share(shareParams);
				}
			}

			@Override
			public void onFailure(Call<ApiResult<GetShareEntity>> call, Throwable t) {
				Log.i("ADactivity", t.getMessage());
			}
		});
	}

	/**
	 * 分享到QQ
	 */
	private void shareToQQ() {
		// Same request and flow as shareToWechatMoments, but the QQ share sets no text, only the
		// image.
		apiService.getForwardNews(newsId, "" + userId, "1").enqueue(new Callback<ApiResult<GetShareEntity>>() {
			@Override
			public void onResponse(Call<ApiResult<GetShareEntity>> call, Response<ApiResult<GetShareEntity>> response) {
				if (response.code() == 200 && response.body().isSuccess) {
					isTask = response.body().data.istask;
					if (userId == -1 && isTask) {
						showToast(ImageBrowseActivity.this, "登录后转发该文章会有收益");
					}
					shareParams = new Platform.ShareParams();
					shareParams.setImageUrl(imageUrl);
					shareParams.setShareType(2);
					LoadingDialog dialog = new LoadingDialog(ImageBrowseActivity.this);
					dialog.show();
					Platform platform = ShareSDK.getPlatform(QQ.NAME);
					dialog.dismiss();
					saveDialog.dismiss();
					platform.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
							Log.i("ADactivity", "分享成功");
						}

						@Override
						public void onError(Platform platform, int action, Throwable t) {
							Log.i("ADactivity", t.getMessage());
						}

						@Override
						public void onCancel(Platform platform, int action) {
							Log.i("ADactivity", "分享取消");
						}
					});
					platform.share(shareParams);
				}
			}

			@Override
			public void onFailure(Call<ApiResult<GetShareEntity>> call, Throwable t) {
				Log.i("ADactivity", t.getMessage());
			}
		});
	}

	/**
	 * 分享到微信好友
	 */
	private void shareToWechat() {
		// Same request flow as the other shares, with a title and the image URL used as both image
		// and link. It also checks first that the WeChat client is usable.
		apiService.getForwardNews(newsId, "" + userId, "1").enqueue(new Callback<ApiResult<GetShareEntity>>() {
			@Override
			public void onResponse(Call<ApiResult<GetShareEntity>> call, Response<ApiResult<GetShareEntity>> response) {
				if (response.code() == 200 && response.body().isSuccess) {
					isTask = response.body().data.istask;
					if (userId == -1 && isTask) {
						showToast(ImageBrowseActivity.this, "登录后转发该文章会有收益");
					}
					boolean clientValid = true;
					shareParams = new Platform.ShareParams();
					shareParams.setTitle("你好");
					shareParams.setImageUrl(imageUrl);
					shareParams.setUrl(imageUrl);
					shareParams.setShareType(2);
					LoadingDialog dialog = new LoadingDialog(ImageBrowseActivity.this);
					dialog.show();
					Platform platform = ShareSDK.getPlatform(ImageBrowseActivity.this, Wechat.NAME);
					// If the client is not usable, the dialogs are still dismissed below, but no
					// listener is set and share is not called.
					if (!platform.isClientValid()) {
						clientValid = false;
						System.out.println("没有安装微信");
					}
					dialog.dismiss();
					saveDialog.dismiss();
					if (clientValid) {
						platform.setPlatformActionListener(new PlatformActionListener() {
							@Override
							public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
								Log.i("ADactivity", "分享成功");
							}

							@Override
							public void onError(Platform platform, int action, Throwable t) {
								Log.i("ADactivity", t.getMessage());
							}

							@Override
							public void onCancel(Platform platform, int action) {
								Log.i("ADactivity", "分享取消");
							}
						});
						platform.share(shareParams);
					}
				}
			}

			@Override
			public void onFailure(Call<ApiResult<GetShareEntity>> call, Throwable t) {
				Log.i("ADactivity", t.getMessage());
			}
		});
	}

	@Override
	String getPageName() {
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_imagebrowse);
		PushAgent.getInstance(this).onAppStart();
		// Order matters: applyBrightness uses viewPager and pageCounter, which stay null until
		// initViews has run.
		initViews();
		applyBrightness();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.act_imagebrowse_viewpager);
		pageCounter = (TextView) findViewById(R.id.act_imagebrowse_tvcontent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases what the shared listener gathered while the pages loaded.
		bitmapListener.cleanBitmapList();
	}

	/**
	 * Serves the prebuilt page views directly; each view doubles as the key object the pager
	 * tracks.
	 */
	class ImageBrowsePagerAdapter extends PagerAdapter{
		private List<View> views;
		private int count;

		/**
		 * 构造方法，参数是页面的集合，当然也可以是其他
		 */
		public ImageBrowsePagerAdapter(List<View> views) {
			this.views = views;
			// A null list gives zero pages, so the pager never calls instantiateItem, and the %
			// count below never divides by zero.
			count = views == null ? 0 : views.size();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself, so identity comparison is enough to match a
			// page to its key.
			return arg0 == arg1;
		}

		/**
		 * Positions run from 0 to count - 1, so position % count maps each one to the same index;
		 * with 5 views, position 3 removes view 3.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position % count));

		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			// addView throws if the view is still attached to a parent; that is caught and logged,
			// and the same view is still returned as the key.
			try {
				((ViewPager) arg0).addView(views.get(arg1 % count), 0);
			} catch (Exception e) {
				Log.e("dev", "exception：" + e.getMessage());
			}
			return views.get(arg1 % count);
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	//------------------------------------下载图片------------------------------------------------------

	private String imageUrl;
	private String fileName;
	private String saveDir;
	private SaveDialog saveDialog;


	//保存图片
	private void saveImage() {
		// Keeps the last slash in the name: ".../img/a.jpg" gives "/a.jpg", so saveDir + fileName
		// becomes ".../DCIM/Camera/a.jpg".
		fileName = imageUrl.substring(imageUrl.lastIndexOf("/"));
		saveDir = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
		saveDialog.dismiss();
		saveUrlAs(imageUrl, saveDir + fileName);
	}

	/**
	 *
	 * @param from 网络图片路径
	 * @param to SD路径
	 * @return 是否保存成功
	 */
	public boolean saveUrlAs (String from, String to) {

		// Copies the response body to the target file in 4096-byte chunks. It returns false, after
		// printing the exception with both paths, if opening, reading or writing fails at any
		// step.
		try {
			URL url = new URL (from);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			DataInputStream in = new DataInputStream (connection.getInputStream());
			DataOutputStream out = new DataOutputStream (new FileOutputStream (to));

			byte [] buffer = new byte [4096];
			int count = 0;
			// read returns -1 at end of stream, which ends the loop; a 4096-byte buffer never
			// yields 0.
			while ((count = in.read(buffer)) > 0) {
				out.write (buffer, 0, count);
			}
			out.close ();
			in.close ();
			connection.disconnect();

			//保存完后通知系统扫描该图片
			File file = new File(new File(saveDir),fileName);
			// The scanned file is built from the saveDir and fileName fields, not from to, so it
			// names the written file only when saveImage has set those fields first.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			sendBroadcast(intent);
		} catch (Exception e) {
			System.out.println(e + from + to);
			return false;
		}
		return true;
	}
}
