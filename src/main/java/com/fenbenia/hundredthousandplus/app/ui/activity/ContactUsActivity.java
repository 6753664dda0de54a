/*
 * Shows a contact page whose address is fetched from the server and opened in an in-app WebView.
 * onCreate binds the views, then applyBrightness builds the API client, sets the back button and
 * title, configures the WebView and requests the URL. The WebView is set up before the request is
 * sent, so the page loads with those settings.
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
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.UrlEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ContactUsActivity extends BaseCompatActivity {
    private static final String TAG = "ContactUsActivity";

    private Retrofit retrofit;
    private ApiService api;

    private LinearLayout backLayout;
    private TextView titleView;
    private WebView webView;

    @Override
    String getPageName() {
        return "联系我们";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelToast();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contactus);
        PushAgent.getInstance(this).onAppStart();

        webView = (WebView) findViewById(R.id.act_contactus_wbcontent);
        backLayout = (LinearLayout) findViewById(R.id.common_titlebar_layoutback);
        titleView = (TextView) findViewById(R.id.common_titlebar_tvtitle);

        applyBrightness();
    }

    /**
     * Everything after the view lookups happens here, and the URL request goes last.
     */
    private void applyBrightness() {
        retrofit = AppHelper.getRetrofit(this, "User/", 1, false);
        api = retrofit.create(ApiService.class);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setText("联系我们");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//表示在原WebView显示，不会打开系统浏览器
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Wide viewport plus overview mode fits the page width to the screen. Scripts may run and
        // open windows by themselves.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);

        api.getContactUsUrl().enqueue(new Callback<ApiResult<UrlEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<UrlEntity>> call, Response<ApiResult<UrlEntity>> response) {
                // Only a 200 with the success flag loads the page. Any other response that has a
                // body shows its errorMessage, and one without a body shows nothing.
                if (response.code() == 200 && response.body().isSuccess) {
                    webView.loadUrl(response.body().data.url);
                } else if (response.body() != null) {
                    showToast(ContactUsActivity.this, response.body().errorMessage);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<UrlEntity>> call, Throwable t) {
                // Network or parsing failures show a generic try-again message.
                showToast(ContactUsActivity.this, "网络请求失败，请稍后重试");
            }
        });
    }
}
