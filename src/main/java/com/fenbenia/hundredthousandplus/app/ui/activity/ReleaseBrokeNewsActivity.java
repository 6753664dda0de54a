/*
 * Lets the user write a tip with text, keywords, an optional phone number and up to nine photos,
 * then uploads it all in one multipart request. onCreate calls loadBrightness to bind the views
 * before applyBrightness builds the API client and the photo grid, because the grid setup uses
 * photoGrid. photoPaths is shared by the grid adapter, the picker limit and submit. It starts with
 * the "添加" tile, and picked paths are added to it. submit validates the form, strips the tile from
 * a copy, writes the text to a file, reads each image's size and sends everything, closing the
 * screen on success.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lling.photopicker.PhotoPickerActivity;
import com.lling.photopicker.utils.ImageLoader;
import com.umeng.message.UmengRegistrar;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.ReleaseBrokenNewsEntity;
import com.fenbenia.hundredthousandplus.app.model.Moment;
import com.fenbenia.hundredthousandplus.app.ui.dialog.LoadingDialog;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.DensityUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.FileUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ScreenUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ValidateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Handles clicks on the cancel and release bars through View.OnClickListener, and the picker's
 * runtime permission results through the EasyPermissions callbacks.
 */
public class ReleaseBrokeNewsActivity extends BaseCompatActivity implements View.OnClickListener,EasyPermissions.PermissionCallbacks {

    private Retrofit retrofit;
    private ApiService api;
    private String deviceToken;
    /**
     * Account id read from AppHelper in applyBrightness and sent with every tip.
     */
    private long userId;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW  = 2;
    private static final String TAG = "ReleaseBrokeNewsActivity";
    private EditText contentEdit;
    private LinearLayout cancelLayout;
    private LinearLayout releaseLayout;
    private GridView photoGrid;
    /**
     * Side length in pixels of each square grid cell, computed once in applyBrightness and read by
     * every getView.
     */
    private int columnWidth;
    /**
     * Grid contents: picked file paths plus the "添加" tile. Its size counts the tile, so a size of
     * 10 means nine photos.
     */
    private ArrayList<String> photoPaths;
    private EditText phoneEdit;
    private EditText keywordEdit;
    /**
     * Set to the same value as deviceToken in applyBrightness.
     */
    String pushToken;


    private ArrayList<String> pendingPhotos = new ArrayList<>();


    /**
     * The checks run in order, and only the first one that fails shows a toast: network, empty
     * content, empty keywords, a non-empty phone that fails ValidateUtils.testMobile, then the
     * photo count. The count includes the tile, so size 1 means no photo and size 11 means ten
     * photos, one over the limit. For example, the tile plus three photos gives size 4, which
     * passes both count checks.
     */
    private void submit(ArrayList<String> imagePaths) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(this, "当前网络不可用，请检查网络");
        } else if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            showToast(this, "爆料内容不能为空");
        }else if (TextUtils.isEmpty(keywordEdit.getText().toString())) {
            showToast(this, "关键词不能为空");
        }
        else if(!TextUtils.isEmpty(phoneEdit.getText().toString()) && !ValidateUtils.testMobile(phoneEdit.getText().toString())) {
            showToast(this, "手机号码不正确");
         }
        else if(  imagePaths ==null   ||  imagePaths.size() ==1 ) {
            showToast(this, "至少上传一张图片");
        }
        else if(  imagePaths ==null   ||  imagePaths.size() > 10 ) {
            showToast(this, "最多上传九张图片");
        }
        else {
            // The tile must be removed before files are built from the paths. A copy is used so
            // the caller's list keeps the tile.
            imagePaths = new ArrayList<>(imagePaths);
            for (int i = 0; i < imagePaths.size(); i++) {
                if (imagePaths.get(i).equals("添加")) {
                    //先移除“添加”
                    imagePaths.remove(i);
                }
            }

            // Photo parts keyed by part name; each value wraps the image file with a
            // multipart/form-data media type.
            Map<String, RequestBody> map = new HashMap<String, RequestBody>();
            String images = null;
            if (imagePaths.size() > 0) {
                 String[] imageSize = new String[imagePaths.size()];

                for (int i = 0; i < imagePaths.size(); i++) {

                    // The key closes the quoted part name and appends a filename, so a header
                    // built as name="key" reads name="photos0"; filename="icon.png" for the first
                    // photo. Every photo carries the same filename, and only the index tells them
                    // apart.
                    map.put("photos" + i + "\"; filename=\"icon.png", RequestBody.create(MediaType.parse("multipart/form-data"), new File(imagePaths.get(i))));

                    // With inJustDecodeBounds set, decodeFile reads only the image header and
                    // fills outWidth and outHeight without loading the pixels into memory.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePaths.get(i), options);
                    int imageHeight = options.outHeight;
                    int imageWidth = options.outWidth;
                    imageSize[i] = imageWidth + "," + imageHeight;
                }
                // Joins the sizes as width,height pairs ending in "|". Photos of 800x600 and
                // 1024x768 give "800,600|1024,768|", and the substring drops the last "|". If no
                // photo remains after the tile is removed, images stays null.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < imageSize.length; i++) {
                    sb.append(imageSize[i]).append("|");
                }
                String info = sb.toString();
                images = info.substring(0, info.length() - 1);
            }
            // Shown before the upload and dismissed on every outcome: a response, a transport
            // failure, or a text file that could not be written.
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            ReleaseBrokenNewsEntity releaseBrokenNewsEntity = new ReleaseBrokenNewsEntity();
            releaseBrokenNewsEntity.setContents(contentEdit.getText().toString().trim());
            releaseBrokenNewsEntity.setKeywords(keywordEdit.getText().toString().trim());
            releaseBrokenNewsEntity.setTel(phoneEdit.getText().toString().trim());
            releaseBrokenNewsEntity.setDevicetoken(deviceToken);
            releaseBrokenNewsEntity.setUserid(userId);
            releaseBrokenNewsEntity.setImagesizes(images);

            // The trimmed content is written to Context.txt under /sdcard/swjUpdate/ and sent as a
            // file part, not a plain field. The keywords, phone, device token, user id and size
            // string go as separate arguments. If writeTxtToFile returns false, nothing is sent.
            boolean exist = FileUtils.writeTxtToFile(releaseBrokenNewsEntity.getContents(), Path, FileName);
            if(exist){
                api.submitRevelation(releaseBrokenNewsEntity.getKeywords(), releaseBrokenNewsEntity.getTel(), releaseBrokenNewsEntity.getDevicetoken(),
                        releaseBrokenNewsEntity.getUserid(), images, RequestBody.create(MediaType.parse("multipart/form-data"), new File(Path,FileName)), map).enqueue(new Callback<ApiResult>() {
                    // A transport failure shows only a generic failure toast. The form is not
                    // cleared, so the user can tap release again.
                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        loadingDialog.dismiss();
                        showToast(ReleaseBrokeNewsActivity.this, "爆料提交失败");
                    }

                    @Override
                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                        loadingDialog.dismiss();
                        // Only HTTP 200 with isSuccess closes the screen. A 200 with isSuccess
                        // false shows the server's errorMessage, and any other status shows the
                        // generic failure toast.
                        if (response.code() == 200) {
                            if (response.body().isSuccess) {
                                showToast(ReleaseBrokeNewsActivity.this, "爆料提交成功");
                                finish();
                            } else {

                                showToast(ReleaseBrokeNewsActivity.this, response.body().errorMessage);
                            }
                        } else {
                            showToast(ReleaseBrokeNewsActivity.this, "爆料提交失败");
                        }
                    }
                });
            } else {
                loadingDialog.dismiss();
                showToast(this, "爆料提交失败");
            }
        }
    }

    private static final String EXTRA_MOMENT =  "EXTRA_MOMENT";
    private static  final  String Path ="/sdcard/swjUpdate/";
    private static  final  String FileName ="Context.txt";

    /**
     * Reads a Moment stored as a Parcelable extra under EXTRA_MOMENT in the given intent.
     */
    public static Moment getMoment(Intent data) {
        return data.getParcelableExtra(EXTRA_MOMENT);
    }


    /**
     * Needs the views bound by loadBrightness. Builds the API client on the "News/" path, reads
     * the device registration id and the user id, and seeds photoPaths with the tile so the grid
     * starts with one add cell.
     */
    private void applyBrightness() {
        retrofit = AppHelper.getRetrofit(this, "News/", 1, false);
        api = retrofit.create(ApiService.class);
        deviceToken = UmengRegistrar.getRegistrationId(this);
        pushToken = deviceToken;
        userId = AppHelper.getUserId(this);



        // 获取到对应的屏幕宽度
        columnWidth = (ScreenUtils.getScreenWidth(getApplicationContext()) - DensityUtils.dip2px(getApplicationContext(), 35.0F)) / 4;
        photoPaths = new ArrayList<>();
        photoPaths.add("添加");
        photoAdapter = new PhotoAdapter(photoPaths);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that ClickUtils reports as a fast repeat are ignored, so a quick double tap
                // does not open the picker twice.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                // Only the tile reacts; tapping a photo does nothing here. Size 10 means the tile
                // plus nine photos, so the limit toast appears instead of the picker.
                if(photoPaths != null && photoPaths.get(position).equals("添加")) {
                    if(photoPaths.size() >= 10) {
                        showToast(getApplicationContext(), "最多上传九张图片");
                    }else{
                        pickPhotos();
                    }

                }
            }
        });



    }

    /**
     * Binds the form views and sends clicks on the cancel and release bars to onClick.
     */
    private void  loadBrightness(){
        photoGrid = (GridView) findViewById(R.id.act_releaseBrokeNews_addPhotos);
        contentEdit = (EditText)findViewById(R.id.act_releaseBrokeNews_etContent);
        phoneEdit =(EditText)findViewById(R.id.act_releaseBrokeNews_etPhone);
        keywordEdit =(EditText)findViewById(R.id.act_releaseBrokeNews_etKeyword);
        cancelLayout = (LinearLayout) findViewById(R.id.act_releaseBrokeNews_layoutCancel);
        releaseLayout = (LinearLayout)findViewById(R.id.act_releaseBrokeNews_layoutRelease);
        cancelLayout.setOnClickListener(this);
        releaseLayout.setOnClickListener(this);

    }
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    private void pickPhotos() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        if (EasyPermissions.hasPermissions(this,perms)) {
            Intent photoPickerIntent  = new Intent(this, PhotoPickerActivity.class);
            photoPickerIntent .putExtra("is_show_camera", true);
            photoPickerIntent .putExtra("select_mode", 1);
            // max_num leaves room for up to nine photos. With the tile and two photos, size 3, the
            // picker allows 10 - 3 = 7 more.
            photoPickerIntent .putExtra("max_num", 10-photoPaths.size());
            startActivityForResult(photoPickerIntent, REQUEST_CODE_CHOOSE_PHOTO);

        }else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片", REQUEST_CODE_PERMISSION_PHOTO_PICKER, perms);
        }

    }


    /**
     * Grid adapter over the list it is given. In this activity that list is photoPaths itself, so
     * a delete here changes what submit sends.
     */
    class PhotoAdapter extends BaseAdapter {

        private ArrayList<String> items;

        public PhotoAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Reads photoPaths rather than items. Both are the same list for every adapter built
            // in this activity.
            return photoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every cell reports id 0; the grid's click listener works from the position alone.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PhotoViewHolder holder = null;
            // Cells are inflated once and then reused. The square size from columnWidth is set
            // only at inflation, and reused cells keep it because columnWidth is computed once.
            if(convertView == null) {
                holder = new PhotoViewHolder();
                convertView = View.inflate(ReleaseBrokeNewsActivity.this, R.layout.item_imgbrokenews, null);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_imgbrokenews_iv);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.item_imgbrokenews_deliv);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
                params.width = columnWidth;
                params.height = columnWidth;
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.thumbnail.setLayoutParams(params);
                convertView.setTag(holder);

            }else{
                holder = (PhotoViewHolder) convertView.getTag();
            }

            // The tile shows a fixed add drawable with its delete button hidden, so it cannot be
            // removed. Real paths are loaded at cell size with the delete button shown.
            if("添加".equals(items.get(position))) {
                holder.thumbnail.setImageResource(R.drawable.tjzhaopian);
                holder.deleteButton.setVisibility(View.GONE);
            }else{

                ImageLoader.getInstance().display(items.get(position), holder.thumbnail, columnWidth, columnWidth);

                holder.deleteButton.setVisibility(View.VISIBLE);
            }


            // The listener is set again on every bind because a reused cell may now show a
            // different position. It removes that entry from the shared list and redraws the grid.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    items.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Inserts the given paths at the front of photoPaths, ahead of the tile, then redraws. A
         * null list only redraws.
         */
        public void setData(ArrayList<String> list) {
            if(list != null) {
                photoPaths.addAll(0, list);
            }
            notifyDataSetChanged();

        }




        class PhotoViewHolder {
            ImageView thumbnail;
            ImageView deleteButton;
        }
    }




    private PhotoAdapter photoAdapter;



    @Override
    String getPageName() {
        return "发布爆料";
    }



    /**
     * Handles only an OK result from the photo picker. The paths returned under "picker_result"
     * are appended after the entries already in photoPaths, and the grid gets a new PhotoAdapter
     * over that same list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case REQUEST_CODE_CHOOSE_PHOTO:
                    ArrayList<String> photos = data.getStringArrayListExtra("picker_result");
                    if (photoPaths == null)
                        photoPaths = new ArrayList<>();
                    photoPaths.addAll(photos);
                    if(photoAdapter == null) {
                        photoAdapter.setData(photoPaths);
                    }else{
                        PhotoAdapter adapter = new PhotoAdapter(photoPaths);
                        photoGrid.setAdapter(adapter);
                        photoAdapter .notifyDataSetChanged();
                    }
                    break;
            }
        }
    }


    /**
     * Cancel closes the screen without saving anything. Release passes the live photoPaths, which
     * still holds the tile, to submit.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.act_releaseBrokeNews_layoutCancel:
                finish();
                break;
            case R.id.act_releaseBrokeNews_layoutRelease:
                submit(photoPaths);
                break;
        }
    }

    /**
     * loadBrightness must run before applyBrightness, which sets the adapter on photoGrid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_releasebrokenews);
        loadBrightness();
        applyBrightness();

    }

    /**
     * Hands the result to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
     * and reruns pickPhotos once every requested permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Shows a toast only for the picker's request code; other codes are ignored.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if(requestCode == REQUEST_CODE_PERMISSION_PHOTO_PICKER) {
            showToast(this, "您拒绝了「图片选择」所需要的相关权限!");
        }
    }
}
