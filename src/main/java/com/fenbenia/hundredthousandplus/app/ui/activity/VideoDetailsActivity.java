/*
 * Shows one video item and lets the user act on it. onCreate binds the views, reads ids from the
 * launching intent and requests the item's content. A single callback then fills the title,
 * source, play count, likes, ad, recommended list and comments, and starts the player. Follow,
 * favourite and like taps each set an in-progress flag and show loading until their callback
 * clears both, then update the shared state and its update*State method. onResume re-reads the
 * user and refreshes favourite and follow state, while pause and destroy release every player.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.flyco.roundview.RoundTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.AFEntity;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.ArticleDetailMainEntity;
import com.fenbenia.hundredthousandplus.app.bean.DetailCommendEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.CommendAdapter;
import com.fenbenia.hundredthousandplus.app.ui.adpater.RecommendAdapter2;
import com.fenbenia.hundredthousandplus.app.ui.dialog.PingLunDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ScreenUtils;
import com.fenbenia.hundredthousandplus.app.ui.views.CoolListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 视频内容详情页面
 */
public class VideoDetailsActivity extends BaseCompatActivity implements
        View.OnClickListener, CommendAdapter.OnConfirmListener {

    /**
     * Header row whose click jumps the scroll view to the comment list and, on the next click,
     * back to where the user was.
     */
    private RelativeLayout commendLayout;
    private ImageView backButton;
    private RoundTextView commentCountView;
    private JCVideoPlayerStandard videoPlayer;
    private TextView titleView;
    private TextView sourceView;
    private RoundedImageView sourceIcon;
    private TextView clicksView;
    private CoolListView recommendList;
    private CoolListView commentList;
    private LinearLayout favoriteLayout;
    private ImageView favoriteIcon;
    private RoundTextView attentionButton;
    private ImageView likeIcon;
    private TextView likeCountView;
    private LinearLayout emptyLayout;
    private LinearLayout likeLayout;
    private ImageView adImage;
    private TextView adTagView;
    private LinearLayout commentLayout;
    private TextView reportView;
    private ScrollView scrollView;

    /**
     * 0 means the next header click jumps to the comments; 1 means it restores savedScrollY. Only
     * onClick flips it.
     */
    private int commendExpandedState = 0;
    /**
     * Scroll offset recorded just before the jump, restored on the second header click.
     */
    private int savedScrollY;
    private int commendScrollY;
    /**
     * Registration id from the push agent, set in initData; it identifies the device in content,
     * like, comment-adapter and preOpenNews3 requests.
     */
    private String pushToken;
    private Retrofit retrofit;
    /**
     * -1 when the intent has no "newsid"; replaced when a recommended video of another category is
     * tapped.
     */
    private long newsId;
    /**
     * Starts from the intent, then is overwritten by each content response; used as the key for
     * adding and cancelling favourites and for preOpenNews3.
     */
    private long ordersn;
    /**
     * Together with hasAttention, written by the content callback, applyBrightness and the toggle
     * callbacks. The value decides whether the next tap calls the add or the cancel API.
     */
    private boolean hasFavorate;
    private boolean hasAttention;
    private long sourceId;
    private ApiService newsApi;
    /**
     * Forwarded as the "position" extra when the source page is opened.
     */
    private long position;
    private String title;
    private String sourceName;
    private String clicks;
    private String videoUrl;

    /**
     * Chooses the push variant of the content request in loadVideoContent.
     */
    private boolean fromNotification;
    /**
     * These three flags make repeated taps do nothing while a request of the same kind is pending;
     * both callbacks of each request clear them.
     */
    private boolean attentionInProgress;
    private boolean likeInProgress;
    private boolean favoriteInProgress;
    /**
     * Text the user typed but did not get sent, either because the dialog was left or sending
     * failed. It pre-fills the next dialog and is cleared after a successful send.
     */
    private String unsentText;
    private String phoneModel = NetworkUtils.getPhoneModel();
    /**
     * 0 means not liked; updateLikeState and onClick treat any other value as liked.
     */
    private int hasUp;
    /**
     * -1 means no logged-in user; re-read on every resume.
     */
    private long userId;

    private String sourceLogo;
    private long upCount;
    /**
     * Kept so a tap on a recommended row can look up the entity by its list position.
     */
    private List<NewEntity> recommendNews;
    /**
     * The list shown by commentAdapter; new comments and replies are inserted into it directly.
     */
    private List<DetailCommendEntity> comments;
    private CommendAdapter commentAdapter;

    /**
     * Ad target and sharing fields from the content response, forwarded to DetailsActivity when
     * the ad image is tapped.
     */
    private String adUrl;
    private String adSharedTitle;
    private String adSharedDesc;
    private String adSharedImage;

    @Override
    String getPageName() {
        // For example newsId 42 gives "d42".
        return "d" + newsId;
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first, for instance to leave full screen; only when it
        // reports nothing handled does the activity close.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.act_videodetails_rivsourceicon:
            case R.id.act_videodetails_tvsource:

                // Both the source icon and the source name open the source page with the values
                // from the last content load.
                Intent intent1 = new Intent(VideoDetailsActivity.this,
                        SourceInfoActivity.class);
                intent1.putExtra("sourcename", sourceName);
                intent1.putExtra("sourceid", sourceId);
                intent1.putExtra("sourcelogo", sourceLogo);
                intent1.putExtra("position", position);
                startActivity(intent1);
                break;

            case R.id.act_videodetails_rtvAttention:

                // A user id of -1 sends the user to log in instead of calling the API.
                if (userId == -1) {
                    showToast(VideoDetailsActivity.this, "请先登录");
                    startActivity(new Intent(VideoDetailsActivity.this, LoginAndRegisterActivity.class));
                } else if (!attentionInProgress) {
                    attentionInProgress = true;
                    // The current state picks the call: a followed source is unfollowed, otherwise
                    // followed.
                    if (hasAttention) {
                        showLoading();
                        newsApi.cancelAttention(userId, sourceId)
                                .enqueue(new Callback<ApiResult>() {

                                    @Override
                                    public void onFailure(Call<ApiResult> call, Throwable t) {
                                        VideoDetailsActivity.this.hideLoading();
                                        attentionInProgress = false;
                                    }

                                    @Override
                                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                        // A non-200 reply changes nothing and shows no message,
                                        // but loading and the flag are still cleared.
                                        if (response.code() == 200) {
                                            if (response.body().isSuccess) {
                                                hasAttention = false;
                                                updateAttentionState();
                                            } else {
                                                showToast(VideoDetailsActivity.this, response.body().errorMessage);
                                            }
                                        }
                                        VideoDetailsActivity.this.hideLoading();
                                        attentionInProgress = false;
                                    }
                                });
                    } else {
                        showLoading();
                        newsApi.addAttention(userId, sourceId).enqueue(
                                new Callback<ApiResult>() {

                                    @Override
                                    public void onFailure(Call<ApiResult> call, Throwable t) {
                                        VideoDetailsActivity.this.hideLoading();
                                        attentionInProgress = false;
                                    }

                                    @Override
                                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                        if (response.code() == 200) {
                                            if (response.body().isSuccess) {
                                                hasAttention = true;
                                                updateAttentionState();
                                            } else {
                                                showToast(VideoDetailsActivity.this, response.body().errorMessage);
                                            }
                                        }
                                        VideoDetailsActivity.this.hideLoading();
                                        attentionInProgress = false;
                                    }
                                });
                    }
                }
                break;

            // Favourite toggle, built like the follow toggle but keyed by ordersn and with a toast
            // on success.
            case R.id.act_videodetails_layoutshouchang:

                if (userId == -1) {
                    showToast(VideoDetailsActivity.this, "请先登录");
                    startActivity(new Intent(VideoDetailsActivity.this, LoginAndRegisterActivity.class));
                } else if (!favoriteInProgress) {
                    favoriteInProgress = true;
                    // hasFavorate picks cancel versus add; success flips it and redraws the icon.
                    if (hasFavorate) {
                        showLoading();
                        newsApi.cancelFavorate(ordersn, userId).enqueue(new Callback<ApiResult>() {

                            @Override
                            public void onFailure(Call<ApiResult> call, Throwable t) {
                                favoriteInProgress = false;
                                Log.i("VideoDetailsActivity", String.valueOf(t.getMessage()));
                                VideoDetailsActivity.this.hideLoading();
                            }

                            @Override
                            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                if (response.code() == 200) {
                                    if (response.body().isSuccess) {
                                        hasFavorate = false;
                                        updateFavoriteState();
                                        showToast(VideoDetailsActivity.this, "取消成功");
                                    } else {
                                        showToast(VideoDetailsActivity.this, response.body().errorMessage);
                                    }
                                }
                                VideoDetailsActivity.this.hideLoading();
                                favoriteInProgress = false;
                            }
                        });
                    } else {
                        showLoading();
                        newsApi.addFavorate(ordersn, userId).enqueue(
                                new Callback<ApiResult>() {

                                    @Override
                                    public void onFailure(Call<ApiResult> call, Throwable t) {
                                        Log.i("VideoDetailsActivity", String.valueOf(t.getMessage()));
                                        favoriteInProgress = false;
                                        VideoDetailsActivity.this.hideLoading();
                                    }

                                    @Override
                                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                        if (response.code() == 200) {
                                            if (response.body().isSuccess) {
                                                hasFavorate = true;
                                                updateFavoriteState();
                                                showToast(VideoDetailsActivity.this, "收藏成功");
                                            } else {
                                                showToast(VideoDetailsActivity.this, response.body().errorMessage);
                                            }
                                        }
                                        VideoDetailsActivity.this.hideLoading();
                                        favoriteInProgress = false;
                                    }
                                });
                    }
                }
                break;

            // Likes need no login; the request carries newsId and the push token.
            case R.id.act_videodetails_layoutzan:

                if (!likeInProgress) {
                    likeInProgress = true;
                    showLoading();
                    // hasUp 0 sends a like; success sets hasUp to 1 and raises upCount, for
                    // example 5 to 6, before redrawing.
                    if (hasUp == 0) {
                        newsApi.addUpForVideo(newsId, pushToken).enqueue(
                                new Callback<ApiResult>() {

                                    @Override
                                    public void onFailure(Call<ApiResult> call, Throwable t) {
                                        likeInProgress = false;
                                        showToast(VideoDetailsActivity.this, "无网络连接");
                                        VideoDetailsActivity.this.hideLoading();
                                    }

                                    @Override
                                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                        if (response.code() == 200) {
                                            if (response.body().isSuccess) {
                                                hasUp = 1;
                                                upCount++;
                                                updateLikeState();
                                                showToast(VideoDetailsActivity.this, "点赞成功");
                                            } else {
                                                showToast(VideoDetailsActivity.this, "点赞失败");
                                            }
                                        }
                                        VideoDetailsActivity.this.hideLoading();
                                        likeInProgress = false;
                                    }
                                });
                    } else {
                        // Cancelling a like sets hasUp to 0 and lowers upCount on success, for
                        // example 6 to 5.
                        newsApi.cancelUpForVideo(newsId, pushToken).enqueue(
                                new Callback<ApiResult>() {

                                    @Override
                                    public void onFailure(Call<ApiResult> call, Throwable t) {
                                        likeInProgress = false;
                                        showToast(VideoDetailsActivity.this, "无网络连接");
                                        VideoDetailsActivity.this.hideLoading();
                                    }

                                    @Override
                                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                        if (response.code() == 200) {
                                            if (response.body().isSuccess) {
                                                hasUp = 0;
                                                upCount--;
                                                updateLikeState();
                                                showToast(VideoDetailsActivity.this, "取消成功");
                                            } else {
                                                showToast(VideoDetailsActivity.this, "取消失败");
                                            }
                                            VideoDetailsActivity.this.hideLoading();

                                        }
                                        VideoDetailsActivity.this.hideLoading();
                                        likeInProgress = false;
                                    }
                                });
                    }
                }

                break;

            case R.id.act_videodetails_ivad:
                // The ad opens in DetailsActivity with the ad URL and sharing fields, but with the
                // current video's newsId.
                Intent adIntent = new Intent(this, DetailsActivity.class);
                adIntent.putExtra("newurl", adUrl);
                adIntent.putExtra("newsid", newsId);
                adIntent.putExtra("title", adSharedTitle);
                adIntent.putExtra("sourcelogo", adSharedImage);
                adIntent.putExtra("source", adSharedDesc);
                startActivity(adIntent);
                break;

            case R.id.act_videodetails_layoutpinglun:

                // The -1 ids and empty text mark a top-level comment, not a reply;
                // showCommentDialog uses the empty text to pick its default hint.
                if (userId != -1) {
                    showCommentDialog(-1, -1, -1, "");
                } else {
                    showToast(VideoDetailsActivity.this, "请先登录");
                    startActivity(new Intent(VideoDetailsActivity.this, LoginAndRegisterActivity.class));
                }

                break;

            case R.id.act_videodetails_tvReport:

                // The report page gets type 2 together with this video's id.
                Intent intent2 = new Intent(VideoDetailsActivity.this,
                        ReportActivity.class);
                intent2.putExtra("type", 2);
                intent2.putExtra("newsid", newsId);
                startActivity(intent2);
                break;

            case R.id.act_videodetails_layoutcommend:

                // Target offset is the content height minus the comment list's measured height,
                // which is the list's top when it ends the content. Example: content 3000 and list
                // 800 give 2200. Below 2200 the view jumps there; at or past 2200 it jumps to the
                // top instead.
                if (commendExpandedState == 0) {
                    savedScrollY = scrollView.getScrollY();
                    if (savedScrollY < scrollView.getChildAt(0).getMeasuredHeight()
                            - commentList.getMeasuredHeight()) {
                        commendScrollY = scrollView.getChildAt(0).getMeasuredHeight()
                                - commentList.getMeasuredHeight();
                        scrollView.scrollTo(0, commendScrollY);
                    } else {
                        scrollView.scrollTo(0, 0);
                    }
                    commendExpandedState = 1;
                } else {
                    // Second click returns to the offset saved by the first.
                    scrollView.scrollTo(0, savedScrollY);
                    commendExpandedState = 0;
                }
                break;

        }
    }

    /**
     * Shared by both content requests. On success it fills every view and field from the reply; in
     * every outcome it re-enables the comment and favourite buttons that loadBrightness disabled.
     */
    Callback<ApiResult<ArticleDetailMainEntity>> videoDetailsCallback = new Callback<ApiResult<ArticleDetailMainEntity>>() {

        @Override
        public void onResponse(Call<ApiResult<ArticleDetailMainEntity>> call, Response<ApiResult<ArticleDetailMainEntity>> response) {
            if (response.code() == 200) {
                if (response.body().isSuccess) {
                    int screenWidth = ScreenUtils.getScreenWidth(VideoDetailsActivity.this);

                    // A new recommended adapter is built on every load, replacing the previous
                    // one.
                    recommendNews = response.body().data.recommendnews;
                    RecommendAdapter2 adapter = new RecommendAdapter2(getApplicationContext(), recommendNews);
                    recommendList.setAdapter(adapter);

                    // The reply's list becomes the field that later comment inserts write into.
                    comments = response.body().data.commentlist;
                    showComments(comments);
                    hasUp = (int) response.body().data.hasup;
                    updateLikeState();

                    upCount = response.body().data.news.ups;
                    likeCountView.setText(upCount + "");

                    // The ad keeps its aspect ratio at screen width. With a 1080 screen and a 600
                    // x 300 image the height is 1080 * 300 / 600 = 540. A width of 0 gives height
                    // 0 instead of dividing by zero.
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            response.body().data.advertimagewidth != 0 ? screenWidth * response.body().data.advertimageheight / response.body().data.advertimagewidth : 0);
                    adImage.setLayoutParams(param);

                    adUrl = response.body().data.adverturl;
                    adSharedTitle = response.body().data.adsharedtitle;
                    adSharedDesc = response.body().data.adshareddesc;
                    adSharedImage = response.body().data.adsharedimage;
                    // Only showadvert 1 shows the ad and its tag; any other value hides both.
                    if (response.body().data.showadvert == 1) {
                        adImage.setVisibility(View.VISIBLE);
                        adTagView.setVisibility(View.VISIBLE);
                        adTagView.setText(response.body().data.adverttagtext);
                        Glide.with(getApplicationContext())
                                .load(response.body().data.advertimageurl)
                                .into(adImage);
                    } else {
                        adImage.setVisibility(View.GONE);
                        adTagView.setVisibility(View.GONE);
                    }

                    title = response.body().data.news.title;
                    sourceName = response.body().data.news.source;
                    clicks = response.body().data.news.clicks;
                    sourceId = response.body().data.news.sourceid;
                    sourceLogo = response.body().data.news.sourcelogo;
                    videoUrl = response.body().data.news.videourl;
                    ordersn = response.body().data.news.ordersn;

                    titleView.setText(title);
                    sourceView.setText(sourceName);
                    clicksView.setText(clicks + "次播放");

                    // A non-empty logo URL is loaded with ".jpg" replaced by "2.jpg", for example
                    // "a.jpg" becomes "a2.jpg"; otherwise the value is loaded as it came.
                    String logo = null;
                    if (sourceLogo != null && sourceLogo.length() > 0) {
                        logo = sourceLogo.replace(".jpg", "2.jpg");
                    }
                    Glide.with(getApplicationContext())
                            .load((logo == null) ? sourceLogo : logo)
                            .into(sourceIcon);

                    //videoview
                    videoPlayer.setUp(videoUrl, 0, "");
                    // Clicking the start button right after setUp makes playback begin as soon as
                    // content loads.
                    videoPlayer.startButton.performClick();
                    // Tapping the thumbnail starts playback again, records a "videoplay" stats
                    // event and calls playVideo with the device and item ids.
                    videoPlayer.thumbImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            videoPlayer.startButton.performClick();
                            StatService.onEvent(VideoDetailsActivity.this, "videoplay", "vp");
                            newsApi.playVideo(pushToken, phoneModel, userId, ordersn);
                        }
                    });
                    // The player's own back control closes the activity.
                    videoPlayer.setBackListener(new JCVideoPlayerStandard.BackListener() {
                        @Override
                        public void Back() {
                            finish();
                        }
                    });

                    // Follow and favourite state from this reply; a later preOpenNews3 answer may
                    // overwrite it.
                    hasFavorate = response.body().data.hasfavorate;
                    hasAttention = response.body().data.hasattention;

                    updateAttentionState();
                    updateFavoriteState();
                } else {
                    showToast(VideoDetailsActivity.this, response.body().errorMessage);
                }
            }
            commentLayout.setEnabled(true);
            favoriteLayout.setEnabled(true);
        }

        @Override
        public void onFailure(Call<ApiResult<ArticleDetailMainEntity>> call, Throwable t) {
            commentLayout.setEnabled(true);
            favoriteLayout.setEnabled(true);
        }
    };

    /**
     * Without a network only a toast appears and no request is made. On first load the callback
     * then never runs, so the comment and favourite buttons stay disabled.
     */
    private void loadVideoContent(long newsId) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(this, "无网络连接");
        } else {
            // Both variants take the same arguments and answer into videoDetailsCallback.
            if (fromNotification) {
                newsApi.getPushVideoContent6(userId, newsId, pushToken, NetworkUtils.getPhoneModel())
                        .enqueue(videoDetailsCallback);
            } else {
                newsApi.getVideoContent6(userId, newsId, pushToken, NetworkUtils.getPhoneModel())
                        .enqueue(videoDetailsCallback);
            }

        }
    }

    /**
     * replyCommendId and replyUserId are -1 for a top-level comment. replyIndex is the position in
     * comments of the comment being answered. An empty replyText gives the default hint; otherwise
     * the hint is "回复:  " plus that text.
     */
    private void showCommentDialog(final long replyCommendId, final long replyUserId, final int replyIndex, String replyText) {
        String hint;
        if ("".equals(replyText)) {
            hint = "优质评论将会被优先展示";
        } else {
            hint = "回复:  " + replyText;
        }
        // The dialog opens pre-filled with any unsent text.
        PingLunDialog dialog = new PingLunDialog(hint, this, "评论", unsentText);
        dialog.setOnConfirmListener(new PingLunDialog.CommentListener() {
            @Override
            public void OnConfirm(final String commentContent) {
                // Empty input only shows a toast; no request is made.
                if (TextUtils.isEmpty(commentContent)) {
                    showToast(VideoDetailsActivity.this, "请输入评论");
                } else {
                    // The request carries 2 as a fixed argument, the device's local IP, this
                    // video's id and the two reply ids.
                    newsApi.saveComment(commentContent, userId, 2, NetworkUtils.getLocalIpAddress(VideoDetailsActivity.this),
                            newsId, replyCommendId, replyUserId).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            Log.i("VideoDetailActivity", String.valueOf(t.getMessage()));
                            showToast(VideoDetailsActivity.this, "无网络连接");
                            // On failure the text is kept so the next dialog can offer it again.
                            unsentText = commentContent;
                        }

                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            // Anything other than a 200 with success counts as a failed send and
                            // leaves unsentText as it was.
                            if (response.code() == 200 && response.body().isSuccess) {
                                unsentText = "";

                                showToast(VideoDetailsActivity.this, "评论成功");
                                commentCountView.setVisibility(View.VISIBLE);

                                if (commentAdapter != null) {
                                    // New comments are inserted locally instead of reloading. A
                                    // top-level comment goes to the front of comments; a reply
                                    // goes to the front of the replylist of comments[replyIndex],
                                    // which is created when null.
                                    if ((replyCommendId == -1) && (replyUserId == -1)) {
                                        DetailCommendEntity commend = new DetailCommendEntity();
                                        commend.creatorid = userId;
                                        commend.avatar = AppHelper.getIcon(VideoDetailsActivity.this);
                                        commend.nickname = AppHelper.getNickName(VideoDetailsActivity.this);
                                        commend.contents = commentContent;
                                        comments.add(0, commend);
                                    } else {
                                        List<DetailCommendEntity> replies = comments.get(replyIndex).replylist;
                                        if (replies == null) {
                                            replies = new ArrayList<>();
                                            comments.get(replyIndex).replylist = replies;
                                        }
                                        DetailCommendEntity reply = new DetailCommendEntity();
                                        reply.creatorid = userId;
                                        reply.avatar = AppHelper.getIcon(VideoDetailsActivity.this);
                                        reply.contents = commentContent;
                                        reply.replytonickname = AppHelper.getNickName(VideoDetailsActivity.this);
                                        // A reply gets an empty replytonickname3 when
                                        // replyCommendId is -1 and replyUserId is not 0. Otherwise
                                        // it copies the replied comment's replytonickname.
                                        if ((replyCommendId == -1) && (replyUserId != 0)) {
                                            reply.replytonickname3 = "";
                                        } else {
                                            reply.replytonickname3 = comments.get(replyIndex).replytonickname;
                                        }
                                        replies.add(0, reply);
                                    }
                                    // The whole list is handed back to the adapter so the insert
                                    // shows.
                                    commentAdapter.AddCommendDate(comments);

                                }
                                // The badge shows the adapter's count after the insert.
                                commentCountView.setText(commentAdapter.getCount() + "");
                            } else {
                                showToast(VideoDetailsActivity.this, "评论失败");
                            }
                        }
                    });


                }
            }

            @Override
            public void UnsendText(String contentText) {
                unsentText = contentText;
            }

        });
        dialog.show();
    }

    @Override
    public void OnConfirm(long replyCommendId, long replyUserId, int replyIndex, String replyText) {
        showCommentDialog(replyCommendId, replyUserId, replyIndex, replyText);
    }

    private void showComments(List<DetailCommendEntity> commentList) {
        // The adapter gets the user, video and device ids along with the list, and this activity
        // as its reply listener.
        commentAdapter.setData(commentList, userId, newsId, pushToken);
        commentAdapter.setOnConfirmListener(this);
        commentAdapter.notifyDataSetChanged();

        // The badge shows the list size and is hidden when the list is empty, for example 0
        // comments.
        commentCountView.setText(commentList.size() + "");
        commentCountView.setVisibility(commentList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views must exist before loadBrightness looks them up. loadBrightness runs
        // before initData, which uses those views. initData sets newsId, userId and newsApi before
        // loadVideoContent uses them.
        setContentView(R.layout.act_videodetails);
        PushAgent.getInstance(this).onAppStart();
        loadBrightness();
        initData();
        loadVideoContent(newsId);

        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps that come too quickly after the previous one are ignored.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }

                NewEntity newEntity = recommendNews.get(position);
                // Category "10" opens DetailsActivity, "6" opens AtlasActivity, and any other
                // category reloads this page with the tapped item's id.
                if (newEntity.category.equals("10")) {
                    Intent detailsIntent = new Intent(VideoDetailsActivity.this,
                            DetailsActivity.class);
                    detailsIntent.putExtra("newsid", newEntity.newssn);
                    detailsIntent.putExtra("ordersn", newEntity.ordersn);
                    detailsIntent.putExtra("newurl", newEntity.newsurl);
                    detailsIntent.putExtra("title", newEntity.title);
                    detailsIntent.putExtra("source", newEntity.source);
                    detailsIntent.putExtra("sourceid", newEntity.sourceid);
                    detailsIntent.putExtra("sourcelogo", newEntity.sourcelogo);
                    detailsIntent.putExtra("viedourl", newEntity.videourl);
                    detailsIntent.putExtra("newssn", newEntity.newssn);
                    detailsIntent.putExtra("showownpage",
                            newEntity.showownpage);
                    startActivity(detailsIntent);
                } else if (newEntity.category.equals("6")) {
                    Intent detailsIntent = new Intent(VideoDetailsActivity.this,
                            AtlasActivity.class);
                    detailsIntent.putExtra("newsid", newEntity.newssn);
                    detailsIntent.putExtra("ordersn", newEntity.ordersn);
                    detailsIntent.putExtra("newurl", newEntity.newsurl);
                    detailsIntent.putExtra("title", newEntity.title);
                    detailsIntent.putExtra("source", newEntity.source);
                    detailsIntent.putExtra("sourceid", newEntity.sourceid);
                    detailsIntent.putExtra("sourcelogo", newEntity.sourcelogo);
                    detailsIntent.putExtra("viedourl", newEntity.videourl);
                    startActivity(detailsIntent);
                } else {
                    // The reload goes through videoDetailsCallback, which replaces the title,
                    // source, player, lists and state with the new item's.
                    newsId = newEntity.newssn;
                    String title = newEntity.title;
                    String sourceName = newEntity.source;
                    long sourceId = newEntity.sourceid;
                    String videoUrl = newEntity.videourl;
                    String clicks = newEntity.clicks + "次播放";
                    long ordersn = newEntity.ordersn;
                    String sourceLogo = newEntity.sourcelogo;
                    loadVideoContent(newsId);
                }
            }
        });
    }

    private void initData() {
        // The service is built on the "News/" base path and used for every request in this class.
        userId = AppHelper.getUserId(this);
        retrofit = AppHelper.getRetrofit(this, "News/", 1, false);
        newsApi = retrofit.create(ApiService.class);
        // -1 when the intent carries no "newsid".
        newsId = getIntent().getLongExtra("newsid", -1);
        // The first onResume asks PreOpenNews3 before the content answers, so it needs these ids
        // from the list, or its "not favourite, not followed" may overwrite the content's answer.
        ordersn = getIntent().getLongExtra("ordersn", 0);
        sourceId = getIntent().getLongExtra("sourceid", 0);
        // True only when the intent sets "NotificationClick"; then the push content request is
        // used.
        fromNotification = getIntent().getBooleanExtra("NotificationClick", false);
        // The push agent is enabled here and its registration id becomes pushToken.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(true);
        mPushAgent.enable();
        pushToken = mPushAgent.getRegistrationId();
        recommendList.setEmptyView(findViewById(R.id.act_videodetails_layoutempty));

        SharedPreferences prefs = getSharedPreferences("userinfo", 0);
        // The "model" preference sets the title size: -1 (unset) or 1 gives 17.5, 0 gives 15, 2
        // gives 19, 3 gives 25, and any other value 17.5.
        int screenModel = prefs.getInt("model", -1);
        if (screenModel == -1 || screenModel == 1) {
            titleView.setTextSize(17.5f);
        } else if (screenModel == 0) {
            titleView.setTextSize(15);
        } else if (screenModel == 2) {
            titleView.setTextSize(19);
        } else if (screenModel == 3) {
            titleView.setTextSize(25);
        } else {
            titleView.setTextSize(17.5f);
        }

        // The adapter is created before any content arrives; the loaded list is handed to it later
        // by showComments.
        commentAdapter = new CommendAdapter(this, comments);
        // The adapter reports when it has nothing to show, and the comment list and empty layout
        // swap visibility.
        commentAdapter.setOnListViewIsNull(new CommendAdapter.OnEmptyListener() {
            @Override
            public void isNull(boolean isNull) {
                commentList.setVisibility(isNull ? View.GONE : View.VISIBLE);
                emptyLayout.setVisibility(isNull ? View.VISIBLE : View.GONE);
            }
        });
        commentList.setAdapter(commentAdapter);

    }

    private void loadBrightness() {
        // Binds every view and registers this activity as the click listener for each clickable
        // one.
        commendLayout = (RelativeLayout) findViewById(R.id.act_videodetails_layoutcommend);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        commentCountView = (RoundTextView) findViewById(R.id.act_details_rtvmessage);
        videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.act_videodetails_videoplay);
        titleView = (TextView) findViewById(R.id.act_videodetails_tvcontent);
        sourceView = (TextView) findViewById(R.id.act_videodetails_tvsource);
        sourceIcon = (RoundedImageView) findViewById(R.id.act_videodetails_rivsourceicon);
        recommendList = (CoolListView) findViewById(R.id.act_videodetails_lvrecommend);
        commentList = (CoolListView) findViewById(R.id.act_videodetails_commendlist);
        favoriteLayout = (LinearLayout) findViewById(R.id.act_videodetails_layoutshouchang);
        favoriteIcon = (ImageView) findViewById(R.id.act_videodetails_tvFavourite);
        attentionButton = (RoundTextView) findViewById(R.id.act_videodetails_rtvAttention);
        clicksView = (TextView) findViewById(R.id.act_videodetails_tvClick);

        likeIcon = (ImageView) findViewById(R.id.act_videodetails_ivlike);
        likeCountView = (TextView) findViewById(R.id.act_videodetails_tvlikenumber);
        emptyLayout = (LinearLayout) findViewById(R.id.act_videodetails_layoutempty);
        likeLayout = (LinearLayout) findViewById(R.id.act_videodetails_layoutzan);
        adImage = (ImageView) findViewById(R.id.act_videodetails_ivad);
        adImage.setOnClickListener(this);
        adTagView = (TextView) findViewById(R.id.act_videodetails_rtvad);
        commentLayout = (LinearLayout) findViewById(R.id.act_videodetails_layoutpinglun);
        reportView = (TextView) findViewById(R.id.act_videodetails_tvReport);
        scrollView = (ScrollView) findViewById(R.id.act_videodetails_sv);

        likeLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        attentionButton.setOnClickListener(this);
        sourceIcon.setOnClickListener(this);
        sourceView.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        reportView.setOnClickListener(this);
        commendLayout.setOnClickListener(this);
        // Comment and favourite stay disabled until videoDetailsCallback answers, so neither acts
        // before the content ids exist.
        commentLayout.setEnabled(false);
        favoriteLayout.setEnabled(false);
    }

    private void updateLikeState() {
        // Redraws the like icon from hasUp and shows upCount, so callers change those two fields
        // first.
        if (hasUp == 0) {
            likeIcon.setImageResource(R.drawable.artivledetails_unlike);
        } else {
            likeIcon.setImageResource(R.drawable.artivledetails_like);
        }
        likeCountView.setText(upCount + "");
    }

    private void updateAttentionState() {
        // Not followed shows the main-colour "关注" button; followed shows the gray "已关注" one.
        if (!this.hasAttention) {
            attentionButton.getDelegate().setBackgroundColor(getResources().getColor(R.color.App_MainColor));
            attentionButton.setText("关注");
            attentionButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            attentionButton.getDelegate().setBackgroundColor(getResources().getColor(R.color.gray_z));
            attentionButton.setText("已关注");
            attentionButton.setTextColor(getResources().getColor(R.color.shen_gray));
        }
    }

    private void updateFavoriteState() {
        // Picks the plain or selected heart icon from hasFavorate.
        if (!this.hasFavorate) {
            favoriteIcon.setImageResource(R.drawable.new_love_tabbar);
        } else {
            favoriteIcon.setImageResource(R.drawable.new_love_tabbar_selected);
        }
    }

    /**
     * Refreshes favorite and attention state from preOpenNews3 on every resume, using the current
     * user and the source and ordersn from the list, later from the last load. Failures change
     * nothing.
     */
    private void applyBrightness() {
        String phoneModel = NetworkUtils.getPhoneModel();
        String phoneSystem = NetworkUtils.getVersionRelease();
        // Besides the ids, the phone model and OS release are sent.
        newsApi.preOpenNews3(pushToken, userId, sourceId, ordersn, phoneModel, phoneSystem)
                .enqueue(new Callback<ApiResult<AFEntity>>() {

                    @Override
                    public void onFailure(Call<ApiResult<AFEntity>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<ApiResult<AFEntity>> call, Response<ApiResult<AFEntity>> response) {
                        // Writes the same two fields as the content callback, so whichever reply
                        // arrives last sets the shown state.
                        if (response.code() == 200 && response.body().isSuccess) {
                            hasFavorate = response.body().data.HasFavorate;
                            hasAttention = response.body().data.HasAttention;
                            updateAttentionState();
                            updateFavoriteState();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing all players here and in onPause stops playback when the page leaves the
        // screen; onResume does not restart it.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user id is re-read on each resume so later requests use any login made since the
        // last one.
        userId = AppHelper.getUserId(this);
        applyBrightness();
        // Each resume also scrolls the page back to the top.
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }
}
