/*
 * Shows a success dialog whose single button starts ArticleDetailsActivity for the article set
 * through setData, then dismisses the dialog 2000 ms later. setData must be called before the
 * button is tapped, because the click handler parses newsId as a long.
 */
package com.fenbenia.hundredthousandplus.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.activity.ArticleDetailsActivity;

public class RedPacketSuccessDialog extends Dialog {

    private Context context;
    private Button btnSuccess;
    private String newsId;
    private String showOwnPage;

    public RedPacketSuccessDialog(Context context) {
        super(context, R.style.NoTitleDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_redpacketsuccess);
        btnSuccess = (Button) findViewById(R.id.dialog_redPacket_btnSuccess);
        btnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ArticleDetailsActivity.class);
                // Both extras come from the same newsId string, so "newsid" and "newssn" always
                // carry the same value.
                intent.putExtra("newsid", Long.parseLong(newsId));
                intent.putExtra("newssn", Long.parseLong(newsId));
                intent.putExtra("showownpage", showOwnPage);
                context.startActivity(intent);
                // The Handler is created on the thread running onClick, so dismiss runs there
                // after the 2000 ms delay. During that delay the dialog stays open while the
                // activity starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 2000);
            }
        });
    }

    public void setData(String newsId, String showOwnPage) {
        this.newsId = newsId;
        this.showOwnPage = showOwnPage;
    }
}
