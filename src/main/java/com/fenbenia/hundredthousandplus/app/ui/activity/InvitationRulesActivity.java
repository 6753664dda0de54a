/*
 * Shows the invitation rules page in a WebView. onCreate wires up the back button, configures the
 * WebView, asks the server for the rules page URL and loads it once the response arrives.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.UrlEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class InvitationRulesActivity extends BaseCompatActivity{
    private LinearLayout backLayout;
    private WebView webView;
    private Retrofit retrofit;
    private ApiService inviteApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invitationrules);
        backLayout=(LinearLayout)findViewById(R.id.act_invitationRules_layoutBack);
        webView=(WebView)findViewById(R.id.act_invitactionrules_wb);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Builds the API client in the same way as the other invitation screens.
        retrofit = AppHelper.getRetrofit(this, "User/", 1, false);
        inviteApi = retrofit.create(ApiService.class);
        // Every link is loaded in this same WebView, and the method returns true, so navigation
        // stays inside the screen instead of opening a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        // Wide viewport together with overview mode fits the page width to the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Turns on JavaScript for the loaded page and lets its script open windows without a user
        // gesture.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        Call<ApiResult<UrlEntity>> call= inviteApi.getInviteRuleUrl();
        call.enqueue(new Callback<ApiResult<UrlEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<UrlEntity>> call, Response<ApiResult<UrlEntity>> response) {
                // A non-200 code falls through with no message and no page load.
                if(response.code()==200){
                    if (response.body().isSuccess){
                        webView.loadUrl(response.body().data.url);
                    }else {
                        // A server-side failure shows its errorMessage. A network failure in
                        // onFailure shows a toast, and the WebView stays blank.
                        showToast(InvitationRulesActivity.this, response.body().errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult<UrlEntity>> call, Throwable t) {
                showToast(InvitationRulesActivity.this, "网络请求失败，请稍后重试");
            }
        });
    }


    @Override
    String getPageName() {
        return "";
    }
}
