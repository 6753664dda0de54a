/*
 * Lets the user report an article or video by picking one reason from a server-supplied list and
 * adding optional text. onCreate binds the views, then applyBrightness reads the type and news id
 * from the intent and fetches the reasons, which fill the list through ReportAdapter. Tapping a
 * radio button records selectedIndex and updates the adapter's checked map. The submit text view
 * sends the chosen reason, and only a successful reply closes the screen.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReportActivity extends BaseCompatActivity implements View.OnClickListener {

    private Retrofit retrofit;
    private ApiService api;
    private LinearLayout backLayout;
    private TextView submitView;
    private ListView listView;
    private List<String> items;
    private String registrationId;
    private ReportAdapter adapter;
    /**
     * Stays -1 until a radio button is tapped; loadBrightness refuses to submit while it is -1.
     */
    private int selectedIndex = -1;
    /**
     * Comes from the intent. type defaults to 1 and newsId to -1 when the intent has no "type" or
     * "newsid" extra.
     */
    private int type;
    private long newsId;
    private long userId;
    private EditText contentEdit;

    private void applyBrightness () {
        type = getIntent().getIntExtra("type", 1);
        newsId = getIntent().getLongExtra("newsid", -1);
        userId = AppHelper.getUserId(this);
        registrationId = UmengRegistrar.getRegistrationId(this);
        retrofit = AppHelper.getRetrofit(this, "News/", 1, false);
        api = retrofit.create(ApiService.class);
        // The reasons arrive asynchronously. On a transport failure, a non-200 status or an
        // unsuccessful reply, no adapter is set and the list stays empty.
        api.getReportItems().enqueue(new Callback<ApiResult<List<String>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<String>>> call, Response<ApiResult<List<String>>> response) {
                if(response.code() == 200) {
                    if(response.body().isSuccess) {
                        items = response.body().data;
                        adapter = new ReportAdapter(items);
                        listView.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<String>>> call, Throwable t) {
            }
        });
    }

    @Override
    String getPageName() {
        return "文章/视频举报";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_report_layoutback:
                finish();
                break;
            case R.id.act_report_tvtijiao:
                loadBrightness();
                break;
        }
    }

    /**
     * Sends the reason at selectedIndex from the fetched items, with the trimmed extra text, the
     * type, the news id and the user id. Only a 200 with isSuccess shows the success toast and
     * finishes. Other replies give no feedback, and a transport failure is only logged.
     */
    private void loadBrightness() {
        if(selectedIndex != -1) {
            api.reportNewsVideo(type, newsId, userId, items.get(selectedIndex), contentEdit.getText().toString().trim()).enqueue(new Callback<ApiResult>() {
                @Override
                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                    if(response.code() == 200) {
                        if(response.body().isSuccess) {
                            showToast(ReportActivity.this, "反馈成功");
                            finish();
                        }
                    }
                }
                @Override
                public void onFailure(Call<ApiResult> call, Throwable t) {
                    // String.valueOf turns a null message into the text "null" before it is
                    // logged.
                    Log.i("ReportActivity", String.valueOf(t.getMessage()));
                }
            });

        }else{
            showToast(this, "请必须选择一项");
        }
    }

    /**
     * Draws one radio row per reason and keeps which row is checked in checkedStates, so a reused
     * row shows the state of its current position.
     */
    private class ReportAdapter extends BaseAdapter {

        private List<String> items;

        public ReportAdapter(List<String> items) {

            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Checked state keyed by position as a string. Rows that have never been bound have no
         * entry and count as unchecked.
         */
        HashMap<String,Boolean> checkedStates = new HashMap<>();



        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(ReportActivity.this);
            ReportViewHolder holder = null;
            if(convertView == null) {
                holder = new ReportViewHolder();
                convertView  = inflater.inflate(R.layout.item_single_layout, null);
                holder.textView = (TextView) convertView.findViewById(R.id.item_single_layout_tv);
                convertView.setTag(holder);
            }else{
                holder = (ReportViewHolder) convertView.getTag();
            }
            holder.textView.setText(items.get(position));
            // The RadioButton is looked up on every bind, not only at inflation. Its listener is
            // also reset on each bind so that it captures the current position.
            final RadioButton checkBox = holder.checkBox = (RadioButton) convertView.findViewById(R.id.item_single_layout_cb);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = position;
                    // Clears every recorded row, then records the tapped one, so only one row
                    // stays checked. For example, tapping row 2 after row 0 leaves 0 and every
                    // other bound row false, and 2 true.
                    for (String key : checkedStates.keySet()) {
                        checkedStates.put(key, false);
                    }
                    checkedStates.put(String.valueOf(position), checkBox.isChecked());
                   notifyDataSetChanged();
                }
            });
            boolean res = false;
            // A missing or false entry is stored as false, so the next tap's reset loop covers
            // this row as well.
            if (checkedStates.get(String.valueOf(position)) == null || checkedStates.get(String.valueOf(position)) == false) {
                res = false;
                checkedStates.put(String.valueOf(position), false);

            } else if (checkedStates.get(String.valueOf(position)) == true) {
                res = true;
            }
            holder.checkBox.setChecked(res);
            return convertView;
        }
        class ReportViewHolder {
            TextView textView;
            RadioButton checkBox;
        }
    }


    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.act_report_layoutback);
        listView = (ListView) findViewById(R.id.act_report_lv);
        // The list is put in single-choice mode, but the choice this screen submits comes from the
        // radio listeners in ReportAdapter.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        submitView = (TextView) findViewById(R.id.act_report_tvtijiao);
        contentEdit = (EditText) findViewById(R.id.act_report_etContent);
        backLayout.setOnClickListener(this);
        submitView.setOnClickListener(this);

    }


    /**
     * Calls PushAgent.onAppStart, then initViews before applyBrightness so that listView is bound
     * when the reasons arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_report);
        PushAgent.getInstance(this).onAppStart();
        initViews();
        applyBrightness();
    }
}
