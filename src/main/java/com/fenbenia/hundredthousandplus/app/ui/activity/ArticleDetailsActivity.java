/*
 * Shows one news article and everything around it: the body, the publisher header, comments with
 * paging, recommended articles, an optional ad, and buttons to like, favorite, follow, comment,
 * share and save images. onCreate runs initViews, then applyTheme, then initData. initData reads
 * the intent extras, builds the ApiService and the comment adapter, then calls loadNewsContent.
 * newsContentCallback fills the shared fields (sourceId, orderSn, newsUrl, the flags,
 * lastCommentId) that the click handlers, the share flows and comment paging read later. The
 * bottom controls stay disabled until that callback has run, whether it succeeds or fails. Most
 * server calls are asynchronous Retrofit callbacks that update this activity's fields and views
 * directly.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.bumptech.glide.Glide;
import com.flyco.roundview.RoundTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;
import com.wang.avi.AVLoadingIndicatorView;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.AFEntity;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.ArticleDetailMainEntity;
import com.fenbenia.hundredthousandplus.app.bean.DetailCommendEntity;
import com.fenbenia.hundredthousandplus.app.bean.GetShareEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.bean.TextSizeEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.CommendAdapter;
import com.fenbenia.hundredthousandplus.app.ui.adpater.RecommendAdapter;
import com.fenbenia.hundredthousandplus.app.ui.dialog.CopyDialog;
import com.fenbenia.hundredthousandplus.app.ui.dialog.LoadingDialog;
import com.fenbenia.hundredthousandplus.app.ui.dialog.PingLunDialog;
import com.fenbenia.hundredthousandplus.app.ui.dialog.SaveDialog;
import com.fenbenia.hundredthousandplus.app.ui.dialog.ShareDialog;
import com.fenbenia.hundredthousandplus.app.ui.service.killSelfService;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.DensityUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.DeviceUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.FileUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ImageLoadListener;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ScreenUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.StatusBarUtils;
import com.fenbenia.hundredthousandplus.app.ui.views.CoolListView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Besides handling clicks on its own views, the activity is the CommendAdapter confirm listener. A
 * reply tapped in a comment row comes back through OnConfirm and opens the same comment dialog as
 * the bottom comment button.
 */
public class ArticleDetailsActivity extends BaseCompatActivity implements View.OnClickListener, CommendAdapter.OnConfirmListener {

    private static final int REQUEST_CODE_PERMISSION_WRITE_SETTINGS = 1;
    /**
     * Both flags come from the content response and are re-read by refreshNewsState on later
     * resumes. They pick the look of the favorite icon and the follow button, and they decide
     * whether a tap sends the add call or the cancel call.
     */
    private boolean isFavorite;
    private boolean isAttention;
    private int position;
    private View contentView;
    /**
     * Two-state toggle for the comment-icon tap. 0 means the next tap jumps to the comment list
     * and remembers savedScrollY; 1 means the next tap returns to savedScrollY.
     */
    private int commendScrollState;
    /**
     * 0 means not liked and any other value means liked. The like handler sets it to 1 or 0 only
     * after the server confirms.
     */
    private int hasUp;
    private RoundedImageView sourceIcon;
    private TextView sourceText;
    private TextView timeText;
    private TextView seeSourceText;
    private TextView likeCountText;
    private TextView reportText;
    private LinearLayout contentLayout;
    private CoolListView recommendList;
    private CoolListView commendList;
    private RelativeLayout commendLayout;
    private ScrollView scrollView;
    private RecommendAdapter recommendAdapter;
    private CommendAdapter commentAdapter;
    private LinearLayout bottomLayout;
    private LinearLayout likeLayout;
    private LinearLayout favorLayout;
    private LinearLayout loadMoreLayout;
    /**
     * Last scroll target computed for the comment jump. The jump itself only reads the value it
     * just computed.
     */
    private int commendScrollY;
    /**
     * Like count shown next to the thumb; after the first load it changes only by plus or minus
     * one in the like handler.
     */
    private int upCount;
    private LinearLayout emptyLayout;
    private LinearLayout sourceInfoLayout;
    private LinearLayout noDataLayout;
    private ImageView errorImage;
    private ImageLoadListener imageLoadListener;
    private boolean notificationClick;
    private Context activityContext;
    private PopupWindow copyPopup;
    private TextView errorText;
    /**
     * Each busy flag blocks a second request of the same kind while one is in flight. It is set
     * before the call and cleared in both onFailure and onResponse, so a dropped response cannot
     * leave the button stuck.
     */
    private boolean isLikeBusy;
    private boolean isFavorBusy;
    private boolean isAttentionBusy;
    /**
     * Scroll position saved when jumping to comments, restored on the next tap of the comment
     * icon.
     */
    private int savedScrollY;
    /**
     * Push registration id read from PushAgent in initData. It is sent as a device identifier with
     * content, like, paging and pre-open requests.
     */
    private String registrationId;
    private ImageView adImage;
    private RoundTextView adTagText;
    private RoundTextView attentionButton;
    /**
     * Article order number from the content response. Favorite calls and refreshNewsState key on
     * it rather than on newsId.
     */
    private long orderSn;
    /**
     * Holds the same list object that the content response carried and that bindComments hands to
     * the adapter. showCommentDialog inserts locally posted comments and replies into it and then
     * pushes it back to the adapter.
     */
    private List<DetailCommendEntity> commentList;
    private RoundTextView commentCountText;
    private ImageView likeImage;
    private ImageView collectImage;
    private SaveDialog saveDialog;
    private CopyDialog copyDialog;
    /**
     * Paging cursor: the id of the last comment received so far. It stays 0 while the first
     * response had no comments and no page has come back; showCommentDialog and loadMoreComments
     * both test for that.
     */
    private long lastCommentId;
    private TextView loadingText;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Image URLs in the order their blocks appear. Each image view's Integer tag is its index in
     * this list, and the whole list is sent to the image browser.
     */
    private List<String> imageUrls;
    private Bitmap shareBitmap;
    private String imagePath;
    private String advertUrl;
    /**
     * The file name, directory and URL are set just before a save or share. saveUrlAs reads the
     * first two again to build the file it announces to the media scanner.
     */
    private String imageFileName;
    private String imageDirectory;
    private String selectedImageUrl;
    /**
     * Set when the user posts while lastCommentId is still 0. The next page from the server may
     * then start with those comments, which are already shown locally, so loadMoreComments drops
     * newCommentCount items from its front.
     */
    private boolean hasNewComment;
    private int newCommentCount;
    /**
     * Draft comment text. It is kept when sending fails or the dialog is closed unsent, and it is
     * cleared after a successful post.
     */
    private String unsentComment;
    private WebView webView;
    /**
     * Position of this article in the caller's list, from the "p" extra. It is returned in the
     * result when the article is unfavorited or removed through the share dialog.
     */
    private int listPosition;
    /**
     * Reassigned for every text block, so after the build it only refers to the last paragraph;
     * the listeners use their own view arguments instead.
     */
    private TextView paragraphText;
    private LinearLayout commentLayout;
    private LinearLayout shareLayout;
    private ShareDialog shareDialog;
    private Retrofit retrofit;
    private ApiService apiService;
    private long newsId;
    private long userId;
    private Platform.ShareParams shareParams;
    private String newsUrl;
    private String title;
    private String sourceName;
    private String sourceLogo;
    private String shareUrl;
    private String adShareTitle;
    private String adShareDesc;
    private String adShareImage;
    private String advertLink;
    private long sourceId;
    /**
     * 1 or 2 means the article is built from native views out of content blocks. Any other value
     * loads newsUrl in the WebView.
     */
    private int showOwnPage;
    private LinearLayout backLayout;
    /**
     * Last istask value returned by a forward request. shareHandler reads it to decide whether to
     * report the completed share back to the server.
     */
    private boolean taskReward = false;
    /**
     * Skips the refresh work in the first onResume, because initData has already requested
     * everything by then.
     */
    private boolean isFirstResume = true;
    /**
     * Makes the WebView picture callback reveal the content only once, however many pictures are
     * drawn later.
     */
    private int pictureCount = 0;
    /**
     * Comment count shown on the badge. It starts from the server value and is incremented for
     * each local post.
     */
    private long commentTotal;
    /**
     * Guards loadMoreComments against overlapping requests. The touch listener calls it on every
     * move event while the bottom is in view.
     */
    private boolean isLoadingMoreComments;

    /**
     * Shared by both content endpoints in loadNewsContent. Everything that depends on the article
     * (ids, flags, body, comments, recommendations, ad) is filled in here.
     */
    Callback<ApiResult<ArticleDetailMainEntity>> newsContentCallback = new Callback<ApiResult<ArticleDetailMainEntity>>() {
        @Override
        public void onFailure(Call<ApiResult<ArticleDetailMainEntity>> call, Throwable t) {
            // The loading layout stays visible, and its tap runs initData again, so the error
            // image and text act as a retry prompt.
            errorImage.setBackground(getResources().getDrawable(R.drawable.pagenodata));
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u70b9\u51fb\u91cd\u8bd5");
            // The controls are re-enabled even on failure so they do not stay disabled. Their
            // handlers then run with whatever ids are still unset.
            commentLayout.setEnabled(true);
            shareLayout.setEnabled(true);
            likeLayout.setEnabled(true);
            favorLayout.setEnabled(true);
        }

        @Override
        public void onResponse(Call<ApiResult<ArticleDetailMainEntity>> call, Response<ApiResult<ArticleDetailMainEntity>> response) {
            // Only HTTP 200 reads the body. Any other status shows the same retry state as a
            // network failure.
            if (response.code() == 200) {
                if (response.body().isSuccess) {
                    ArticleDetailMainEntity data = response.body().data;
                    Log.i("ArticleDetailsActivity", "SOnCreate");
                    sourceLogo = data.news.sourcelogo;
                    if (sourceLogo != null && sourceLogo.length() > 0) {
                        // String.replace changes every ".jpg" in the URL, not just the suffix; for
                        // example a logo path ending "/logo.jpg" becomes "/logo2.jpg".
                        sourceLogo = sourceLogo.replace(".jpg", "2.jpg");
                    }
                    Glide.with(getApplicationContext()).load(sourceLogo).into(sourceIcon);
                    adShareTitle = data.adsharedtitle;
                    adShareDesc = data.adshareddesc;
                    adShareImage = data.adsharedimage;
                    advertLink = data.adverturl;
                    sourceName = data.news.fullsource;
                    sourceText.setText(sourceName);
                    sourceId = data.news.sourceid;
                    orderSn = data.news.ordersn;
                    newsUrl = data.news.newsurl;
                    title = data.news.title;
                    showOwnPage = data.news.showownpage;
                    isFavorite = data.hasfavorate;
                    isAttention = data.hasattention;
                    // The flags were just assigned from the response, so both widgets are redrawn
                    // from them right away.
                    updateAttentionButton();
                    updateFavoriteIcon();
                    attentionButton.setOnClickListener(ArticleDetailsActivity.this);
                    int screenWidth = ScreenUtils.getScreenWidth(ArticleDetailsActivity.this);
                    // Text-size choice saved under "model" in the "userinfo" preferences; -1 when
                    // nothing was saved, which applyTextSize treats as normal.
                    int textSizeModel = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("model", -1);
                    // Any showownpage other than 1 or 2, including 0, takes the web path.
                    if (showOwnPage != 1 && showOwnPage != 2) {
                        // the article is shown as a web page
                        StatService.bindJSInterface(ArticleDetailsActivity.this, webView);
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(data.news.newsurl);
                        // makeMeasureSpec(0, 0) has size 0 and mode UNSPECIFIED, so the WebView is
                        // measured at whatever size it wants.
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
                        webView.measure(widthSpec, heightSpec);
                        WebSettings settings = webView.getSettings();
                        // Network images are blocked while the page loads and unblocked in
                        // onPageFinished, so text arrives before images are fetched.
                        settings.setBlockNetworkImage(true);
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                settings.setBlockNetworkImage(false);
                                if (!settings.getLoadsImagesAutomatically()) {
                                    settings.setLoadsImagesAutomatically(true);
                                }
                                super.onPageFinished(view, url);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                        webView.setPictureListener(new WebView.PictureListener() {
                            @Override
                            public void onNewPicture(WebView view, Picture picture) {
                                // show the content once the first picture has been drawn
                                if (pictureCount == 0) {
                                    scrollView.setVisibility(View.VISIBLE);
                                    noDataLayout.setVisibility(View.GONE);
                                    pictureCount++;
                                }
                            }
                        });
                        // In this branch the call mainly sets the WebView text size; the native
                        // paragraph loop finds no tagged children because contentLayout was not
                        // filled.
                        applyTextSize(textSizeModel);
                    } else {
                        // the article is built from native views
                        scrollView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        // An empty block list leaves contentLayout empty, although the scroll view
                        // is already shown.
                        if (data.newscontentlist.size() > 0) {
                            imageUrls = new ArrayList<>();
                            int padding = DensityUtils.dip2px(ArticleDetailsActivity.this, 15.0F);
                            imageLoadListener = new ImageLoadListener();
                            // Counts image blocks only, so a view's tag equals its index in
                            // imageUrls. For blocks text, image, text, image the two images get
                            // tags 0 and 1.
                            int imageIndex = 0;
                            for (int index = 0; index < data.newscontentlist.size(); index++) {
                                if (data.newscontentlist.get(index).isimage == 1) {
                                    float imageWidth = data.newscontentlist.get(index).imagewidth;
                                    // Images are scaled against a 600 px reference. With 990 px of
                                    // usable width (1080 px screen minus 2 × 45 px padding), a 400
                                    // px image gets 400 × 990 / 600 = 660 px, and an 800 px image
                                    // gets 800 × 990 / 800 = 990 px. Images at least 600 wide
                                    // therefore fill the width; narrower ones keep their share of
                                    // 600.
                                    float maxWidth = Math.max(600.0F, imageWidth);
                                    ImageView imageView = new ImageView(ArticleDetailsActivity.this);
                                    // The cast makes this a float division. A 400 × 300 image
                                    // gives ratio 0.75, so its height is 0.75 × width, keeping the
                                    // aspect ratio at the scaled width.
                                    float ratio = (float) data.newscontentlist.get(index).imageheight
                                            / data.newscontentlist.get(index).imagewidth;
                                    int width = (int) (imageWidth * ((screenWidth - padding * 2) / maxWidth));
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                                            (int) (ratio * width));
                                    params.setMargins(0, data.newscontentlist.get(index).margintop, 0,
                                            data.newscontentlist.get(index).marginbottom);
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    String imageurl = data.newscontentlist.get(index).imageurl;
                                    imageView.setBackgroundResource(R.color.jiange);
                                    imageView.setLayoutParams(params);
                                    ImageLoader.getInstance().displayImage(imageurl, imageView, imageLoadListener);
                                    imageUrls.add(data.newscontentlist.get(index).imageurl);
                                    // The tag is read by both click handlers to find this image's
                                    // URL.
                                    imageView.setTag(Integer.valueOf(imageIndex));
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Opens the image browser on the full list, starting
                                            // at the tapped image's index.
                                            int intValue = (Integer) view.getTag();
                                            Intent intent = new Intent(ArticleDetailsActivity.this, ImageBrowseActivity.class);
                                            intent.putStringArrayListExtra("imagelist", (ArrayList<String>) imageUrls);
                                            intent.putExtra("newsid", newsId);
                                            intent.putExtra("p", intValue);
                                            startActivity(intent);
                                        }
                                    });
                                    imageView.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View view) {
                                            int intValue = (Integer) view.getTag();
                                            saveDialog = new SaveDialog(ArticleDetailsActivity.this);
                                            saveDialog.show();
                                            saveDialog.findViewById(R.id.save_loding).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Saving runs on a new thread because saveUrlAs does
                                                    // blocking network I/O, which Android does not allow
                                                    // on the main thread.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            selectedImageUrl = imageUrls.get(intValue);
                                                            saveImage();
                                                        }
                                                    }).start();
                                                }
                                            });
                                            saveDialog.findViewById(R.id.sendfriend_loding).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    selectedImageUrl = imageUrls.get(intValue);
                                                    shareImageToWechat();
                                                }
                                            });
                                            saveDialog.findViewById(R.id.sendqq_loding).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    selectedImageUrl = imageUrls.get(intValue);
                                                    shareImageToQQ();
                                                }
                                            });
                                            saveDialog.findViewById(R.id.sendfriendcircle_loding).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    selectedImageUrl = imageUrls.get(intValue);
                                                    shareImageToMoments();
                                                }
                                            });
                                            return true;
                                        }
                                    });
                                    contentLayout.addView(imageView);
                                    imageIndex++;
                                } else {
                                    // A non-image block becomes a TextView with its own HTML
                                    // content, colour, size, spacing and margins from the block.
                                    paragraphText = new TextView(ArticleDetailsActivity.this);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    params.setMargins(0, data.newscontentlist.get(index).margintop, 0,
                                            data.newscontentlist.get(index).marginbottom);
                                    paragraphText.setText(Html.fromHtml(data.newscontentlist.get(index).contents));
                                    // Color.parseColor throws IllegalArgumentException and
                                    // Float.parseFloat throws NumberFormatException on badly
                                    // formatted values; neither is caught here.
                                    paragraphText.setTextColor(Color.parseColor(data.newscontentlist.get(index).fontcolor));
                                    paragraphText.setTextSize(Float.parseFloat(data.newscontentlist.get(index).fontsize));
                                    paragraphText.setBackground(getResources().getDrawable(R.drawable.textcolor_change));
                                    paragraphText.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View textView) {
                                            // The white background marks the pressed paragraph
                                            // while the copy popup is open. The dismiss listener
                                            // restores the normal selector background.
                                            textView.setBackground(getResources().getDrawable(R.color.white));
                                            View popupView = LayoutInflater.from(activityContext)
                                                    .inflate(R.layout.layout_popupwindow, null);
                                            TextView popupText = (TextView) popupView.findViewById(R.id.tv_popup);
                                            copyPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT, false);
                                            copyPopup.setBackgroundDrawable(getResources().getDrawable(R.color.lightwhite));
                                            copyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    copyPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
                                                    textView.setBackground(getResources().getDrawable(R.drawable.textcolor_change));
                                                }
                                            });
                                            copyPopup.setOutsideTouchable(true);
                                            int[] location = new int[2];
                                            textView.getLocationOnScreen(location);
                                            // The popup is placed 350 px to the right of the
                                            // paragraph's left edge and 100 px plus its own height
                                            // above its top edge, in screen coordinates.
                                            copyPopup.showAtLocation(textView, 0, location[0] + 350,
                                                    location[1] - copyPopup.getHeight() - 100);
                                            // The text is captured at press time, so the popup
                                            // copies what the paragraph shows now.
                                            String copiedText = ((TextView) textView).getText().toString();
                                            popupView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
                                                    // Empty text is not copied, and the popup then stays
                                                    // open.
                                                    if (!TextUtils.isEmpty(copiedText)) {
                                                        clipboard.setText(copiedText);
                                                        copyPopup.dismiss();
                                                        showToast(activityContext, R.string.has_copy);
                                                    }
                                                }
                                            });
                                            return true;
                                        }
                                    });
                                    // lineheight is added as extra spacing between lines, with the
                                    // multiplier left at 1.0.
                                    paragraphText.setLineSpacing(data.newscontentlist.get(index).lineheight, 1.0F);
                                    paragraphText.setLayoutParams(params);
                                    // The block's original size is stored on the view with the
                                    // "sb" marker. applyTextSize always scales from this stored
                                    // size, so changing the setting several times does not
                                    // compound.
                                    TextSizeEntity entity = new TextSizeEntity();
                                    entity.setSize(Float.parseFloat(data.newscontentlist.get(index).fontsize));
                                    entity.setTag("sb");
                                    paragraphText.setTag(entity);
                                    contentLayout.addView(paragraphText);
                                }
                            }
                            applyTextSize(textSizeModel);
                        }
                    }
                    // Resets the scroll to the top after the body views were added.
                    scrollView.smoothScrollTo(0, 0);
                    commentList = data.commentlist;
                    // Without comments the cursor keeps its old value, which is 0 on first load.
                    if (data.commentlist.size() > 0) {
                        lastCommentId = data.commentlist.get(data.commentlist.size() - 1).commentid;
                    }
                    // The server time must match "yyyy-MM-dd HH:mm:ss"; otherwise DateTime.parse
                    // throws IllegalArgumentException. The label drops the year and the seconds.
                    if (data.news.publishtime.length() > 0) {
                        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                        DateTime time = DateTime.parse(data.news.publishtime, formatter);
                        timeText.setText(time.toString("MM-dd HH:mm"));
                    }
                    commentTotal = data.news.comments;
                    commentCountText.setText("" + data.news.comments);
                    // The badge is hidden when the count is zero.
                    commentCountText.setVisibility(data.news.comments != 0L ? View.VISIBLE : View.GONE);
                    bindComments(commentList);
                    bindRecommend(data.recommendnews);
                    hasUp = (int) data.hasup;
                    // updateLikeView runs before upCount gets its new value, so the next line
                    // writes the count label again with the server value.
                    updateLikeView();
                    upCount = data.news.ups;
                    likeCountText.setText("" + upCount);
                    advertUrl = data.adverturl;
                    FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            data.advertimagewidth != 0 ? screenWidth * data.advertimageheight / data.advertimagewidth : 0);
                    adImage.setLayoutParams(adParams);
                    // Only showadvert equal to 1 shows the ad and its tag label.
                    if (data.showadvert == 1L) {
                        adImage.setVisibility(View.VISIBLE);
                        adTagText.setVisibility(View.VISIBLE);
                        adTagText.setText(data.adverttagtext);
                        Glide.with(getApplicationContext()).load(data.advertimageurl).into(adImage);
                    } else {
                        adImage.setVisibility(View.GONE);
                        adTagText.setVisibility(View.GONE);
                    }
                    // The link to the original page is shown only when hideoriginallink is 0.
                    seeSourceText.setVisibility(data.hideoriginallink == 0L ? View.VISIBLE : View.GONE);
                    recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                            // Category is checked before showownpage. For example, an item with
                            // category "3" opens the video screen even if its showownpage is 1. An
                            // item matching none of the branches leaves intent null and the tap
                            // does nothing.
                            if (!ClickUtils.isFastDoubleClick()) {
                                Intent intent = null;
                                NewEntity item = (NewEntity) recommendAdapter.getItem(itemPosition);
                                if (item.category.equals("6")) {
                                    intent = new Intent(ArticleDetailsActivity.this, AtlasActivity.class);
                                    intent.putExtra("newurl", "" + item.newsurl);
                                    intent.putExtra("newsid", newsId);
                                } else if (item.category.equals("3")) {
                                    intent = new Intent(ArticleDetailsActivity.this, VideoDetailsActivity.class);
                                    intent.putExtra("newurl", "" + item.newsurl);
                                } else if (item.category.equals("10")) {
                                    intent = new Intent(ArticleDetailsActivity.this, DetailsActivity.class);
                                } else if (item.showownpage == 0) {
                                    intent = new Intent(ArticleDetailsActivity.this, DetailsActivity.class);
                                } else if (item.showownpage == 1 || item.showownpage == 2) {
                                    intent = new Intent(ArticleDetailsActivity.this, ArticleDetailsActivity.class);
                                    intent.putExtra("showownpage", item.showownpage);
                                }
                                if (intent != null) {
                                    // Every target gets the same set of extras. newssn is sent
                                    // under both "newsid" and "newssn".
                                    intent.putExtra("newsid", item.newssn);
                                    intent.putExtra("ordersn", item.ordersn);
                                    intent.putExtra("title", "" + item.title);
                                    intent.putExtra("source", item.source);
                                    intent.putExtra("sourceid", item.sourceid);
                                    intent.putExtra("sourcelogo", item.sourcelogo);
                                    intent.putExtra("viedourl", item.videourl);
                                    intent.putExtra("time", item.publishtime);
                                    intent.putExtra("category", item.category);
                                    // The click count is sent with a fixed text suffix already
                                    // appended.
                                    intent.putExtra("click", item.clicks + "\u6b21\u64ad\u653e");
                                    intent.putExtra("newssn", item.newssn);
                                    intent.putExtra("showownpage", item.showownpage);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                    // The follow button stays hidden until the article has loaded, since
                    // loadNewsContent hides it.
                    attentionButton.setVisibility(View.VISIBLE);
                } else {
                    // A failed isSuccess only shows the server's message. The loading layout stays
                    // up, and a tap on it retries.
                    showToast(ArticleDetailsActivity.this, response.body().errorMessage, 0);
                }
            } else {
                errorImage.setBackground(getResources().getDrawable(R.drawable.pagenodata));
                errorText.setText("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u70b9\u51fb\u91cd\u8bd5");
                errorText.setVisibility(View.VISIBLE);
            }
            // Runs on every response path so the bottom controls leave the disabled state set in
            // initViews.
            commentLayout.setEnabled(true);
            shareLayout.setEnabled(true);
            likeLayout.setEnabled(true);
            favorLayout.setEnabled(true);
        }
    };

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity,
     * the main thread. onComplete in showShareDialog posts the share type as message.what.
     */
    Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            showToast(ArticleDetailsActivity.this, "\u5206\u4eab\u6210\u529f", 0);
            if (taskReward) {
                // Reports type + 1, the same value sent to getForwardNews for that type in
                // showShareDialog; for example, type 2 is reported as "3". The report is sent only
                // when the forward response marked this share as a task.
                apiService.forwardNewsSuccess(newsId, "" + userId, "" + (message.what + 1)).enqueue(new retrofit2.Callback<ApiResult>() {
                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                        if (response.code() == 200 && response.body().isSuccess) {
                            showToast(ArticleDetailsActivity.this, "\u53cd\u9988\u6210\u529f", 0);
                        } else {
                            showToast(ArticleDetailsActivity.this, "\u53cd\u9988\u5931\u8d25", 0);
                        }
                    }
                });
            }
        }
    };

    private BroadcastReceiver nightModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered for "nightorday" only; on that broadcast the status-bar
            // colour is re-applied from preferences.
            if (intent.getAction().equals("nightorday")) {
                applyTheme();
            }
        }
    };
    /**
     * Keeps registerBoradcastReceiver and onDestroy paired, so the receiver is registered at most
     * once and unregistered only if it was registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Maps the model value to a WebView text size and to a factor for native paragraphs: 0 gives
     * SMALLEST and size ÷ 1.1, 2 gives LARGER and × 1.1, 3 gives LARGEST and × 1.5, and -1, 1 or
     * any other value gives NORMAL and the original size. A 16 sp paragraph becomes about 14.5,
     * 17.6 or 24 sp. Called on load, on resume and from the share dialog's size slider.
     */
    private void applyTextSize(int model) {
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // The five WebView settings above are always applied. The text size and the paragraph loop
        // run only when contentLayout is bound, which initViews does before any call.
        if (contentLayout != null) {
            if (model != -1 && model != 1) {
                if (model == 0) {
                    settings.setTextSize(WebSettings.TextSize.SMALLEST);
                } else if (model == 2) {
                    settings.setTextSize(WebSettings.TextSize.LARGER);
                } else if (model == 3) {
                    settings.setTextSize(WebSettings.TextSize.LARGEST);
                } else {
                    settings.setTextSize(WebSettings.TextSize.NORMAL);
                }
            } else {
                settings.setTextSize(WebSettings.TextSize.NORMAL);
            }
            for (int index = 0; index < contentLayout.getChildCount(); index++) {
                Object tag = contentLayout.getChildAt(index).getTag();
                // Image views carry Integer tags and fail the instanceof check, so only paragraphs
                // built with a TextSizeEntity are resized.
                if (tag instanceof TextSizeEntity) {
                    TextSizeEntity entity = (TextSizeEntity) tag;
                    if (entity != null && entity.getTag().equals("sb")) {
                        float size = entity.getSize();
                        if (model != -1 && model != 1) {
                            if (model == 0) {
                                ((TextView) contentLayout.getChildAt(index)).setTextSize(size / 1.1F);
                            } else if (model == 2) {
                                ((TextView) contentLayout.getChildAt(index)).setTextSize(size * 1.1F);
                            } else if (model == 3) {
                                ((TextView) contentLayout.getChildAt(index)).setTextSize(size * 1.5F);
                            } else {
                                ((TextView) contentLayout.getChildAt(index)).setTextSize(size);
                            }
                        } else {
                            ((TextView) contentLayout.getChildAt(index)).setTextSize(size);
                        }
                    }
                }
            }
        }
    }

    /**
     * commentId and replyId of -1 mean a new top-level comment; other values reply inside the
     * comment at commentPosition. An empty replyName shows the default hint, otherwise a reply
     * prefix plus the name. The stored draft is passed in so unsent text reappears.
     */
    private void showCommentDialog(long commentId, long replyId, int commentPosition, String replyName) {
        PingLunDialog dialog = new PingLunDialog("".equals(replyName)
                ? "\u4f18\u8d28\u8bc4\u8bba\u5c06\u4f1a\u88ab\u4f18\u5148\u5c55\u793a" : "\u56de\u590d:  " + replyName, this,
                "\u8bc4\u8bba", unsentComment);
        dialog.setOnConfirmListener(new PingLunDialog.CommentListener() {
            @Override
            public void OnConfirm(String text) {
                if (TextUtils.isEmpty(text)) {
                    showToast(ArticleDetailsActivity.this, "\u8bf7\u8f93\u5165\u8bc4\u8bba", 0);
                } else {
                    // The comment is sent with the device's local IP from NetworkUtils. The text
                    // must be non-empty, which the check above enforces.
                    apiService.saveComment(text, userId, 1, NetworkUtils.getLocalIpAddress(ArticleDetailsActivity.this),
                            newsId, commentId, replyId).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            showToast(ArticleDetailsActivity.this, R.string.request_failure);
                            // Keeps the text so the next dialog opens with it.
                            unsentComment = text;
                        }

                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            if (response.code() == 200 && response.body().isSuccess) {
                                showToast(ArticleDetailsActivity.this, "\u8bc4\u8bba\u6210\u529f", 0);
                                unsentComment = "";
                                commentCountText.setVisibility(View.VISIBLE);
                                // When there is no paging cursor yet, a new post may also come
                                // back at the start of the first page. Each such post is counted
                                // so loadMoreComments can skip that many server items.
                                if (lastCommentId == 0L) {
                                    newCommentCount++;
                                    hasNewComment = true;
                                }
                                if (commentAdapter != null) {
                                    // A new top-level comment goes to the front of the list with
                                    // the user's avatar and nickname. Anything else is added to
                                    // the front of the target comment's reply list, which is
                                    // created on first reply.
                                    if (commentId == -1L && replyId == -1L) {
                                        DetailCommendEntity entity = new DetailCommendEntity();
                                        entity.creatorid = userId;
                                        entity.avatar = AppHelper.getIcon(ArticleDetailsActivity.this);
                                        entity.nickname = AppHelper.getNickName(ArticleDetailsActivity.this);
                                        entity.contents = text;
                                        commentList.add(0, entity);
                                    } else {
                                        List<DetailCommendEntity> replylist = commentList.get(commentPosition).replylist;
                                        if (replylist == null) {
                                            replylist = new ArrayList<>();
                                            commentList.get(commentPosition).replylist = replylist;
                                        }
                                        DetailCommendEntity entity = new DetailCommendEntity();
                                        entity.creatorid = userId;
                                        entity.avatar = AppHelper.getIcon(ArticleDetailsActivity.this);
                                        entity.contents = text;
                                        // For commentId -1 with a non-zero replyId the reply
                                        // records only the user's own nickname. Otherwise it also
                                        // copies the target comment's replytonickname into
                                        // replytonickname3.
                                        if (commentId == -1L && replyId != 0L) {
                                            entity.replytonickname = AppHelper.getNickName(ArticleDetailsActivity.this);
                                            entity.replytonickname3 = "";
                                        } else {
                                            entity.replytonickname3 = commentList.get(commentPosition).replytonickname;
                                            entity.replytonickname = AppHelper.getNickName(ArticleDetailsActivity.this);
                                        }
                                        replylist.add(0, entity);
                                    }
                                    // The badge counts replies as well as top-level comments, and
                                    // the whole mutated list is pushed back to the adapter.
                                    commentTotal++;
                                    commentCountText.setText("" + commentTotal);
                                    commentAdapter.AddCommendDate(commentList);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void UnsendText(String text) {
                // Called by the dialog with unsent text so it survives until the next open.
                unsentComment = text;
            }
        });
        dialog.show();
    }

    /**
     * The user, article and device ids are handed to the adapter, and this activity is registered
     * so reply taps come back to OnConfirm.
     */
    private void bindComments(List<DetailCommendEntity> list) {
        commentAdapter.setData(list, userId, newsId, registrationId);
        commentAdapter.setOnConfirmListener(this);
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Runs from onCreate and again from each retry tap. Every call re-reads the extras, builds a
     * new Retrofit service and a new comment adapter, resets the visibility to loading, and
     * requests the article again. The missing-value default for newsid and p is -1.
     */
    private void initData() {
        newsId = getIntent().getLongExtra("newsid", -1L);
        notificationClick = getIntent().getBooleanExtra("NotificationClick", false);
        listPosition = getIntent().getIntExtra("p", -1);
        userId = AppHelper.getUserId(this);
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setDebugMode(true);
        pushAgent.enable();
        registrationId = pushAgent.getRegistrationId();
        registrationId = pushAgent.getRegistrationId();
        emptyLayout = (LinearLayout) findViewById(R.id.act_details_layoutempty);
        sourceInfoLayout = (LinearLayout) findViewById(R.id.act_details_abcdefg);
        sourceInfoLayout.setOnClickListener(this);
        // All requests go through a Retrofit instance for the "News/" path.
        retrofit = AppHelper.getRetrofit(this, "News/", 1, false);
        apiService = retrofit.create(ApiService.class);
        // Content stays hidden behind the loading layout until the WebView draws a picture or the
        // native body is built.
        scrollView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE: {
                        // load the next comment page once the bottom is reached
                        int scrollY = scrollView.getScrollY();
                        // The bottom is reached when the content height fits within scrollY plus
                        // the viewport. With content 3000 px tall, a viewport of 1800 px and
                        // scrollY 1200, 3000 <= 3000 starts loading. scrollY > 0 excludes the
                        // resting top position of a page shorter than the screen.
                        if (scrollY > 0 && scrollView.getChildAt(0).getMeasuredHeight()
                                <= scrollY + scrollView.getHeight()) {
                            loadMoreLayout.setVisibility(View.VISIBLE);
                            loadMoreComments();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Returning false lets the ScrollView still handle the touch and scroll normally.
                return false;
            }
        });
        // commentList is still null on the first call because only the content callback assigns
        // it; bindComments supplies the real list later.
        commentAdapter = new CommendAdapter(this, commentList);
        commentAdapter.setOnListViewIsNull(new CommendAdapter.OnEmptyListener() {
            @Override
            public void isNull(boolean isEmpty) {
                // The adapter reports whether its list is empty, and this switches between the
                // empty placeholder and the list.
                emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                commendList.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
            }
        });
        commendList.setAdapter(commentAdapter);
        // Must come last: the callback uses apiService and commentAdapter, both created above.
        loadNewsContent();
    }

    private void bindRecommend(List<NewEntity> list) {
        // A new adapter is built for every content response, replacing any earlier one.
        recommendAdapter = new RecommendAdapter(getApplicationContext(), list);
        recommendList.setAdapter(recommendAdapter);
    }

    private void loadMoreComments() {
        // Returns at once while a page request is in flight, since the touch listener calls this
        // for every move event.
        if (isLoadingMoreComments) {
            return;
        }
        isLoadingMoreComments = true;
        apiService.getNewsPageComment(registrationId, newsId, lastCommentId).enqueue(new Callback<ApiResult<List<DetailCommendEntity>>>() {
            @Override
            public void onFailure(Call<ApiResult<List<DetailCommendEntity>>> call, Throwable t) {
                // On network failure the footer is hidden so the next scroll to the bottom can try
                // again.
                isLoadingMoreComments = false;
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<ApiResult<List<DetailCommendEntity>>> call,
                    Response<ApiResult<List<DetailCommendEntity>>> response) {
                isLoadingMoreComments = false;
                if (response.code() == 200 && response.body().isSuccess) {
                    if (response.body().data.size() > 0) {
                        int size = response.body().data.size();
                        // If the page ends on the same id as the cursor, nothing new arrived. The
                        // footer switches to its end-of-data text without the spinner, and the
                        // cursor is left as is.
                        if (lastCommentId == response.body().data.get(response.body().data.size() - 1).commentid) {
                            loadingText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e");
                            loadingIndicator.setVisibility(View.GONE);
                        } else {
                            lastCommentId = response.body().data.get(response.body().data.size() - 1).commentid;
                            if (commentAdapter != null) {
                                List<DetailCommendEntity> data = response.body().data;
                                // skip the comments this user posted before paging started
                                if (hasNewComment) {
                                    // Drops the locally posted comments from the front of the
                                    // page. For example, with 2 posts and a page of 10, 8 are
                                    // appended. If the page is smaller than the count, nothing is
                                    // appended and the flag stays set for the next page.
                                    if (size >= newCommentCount) {
                                        for (int i = 0; i < newCommentCount; i++) {
                                            data.remove(0);
                                        }
                                        hasNewComment = false;
                                    } else {
                                        data = new ArrayList<>();
                                    }
                                }
                                commentAdapter.addData(data);
                            }
                            // Hides the footer and resets its loading text and spinner for the
                            // next trigger.
                            loadMoreLayout.setVisibility(View.GONE);
                            loadingText.setText("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d");
                            loadingIndicator.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An empty page shows the all-loaded text and hides the spinner; the
                        // footer stays visible.
                        loadingText.setText("\u5df2\u7ecf\u5168\u90e8\u52a0\u8f7d\u5b8c\u6bd5");
                        loadingIndicator.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Calls the forward endpoint with type "1" first, only to learn istask; a guest is told that
     * logging in makes the forward count. Then the selected image is shared to WeChat Moments.
     * Completion is only logged here, so shareHandler is not used and no reward report follows.
     */
    private void shareImageToMoments() {
        apiService.getForwardNews(newsId, "" + userId, "1").enqueue(new Callback<ApiResult<GetShareEntity>>() {
            @Override
            public void onFailure(Call<ApiResult<GetShareEntity>> call, Throwable t) {
                Log.i("ADactivity", String.valueOf(t.getMessage()));
            }

            @Override
            public void onResponse(Call<ApiResult<GetShareEntity>> call, Response<ApiResult<GetShareEntity>> response) {
                if (response.code() == 200 && response.body().isSuccess) {
                    taskReward = response.body().data.istask;
                    if (userId == -1L && taskReward) {
                        showToast(ArticleDetailsActivity.this,
                                "\u767b\u5f55\u540e\u8f6c\u53d1\u8be5\u6587\u7ae0\u4f1a\u6709\u6536\u76ca");
                    }
                    shareParams = new Platform.ShareParams();
                    shareParams.setText("\u4ec0\u4e48");
                    shareParams.setImageUrl(selectedImageUrl);
                    shareParams.setShareType(2);
                    // The loading dialog is shown and dismissed around getPlatform only, so it
                    // closes before the share starts.
                    LoadingDialog dialog = new LoadingDialog(ArticleDetailsActivity.this);
                    dialog.show();
                    Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
                    dialog.dismiss();
                    // The long-press save dialog is closed before the platform's share screen
                    // opens.
                    saveDialog.dismiss();
                    platform.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onCancel(Platform platform, int action) {
                            Log.i("ADactivity", "\u5206\u4eab\u53d6\u6d88");
                        }

                        @Override
                        public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
                            Log.i("ADactivity", "\u5206\u4eab\u6210\u529f");
                        }

                        @Override
                        public void onError(Platform platform, int action, Throwable t) {
                            Log.i("ADactivity", String.valueOf(t.getMessage()));
                        }
                    });
                    platform.share(shareParams);
                }
            }
        });
    }

    /**
     * Same flow as the Moments share: forward request with type "1", then only the image URL and
     * share type 2 are sent to QQ, with no title or text.
     */
    private void shareImageToQQ() {
        apiService.getForwardNews(newsId, "" + userId, "1").enqueue(new Callback<ApiResult<GetShareEntity>>() {
            @Override
            public void onFailure(Call<ApiResult<GetShareEntity>> call, Throwable t) {
                Log.i("ADactivity", String.valueOf(t.getMessage()));
            }

            @Override
            public void onResponse(Call<ApiResult<GetShareEntity>> call, Response<ApiResult<GetShareEntity>> response) {
                if (response.code() == 200 && response.body().isSuccess) {
                    taskReward = response.body().data.istask;
                    if (userId == -1L && taskReward) {
                        showToast(ArticleDetailsActivity.this,
                                "\u767b\u5f55\u540e\u8f6c\u53d1\u8be5\u6587\u7ae0\u4f1a\u6709\u6536\u76ca");
                    }
                    shareParams = new Platform.ShareParams();
                    shareParams.setImageUrl(selectedImageUrl);
                    shareParams.setShareType(2);
                    LoadingDialog dialog = new LoadingDialog(ArticleDetailsActivity.this);
                    dialog.show();
                    Platform platform = ShareSDK.getPlatform(QQ.NAME);
                    dialog.dismiss();
                    saveDialog.dismiss();
                    platform.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onCancel(Platform platform, int action) {
                            Log.i("ADactivity", "\u5206\u4eab\u53d6\u6d88");
                        }

                        @Override
                        public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
                            Log.i("ADactivity", "\u5206\u4eab\u6210\u529f");
                        }

                        @Override
                        public void onError(Platform platform, int action, Throwable t) {
                            Log.i("ADactivity", String.valueOf(t.getMessage()));
                        }
                    });
                    platform.share(shareParams);
                }
            }
        });
    }

    /**
     * Same forward request as the other image shares, then a WeChat share of the image. Here the
     * client is checked first: if WeChat is not installed, a toast is shown and nothing is shared.
     */
    private void shareImageToWechat() {
        apiService.getForwardNews(newsId, "" + userId, "1").enqueue(new Callback<ApiResult<GetShareEntity>>() {
            @Override
            public void onFailure(Call<ApiResult<GetShareEntity>> call, Throwable t) {
                Log.i("ADactivity", String.valueOf(t.getMessage()));
            }

            @Override
            public void onResponse(Call<ApiResult<GetShareEntity>> call, Response<ApiResult<GetShareEntity>> response) {
                if (response.code() == 200 && response.body().isSuccess) {
                    taskReward = response.body().data.istask;
                    if (userId == -1L && taskReward) {
                        showToast(ArticleDetailsActivity.this,
                                "\u767b\u5f55\u540e\u8f6c\u53d1\u8be5\u6587\u7ae0\u4f1a\u6709\u6536\u76ca");
                    }
                    int canShare = 1;
                    shareParams = new Platform.ShareParams();
                    shareParams.setTitle("\u4f60\u597d");
                    shareParams.setImageUrl(selectedImageUrl);
                    // The image URL is also used as the share URL.
                    shareParams.setUrl(selectedImageUrl);
                    shareParams.setShareType(2);
                    LoadingDialog dialog = new LoadingDialog(ArticleDetailsActivity.this);
                    dialog.show();
                    Platform platform = ShareSDK.getPlatform(ArticleDetailsActivity.this, Wechat.NAME);
                    if (!platform.isClientValid()) {
                        canShare = 0;
                        System.out.println("\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1");
                        showToast(ArticleDetailsActivity.this, "\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1");
                    }
                    dialog.dismiss();
                    saveDialog.dismiss();
                    if (canShare != 0) {
                        platform.setPlatformActionListener(new PlatformActionListener() {
                            @Override
                            public void onCancel(Platform platform, int action) {
                                Log.i("ADactivity", "\u5206\u4eab\u53d6\u6d88");
                            }

                            @Override
                            public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
                                Log.i("ADactivity", "\u5206\u4eab\u6210\u529f");
                            }

                            @Override
                            public void onError(Platform platform, int action, Throwable t) {
                                Log.i("ADactivity", String.valueOf(t.getMessage()));
                            }
                        });
                        platform.share(shareParams);
                    }
                }
            }
        });
    }

    /**
     * Runs on the worker thread started from the save action. The name keeps the leading slash so
     * it can be appended to the directory: an image URL ending in /pics/b.png is saved as
     * DCIM/Camera/b.png under external storage. A URL with no "/" makes substring(-1) throw
     * StringIndexOutOfBoundsException.
     */
    private void saveImage() {
        imageFileName = selectedImageUrl.substring(selectedImageUrl.lastIndexOf("/"));
        imageDirectory = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
        saveDialog.dismiss();
        saveUrlAs(selectedImageUrl, imageDirectory + imageFileName);
    }

    /**
     * Picks the push endpoint when the activity was opened from a notification and the regular one
     * otherwise; both report to newsContentCallback. The follow button is hidden until a
     * successful response shows it again.
     */
    private void loadNewsContent() {
        attentionButton.setVisibility(View.GONE);
        commendList.setFocusable(false);
        if (notificationClick) {
            apiService.getPushNewsContent6(userId, newsId, registrationId, DeviceUtils.getPhoneModel())
                    .enqueue(newsContentCallback);
        } else {
            apiService.getNewsContent6(userId, newsId, registrationId, DeviceUtils.getPhoneModel())
                    .enqueue(newsContentCallback);
        }
    }

    /**
     * Binds every view and routes their clicks to onClick. It starts the loading animation on the
     * error image and disables the comment, share, like and favorite controls. Must run before
     * initData, which uses these views.
     */
    @TargetApi(23)
    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.act_details_tv);
        commentLayout = (LinearLayout) findViewById(R.id.act_details_layoutpinglun);
        shareLayout = (LinearLayout) findViewById(R.id.act_details_layoutshare);
        backLayout = (LinearLayout) findViewById(R.id.act_details_layoutback);
        backLayout.setOnClickListener(this);
        sourceIcon = (RoundedImageView) findViewById(R.id.act_details_rivicon);
        sourceText = (TextView) findViewById(R.id.act_details_tvsource);
        recommendList = (CoolListView) findViewById(R.id.act_details_recommendlist);
        commendList = (CoolListView) findViewById(R.id.act_details_commendlist);
        commendLayout = (RelativeLayout) findViewById(R.id.act_details_layoutcommend);
        commentCountText = (RoundTextView) findViewById(R.id.act_details_rtvmessage);
        commentCountText.setVisibility(View.GONE);
        scrollView = (ScrollView) findViewById(R.id.act_details_sv);
        timeText = (TextView) findViewById(R.id.act_details_tvtime);
        adImage = (ImageView) findViewById(R.id.act_details_ivad);
        adTagText = (RoundTextView) findViewById(R.id.act_details_rtvad);
        seeSourceText = (TextView) findViewById(R.id.act_details_tvSeeSource);
        likeCountText = (TextView) findViewById(R.id.act_details_tvlike);
        likeImage = (ImageView) findViewById(R.id.act_details_ivlike);
        attentionButton = (RoundTextView) findViewById(R.id.act_details_rivAttention);
        likeLayout = (LinearLayout) findViewById(R.id.act_details_layoutlike);
        collectImage = (ImageView) findViewById(R.id.act_details_ivcollect);
        favorLayout = (LinearLayout) findViewById(R.id.act_details_layoutshouchang);
        loadMoreLayout = (LinearLayout) findViewById(R.id.loadingmore_dibu);
        loadingText = (TextView) findViewById(R.id.loading_tvcontent);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.loading_loading);
        reportText = (TextView) findViewById(R.id.act_details_tvReport);
        webView = (WebView) findViewById(R.id.act_details_wv);
        noDataLayout = (LinearLayout) findViewById(R.id.act_details_nodata);
        AnimationDrawable drawable = AppHelper.animationLoad(this, 400);
        errorImage = (ImageView) findViewById(R.id.act_details_pbError);
        errorText = (TextView) findViewById(R.id.act_details_tvError);
        errorImage.setBackground(drawable);
        noDataLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        commendLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        seeSourceText.setOnClickListener(this);
        favorLayout.setOnClickListener(this);
        reportText.setOnClickListener(this);
        adImage.setOnClickListener(this);
        sourceIcon.setOnClickListener(this);
        // Starts the comment jump in the "go to comments" state.
        commendScrollState = 0;
        commentLayout.setEnabled(false);
        shareLayout.setEnabled(false);
        likeLayout.setEnabled(false);
        favorLayout.setEnabled(false);
    }

    /**
     * actionType 0 or unset (-1) gives the day status-bar colour; any other value gives the night
     * colour. Runs at creation and whenever the "nightorday" broadcast arrives.
     */
    private void applyTheme() {
        int actionType = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("actionType", -1);
        if (actionType != 0 && actionType != -1) {
            StatusBarUtils.init(this, R.color.App_MainColor_night);
        } else {
            StatusBarUtils.init(this, R.color.App_MainColor);
        }
    }

    /**
     * A new ShareDialog is built on each open with the current follow and favorite state. Type 5
     * opens the report screen. Other types first need a network connection, then ask the server
     * for share content with type + 1. The reply fills the ShareSDK parameters as a share type 4
     * post with title, text, image and link.
     */
    private void showShareDialog() {
        shareDialog = new ShareDialog(this, sourceId, sourceName, sourceLogo, isAttention, userId, isFavorite, newsId, orderSn);
        shareDialog.openGuanzhu(false);
        shareDialog.setOnConfirmListener(new ShareDialog.ConfirmListener() {
            @Override
            public void OnConfirm(int type) {
                if (type == 5) {
                    Intent intent = new Intent(ArticleDetailsActivity.this, ReportActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("newsid", newsId);
                    startActivity(intent);
                } else if (!DeviceUtils.isNetworkAvailable(ArticleDetailsActivity.this)) {
                    showToast(ArticleDetailsActivity.this, "\u65e0\u7f51\u7edc\u8fde\u63a5", 0);
                } else {
                    apiService.getForwardNews(newsId, "" + userId, "" + (type + 1))
                            .enqueue(new Callback<ApiResult<GetShareEntity>>() {
                        @Override
                        public void onFailure(Call<ApiResult<GetShareEntity>> call, Throwable t) {
                            Log.i("ADactivity", String.valueOf(t.getMessage()));
                        }

                        @Override
                        public void onResponse(Call<ApiResult<GetShareEntity>> call, Response<ApiResult<GetShareEntity>> response) {
                            if (response.code() == 200 && response.body().isSuccess) {
                                taskReward = response.body().data.istask;
                                if (userId == -1L && taskReward) {
                                    showToast(ArticleDetailsActivity.this,
                                            "\u767b\u5f55\u540e\u8f6c\u53d1\u8be5\u6587\u7ae0\u4f1a\u6709\u6536\u76ca");
                                }
                                shareParams = new Platform.ShareParams();
                                shareParams.setTitle(response.body().data.title);
                                shareParams.setText(response.body().data.summary);
                                shareParams.setImageUrl(response.body().data.imageurl);
                                shareParams.setUrl(response.body().data.url);
                                shareParams.setShareType(4);
                                shareParams.setTitleUrl(response.body().data.url);
                                LoadingDialog loadingDialog = new LoadingDialog(ArticleDetailsActivity.this);
                                loadingDialog.show();
                                int canShare;
                                Platform platform;
                                // Types 0 to 4 map to WeChat, Moments, QQ, QZone and Weibo. Only
                                // WeChat is checked for an installed client. Weibo's text is
                                // replaced by the title followed by the link.
                                switch (type) {
                                    case 0:
                                        platform = ShareSDK.getPlatform(ArticleDetailsActivity.this, Wechat.NAME);
                                        if (!platform.isClientValid()) {
                                            canShare = 0;
                                            System.out.println("\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1");
                                            showToast(ArticleDetailsActivity.this, "\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1");
                                            break;
                                        }
                                        canShare = 1;
                                        break;
                                    case 1:
                                        platform = ShareSDK.getPlatform(WechatMoments.NAME);
                                        canShare = 1;
                                        break;
                                    case 2:
                                        platform = ShareSDK.getPlatform(QQ.NAME);
                                        canShare = 1;
                                        break;
                                    case 3:
                                        platform = ShareSDK.getPlatform(QZone.NAME);
                                        canShare = 1;
                                        break;
                                    case 4:
                                        platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                                        shareParams.setText(response.body().data.title + response.body().data.url);
                                        canShare = 1;
                                        break;
                                    default:
                                        canShare = 1;
                                        platform = null;
                                        break;
                                }
                                loadingDialog.dismiss();
                                if (canShare != 0) {
                                    platform.setPlatformActionListener(new PlatformActionListener() {
                                        @Override
                                        public void onCancel(Platform platform, int action) {
                                            Log.i("ADactivity", "\u5206\u4eab\u53d6\u6d88");
                                        }

                                        @Override
                                        public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
                                            // Only this share flow posts to shareHandler, with the
                                            // dialog type as message.what, so the success toast
                                            // and the reward report follow.
                                            shareHandler.sendEmptyMessage(type);
                                            Log.i("ADactivity", "\u5206\u4eab\u6210\u529f");
                                        }

                                        @Override
                                        public void onError(Platform platform, int action, Throwable t) {
                                            Log.i("ADactivity", String.valueOf(t.getMessage()));
                                        }
                                    });
                                    platform.share(shareParams);
                                }
                            }
                        }
                    });
                }
            }
        });
        // Removing the item through the dialog reports listPosition back to the caller with
        // RESULT_OK.
        shareDialog.setOnRemoveItemListener(new ShareDialog.RemoveItemListener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent();
                intent.putExtra("p", listPosition);
                setResult(RESULT_OK, intent);
            }
        });
        shareDialog.setOnSeekSizeListener(new ShareDialog.SeekSizeListener() {
            @Override
            public void TextSizeChange(int size) {
                // The slider's value uses the same 0–3 scale that applyTextSize reads from
                // preferences.
                applyTextSize(size);
            }
        }).show();
    }

    /**
     * Followed shows a grey background, darker text and the followed label; not followed shows the
     * app colour, white text and the follow label.
     */
    private void updateAttentionButton() {
        if (isAttention) {
            attentionButton.getDelegate().setBackgroundColor(getResources().getColor(R.color.gray_z));
            attentionButton.setText("\u5df2\u5173\u6ce8");
            attentionButton.setTextColor(getResources().getColor(R.color.shen_gray));
        } else {
            attentionButton.getDelegate().setBackgroundColor(getResources().getColor(R.color.App_MainColor));
            attentionButton.setText("\u5173\u6ce8");
            attentionButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void updateFavoriteIcon() {
        if (isFavorite) {
            collectImage.setImageResource(R.drawable.new_love_tabbar_selected);
        } else {
            collectImage.setImageResource(R.drawable.new_love_tabbar);
        }
    }

    /**
     * Any non-zero hasUp shows the liked icon. The count label is refreshed together with the
     * icon.
     */
    private void updateLikeView() {
        if (hasUp == 0) {
            likeImage.setImageResource(R.drawable.artivledetails_unlike);
        } else {
            likeImage.setImageResource(R.drawable.artivledetails_like);
        }
        likeCountText.setText("" + upCount);
    }

    /**
     * Called from onResume on every resume after the first. It re-reads the favorite and follow
     * state for this source and article, so changes made on other screens, such as after logging
     * in, show up here. Failures and unsuccessful replies leave the current state unchanged.
     */
    private void refreshNewsState() {
        String phoneModel = DeviceUtils.getPhoneModel();
        String versionRelease = DeviceUtils.getVersionRelease();
        apiService.preOpenNews3(registrationId, userId, sourceId, orderSn, phoneModel, versionRelease).enqueue(new Callback<ApiResult<AFEntity>>() {
            @Override
            public void onFailure(Call<ApiResult<AFEntity>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<ApiResult<AFEntity>> call, Response<ApiResult<AFEntity>> response) {
                if (response.code() == 200 && response.body().isSuccess) {
                    isFavorite = response.body().data.HasFavorate;
                    isAttention = response.body().data.HasAttention;
                    updateAttentionButton();
                    updateFavoriteIcon();
                }
            }
        });
    }

    /**
     * With alpha 1.0 the dim flag is cleared; any other value, for example 0.5, sets the window
     * alpha and adds FLAG_DIM_BEHIND. The exact float comparison means only 1.0 itself counts as
     * fully opaque.
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = alpha;
        if (alpha == 1.0F) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(attributes);
    }

    @Override
    public void OnConfirm(long commentId, long replyId, int commentPosition, String replyName) {
        showCommentDialog(commentId, replyId, commentPosition, replyName);
    }

    @Override
    String getPageName() {
        // For newsId 42 the page name is "v42"; before initData it uses the field default 0.
        return "v" + newsId;
    }

    @Override
    public void finish() {
        // When AppHelper.activityList is empty, killSelfService is started with this package name
        // before the activity finishes.
        if (AppHelper.activityList.size() == 0) {
            Intent intent = new Intent(this, killSelfService.class);
            intent.putExtra("PackageName", getPackageName());
            startService(intent);
        }
        super.finish();
    }

    @Override
    @TargetApi(23)
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 14 && Settings.System.canWrite(this)) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.act_details_layoutback:
                finish();
                break;
            case R.id.act_details_rivicon:
            // Tapping the publisher icon or the publisher info row opens the same source screen
            // with name, id and logo.
            case R.id.act_details_abcdefg: {
                Intent intent = new Intent(this, SourceInfoActivity.class);
                intent.putExtra("sourcename", sourceName);
                intent.putExtra("sourceid", sourceId);
                intent.putExtra("sourcelogo", sourceLogo);
                startActivity(intent);
                break;
            }
            case R.id.act_details_rivAttention:
                // Following requires a logged-in user (userId other than -1) and a network. The
                // request sent depends on the current isAttention, and the flag changes only after
                // a successful reply.
                if (!isAttentionBusy) {
                    if (userId == -1L) {
                        showToast(this, "\u8bf7\u5148\u767b\u5f55", 0);
                        startActivity(new Intent(this, LoginAndRegisterActivity.class));
                        break;
                    }
                    if (!DeviceUtils.isNetworkAvailable(this)) {
                        showToast(this, "\u65e0\u7f51\u7edc\u8fde\u63a5", 0);
                        break;
                    }
                    isAttentionBusy = true;
                    if (isAttention) {
                        showLoading();
                        apiService.cancelAttention(userId, sourceId).enqueue(new Callback<ApiResult>() {
                            @Override
                            public void onFailure(Call<ApiResult> call, Throwable t) {
                                hideLoading();
                                isAttentionBusy = false;
                            }

                            @Override
                            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                if (response.code() == 200) {
                                    if (response.body().isSuccess) {
                                        isAttention = false;
                                        updateAttentionButton();
                                    } else {
                                        showToast(ArticleDetailsActivity.this, response.body().errorMessage, 0);
                                    }
                                }
                                hideLoading();
                                isAttentionBusy = false;
                            }
                        });
                        break;
                    }
                    showLoading();
                    apiService.addAttention(userId, sourceId).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            hideLoading();
                            isAttentionBusy = false;
                        }

                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            if (response.code() == 200) {
                                if (response.body().isSuccess) {
                                    isAttention = true;
                                    updateAttentionButton();
                                } else {
                                    showToast(ArticleDetailsActivity.this, response.body().errorMessage, 0);
                                }
                            }
                            hideLoading();
                            isAttentionBusy = false;
                        }
                    });
                }
                break;
            case R.id.act_details_layoutlike:
                // Liking needs no login; it is keyed to the device through registrationId. The
                // count moves by one locally on success instead of being re-read from the server.
                if (!isLikeBusy) {
                    if (!DeviceUtils.isNetworkAvailable(this)) {
                        showToast(this, "\u65e0\u7f51\u7edc\u8fde\u63a5", 0);
                        break;
                    }
                    isLikeBusy = true;
                    if (hasUp == 0) {
                        showLoading();
                        apiService.addUpForNews(newsId, registrationId).enqueue(new Callback<ApiResult>() {
                            @Override
                            public void onFailure(Call<ApiResult> call, Throwable t) {
                                hideLoading();
                                isLikeBusy = false;
                            }

                            @Override
                            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                if (response.code() == 200 && response.body().isSuccess) {
                                    hasUp = 1;
                                    upCount = upCount + 1;
                                    updateLikeView();
                                }
                                hideLoading();
                                isLikeBusy = false;
                            }
                        });
                        break;
                    }
                    showLoading();
                    apiService.cancelUpForNews(newsId, registrationId).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            hideLoading();
                            isLikeBusy = false;
                        }

                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            if (response.code() == 200 && response.body().isSuccess) {
                                hasUp = 0;
                                upCount = upCount - 1;
                                updateLikeView();
                            }
                            hideLoading();
                            isLikeBusy = false;
                        }
                    });
                }
                break;
            case R.id.act_details_tvSeeSource: {
                // Opens the original page in DetailsActivity, passing newsId as both "newsid" and
                // "newssn" and marking it with isopen.
                Intent intent = new Intent(this, DetailsActivity.class);
                intent.putExtra("newurl", newsUrl);
                intent.putExtra("newsid", newsId);
                intent.putExtra("title", title);
                intent.putExtra("newssn", newsId);
                intent.putExtra("showownpage", showOwnPage);
                intent.putExtra("isopen", true);
                startActivity(intent);
                break;
            }
            case R.id.act_details_tvReport: {
                Intent intent = new Intent(this, ReportActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("newsid", newsId);
                startActivity(intent);
                break;
            }
            case R.id.act_details_ivad:
                // Fast double taps are ignored so the ad page opens once. The ad URL and share
                // texts come from the last content response.
                if (!ClickUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(this, DetailsActivity.class);
                    intent.putExtra("newurl", advertUrl);
                    intent.putExtra("newsid", newsId);
                    intent.putExtra("title", adShareTitle);
                    intent.putExtra("sourcelogo", adShareImage);
                    intent.putExtra("source", adShareDesc);
                    startActivity(intent);
                }
                break;
            case R.id.act_details_nodata:
                // The retry tap needs a network; it hides the layout and reruns the whole initData
                // sequence.
                if (!DeviceUtils.isNetworkAvailable(this)) {
                    showToast(this, "\u65e0\u7f51\u7edc\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
                    break;
                }
                noDataLayout.setVisibility(View.GONE);
                initData();
                break;
            case R.id.act_details_layoutpinglun:
                if (!DeviceUtils.isNetworkAvailable(this)) {
                    showToast(this, "\u65e0\u7f51\u7edc\u8fde\u63a5", 0);
                    break;
                }
                // Commenting needs both a network and a login. The dialog opens in top-level mode
                // (-1, -1, -1, empty name).
                if (userId == -1L) {
                    showToast(this, "\u8bf7\u5148\u767b\u5f55", 0);
                    startActivity(new Intent(this, LoginAndRegisterActivity.class));
                    break;
                }
                showCommentDialog(-1L, -1L, -1, "");
                break;
            case R.id.act_details_layoutcommend:
                // toggle between the comment list and the previous reading position
                if (commendScrollState == 0) {
                    savedScrollY = scrollView.getScrollY();
                    // Target is the content height minus the comment list height, the scroll
                    // position where the list starts. With content 5000 and list 1500 the target
                    // is 3500. From 1000 the view jumps to 3500; from 3500 or beyond it jumps to
                    // the top. In both cases the next tap returns to the saved position.
                    if (savedScrollY < scrollView.getChildAt(0).getMeasuredHeight() - commendList.getMeasuredHeight()) {
                        commendScrollY = scrollView.getChildAt(0).getMeasuredHeight() - commendList.getMeasuredHeight();
                        scrollView.scrollTo(0, commendScrollY);
                    } else {
                        scrollView.scrollTo(0, 0);
                    }
                    commendScrollState = 1;
                    break;
                }
                scrollView.scrollTo(0, savedScrollY);
                commendScrollState = 0;
                break;
            case R.id.act_details_layoutshouchang:
                // Favorite needs a network and a login and has no loading dialog. Only a
                // successful un-favorite sets RESULT_OK with listPosition, so the caller learns
                // which row lost its favorite.
                if (!isFavorBusy) {
                    if (!DeviceUtils.isNetworkAvailable(this)) {
                        showToast(this, "\u65e0\u7f51\u7edc\u8fde\u63a5", 0);
                        break;
                    }
                    if (userId == -1L) {
                        showToast(this, "\u8bf7\u5148\u767b\u5f55", 0);
                        startActivity(new Intent(this, LoginAndRegisterActivity.class));
                        break;
                    }
                    isFavorBusy = true;
                    if (isFavorite) {
                        apiService.cancelFavorate(orderSn, userId).enqueue(new Callback<ApiResult>() {
                            @Override
                            public void onFailure(Call<ApiResult> call, Throwable t) {
                                isFavorBusy = false;
                            }

                            @Override
                            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                if (response.code() == 200) {
                                    if (response.body().isSuccess) {
                                        isFavorite = false;
                                        updateFavoriteIcon();
                                        showToast(ArticleDetailsActivity.this, "\u53d6\u6d88\u6210\u529f", 0);
                                        Intent intent = new Intent();
                                        intent.putExtra("p", listPosition);
                                        setResult(RESULT_OK, intent);
                                    } else {
                                        showToast(ArticleDetailsActivity.this, response.body().errorMessage, 0);
                                    }
                                }
                                isFavorBusy = false;
                            }
                        });
                        break;
                    }
                    apiService.addFavorate(orderSn, userId).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            isFavorBusy = false;
                        }

                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            if (response.code() == 200) {
                                if (response.body().isSuccess) {
                                    isFavorite = true;
                                    updateFavoriteIcon();
                                    showToast(ArticleDetailsActivity.this, "\u6536\u85cf\u6210\u529f", 0);
                                } else {
                                    showToast(ArticleDetailsActivity.this, response.body().errorMessage, 0);
                                }
                            }
                            isFavorBusy = false;
                        }
                    });
                }
                break;
            case R.id.act_details_layoutshare:
                // The share dialog can be opened before the content arrives; it then uses the
                // field defaults for the ids.
                showShareDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_details);
        // ShareSDK is initialised before any share method calls getPlatform. activityContext is
        // assigned before initViews, and the copy popup inflates with it.
        ShareSDK.initSDK(this);
        PushAgent.getInstance(this).onAppStart();
        registerBoradcastReceiver();
        activityContext = this;
        // initViews must precede initData, which uses scrollView, noDataLayout and the lists bound
        // here.
        initViews();
        applyTheme();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if the receiver was registered, since unregistering an unknown receiver
        // throws IllegalArgumentException.
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(nightModeReceiver);
        }
        // The listener exists only if the native body was built with at least one block, hence the
        // null check.
        if (imageLoadListener != null) {
            imageLoadListener.cleanBitmapList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // userId is re-read on every resume so a login done in LoginAndRegisterActivity applies to
        // later requests.
        userId = AppHelper.getUserId(this);
        if (!isFirstResume) {
            refreshNewsState();
            // After the first resume, the follow and favorite state and the saved text size are
            // applied again.
            applyTextSize(getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("model", -1));
        }
        isFirstResume = false;
    }

    public void registerBoradcastReceiver() {
        // The flag prevents a second registration of the same receiver.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("nightorday");
            registerReceiver(nightModeReceiver, filter);
        }
    }

    /**
     * Copies the URL's response body to filePath in 4096-byte chunks until read returns -1, then
     * asks the media scanner to index the file. The scanned file is built from imageDirectory and
     * imageFileName, so it matches filePath only when saveImage set those fields for this call.
     * Any exception is printed, the streams and connection are closed, and false is returned.
     */
    public boolean saveUrlAs(String url, String filePath) {
        boolean saved;
        HttpURLConnection connection = null;
        DataInputStream input = null;
        DataOutputStream output = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            input = new DataInputStream(connection.getInputStream());
            output = new DataOutputStream(new FileOutputStream(filePath));
            byte[] buffer = new byte[4096];
            while (true) {
                int read = input.read(buffer);
                // DataInputStream.read returns -1 at end of stream. Stopping on <= 0 also ends the
                // loop on a zero-byte read.
                if (read <= 0) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            output.close();
            input.close();
            connection.disconnect();
            // let the gallery pick up the saved image
            File file = new File(new File(imageDirectory), imageFileName);
            // The scan broadcast lets the gallery list the saved image without waiting for a full
            // media rescan.
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            System.out.println(e + url + filePath);
            saved = false;
            // closeQuietly handles whichever streams were opened before the failure; the ones
            // still null were never created.
            FileUtils.closeQuietly(output);
            FileUtils.closeQuietly(input);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return saved;
    }
}
