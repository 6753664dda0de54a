/*
 * Bottom share sheet with five target layouts and a cancel button, all routed through one onClick.
 * Each target passes a fixed integer code to the ShareListener set with setOnConfirmListener and
 * leaves the dialog open; only cancel dismisses it. The listener must be set before a target is
 * tapped, because onClick calls it without a null check.
 */
package com.fenbenia.hundredthousandplus.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;

public class InvitationDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private LinearLayout friendCircleLayout;
    private LinearLayout qqRoomLayout;
    private LinearLayout qqFriendLayout;
    private LinearLayout weChatFriendLayout;
    private LinearLayout weiboLayout;
    private TextView cancelView;

    private ShareListener shareListener;

    public InvitationDialog(Context context) {
        super(context, R.style.NoTitleDialog);
        this.context = context;
    }

    /**
     * Runs after setContentView in onCreate. Every bound view, including cancel, uses this dialog
     * as its click listener.
     */
    private void bindViews() {
        friendCircleLayout = (LinearLayout) findViewById(R.id.dialog_invitation_layoutFriendCircle);
        qqRoomLayout = (LinearLayout) findViewById(R.id.dialog_invitation_layoutQQRoom);
        qqFriendLayout = (LinearLayout) findViewById(R.id.dialog_invitation_layoutQQFriend);
        weChatFriendLayout = (LinearLayout) findViewById(R.id.dialog_invitation_layoutWeChatFriend);
        weiboLayout = (LinearLayout) findViewById(R.id.dialog_invitation_layoutWeiBo);
        cancelView = (TextView) findViewById(R.id.dialog_invitation_tvCancel);

        friendCircleLayout.setOnClickListener(this);
        qqRoomLayout.setOnClickListener(this);
        qqFriendLayout.setOnClickListener(this);
        weChatFriendLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * The FriendCircle layout sends 1, WeChatFriend 0, QQFriend 2, QQRoom 3 and WeiBo 4. What each
     * code means is up to the receiver, and a view with no case here is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_invitation_layoutFriendCircle:
                shareListener.OnConfirm(1);
                break;

            case R.id.dialog_invitation_layoutWeChatFriend:
                shareListener.OnConfirm(0);
                break;

            case R.id.dialog_invitation_layoutWeiBo:
                shareListener.OnConfirm(4);
                break;

            case R.id.dialog_invitation_layoutQQFriend:
                shareListener.OnConfirm(2);
                break;

            case R.id.dialog_invitation_layoutQQRoom:
                shareListener.OnConfirm(3);
                break;

            case R.id.dialog_invitation_tvCancel:
                dismiss();
                break;
        }
    }

    /**
     * Full width, anchored to the bottom, with the updown animation rather than the transparent
     * one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invitation);

        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.getDecorView().setPadding(0, 0, 0, 0);
        mWindow.setWindowAnimations(R.style.dialog_updown);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        bindViews();
    }

    /**
     * type is the integer code chosen in onClick.
     */
    public interface ShareListener {
        void OnConfirm(int type);
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public InvitationDialog setOnConfirmListener(ShareListener listener) {
        this.shareListener = listener;
        return this;
    }
}
