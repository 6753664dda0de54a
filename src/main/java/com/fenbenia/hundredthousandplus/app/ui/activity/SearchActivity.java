/*
 * Runs a search screen with three result pages, each a SearchFragment, and a search history stored
 * in a SQLite records table. A text watcher copies the typed text into keyword. The search button,
 * a tap on a history row or a page change hands that keyword to the fragments, and a submitted
 * keyword is written back to the table as its newest row. The activity switches between the
 * history ScrollView and the tab strip plus ViewPager by changing their visibility. records is the
 * one list shared with RecordAdapter, so each change to it is followed by notifyDataSetChanged,
 * and initViews must run before initTabs because initTabs uses the views it finds.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.umeng.message.PushAgent;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.entity.TabEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.RecordAdapter;
import com.fenbenia.hundredthousandplus.app.ui.fragment.SearchFragment;
import com.fenbenia.hundredthousandplus.app.ui.utils.ClickUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.MyListView;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.RecordSQLiteOpenHelper;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * RecordAdapter receives this activity as its RecordRefreshListener, so refresh() below is the
 * adapter's way to bring back the results area.
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener, RecordAdapter.RecordRefreshListener {
    private CommonTabLayout tabLayout;
    /**
     * 记录数据库创建对象
     */
    private RecordSQLiteOpenHelper dbHelper = new RecordSQLiteOpenHelper(this);
    /**
     * Holds only the latest writable handle; saveRecord, deleteRecord and clearRecords each reopen
     * it and close it before returning.
     */
    private SQLiteDatabase db;
    private EditText et_content;
    /**
     * 各个搜索结果页面
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private ViewPager viewPager;

    private TextView searchButton;

    /**
     * Trimmed text of the input field, rewritten on every edit by the TextWatcher; it stays null
     * until the first edit.
     */
    private String keyword;

    /**
     * Its order matches fragments and tab, and its length sets how many pages initTabs builds.
     */
    private String[] titles = {"综合","视频","图集"};

     private LinearLayout backLayout;
     private ScrollView sv;
     private MyListView lv;
     private RecordAdapter adapter;
     private TextView clear;

     /**
      * Backing list of RecordAdapter: at most six history names, newest first.
      */
     private List<String> records = new ArrayList<String>();
    /**
     * 主要用于一些自定义的Tab
     */


    private ArrayList<CustomTabEntity> tab = new ArrayList<CustomTabEntity>();

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);

        PushAgent.getInstance(this).onAppStart();

        initViews();
        initTabs();

        // Only built here; onStart, which the lifecycle runs after onCreate, connects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    /**
     * 检查是否包含数据库记录
     *
     * @return 包含：true；不包含：false
     */
    private boolean hasRecord(String name) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Exact match on name; finding one row is enough, so only the first moveToNext is checked.
        Cursor cursor = db.rawQuery("select id as _id,name from records where name =?", new String[]{name});
        boolean found = cursor.moveToNext();
        cursor.close();
        return found;
    }

    /**
     * 添加数据库字段
     */
    private void saveRecord(String record) {
        db = dbHelper.getWritableDatabase();
        db.execSQL("insert into records(name) values(?)", new Object[]{record});
        //刷新listView
        if (records.contains(record)) {
            //do nothing
        } else {
            // Keeps the list at six names. Below six, the name is put at the front; otherwise the
            // last, oldest entry is dropped first. For example, with six names, saving "x" drops
            // the sixth and puts "x" at index 0.
            if (records.size() < 6) {
                records.add(0, record);
                adapter.notifyDataSetChanged();
            } else {
                records.remove(records.get(records.size() - 1));
                records.add(0, record);
                adapter.notifyDataSetChanged();
            }
        }

        db.close();
    }

    /**
     * Pages come straight from fragments, so initTabs must fill that list before this adapter is
     * set on the ViewPager.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {
        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    private void initViews() {
        //初始化空间及其数据
        tabLayout = (CommonTabLayout) findViewById(R.id.act_search_ctl);
        viewPager = (ViewPager) findViewById(R.id.act_search_vp);
        sv = (ScrollView) findViewById(R.id.scrollView_ser);
        lv = (MyListView) findViewById(R.id.listView);
        et_content = (EditText) findViewById(R.id.act_search_etcontent);
        et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Giving the field focus lists the history rows that match its current text.
                if (hasFocus) {
                    String record = et_content.getText().toString().trim();
                    showSuggestions(record);
                }
            }
        });
        //记录输入的关键字
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes input made only of spaces count as empty in searchByContent.
                keyword = s.toString().trim();
            }
        });
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Rows come newest first, and whether any row matches decides if the history panel or the
        // result tabs are shown at start.
        Cursor cursor = db.rawQuery("select id as _id,name from records where name like '% %' order by id desc ", null);
        if (cursor.getCount() == 0) {
            sv.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
        } else {
            sv.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        }
        while (cursor.moveToNext()) {//识别一条数据，就执行一次循环。
            String name = cursor.getString(cursor.getColumnIndex("name"));
            // The check passes while size is 0 to 5, so at most six names are kept; empty names
            // are skipped.
            if (records.size() <= 5 && !TextUtils.isEmpty(name)) {
                records.add(name);
            }
        }

        cursor.close();

        // The adapter gets this same list, so later edits to records show up after
        // notifyDataSetChanged.
        adapter = new RecordAdapter(records, this);
        lv.setAdapter(adapter);

        clear = (TextView) findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearRecords empties the table and restores the tabs; the list is then emptied
                // so the adapter shows nothing.
                clearRecords();
                records.clear();
                adapter.notifyDataSetChanged();

                viewPager.setVisibility(View.VISIBLE);
            }
        });

        backLayout = (LinearLayout) findViewById(R.id.act_search_layoutback);
        searchButton = (TextView) findViewById(R.id.act_search_tvsearch);
        searchButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps for which ClickUtils.isFastDoubleClick returns true are ignored.
                if (!ClickUtils.isFastDoubleClick()) {
                    // setText runs the TextWatcher at once, so keyword already holds this name
                    // when searchCurrentFragment runs below.
                    et_content.setText(records.get(position));
                    viewPager.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                    sv.setVisibility(View.GONE);
                    searchCurrentFragment();
                }
            }
        });
    }

    /**
     * Searches the first page (index 0) whichever tab is on screen, then releases every video
     * player.
     */
    private void searchCurrentFragment() {
        ((SearchFragment) fragments.get(0)).searchData(keyword);
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.act_search_tvsearch:
                searchByContent();
                // Moves to the first page, the one searchCurrentFragment fills.
                viewPager.setCurrentItem(0);
                break;
            case R.id.act_search_layoutback:
                finish();
                break;
            default:
                break;
        }
    }

    public void searchByContent() {
        // TextUtils.isEmpty covers both null, before any edit, and input of only spaces that
        // trimmed to empty.
        if (TextUtils.isEmpty(keyword)) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);

            Toast toast = Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            sv.setVisibility(View.GONE);
            //存储本次搜索记录
            if (!hasRecord(keyword)) {
                saveRecord(keyword);
            } else {
                deleteRecord(keyword);
                saveRecord(keyword);
            }
            // The keyboard is hidden and the keyword saved even when offline; only the fragment
            // search is skipped.
            NetworkUtils.hideSoftKeybord(SearchActivity.this);
            if (!NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                Toast.makeText(SearchActivity.this, "当前网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
            } else {
                searchCurrentFragment();
            }

        }
    }

    private void initTabs() {
        for (int i = 0; i < titles.length; i++) {
            // Fragment type codes start at 1, so tab i gets type i+1: the first tab gets 1 and the
            // third gets 3.
            fragments.add(new SearchFragment().newInstance(this,i+1));//类型
            tab.add(new TabEntity(titles[i], 0, 0));//文字 选中图标 未选中图标，用0表示无
        }

        viewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));
        // A limit of 3 covers both neighbours of any page in a three-page pager, so no page is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setTabData(tab);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab taps drive the pager; the page listener below handles the other direction.
                viewPager.setCurrentItem(position);
                JCVideoPlayer.releaseAllVideos();

            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the user swipes instead of tapping a tab.
                tabLayout.setCurrentTab(position);
                if(!TextUtils.isEmpty(keyword)) {
                    // searchByContent saves the keyword and searches page 0; the next line then
                    // also searches the page just selected.
                    searchByContent();
                    ((SearchFragment) fragments.get(position)).searchData(keyword);
                    JCVideoPlayer.releaseAllVideos();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
        viewPager.setCurrentItem(0);

    }

    private void clearRecords() {
        db = dbHelper.getWritableDatabase();
        // Removes every history row, not only the ones on screen.
        db.execSQL("delete from records");
        db.close();
        // With no history left to show, the results area comes back.
        sv.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }

    private void deleteRecord(String record) {
        db = dbHelper.getWritableDatabase();
        db.execSQL("delete from records where name = ?", new Object[]{record});
        db.close();
    }

    private void showSuggestions(String query) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The query is bound as a parameter inside % wildcards, so any name containing it matches;
        // an empty query matches every name.
        Cursor cursor = db.rawQuery("select id as _id,name from records where name like ? order by id desc ", new String[]{"%" + query + "%"});
        if (cursor.getCount() == 0) {
            sv.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            clear.setVisibility(View.GONE);
        } else {
            sv.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            clear.setVisibility(View.VISIBLE);
        }
        // The list is cleared in place because this same instance goes to the new adapter.
        records.clear();
        while (cursor.moveToNext()) {//识别一条数据，就执行一次循环。
            String name = cursor.getString(cursor.getColumnIndex("name"));
            if (records.size() <= 5 && !TextUtils.isEmpty(name)) {
                records.add(name);
            }
        }

        cursor.close();

        adapter = new RecordAdapter(records, this);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        // Callback from RecordAdapter that hides the history and shows the tabs and pager.
        sv.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops playback whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks every page to refresh its list each time the activity comes back to the foreground.
        for (int i = 0; i < fragments.size(); i++) {
            ((SearchFragment) fragments.get(i)).notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // start here and end in onStop both use actions built the same way by getIndexApiAction.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Mirrors onStart in reverse order: the action ends before the client disconnects.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    public Action getIndexApiAction() {
        // Builds a fresh Thing and view action on each call; onStart and onStop each build their
        // own.
        Thing object = new Thing.Builder()
                .setName("Search Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onBackPressed() {
        // When the video player handles the back press and backPress returns true, the activity is
        // not finished.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
