/*
 * Runs the launch screen. It confirms it is the task root and registers for push, then after a
 * short delay asks the version endpoint for app settings and an ad, saves them in the "userinfo"
 * preferences, and shows the ad image from an external-storage cache or from a download. Once the
 * ad appears, a stored-account login is scheduled three seconds later, or runs at once when the ad
 * button is tapped; the loginStarted flag lets only the first of these proceed. Login chooses
 * guest routing, phone/password login or third-party login3 from stored preferences, saves the
 * returned profile, then opens GuidePageActivity on first launch or MainActivity otherwise and
 * finishes. A failed version request shows a retry button that restarts the same sequence.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.flyco.roundview.RoundTextView;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.wang.avi.AVLoadingIndicatorView;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.RegisterEntity;
import com.fenbenia.hundredthousandplus.app.bean.VersionEntity;
import com.fenbenia.hundredthousandplus.app.bean.newsSection;
import com.fenbenia.hundredthousandplus.app.ui.service.CrashService;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.PrefsUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.StatusBarUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WelcomeActivity extends BaseCompatActivity {
    private ApiService userApi;
    private Retrofit versionRetrofit;
    private SharedPreferences userInfoPrefs;
    /**
     * Read from the "isfirst" preference in onCreate; 0 means the guide page has not been reached
     * yet. The login paths set the preference to 1 before opening GuidePageActivity, but this
     * field itself is not updated afterwards.
     */
    private int isFirstLaunch;
    private ImageView welcomeImage;
    private RelativeLayout adLayout;
    /**
     * Armed only by a successful version response; a tap starts login immediately instead of
     * waiting for the auto timer.
     */
    private RoundTextView adButton;
    /**
     * Retry button revealed by initAgain after a failed version request; it hides itself when a
     * retry starts and is hidden again when init succeeds.
     */
    private RoundTextView jumpAgainButton;
    private ImageView adImage;
    private TextView adText1View;
    private TextView adText2View;
    private RelativeLayout welcomeLayout;
    private Context context;
    private List<newsSection> newsSections;
    /**
     * Signed-in user id, read in applyBrightness through AppHelper. Both -1 and 0 count as no
     * signed-in user, which sends the login paths straight to navigation without a network call.
     * login3 sets it to -1 when the server rejects the stored third-party login.
     */
    private long userId;
    /**
     * Push registration id taken in onCreate and sent with both login requests.
     */
    private String registrationId;
    /**
     * Copied from the version response and forwarded to MainActivity as "showhongbao". Login only
     * ever starts from the successful version callback, so this is set by the time any login path
     * reads it.
     */
    private int showHongbao;
    /**
     * News sections from the latest successful version response that had a non-empty list. login
     * writes them back under AppHelper.NEWSSECTION when the server rejects a phone login. Stays
     * null if no response carried any sections.
     */
    private List<newsSection> cachedNewsSections;
    /**
     * Guard so only one login attempt runs. It is set when an attempt begins and cleared when a
     * request fails, a non-200 reply arrives or login3 is rejected, so a later trigger can try
     * again.
     */
    private boolean loginStarted;
    /**
     * Set only on the normal launch path in onCreate, so Finish() does nothing if the activity
     * closed early or was opened with auto=1.
     */
    public static WelcomeActivity instance;
    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Lets other screens close the welcome activity through the static instance; it does nothing
     * until onCreate has stored one.
     */
    public static void Finish() {
        if (instance != null) {
            instance.finish();
        }
    }

    /**
     * Writes a bitmap as a quality-100 JPEG into the adimage folder on external storage, creating
     * the folder if needed. The filename is the ad URL with every "/" turned into "|", the same
     * key loadAdImage looks up, so a later launch finds the cached file. A null bitmap writes
     * nothing. Write errors are printed and swallowed, and the stream is closed in finally either
     * way.
     */
    public static void SaveImage(Bitmap bmp, String filename) {
        if (bmp == null) {
            return;
        }
        File appDir = new File(Environment.getExternalStorageDirectory().getPath() + "/adimage");
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        FileOutputStream fos = null;
        try {
            // The path is built from the same external-storage root as the folder above; if the
            // folder could not be created, opening the stream throws and the error is only
            // printed.
            fos = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/adimage/" + filename);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A worker thread reads the ad image from the adimage cache or downloads it, then posts it
     * with what == 1 to a Handler created here on the calling thread, which swaps the splash image
     * for the ad layout. When hideLoadingIndicator is true, that Handler also calls
     * loginWithStoredAccount(false), which schedules the three-second auto login; init passes
     * true.
     */
    private void loadAdImage(String url, boolean hideLoadingIndicator) {
        final String adImageUrl = url;
        final boolean shouldHideLoadingIndicator = hideLoadingIndicator;
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // The spinner is shown by the retry and ad-button handlers and is hidden
                        // once an image message arrives. msg.obj may be null when both the cache
                        // and the download failed; the layout still switches and login is still
                        // scheduled.
                        if (loadingIndicator.getVisibility() == View.VISIBLE) {
                            loadingIndicator.setVisibility(View.GONE);
                        }
                        adImage.setImageBitmap((Bitmap) msg.obj);
                        welcomeImage.setVisibility(View.GONE);
                        adLayout.setVisibility(View.VISIBLE);
                        welcomeLayout.setVisibility(View.VISIBLE);
                        adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if (shouldHideLoadingIndicator)
                            loginWithStoredAccount(false);
                        break;
                }
                super.handleMessage(msg);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The Message is filled on the worker thread and handed to the Handler, whose
                // handleMessage runs on the thread that created it, so the views are only touched
                // there.
                Message m = new Message();
                m.what = 1;
                // Cache key: the URL with each "/" replaced by "|", for example "a/b/c.jpg"
                // becomes "a|b|c.jpg", matching the name SaveImage writes.
                String imgFileName = adImageUrl.replace("/", "|");
                // A missing or undecodable cached file yields null, so the image is downloaded,
                // which also stores it for next time; otherwise the cached file is decoded for
                // display.
                if (decodeLocalBitmap(Environment.getExternalStorageDirectory().getPath() + "/adimage/" + imgFileName) == null) {
                    m.obj = WelcomeActivity.getHttpBit(adImageUrl);

                } else {

                    m.obj = decodeLocalBitmap(Environment.getExternalStorageDirectory().getPath() + "/adimage/" + imgFileName);
                }
                handler.sendMessage(m);
            }
        }).start();
    }

    /**
     * Returns null when the file does not exist, cannot be decoded, or decoding throws, so callers
     * treat null as a cache miss.
     */
    private static Bitmap decodeLocalBitmap(String path) {
        Bitmap b = null;
        try {
            File f = new File(path);
            if (f.exists()) {
                b = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * Binds every view field from act_welcome and reads the signed-in user id. It must run after
     * setContentView and before anything touches these fields.
     */
    private void applyBrightness() {
        welcomeImage = (ImageView) findViewById(R.id.act_welcome_iv);
        welcomeLayout = (RelativeLayout) findViewById(R.id.act_welcome_layout);
        adImage = (ImageView) findViewById(R.id.act_welcome_ivad);
        adText1View = (TextView) findViewById(R.id.act_welcome_tvadtext1);
        adText2View = (TextView) findViewById(R.id.act_welcome_tvadtext2);
        adLayout = (RelativeLayout) findViewById(R.id.act_welcome_rlayoutad);
        adButton = (RoundTextView) findViewById(R.id.act_welcome_rtvad);
        jumpAgainButton = (RoundTextView) findViewById(R.id.tv_jump_again);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.act_welcome_aviv);
        userId = AppHelper.getUserId(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When launched into a task that already holds other activities, this activity closes at
        // once and skips the whole splash flow.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        context = this;
        setSwipeBackEnable(false);

        AppHelper.activityList.add(this);
        // Push setup runs before the auto check, so registrationId is ready for the login requests
        // that send it.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(true);
        mPushAgent.enable();
        registrationId = mPushAgent.getRegistrationId();
        PushAgent.getInstance(this).onAppStart();
        String auto = getIntent().getStringExtra("auto");
        // With the extra "auto" equal to "1", no layout is set and init is not called, so none of
        // the view fields are bound on this path.
        if (auto != null && "1".equals(auto)) {
            onBackPressed();
        } else {
            instance = this;
            setContentView(R.layout.act_welcome);
            StatusBarUtils.init(this, android.R.color.transparent);
            applyBrightness();
            // CrashService starts only when the app is not debuggable, and receives the push token
            // and user id as extras.
            if ((getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                Intent service = new Intent(this, CrashService.class);
                service.putExtra("token", UmengRegistrar.getRegistrationId(this));
                service.putExtra("userid", AppHelper.getUserId(this));
                startService(service);
            }
            // init only posts a delayed task, and that task runs on this thread after onCreate
            // returns, so the userApi and userInfoPrefs assignments below are done before it reads
            // them.
            init();
            versionRetrofit = AppHelper.getRetrofit(this, "version/", 0, false);
            userApi = versionRetrofit.create(ApiService.class);
            userInfoPrefs = getSharedPreferences("userinfo", MODE_PRIVATE);
            isFirstLaunch = userInfoPrefs.getInt("isfirst", 0);
            // Until the ad is ready only the splash image shows; the loadAdImage handler reveals
            // the ad layout and welcome layout.
            welcomeImage.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.GONE);
            welcomeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    String getPageName() {
        return "";
    }

    /**
     * Downloads an image synchronously over HTTP with 20-second connect and read timeouts, so it
     * has to run off the main thread, as it does in loadAdImage. Only status 200 is decoded, and
     * the decoded bitmap is also cached through SaveImage. Any other status, or a protocol or IO
     * error, returns null, and the client's connection manager is shut down in finally.
     */
    public static Bitmap getHttpBit(String url) {
        Bitmap bitmap = null;
        final HttpGet get = new HttpGet(url);

        final HttpClient client = new DefaultHttpClient();
        try {

            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
            final HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {

                final InputStream inputStream = response.getEntity().getContent();

                System.out.println(inputStream.available());
                System.out.println("Get, Yes!");
                bitmap = BitmapFactory.decodeStream(inputStream);
                SaveImage(bitmap, url.replace("/", "|"));
                inputStream.close();
            }
        } catch (final ClientProtocolException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        return bitmap;
    }

    /**
     * Waits one second, then 300 ms more, before calling the version endpoint, 1300 ms after the
     * call in all. Success stores settings and ad data in "userinfo", starts loading the ad, which
     * schedules auto login, and arms the ad button for an immediate login. A failed call or a
     * non-success body goes to initAgain. Calling init again, as the retry button does, repeats
     * the whole sequence.
     */
    public void init() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        userApi.getVersionInfo().enqueue(new Callback<ApiResult<VersionEntity>>() {
                            @Override
                            public void onResponse(Call<ApiResult<VersionEntity>> call, Response<ApiResult<VersionEntity>> response) {
                                // response.body() is read only after the 200 check; a 200 reply
                                // with isSuccess false is handled the same as a network failure.
                                if (response.code() == 200 && response.body().isSuccess) {
                                    final SharedPreferences.Editor editor = userInfoPrefs.edit();
                                    editor.putString("versionnum", response.body().data.androidversion);
                                    editor.putString("apk", response.body().data.androidaddress);
                                    editor.putString("update", response.body().data.androidrequired);
                                    editor.putString("androidcheckversion", response.body().data.androidcheckversion);
                                    editor.putString("adimageurl", response.body().data.ad.adimageurl);
                                    try {
                                        PrefsUtils.saveToShared(editor, "EnterpriseSectionInfo", response.body().data.EnterpriseSectionInfo);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Kept in the field rather than in preferences, so only
                                    // intents built by this activity carry it.
                                    showHongbao = response.body().data.showhongbao;
                                    editor.commit();
                                    // Stores the base address from the response in the static
                                    // AppHelper.APPURL as server + "/", for example server "h"
                                    // gives "h/".
                                    AppHelper.APPURL = "" + response.body().data.server + "/";
                                    AppHelper.VersionContext = response.body().data.androiddescription;
                                    adText1View.setText(response.body().data.ad.adtext1);
                                    adText2View.setText(response.body().data.ad.adtext2);
                                    loadAdImage(response.body().data.ad.adimageurl, true);
                                    jumpAgainButton.setVisibility(View.GONE);
                                    // The ad button skips the wait. With a network it logs in at
                                    // once, shows the spinner and hides itself; the loginStarted
                                    // guard then stops the pending three-second timer from logging
                                    // in a second time.
                                    adButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!NetworkUtils.isNetworkAvailable(context)) {
                                                showToast(context, "无网络连接，请检查网络", Toast.LENGTH_SHORT);
                                            } else {
                                                loginWithStoredAccount(true);
                                                loadingIndicator.setVisibility(View.VISIBLE);
                                                adButton.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                    // Non-empty sections are always kept in cachedNewsSections,
                                    // but they are written to preferences, as the default list and
                                    // as JSON under "defaultTitle", only when no user is signed
                                    // in; signed-in users get their sections from the login
                                    // response.
                                    if (response.body().data.newssection != null && response.body().data.newssection.size() != 0) {
                                        cachedNewsSections = response.body().data.newssection;
                                        if(userId == -1 || userId == 0) {
                                            newsSections = response.body().data.newssection;
                                            // ObjectMapper turns the list into JSON for
                                            // "defaultTitle", while PrefsUtils stores the list
                                            // itself under AppHelper.NEWSSECTION. A serialisation
                                            // error skips both writes, because it is thrown before
                                            // either of them.
                                            ObjectMapper mapper = new ObjectMapper();
                                            try {
                                                String defaultTitle = mapper.writeValueAsString(response.body().data.newssection);
                                                SharedPreferences userInfoPrefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                                final SharedPreferences.Editor editor1 = userInfoPrefs.edit();
                                                PrefsUtils.setDataList(editor1, AppHelper.NEWSSECTION, response.body().data.newssection);
                                                editor1.putString("defaultTitle", defaultTitle);
                                                editor1.commit();
                                                editor1.apply();
                                            } catch (JsonProcessingException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    if (response.body().data.videosection != null && response.body().data.videosection.size() != 0) {
                                        // Collects the video section names in server order, so
                                        // sections A and B give ["A", "B"], stored under
                                        // "appvideotitle".
                                        String[] title = new String[response.body().data.videosection.size()];
                                        for (int i = 0; i < response.body().data.videosection.size(); i++) {
                                            title[i] = response.body().data.videosection.get(i).name;
                                        }
                                        PrefsUtils.setDataString(editor, "appvideotitle", title);
                                    }
                                } else {
                                    initAgain();
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiResult<VersionEntity>> call, Throwable t) {
                                initAgain();
                            }
                        });
                    }
                }, 300);
            }
        }, 1000);//进入welcome页面一秒之后再开始请求网络
    }

    /**
     * Called after a failed or rejected version request: it shows the no-network toast and reveals
     * the retry button. A tap re-checks connectivity. Without a network the button text changes
     * and nothing else happens; with a network the button hides itself, the spinner shows and init
     * runs again.
     */
    public void initAgain() {
        showToast(context, "无网络连接，请检查网络", Toast.LENGTH_SHORT);
        jumpAgainButton.setVisibility(View.VISIBLE);
        jumpAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(context, "无网络连接，请检查网络", Toast.LENGTH_SHORT);
                    jumpAgainButton.setText("重试");
                } else {
                    jumpAgainButton.setVisibility(View.GONE);
                    loadingIndicator.setVisibility(View.VISIBLE);
                    init();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A first back press opens the home screen in a new task, leaving this activity and its
     * pending requests in place. Repeated events from a held key (repeat count above 0) and all
     * other keys fall through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        //监听back键，使其不起作用
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);

            handled = true;
        } else {

            handled = super.onKeyDown(keyCode, event);
        }
        return handled;


    }

    /**
     * Phone/password login on the "User/" service, sending device model, Android release and push
     * id. Any HTTP 200 reply ends with this activity finishing: success stores the returned
     * profile, rejection blanks the profile and sets userid to -1, and both then open the guide
     * page on first launch or MainActivity otherwise. A non-200 reply or a failed call only clears
     * loginStarted and shows a toast, leaving the user on the splash screen.
     */
    public void login(String username, String password) {
        userApi = AppHelper.getRetrofit(this, "User/", 1, false).create(ApiService.class);
        userApi.login(username, password, Build.MODEL, Build.VERSION.RELEASE, registrationId).enqueue(new Callback<ApiResult<RegisterEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<RegisterEntity>> call, Response<ApiResult<RegisterEntity>> response) {
                // The isSuccess flag of a 200 body chooses between saving the profile and
                // resetting to a guest profile.
                if (response.code() == 200) {
                    if (response.body().isSuccess) {
                        SharedPreferences mySharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        editor.putString("id", response.body().data.user.id);
                        editor.putInt("userid", response.body().data.user.userid);
                        editor.putString("nickname", response.body().data.user.nickname);
                        editor.putString("phone", response.body().data.user.mobile);
                        editor.putString("signature", response.body().data.user.signature);
                        editor.putString("avatar", response.body().data.user.avatar);
                        editor.putString("earnings", response.body().data.user.earnings + "");
                        editor.putString("invitecode", response.body().data.user.invitecode);
                        editor.putString("frominvitecode", response.body().data.user.frominvitecode);
                        editor.putString("allpay", response.body().data.user.account);
                        editor.putString("city", response.body().data.user.city);
                        editor.putString("province", response.body().data.user.province);
                        editor.putString("sex", response.body().data.user.sex);
                        editor.putString("weixinid", response.body().data.user.weixinid);
                        editor.putString("weiboid", response.body().data.user.weiboid);
                        editor.putString("qqid", response.body().data.user.qqid);
                        editor.putString("mobile", response.body().data.user.mobile);
                        editor.putString("idcard", response.body().data.user.idcard);
                        Log.e("Tag","----------");
                        editor.commit();
                        // Sections from the login response replace the stored news list only when
                        // they are present and non-empty.
                        if (response.body().data.sections != null && response.body().data.sections.size() != 0) {
                            PrefsUtils.setDataList(editor, AppHelper.NEWSSECTION, response.body().data.sections);
                        }
                        // On first launch "isfirst" is set to 1 so the next start goes to
                        // MainActivity. Otherwise MainActivity receives the "model" preference as
                        // textsize (-1 when unset), the push bundle from the launching intent if
                        // there is one, and showhongbao.
                        if (isFirstLaunch == 0) {//首次启动goto引导页
                            editor.putInt("isfirst", 1);
                            editor.commit();
                            Intent intent = new Intent(context, GuidePageActivity.class);
                            startActivity(intent);
                        } else {
                            SharedPreferences userInfo = getApplicationContext().getSharedPreferences("userinfo", MODE_PRIVATE);
                            int textsize = userInfo.getInt("model", -1);
                            Intent intent = new Intent(context, MainActivity.class);
                            Bundle bundle = getIntent().getBundleExtra("push");
                            if (bundle != null) {
                                intent.putExtra("push", getIntent().getBundleExtra("push"));
                            }
                            intent.putExtra("textsize", textsize);
                            intent.putExtra("showhongbao", showHongbao);
                            startActivity(intent);
                        }
                    } else {
                        // Rejected login: profile fields are blanked and userid becomes -1, so a
                        // later start takes the guest path; the news list falls back to the
                        // sections cached from the version response.
                        SharedPreferences mySharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        editor.putInt("userid", -1);
                        editor.putString("nickname", "");
                        editor.putString("phone", "");
                        editor.putString("signature", "");
                        editor.putString("avatar", "");
                        editor.putString("earnings", "");
                        editor.putString("invitecode", "");
                        editor.putString("frominvitecode", "");
                        editor.putString("allpay", "");
                        PrefsUtils.setDataList(editor, AppHelper.NEWSSECTION, cachedNewsSections);
                        editor.commit();
                        if (isFirstLaunch == 0) {//首次启动goto引导页
                            editor.putInt("isfirst", 1);
                            editor.commit();
                            Intent intent = new Intent(context, GuidePageActivity.class);
                            startActivity(intent);
                        } else {
                            SharedPreferences userInfo = getApplicationContext().getSharedPreferences("userinfo", MODE_PRIVATE);
                            int textsize = userInfo.getInt("model", -1);
                            Intent intent = new Intent(context, MainActivity.class);
                            Bundle bundle = getIntent().getBundleExtra("push");
                            if (bundle != null) {
                                intent.putExtra("push", getIntent().getBundleExtra("push"));
                            }
                            intent.putExtra("textsize", textsize);
                            startActivity(intent);
                        }
                    }
                    // Reached from both branches of a 200 reply, so the splash closes behind
                    // whichever screen was opened.
                    finish();
                } else {
                    // Clearing the guard lets a later loginWithStoredAccount or reLoginIfConnected
                    // call proceed.
                    loginStarted = false;
                    showToast(context, R.string.no_network);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<RegisterEntity>> call, Throwable t) {
                loginStarted = false;
                Log.i("Welcome", String.valueOf(t.getMessage()));
                showToast(context, R.string.no_network);
            }

        });
    }

    /**
     * Third-party login with the stored login type and openid plus profile data. Success saves the
     * profile together with logintype, openid, pwd and sex, routes like login and finishes;
     * because logintype is then no longer -1, a later loginWithStoredAccount picks this method
     * again.
     */
    public void login3(final int logintype, final String openid, String nickname, final String sex, String avatar, final String pwd) {
        userApi = AppHelper.getRetrofit(this, "User/", 1, false).create(ApiService.class);
        userApi.login3(logintype, openid, nickname, sex, avatar, Build.MODEL, Build.VERSION.RELEASE, registrationId).enqueue(new Callback<ApiResult<RegisterEntity>>() {
            @Override
            public void onResponse(Call<ApiResult<RegisterEntity>> call, final Response<ApiResult<RegisterEntity>> response) {
                if (response.code() == 200) {
                    if (response.body().isSuccess) {
                        final SharedPreferences mySharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor = mySharedPreferences.edit();
                        editor.putString("id", response.body().data.user.id);
                        editor.putInt("userid", response.body().data.user.userid);
                        editor.putString("nickname", response.body().data.user.nickname);
                        editor.putString("phone", response.body().data.user.mobile);
                        editor.putString("signature", response.body().data.user.signature);
                        editor.putString("avatar", response.body().data.user.avatar);
                        editor.putString("earnings", response.body().data.user.earnings + "");
                        editor.putString("invitecode", response.body().data.user.invitecode);
                        editor.putString("frominvitecode", response.body().data.user.frominvitecode);
                        editor.putString("allpay", response.body().data.user.account);
                        // These four values feed loginWithStoredAccount and reLoginIfConnected on
                        // later starts; pwd is whatever value login3 received, and those methods
                        // pass it back unchanged.
                        editor.putInt("logintype", logintype);
                        editor.putString("openid", openid);
                        editor.putString("pwd", pwd);
                        editor.putString("sex", sex);
                        editor.putString("weixinid", response.body().data.user.weixinid);
                        editor.putString("weiboid", response.body().data.user.weiboid);
                        editor.putString("qqid", response.body().data.user.qqid);
                        editor.putString("mobile", response.body().data.user.mobile);
                        editor.commit();
                        if (response.body().data.sections != null && response.body().data.sections.size() != 0) {
                            PrefsUtils.setDataList(editor, AppHelper.NEWSSECTION, response.body().data.sections);
                        }
                        if (isFirstLaunch == 0) {//首次启动goto引导页
                            editor.putInt("isfirst", 1);
                            editor.commit();
                            Intent intent = new Intent(WelcomeActivity.this, GuidePageActivity.class);
                            startActivity(intent);
                        } else {
                            SharedPreferences userInfo = getApplicationContext().getSharedPreferences("userinfo", MODE_PRIVATE);
                            int textsize = userInfo.getInt("model", -1);
                            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                            Bundle bundle = getIntent().getBundleExtra("push");
                            if (bundle != null) {
                                intent.putExtra("push", getIntent().getBundleExtra("push"));
                            }
                            intent.putExtra("textsize", textsize);
                            intent.putExtra("showhongbao", showHongbao);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        // Server rejection falls back to guest mode: userid becomes -1 in
                        // preferences and in userId and the guard is cleared.
                        // reLoginIfConnected(true) then sees userId -1, opens the guide page or
                        // MainActivity without another request, and finishes this activity.
                        getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putInt("userid", -1).commit();
                        userId = -1;
                        loginStarted = false;
                        reLoginIfConnected(true);
                    }
                } else {
                    loginStarted = false;
                    showToast(context, R.string.no_network);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<RegisterEntity>> call, Throwable t) {
                loginStarted = false;
                showToast(context, R.string.no_network);
            }
        });
    }

    /**
     * Reads the stored credentials now and runs the login choice after 3000 ms, or at once when
     * showAd is true (ad-button tap). The posted task checks loginStarted, so of the auto timer
     * and a tap only the first proceeds. If the ad shows at t and the user taps at t+1000, login
     * starts immediately, and the timer firing at t+3000 finds the flag set and does nothing.
     * synchronized covers only the scheduling, not the delayed run.
     */
    public synchronized void loginWithStoredAccount(boolean showAd) {
        SharedPreferences userInfo = getApplicationContext().getSharedPreferences("userinfo", MODE_PRIVATE);
        final String username = userInfo.getString("phone", "");
        final String password = userInfo.getString("pwd", "");
        final int logintype = userInfo.getInt("logintype", -1);
        final String openid = userInfo.getString("openid", "");
        final String photoPath = userInfo.getString("avatar", "");
        final String nickname = userInfo.getString("nickname", "");
        final String sex = userInfo.getString("sex", "");
        final boolean skipAnimation = showAd;
        long delay = 3000;
        if (skipAnimation) delay = 0;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!loginStarted) {
                    loginStarted = true;
                    // No signed-in user: navigation happens at once without a request, and
                    // loginStarted stays true because this activity finishes.
                    if (userId == -1 || userId == 0) {
                        if (isFirstLaunch == 0) {//首次启动goto引导页
                            Intent intent = new Intent(WelcomeActivity.this, GuidePageActivity.class);
                            startActivity(intent);
                        } else {
                            SharedPreferences userInfo = getApplicationContext().getSharedPreferences("userinfo", MODE_PRIVATE);
                            int textsize = userInfo.getInt("model", -1);
                            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                            Bundle bundle = getIntent().getBundleExtra("push");
                            if (bundle != null) {
                                intent.putExtra("push", getIntent().getBundleExtra("push"));
                            }
                            intent.putExtra("textsize", textsize);
                            intent.putExtra("showhongbao", showHongbao);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        // A stored logintype other than -1 means the last successful login went
                        // through login3; otherwise the stored phone number and pwd go to login.
                        if (logintype != -1) {
                            login3(logintype, openid, nickname, sex, photoPath, password);
                        } else {
                            login(username, password);
                        }
                    }
                }
            }
        }, delay);
    }

    /**
     * Makes the same choice as loginWithStoredAccount with no delay, using credentials read at
     * call time. login3 calls it with true after setting userId to -1, so that call always lands
     * in the guest branch.
     */
    public synchronized void reLoginIfConnected(boolean skipAnimation) {
        SharedPreferences userInfo = getApplicationContext().getSharedPreferences("userinfo", MODE_PRIVATE);
        final String username = userInfo.getString("phone", "");
        final String password = userInfo.getString("pwd", "");
        final int logintype = userInfo.getInt("logintype", -1);
        final String openid = userInfo.getString("openid", "");
        final String photoPath = userInfo.getString("avatar", "");
        final String nickname = userInfo.getString("nickname", "");
        final String sex = userInfo.getString("sex", "");
        // Does nothing while another attempt holds loginStarted; the flag is set here only when
        // skipAnimation is true.
        if (!loginStarted) {
            if (skipAnimation) loginStarted = true;

            if (userId == -1 || userId == 0) {
                if (isFirstLaunch == 0) {//首次启动goto引导页
                    Intent intent = new Intent(context, GuidePageActivity.class);
                    startActivity(intent);
                } else {
                    SharedPreferences userInfo1 = getApplicationContext().getSharedPreferences("userinfo", MODE_PRIVATE);
                    int textsize = userInfo1.getInt("model", -1);
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("showhongbao", showHongbao);
                    intent.putExtra("textsize", textsize);
                    startActivity(intent);
                }
                finish();
            } else {
                if (logintype != -1) {
                    login3(logintype, openid, nickname, sex, photoPath, password);
                } else {
                    login(username, password);
                }
            }
        }
    }
}
