/*
 * Shows one comment passed in through the launching intent, lets the user like or unlike it, and
 * lists its replies below it with a reply action on each. onCreate first binds the views and click
 * handlers, then reads the intent, fills the header, builds the API client and requests the
 * replies. The like handler, the reply dialog and the reply list share userId, position, hasUp,
 * likeCount and unsentText. A reply saved through the dialog triggers a reload that rebuilds every
 * reply row.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.etiennelawlor.trestle.library.Span;
import com.etiennelawlor.trestle.library.Trestle;
import com.flyco.roundview.RoundLinearLayout;
import com.flyco.roundview.RoundTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.DetailCommendEntity;
import com.fenbenia.hundredthousandplus.app.ui.dialog.PingLunDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CommendDetailsActivity extends BaseCompatActivity implements View.OnClickListener {
    private static final String TAG = "CommendDetailsActivity";

    private Retrofit retrofit;
    private ApiService api;

    private LinearLayout backLayout;

    private RoundedImageView avatarView;
    private TextView nicknameView, timeView, contentView, likeCountView;
    private RoundTextView commentButton;
    private LinearLayout likeLayout;
    private ImageView likeIcon;
    private RoundLinearLayout replyContainer;

    private List<DetailCommendEntity> commentList;
    /**
     * commentId is the shown comment's id. userId of -1 means no signed-in user, as onClick treats
     * it. hasUp is 0 when not liked and any other value when liked. parentCommentId is never
     * assigned here, so it keeps its default 0.
     */
    private long commentId, userId, parentCommentId, likeCount, hasUp, newsId;
    /**
     * Set while a like or unlike request is pending, and cleared in both callbacks, so only one
     * such request runs at a time.
     */
    private boolean likeInProgress;
    /**
     * Index into commentList of the comment shown at the top of the page.
     */
    private int position;
    /**
     * unsentText carries a draft between reply dialogs. registrationId is the push device id sent
     * with like requests.
     */
    private String unsentText, registrationId;

    @Override
    String getPageName() {
        return "评论详情";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_commenddetails_layoutback:
                finish();
                break;
            case R.id.act_commenddetails_rtvpinglun:
                // Replies need a signed-in user and are refused on one's own comment. The -1 first
                // argument marks a reply to the top comment itself, not to one of its replies.
                if (userId != -1) {
                    if (commentList.get(position).creatorid != userId)
                        showReplyDialog(-1, commentList.get(position).commentid, 0, commentList.get(position).nickname);
                    else
                        showToast(CommendDetailsActivity.this, "无法对自己回复", 0);
                } else showToast(CommendDetailsActivity.this, "请先登录", 0);
                break;
            case R.id.act_commenddetails_layoutlike:
                // Taps during a pending request are dropped, so quick double taps cannot count
                // twice.
                if (likeInProgress) {
                    break;
                }
                likeInProgress = true;
                // hasUp 0 sends addUp; any other value sends cancelUp.
                if (hasUp == 0) {
                    api.addUp(commentList.get(position).commentid, registrationId).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            likeInProgress = false;
                            // Count and icon change only on HTTP 200 with the success flag set,
                            // for example likeCount 4 becomes 5 and the icon switches to liked.
                            if (response.code() == 200 && response.body().isSuccess) {
                                hasUp = 1;
                                likeCount++;
                                likeCountView.setText(likeCount + "");
                                updateLike();
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            // On network failure only the lock is released; hasUp and the count
                            // stay as they were.
                            likeInProgress = false;
                        }
                    });
                } else {
                    api.cancelUp(commentList.get(position).commentid,registrationId).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            likeInProgress = false;
                            if (response.code() == 200 && response.body().isSuccess) {
                                hasUp = 0;
                                // Mirror of the like path, for example 5 becomes 4 and the icon
                                // switches back to unliked.
                                likeCount--;
                                likeCountView.setText(likeCount + "");
                                updateLike();
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            likeInProgress = false;
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commenddetails);
        PushAgent.getInstance(this).onAppStart();

        // Must run before loadBrightness, which writes into the views looked up here.
        applyBrightness();

        loadBrightness();
    }

    /**
     * Finds the header views and the reply container, then routes the back, reply and like taps to
     * onClick.
     */
    private void applyBrightness() {

        avatarView = (RoundedImageView) findViewById(R.id.act_commenddetails_rivicon);
        nicknameView = (TextView) findViewById(R.id.act_commenddetails_tvnickname);
        timeView = (TextView) findViewById(R.id.act_commenddetails_tvtime);
        contentView = (TextView) findViewById(R.id.act_commenddetails_tvcontent);
        likeIcon = (ImageView) findViewById(R.id.act_commenddetails_ivlike);
        likeCountView = (TextView) findViewById(R.id.act_commenddetails_tvlikenum);
        commentButton = (RoundTextView) findViewById(R.id.act_commenddetails_rtvpinglun);
        likeLayout = (LinearLayout) findViewById(R.id.act_commenddetails_layoutlike);
        replyContainer = (RoundLinearLayout) findViewById(R.id.haha);
        backLayout = (LinearLayout) findViewById(R.id.act_commenddetails_layoutback);

        // This button replies to the top comment itself through onClick, passing -1 as the reply id.
        commentButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);


    }

    /**
     * Reads the intent extras: the serialized comment list, the index of the shown comment and the
     * news id. It then fills the header from that entry and starts the first reply load.
     */
    private void loadBrightness() {
        position = getIntent().getIntExtra("position", -1);
        newsId = getIntent().getLongExtra("newsid", -1);
        registrationId = UmengRegistrar.getRegistrationId(this);
        commentList = (List<DetailCommendEntity>) getIntent().getSerializableExtra("list");
        commentId = commentList.get(position).commentid;
        userId = AppHelper.getUserId(this);

        // The application context is used for the image load rather than the activity.
        Glide.
                with(getApplicationContext()).
                load(commentList.get(position).avatar).
                into(avatarView);
        nicknameView.setText(commentList.get(position).nickname);
        timeView.setText(commentList.get(position).createtime);
        likeCount = commentList.get(position).ups;
        likeCountView.setText(likeCount + "");
        contentView.setText(commentList.get(position).contents);
        hasUp = commentList.get(position).hasup;
        // Called after hasUp is set so the icon matches the liked state passed in.
        updateLike();

        // Requests go to the "News/" path, which saveComment and the like calls also use.
        retrofit = AppHelper.getRetrofit(this, "News/", 1, false);
        api = retrofit.create(ApiService.class);
        loadComments(0);
    }

    /**
     * ② 加载评论列表
     *
     * @param pageNum ：页码
     */
    private void loadComments(int pageNum) {
        // With pageNum 0 the first argument is 0, otherwise parentCommentId. The second argument
        // is always the shown comment's id.
        api.getPageReplyComment(
                pageNum == 0 ? 0 : parentCommentId,
                commentId
        )
                .enqueue(new Callback<ApiResult<List<DetailCommendEntity>>>() {
                    @Override
                    public void onResponse(
                            Call<ApiResult<List<DetailCommendEntity>>> call,
                            final Response<ApiResult<List<DetailCommendEntity>>> response
                    ) {

                        // Non-200 or unsuccessful responses leave the current rows in place.
                        if (response.code() != 200) return;
                        if (!(response.body().isSuccess)) return;
                        // Existing rows are cleared first, so the reload after a new reply does
                        // not add the same replies again.
                        replyContainer.removeAllViews();
                        //遍历得到所有的回复
                        for (int i = 0; i < response.body().data.size(); i++) {
                            //将该回复的评论内容显示出来
                            final RoundTextView textView = new RoundTextView(CommendDetailsActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                            // A non-empty replytonickname3 gives "A回复B: text", with both names in
                            // color_1 and the rest in color_2. Otherwise the row reads "A: text".
                            if (response.body().data.get(i).replytonickname3 != null && !response.body().data.get(i).replytonickname3.equals("")) {
                                List<Span> list = new ArrayList<>();
                                list.add(new Span.Builder(response.body().data.get(i).replytonickname).
                                        foregroundColor(ContextCompat.getColor(CommendDetailsActivity.this, R.color.color_1)).
                                        build());
                                list.add(new Span.Builder("回复").
                                        foregroundColor(ContextCompat.getColor(CommendDetailsActivity.this, R.color.color_2)).
                                        build());
                                list.add(new Span.Builder(response.body().data.get(i).replytonickname3 + ": ").
                                        foregroundColor(ContextCompat.getColor(CommendDetailsActivity.this, R.color.color_1)).
                                        build());
                                list.add(new Span.Builder(response.body().data.get(i).contents).
                                        foregroundColor(ContextCompat.getColor(CommendDetailsActivity.this, R.color.color_2)).
                                        build());
                                CharSequence charSequence = Trestle.getFormattedText(list);
                                textView.setTextSize(15);
                                textView.setText(charSequence);
                            } else {
                                List<Span> list = new ArrayList<>();
                                list.add(new Span.Builder(response.body().data.get(i).replytonickname + ": ").
                                        foregroundColor(ContextCompat.getColor(CommendDetailsActivity.this, R.color.color_1)).
                                        build());
                                list.add(new Span.Builder(response.body().data.get(i).contents).
                                        foregroundColor(ContextCompat.getColor(CommendDetailsActivity.this, R.color.color_2)).
                                        build());
                                CharSequence charSequence = Trestle.getFormattedText(list);
                                textView.setTextSize(15);
                                textView.setText(charSequence);
                            }

                            textView.setFocusable(true);
                            // The loop index is copied into a final local so the click listener
                            // can read it.
                            final int itemPos = i;
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (userId != -1) {
                                        // Same rules as the header reply. The tapped reply's id
                                        // becomes the final reply id, and the top comment stays
                                        // the source.
                                        if (response.body().data.get(itemPos).creatorid != userId)
                                            //第一个参数是最终的回复ID
                                            //第二个参数是该评论ID
                                            showReplyDialog(response.body().data.get(itemPos).commentid,
                                                    commentList.get(position).commentid, 0, response.body().data.get(itemPos).replytonickname);
                                        else
                                            showToast(CommendDetailsActivity.this, "无法对自己回复", 0);
                                    } else showToast(CommendDetailsActivity.this, "请先登录", 0);
                                }
                            });
                            // Each row gets a 5 pixel top margin to separate it from the previous
                            // one.
                            params.setMargins(0, 5, 0, 0);
                            textView.setLayoutParams(params);
                            replyContainer.addView(textView);
                        }
                    }

                    // Failures are ignored, so the previous rows stay on screen.
                    @Override
                    public void onFailure(Call<ApiResult<List<DetailCommendEntity>>> call, Throwable t) {
                    }
                });

    }

    /**
     * ③ 弹出回复Dialog
     *
     * @param replyCommentId :回复在回复的评论ID
     * @param sourceCommentId：回复的评论ID
     * @param itemPos        :未使用
     */
    private void showReplyDialog(final long replyCommentId, final long sourceCommentId, final int itemPos, String nickname) {
        // An empty nickname gives the generic prompt; otherwise the hint names the person being
        // answered.
        String hint = "".equals(nickname) ? "优质评论将会被优先展示" : "回复:  " + nickname;
        // unsentText pre-fills the dialog, so a draft kept from an earlier dialog reappears.
        PingLunDialog dialog = new PingLunDialog(hint, this, "评论", unsentText);
        dialog.setOnConfirmListener(new PingLunDialog.CommentListener() {

            @Override
            public void OnConfirm(final String str) {
                // Sends the text, the user id, a constant 1, the device's local IP, the news id,
                // the final reply id (-1 for the top comment) and the source comment id.
                api.saveComment(
                        str,
                        userId,
                        1,
                        NetworkUtils.getLocalIpAddress(CommendDetailsActivity.this),
                        newsId,
                        replyCommentId,
                        sourceCommentId
                ).enqueue(new Callback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                        // On success the draft is cleared and the reply list is rebuilt with
                        // loadComments(0).
                        if (response.code() == 200 && response.body().isSuccess) {
                            unsentText = "";
                            showToast(CommendDetailsActivity.this, "评论成功");
                            loadComments(0);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        Log.i(TAG, "saveComment failed", t);
                        // The typed text is kept, so reopening the dialog restores it.
                        unsentText = str;
                        showToast(CommendDetailsActivity.this, "评论失败，请检查网络");
                    }
                });
            }

            @Override
            public void UnsendText(String str) {
                unsentText = str;
            }

        });
        dialog.show();
    }

    public void updateLike() {
        // 0 shows the unliked drawable; any other value shows the liked one.
        if (hasUp == 0)
            likeIcon.setImageResource(R.drawable.artivledetails_unlike);
        else likeIcon.setImageResource(R.drawable.artivledetails_like);
    }
}
