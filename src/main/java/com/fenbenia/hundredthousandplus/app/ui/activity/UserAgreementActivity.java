/*
 * Shows the user agreement inside an embedded WebView. Views are bound first, then a "User/"
 * Retrofit service fetches the agreement URL, and on success that URL is loaded into the WebView.
 * Links tapped within the page also open in the same WebView rather than in an outside browser. A
 * back area closes the screen.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.UrlEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 描述：用户协议
 */

public class UserAgreementActivity extends BaseCompatActivity  {

    private LinearLayout layoutBack;

    private WebView webView;

    private ApiService apiService;
    private Retrofit retrofit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_useragreement);
        PushAgent.getInstance(this).onAppStart();
        // Binding must come first, since applyBrightness configures webView.
        loadBrightness();
        applyBrightness();
    }

    private void applyBrightness() {
        retrofit = AppHelper.getRetrofit(this, "User/", 1, false);
        apiService = retrofit.create(ApiService.class);
        //覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                view.loadUrl(url);
                return true;
            }
        });
        //支持javascript
        WebSettings webSettings = webView.getSettings();
        // Wide viewport with overview mode lets the page use its own declared width and start
        // zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
        // Lets page scripts open windows through window.open without a user tap.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        // The agreement URL comes from the server, so the WebView stays blank until a successful
        // reply. On failure a log line is written and a toast shown.
        apiService.getUserAgreementUrl().enqueue(new Callback<ApiResult<UrlEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<UrlEntity>> call, Response<ApiResult<UrlEntity>> response) {
                if(response.code() == 200 && response.body().isSuccess) {
                    webView.loadUrl(response.body().data.url);
                } else if (response.body() != null) {
                    showToast(UserAgreementActivity.this, response.body().errorMessage);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<UrlEntity>> call, Throwable t) {
                Log.i("UserAgreementActivity", String.valueOf(t.getMessage()));
                // The WebView stays empty after this toast, and the screen stays open until the
                // user goes back.
                showToast(UserAgreementActivity.this, "网络请求失败，请稍后重试");
            }
        });
    }

    private void loadBrightness() {
        layoutBack = (LinearLayout) findViewById(R.id.common_hand_layoutback);
        webView = (WebView) findViewById(R.id.act_useragreement_wbcontent);
        // The back area only closes the screen; the WebView's own page history is not used for
        // going back.
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    String getPageName() {
        return "";
    }
}
