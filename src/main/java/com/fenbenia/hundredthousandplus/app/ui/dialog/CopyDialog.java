/*
 * Centered dialog that shows the copy_loading layout at full width and wrapped height, with the
 * transparent window animation. It holds no views, listeners or state of its own, so callers only
 * show and dismiss it.
 */
package com.fenbenia.hundredthousandplus.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.fenbenia.hundredthousandplus.R;

public class CopyDialog extends Dialog {

    public CopyDialog(Context context) {
        super(context, R.style.NoTitleDialog);
    }

    /**
     * The window is set up after setContentView, with the same gravity, padding and size handling
     * as the other dialogs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copy_loading);

        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        mWindow.setGravity(Gravity.CENTER);
        mWindow.getDecorView().setPadding(0, 0, 0, 0);
        mWindow.setWindowAnimations(R.style.dialog_transparent);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

}
