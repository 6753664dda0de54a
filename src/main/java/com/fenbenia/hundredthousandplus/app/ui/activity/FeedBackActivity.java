/*
 * Collects feedback text, a contact that passes one of ValidateUtils' three contact checks and an
 * optional cropped photo, then uploads them. The text is first written to a file at a fixed path
 * and sent as a multipart part. saveSuggestion is used once a photo has been cropped, and
 * saveSuggestion2 otherwise. The photo is taken with the camera into photoFile or picked from the
 * gallery, then passed through the system crop intent, which returns a 300x300 bitmap. That bitmap
 * becomes PNG bytes in photoBytes, and photoSelected is set to 1. A user id of -1 sends the user
 * to the login screen instead of submitting.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.ui.dialog.LoadingDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.FileUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ValidateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseCompatActivity implements View.OnClickListener{

    private static final String TAG = "FeedBackActivity";

    private EditText contentEdit;
    private EditText phoneEdit;
    private TextView submitView;
    private ImageView photoView;
    private LinearLayout backLayout;

    private Retrofit retrofit;
    private ApiService service;
    /**
     * -1 routes the submit button to the login screen; the value is read only once, in
     * applyBrightness.
     */
    private int userId;

    //存放图片的byte[]
    private byte[] photoBytes;

    /**
     * Holds the photo-source sheet so onBackPressed can close it before leaving the screen.
     */
    private AlertView actionSheet;

    /**
     * Request codes that onActivityResult uses to chain the flow: camera or gallery, then crop.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    /**
     * Chooses between saveSuggestion (1) and saveSuggestion2 (0) when submitting.
     */
    private int photoSelected = 0;// 图片是否已选取
    /**
     * Named once, when the activity is constructed. The camera writes into this file, and the crop
     * step then reads from it.
     */
    private File photoFile = new File(
            Environment.getExternalStorageDirectory(), createPhotoFileName());

    /**
     * activity的初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        PushAgent.getInstance(this).onAppStart();
        // Views are bound first; the user id and service are set up next, before any click can
        // reach onClick.
        loadBrightness();
        applyBrightness();
    }

    private void applyBrightness(){
        userId = AppHelper.getUserId(this);
        // The service uses the "User/" base path, unlike the "News/" path of the favourites
        // screen.
        retrofit = AppHelper.getRetrofit(this, "User/", 1, false);
        service = retrofit.create(ApiService.class);
    }


    @Override
    String getPageName() {
        return "意见反馈";
    }

    /**
     * 以下为初始化
     */
    private void loadBrightness(){
        contentEdit = (EditText) findViewById(R.id.act_feedback_etcontent);
        phoneEdit = (EditText) findViewById(R.id.act_feedback_etphone);
        submitView = (TextView) findViewById(R.id.act_feedback_tvsubmit);
        photoView = (ImageView) findViewById(R.id.act_feedback_ivphoto);
        backLayout = (LinearLayout) findViewById(R.id.act_feedback_layoutback);
        submitView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }


    /**
     * Trimmed, so whitespace-only input counts as empty in the checks below.
     */
    private String getContentText() {
        return contentEdit.getText().toString().trim();
    }

    private String getPhoneText() {
        return phoneEdit.getText().toString().trim();
    }

    /**
     * Fixed directory and file that hold the feedback text before it is uploaded as a file part.
     */
    private static final String Path = "/sdcard/swjUpdate/";
    private static final String FileName = "Context.txt";

    @Override
    public void onClick(View v) {
        // Checks run in order: network, non-empty content, contact format, then login. The first
        // failure shows a toast and stops.
        if (v.getId() == R.id.act_feedback_tvsubmit) {
            //判断网络
            if(!NetworkUtils.isNetworkAvailable(this)){
                showToast(this,"当前网络不可用，请检查网络");
                return;
            }
            //判断反馈内容是否为空
            if (TextUtils.isEmpty(getContentText())) {
                showToast(this, "反馈内容不能为空");
                return;
            }
            if (!(ValidateUtils.testMobile(getPhoneText()) || ValidateUtils.isEmail(getPhoneText()) || ValidateUtils.isQQ(getPhoneText()))) {
                showToast(this, "联系方式填写错误");
                return;
            }
            if (userId != -1) {
                if (getContentText().equals("") && getPhoneText().equals("")) {
                    showToast(this, "反馈内容或联系方式不能为空");
                    return;
                }
                // The dialog is dismissed in every callback and in the file-write failure branch,
                // so it never outlives the request.
                final LoadingDialog loadingDialog = new LoadingDialog(this);
                loadingDialog.show();
                //回馈文字写入TXT
                if(FileUtils.writeTxtToFile(getContentText(),Path,FileName)){
                if (photoSelected == 1) {
                    // Sends the text file part, the PNG bytes part, the user id as a string and
                    // the contact text.
                    service.saveSuggestion(RequestBody.create(MediaType.parse("multipart/form-data"),new File(Path,FileName)), RequestBody.create(MediaType.parse("multipart/form-data"), photoBytes), userId + "", getPhoneText()).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            Log.i(TAG, String.valueOf(t.getMessage()));
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            if (response.code() == 200) {
                                if (response.body().isSuccess) {
                                    showToast(FeedBackActivity.this, "反馈成功");
                                    // Success closes the screen; the dialog is dismissed right
                                    // after the finish call.
                                    finish();
                                } else {
                                    showToast(FeedBackActivity.this, response.body().errorMessage);
                                }
                            } else {
                                showToast(FeedBackActivity.this, "反馈失败");
                            }
                            loadingDialog.dismiss();
                        }
                    });
                } else {
                    // Same request without the photo part, with its arguments in a different
                    // order.
                    service.saveSuggestion2(userId + "", getPhoneText(), RequestBody.create(MediaType.parse("multipart/form-data"), new File(Path, FileName))).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            Log.i(TAG, String.valueOf(t.getMessage()));
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            if (response.code() == 200) {
                                if (response.body().isSuccess) {
                                    showToast(FeedBackActivity.this, "反馈成功");
                                    finish();
                                } else {
                                    showToast(FeedBackActivity.this, response.body().errorMessage);
                                }
                            } else {
                                showToast(FeedBackActivity.this, "反馈失败");
                            }
                            loadingDialog.dismiss();
                        }
                    });
                }
            } else {
                loadingDialog.dismiss();
                showToast(this, "反馈失败");
            }
            } else {
                // With no user id, the user is sent to log in instead of submitting.
                startActivity(new Intent(this, LoginAndRegisterActivity.class));
            }
        } else if (v.getId() == R.id.act_feedback_ivphoto) {
            // Hides the soft keyboard so the action sheet is not covered.
            NetworkUtils.hideSoftKeybord(this);
            actionSheet = new AlertView("上传图片", null, "取消", null,
                    new String[]{"拍照", "从相册中选择"}, this,
                    AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Position 0 starts the camera and 1 opens the gallery; any other position,
                    // such as the cancel choice, clears actionSheet.
                    if (position == 0) {
                        try {
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                            startActivityForResult(intent,
                                    PHOTO_REQUEST_TAKEPHOTO);
                        } catch (SecurityException e) {
                            showToast(FeedBackActivity.this, "未获取到相机权限");
                        }
                    } else if (position == 1) {
                        pickImage();
                    } else {
                        // Only the cancel choice and the back press reset actionSheet. After the
                        // camera or gallery choice it stays set, but closed, so back leaves the screen.
                        actionSheet = null;
                    }
                }
            });
            actionSheet.show();
            actionSheet.setCancelable(true);
        } else if (v.getId() == R.id.act_feedback_layoutback) {
            finish();
        }
    }

    /**
     * 调用系统gallery选取图片
     */
    private void pickImage() {
        // From API 23 on, storage permission must be granted first. Without it this call only
        // requests it (code 112) and opens nothing, so the user has to choose the gallery again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请WRITE_EXTERNAL_STORAGE权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        }
    }

    /**
     * 频频图片剪裁
     */
    private void cropPhoto(Uri uri) {
        // Asks the system crop activity for a 1:1 crop scaled to 300x300, returned inline as the
        // "data" bitmap extra rather than written to a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        System.out.println("22================");
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The camera step needs RESULT_OK, the gallery step only needs data to be non-null, and
        // the crop step needs both plus a bitmap.
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                if (resultCode == RESULT_OK) {
                    cropPhoto(Uri.fromFile(photoFile));
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                if (data != null) {
                    cropPhoto(data.getData());
                }
                break;
            case PHOTO_REQUEST_CUT:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    Bitmap bitmap = extras == null ? null : (Bitmap) extras.get("data");
                    if (bitmap == null) {
                        break;
                    }
                    photoView.setImageBitmap(bitmap);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect; each crop replaces
                    // the earlier bytes.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    photoSelected = 1;
                    photoBytes = baos.toByteArray();
                }
                break;
        }
        // The superclass is called after the local handling for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While the sheet is showing, back closes it and clears the field instead of leaving the
        // screen.
        if (actionSheet == null || !actionSheet.isShowing()) {
            super.onBackPressed();
        } else {
            actionSheet.dismiss();
            actionSheet = null;
        }
    }

    /**
     * 使用当前系统时间作为上传图片的名称
     *
     * @return 存储的图片名字
     */
    private String createPhotoFileName() {
        // The quoted 'IMG' is literal, followed by the date and time to the second and ".jpg"; two
        // names made in the same second are equal.
        String fileName = "";
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        fileName = dateFormat.format(date) + ".jpg";
        return fileName;
    }
}
