/*
 * Lists entries for the section named in the "section" intent extra. onCreate binds the list, its
 * adapter and the back button, then requests the first page. loadTravelPage with loadType 0
 * replaces the adapter's data and records maxSn; any other value appends the reply to the adapter
 * and sends the last minSn as the cursor. minSn is updated on every successful reply, so load-more
 * requests build on the most recent page received.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.message.UmengRegistrar;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.NewEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.XingChengAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 描述：星程页面
 */

public class XingChengActivity extends BaseCompatActivity implements View.OnClickListener {

    private ListView listView;

    private PtrClassicFrameLayout refreshLayout;

    private LinearLayout layoutBack;

    private XingChengAdapter adapter;
    private Retrofit retrofit;
    private ApiService apiService;
    private String registrationId;
    private long userId;
    /**
     * Holds the first page's list after a loadType 0 reply; appended pages go only to the adapter.
     */
    private List<NewEntity<EXTEntity>> dataList;
    /**
     * Paging cursors taken from replies: maxSn from the first page, minSn from the latest page,
     * which is sent when loading more. Both start at 0.
     */
    private long maxSn, minSn;
    private String section;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xingcheng);
        // Must run before loadTravelPage, whose callback writes into adapter.
        applyBrightness();
        loadTravelPage(0);
    }

    //请求星程数据，loadType=0为首次加载，其他值为加载更多
    private void loadTravelPage(final int loadType) {
        // Each call rereads the intent and rebuilds the service, registration id and user id
        // before the request.
        section = getIntent().getStringExtra("section");
        retrofit = AppHelper.getRetrofit(this, "News/", 1, false);

        apiService = retrofit.create(ApiService.class);
        registrationId = UmengRegistrar.getRegistrationId(this);
        userId = AppHelper.getUserId(this);

        // Reset on every call; for loadType 0 it is replaced again by the reply list.
        dataList = new ArrayList<>();

        // The cursor is 0 for the first page and the stored minSn otherwise; for example, after a
        // first reply with minsn 120, a load-more call sends 120.
        apiService.getPageCustomChannelXingCheng(registrationId, section, loadType == 0 ? 0L : minSn, userId).enqueue(new Callback<ApiResult<List<NewEntity<EXTEntity>>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Response<ApiResult<List<NewEntity<EXTEntity>>>> response) {
                if (response.code() == 200 && response.body().isSuccess) {
                    //首次加载
                    if(loadType == 0) {
                        dataList = response.body().data;
                        adapter.setData(dataList);
                        maxSn = response.body().maxsn;
                    } else {
                        // Appends the new page after the entries already shown.
                        adapter.onLoadData(response.body().data);
                    }
                    // Set after both branches, so the next load-more continues from the newest
                    // page received.
                    minSn = response.body().minsn;
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<NewEntity<EXTEntity>>>> call, Throwable t) {
                // Any failed call is reported as a missing connection.
                showToast(XingChengActivity.this, "无网络连接");
            }
        });
    }

    private void applyBrightness() {
        listView = (ListView) findViewById(R.id.act_xingcheng_lv);
        layoutBack = (LinearLayout) findViewById(R.id.act_xingcheng_layoutback);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.act_xingcheng_pcfl);
        layoutBack.setOnClickListener(this);
        adapter = new XingChengAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    String getPageName() {
        // Built from the section extra, so it reflects the value loadTravelPage read from the
        // intent.
        return section + "的星程";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_xingcheng_layoutback:
                finish();
                break;
        }
    }
}
