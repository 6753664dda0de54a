/*
 * Shows a centered new-version prompt whose title adds the given version string and whose body
 * comes from AppHelper.VersionContext. Its views are looked up and wired in initViews, which
 * onCreate calls after setting the layout, so the wiring happens on the first show. The confirm
 * button checks the network first. With no connection it shows a toast and routes to the cancel
 * callback; on a non-Wi-Fi connection it opens a second alert asking again; on Wi-Fi it calls the
 * confirm callback directly. Neither button dismisses this dialog itself: each callback receives
 * the dialog, so the caller decides.
 */
package com.fenbenia.hundredthousandplus.app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils;

/**
 * 版本更新-自定义Dialog
 *
 */

public class VersionUpdateDialog extends Dialog {

    private Context context;
    private CancelListener cancelListener;
    private ConfirmListener confirmListener;

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCancel;
    private TextView tvConfirm;

    private String version;


    /**
     * The NoTitleDialog style is applied at construction, and version is kept only for the title
     * text.
     */
    public VersionUpdateDialog(Context context, String Version ) {
        super(context, R.style.NoTitleDialog);
        this.context = context;
        this.version=Version;
    }

    /**
     * Must run after setContentView, because every findViewById here reads from the layout set in
     * onCreate.
     */
    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.dialog_Version_tvTitle);
        tvContent = (TextView) findViewById(R.id.dialog_Version_tvContent);
        tvCancel = (TextView) findViewById(R.id.dialog_Version_tvCancel);
        tvConfirm = (TextView) findViewById(R.id.dialog_Version_tvConfirm);
        tvTitle.setText("发现新版本"+this.version);
        tvContent.setText(AppHelper.VersionContext);

        // 取消按钮点击事件
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are read at click time, so setting them any time before a click works;
                // with none set, the click does nothing.
                if (cancelListener != null) {
                    cancelListener.OnCancel(VersionUpdateDialog.this);
                }
            }
        });

        // 确认按钮点击事件
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NetworkUtils.isNetworkAvailable(context)){
                    ToastUtils.show("请检查网络连接");
                    if (cancelListener != null) {
                        cancelListener.OnCancel(VersionUpdateDialog.this);
                    }
                }else if(!NetworkUtils.isWifi(context)) {
                    // The second alert is built fresh on each click. Its buttons close only that
                    // alert and then forward to this dialog's callbacks, passing this dialog as
                    // the argument.
                    final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_update_version, null);
                    TextView mBtConfirm,mBtCancel;
                    mBtConfirm=(TextView)dialogView.findViewById(R.id.tv_confirm);
                    mBtCancel=(TextView)dialogView.findViewById(R.id.tv_cancel);
                    final AlertDialog mCustomAlertDialog=new AlertDialog.Builder(context).create();
                    mCustomAlertDialog.setView(dialogView);
                    mCustomAlertDialog.show();
                    mBtCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cancelListener != null) {
                                cancelListener.OnCancel(VersionUpdateDialog.this);
                            }
                            mCustomAlertDialog.cancel();
                        }
                    });
                    mBtConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (confirmListener != null) {
                                confirmListener.OnConfirm(VersionUpdateDialog.this);
                            }
                            mCustomAlertDialog.cancel();
                        }
                    });
                }else if (confirmListener != null) {
                    confirmListener.OnConfirm(VersionUpdateDialog.this);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.dialog_transparent);

        // Full-width, content-height sizing is written into the window's attribute object fetched
        // above.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        initViews();
    }


    /**
     * 描述：取消按钮回调
     *
     * @param cancelListener 取消按钮回调接口
     * @return VersionUpdateDialog
     */
    public VersionUpdateDialog setOnCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * Called from the cancel button, from the mobile-data alert's cancel button, and when no
     * network is available at confirm time.
     */
    public interface CancelListener {
        void OnCancel(Dialog dialog);
    }

    /**
     * 描述：确认按钮回调
     *
     * @param confirmListener 确认按钮回调接口
     * @return VersionUpdateDialog
     */
    public VersionUpdateDialog setOnConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    /**
     * Called on confirm over Wi-Fi, or after the user confirms a second time in the mobile-data
     * alert.
     */
    public interface ConfirmListener {
        void OnConfirm(Dialog dialog);
    }
}
