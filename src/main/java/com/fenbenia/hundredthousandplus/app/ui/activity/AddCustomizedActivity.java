/*
 * Lets the user view, rename or delete one custom channel, which arrives as the serializable
 * intent extra "Data". onCreate inflates the layout and then calls applyBrightness, which builds
 * the API service, reads the user id and channel, locks or unlocks the fields, and wires the
 * confirm, back and delete handlers. A successful modify or delete edits the cached news-section
 * list in the "userinfo" preferences, matching entries by the channel's old name. It then sends
 * the "CustomizedFragment_Dead" broadcast, sets RESULT_OK and finishes.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult2;
import com.fenbenia.hundredthousandplus.app.bean.CustomChannel;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.newsSection;
import com.fenbenia.hundredthousandplus.app.ui.utils.DeepCopyUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.PrefsUtils;

import java.util.List;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 频道编辑页
 */
public class AddCustomizedActivity extends BaseCompatActivity {
    private ApiService newsService;
    private Retrofit retrofit;
    private EditText nameEdit, descEdit;
    private TextView okButton;
    private long userId;
    private RelativeLayout deleteButton;
    /**
     * Read from the intent with no null check; every handler below dereferences it, so the
     * launching screen must always supply "Data".
     */
    private CustomChannel channel;
    private TextView titleView;

    @Override
    String getPageName() {
        return "修改频道";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelToast();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addcustomized);
        applyBrightness();
    }

    //应用数据
    private void applyBrightness() {
        // The service is bound to the "News/" path; the remaining arguments are passed to
        // AppHelper as they stand.
        retrofit = AppHelper.getRetrofit(this, "News/", 1, false);
        newsService = retrofit.create(ApiService.class);
        userId = AppHelper.getUserId(this);
        channel = (CustomChannel) getIntent().getSerializableExtra("Data");
        nameEdit = (EditText) findViewById(R.id.name);
        descEdit = (EditText) findViewById(R.id.dec);
        titleView = (TextView) findViewById(R.id.title);
        okButton = (TextView) findViewById(R.id.ok);
        // An allowmodify of 0 makes the page read-only: both fields are disabled and unfocusable
        // and the confirm button is hidden. Any other value enables editing. The delete button is
        // wired either way.
        if (channel.allowmodify == 0) {
            nameEdit.setEnabled(false);
            descEdit.setEnabled(false);
            nameEdit.setFocusable(false);
            descEdit.setFocusable(false);
            okButton.setVisibility(View.GONE);
        } else {
            nameEdit.setEnabled(true);
            descEdit.setEnabled(true);
            nameEdit.setFocusable(true);
            descEdit.setFocusable(true);
            okButton.setVisibility(View.VISIBLE);
        }
        // Current values are shown only as hints, so the fields start empty. Because blank input
        // is rejected below, the user must type both name and keywords even to keep one of them
        // unchanged.
        nameEdit.setHint(channel.channelname);
        descEdit.setHint(channel.keywords);
        titleView.setText(channel.channelname);
        //确定编辑定制频道
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed before checking. The name is checked before the keywords, so
                // only the first missing field gets a toast and no request is sent.
                if ("".equals(nameEdit.getText().toString().trim())) {
                    showToast(AddCustomizedActivity.this, "请输入频道名称", Toast.LENGTH_SHORT);
                } else if ("".equals(descEdit.getText().toString().trim())) {
                    showToast(AddCustomizedActivity.this, "请输入关键字", Toast.LENGTH_SHORT);
                } else {
                    showLoading();
                    // The channel id and user id go along with the trimmed new name and keywords.
                    newsService.modifyCustomChannel(channel.customchannelid, nameEdit.getText().toString().trim(), descEdit.getText().toString().trim(), userId)
                            .enqueue(new Callback<ApiResult2<Integer, EXTEntity>>() {
                                @Override
                                public void onFailure(Call<ApiResult2<Integer, EXTEntity>> call, Throwable t) {
                                    // On a network failure only the spinner is hidden; the page
                                    // stays open with no message.
                                    hideLoading();
                                }

                                @Override
                                public void onResponse(Call<ApiResult2<Integer, EXTEntity>> call, Response<ApiResult2<Integer, EXTEntity>> response) {
                                    // Any status other than 200 skips both branches and only hides
                                    // the spinner. On 200 the body is read without a null check.
                                    if (response.code() == 200) {
                                        if (response.body().isSuccess) {
                                            // Set before finish so the caller's onActivityResult
                                            // sees RESULT_OK; the launching intent is handed back
                                            // unchanged.
                                            setResult(RESULT_OK, getIntent());
                                            SharedPreferences sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                            SharedPreferences.Editor edit = sharedPreferences.edit();
                                            // The cached list is deep-copied and the first entry
                                            // whose name equals the old channel name is updated.
                                            // If no entry matches, the list is written back
                                            // unchanged.
                                            List<newsSection> newsSections = DeepCopyUtils.deepTs(PrefsUtils.getDataList(sharedPreferences, AppHelper.NEWSSECTION));
                                            for (int i = 0; i < newsSections.size(); i++) {
                                                if (channel.channelname.equals(newsSections.get(i).getName())) {
                                                    newsSections.get(i).setName(nameEdit.getText().toString().trim());
                                                    // If requiredverify is 0, the server's flag is
                                                    // stored as a string; otherwise the flag becomes
                                                    // "3". For example, requiredverify 1 gives "3", and
                                                    // requiredverify 0 with flag 2 gives "2".
                                                    newsSections.get(i).setFlag(response.body().ext.requiredverify == 0 ? String.valueOf(response.body().ext.flag) : String.valueOf(3));
                                                    break;
                                                }
                                            }
                                            PrefsUtils.setDataList(edit, AppHelper.NEWSSECTION, newsSections);
                                            // Listeners for this action can reload their channel
                                            // lists; the delete path below sends the same action.
                                            sendBroadcast(new Intent("com.fenbenia.hundredthousandplus.CustomizedFragment_Dead"));
                                            finish();
                                        } else {
                                            showToast(AddCustomizedActivity.this, response.body().errorMessage, Toast.LENGTH_SHORT);
                                        }
                                    }
                                    hideLoading();
                                }
                            });
                }
            }
        });
        // 返回上一页
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteButton = (RelativeLayout) findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items come from R.array.customized. Choosing index 1 does nothing beyond closing
                // the dialog, and every other index deletes the channel.
                new AlertDialog.Builder(AddCustomizedActivity.this).setTitle("")
                        .setItems(R.array.customized, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 1:

                                        break;

                                    default:
                                        showLoading();
                                        // Deletion is keyed by customchannelid alone; the user id
                                        // is not sent.
                                        newsService.deleteCustomChannel(channel.customchannelid)
                                                .enqueue(new Callback<ApiResult>() {
                                                    @Override
                                                    public void onFailure(Call<ApiResult> call, Throwable t) {
                                                        hideLoading();
                                                    }

                                                    @Override
                                                    public void onResponse(Call<ApiResult> call, final Response<ApiResult> response) {
                                                        if (response.code() == 200) {
                                                            if (response.body().isSuccess) {
                                                                setResult(RESULT_OK, getIntent());
                                                                SharedPreferences sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                                                List<newsSection> newsSections = DeepCopyUtils.deepTs(PrefsUtils.getDataList(sharedPreferences, AppHelper.NEWSSECTION));
                                                                for (int i = 0; i < newsSections.size(); i++) {
                                                                    // Only the first entry with the old name is removed.
                                                                    // The immediate break means the index shift caused
                                                                    // by remove never affects the loop.
                                                                    if (channel.channelname.equals(newsSections.get(i).getName())) {
                                                                        newsSections.remove(i);
                                                                        break;
                                                                    }
                                                                }
                                                                PrefsUtils.setDataList(edit, AppHelper.NEWSSECTION, newsSections);
                                                                Intent intent = new Intent();
                                                                intent.setAction("com.fenbenia.hundredthousandplus.CustomizedFragment_Dead");
                                                                sendBroadcast(intent);
                                                                finish();
                                                            } else {
                                                                showToast(AddCustomizedActivity.this, response.body().errorMessage, Toast.LENGTH_SHORT);
                                                            }
                                                        }
                                                        hideLoading();
                                                    }
                                                });
                                }
                            }
                        })
                        .setCancelable(true).show().setCanceledOnTouchOutside(true);
            }


        });
    }
}
