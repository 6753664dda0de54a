/*
 * Bottom sheet for creating a channel. It shows the user's avatar, loaded by Glide from avatarUrl,
 * next to the nickname, and collects a name and a comma-separated keyword list. Both input fields
 * are passed through NetworkUtils.setEditTextInhibitInputSpace before use. The OK handler requires
 * both fields and converts full-width commas to ASCII commas. It rejects the list if any piece is
 * empty or longer than 8 characters, and otherwise calls SubmitListener.OnSubmit. The dialog does
 * not dismiss itself after a submit.
 */
package com.fenbenia.hundredthousandplus.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ToastUtils;

public class CustomizedDialog extends Dialog {
    private Context context;

    private TextView okView;
    private TextView nicknameView;
    private EditText nameEdit;
    private EditText keywordEdit;
    private RoundedImageView avatarView;

    private String avatarUrl;
    private String nickname;

    private SubmitListener submitListener;

    /**
     * Unlike the other dialogs, the caller chooses the theme.
     */
    public CustomizedDialog(Context context, int themeResId, String avatarUrl, String nickname) {
        super(context, themeResId);
        this.context = context;
        this.avatarUrl = avatarUrl;
        this.nickname = nickname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_customizwd);

        okView = (TextView) findViewById(R.id.ok);
        nameEdit = (EditText) findViewById(R.id.name);
        keywordEdit = (EditText) findViewById(R.id.descript);

        NetworkUtils.setEditTextInhibitInputSpace(nameEdit);
        NetworkUtils.setEditTextInhibitInputSpace(keywordEdit);

        nicknameView = (TextView) findViewById(R.id.nickname);
        avatarView = (RoundedImageView) findViewById(R.id.user_img);

        Glide.with(context).load(avatarUrl).into(avatarView);
        nicknameView.setText(nickname);


        getWindow().getWindowManager().getDefaultDisplay().getHeight();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_updown);       // 动画效果
        dialogWindow.setGravity(Gravity.BOTTOM);

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a SubmitListener is set, a tap does nothing at all, not even the field
                // prompts.
                if (submitListener != null) {
                    boolean isSuccess = true;
                    String name = nameEdit.getText().toString();
                    String keyword = keywordEdit.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.show("请输入频道名称");
                    } else if (TextUtils.isEmpty(keyword)) {
                        ToastUtils.show("请输入关键词");
                    } else {
                        //把中文逗号换成英文逗号
                        String keywords = keyword.replace("，", ",");

                        //用英文逗号分隔关键词, 每个关键词长度不能超过8个
                        if (!"".equals(keywords)) {
                            // Each comma-separated piece must be 1 to 8 characters. "a,,b" fails
                            // on its empty middle piece, and a 9-character piece fails.
                            // String.split drops trailing empty strings, so "a,b," passes as two
                            // pieces and "," yields no pieces and passes.
                            for (int i = 0; i < keywords.split(",").length; i++) {
                                if (keywords.split(",")[i].length() > 8 || TextUtils.isEmpty(keywords.split(",")[i])) {
                                    isSuccess = false;
                                    break;
                                } else {
                                    isSuccess = true;
                                }
                            }
                        } else {
                            isSuccess = true;
                        }
                        if (!isSuccess) {
                            ToastUtils.show("每个关键字最长8个字");
                        } else {
                            // The listener gets the untrimmed name and the comma-normalized
                            // keyword string, not the split pieces.
                            submitListener.OnSubmit(name, keywords);
                        }
                    }
                }
            }
        });
    }
    public void setName(String s){

    }

    /**
     * Called only after both fields pass validation.
     */
    public interface SubmitListener {
        void OnSubmit(String name, String keyword);
    }

    /**
     * Returns void, unlike the chaining setters on the other dialogs.
     */
    public void setOnSubmit(SubmitListener listener) {
        this.submitListener = listener;
    }
}
