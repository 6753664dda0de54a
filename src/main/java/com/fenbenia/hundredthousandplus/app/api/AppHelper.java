/*
 * Holds app-wide static state and helpers: user profile values read from the private "userinfo"
 * preferences, image-loader display options, a looping loading animation, and the Retrofit and
 * OkHttp setup for server calls. getRetrofit builds its base URL from APPURL, APPAPI and a
 * caller-supplied path, then takes its OkHttp client from genericClient. When online, that client
 * adds an "and" header computed from the request path. In caching mode it also rewrites response
 * lifetimes and falls back to cached copies when NetworkUtils reports no network. The static lists
 * and strings are global state that other parts of the app read and write.
 */
package com.fenbenia.hundredthousandplus.app.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.newsSection;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * APP帮助类
 */
public class AppHelper {

    /**
     * 服务器地址
     */
    public static String APPURL = "http://www.news.example/";
    public static String[] APPTITLE = {};
    public static String VersionContext = "";
    public static final String appvideotitle = "appvideotitle";
    public static final String APPAPI = "api/";
    public static final String APPCOMMON = "common/";
    public static final String APPUSER = "User/";
    public static final String APPNEWS = "News/";
    public static final String APPV = "version/";
    public static final String REFRESH_ACTION = "com.fenbenia.hundredthousandplus.CustomizedFragment_Dead";
    public static final String ACTION_HOME = "com.fenbenia.hundredthousandplus.ACTION_CLEAR_HOME";
    //夜间模式
    public static final String ACTION_NAME = "nightorday";
    /**
     * 新闻版块
     */
    public static List<newsSection> Title;
    public static String NEWSSECTION = "newssection";
    public static String temporary = "";
    public static String[] APPTIME = {};
    public static String[] APPSOURCE = {};
    public static String[] APPPROPERTY = {};
    /**
     * activityFinish finishes every activity added here and then empties the list.
     */
    public static List<Activity> activityList = new ArrayList<Activity>();
    //添加默认的新闻专题
    public static List<newsSection> defaultTitle;
    //是否登陆红包活动
    public static boolean LOGINHONGBAO = false;
    //新闻ID，红包活动
    public static String NEWSIDHONGBAO = "-1";
    //是否显示个人中心红包图片
    public static String SHOWOWNPAGENHONGBAO = "0";

    /**
     * 关闭Activity
     */
    public static void activityFinish() {
        // Null entries are skipped. finish() only asks each activity to close, so the list stays
        // intact during the loop and is emptied in one step afterwards.
        for (int i = 0; i < activityList.size(); i++) {
            if (null != activityList.get(i)) {
                activityList.get(i).finish();
            }
        }
        activityList.clear();
    }


    /**
     * Like the getters below, reads one key from the private "userinfo" preferences. A null
     * context and a never-stored key both return the same default, here the empty string.
     */
    public static final String getOpenId(Context context) {
        if (context == null)
            return "";

        SharedPreferences prefs = context.getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);

        return prefs.getString("openid", "");

    }

    public static final String getIcon(Context context) {
        if (context == null)
            return "";

        SharedPreferences prefs = context.getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);

        return prefs.getString("avatar", "");

    }


    public static final String getPhone(Context context) {
        if (context == null)
            return "";

        SharedPreferences prefs = context.getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);

        return prefs.getString("phone", "");

    }

    /**
     * The value stored under "earnings" is returned as text and is not parsed as a number.
     */
    public static final String getPrice(Context context) {
        if (context == null)
            return "";

        SharedPreferences prefs = context.getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);

        return prefs.getString("earnings", "");

    }

    /**
     * A null context and a missing "userid" key both yield -1, so callers cannot tell them apart.
     */
    public static final int getUserId(Context context) {
        if (context == null)
            return -1;

        SharedPreferences prefs = context.getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);

        return prefs.getInt("userid", -1);

    }

    /**
     * Reads the int stored under "actionType", defaulting to 0 for a null context or a missing
     * key.
     */
    public static final int getDntype(Context context) {
        if (context == null)
            return 0;

        SharedPreferences prefs = context.getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);

        return prefs.getInt("actionType", 0);

    }

    public static final String getNickName(Context context) {
        if (context == null)
            return "";

        SharedPreferences prefs = context.getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);

        return prefs.getString("nickname", "");

    }

    //获取默认关键词
    public static final String getDefaultTitle(Context context) {
        if (context == null)
            return "";

        SharedPreferences prefs = context.getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);

        return prefs.getString("defaultTitle", "");

    }
    public static final String getURL(Context context) {
        if (context == null)
            return "";

        SharedPreferences prefs = context.getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);

        return prefs.getString("url", "");

    }

    public static final DisplayImageOptions getOptions() {


        // One colour is shown while loading, for an empty URI and on failure. Images are cached in
        // memory and on disk and downsampled by an integer factor. RGB_565 uses 2 bytes per pixel
        // with no alpha, half of ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.color.jiange)
                .showImageForEmptyUri(R.color.jiange)
                .showImageOnFail(R.color.jiange).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        return options;
    }

    public static final DisplayImageOptions getOptions2() {

        // Same settings as getOptions, differing only in the placeholder colour.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.color.atlas_bgc)
                .showImageForEmptyUri(R.color.atlas_bgc)
                .showImageOnFail(R.color.atlas_bgc).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        return options;
    }

    public static final AnimationDrawable animationLoad(final Context context) {
        final AnimationDrawable animation = new AnimationDrawable();
        // Frames run 004, 003, 002, 001, 002, 003 and then loop, so the image swings back and
        // forth without repeating the end frames. At 400 ms per frame one cycle takes 2.4 s.
        animation.addFrame(
                context.getResources().getDrawable(R.drawable.newsnodata004),
                400);
        animation.addFrame(
                context.getResources().getDrawable(R.drawable.newsnodata003),
                400);
        animation.addFrame(
                context.getResources().getDrawable(R.drawable.newsnodata002),
                400);
        animation.addFrame(
                context.getResources().getDrawable(R.drawable.newsnodata001),
                400);
        animation.addFrame(
                context.getResources().getDrawable(R.drawable.newsnodata002),
                400);
        animation.addFrame(
                context.getResources().getDrawable(R.drawable.newsnodata003),
                400);
        animation.setOneShot(false);

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the main thread. Posting delays start() until the current message is
        // done, which lets the caller first set the drawable on a view.
        final Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (animation != null && !animation.isRunning()) {
                    animation.start();
                }
            }
        });
        return animation;
    }

    /**
     * Same six-frame back-and-forth loop, but each frame is shown for drloadAnimation
     * milliseconds; for example, 100 gives a 600 ms cycle. start() is deferred the same way.
     */
    public static final AnimationDrawable animationLoad(final Context context,int drloadAnimation) {
        final AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(
                context.getResources().getDrawable(R.drawable.newsnodata004),
                drloadAnimation);
        animation.addFrame(
                context.getResources().getDrawable(R.drawable.newsnodata003),
                drloadAnimation);
        animation.addFrame(
                context.getResources().getDrawable(R.drawable.newsnodata002),
                drloadAnimation);
        animation.addFrame(
                context.getResources().getDrawable(R.drawable.newsnodata001),
                drloadAnimation);
        animation.addFrame(
                context.getResources().getDrawable(R.drawable.newsnodata002),
                drloadAnimation);
        animation.addFrame(
                context.getResources().getDrawable(R.drawable.newsnodata003),
                drloadAnimation);
        animation.setOneShot(false);

        final Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (animation != null && !animation.isRunning()) {
                    animation.start();
                }
            }
        });
        return animation;
    }

    /**
     * 构建对象
     */
    public static final Retrofit getRetrofit(final Context context, String path, int cashType, boolean isNetWork) {
        // Each call builds a new client and Retrofit. The base URL is APPURL + "api/" + path, so
        // path "News/" gives APPURL followed by "api/News/". Retrofit rejects a base URL that does
        // not end in "/", so path must end with a slash. isNetWork is passed to genericClient as
        // its caching flag. Gson parses bodies, and calls can be returned as RxJava observables.
        Retrofit retrofitSplit = new Retrofit.Builder()

                .addConverterFactory(GsonConverterFactory.create())
                .client(genericClient(context, isNetWork))

                .baseUrl(APPURL + APPAPI + path).addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        return retrofitSplit;

    }


    /**
     * 构建网络请求客户端
     *
     * @param CASHTYPE 是否使用缓存
     */
    public static OkHttpClient genericClient(final Context context, boolean CASHTYPE) {
        final boolean CASH = CASHTYPE;
        OkHttpClient client;
        //网络缓存拦截器（重写响应的缓存头）
        Interceptor networkInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                int maxAge = 60; // read from cache for 60 s
                String cacheControl = "public, max-age=" + maxAge;
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", cacheControl)
                        .build();
            }
        };

        //离线拦截器（无网络时读取缓存）
        Interceptor offlineInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // When NetworkUtils reports no connection, the request is rewritten so it can be
                // answered only from cache, accepting entries up to 28 days (2419200 s) stale.
                // Otherwise it passes through unchanged.
                Request request = chain.request();

                if (!NetworkUtils.isNetworkAvailable(context)) {
                    int maxStale = 60 * 60 * 24 * 28; // off-line 有效时间为 4 weeks
                    CacheControl cacheControl = new CacheControl.Builder()
                            .onlyIfCached()
                            .maxStale(maxStale, TimeUnit.SECONDS)
                            .build();
                    request = request.newBuilder()
                            .cacheControl(cacheControl)
                            .build();
                }

                return chain.proceed(request);

            }
        };

        if (CASH) {
            // Cached responses are kept in a "responses" directory under the external cache dir,
            // capped at 20 MiB (20971520 bytes).
            File cacheFile = new File(context.getExternalCacheDir(), "responses");
            int cacheSize = 20 * 1024 * 1024; // 20 MiB
            Cache cache = new Cache(cacheFile, cacheSize);
            // All three timeouts are one minute. The network interceptor rewrites freshness, while
            // the application interceptor below chooses between a cache-only request and a network
            // request carrying the "and" header.
            client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).cache(cache).readTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).addNetworkInterceptor(networkInterceptor)

                    .addInterceptor(new Interceptor() {

                        @Override
                        public Response intercept(Chain chain) throws IOException {

                            Response response = null;
                            // Offline, the request may be served only from cache, with entries up
                            // to 7 days (604800 s) stale. If nothing usable is cached, OkHttp
                            // answers with a 504 response instead of going to the network.
                            if (!NetworkUtils.isNetworkAvailable(context)) {
                                Request request = chain.request();
                                int maxStale = 60 * 60 * 24 * 7; // off-line 有效时间为 1 week
                                CacheControl cacheControl = new CacheControl.Builder()
                                        .onlyIfCached()
                                        .maxStale(maxStale, TimeUnit.SECONDS)
                                        .build();
                                request = request.newBuilder()
                                        .cacheControl(cacheControl)
                                        .build();
                                response = chain.proceed(request);

                            } else {
                                try {
                                    String signatureKey = "CHANGEME";
                                    // Strips the scheme and host, so an http URL with path
                                    // /api/News/list?id=1 becomes /api/News/list?id=1. The replace
                                    // only matches an http prefix: an https URL is kept whole, and
                                    // a port is left as a leading :port.
                                    String url = chain.request().url().toString().replace("http://" + chain.request().url().host(), "");
                                    String modifiedUrl = NetworkUtils.EncryptAsDoNet(url, signatureKey);
                                    // The value NetworkUtils.EncryptAsDoNet returns for the
                                    // stripped path and the key is sent in a header named "and".
                                    response = chain.proceed(chain.request().newBuilder().addHeader("and", modifiedUrl).build());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any exception, including one thrown by the first proceed,
                                    // makes the client send the original request again without the
                                    // header. An IOException from this second attempt propagates
                                    // to the caller.
                                    response = chain.proceed(chain.request());
                                }
                            }
                            return response;
                        }

                    })
                    .build();
        } else {

            // Without caching there is no offline fallback and no freshness rewrite. Every request
            // gets the same "and" header handling as the online branch above, also with one-minute
            // timeouts.
            client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).addInterceptor(new Interceptor() {


                @Override
                public Response intercept(Chain chain) throws IOException {

                    Response response = null;

                    try {
                        String signatureKey = "CHANGEME";
                        String url = chain.request().url().toString().replace("http://" + chain.request().url().host(), "");
                        String modifiedUrl = NetworkUtils.EncryptAsDoNet(url, signatureKey);
                        response = chain.proceed(chain.request().newBuilder().addHeader("and", modifiedUrl).build());

                    } catch (Exception e) {
                        e.printStackTrace();
                        // As above, a failure while computing the header or during the first
                        // attempt leads to a plain retry without the header.
                        response = chain.proceed(chain.request());
                    }
                    return response;
                }

            }).build();
        }
        return client;
    }

}
