/*
 * Hosts the register and login fragments behind a two-tab CommonTabLayout. loadBrightness binds
 * the back button and the tab bar. applyBrightness then builds the tab entries and fragments,
 * attaches them to the content frame and opens the login tab. An "isredpacket" intent extra is
 * passed on to the login fragment only.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.entity.TabEntity;
import com.fenbenia.hundredthousandplus.app.ui.fragment.LoginFragment;
import com.fenbenia.hundredthousandplus.app.ui.fragment.RegisterFragment;

import java.util.ArrayList;

public class LoginAndRegisterActivity extends BaseFragmentActivity implements View.OnClickListener {

  private LinearLayout backLayout;

  private CommonTabLayout tabLayout;

  private boolean isRedPacket;

  private ArrayList<Fragment> fragments = new ArrayList<>();

  private FrameLayout contentFrame;

  /**
   * titles, icons and selectedIcons are read by the same index, so they must stay the same length:
   * 0 is register and 1 is login.
   */
  private String[] titles = {"注册", "登录"};

  private int[] icons = {R.drawable.xiugaiziliao, R.drawable.tixian};

  private int[] selectedIcons = {R.drawable.xiugaiziliao2, R.drawable.tixian2};

  private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

  private void loadBrightness() {
    backLayout = (LinearLayout) findViewById(R.id.common_hand_layoutback);

    backLayout.setOnClickListener(this);

    tabLayout = (CommonTabLayout) findViewById(R.id.act_loginandregister_ctl);

  }

  private void applyBrightness() {
    for (int i = 0; i < titles.length; i++) {
      // TabEntity takes the title, then the selected icon, then the unselected icon.
      tabEntities.add(new TabEntity(titles[i], selectedIcons[i], icons[i]));
    }

    // Defaults to false when the caller sent no extra.
    isRedPacket = getIntent().getBooleanExtra("isredpacket", false);

    // Fragment order must match the tab titles: register at index 0 and login at index 1.
    fragments.add(new RegisterFragment());

    LoginFragment fragment = new LoginFragment();

    Bundle bundle = new Bundle();

    bundle.putBoolean("isredpacket", isRedPacket);

    fragment.setArguments(bundle);

    fragments.add(fragment);

    // The tab bar swaps these fragments inside the frame with this id as tabs change.
    tabLayout.setTabData(tabEntities, this, R.id.act_loginandregister_flchange, fragments);

    // Index 1 opens the login tab first; the register tab is one tap away.
    tabLayout.setCurrentTab(1);

  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.common_hand_layoutback:
        finish();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_loginandregister);
    PushAgent.getInstance(this).onAppStart();
    loadBrightness();
    applyBrightness();
  }
}
