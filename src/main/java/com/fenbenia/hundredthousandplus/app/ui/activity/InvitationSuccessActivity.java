/*
 * Lists the friends the user has invited. onCreate binds the views and then calls applyBrightness,
 * which reads the avatar URL and nickname extras sent by InvitationAwardActivity, shows them,
 * builds the API client and calls loadBrightness. loadBrightness fetches the invited users for
 * userId asynchronously and, on success, shows their count and fills the list. The back area is
 * the only click target.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flyco.roundview.RoundTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.InvitationAwardEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.InvitationSuccessAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 邀请好友成功页面
 */
public class InvitationSuccessActivity extends BaseCompatActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private ListView friendList;
    private TextView nicknameText;
    private RoundTextView personCountText;
    private RoundedImageView iconImage;
    private InvitationSuccessAdapter adapter;
    private Retrofit retrofit;
    private ApiService inviteApi;
    private long userId;
    private String imageUrl, nickname;
    private void applyBrightness() {
        retrofit = AppHelper.getRetrofit(this, "User/", 1, false);
        inviteApi = retrofit.create(ApiService.class);
        // Sent with the invited-users request. This screen does not check for the guest value -1.
        userId = AppHelper.getUserId(this);
        imageUrl = getIntent().getStringExtra("imgurl");
        nickname = getIntent().getStringExtra("nickname");
        nicknameText.setText(nickname);
        Glide.with(getApplicationContext()).load(imageUrl).into(iconImage);
        // Must run after the client and userId above are set.
        loadBrightness();
    }


    /**
    * 加载好友列表
    * */
    private void loadBrightness() {
        Call<ApiResult<List<InvitationAwardEntity>>> call = inviteApi.getInviteUser(userId);
        call.enqueue(new Callback<ApiResult<List<InvitationAwardEntity>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<InvitationAwardEntity>>> call, Response<ApiResult<List<InvitationAwardEntity>>> response) {
                // Only HTTP 200 with isSuccess updates the views. Other responses leave the count
                // and list empty.
                if (response.code()==200){
                    if (response.body().isSuccess){
                        // The count shown is the size of the returned list, so an empty list shows
                        // 0.
                        personCountText.setText("已邀请"+response.body().data.size()+"人");
                        // The adapter is built with the application context rather than the
                        // activity.
                        adapter=new InvitationSuccessAdapter(getApplicationContext(),response.body().data);
                        friendList.setAdapter(adapter);
                    }
                }
            }

            // A failed request does nothing, so the list stays empty and the count keeps its
            // layout text.
            @Override
            public void onFailure(Call<ApiResult<List<InvitationAwardEntity>>> call, Throwable t) {

            }
        });
    }

    /**
    * 控件初始化
    * */
    private void initViews() {
        friendList = (ListView) findViewById(R.id.act_invitactionsuccess_lv);
        iconImage = (RoundedImageView) findViewById(R.id.act_invitactionsuccess_rivicon);
        nicknameText = (TextView) findViewById(R.id.act_invitactionsuccess_tvnickname);
        personCountText = (RoundTextView) findViewById(R.id.act_invitactionsuccess_rtvperson);
        backLayout = (LinearLayout) findViewById(R.id.act_invitactionsuccess_layoutback);
        // Back is the only view wired to onClick, which finishes the screen.
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invitationsuccess);
        PushAgent.getInstance(this).onAppStart();
        initViews();
        applyBrightness();
    }

    @Override
    String getPageName() {
        return "好友邀请成功";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.act_invitactionsuccess_layoutback:
                finish();
                break;
        }
    }
}
