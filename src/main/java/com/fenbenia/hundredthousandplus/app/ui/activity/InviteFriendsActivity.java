/*
 * Shows the signed-in user's avatar and invite code from the "userinfo" preferences, and lets them
 * copy that code, submit an inviter's code once, and share an invitation link. onCreate sets the
 * layout and starts ShareSDK, then loadBrightness binds the views and applyBrightness creates the
 * API client, fills in the stored values and routes every click to onClick. The setup order
 * matters because applyBrightness writes to views that loadBrightness looks up. A code accepted by
 * updateInviteCode is saved under "frominvitecode", which keeps the entry row hidden on later
 * visits. Sharing opens InvitationDialog, fetches share content with getForwardInvite and hands it
 * to the chosen ShareSDK platform.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

import com.bumptech.glide.Glide;
import com.flyco.roundview.RoundTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.GetShareEntity;
import com.fenbenia.hundredthousandplus.app.ui.dialog.InvitationDialog;
import com.fenbenia.hundredthousandplus.app.ui.dialog.LoadingDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ValidateUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class InviteFriendsActivity extends BaseCompatActivity implements View.OnClickListener{

    /**
     * Created in applyBrightness against the "User/" path, and shared by the code submission and
     * the share request.
     */
    private ApiService api;

    /**
     * Rebuilt from the server response on every successful share request, so each share uses
     * freshly fetched content.
     */
    private Platform.ShareParams shareParams;

    private Retrofit retrofit;

    private SharedPreferences prefs;

    private String inviteCode;

    /**
     * Read once during setup; showInviteDialog treats -1 as no signed-in user and opens the login
     * screen instead of requesting share content.
     */
    private long userId;

    private String avatarUrl;

    private String nickname;

    private View backLayout, rewardLayout, processLayout , codeLayout,shareLayout;

    private LinearLayout rightLayout;

    private EditText codeEdit;

    private RoundedImageView avatarImage;

    private TextView inviteCodeText, confirmText;

    private RoundTextView copyButton;

    @Override
    String getPageName() {
        return "邀请好友";
    }

    /**
     * Only looks up views; it must run before applyBrightness, which sets text and listeners on
     * them.
     */
    private void loadBrightness() {
        avatarImage = (RoundedImageView) findViewById(R.id.act_inviterfriends_rivicon);

        backLayout =  findViewById(R.id.act_inviterfriends_layoutback);
        inviteCodeText = (TextView) findViewById(R.id.act_inviterfriends_tvInvitationCode);
        confirmText = (TextView) findViewById(R.id.act_inviterfriends_tvconfirm);
        copyButton = (RoundTextView) findViewById(R.id.act_inviterfriends_rtvcopy);
        codeLayout = findViewById(R.id.act_inviterfriends_rLayoutcode);
        codeEdit = (EditText) findViewById(R.id.act_inviterfriends_etcode);
        processLayout = findViewById(R.id.act_inviterfriends_rLayoutprocess);
        shareLayout = findViewById(R.id.act_inviteFriends_rLayoutShare);
        rewardLayout = findViewById(R.id.act_inviterfriends_rLayoutreward);

        rightLayout = (LinearLayout) findViewById(R.id.act_inviterfriends_layoutright);
    }

    private void applyBrightness() {

        retrofit = AppHelper.getRetrofit(this, "User/", 1, false);
        api = retrofit.create(ApiService.class);

        userId = AppHelper.getUserId(this);

        prefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

        // Missing keys default to an empty string, so Glide gets an empty path and the invite code
        // text is blank.
        avatarUrl = prefs.getString("avatar", "");
        nickname = prefs.getString("nickname", "");

        //加载头像
        Glide.with(getApplicationContext()).load(avatarUrl).into(avatarImage);



        inviteCode = prefs.getString("invitecode", "");
        inviteCodeText.setText(inviteCode);

        // The entry row is shown only while no inviter code is stored. Once the server accepts a
        // code, onClick saves it under this key, so the row stays hidden on later visits.
        if(prefs.getString("frominvitecode", "").equals("")){
            codeLayout.setVisibility(View.VISIBLE);
        }else{
            codeLayout.setVisibility(View.GONE);
        }

        // All seven views share this listener, and onClick tells them apart by view id.
        backLayout.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        processLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        rewardLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

    }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.act_inviterfriends_layoutback://返回键
        finish();
        break;
      case R.id.act_inviterfriends_rtvcopy://复制邀请码
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the displayed text, which applyBrightness set from the stored invite code.
        cmb.setText(inviteCodeText.getText().toString());
        showToast(this, "复制成功");
        break;
      case R.id.act_inviterfriends_tvconfirm://提交邀请码
        // The keyboard is hidden before any check, so it closes on every outcome.
        NetworkUtils.hideSoftKeybord(InviteFriendsActivity.this);
        if (NetworkUtils.isNetworkAvailable(InviteFriendsActivity.this)) {
          String checkCode = codeEdit.getText().toString();
          // The pattern also matches an empty string, so the separate non-empty test is what
          // rejects blank input. For example, "AB12" passes, while "AB-12" or "" gets the format
          // toast.
          if (!checkCode.equals("") && ValidateUtils.test(checkCode, "[0-9a-zA-Z]*")) {
            // Entering your own displayed code is rejected here, before any request is sent.
            if (codeEdit.getText().toString().equals(inviteCodeText.getText().toString())) {
              showToast(InviteFriendsActivity.this, "邀请码不能与自己邀请码相同");

            } else {
              // Each callback dismisses the dialog, so it closes on acceptance, on refusal and on
              // network failure.
              final LoadingDialog loadingDialog = new LoadingDialog(InviteFriendsActivity.this);
              loadingDialog.show();
              api.updateInviteCode(AppHelper.getUserId(InviteFriendsActivity.this), codeEdit.getText().toString())
                  .enqueue(new Callback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                      loadingDialog.dismiss();
                      // A non-200 status is handled the same as isSuccess being false: both show
                      // the incorrect-code toast.
                      if (response.code() == 200) {
                        if (response.body().isSuccess) {
                          showToast(InviteFriendsActivity.this, "成功被邀请");
                          codeLayout.setVisibility(View.GONE);

                          //保存
                          SharedPreferences.Editor editor = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
                          editor.putString("frominvitecode", codeEdit.getText().toString());
                          editor.commit();
                        } else {
                          showToast(InviteFriendsActivity.this, "邀请码不正确");
                        }

                      } else {
                        showToast(InviteFriendsActivity.this, "邀请码不正确");
                      }
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                      loadingDialog.dismiss();
                      showToast(InviteFriendsActivity.this, "网络不可用，请检查网络");
                    }
                  });
            }

          } else {
            showToast(InviteFriendsActivity.this, "邀请码格式不正确");
          }

        } else {
          showToast(InviteFriendsActivity.this, "网络不可用，请检查网络");
        }
        break;
      case R.id.act_inviterfriends_rLayoutprocess://进入邀请流程
        startActivity(new Intent(InviteFriendsActivity.this, InviteProcessActivity.class));
        break;
      case R.id.act_inviterfriends_rLayoutreward://邀请奖励
        // Passes the avatar URL, nickname and invite code loaded during setup as extras.
        Intent i = new Intent(InviteFriendsActivity.this,InvitationAwardActivity.class);
        i.putExtra("imgurl", avatarUrl);
        i.putExtra("nickname", nickname);
        i.putExtra("invitecode", inviteCode);
        startActivity(i);
        break;
      case R.id.act_inviteFriends_rLayoutShare://分享
        // Network is checked before the dialog opens; the share request itself also reports
        // failure in onFailure.
        if(!NetworkUtils.isNetworkAvailable(this)) {
          showToast(InviteFriendsActivity.this,"无网络连接");
        }else {
          showInviteDialog();
        }
        break;
      case R.id.act_inviterfriends_layoutright://邀请规则
        startActivity(new Intent(InviteFriendsActivity.this,InvitationRulesActivity.class));
        break;
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_invitefriends);
    PushAgent.getInstance(this).onAppStart();
    // ShareSDK is started here, before any ShareSDK.getPlatform call made from the share dialog.
    ShareSDK.initSDK(this);
    loadBrightness();
    applyBrightness();
  }

  /**
   * Each tap on a dialog option starts its own getForwardInvite request, so the share content is
   * fetched per share rather than cached.
   */
  private void showInviteDialog(){

    InvitationDialog invitationDialog = new InvitationDialog(InviteFriendsActivity.this);
    invitationDialog.setOnConfirmListener(new InvitationDialog.ShareListener() {
      @Override
      public void OnConfirm(final int type) {
        // With no user id the share request is skipped and the login screen opens instead.
        if (userId != -1){
          api.getForwardInvite(userId).enqueue(new Callback<ApiResult<GetShareEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<GetShareEntity>> call, Response<ApiResult<GetShareEntity>> response) {
              if (response.code() == 200) {
                if (response.body().isSuccess) {
                  // Shared as a webpage card, with the same URL used as both the link and the
                  // title link.
                  shareParams = new Platform.ShareParams();
                  shareParams.setTitle(response.body().data.title);
                  shareParams.setText(response.body().data.summary);
                  shareParams.setImageUrl(response.body().data.imageurl);
                  shareParams.setUrl(response.body().data.url);
                  shareParams.setShareType(Platform.SHARE_WEBPAGE);
                  shareParams.setTitleUrl(response.body().data.url);
                  Platform platform = null;
                  // Cleared only when the WeChat client check fails; that skips the share call
                  // below.
                  boolean isin = true;
                  // 0 is WeChat friends, 1 WeChat Moments, 2 QQ, 3 QZone and 4 Sina Weibo. Only
                  // WeChat is checked for an installed client.
                  switch (type) {
                    case 0:
                      platform = ShareSDK.getPlatform(InviteFriendsActivity.this, Wechat.NAME);
                      if(!platform.isClientValid()){
                        System.out.println("没有安装了微信");
                        showToast(InviteFriendsActivity.this, "没有安装微信");
                        isin=false;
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
                      break;
                  }
                  if(isin){
                    // The listener is attached before share() so the result of this share reaches
                    // it and shows a toast.
                    platform.setPlatformActionListener(new PlatformActionListener() {
                      @Override
                      public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        showToast(InviteFriendsActivity.this,"分享成功");
                      }

                      @Override
                      public void onError(Platform platform, int i, Throwable throwable) {
                        showToast(InviteFriendsActivity.this,"分享失败");
                      }

                      @Override
                      public void onCancel(Platform platform, int i) {
                        showToast(InviteFriendsActivity.this,"分享取消");
                      }
                    });
                    platform.share(shareParams);
                  }
                }
              }
            }

            @Override
            public void onFailure(Call<ApiResult<GetShareEntity>> call, Throwable t) {
              showToast(InviteFriendsActivity.this,"分享失败");
            }
          });
        }else {
          startActivity(new Intent(InviteFriendsActivity.this, LoginAndRegisterActivity.class));
        }

      }
    });
    invitationDialog.show();
  }


}
