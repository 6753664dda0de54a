/*
 * Shows the save_loading layout as a centred dialog with no decor padding and the
 * dialog_transparent window animation. It sets width to match the parent and height to wrap
 * content on the window's attributes. It has no buttons, data or listeners, so the caller both
 * shows and dismisses it.
 */
package com.fenbenia.hundredthousandplus.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fenbenia.hundredthousandplus.R;

public class SaveDialog extends Dialog {

	public SaveDialog(Context context) {
		super(context, R.style.NoTitleDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_loading);
		Window window = getWindow();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		window.setGravity(Gravity.CENTER);// 设置对话框置中显示
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.dialog_transparent);
		p.width = ViewGroup.LayoutParams.MATCH_PARENT;
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}
}
