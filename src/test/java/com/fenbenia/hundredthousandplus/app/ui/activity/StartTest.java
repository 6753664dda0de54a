package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Activity;

import com.fenbenia.hundredthousandplus.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchReachesTheGuide() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Activity next = follow();
        assertTrue(next.getClass().getName(), next instanceof GuidePageActivity);
    }
}
