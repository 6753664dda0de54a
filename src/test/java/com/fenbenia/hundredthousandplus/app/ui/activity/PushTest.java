/*
 * Opens 推送设置 from the Me tab and checks that the switch and the push agent's enabled flag start
 * on. Each tap must then turn both off and back on together.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.widget.CheckBox;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.fragment.MeTab;
import com.umeng.message.PushAgent;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Push on and off (Me tab › 推送设置), through the push service's stand-in. */
public class PushTest extends MeTab {

    @Test
    public void theSwitchTurnsPushOffAndOn() {
        openMeTab();
        PushActivity push = open(me.getView().findViewById(R.id.frag_setting_rlayoutpush));
        CheckBox pushSwitch = push.findViewById(R.id.act_push_cbpush);
        PushAgent agent = PushAgent.getInstance(push);
        // The agent is looked up from the same context, so its flag reflects what the screen set.
        assertTrue(pushSwitch.isChecked() && agent.isEnabled());

        tap(pushSwitch);
        // The OR fails the check if either the switch or the agent is still on after the tap.
        assertFalse(pushSwitch.isChecked() || agent.isEnabled());
        tap(pushSwitch);
        assertTrue(pushSwitch.isChecked() && agent.isEnabled());
    }
}
