/*
 * Shows the signed-in user's invitation progress and reward tiers, and lets them share an
 * invitation page. onCreate binds the views in initViews and then calls applyBrightness, which
 * reads the avatar URL, nickname and invite code from the starting intent, builds the API client
 * and calls loadBrightness. loadBrightness fetches the invite details asynchronously, animates the
 * progress bar up to the invited count, marks the reached tiers, adds up their amounts and fills
 * the list. Every click goes through onClick: back closes the screen, the share area opens a
 * dialog whose chosen type starts a second request for share content and then a share through
 * ShareSDK, and the success text opens the invited-friends screen.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.GetShareEntity;
import com.fenbenia.hundredthousandplus.app.bean.InvitationAwardEntity;
import com.fenbenia.hundredthousandplus.app.bean.InviteSettingEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.InviteAwardAdapter;
import com.fenbenia.hundredthousandplus.app.ui.dialog.InvitationDialog;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class InvitationAwardActivity extends BaseCompatActivity implements View.OnClickListener {

    private LinearLayout backLayout, shareLayout;
    private RoundedImageView iconImage;
    private TextView nicknameText, inviteCodeText, countText, promptText, successText, bottomText;
    private ProgressBar progressBar;
    private ListView awardList;
    /**
     * Created in applyBrightness. They must exist before loadBrightness runs and before any share
     * tap, since both send requests through inviteApi.
     */
    private Retrofit retrofit;
    private ApiService inviteApi;
    /**
     * Read once at creation. The share path treats -1 as a guest and sends that user to the login
     * screen instead of sharing.
     */
    private long userId;
    private String imageUrl, nickname, inviteCode;
    /**
     * All three start at the field default 0. totalReward is only ever added to, in
     * loadBrightness, and remainingInvites stays 0 when every tier has been reached.
     */
    private int inviteNumber, totalReward, remainingInvites;//已邀请人数，数据总奖励金额，邀请多少人有奖励
    private InviteAwardAdapter adapter;
    /**
     * Rebuilt from the server's share content on each successful share response.
     */
    private Platform.ShareParams shareParams;

    private static final String TAG = "InvitationAwardActivity";

    /**
    * 初始化默认数据
    * */
    private void applyBrightness() {
        retrofit = AppHelper.getRetrofit(this, "User/", 1, false);
        inviteApi = retrofit.create(ApiService.class);
        userId = AppHelper.getUserId(this);
        // These extra keys must match the ones the starting screen puts. "imgurl" and "nickname"
        // are passed on again to InvitationSuccessActivity.
        imageUrl = getIntent().getStringExtra("imgurl");
        nickname = getIntent().getStringExtra("nickname");
        inviteCode = getIntent().getStringExtra("invitecode");

        nicknameText.setText(nickname);
        inviteCodeText.setText(inviteCode);
        // Glide is given the application context, so the image request is not bound to this
        // activity's lifecycle.
        Glide.with(getApplicationContext()).load(imageUrl).into(iconImage);
        // Runs last because it needs inviteApi and userId, which are set above.
        loadBrightness();
    }

    private void loadBrightness() {
        Call<ApiResult<InvitationAwardEntity>> call = inviteApi.getInviteDetail(userId);

        call.enqueue(new Callback<ApiResult<InvitationAwardEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<InvitationAwardEntity>> call, Response<ApiResult<InvitationAwardEntity>> response) {
                // The UI changes only for HTTP 200 with isSuccess set. Any other code or a false
                // flag leaves the views as the layout defines them.
                if (response.code() == 200) {
                    if (response.body().isSuccess) {
                        inviteNumber = response.body().data.number;//初始化已邀请人数
                        // Animates the bar's progress from 0 up to the invited count. The text
                        // below uses 500 as the target.
                        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 0, inviteNumber);//进度条动画
                        // The duration scales with the count: 2000 ms at 500 invites. For example,
                        // 125 invites gives 2000 × 0.25 = 500 ms, 0 invites gives 0 ms, and counts
                        // above 500 run for longer than 2 s.
                        anim.setDuration((long) (2000 * (inviteNumber / 500.0f)));
                        anim.setInterpolator(new AccelerateInterpolator());
                        anim.start();//初始化进度条进度
                        countText.setText(inviteNumber + "/500");//初始化数量
                        List<InviteSettingEntity> list = response.body().data.invitesettinglist;//list列表奖励

                        // Walks the tiers in list order and stops at the first tier not yet
                        // reached. For example, with tiers of qty 5/10/20 paying 1/2/5 and 12
                        // invites, the first two are marked and add 3 to totalReward, and the
                        // third gives remainingInvites = 20 − 12 = 8. Tiers after the stopping
                        // point are not touched by this loop.
                        for (int i = 0; i < list.size(); i++) {
                            if (inviteNumber >= list.get(i).qty){//比较邀请多少人有奖励
                                list.get(i).isture = true;
                            }else {
                                list.get(i).isture = false;
                            }
                            if (!list.get(i).isture) {
                                remainingInvites = list.get(i).qty - inviteNumber;//初始化还需邀请多少人有一级奖励
                                break;
                            }
                            // Only reached tiers get here, because the loop breaks before adding
                            // the amount of the first unreached tier.
                            totalReward +=list.get(i).amount;
                        }//总奖励（已成功的邀请奖励相加）
                        bottomText.setText("邀请奖励:￥" + totalReward);
                        // When every tier has been reached, no break happens, so this shows 0.
                        promptText.setText("距离下一级奖励还需邀请" + remainingInvites + "人");
                        // The adapter receives the list with the isture flags set above.
                        adapter = new InviteAwardAdapter(InvitationAwardActivity.this, list);
                        awardList.setAdapter(adapter);
                    }
                }
            }

            // A network failure does nothing, so the views keep their layout defaults.
            @Override
            public void onFailure(Call<ApiResult<InvitationAwardEntity>> call, Throwable t) {
                //加载失败
            }
        });
    }

    /**
    * 初始化控件
    * */
    private void initViews() {
        // Must run after setContentView, or findViewById finds nothing.
        awardList = (ListView) findViewById(R.id.act_invitactionaward_lv);
        backLayout = (LinearLayout) findViewById(R.id.act_invitactionaward_layoutback);
        shareLayout = (LinearLayout) findViewById(R.id.act_invitactionaward_layoutright);
        iconImage = (RoundedImageView) findViewById(R.id.act_invitactionaward_rivicon);
        nicknameText = (TextView) findViewById(R.id.act_invitactionaward_tvnickname);
        inviteCodeText = (TextView) findViewById(R.id.act_invitactionaward_tvInvitationCode);
        countText = (TextView) findViewById(R.id.act_invitactionaward_tvcount);
        promptText = (TextView) findViewById(R.id.act_invitactionaward_tvPrompt);
        successText = (TextView) findViewById(R.id.act_invitactionaward_tvsuccess);
        bottomText = (TextView) findViewById(R.id.act_invitactionaward_layoutbottom);
        progressBar = (ProgressBar) findViewById(R.id.act_invitactionaward_pb);

        // All three click targets go to this activity's onClick.
        shareLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        successText.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invitationaward);
        // Reports the app start to the Umeng push agent.
        PushAgent.getInstance(this).onAppStart();
        initViews();
        // initViews must come first, because applyBrightness writes into the views it binds.
        applyBrightness();
    }

    @Override
    String getPageName() {
        return "邀请好友奖励";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_invitactionaward_layoutback://返回键
                finish();
                break;
            case R.id.act_invitactionaward_layoutright://右上角加号
                // A new dialog is created on each tap. The type the user picks comes back in
                // OnConfirm.
                final InvitationDialog dialog = new InvitationDialog(this);
                dialog.setOnConfirmListener(new InvitationDialog.ShareListener() {

                    @Override
                    public void OnConfirm(final int type) {
                        // 判断当前用户是否是游客身份
                        if (userId != -1) {
                            // Share content is fetched again on every confirm, so each share uses
                            // the server's current title, summary, image and URL.
                            Call<ApiResult<GetShareEntity>> call = inviteApi.getForwardInvite(userId);
                            call.enqueue(new Callback<ApiResult<GetShareEntity>>() {
                                @Override
                                public void onResponse(Call<ApiResult<GetShareEntity>> call, Response<ApiResult<GetShareEntity>> response) {

                                    if (response.code() == 200) {
                                        if (response.body().isSuccess) {
                                            shareParams = new Platform.ShareParams();
                                            shareParams.setTitle(response.body().data.title);
                                            shareParams.setText(response.body().data.summary);
                                            shareParams.setImageUrl(response.body().data.imageurl);
                                            shareParams.setUrl(response.body().data.url);
                                            // Every share is sent as a webpage. The same URL is
                                            // used as both the link and the title link.
                                            shareParams.setShareType(Platform.SHARE_WEBPAGE);
                                            shareParams.setTitleUrl(response.body().data.url);
                                            Platform wechatMoments;
                                            // Only type 0 can set this to false, when the WeChat
                                            // client is not installed. In that case the toast is
                                            // shown and no share is attempted.
                                            boolean isloaded = true;
                                            // The types map as follows: 0 is WeChat chat, 1 is
                                            // WeChat Moments, 2 is QQ, 3 is QZone and 4 is Sina
                                            // Weibo. Only type 0 checks whether the client app is
                                            // installed.
                                            switch (type) {
                                                case 0:
                                                    wechatMoments = ShareSDK.getPlatform(InvitationAwardActivity.this, Wechat.NAME);
                                                    if (!wechatMoments.isClientValid()) {

                                                        isloaded = false;
                                                        System.out.println("没有安装了微信");
                                                        showToast(InvitationAwardActivity.this, "没有安装微信");
                                                    }
                                                    break;
                                                case 1:
                                                    wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                                                    break;
                                                case 2:
                                                    wechatMoments = ShareSDK.getPlatform(QQ.NAME);
                                                    break;
                                                case 3:
                                                    wechatMoments = ShareSDK.getPlatform(QZone.NAME);
                                                    break;
                                                case 4:
                                                    wechatMoments = ShareSDK.getPlatform(SinaWeibo.NAME);
                                                    // For Weibo, the summary text is replaced by the
                                                    // title followed directly by the URL.
                                                    shareParams.setText(response.body().data.title + response.body().data.url);
                                                    break;
                                                default:
                                                    wechatMoments = null;
                                                    break;
                                            }

                                            // 执行图文分享
                                            if (isloaded) {
                                                // Each share result is reported back as a toast.
                                                // Errors are also logged.
                                                wechatMoments.setPlatformActionListener(new PlatformActionListener() {
                                                    @Override
                                                    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                                                        showToast(InvitationAwardActivity.this, "分享成功");
                                                    }

                                                    @Override
                                                    public void onCancel(Platform arg0, int arg1) {
                                                        showToast(InvitationAwardActivity.this, "分享取消");
                                                    }

                                                    @Override
                                                    public void onError(Platform arg0, int arg1, Throwable arg2) {
                                                        // String.valueOf turns a null message into the text
                                                        // "null", so the log call always gets a string.
                                                        Log.i(TAG, String.valueOf(arg2.getMessage()));
                                                        showToast(InvitationAwardActivity.this, "分享失败");
                                                    }
                                                });
                                                wechatMoments.share(shareParams);
                                            }

                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ApiResult<GetShareEntity>> call, Throwable t) {
                                    showToast(InvitationAwardActivity.this, "分享失败");
                                }
                            });
                        } else {
                            // A guest is sent to login. userId on this screen was read at
                            // creation.
                            startActivity(new Intent(InvitationAwardActivity.this, LoginAndRegisterActivity.class));
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.act_invitactionaward_tvsuccess://邀请成功好友
                // Passes on the avatar and nickname that InvitationSuccessActivity reads under the
                // same keys. The invite code is not passed.
                Intent intent =new Intent(this,InvitationSuccessActivity.class);
                intent.putExtra("imgurl",imageUrl);
                intent.putExtra("nickname",nickname);
                startActivity(intent);
                break;
        }
    }

}
