/*
 * Shows the signed-in user's cached profile and lets the user edit it. loadBrightness fills the
 * views from the "userinfo" preferences and registers this activity as the click listener for
 * every row. onClick then opens a dialog, a picker or another screen for the row tapped. Nickname,
 * signature, gender and region edits go through the Retrofit ApiService; preferences and view
 * change only when the response is 200 with isSuccess. An avatar change runs through activity
 * results: camera or gallery, then crop, then a PNG upload. initViews must run before
 * loadBrightness, since the latter writes into the bound views.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lljjcoder.citypickerview.widget.CityPicker;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.ApiResultImg;
import com.fenbenia.hundredthousandplus.app.bean.newsSection;
import com.fenbenia.hundredthousandplus.app.ui.dialog.AccountManageDialog;
import com.fenbenia.hundredthousandplus.app.ui.dialog.LoadingDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.PrefsUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AccountManageActivity extends BaseCompatActivity implements View.OnClickListener {
    private RelativeLayout usernameLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout cityLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout avatarLayout;
    private RelativeLayout signatureLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout bindAccountLayout;
    private LinearLayout logoutLayout;
    private LinearLayout backLayout;
    private RelativeLayout allPayLayout;
    private TextView usernameView;
    private TextView signatureView;
    private TextView phoneView;
    private RoundedImageView avatarView;
    /**
     * Named once, when the activity is constructed. The camera writes to this file through
     * EXTRA_OUTPUT and the PHOTO_REQUEST_TAKEPHOTO result reads it back, so both steps must use
     * this same field. Repeated captures in one activity instance reuse the same name.
     */
    private File photoFile = new File(Environment.getExternalStorageDirectory(), createPhotoFileName());

    private TextView allPayView;
    private AlertView alertView;
    private AccountManageDialog dialog;
    /**
     * The "userinfo" store, opened in loadBrightness and null before it; the edit handlers read
     * the current values from it.
     */
    private SharedPreferences preferences2;
    /**
     * Shared by the nickname, signature and logout handlers, each of which takes a fresh edit()
     * before writing.
     */
    private SharedPreferences.Editor editor;
    private Retrofit retrofit;
    private ApiService userApi;
    /**
     * In loadBrightness, 0 and -1 mean no signed-in user, so the cached fields are not shown. The
     * click listeners are still attached, and requests send whatever value is held here.
     */
    private long userId;
    private String openId;
    private String nickname;
    private Context context;

    private TextView genderView;
    private String signature;
    private TextView regionView;
    private String region;

    /**
     * 照相获取图片
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    /**
     * 从相册中选择
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;
    /**
     * 剪裁
     */
    private static final int PHOTO_REQUEST_CUT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_accountmanage);
        // Kept so that toasts and dialogs created inside anonymous callbacks can reach the
        // activity.
        context = this;
        PushAgent.getInstance(this).onAppStart();
        // Views must be bound first, or loadBrightness would call setText and setOnClickListener
        // on null fields.
        initViews();
        loadBrightness();
    }

    /**
     * Builds the API client, copies cached profile fields into the views when a user id is
     * present, and then attaches the row listeners in all cases.
     */
    private void loadBrightness() {
        //获取SharedPreferences对象
        retrofit = AppHelper.getRetrofit(this, "User/", 1, false);
        // Every edit request in onClick and the avatar upload use this userApi, built on the
        // "User/" path.
        userApi = retrofit.create(ApiService.class);
        preferences2 = getSharedPreferences("userinfo", 0);
        //获取用户id
        userId = AppHelper.getUserId(this);
        openId = AppHelper.getOpenId(this);
        // The password row is always hidden, so its listener set below cannot fire while it stays
        // gone.
        passwordLayout.setVisibility(View.GONE);
        if (userId != 0 && userId != -1) {
            nickname = preferences2.getString("nickname", "");
            usernameView.setText(nickname);

            signature = preferences2.getString("signature", "");
            signatureView.setText(signature);

            String city = preferences2.getString("city", "");
            String province = preferences2.getString("province", "");
            // Province and city are joined by two spaces, e.g. "A" and "B" give "A  B". With both
            // empty the view shows only the two spaces.
            region = province + "  " + city;
            regionView.setText(region);

            String sex = preferences2.getString("sex", "");
            // An empty stored sex leaves whatever text the layout already has.
            if (sex != null && !"".equals(sex)) {
                genderView.setText(sex);
            }
//            glide加载
            Glide.with(getApplicationContext()).load(preferences2.getString("avatar", "")).into(avatarView);

            //修改电话显示信息
            String phone = preferences2.getString("phone", "");
            // Strings of 11 or more characters keep the first 3 and the characters at index 9 and
            // 10. For example, "13812345678" shows as "138******78". Shorter values, including an
            // empty one, are shown unmasked.
            if (phone.length() < 11) {
                phoneView.setText(phone);
            } else {
                String phone1 = phone.substring(0, 3);
                String phone2 = phone.substring(9, 11);
                phoneView.setText(phone1 + "******" + phone2);
            }


            // The withdrawal account value uses the same 3 + 6 stars + 2 mask as the phone number.
            String num1 = preferences2.getString("allpay", "");
            if (num1.length() < 11) {
                allPayView.setText(num1);
            } else {
                String num2 = num1.substring(0, 3);
                String num3 = num1.substring(9, 11);
                allPayView.setText(num2 + "******" + num3);
            }
        }
        //修改电话监听事件
        phoneLayout.setOnClickListener(this);

        //设置头像监听事件
        avatarLayout.setOnClickListener(this);
        //设置用户名监听事件
        usernameLayout.setOnClickListener(this);

        //设置个性签名监听事件
        signatureLayout.setOnClickListener(this);

        passwordLayout.setOnClickListener(this);
//        改变密码点击
        logoutLayout.setOnClickListener(this);//退户登录点击
        backLayout.setOnClickListener(this);//退出当前界面
        allPayLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        bindAccountLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);

    }

    /**
     * Binds view fields from act_accountmanage. It must run after setContentView, or every lookup
     * returns null.
     */
    private void initViews() {
        phoneLayout = findViewById(R.id.act_accountmanage_rlayoutphone);
        usernameView = findViewById(R.id.act_accountmanage_tvusername);
        signatureView = findViewById(R.id.act_accountmanage_tvautograph);
        phoneView = findViewById(R.id.act_accountmanage_tvphone);
        avatarView = findViewById(R.id.act_accountmanage_rivicon);
        avatarLayout = findViewById(R.id.act_accountmanage_rlayouticon);
        usernameLayout = findViewById(R.id.act_accountmanage_rlayoutusername);
        signatureLayout = findViewById(R.id.act_accountmanage_rlayoutautograph);
        passwordLayout = findViewById(R.id.act_accountmanage_rlayoutupdatepwd);
        bindAccountLayout = findViewById(R.id.act_accountmanage_rLayoutBindOnAccount);
        logoutLayout = findViewById(R.id.act_accountmanage_layoutloginout);
        backLayout = findViewById(R.id.act_accountmanage_layoutback);
        allPayLayout = findViewById(R.id.act_accountmanage_rlayoutallpay);
        allPayView = findViewById(R.id.act_accountmanage_tvallpay);
        sexLayout = findViewById(R.id.act_accountmanage_rlayoutsex);
        cityLayout = findViewById(R.id.act_accountmanage_rlayoutCity);
        genderView = findViewById(R.id.act_accountmanage_tvGender);
        regionView = findViewById(R.id.act_accountmanage_tvRegion);
    }

    /**
     * The quoted IMG literal is followed by the date and the time to the second, then ".jpg", so
     * two captures within one second would get the same name.
     */
    private String createPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String picName = format.format(date);
        return picName + ".jpg";
    }

    /**
     * Shared static mapper, used at logout to parse the stored default section list.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * For example, (ArrayList.class, newsSection.class) yields the type ArrayList<newsSection>, so
     * readValue builds newsSection elements instead of untyped maps.
     */
    public static JavaType getCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {
        return mapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
    }

    // 裁剪图片
    private void startCrop(Uri uri) {
        // Asks the system crop activity for a square 1:1 crop scaled to 300x300. With
        // "return-data" true, the result carries the bitmap in its extras under "data", which the
        // PHOTO_REQUEST_CUT branch reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        System.out.println("22================");

        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 执行结果返回
     */
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A result code of -1 equals Activity.RESULT_OK. Both the camera and the gallery branches
        // feed into startCrop, whose result comes back here as PHOTO_REQUEST_CUT.
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                /*拍照*/
                if (resultCode == -1) {
                    // Because of EXTRA_OUTPUT, the camera saved the image into photoFile, so the
                    // URI is built from that field rather than from data.
                    Uri uri = Uri.fromFile(photoFile);
                    startCrop(uri);
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                /*相册*/
                if (data != null) {
                    startCrop(data.getData());
                }
                break;
            case PHOTO_REQUEST_CUT:
                /*裁剪*/
                if (resultCode == -1) {
                    if (data == null || "".equals(data)) {
                        return;
                    }
                    // Checked before touching the avatar view, so offline the old picture stays
                    // and no upload starts.
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        showToast(context, "无网络连接", Toast.LENGTH_SHORT);
                        return;
                    }
                    Bundle bundle = data.getExtras();
                    // Any missing step (no extras, or no "data" bitmap) ends the branch without
                    // changing the view.
                    Bitmap bitmap = bundle == null ? null : (Bitmap) bundle.get("data");
                    if (bitmap == null) {
                        return;
                    }
                    /**把Bitmap设置到imageview*/
                    avatarView.setImageBitmap(bitmap);
                    // The crop result is re-encoded as PNG; PNG is lossless, so the quality value
                    // of 100 has no effect. The bytes are sent raw as a multipart/form-data body.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] buffer = baos.toByteArray();
                    // Both callbacks dismiss this dialog, so it closes on success, on server error
                    // and on network failure.
                    final LoadingDialog loadingDialog = new LoadingDialog(context);
                    loadingDialog.show();
                    userApi.modifyAvatar(userId, RequestBody.create(MediaType.parse("multipart/form-data"), buffer)).enqueue(new Callback<ApiResultImg>() {
                        @Override
                        public void onResponse(Call<ApiResultImg> call, Response<ApiResultImg> response) {
                            loadingDialog.dismiss();
                            // On success, the returned tag is cached as "avatar", so the next
                            // loadBrightness has Glide load it. The view already shows the local
                            // bitmap.
                            if (response.code() == 200 && response.body().isSuccess) {
                                showToast(context, "头像上传成功", Toast.LENGTH_SHORT);
                                SharedPreferences preferences = getSharedPreferences("userinfo", 0);
                                SharedPreferences.Editor edit = preferences.edit();
                                String avatar = response.body().tag + "";
                                edit.putString("avatar", avatar);
                                edit.commit();
                            } else {
                                // The server's error text is shown only when a body exists. A
                                // failed upload leaves the local bitmap on screen.
                                if (response.body() != null) {
                                    showToast(context, response.body().errorMessage, Toast.LENGTH_SHORT);
                                }
                                return;
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResultImg> call, Throwable t) {
                            loadingDialog.dismiss();
                        }
                    });
                }
                break;
        }

        // The three early returns in the crop branch skip this super call.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    String getPageName() {
        return "账号管理";
    }

    //监听事件
    @Override
    public void onClick(View v) {
        AlertDialog.Builder genderBuilder;
        // A second tap within the fast double-click window is dropped before any dialog or screen
        // opens.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.act_accountmanage_layoutback://退出当前activity
                finish();
                break;
            case R.id.act_accountmanage_rlayouticon://点击切换头像
                // Without a network the sheet is not shown at all, since an avatar chosen now
                // could not be uploaded.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(context, "无网络连接", Toast.LENGTH_LONG);
                    return;
                }
                // In the action sheet, position 0 is the camera, 1 is the gallery, and any other
                // position is the cancel button.
                alertView = new AlertView("上传头像", null, "取消", null,
                        new String[]{"拍照", "从相册中选择"},
                        AccountManageActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {//拍照
                            try {
                                // The camera writes into photoFile, which is why the TAKEPHOTO
                                // result reads the file. A SecurityException here means camera
                                // permission is missing and is reported by toast.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(photoFile));
                                startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                            } catch (SecurityException se) {
                                showToast(context, "未获取到相机权限", Toast.LENGTH_SHORT);
                            }
                        } else {
                            if (position == 1) {//从相册中选择
                                // From API 23 the read-storage permission must be granted at run
                                // time. When it is missing, this branch only requests it with code
                                // 112 and does not open the gallery, so the user has to tap again.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    int check = getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "com.fenbenia.hundredthousandplus");
                                    if (check == PackageManager.PERMISSION_GRANTED) {
                                        //已有读取权限，直接打开相册
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.setType("image/*");
                                        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                                    } else {
                                        //没有 动态申请权限
                                        String[] pers = {Manifest.permission.READ_EXTERNAL_STORAGE};
                                        ActivityCompat.requestPermissions(AccountManageActivity.this, pers, 112);
                                    }
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("image/*");
                                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                                }
                            } else {//取消
                                // Clearing the field lets onBackPressed fall through to the
                                // default back handling.
                                alertView=null;
                            }
                        }
                    }
                });
                alertView.show();
                alertView.setCancelable(true);
                break;
            case R.id.act_accountmanage_rlayoutusername://修改昵称
                //设置昵称对话框
                nickname = preferences2.getString("nickname", "");
                dialog = new AccountManageDialog(AccountManageActivity.this, nickname, "请输入昵称", "昵称");
                dialog.setOnConfirmListener(new AccountManageDialog.ConfirmListener() {
                    @Override
                    public void UnsendText(String str) {
                    }

                    @Override
                    public void OnConfirm(final String str) {
                        // The id is sent as a string. There is no loading dialog, and a failure or
                        // an unsuccessful response changes nothing and shows nothing.
                        userApi.modifyName(userId + "", str).enqueue(new Callback<ApiResult>() {
                            @Override
                            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                if (response.code() == 200 && response.body().isSuccess) {
                                    editor = preferences2.edit();
                                    editor.putString("nickname", str);
                                    editor.commit();
                                    // The view is set from the value just committed, so the screen
                                    // and the cache agree.
                                    String nickname = preferences2.getString("nickname", "");
                                    usernameView.setText(nickname);
                                    showToast(context, "修改成功", Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiResult> call, Throwable t) {
                            }
                        });
                    }
                });
                dialog.show();
                break;
            case R.id.act_accountmanage_rlayoutsex:
                genderBuilder = new AlertDialog.Builder(context);
                // Item index 0 maps to "男" and any other index to "女", so the order of the array
                // resource decides which value is sent.
                genderBuilder.setTitle(getResources().getString(R.string.gander))
                        .setItems(R.array.ins_photo_sources, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                // showLoading is paired with hideLoading in both callbacks.
                                showLoading();
                                userApi.modifySex(userId, which == 0 ? "男" : "女").enqueue(new Callback<ApiResult>() {
                                    @Override
                                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                        hideLoading();
                                        if (response.code() == 200 && response.body().isSuccess) {
                                            SharedPreferences preferences = getSharedPreferences("userinfo", 0);
                                            SharedPreferences.Editor edit = preferences.edit();
                                            // The same which-to-value mapping is used for the
                                            // request, the cache and the view, so all three hold
                                            // the same value.
                                            edit.putString("sex", which == 0 ? "男" : "女");
                                            edit.commit();
                                            genderView.setText(which == 0 ? "男" : "女");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ApiResult> call, Throwable t) {
                                        hideLoading();
                                    }
                                });
                            }
                        }).setCancelable(true).show().setCanceledOnTouchOutside(true);
                break;
            case R.id.act_accountmanage_rlayoutCity:
                // Set to show only provinces and cities, starting on the values given to province
                // and city.
                CityPicker cityPicker = new CityPicker.Builder(context)
                        .textSize(20)
                        .backgroundPop(0xa0000000)
                        .titleBackgroundColor("#ea5a51")
                        .confirTextColor("#FFFFFF")
                        .cancelTextColor("#FFFFFF")
                        .province("北京市")
                        .city("北京市")
                        .textColor(Color.parseColor("#000000"))
                        .provinceCyclic(true)
                        .cityCyclic(false)
                        .districtCyclic(false)
                        .visibleItemsCount(7)
                        .itemPadding(10)
                        .onlyShowProvinceAndCity(true)
                        .build();
                cityPicker.show();
                cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
                    @Override
                    public void onSelected(final String... citySelected) {
                        //省份
                        final String province_str = citySelected[0];
                        //城市
                        final String city_str = citySelected[1];
                        showLoading();
                        userApi.modifyAddr(userId, province_str, city_str).enqueue(new Callback<ApiResult>() {
                            @Override
                            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                if (response.code() == 200 && response.body().isSuccess) {
                                    showToast(context, "地址修改成功");
                                    // If either part is empty, the region view is hidden.
                                    // Otherwise the parts are joined with no separator ("A" and
                                    // "B" give "AB"), unlike the two-space form used at load.
                                    if (province_str.isEmpty() || city_str.isEmpty()) {
                                        regionView.setVisibility(View.GONE);
                                    } else {
                                        regionView.setText(province_str + city_str);
                                    }
                                    // Both parts are saved even when one is empty, so the next
                                    // load rebuilds the region from these values.
                                    SharedPreferences preferences = getSharedPreferences("userinfo", 0);
                                    SharedPreferences.Editor edit = preferences.edit();
                                    edit.putString("city", city_str);
                                    edit.putString("province", province_str);
                                    edit.commit();
                                    hideLoading();
                                } else {
                                    hideLoading();
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiResult> call, Throwable t) {
                                hideLoading();
                            }
                        });
                    }
                });
                break;
            case R.id.act_accountmanage_rlayoutautograph://编辑个性签名
                // As with the nickname, re-read so the dialog starts with the last signature
                // saved.
                signature = preferences2.getString("signature", "");
                dialog = new AccountManageDialog(AccountManageActivity.this, signature, "请输入签名", "签名");
                dialog.setOnConfirmListener(new AccountManageDialog.ConfirmListener() {

                    @Override
                    public void UnsendText(String str) {
                    }

                    @Override
                    public void OnConfirm(final String str) {
                        // A failed request, or a response without isSuccess, leaves the signature
                        // unchanged with no message.
                        userApi.modifySignature(userId + "", str)
                                .enqueue(new Callback<ApiResult>() {
                                    @Override
                                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                        if (response.code() == 200 && response.body().isSuccess) {
                                            editor = preferences2.edit();
                                            editor.putString("signature", str);
                                            editor.commit();
                                            String signature = preferences2.getString("signature", "");
                                            signatureView.setText(signature);
                                            showToast(context, "修改成功", Toast.LENGTH_SHORT);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ApiResult> call, Throwable t) {
                                    }
                                });
                    }
                });
                dialog.show();
                break;
            case R.id.act_accountmanage_rlayoutphone://编辑电话，跳转到下一个界面
                Intent intent = new Intent(AccountManageActivity.this, UpdatePhone1Activity.class);
                startActivity(intent);
                break;
            case R.id.act_accountmanage_rlayoutupdatepwd:
                Intent intent1 = new Intent(this, UpdatePWDActivity.class);
                startActivity(intent1);
                break;
            case R.id.act_accountmanage_rlayoutallpay:
                Intent intent2 = new Intent(this, WithdrawalsOneActivity.class);
                startActivity(intent2);
                break;
            case R.id.act_accountmanage_rLayoutBindOnAccount:
                Intent intent3 = new Intent(this, BindOnAccountActivity.class);
                startActivity(intent3);
                break;
            case R.id.act_accountmanage_layoutloginout://退出登录
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("您确定要退出登录吗？");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                editor = preferences2.edit();
                                // Logout step, run only on the confirm button.
                                JavaType javaType = getCollectionType(ArrayList.class, newsSection.class);
                                try {
                                    List<newsSection> sections;
                                    // Read before clear and written back afterwards, so the
                                    // default title survives logout. Editor.clear() is applied
                                    // before the puts when committed, whatever the call order.
                                    String defaultTemp = AppHelper.getDefaultTitle(context);
                                    editor.clear();
                                    // The section list and the broadcast happen only for a
                                    // non-empty default title. Otherwise the cleared preferences
                                    // keep no section list.
                                    if (defaultTemp.length() > 0) {
                                        sections = mapper.readValue(defaultTemp, javaType);
                                        PrefsUtils.setDataList(editor, AppHelper.NEWSSECTION, sections);
                                        Intent intent = new Intent();
                                        intent.setAction("com.fenbenia.hundredthousandplus.CustomizedFragment_Dead");
                                        sendBroadcast(intent);
                                    }
                                    // These markers are written after the clear, so they are the
                                    // only keys besides the default title and section list left in
                                    // "userinfo".
                                    editor.putInt("zhuangtai", 1);
                                    editor.putInt("isfirst", 1);
                                    editor.putString("defaultTitle", defaultTemp);
                                    editor.commit();
                                    editor.apply();
                                    finish();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }


                        });

                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        cancelToast();
        // While the avatar sheet is showing, back closes only the sheet; otherwise it leaves the
        // screen.
        if (alertView == null || !alertView.isShowing()) {
            super.onBackPressed();
        } else {
            alertView.dismiss();
            alertView = null;
        }
    }
}
