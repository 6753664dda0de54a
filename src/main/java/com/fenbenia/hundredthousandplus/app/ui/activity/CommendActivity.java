/*
 * Lists the comments of one news item and lets the user post a top-level comment or a reply.
 * onCreate binds the views, then applyBrightness reads the news id, builds the Retrofit service,
 * gets the Umeng push registration id, attaches the adapter and calls loadBrightness to fetch the
 * first page of comments. Replies started from the adapter come back through OnConfirm into
 * showCommentDialog, the same path the comment button uses. A successful post is inserted into the
 * local comments list and handed to the adapter without a refetch. Text left unsent in the dialog
 * is kept in draftText for the next dialog.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.DetailCommendEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.CommendAdapter;
import com.fenbenia.hundredthousandplus.app.ui.dialog.PingLunDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.IpUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CommendActivity extends BaseCompatActivity implements View.OnClickListener,CommendAdapter.OnConfirmListener {

    private static final String TAG = "CommendActivity";

    private LinearLayout backLayout;
    private RoundTextView commentButton;
    private ListView listView;
    private ProgressBar errorProgress;
    private TextView errorText;

    /**
     * Starts as the list given to the adapter's constructor. A successful load replaces it with
     * the server list, and local posts are inserted into whichever list it holds.
     */
    private List<DetailCommendEntity> comments = new ArrayList<>();
    private CommendAdapter adapter;
    private Retrofit retrofit;
    private ApiService commentService;
    private String  registrationId;
    /**
     * -1 when the intent carries no newsid extra.
     */
    private long newsId;
    /**
     * -1 blocks the comment button with a toast instead of the dialog.
     */
    private long userId;
    /**
     * commentid of the last comment in the loaded page; stays 0 when the page is empty.
     */
    private long lastCommentId;
    private LinearLayout noDataLayout;

    // text typed into the dialog but not yet sent
    private String draftText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_commend_layoutback:
                finish();
                break;
            case R.id.act_commend_rtvpinglun:
                if(userId !=-1){
                    // -1, -1, -1 and an empty name mark a top-level comment with the default hint.
                    showCommentDialog(-1,-1,-1,"");
                } else {
                    showToast(this,"请先登录", 0);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commend);
        PushAgent.getInstance(this).onAppStart();
        // Must run first: applyBrightness sets the adapter on listView, and loadBrightness writes
        // to the error views found here.
        initViews();
        applyBrightness();

    }

    /**
     * commentid and replyid are sent with the post. Both -1 makes a top-level comment; otherwise
     * the reply goes under comments[viewposition]. draftText prefills the dialog.
     */
    private void showCommentDialog(final long commentid, final long replyid, final int viewposition, final String replyname) {

        final  PingLunDialog pingLunDialog = new PingLunDialog( "".equals(replyname) ?"优质评论将会被优先展示" :  "回复:  "+ replyname, this ,"评论" ,draftText);

        pingLunDialog.setOnConfirmListener(new PingLunDialog.CommentListener() {
            @Override
            public void OnConfirm(final String comment) {
                // Sends the local IP address and a fixed 1 with the text. The callback runs later,
                // after the dialog's confirm has returned.
                commentService.saveComment(comment, userId, 1, IpUtils.getLocalIpAddress(CommendActivity.this), newsId, commentid,replyid).enqueue(new Callback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                        if (response.code() == 200) {

                            if (response.body().isSuccess) {
                                // Cleared only on success. A non-200 or unsuccessful result keeps
                                // whatever draft was stored before.
                                draftText = "";
                                showToast(CommendActivity.this, "评论成功", 0);
                                if (adapter != null) {

                                    // Both -1 means a top-level comment: a local entry built from
                                    // the stored icon and nickname is put at the top of the list.
                                    if (commentid==-1&&replyid==-1 ) {
                                        DetailCommendEntity entity = new DetailCommendEntity();
                                        entity.creatorid = userId;
                                        entity.avatar = AppHelper.getIcon(CommendActivity.this);
                                        entity.nickname = AppHelper.getNickName(CommendActivity.this);
                                        entity.contents = comment;
                                        comments.add(0, entity);
                                    } else {
                                        // Reply path: the parent's replylist is created on the
                                        // first reply, so later replies share it.
                                        List<DetailCommendEntity> replylist = comments.get(viewposition).replylist;
                                        if (replylist == null) {
                                            replylist = new ArrayList<DetailCommendEntity>();
                                            comments.get(viewposition).replylist = replylist;
                                        }
                                        DetailCommendEntity entity = new DetailCommendEntity();
                                        entity.creatorid = userId;
                                        entity.avatar = AppHelper.getIcon(CommendActivity.this);
                                        entity.contents = comment;
                                        entity.replytonickname = AppHelper.getNickName(CommendActivity.this);

                                        // Example: commentid -1 with replyid 5 leaves
                                        // replytonickname3 empty, while commentid 7 copies the
                                        // parent's replytonickname.
                                        if (commentid == -1 && replyid != 0) {
                                            entity.replytonickname3 = "";
                                        } else {
                                            entity.replytonickname3 = comments.get(viewposition).replytonickname;
                                        }
                                        replylist.add(0, entity);

                                    }
                                    // The whole list is passed again so the adapter shows the new
                                    // entry without reloading.
                                    adapter.AddCommendDate(comments);
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        showToast(CommendActivity.this, R.string.request_failure);
                        Log.i(TAG, String.valueOf(t.getMessage()));
                        // The sent text becomes the draft, so the next dialog opens with it.
                        draftText = comment;
                    }
                });
            }

            @Override
            public void UnsendText(String text) {
                // Text from a dialog closed without sending, used as the next dialog's prefill.
                draftText = text;
            }
        });

        pingLunDialog.show();
    }

    /**
     * Gives the adapter the list plus the user, news and registration ids, and registers this
     * activity for reply clicks before redrawing.
     */
    private void bindComments(List<DetailCommendEntity> comments) {
        adapter.setData(comments, userId, newsId, registrationId);
        adapter.setOnConfirmListener(this);
        adapter.notifyDataSetChanged();
    }

    private void applyBrightness() {

        newsId = this.getIntent().getLongExtra("newsid", -1);
        userId = AppHelper.getUserId(this);

        retrofit = AppHelper.getRetrofit(this, "News/",1, false);
        commentService = retrofit.create(ApiService.class);

        PushAgent mPushAgent = PushAgent.getInstance(this);

        // The registration id is read only after the agent is put in debug mode and enabled.
        mPushAgent.setDebugMode(true);
        mPushAgent.enable();
        registrationId = mPushAgent.getRegistrationId();

        adapter = new CommendAdapter(getApplicationContext(), comments);
        noDataLayout = (LinearLayout) findViewById(R.id.act_commend_layoutnodata);

        // The adapter reports whether its list is empty, and an empty list swaps the ListView for
        // the no-data layout.
        adapter.setOnListViewIsNull(new CommendAdapter.OnEmptyListener() {
            @Override
            public void isNull(boolean isNull) {
                listView.setVisibility(isNull ? View.GONE : View.VISIBLE);
                noDataLayout.setVisibility(isNull ? View.VISIBLE : View.GONE);
            }
        });

        listView.setAdapter(adapter);


        loadBrightness();

    }

    private void loadBrightness() {
        // Offline: shows the no-data drawable and message and sends no request. This method is
        // called only from applyBrightness, so no retry follows.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(this, R.string.network_error);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.network_error);
            errorProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.pagenodata));
            return;
        } else {
            errorText.setVisibility(View.GONE);
            errorProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading));
        }

        // 0 as the last argument requests the first page.
        commentService.getNewsPageComment(registrationId,newsId,0l).enqueue(new Callback<ApiResult<List<DetailCommendEntity>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<DetailCommendEntity>>> call, Response<ApiResult<List<DetailCommendEntity>>> response) {
                if (response.code() == 200) {
                    if (response.body().isSuccess) {
                        // Replaces the field with the same list bindComments gives the adapter, so
                        // later local inserts appear in what is shown.
                        comments = response.body().data;
                        if (response.body().data.size() > 0) {
                            lastCommentId = response.body().data.get(response.body().data.size() - 1).commentid;
                        }
                        bindComments(response.body().data);
                        return;
                    }
                }
                // Reached for non-200 codes and unsuccessful results; the early return above skips
                // it on success.
                showToast(CommendActivity.this, R.string.request_failure);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(R.string.request_failure);
                errorProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.pagenodata));
            }

            @Override
            public void onFailure(Call<ApiResult<List<DetailCommendEntity>>> call, Throwable t) {
                showToast(CommendActivity.this, R.string.request_failure);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(R.string.request_failure);
                errorProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.pagenodata));
            }
        });
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.act_commend_layoutback);
        listView = (ListView) findViewById(R.id.act_commend_lv);
        commentButton = (RoundTextView) findViewById(R.id.act_commend_rtvpinglun);
        errorText = (TextView) findViewById(R.id.act_commend_tvError);
        errorProgress = (ProgressBar) findViewById(R.id.act_commend_pbError);

        backLayout.setOnClickListener(this);
        commentButton.setOnClickListener(this);
    }

    @Override
    String getPageName() {
        return "全部评论";
    }

    @Override
    public void OnConfirm(long commentid, long responseid, int viewposition, String replyname) {
        showCommentDialog(commentid,responseid,viewposition,replyname);
    }
}
