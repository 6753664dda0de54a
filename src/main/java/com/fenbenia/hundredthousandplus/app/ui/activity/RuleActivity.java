/*
 * Shows the rules page by asking the "User/" API for a URL and loading it in a WebView. onCreate
 * binds the title, the WebView and the back bar, sets the title, and then calls applyBrightness.
 * That method configures the WebView before starting the request, so the settings are in place
 * when the URL loads.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class RuleActivity extends BaseCompatActivity {

    private LinearLayout backLayout;
    private Retrofit retrofit;
    private ApiService api;
    private WebView webView;
    private TextView titleView;

    private void applyBrightness() {
        retrofit = AppHelper.getRetrofit(this ,"User/" , 1,false);
        api  = retrofit.create(ApiService.class);
        // Returning true after loadUrl keeps followed links inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        WebSettings settings = webView.getSettings();

        //设置WebView属性，能够执行Javascript脚本
        settings.setUseWideViewPort(true);
        // Wide viewport together with overview mode scales the page to the screen width.
        // JavaScript is enabled and may open windows on its own.
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);

        api.getRuleUrl().enqueue(new Callback<ApiResult<UrlEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<UrlEntity>> call, Response<ApiResult<UrlEntity>> response) {
                // The page loads only on HTTP 200 with isSuccess. Otherwise the server's error
                // message is shown, and a network failure shows a toast.
                if (response.code() == 200 && response.body().isSuccess) {
                     webView.loadUrl(response.body().data.url);
                } else if (response.body() != null) {
                    showToast(RuleActivity.this,response.body().errorMessage);
                }
            }

            // Any transport error shows one generic toast, and the WebView stays blank.
            @Override
            public void onFailure(Call<ApiResult<UrlEntity>> call, Throwable t) {
                showToast(RuleActivity.this, "网络请求失败，请稍后重试");
            }
        });
    }

    @Override
    String getPageName() {
        // This screen reports an empty page name.
        return "";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rule);
        PushAgent.getInstance(this).onAppStart();
        titleView = (TextView)findViewById(R.id.common_titlebar_tvtitle);
        webView = (WebView)findViewById(R.id.act_rule_wbcontent);
        backLayout = (LinearLayout) findViewById(R.id.common_titlebar_layoutback);
        // The back bar only finishes the activity.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("规则说明");
        applyBrightness();
    }
}
