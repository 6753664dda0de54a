/*
 * Shows a news item's pictures as a swipeable, zoomable gallery with a fading caption bar, and
 * handles saving, sharing, favoriting, commenting and reporting for that item. onCreate binds the
 * views, then loadBrightness reads the launching intent, builds the Retrofit service and fetches
 * the picture list; that response builds one PhotoView page per picture and triggers
 * applyBrightness, which loads the favorite and attention flags. Fields such as newsId, userId,
 * orderSn, imageUrl and shareTask are shared by the click handlers, share helpers and
 * messageHandler, so apiService must exist before any of them run. Long-pressing a picture opens a
 * SaveDialog whose buttons save that picture to storage or share it as an image, while the share
 * bar shares the article as a web page.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.flyco.roundview.RoundTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.AFEntity;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.AtlasEntity;
import com.fenbenia.hundredthousandplus.app.bean.GetShareEntity;
import com.fenbenia.hundredthousandplus.app.ui.dialog.LoadingDialog;
import com.fenbenia.hundredthousandplus.app.ui.dialog.SaveDialog;
import com.fenbenia.hundredthousandplus.app.ui.dialog.ShareDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.FileUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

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
 * Extends BaseCompatActivity, which requires getPageName, and handles clicks for the back, share,
 * comment-entry, favorite and comment-button views registered in initViews.
 */
public class AtlasActivity extends BaseCompatActivity implements View.OnClickListener {
    private static final String TAG = "AtlasActivity";
    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    /**
     * One PhotoView per picture in server order, so a list index equals the ViewPager page index
     * and the caption's picture index.
     */
    private List<View> pageViews;
    /**
     * Taken from the "p" extra (-1 if absent) and only echoed back in the result intent when the
     * item is unfavorited or removed through the share dialog.
     */
    private int position;
    private View topLayout;
    private View backLayout;
    private View bottomLayout;
    private TextView contentView;
    private RoundTextView commentButton;
    private RoundedImageView sourceIcon;
    private View shareLayout;
    private ImageView favoriteIcon;
    private RoundTextView commendButton;
    private RelativeLayout commendLayout;
    private LinearLayout favoriteLayout;
    private String sourceLogo;
    /**
     * The id values default to -1 when the extra is missing; sourceId and sourceName are later
     * replaced by the picture response.
     */
    private long newsId;
    private String newsUrl;
    private String newsTitle;
    private String sourceName;
    private long sourceId;
    /**
     * Rebuilt from scratch for every share, so one share never carries another share's text or
     * URL.
     */
    private Platform.ShareParams shareParams;
    /**
     * hasAttention and hasFavorite start false and are only set by a successful applyBrightness
     * response or a successful favorite toggle.
     */
    private boolean hasAttention;
    private boolean hasFavorite;
    /**
     * Holds the most recent long-press dialog; saveImage and the three image share helpers dismiss
     * it, so they rely on a long press having created it first.
     */
    private SaveDialog saveDialog;
    private ShareDialog shareDialog;
    private PhotoView photoView;
    private Retrofit retrofit;
    private ApiService apiService;
    /**
     * Written by a long-press dialog button just before saveImage or a share helper reads it;
     * because it is a single field, the last button pressed decides which picture is used.
     */
    private String imageUrl;
    /**
     * fileName keeps the leading slash, so saveDir + fileName joins into a full path without an
     * extra separator.
     */
    private String fileName;
    private String saveDir;
    /**
     * The key that the favorite add/cancel calls and preOpenNews3 use for this item, read from the
     * "ordersn" extra.
     */
    private long orderSn;
    /**
     * Blocks a second favorite request while one is pending; cleared on every completion path and
     * on the guest branch.
     */
    private boolean favoriteInProgress;
    /**
     * Lets onResume skip its refresh on the first resume, because loadBrightness already requests
     * the same state once the pictures arrive.
     */
    private boolean firstResume = true;

    private boolean isOpen;

    /**
     * 0 means the top bar, bottom bar and caption are showing, 1 means they are hidden; picture
     * taps read it to choose the opposite state.
     */
    private int barState;
    private String registrationId;
    /**
     * The code treats -1 as "not logged in": favoriting, commenting and some shares then send the
     * user to LoginAndRegisterActivity.
     */
    private long userId;
    private String category;
    /**
     * State 0 shows the two bars and the caption with a 300 ms fade-in; any other value hides all
     * three and records state 1. Tapping a picture alternates between the two.
     */
    private void toggleBars(int state){

        if (state == 0){
            barState = 0;
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
            AlphaAnimation aa = new AlphaAnimation(0,1);
            aa.setDuration(300);
            topLayout.setAnimation(aa);
            bottomLayout.setAnimation(aa);
            contentView.setAnimation(aa);
        }else{
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            barState = 1;
            AlphaAnimation aa = new AlphaAnimation(1,0);
            aa.setDuration(300);
            topLayout.setAnimation(aa);
            bottomLayout.setAnimation(aa);
            contentView.setAnimation(aa);
        }
    }

    /**
     * Sends the push registration id, user, source, orderSn and device model/version to
     * preOpenNews3, and on a 200 success copies HasFavorate and HasAttention into the fields and
     * refreshes the favorite icon. Any other status, a failed body or a network failure leaves the
     * previous values unchanged. It depends on apiService, so it is first called from the picture
     * response and later from onResume.
     */
    private void applyBrightness() {
        String phoneType = NetworkUtils.getPhoneModel();
        String phoneVersion = NetworkUtils.getVersionRelease();

        apiService.preOpenNews3(registrationId, userId, sourceId, orderSn, phoneType, phoneVersion).enqueue(new Callback<ApiResult<AFEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<AFEntity>> call, Response<ApiResult<AFEntity>> response) {
                if (response.code() == 200) {
                    if (response.body().isSuccess) {
                        hasFavorite = response.body().data.HasFavorate;
                        hasAttention = response.body().data.HasAttention;
                        refreshFavoriteIcon();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult<AFEntity>> call, Throwable t) {
            }
        });

    }

    /**
     * Must run after initViews, since it styles contentView and the bars and the response wires
     * sourceIcon, commentButton and viewPager. Reads all intent extras, starts with the bars
     * visible, builds the API service and requests the picture list; everything else on screen is
     * filled in from that response.
     */
    private void loadBrightness(){

        // Reading userId here, before any request is built, makes every call in this load use the
        // current login state; onResume re-reads it on later returns.
        userId = AppHelper.getUserId(this);
        ShareSDK.initSDK(this);
        newsId = getIntent().getLongExtra("newsid", -1);
        newsUrl = getIntent().getStringExtra("newurl");
        newsTitle = getIntent().getStringExtra("title");
        sourceName = getIntent().getStringExtra("source");
        sourceId = getIntent().getLongExtra("sourceid", -1);
        sourceLogo = getIntent().getStringExtra("sourcelogo");
        position = getIntent().getIntExtra("p", -1);
        orderSn = getIntent().getLongExtra("ordersn", -1);
        isOpen = getIntent().getBooleanExtra("isopen", false);
        category = getIntent().getStringExtra("category");
        // The push registration id is only sent along in preOpenNews3.
        registrationId = PushAgent.getInstance(this).getRegistrationId();

        toggleBars(0);

        // Capping the caption at 500 px and giving it a scrolling movement method makes a long
        // caption scroll inside the bar instead of covering the picture.
        contentView.setMaxHeight(500);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The 0.8 alpha leaves the picture faintly visible behind the bars and the caption.
        topLayout.setAlpha(0.8f);
        bottomLayout.setAlpha(0.8f);
        contentView.setAlpha(0.8f);

        // Every API call in this class goes through the apiService created here, so favorites,
        // shares and applyBrightness can only work once this line has run.
        retrofit = AppHelper.getRetrofit(this, "News/",1,  false);
        apiService = retrofit.create(ApiService.class);
        apiService.getPicNews(newsId).enqueue(new Callback<ApiResult<AtlasEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<AtlasEntity>> call, final Response<ApiResult<AtlasEntity>> response) {
                if (response.code() == 200) {
                    if (response.body().isSuccess) {
                        // A fresh list per response, so a repeated load never appends pages to an
                        // earlier gallery.
                        pageViews = new ArrayList<>();

                        // The server's source id and name replace the intent's values, and the
                        // source icon's click handler reads these fields when it is tapped, not
                        // when it is registered.
                        sourceId = response.body().data.sourceid;
                        sourceName = response.body().data.sourcename;

                        commentButton.setText(response.body().data.comments + "");

                        // The comment count badge is hidden when the count is 0 and shown
                        // otherwise, e.g. 12 shows "12".
                        commentButton.setVisibility(response.body().data.comments == 0 ? View.GONE : View.VISIBLE);

                        // Called here rather than in onCreate, because it needs apiService and
                        // benefits from the sourceId just taken from the response.
                        applyBrightness();

                        sourceIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(AtlasActivity.this, SourceInfoActivity.class);
                                intent.putExtra("sourcename", sourceName);
                                intent.putExtra("sourceid", sourceId);
                                startActivity(intent);

                            }
                        });

                        // A null logo URL leaves the icon empty. A URL already containing "2.jpg"
                        // is loaded as is; otherwise every ".jpg" is replaced, e.g. ".../logo.jpg"
                        // becomes ".../logo2.jpg".
                        if (response.body().data.logourl != null) {
                            if (response.body().data.logourl.contains("2.jpg")) {
                                Glide
                                        .with(getApplicationContext())
                                        .load(response.body().data.logourl)
                                        .into(sourceIcon);
                            } else {
                                String logoUrl = response.body().data.logourl.replace(".jpg", "2.jpg");
                                Glide
                                        .with(getApplicationContext())
                                        .load(logoUrl)
                                        .into(sourceIcon);
                            }
                        }

                        // Builds one page per picture; the photoView field ends up holding only
                        // the last page's view, while each listener closes over its own view and
                        // index.
                        for (int i = 0; i < response.body().data.picNewsList.size(); i++) {
                            photoView = new PhotoView(AtlasActivity.this);
                            //allow PhotoView to handle scale gestures
                            photoView.enable();
                            Info info = photoView.getInfo();
                            photoView.animaFrom(info);
                            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            // Limits pinch zoom to twice the fitted size.
                            photoView.setMaxScale(2);
                            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            Glide
                                    .with(getApplicationContext())
                                    .load(response.body().data.picNewsList.get(i).imageUrl)
                                    .into(photoView);
                            photoView.setBackgroundResource(R.color.atlas_bgc);
                            // A single tap on any picture flips the bars by checking barState.
                            photoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (barState == 0) {
                                        toggleBars(1);
                                    } else {
                                        toggleBars(0);
                                    }
                                }
                            });


                            pageViews.add(photoView);

                            // A final copy of the loop index so each long-press handler reads its
                            // own picture's URL from the response.
                            final int index = i;
                            photoView.setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    // A new SaveDialog per long press; its four buttons each set
                                    // imageUrl to this picture before acting.
                                    saveDialog = new SaveDialog(AtlasActivity.this);
                                    saveDialog.show();

                                    saveDialog.findViewById(R.id.save_loding).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Saving runs on a new thread because saveUrlAs opens
                                            // an HTTP connection and writes a file, and Android
                                            // rejects network access on the main thread.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    imageUrl = response.body().data.picNewsList.get(index).imageUrl;
                                                    saveImage();
                                                }
                                            }).start();
                                        }
                                    });

                                    saveDialog.findViewById(R.id.sendfriend_loding).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            imageUrl = response.body().data.picNewsList.get(index).imageUrl;
                                            shareToWechat();

                                        }
                                    });
                                    saveDialog.findViewById(R.id.sendqq_loding).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            imageUrl = response.body().data.picNewsList.get(index).imageUrl;
                                            shareToQQ();

                                        }
                                    });
                                    saveDialog.findViewById(R.id.sendfriendcircle_loding).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            imageUrl = response.body().data.picNewsList.get(index).imageUrl;
                                            shareToWechatMoments();

                                        }
                                    });

                                    // Returning false reports the long press as not consumed.
                                    return false;
                                }
                            });

                        }

                        // The adapter gets the complete list and fixes its page count at
                        // construction, so pages must all be added before this line.
                        viewPager.setAdapter(adapter = new ImagePagerAdapter(pageViews));
                        viewPager.setCurrentItem(0);
                        // The caption is the 1-based page number, the total, five spaces and that
                        // picture's text, e.g. "1/5     " followed by the first picture's aWord
                        // for five pictures.
                        contentView.setText(viewPager.getCurrentItem() + 1 + "/" +
                                response.body().data.picNewsList.size() + "     " + (response.body()
                                .data.picNewsList.get(viewPager.getCurrentItem()).aWord));

                        // Only onPageSelected does anything: it rewrites the caption in the same
                        // format, e.g. selecting page index 2 of 5 gives "3/5     " plus that
                        // picture's aWord.
                        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                              @Override
                                                              public void onPageScrollStateChanged(int arg0) {

                                                              }

                                                              @Override
                                                              public void onPageScrolled(int arg0, float arg1,
                                                                                         int arg2) {

                                                              }

                                                              @Override
                                                              public void onPageSelected(int position) {
                                                                  contentView.setText(position + 1 + "/" +
                                                                          response.body().data.picNewsList.size() + "     " + (response.body()
                                                                          .data.picNewsList.get(position).aWord));
                                                              }
                        });

                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult<AtlasEntity>> call, Throwable t) {
                // Only logs; the gallery stays empty and no retry is made.
                Log.i("AtlasActivity", t.getMessage() + "8");
            }
        });
    }

    /**
     * Binds the views and registers this activity as the click listener for five of them; the ids
     * handled in onClick must match the views registered here.
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.act_atlas_viewpager);
        topLayout = findViewById(R.id.act_atlas_layouttop);
        backLayout = findViewById(R.id.act_atlas_layoutback);
        bottomLayout = findViewById(R.id.act_atlas_layoutbottom);
        contentView = (TextView) findViewById(R.id.act_atlas_tvcontent);
        commentButton = (RoundTextView) findViewById(R.id.act_atlas_rtvmessage);
        sourceIcon = (RoundedImageView) findViewById(R.id.act_atlas_rivicon);
        shareLayout = findViewById(R.id.act_atlas_layoutshare);
        commendLayout = (RelativeLayout) findViewById(R.id.act_atlas_layoutcommend);
        favoriteLayout = (LinearLayout) findViewById(R.id.act_atlas_layoutshoucang);
        favoriteIcon = (ImageView) findViewById(R.id.act_atlas_ivshoucang);
        commendButton = (RoundTextView) findViewById(R.id.act_atlas_rtvcommend);

        backLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        commendLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        commendButton.setOnClickListener(this);
    }

    /**
     * 分享
     */
    private boolean shareTask = false;
    /**
     * Builds a new ShareDialog each time from the current source, attention, favorite, user, news
     * and orderSn values, so it reflects the latest applyBrightness result.
     */
    private void showShareDialog() {

        shareDialog = new ShareDialog(this, sourceId, sourceName, sourceLogo, hasAttention, userId, hasFavorite, newsId, orderSn);
        shareDialog.openGuanzhu(true);

        shareDialog.setOnConfirmListener(new ShareDialog.ConfirmListener() {
            @Override
            public void OnConfirm(final int itemId) {
                // A guest is sent to log in only when the category extra is "4"; in other
                // categories a guest can still report and share with userId -1.
                if (userId == -1) {
                    if (category.equals("4")) {
                        startActivity(new Intent(AtlasActivity.this, LoginAndRegisterActivity.class));
                        return;
                    }
                }

                // Item 5 reports the article and opens ReportActivity without any network check or
                // server call.
                if (itemId == 5) {
                    Intent intent = new Intent(AtlasActivity.this, ReportActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("newsid", newsId);
                    startActivity(intent);
                    return;
                }

                // The network check comes before the request so an offline user gets a toast
                // instead of a silent failure.
                if (!NetworkUtils.isNetworkAvailable(AtlasActivity.this)) {
                    showToast(AtlasActivity.this, "无网络连接", Toast.LENGTH_SHORT);
                    return;
                }

                // The channel code sent is itemId + 1 as a string, e.g. WeChat (item 0) sends "1";
                // messageHandler uses the same offset when reporting success.
                apiService.getForwardNews(newsId, "" + userId, "" + (itemId + 1)).enqueue(new Callback<ApiResult<GetShareEntity>>() {
                    @Override
                    public void onResponse(Call<ApiResult<GetShareEntity>> call, Response<ApiResult<GetShareEntity>> response) {
                        if (response.code() == 200) {
                            if (response.body().isSuccess) {
                                shareParams = new Platform.ShareParams();

                                shareParams.setTitle(response.body().data.title);
                                shareParams.setText(response.body().data.summary);
                                shareParams.setImageUrl(response.body().data.imageurl);
                                shareParams.setUrl(response.body().data.url);
                                // The article is shared as a web page: title, summary, cover image
                                // and link all come from the server response.
                                shareParams.setShareType(Platform.SHARE_WEBPAGE);
                                shareParams.setTitleUrl(response.body().data.url);

                                // Saved so messageHandler, which runs after the share finishes,
                                // knows whether to report the forward.
                                shareTask = response.body().data.istask;

                                Platform platform;
                                boolean canShoot = true;
                                // Item ids map to targets: 0 WeChat, 1 WeChat Moments, 2 QQ, 3
                                // QZone, 4 Sina Weibo.
                                switch (itemId) {
                                    case 0:
                                        platform = ShareSDK.getPlatform(AtlasActivity.this, Wechat.NAME);
                                        // Only the WeChat target checks that its client is
                                        // installed. When it is missing, the share is skipped and
                                        // the user is told.
                                        if (!platform.isClientValid()) {
                                            canShoot = false;
                                            System.out.println("没有安装了微信");
                                            showToast(AtlasActivity.this, "没有安装微信");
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
                                        // Weibo's text is the title directly followed by the link,
                                        // e.g. title "News" and url "u" give "Newsu".
                                        shareParams.setText(response.body().data.title + response.body().data.url);
                                        break;
                                    default:
                                        platform = null;
                                        break;
                                }
                                //执行图文分享
                                if (canShoot) {
                                    // Only a completed share posts the item id to messageHandler;
                                    // errors and cancels do nothing. The handler was created with
                                    // the activity, so its follow-up runs on the main thread.
                                    platform.setPlatformActionListener(new PlatformActionListener() {
                                        @Override
                                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                            messageHandler.sendEmptyMessage(itemId);
                                        }

                                        @Override
                                        public void onError(Platform platform, int i, Throwable throwable) {

                                        }

                                        @Override
                                        public void onCancel(Platform platform, int i) {
                                        }
                                    });
                                    platform.share(shareParams);
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult<GetShareEntity>> call, Throwable t) {
                        Log.i(TAG, String.valueOf(t.getMessage()));
                    }
                });
            }
        });
        // Removing the item sets an OK result carrying the original list position; the caller
        // receives it when this activity finishes.
        shareDialog.setOnRemoveItemListener(new ShareDialog.RemoveItemListener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent();
                intent.putExtra("p", position);
                setResult(RESULT_OK, intent);
            }
        }).show();
    }

    /**
     * The icon simply mirrors hasFavorite, so every change to that flag is followed by a call
     * here.
     */
    private void refreshFavoriteIcon() {
        if (hasFavorite) {
            favoriteIcon.setImageResource(R.drawable.new_love_tabbar_selected);
        } else {
            favoriteIcon.setImageResource(R.drawable.icon_details_collect);
        }
    }

    /**
     * The forward request here always sends "1" and only supplies istask for the guest toast; the
     * shared content is just the long-pressed picture, sent as an image. Completion is only logged
     * and never reaches messageHandler, so no forward report is made.
     */
    private void shareToWechatMoments() {
        apiService.getForwardNews(newsId, "" + userId, "1").enqueue(new Callback<ApiResult<GetShareEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<GetShareEntity>> call, Response<ApiResult<GetShareEntity>> response) {
                if (response.code() == 200) {
                    if (response.body().isSuccess) {
                        shareTask = response.body().data.istask;
                        // Guests are told that logging in before forwarding would earn a reward
                        // only when the server marks the article as a task; the share still goes
                        // ahead.
                        if (userId == -1 && shareTask) {
                            showToast(AtlasActivity.this, "登录后转发该文章会有收益");
                        }
                        shareParams = new Platform.ShareParams();
                        shareParams.setText("什么");
                        shareParams.setImageUrl(imageUrl);
                        shareParams.setShareType(Platform.SHARE_IMAGE);
                        // The loading dialog is dismissed right after getPlatform returns, before
                        // the share starts.
                        LoadingDialog loadingDialog = new LoadingDialog(AtlasActivity.this);
                        loadingDialog.show();

                        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
                        loadingDialog.dismiss();
                        // Closes the long-press dialog that started this share; it must still be
                        // the dialog stored in saveDialog.
                        saveDialog.dismiss();
                        platform.setPlatformActionListener(new PlatformActionListener() {
                            @Override
                            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                Log.i("ADactivity", "分享成功");
                            }

                            @Override
                            public void onError(Platform platform, int i, Throwable throwable) {
                                Log.i("ADactivity", String.valueOf(throwable.getMessage()));
                            }

                            @Override
                            public void onCancel(Platform platform, int i) {
                                Log.i("ADactivity", "分享取消");
                            }
                        });
                        platform.share(shareParams);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult<GetShareEntity>> call, Throwable t) {
                Log.i("ADactivity", String.valueOf(t.getMessage()));
            }
        });

    }

    /**
     * Same flow as shareToWechatMoments, with the QQ platform and no text, only the picture URL
     * and image type.
     */
    private void shareToQQ() {
        apiService.getForwardNews(newsId, "" + userId, "1").enqueue(new Callback<ApiResult<GetShareEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<GetShareEntity>> call, Response<ApiResult<GetShareEntity>> response) {
                if (response.code() == 200) {
                    if (response.body().isSuccess) {
                        shareTask = response.body().data.istask;
                        if (userId == -1 && shareTask) {
                            showToast(AtlasActivity.this, "登录后转发该文章会有收益");
                        }
                        shareParams = new Platform.ShareParams();
                        shareParams.setImageUrl(imageUrl);
                        shareParams.setShareType(Platform.SHARE_IMAGE);

                        LoadingDialog loadingDialog = new LoadingDialog(AtlasActivity.this);
                        loadingDialog.show();
                        Platform platform = ShareSDK.getPlatform(QQ.NAME);
                        loadingDialog.dismiss();
                        saveDialog.dismiss();
                        platform.setPlatformActionListener(new PlatformActionListener() {
                            @Override
                            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                Log.i("ADactivity", "分享成功");
                            }

                            @Override
                            public void onError(Platform platform, int i, Throwable throwable) {
                                Log.i("ADactivity", String.valueOf(throwable.getMessage()));
                            }

                            @Override
                            public void onCancel(Platform platform, int i) {
                                Log.i("ADactivity", "分享取消");
                            }
                        });
                        platform.share(shareParams);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult<GetShareEntity>> call, Throwable t) {
                Log.i("ADactivity", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Same flow as the other image shares, but checks that the WeChat client is installed and, if
     * it is not, shows a toast and skips the share while still closing both dialogs.
     */
    private void shareToWechat() {
        apiService.getForwardNews(newsId, "" + userId, "1").enqueue(new Callback<ApiResult<GetShareEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<GetShareEntity>> call, Response<ApiResult<GetShareEntity>> response) {
                if (response.code() == 200) {
                    if (response.body().isSuccess) {

                        shareTask = response.body().data.istask;
                        if (userId == -1 && shareTask) {
                            showToast(AtlasActivity.this, "登录后转发该文章会有收益");
                        }

                        boolean canShoot = true;
                        shareParams = new Platform.ShareParams();
                        shareParams.setTitle("你好");
                        shareParams.setImageUrl(imageUrl);
                        // The picture URL is used as both the image and the link of this share.
                        shareParams.setUrl(imageUrl);
                        shareParams.setShareType(Platform.SHARE_IMAGE);

                        LoadingDialog loadingDialog = new LoadingDialog(AtlasActivity.this);
                        loadingDialog.show();
                        Platform platform = ShareSDK.getPlatform(AtlasActivity.this, Wechat.NAME);
                        if (!platform.isClientValid()) {
                            canShoot = false;
                            System.out.println("没有安装微信");
                            showToast(AtlasActivity.this, "没有安装微信");
                        }
                        loadingDialog.dismiss();
                        saveDialog.dismiss();
                        if (canShoot) {
                            platform.setPlatformActionListener(new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    Log.i("ADactivity", "分享成功");
                                }

                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {
                                    Log.i("ADactivity", String.valueOf(throwable.getMessage()));
                                }

                                @Override
                                public void onCancel(Platform platform, int i) {
                                    Log.i("ADactivity", "分享取消");
                                }
                            });
                            platform.share(shareParams);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult<GetShareEntity>> call, Throwable t) {
                Log.i("ADactivity", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * 保存当前图片到相册目录
     */
    private void saveImage() {
        // The name is taken from the last slash onward, e.g. ".../pics/a.jpg" gives "/a.jpg", so
        // the file becomes ".../DCIM/Camera/a.jpg".
        this.fileName = imageUrl.substring(imageUrl.lastIndexOf("/"));
        this.saveDir = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
        saveDialog.dismiss();
        // Runs on the worker thread started by the long press; the boolean result is not used and
        // a failure only shows in the printed message.
        saveUrlAs(imageUrl, this.saveDir + this.fileName);
    }


    /**
     * The page name is "v" followed by the news id, e.g. 42 gives "v42", and "v-1" when the extra
     * was missing.
     */
    @Override
    String getPageName() {
        return "v" + newsId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_atlas_layoutback:
                finish();
                break;
            case R.id.act_atlas_layoutshare:
                showShareDialog();
                break;
            // The comment-entry area opens CommendActivity with the keyboard up and no login
            // check; the comment button further down requires login and opens it without the
            // keyboard.
            case R.id.act_atlas_layoutcommend:
                Intent intent = new Intent(AtlasActivity.this, CommendActivity.class);
                intent.putExtra("keyboard", true);
                intent.putExtra("newsid", newsId);
                startActivity(intent);
                break;
            case R.id.act_atlas_layoutshoucang:
                // While a request is pending further taps are ignored; the flag is reset in the
                // guest branch and in every callback, whatever the status code.
                if (!favoriteInProgress) {
                    favoriteInProgress = true;
                    if (userId == -1) {
                        showToast(this, "请先登录", Toast.LENGTH_SHORT);
                        startActivity(new Intent(AtlasActivity.this, LoginAndRegisterActivity.class));
                        favoriteInProgress = false;
                    } else {
                        // The current flag decides the request: favorited items are cancelled,
                        // others added, and the flag only flips when the server reports success.
                        if (hasFavorite) {
                            apiService.cancelFavorate(orderSn, userId).enqueue(new Callback<ApiResult>() {
                                @Override
                                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                    if (response.code() == 200) {
                                        if (response.body().isSuccess) {
                                            hasFavorite = false;
                                            refreshFavoriteIcon();
                                            showToast(AtlasActivity.this, "取消成功", Toast.LENGTH_SHORT);
                                            // Only a successful cancel sets an OK result with the
                                            // list position; adding a favorite leaves the result
                                            // untouched.
                                            Intent intent = new Intent();
                                            intent.putExtra("p", position);
                                            setResult(RESULT_OK, intent);
                                            
                                        } else {
                                            // A 200 response that is not a success shows the
                                            // server's error message; non-200 responses show
                                            // nothing.
                                            showToast(AtlasActivity.this, response.body().errorMessage, Toast.LENGTH_SHORT);
                                        }
                                    }
                                    favoriteInProgress = false;
                                }

                                @Override
                                public void onFailure(Call<ApiResult> call, Throwable t) {
                                    Log.i(TAG, String.valueOf(t.getMessage()));
                                    favoriteInProgress = false;
                                }
                            });
                        } else {
                            apiService.addFavorate(orderSn, userId).enqueue(new Callback<ApiResult>() {
                                @Override
                                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                    if (response.code() == 200) {
                                        if (response.body().isSuccess) {
                                            hasFavorite = true;
                                            refreshFavoriteIcon();
                                            showToast(AtlasActivity.this, "收藏成功", Toast.LENGTH_SHORT);
                                        } else {
                                            showToast(AtlasActivity.this, response.body().errorMessage, Toast.LENGTH_SHORT);
                                        }
                                    }
                                    favoriteInProgress = false;
                                }

                                @Override
                                public void onFailure(Call<ApiResult> call, Throwable t) {
                                    Log.i(TAG, String.valueOf(t.getMessage()));
                                    favoriteInProgress = false;
                                }
                            });
                        }
                    }
                }
                break;
            case R.id.act_atlas_rtvcommend:
                if (userId == -1) {
                    showToast(this, "请先登录", Toast.LENGTH_SHORT);
                    startActivity(new Intent(AtlasActivity.this, LoginAndRegisterActivity.class));
                } else {
                    Intent commentIntent = new Intent(AtlasActivity.this, CommendActivity.class);
                    commentIntent.putExtra("keyboard", false);
                    commentIntent.putExtra("newsid", newsId);
                    startActivity(commentIntent);
                }
                break;
        }
    }

    /**
     * The order matters: the layout must be set before initViews finds the views, and initViews
     * must run before loadBrightness uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_atlas);
        PushAgent.getInstance(this).onAppStart();
        initViews();
        loadBrightness();
    }

    /**
     * Receives the share item id as msg.what after a completed share and, only when shareTask is
     * set, reports the forward with the same itemId + 1 code, e.g. QQ (2) sends "3".
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(shareTask){
                apiService.forwardNewsSuccess(newsId, "" + userId, "" + (msg.what + 1)).enqueue(new retrofit2.Callback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                        // A non-200 status and an unsuccessful body both show the failure toast; a
                        // network failure shows nothing.
                        if (response.code() == 200 && response.body().isSuccess) {
                            showToast(AtlasActivity.this, "反馈成功", Toast.LENGTH_SHORT);
                        } else {
                            showToast(AtlasActivity.this, "反馈失败", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                    }
                });
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Skips the first resume because the initial load already calls applyBrightness; later
     * resumes, such as returning from login, re-read userId and refresh the favorite and attention
     * state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!firstResume) {
            userId = AppHelper.getUserId(this);
            applyBrightness();
        }
        firstResume = false;
    }

    /**
     * Serves a fixed list of views as pages and uses each view itself as the page key.
     */
    class ImagePagerAdapter extends PagerAdapter {


        private List<View> views;
        private int count;

        public ImagePagerAdapter(List<View> views) {
            this.views = views;
            // A null list yields zero pages; the count never changes after construction.
            this.count = views == null ? 0 : views.size();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position % count));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // addView throws if the view still has a parent; the error is only logged and the same
            // view is still returned as the key.
            try {
                ((ViewPager) container).addView(views.get(position % count), 0);
            } catch (Exception e) {
                Log.e("zhou", "exception：" + e.getMessage());
            }
            // Positions run from 0 to count - 1, so position % count leaves them unchanged, e.g.
            // position 3 of 5 stays 3.
            return views.get(position % count);
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }


    /**
     * Streams the URL into destinationFile and returns true, or returns false on any exception
     * after closing what was opened. The media scan uses the saveDir and fileName fields rather
     * than destinationFile, so callers must set those fields to the same path, as saveImage does.
     */
    public boolean saveUrlAs(String imageUrl, String destinationFile) {
        HttpURLConnection connection = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            in = new DataInputStream(connection.getInputStream());
            //把下载文件保存
            out = new DataOutputStream(new FileOutputStream(destinationFile));
            byte[] buffer = new byte[4096];
            int count = 0;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes actually read, up to 4096.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
            connection.disconnect();
            //ps:这一步是重点，是重新扫描这个下载下来的文件，重新对文件在媒体数据库中建立索引，如果不做下一步，即使文件已经保存到本地了，文件管理里面还是不会有你下载下来的图片哦，因为系统没有去为这个新文件建立索引，建立索引的功能就是讲文件信息写到媒体库中
            File file = new File(new File(saveDir), fileName);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            return true;
        } catch (Exception e) {
            //打印异常信息
            System.out.println(e + imageUrl + destinationFile);
            // On failure the output stream, input stream and connection are released before
            // returning false, so a partly written file may remain on disk.
            FileUtils.closeQuietly(out);
            FileUtils.closeQuietly(in);
            if (connection != null) connection.disconnect();
            //操作失败
            return false;
        }
    }

}
