/*
 * Hosts the main screen: four fragments share one container and a radio-button tab bar switches
 * between them, and a version check runs at start. onCreate must bind the views before setupTabs,
 * because setupTabs checks the first tab and that fires the listener that calls switchFragment.
 * Fragments are created lazily and kept in a map keyed by tab index 0 to 3. Switching hides every
 * other cached fragment and shows the chosen one, so each tab keeps its state. When the version
 * stored in the userinfo preferences differs from the one NetworkUtils reports, a dialog offers an
 * update, and updateCallback drives the progress dialog through the check, download and install
 * steps.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.dialog.VersionUpdateDialog;
import com.fenbenia.hundredthousandplus.app.ui.fragment.HomePageFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.ProfitFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.SettingFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.VideoFragment;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.AppUpdater;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.HashMap;
import java.util.Map;

public class NewMainActivity extends BaseFragmentActivity {
    private FrameLayout pagerLayout;
    private RadioGroup tabGroup;
    private RadioButton homepageTab, shouyiTab, videoTab, userTab;

    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private int currentTab;
    private long lastBackPressTime;
    private long backPressInterval;

    /**
     * Maps a tab index to its fragment. An index is filled either from a fragment restored by tag
     * in setupTabs or by lazy creation in switchFragment, and only while it is absent.
     */
    private Map<Integer, Fragment> fragments;

    public NewMainActivity() {
        super();
        lastBackPressTime = 0;
        // Two seconds, in milliseconds: the window in which a second back press exits.
        backPressInterval = 2 * 1000L;
        fragments = new HashMap<>();
        currentTab = 0;
    }

    private void applyBrightness() {
    }

    private ProgressDialog progressDialog;
    private AppUpdater updateHelper;
    private String versionNum;
    private String apkUrl;//安装包下载地址
    private String updateFlag;

    /**
     * Reads the version fields that ReconnectActivity saves. It shows the update dialog only when
     * a version is stored and it differs, as an exact string comparison, from what
     * NetworkUtils.getVersion returns. For example, stored "1.3" against "1.2" shows the dialog,
     * while an empty stored value skips the check.
     */
    private void loadBrightness() {
        SharedPreferences prefs = getSharedPreferences("userinfo", 0);
        versionNum = prefs.getString("versionnum", "");
        apkUrl = prefs.getString("apk", "");
        updateFlag = prefs.getString("update", "");
        if (!versionNum.equals("")) {
            if (!NetworkUtils.getVersion(this).equals(versionNum)) {
                VersionUpdateDialog mVersionUpdateDialog = new VersionUpdateDialog(this, versionNum).setOnConfirmListener(new VersionUpdateDialog.ConfirmListener() {
                    @Override
                    public void OnConfirm(Dialog dialog) {
                        // updateHelper must be assigned before checkUpdate, because updateCallback
                        // calls back into updateHelper to download and install.
                        updateHelper = new AppUpdater(NewMainActivity.this, updateCallback);
                        updateHelper.checkUpdate();
                        dialog.dismiss();
                    }
                }).setOnCancelListener(new VersionUpdateDialog.CancelListener() {
                    @Override
                    public void OnCancel(Dialog dialog) {
                        // updateFlag comes from the "update" preference. An empty value, or any
                        // number but 1, only closes the dialog, while 1 ends the whole process
                        // with System.exit. A non-empty value must parse as an integer, or
                        // parseInt throws.
                        if (!updateFlag.equals("")) {
                            if (Integer.parseInt(updateFlag) == 1) {
                                System.exit(0);
                            } else {
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }

                    }
                });
                // Not cancelable, so back presses and outside touches cannot close it; only the
                // confirm or cancel listener does.
                mVersionUpdateDialog.setCancelable(false);
                mVersionUpdateDialog.show();
            }
        }
    }

    /**
     * Runtime permission requests exist only from API 23, since earlier versions grant storage
     * access at install. No request is made when the permission is already granted.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
            }
        }
    }

    /**
     * Links AppUpdater's results to the UI. A found update opens a progress dialog and starts the
     * download, progress moves its bar, and completion either installs or, under update flag 1,
     * exits.
     */
    AppUpdater.UpdateCallback updateCallback = new AppUpdater.UpdateCallback() {
        @Override
        public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {
            if (hasUpdate) {
                progressDialog = new ProgressDialog(NewMainActivity.this);
                progressDialog.setMessage("正在更新,请稍候...");
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The range is 0 to 100, so downloadProgressChanged expects a percentage; progress
                // 45 fills 45 of 100.
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                progressDialog.show();
                updateHelper.downloadPackage();
            }
        }

        @Override
        public void downloadCompleted(Boolean success, CharSequence errorMsg) {
            // The dialog is checked for null because it is only created when checkUpdateCompleted
            // found an update; it is dismissed whatever the outcome.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (success) {
                updateHelper.update();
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

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupTabs() {
        fragmentManager = this.getSupportFragmentManager();
        // After recreation the fragment manager still holds fragments added under "tab0" to
        // "tab3". Putting them back in the map stops switchFragment from adding a second copy.
        for (int i = 0; i < 4; i++) {
            Fragment restored = fragmentManager.findFragmentByTag("tab" + i);
            if (restored != null) {
                fragments.put(i, restored);
            }
        }
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Ids other than the four tabs leave currentTab unchanged, so switchFragment shows
                // the current tab again.
                switch (i) {
                    case R.id.act_newMain_tab_homepage:
                        currentTab = 0;
                        break;
                    case R.id.act_newMain_tab_shouyi:
                        currentTab = 1;
                        break;
                    case R.id.act_newMain_tab_video:
                        currentTab = 2;
                        break;
                    case R.id.act_newMain_tab_user:
                        currentTab = 3;
                        break;
                }
                switchFragment();
            }
        });
        // Checking the first tab fires the listener above, which shows the home page, so the
        // listener must be set first.
        tabGroup.check(R.id.act_newMain_tab_homepage);
    }

    private void switchFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only a missing tab is built and added, tagged "tab" plus its index to match the lookup
        // in setupTabs. For example, the first switch to tab 2 adds a VideoFragment tagged "tab2".
        if (!fragments.containsKey(currentTab)) {
            switch (currentTab) {
                case 0:
                    fragments.put(currentTab, new HomePageFragment());
                    break;
                case 1:
                    fragments.put(currentTab, new ProfitFragment());
                    break;
                case 2:
                    fragments.put(currentTab, new VideoFragment());
                    break;
                case 3:
                    fragments.put(currentTab, new SettingFragment());
                    break;
            }
            transaction.add(R.id.act_newMain_pager, fragments.get(currentTab), "tab" + currentTab);
        }
        currentFragment = fragments.get(currentTab);
        // Hiding rather than removing keeps the other tabs' views and state alive.
        for (Fragment f : fragments.values()) {
            if (f != currentFragment) {
                transaction.hide(f);
            }
        }
        transaction.show(currentFragment);
        transaction.commit();
    }

    private void bindViews() {
        pagerLayout = (FrameLayout) findViewById(R.id.act_newMain_pager);
        tabGroup = (RadioGroup) findViewById(R.id.act_newMain_tab_group);
        homepageTab = (RadioButton) findViewById(R.id.act_newMain_tab_homepage);
        shouyiTab = (RadioButton) findViewById(R.id.act_newMain_tab_shouyi);
        videoTab = (RadioButton) findViewById(R.id.act_newMain_tab_video);
        userTab = (RadioButton) findViewById(R.id.act_newMain_tab_user);
    }

    @Override
    public void onBackPressed() {
        // When the video player library handles the press and returns true, nothing else happens.
        if (!JCVideoPlayer.backPress()) {
            // Two presses within backPressInterval exit. A press at 10000 ms followed by one at
            // 11500 ms (1500 < 2000) calls super, while one at 12500 ms only restarts the timer
            // and shows the toast again. The first press always toasts because lastBackPressTime
            // starts at 0.
            if (System.currentTimeMillis() - lastBackPressTime < backPressInterval) {
                super.onBackPressed();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelcomeActivity.Finish();
        setContentView(R.layout.act_newmain);
        PushAgent.getInstance(this).onAppStart();
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(true);
        mPushAgent.enable();
        mPushAgent.setPushCheck(true);
        // The order matters: setContentView comes before bindViews, and bindViews before
        // setupTabs, which uses tabGroup.
        bindViews();
        setupTabs();
        applyBrightness();
        requestStoragePermission();
        loadBrightness();
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.i("hehe", "yes");
        // Stops all video playback whenever this screen is paused.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
