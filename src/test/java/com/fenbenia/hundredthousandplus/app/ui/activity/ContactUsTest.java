/*
 * Opens 联系我们 from the Me tab, waits until the contact WebView has been asked to load a URL, and
 * checks that this URL is the mock server's base URL followed by page/contact.html.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.webkit.WebView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.fragment.MeTab;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

/** Contact us (Me tab › 联系我们), at the address the server gives. */
public class ContactUsTest extends MeTab {

    @Test
    public void theContactPageShowsTheServersPage() {
        openMeTab();
        ContactUsActivity contact = open(me.getView().findViewById(R.id.frag_setting_rlayoutcontactus));
        WebView page = contact.findViewById(R.id.act_contactus_wbcontent);
        waitFor(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(server.url() + "page/contact.html", Shadows.shadowOf(page).getLastLoadedUrl());
    }
}
