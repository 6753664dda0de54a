/*
 * Shows the invitation-process page in a WebView whose address comes from the server. onCreate
 * sets the layout and then calls applyBrightness. That method binds the back button, configures
 * the WebView, asks getInviteFlowUrl on the "User/" API for the page address and loads it when the
 * call succeeds.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.UrlEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class InviteProcessActivity extends BaseCompatActivity implements View.OnClickListener {

    private View backLayout;

    private WebView webView;

    @Override
    String getPageName() {
        return "邀请流程";
    }

    private Retrofit retrofit;

    private ApiService api;

    /**
     * View lookups here depend on setContentView having already run in onCreate.
     */
    private void applyBrightness() {

        backLayout =  findViewById(R.id.act_inviterprocess_layoutback);
        webView = (WebView) findViewById(R.id.act_inviteprocess_wb);

        backLayout.setOnClickListener(this);


        retrofit = AppHelper.getRetrofit(this, "User/", 1, false);
        api = retrofit.create(ApiService.class);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//当需要从一个网页跳到另一个网页时，目标网页仍然在当前WebView中显示，而不是打开系统浏览器
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        // Wide viewport plus overview mode scale the page to the screen width, and JavaScript is
        // enabled so scripted pages work.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);

      // The request is sent after the WebView is configured, so the loaded page gets these
      // settings and stays in this view.
      api.getInviteFlowUrl().enqueue(new Callback<ApiResult<UrlEntity>>() {
        @Override
        public void onResponse(Call<ApiResult<UrlEntity>> call, Response<ApiResult<UrlEntity>> response) {
          // A non-200 status does nothing; an unsuccessful body shows the server's errorMessage;
          // only a successful one loads the URL.
          if(response.code() == 200) {
            if(response.body().isSuccess) {
              webView.loadUrl(response.body().data.url);
            }else {
              showToast(InviteProcessActivity.this, response.body().errorMessage);
            }
          }
        }

        @Override
        public void onFailure(Call<ApiResult<UrlEntity>> call, Throwable t) {
          showToast(InviteProcessActivity.this, "网络请求失败，请稍后重试");
        }
      });
    }


    @Override
    public void onClick(View view) {
        // The back row is the only view that uses this listener.
        switch(view.getId()) {
            case R.id.act_inviterprocess_layoutback:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_inviteprocess);
        PushAgent.getInstance(this).onAppStart();
        applyBrightness();
    }
}
