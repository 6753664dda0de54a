/*
 * Hosts the app's bottom-tab screen and, on creation, runs a fixed sequence: register a broadcast
 * receiver, build the tabs with the stored day or night colors, optionally ask the server about a
 * red packet, offer a version update, then open an article from a push bundle or a deep link.
 * Confirming the update dialog creates an AppUpdater whose results come back through
 * updateListener, which drives a progress dialog and then installs or exits. showUpdateDialog,
 * downloadApk, openFile and hasSameSignature form a separate download-and-install path that opens
 * an APK only when its package name and signatures match the installed app. The "userinfo"
 * preferences supply the version, download URL, update flag and theme, and fields such as
 * updateFlag, versionNum and apkUrl carry them between these steps.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult2;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.ui.dialog.RedPacketDialog;
import com.fenbenia.hundredthousandplus.app.ui.dialog.RedPacketSuccessDialog;
import com.fenbenia.hundredthousandplus.app.ui.dialog.VersionUpdateDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.AppUpdater;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.TabConfig;
import com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends BaseFragmentActivity implements TabHost.OnTabChangeListener {

    /**
     * Assigned in initTabHost. applyDayNightTheme, addTabs and updateTabIcons all dereference it,
     * so they only work after that call.
     */
    private FragmentTabHost tabHost;

    private static final String TAG = "MainActivity";

    /**
     * Time of the last back press that only showed the exit toast. A second press within
     * backPressInterval exits: a press at 10,000 ms and another at 11,500 ms gives 1,500 < 2,000,
     * so the app exits. A second press at 12,500 ms gives 2,500, which shows the toast again and
     * restarts the window.
     */
    private long lastBackPressTime = 0;
    private long backPressInterval = 2000L;

    /**
     * Created only when a check reports an update. The download callbacks test it for null and for
     * showing, because they can run without it.
     */
    private ProgressDialog progressDialog;


    /**
     * Set only when the user confirms the update dialog. updateListener calls downloadPackage and
     * update on it, so those callbacks assume the confirm path has run.
     */
    private AppUpdater updateChecker;


    /**
     * Scratch reference reused by getTabView and updateTabIcons for whichever tab label they are
     * styling. It holds no lasting state.
     */
    private TextView tabTextView;
    /**
     * Read from preferences. An empty string means no flag, and the value 1 makes refusing the
     * update or failing its download end the process.
     */
    private String updateFlag;
    private String versionNum;
    private String apkUrl;
    private String checkVersion;
    private String extraInfo;
    private ApiService apiService;
    private Retrofit retrofit;

    /**
     * Copied from the "showhongbao" intent extra, with 0 when absent. Only the value 1 triggers
     * the red-packet request.
     */
    private int hongbaoFlag;

    /**
     * Both storage permissions are requested together, but verifyStoragePermissions decides
     * whether to ask by checking only the write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Receives AppUpdater results. The check result opens the progress dialog and starts the
     * download, progress updates move the bar, and completion either installs or, for a mandatory
     * update, exits.
     */
    AppUpdater.UpdateCallback updateListener = new AppUpdater.UpdateCallback() {
        @Override
        public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {
            if (hasUpdate) {

                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setMessage("正在更新,请稍候...");
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Progress is shown on a 0–100 scale, and downloadProgressChanged passes its value
                // straight to setProgress.
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                // Not cancelable, so the user cannot dismiss the dialog and leave the screen while
                // the download runs.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The dialog is shown before the download starts, so the first progress callback
                // already finds it showing.
                updateChecker.downloadPackage();
            }
        }

        @Override
        public void downloadCompleted(Boolean success, CharSequence cachedFilePath) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A failed download ends the process only for a mandatory update, as refusing one does.
            if (success) {
                updateChecker.update();
            } else if (!updateFlag.equals("") && Integer.parseInt(updateFlag) == 1) {
                System.exit(0);
            }
        }

        @Override
        public void downloadCanceled() {
        }

        @Override
        public void downloadProgressChanged(int progress) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(progress);
            }
        }
    };

    /**
     * Hands an APK file to the system installer. The call returns silently unless hasSameSignature
     * accepts the file, so an incomplete or foreign package is never opened.
     */
    private void openFile(File f) {
        Log.e("OpenFile", f.getName());
        if (!hasSameSignature(f)) {
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(f);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        MainActivity.this.startActivity(intent);
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, and has a
     * signature array equal element by element, in order, to the installed one. An unreadable
     * archive, missing signatures or an unknown installed package all give false.
     */
    private boolean hasSameSignature(File f) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(f.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    private void applyBrightness() {
        // The deep link opens an article only when it carries a numeric newssn. A missing or
        // non-numeric value is ignored. This runs last in onCreate, so it opens after any article
        // started from the push bundle.
        Uri uri = this.getIntent().getData();
        if (uri != null) {
            String newssn = uri.getQueryParameter("newssn");
            String showownpage = uri.getQueryParameter("showownpage");
            long newsid;
            try {
                newsid = Long.parseLong(newssn);
            } catch (NumberFormatException e) {
                return;
            }
            Intent intent = new Intent(this, ArticleDetailsActivity.class);
            intent.putExtra("NotificationClick",false);
            intent.putExtra("newsid", newsid);
            intent.putExtra("showownpage", showownpage);
            startActivity(intent);
        }
    }


    /**
     * Asks the server whether to show a red packet for this device's push registration id and user
     * id. A failed call or a non-200 status is ignored. A 200 reply whose isSuccess is false shows
     * its error message, yet its ext.showhongbao is still checked. The value "1" opens a
     * RedPacketDialog that a touch outside cannot dismiss.
     */
    private void loadBrightness() {
        String registrationId = UmengRegistrar.getRegistrationId(this);
        retrofit = AppHelper.getRetrofit(this, "User/", 1, false);
        apiService = retrofit.create(ApiService.class);
        long userId = AppHelper.getUserId(this);
        apiService.getHongbao(registrationId, userId)
                .enqueue(new Callback<ApiResult2<String, EXTEntity>>() {
                    @Override
                    public void onFailure(Call<ApiResult2<String, EXTEntity>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<ApiResult2<String, EXTEntity>> call, Response<ApiResult2<String, EXTEntity>> response) {
                        if (response.code() == 200) {

                            if (!response.body().isSuccess) {
                                ToastUtils.show(response.body().errorMessage);
                            }

                            if (response.body().ext.showhongbao.equals("1")) {
                                RedPacketDialog dialog = new RedPacketDialog(MainActivity.this);
                                dialog.setData(response.body().ext.hongbaotype, response.body().ext.amount);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }
                        }
                    }
                });
    }


    /*
    *  版本信息
    * */
    private void checkVersionUpdate() {

        // Mode 0 is MODE_PRIVATE. The same "userinfo" file holds the theme setting read by
        // applyDayNightTheme.
        SharedPreferences sp = getSharedPreferences("userinfo", 0);
        versionNum = sp.getString("versionnum", "");
        apkUrl = sp.getString("apk", "");
        updateFlag = sp.getString("update", "");

        //更新接口checkversion
        checkVersion = sp.getString("androidcheckversion", "0");

        // All three conditions must hold: the check switch is "1", a stored version exists, and it
        // differs from the installed version string. For a stored "2.1.0" against an installed
        // "2.0.5" the dialog appears. For equal strings it does not.
        if ("1".equals(checkVersion) && !versionNum.equals("") && ! NetworkUtils.getVersion(this).equals(versionNum)) {
            VersionUpdateDialog dialog = new VersionUpdateDialog(MainActivity.this, versionNum).
            setOnConfirmListener(new VersionUpdateDialog.ConfirmListener() {
                @Override
                public void OnConfirm(final Dialog dialog) {
                    // The updater is created only here. Its checkUpdate result arrives in
                    // updateListener.checkUpdateCompleted.
                    updateChecker = new AppUpdater(MainActivity.this, updateListener);
                    updateChecker.checkUpdate();
                    dialog.dismiss();
                }
            }).setOnCancelListener(new VersionUpdateDialog.CancelListener() {
                @Override
                public void OnCancel(Dialog dialog) {
                    // For a mandatory update (flag 1), refusing ends the process instead of
                    // dismissing the dialog.
                    if (!updateFlag.equals("") && Integer.parseInt(updateFlag) == 1) {
                        System.exit(0);
                    }
                    dialog.dismiss();
                }
            });
            // Not cancelable, so the back key cannot skip the choice between updating and
            // refusing.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Reloads the stored version, URL and flag, then forces updateFlag to "0". In this dialog the
     * positive button therefore always takes the download branch, and the negative button only
     * dismisses.
     */
    private void showUpdateDialog() {

        SharedPreferences sp = getSharedPreferences("userinfo", 0);
        versionNum = sp.getString("versionnum", "");
        apkUrl = sp.getString("apk", "");
        updateFlag = sp.getString("update", "");
        updateFlag = "0";
        new MaterialDialog.Builder(MainActivity.this)
                .onPositive(new MaterialDialog.SingleButtonCallback()

                        {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                                    which){

                                if (Integer.parseInt(updateFlag) == 1) {
                                    dialog.dismiss();
                                } else {
                                    dialog.dismiss();
                                    // downloadApk does blocking network and file I/O, which
                                    // Android forbids on the main thread, so it runs on a new
                                    // thread before the result goes to openFile.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            openFile(downloadApk(apkUrl));
                                        }
                                    }).start();
                                }
                            }
                        }

                )
                .onNegative(new MaterialDialog.SingleButtonCallback()

                        {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                                    which){

                                if (Integer.parseInt(updateFlag) == 1) {
                                    dialog.dismiss();
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        }

                )
                .content("版本号:" + versionNum + "    当前版本需要更新")
                .positiveText("立即升级")
                .negativeText("忽略")
                .progress(false, 150, true)
                .show().

        setCancelable(false);
    }

    /**
     * Order matters here. The views must be found before applyDayNightTheme colors them, and setup
     * must run before addTabs adds any tab.
     */
    private void initTabHost() {

        tabHost = (FragmentTabHost) super.findViewById(android.R.id.tabhost);
        dividerView = (TextView)findViewById(R.id.act_main_tvline);
        applyDayNightTheme();

        tabHost.setup(this, getSupportFragmentManager(), R.id.contentLayout);
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.setOnTabChangedListener(this);
        addTabs();

    }

    /**
     * 创建目录并返回目录下的文件
     */
    public static File getFilePath(String pathName, String fileName) {
        File file = null;

        makeRootDirectory(pathName);
        try {
            file = new File(pathName + fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * TabConfig's label and fragment arrays are read in parallel by index, so they must have the
     * same length. Each pass overwrites the host's tag, so it ends as the last index.
     */
    private void addTabs() {
        String[] tabsTxt = TabConfig.getTabsTxt();
        for (int i = 0; i < tabsTxt.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabsTxt[i]).setIndicator(getTabView(i));
            tabHost.addTab(tabSpec, TabConfig.getFragment()[i], null);
            tabHost.setTag(i);
        }
    }

    /**
     * Restyles every tab on each change. The current tab gets the main color and light icon, and
     * all others get the plain color and icon. Both lookups rely on the ids in the
     * v_main_tabfooter layout.
     */
    private void updateTabIcons() {
        TabWidget tabWidget = tabHost.getTabWidget();
        int count = tabWidget.getChildCount();
        for (int i = 0; i < count; i++) {
            View tabview = tabWidget.getChildAt(i);
            ImageView iv = (ImageView) tabview.findViewById(R.id.v_main_tabfooter_ivimage);
            if (i == tabHost.getCurrentTab()) {
                tabTextView = (TextView) tabview.findViewById(R.id.v_main_tabfooter_tvtext);
                tabTextView.setTextColor(this.getResources().getColor(R.color.App_MainColor));//设置颜色
                tabTextView.setTextSize(10);//设置字号
                iv.setImageResource(TabConfig.getTabsImgLight()[i]);
            } else {
                tabTextView = (TextView) tabview.findViewById(R.id.v_main_tabfooter_tvtext);
                tabTextView.setTextColor(this.getResources().getColor(R.color.dsada));
                tabTextView.setTextSize(10);//设置字号
                iv.setImageResource(TabConfig.getTabsImg()[i]);
            }
        }
    }

    /**
     * An actionType of 0, or no stored value (-1), selects day colors. Any other value selects
     * night colors. Runs from initTabHost and again when a "nightorday" broadcast arrives.
     */
    private void applyDayNightTheme() {
        SharedPreferences mSharedPreferences = this.getSharedPreferences("userinfo",
                MainActivity.this.MODE_PRIVATE);

        int actionType = mSharedPreferences.getInt("actionType", -1);

        if (actionType == 0 || actionType == -1) {
            tabHost.setBackgroundResource(R.color.white);
            dividerView.setBackgroundResource(R.color.day_line);
        } else {
            tabHost.setBackgroundResource(R.color.night_heise);
            dividerView.setBackgroundResource(R.color.night_line);
        }
    }

    /**
     * 创建目录
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
        }
    }


    /*
    请求外部存储的权限
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Writes to <external storage>/swjUpdate/swj<versionNum>.apk. For versionNum "2.1.0" the file
     * is swj2.1.0.apk. The file is returned even when the connection or copy fails, and openFile's
     * signature check then rejects an incomplete file.
     */
    protected File downloadApk(String URL) {
        File dir_file = getFilePath(Environment.getExternalStorageDirectory() + "/", "swjUpdate");

        String fil_name = "swj" + versionNum + ".apk";
        File file = getFilePath(dir_file.getAbsolutePath() + "/", fil_name);
        try {
            URL url = new URL(URL);
            try {
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                InputStream is = conn.getInputStream();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // Copies in 256-byte chunks until read returns 0 or less, which marks the end of
                // the stream.
                byte[] buf = new byte[256];
                conn.connect();
                double count = 0;
                if (conn.getResponseCode() >= 400) {
                    Toast.makeText(MainActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                } else {
                    while (count <= 100) {
                        if (is != null) {
                            int numRead = is.read(buf);
                            if (numRead <= 0) {
                                break;
                            } else {
                                fileOutputStream.write(buf, 0, numRead);
                            }
                        } else {
                            break;
                        }
                    }
                }
                conn.disconnect();
                fileOutputStream.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Only index 0 starts highlighted, because the host starts on its first tab. updateTabIcons
     * takes over once the tab changes.
     */
    public View getTabView(int i) {
        View v = LayoutInflater.from(this).inflate(R.layout.v_main_tabfooter, null);
        ((TextView) v.findViewById(R.id.v_main_tabfooter_tvtext)).setText(TabConfig.getTabsTxt()[i]);

        if (i == 0) {
            tabTextView = (TextView) v.findViewById(R.id.v_main_tabfooter_tvtext);
            tabTextView.setTextColor(this.getResources().getColor(R.color.App_MainColor));//设置颜色
            tabTextView.setTextSize(10);//设置字号

            ImageView tabImageView = (ImageView) v.findViewById(R.id.v_main_tabfooter_ivimage);
            tabImageView.setImageResource(TabConfig.getTabsImgLight()[i]);
        } else {

            tabTextView = (TextView) v.findViewById(R.id.v_main_tabfooter_tvtext);
            tabTextView.setTextColor(this.getResources().getColor(R.color.dsada));
            tabTextView.setTextSize(10);//设置字号

            ImageView tabImageView = (ImageView) v.findViewById(R.id.v_main_tabfooter_ivimage);
            tabImageView.setImageResource(TabConfig.getTabsImg()[i]);
        }
        return v;
    }

    /**
     * Registered for "nightorday" and the home action. Only "nightorday" re-applies the theme.
     */
    private BroadcastReceiver nightModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The red-packet success dialog depends only on the extra, not on the action. The
            // receiver is registered for "nightorday" and ACTION_HOME in onCreate and unregistered
            // in onDestroy.
            boolean backhomepageisopendialog = intent.getBooleanExtra("backhomepageisopendialog", false);
            String newssn = intent.getStringExtra("newssn");
            String showownpage = intent.getStringExtra("showownpage");
            if (backhomepageisopendialog) {
                RedPacketSuccessDialog dialog = new RedPacketSuccessDialog(MainActivity.this);
                dialog.setData(newssn, showownpage);
                dialog.show();
            }

            // Only "nightorday" re-applies the theme; the home action causes nothing here beyond
            // the dialog check above.
            if (action.equals("nightorday")) {
                applyDayNightTheme();
            }
        }
    };
    /**
     * Assigned in initTabHost and recolored together with the tab host.
     */
    private TextView dividerView;
    /**
     * Set only after registerReceiver succeeds. onCreate can finish early without registering, and
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered;

    @Override
    public void onBackPressed() {

        //此选项表示返回键拦截  如果返回值为true则说明被拦截执行下面的操作  如果返回值  为false说明未被拦截 执行父类的操作
        boolean backPress = JCVideoPlayer.backPress();


        // The two-tap exit applies only when the video player did not consume the press.
        if (!backPress) {


            if (System.currentTimeMillis() - lastBackPressTime < backPressInterval) {
                super.onBackPressed();
                AppHelper.activityFinish();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the launch intent brings an existing task to the front, this new instance finishes
        // at once. None of the setup below runs, and the receiver stays unregistered.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        WelcomeActivity.Finish();

        setContentView(R.layout.act_main);
        verifyStoragePermissions(this);

        PushAgent.getInstance(this).onAppStart();
        PushAgent mPushAgent = PushAgent.getInstance(this);

        mPushAgent.setDebugMode(true);
        mPushAgent.enable();
        mPushAgent.setPushCheck(true);

        // Registering before the tabs exist is fine here. Receiver callbacks run on the main
        // thread, so none can arrive before onCreate returns.
        registerBoradcastReceiver();
        initTabHost();

        // Read after initTabHost, so any red-packet dialog appears over the finished tab screen.
        hongbaoFlag = getIntent().getIntExtra("showhongbao", 0);
        if (hongbaoFlag == 1) {
            loadBrightness();
        }

        checkVersionUpdate();

        /*
        *   launchParam 推送
        * */
        Bundle launchParam = getIntent().getBundleExtra("push");

        if (launchParam != null) {

           // getLong returns 0 when the bundle has no "newsid".
           long id= launchParam.getLong("newsid");
            Intent intent = new Intent(this,ArticleDetailsActivity.class);
            intent.putExtra("newsid",id);
            startActivity(intent);

            Log.e(TAG,"launchParam exists, redirect to ArticleDetailsActivity");

        }


        applyBrightness();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(nightModeReceiver); // unregister the receiver
            receiverRegistered = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops all playback whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A static flag set elsewhere. It is cleared right after the dialog is shown, so the
        // dialog appears once per setting.
        if (AppHelper.LOGINHONGBAO) {
            RedPacketSuccessDialog dialog = new RedPacketSuccessDialog(MainActivity.this);
            dialog.setData(AppHelper.NEWSIDHONGBAO, AppHelper.SHOWOWNPAGENHONGBAO);
            dialog.show();
            AppHelper.LOGINHONGBAO = false;
        }
    }

    /**
     * Only the two-argument variant is overridden. The platform calls it just for activities with
     * persistableMode, while the one-argument save still runs as usual.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    @Override
    public void onTabChanged(String arg0) {
        // Restyles every tab, whatever the new tab's tag.
        updateTabIcons();
    }

    /**
     * Both actions share nightModeReceiver. The flag lets onDestroy know whether it must
     * unregister.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("nightorday");
        myIntentFilter.addAction(AppHelper.ACTION_HOME);
        registerReceiver(nightModeReceiver, myIntentFilter);
        receiverRegistered = true;
    }

}
