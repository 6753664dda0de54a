/*
 * Opens 规则 from the Me tab and checks that its web view loads page/rule.html under the test
 * server's base URL. The test waits first, since no URL is recorded until the page has been asked
 * for.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.webkit.WebView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.fragment.MeTab;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

/** The rules page (Me tab › 规则), at the address the server gives. */
public class RuleTest extends MeTab {

    @Test
    public void theRulesPageShowsTheServersPage() {
        openMeTab();
        RuleActivity rules = open(me.getView().findViewById(R.id.frag_setting_rlayoutrule));
        WebView page = rules.findViewById(R.id.act_rule_wbcontent);
        waitFor(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(server.url() + "page/rule.html", Shadows.shadowOf(page).getLastLoadedUrl());
    }
}
