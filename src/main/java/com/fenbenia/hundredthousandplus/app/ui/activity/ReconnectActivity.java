/*
 * Offers a retry screen that, once the network is back, reruns startup. It fetches version
 * settings if needed, then logs in with the stored account or continues as a guest. A tap with
 * stored news sections goes straight to loginWithStoredAccount; without them, version info is
 * fetched first and saved to the userinfo preferences that NewMainActivity reads. A successful
 * login saves the profile and opens the guide or main screen. A refused one falls back to
 * continueAsGuest, and a failed request restarts this activity. loginInProgress keeps a second tap
 * from starting another login.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.flyco.roundview.RoundTextView;
import com.umeng.message.UmengRegistrar;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.RegisterEntity;
import com.fenbenia.hundredthousandplus.app.bean.VersionEntity;
import com.fenbenia.hundredthousandplus.app.bean.newsSection;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.PrefsUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReconnectActivity extends BaseCompatActivity {

    private RoundTextView reconnectButton;

    private Retrofit retrofit;
    private ApiService apiService;
    private SharedPreferences prefs;
    private String pushToken;
    /**
     * Stays 0 until a login succeeds and writes isfirst=1; while it is 0, every path opens
     * GuidePageActivity instead of MainActivity.
     */
    private int isFirst;
    /**
     * Both -1 and 0 mean there is no logged-in user, and either selects the guest path.
     */
    private long userId;
    /**
     * Filled only from a version response; when a tap skips the version request it stays 0, and
     * MainActivity receives that 0.
     */
    private int showHongbao;


    /**
     * Set by loginWithStoredAccount(true) and cleared only in continueAsGuest; while it is true,
     * further loginWithStoredAccount calls return without doing anything.
     */
    private boolean loginInProgress;

    public ReconnectActivity() {
        super();
    }

    /**
     * Loads the start state and wires the reconnect button; it must run after setContentView so
     * the button can be found.
     */
    private void applyBrightness() {
        prefs = getSharedPreferences("userinfo", 0);
        isFirst = prefs.getInt("isfirst", 0);
        // The push token is read once here and sent with every login request.
        pushToken = UmengRegistrar.getRegistrationId(this);
        userId = AppHelper.getUserId(this);

        retrofit = AppHelper.getRetrofit(this, "version/", 0, false);
        apiService = retrofit.create(ApiService.class);
        reconnectButton = (RoundTextView) findViewById(R.id.act_reconnect_rtvReconnect);

        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection only a toast is shown and nothing is requested.
                if (NetworkUtils.isNetworkAvailable(ReconnectActivity.this)) {
                    SharedPreferences preferences = ReconnectActivity.this.getSharedPreferences("userinfo", 0);
                    preferences.edit();
                    List<newsSection> mNewsSections = PrefsUtils.getDataList(preferences, AppHelper.NEWSSECTION);
                    // With a non-empty stored section list, the version request is skipped and the
                    // stored account logs in straight away; a null or empty list fetches version
                    // settings first.
                    if (mNewsSections != null && mNewsSections.size() > 0) {
                        loginWithStoredAccount(true);
                    } else {
                        apiService.getVersionInfo().enqueue(new Callback<ApiResult<VersionEntity>>() {
                            @Override
                            public void onResponse(Call<ApiResult<VersionEntity>> call, Response<ApiResult<VersionEntity>> response) {
                                // Only HTTP 200 with isSuccess does anything. Any other reply, or
                                // a failure reaching onFailure, leaves the screen unchanged, so
                                // the user can tap again.
                                if (response.code() == 200) {
                                    if (response.body().isSuccess) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        // NewMainActivity.loadBrightness reads these keys. An
                                        // "update" value of 1 makes its dialog exit the app when
                                        // cancelled or when the download fails.
                                        editor.putString("versionnum", response.body().data.androidversion);
                                        editor.putString("apk", response.body().data.androidaddress);
                                        editor.putString("update", response.body().data.androidrequired);
                                        editor.putString("androidcheckversion", response.body().data.androidcheckversion);
                                        // Set before the login call below, so the guest path,
                                        // which opens MainActivity at once, passes the fresh
                                        // value.
                                        showHongbao = response.body().data.showhongbao;
                                        editor.commit();
                                        // The server base and the description go into AppHelper
                                        // statics before the login call starts.
                                        AppHelper.APPURL = response.body().data.server + "/";
                                        AppHelper.VersionContext = response.body().data.androiddescription;
                                        // Passing false leaves loginInProgress untouched. If this
                                        // call finishes the activity, finish only schedules
                                        // closing, so the section handling below still runs in
                                        // this callback.
                                        loginWithStoredAccount(false);
                                        // Sections from this reply are saved only when no user is
                                        // logged in; a logged-in user gets sections from the login
                                        // reply instead.
                                        if ((userId == -1 || userId == 0) && response.body().data.newssection != null && response.body().data.newssection.size() != 0) {

                                            PrefsUtils.setDataList(editor, AppHelper.NEWSSECTION, response.body().data.newssection);
                                            AppHelper.defaultTitle = response.body().data.newssection;
                                        }
                                        if (response.body().data.videosection != null && response.body().data.videosection.size() != 0) {

                                            ReconnectActivity.this.getSharedPreferences("userinfo", 0);
                                            // Collects the video section names in order: three
                                            // sections give a three-element array whose element i
                                            // holds the name of section i.
                                            String[] strings = new String[response.body().data.videosection.size()];
                                            for (int i = 0; i < response.body().data.videosection.size(); i++) {
                                                strings[i] = response.body().data.videosection.get(i).name;
                                            }
                                            PrefsUtils.setDataString(editor, "appvideotitle", strings);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiResult<VersionEntity>> call, Throwable t) {

                            }
                        });
                    }
                } else {
                    showToast(ReconnectActivity.this, "无网络连接，请检查网络");
                }
            }
        });
    }

    @Override
    String getPageName() {
        return "";
    }

    /**
     * Logs in by phone and password. It rebuilds apiService against the "User/" path, replacing
     * the version service built in applyBrightness, and sends the device model, OS release and
     * push token with the credentials.
     */
    public void login(final String phone, String password) {
        apiService = AppHelper.getRetrofit(this, "User/", 1, false).create(ApiService.class);
        apiService.login(phone,
                password,
                Build.MODEL,
                Build.VERSION.RELEASE, pushToken).enqueue(new Callback<ApiResult<RegisterEntity>>() {

            @Override
            public void onResponse(Call<ApiResult<RegisterEntity>> call, Response<ApiResult<RegisterEntity>> response) {

                if (response.code() == 200) {
                    if (response.body().isSuccess) {
                        SharedPreferences preferences = ReconnectActivity.this.getSharedPreferences("userinfo", 0);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Saves the returned profile to userinfo; a later loginWithStoredAccount
                        // call reads these keys back.
                        editor.putString("id", response.body().data.user.id);
                        editor.putInt("userid", response.body().data.user.userid);
                        editor.putString("nickname", response.body().data.user.nickname);
                        editor.putString("phone", response.body().data.user.mobile);
                        editor.putString("signature", response.body().data.user.signature);
                        editor.putString("avatar", response.body().data.user.avatar);
                        // earnings is turned into text by string concatenation before saving.
                        editor.putString("earnings", response.body().data.user.earnings + "");
                        editor.putString("invitecode", response.body().data.user.invitecode);
                        editor.putString("frominvitecode", response.body().data.user.frominvitecode);
                        editor.putString("allpay", response.body().data.user.account);
                        editor.commit();

                        if (response.body().data.sections != null && response.body().data.sections.size() != 0) {
                            PrefsUtils.setDataList(editor, AppHelper.NEWSSECTION, response.body().data.sections);
                        }
                        // The first successful login writes isfirst=1 and opens the guide. Later
                        // logins open MainActivity with the stored "model" value as textsize (-1
                        // when unset) and showHongbao. Both branches finish this activity.
                        if (isFirst == 0) {
                            editor.putInt("isfirst", 1);
                            editor.commit();
                            startActivity(new Intent(ReconnectActivity.this, GuidePageActivity.class));
                        } else {
                            int arg = getApplicationContext().getSharedPreferences("userinfo", 0).getInt("model", -1);
                            Intent intent = new Intent(ReconnectActivity.this,
                                    MainActivity.class);
                            intent.putExtra("textsize", arg);
                            intent.putExtra("showhongbao", showHongbao);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        // The server refused the stored credentials, so continueAsGuest clears the
                        // account and carries on as a guest.
                        continueAsGuest();
                    }
                } else {
                    // Any status other than 200 shows a toast and replaces this screen with a
                    // fresh ReconnectActivity, whose loginInProgress starts false.
                    showToast(ReconnectActivity.this, "连接不到网络");
                    startActivity(new Intent(ReconnectActivity.this, ReconnectActivity.class));
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ApiResult<RegisterEntity>> call, Throwable t) {
                // t is checked before its message is logged; the rest matches the non-200 path.
                if (t != null) {
                    Log.i("Welcome", String.valueOf(t.getMessage()));
                }
                showToast(ReconnectActivity.this, "连接不到网络");
                startActivity(new Intent(ReconnectActivity.this, ReconnectActivity.class));
                finish();
            }
        });
    }

    /**
     * Third-party login sends the type, open id, name, sex and avatar URL plus device info. pwd is
     * not sent; it is only saved with the profile.
     */
    public void login3(final int LoginType,
                       String openId,
                       String name,
                       String sex,
                       String headImgUrl,
                       final String pwd
    ) {
        apiService = AppHelper.getRetrofit(this, "User/", 1, false).create(ApiService.class);
        apiService.login3(LoginType,
                openId,
                name,
                sex,
                headImgUrl,
                Build.MODEL,
                Build.VERSION.RELEASE, pushToken).enqueue(new Callback<ApiResult<RegisterEntity>>() {

            @Override
            public void onResponse(Call<ApiResult<RegisterEntity>> call, Response<ApiResult<RegisterEntity>> response) {
                if (response.code() == 200) {
                    if (response.body().isSuccess) {
                        SharedPreferences preferences = ReconnectActivity.this.getSharedPreferences("userinfo", 0);
                        SharedPreferences.Editor editor = preferences.edit();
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
                        // A stored logintype other than -1 makes later loginWithStoredAccount
                        // calls choose login3 with this openid, nickname, sex, avatar and pwd.
                        editor.putInt("logintype", LoginType);
                        editor.putString("openid", openId);
                        editor.putString("pwd", pwd);
                        editor.putString("sex", sex);

                        editor.commit();

                        if (response.body().data.sections != null && response.body().data.sections.size() != 0) {
                            PrefsUtils.setDataList(editor, AppHelper.NEWSSECTION, response.body().data.sections);
                        }
                        // Same routing as in login: the guide on first success, MainActivity
                        // otherwise, then finish.
                        if (isFirst == 0) {
                            editor.putInt("isfirst", 1);
                            editor.commit();
                            startActivity(new Intent(ReconnectActivity.this, GuidePageActivity.class));
                        } else {
                            int arg = getApplicationContext().getSharedPreferences("userinfo", 0).getInt("model", -1);
                            Intent intent = new Intent(ReconnectActivity.this,
                                    MainActivity.class);
                            intent.putExtra("textsize", arg);
                            intent.putExtra("showhongbao", showHongbao);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        // A refused third-party login also falls back to the guest path.
                        continueAsGuest();
                    }
                } else {
                    showToast(ReconnectActivity.this, "连接不到网络");
                    startActivity(new Intent(ReconnectActivity.this, ReconnectActivity.class));
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ApiResult<RegisterEntity>> call, Throwable t) {
                Log.i("Welcome", String.valueOf(t.getMessage()));
                showToast(ReconnectActivity.this, "连接不到网络");
                startActivity(new Intent(ReconnectActivity.this, ReconnectActivity.class));
                finish();
            }
        });
    }

    /** A refused stored login forgets the user id and starts again as a guest. */
    private void continueAsGuest() {
        // Persisting -1 keeps later starts on the guest path too. The field is set to match,
        // because loginWithStoredAccount checks the field rather than the preference.
        prefs.edit().putInt("userid", -1).commit();
        userId = -1;
        // The guard must be cleared, or the call below would return at once whenever a tap had set
        // it. For example, when stored user 42 is refused, userid becomes -1, the guard is
        // cleared, and the call opens the guide or main screen and finishes.
        loginInProgress = false;
        loginWithStoredAccount(true);
    }

    /**
     * Synchronized and guarded by loginInProgress, so two taps cannot start two logins. Absent
     * stored strings default to "" and logintype to -1.
     */
    public synchronized void loginWithStoredAccount(boolean isFirstIn) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("userinfo", 0);
        String mPhone = preferences.getString("phone", "");
        String mPwd = preferences.getString("pwd", "");
        int mLogintype = preferences.getInt("logintype", -1);
        String mOpenid = preferences.getString("openid", "");
        String mAvatar = preferences.getString("avatar", "");
        String mNickname = preferences.getString("nickname", "");
        String mSex = preferences.getString("sex", "");
        if (!loginInProgress) {
            // Only a true argument sets the guard; the call from the version response passes
            // false, so it never blocks later calls.
            if (isFirstIn) {
                loginInProgress = true;
            }
            // Guest path: no request is made. It opens GuidePageActivity while isFirst is 0,
            // otherwise MainActivity with showhongbao and the "model" textsize, then finishes;
            // isfirst is not written here.
            if (userId == -1 || userId == 0) {
                if (isFirst == 0) {
                    startActivity(new Intent(ReconnectActivity.this, GuidePageActivity.class));
                } else {
                    int arg = getApplicationContext().getSharedPreferences("userinfo", 0).getInt("model", -1);
                    Intent intent = new Intent(ReconnectActivity.this,
                            MainActivity.class);
                    intent.putExtra("showhongbao", showHongbao);
                    intent.putExtra("textsize", arg);
                    startActivity(intent);
                }
                finish();
            } else {
                // A logintype other than -1 was saved by login3, so that path is used; otherwise
                // phone and password are sent. For example, logintype -1 with userId 42 calls
                // login(phone, pwd).
                if (mLogintype != -1) {
                    login3(mLogintype, mOpenid, mNickname, mSex, mAvatar, mPwd);
                } else {
                    login(mPhone, mPwd);
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first because applyBrightness looks up the reconnect button.
        setContentView(R.layout.act_reconnect);
        applyBrightness();
    }
}
