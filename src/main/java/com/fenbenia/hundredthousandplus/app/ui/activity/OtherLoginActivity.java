/*
 * Displays the act_otherlogin layout in a plain Activity, binding no views and keeping no state.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.fenbenia.hundredthousandplus.R;

public class OtherLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_otherlogin);

    }

}
