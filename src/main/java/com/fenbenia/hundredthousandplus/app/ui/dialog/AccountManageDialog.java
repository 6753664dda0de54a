/*
 * Bottom-anchored dialog that collects one line of text. onCreate inflates the layout and sizes
 * the window, bindViews looks up the views and wires the two buttons, and setupInput fills the
 * title and field and then raises the soft keyboard after a delay. Confirm validates the input and
 * passes the trimmed text to the ConfirmListener given to setOnConfirmListener. The Back key hands
 * whatever is in the field to UnsendText. The listener must be set before the dialog is shown,
 * because the Back path calls it without a null check.
 */
package com.fenbenia.hundredthousandplus.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AccountManageDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView cancelView;
    private TextView confirmView;
    private TextView limitView;
    private EditText contentEdit;

    private String label;
    private String subtitle;
    private Context context;
    private ConfirmListener listener;
    private String text;
    private String defaultText;
    private String hint;

    /**
     * Prefill variant: defaultText fills the field, while text and hint stay null. setupInput
     * therefore falls back to defaultText and sets no hint.
     */
    public AccountManageDialog(Context context, String defaultText,String subtitle,String label) {
        super(context, R.style.NoTitleDialog);
        this.defaultText = defaultText;
        this.context = context;
        this.label=label;
        this.subtitle = subtitle;
    }


    /**
     * The hint comes first so this overload differs from the other one by parameter order.
     * defaultText stays null, so an empty text passes null to the field in setupInput.
     */
    public AccountManageDialog(String hint,Context context, String label,String text) {
        super(context, R.style.NoTitleDialog);
        this.hint = hint;
        this.context = context;
        this.label=label;
        this.text = text;
    }


    /**
     * Must run after bindViews, since it writes to the bound views. text wins only when non-empty:
     * text "" with defaultText "abc" shows "abc". The showSoftInput call is deferred 300 ms
     * through a Timer, whose task runs on the Timer's own background thread rather than the UI
     * thread.
     */
    private void setupInput() {
        titleView.setText("请输入" + label);
        contentEdit.setText(TextUtils.isEmpty(text)
                ? defaultText : text);
        contentEdit.setFocusable(true);
        contentEdit.setHint(hint);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(contentEdit, 0);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 300);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.dialog_account_tvtitle);
        cancelView = (TextView) findViewById(R.id.dialog_account_tvcancel);
        confirmView = (TextView) findViewById(R.id.dialog_account_tvconfirm);
        contentEdit = (EditText) findViewById(R.id.dialog_account_etcontent);
        limitView =  (TextView) findViewById(R.id.tvxianzhi);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_account_tvcancel:
                dismiss();
                break;

            // The empty check uses the raw text but the length check uses the trimmed text. So "
            // a " passes the first check and fails the second, because its trimmed length is 1.
            // The listener receives the trimmed value; if no listener is set, the dialog stays
            // open.
            case R.id.dialog_account_tvconfirm:
                String content = contentEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show("请输入"+label);
                    return;
                }
                if (content.trim().length() < 2) {
                    ToastUtils.show(label+"不能少于两个字符");
                    return;
                }
                if (listener != null) {
                    listener.OnConfirm(contentEdit.getText().toString().trim());
                    dismiss();
                }
                break;
        }
    }

    /**
     * Full width, wrapped height, anchored to the bottom. bindViews must come before setupInput
     * because setupInput uses the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_account);

        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.getDecorView().setPadding(0, 0, 0, 0);
        mWindow.setWindowAnimations(R.style.dialog_transparent);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        bindViews();
        setupInput();
    }

    /**
     * On the first Back press (repeat count 0), the untrimmed field contents go to UnsendText
     * before the default key handling runs, so the caller can keep the draft.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            listener.UnsendText(contentEdit.getText().toString());
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * OnConfirm gets the validated, trimmed text; UnsendText gets the raw text when the user backs
     * out.
     */
    public interface ConfirmListener {
        void OnConfirm(String content);
        void UnsendText(String content);
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public AccountManageDialog setOnConfirmListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }
}
