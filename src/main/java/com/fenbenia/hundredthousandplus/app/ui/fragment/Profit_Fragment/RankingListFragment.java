/*
 * Shows the current user's earnings ranking in a list. onCreateView inflates the layout and finds
 * the ListView only once, keeping rootView across later view creations. Every onResume builds a
 * Retrofit client on the "User/" path and sends the ranking request again. A 200 response with
 * isSuccess set replaces the list's adapter. onResume and onPause mark the start and end of the
 * page for Baidu statistics under the same page name.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment.Profit_Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.RankingListEntity;
import com.fenbenia.hundredthousandplus.app.ui.adpater.RankingAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RankingListFragment extends Fragment {
    private View rootView;
    private Retrofit retrofit;
    private ApiService apiService;
    private RankingAdapter adapter;
    private ListView listView;
    private List<RankingListEntity> rankings;

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.frag_rankinglist_lv);
    }

    private void initApi() {
        // Called from onResume, so the client and service are rebuilt on each resume, not once per
        // fragment.
        retrofit = AppHelper.getRetrofit(getActivity(), "User/", 1, false);
        apiService = retrofit.create(ApiService.class);
        loadRanking();
    }

    private void loadRanking() {
        apiService.getEarningsRank(AppHelper.getUserId(getActivity())).enqueue(new Callback<ApiResult<List<RankingListEntity>>>() {
            @Override
            public void onFailure(Call<ApiResult<List<RankingListEntity>>> call, Throwable t) {
                // The callback can arrive after the fragment has left its activity; getActivity()
                // is then null and would fail in getPackageName().
                if (getActivity() == null) return;
                Log.i(getActivity().getPackageName(), String.valueOf(t.getMessage()));
            }

            @Override
            public void onResponse(Call<ApiResult<List<RankingListEntity>>> call, Response<ApiResult<List<RankingListEntity>>> response) {
                // A non-200 response, or a body with isSuccess false, leaves the current list
                // unchanged and shows nothing to the user.
                if (response.code() != 200) return;
                if (response.body().isSuccess) {
                    rankings = response.body().data;
                    // A new adapter is made per response instead of updating the old one, so every
                    // reload rebuilds the list from the returned data.
                    adapter = new RankingAdapter(getActivity(), rankings);
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached rootView keeps initViews from running more than once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rankinglist, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        /**
         * 百度移动统计
         */
        StatService.onPageEnd(getActivity(), "收益排行榜");
    }

    @Override
    public void onResume() {
        super.onResume();
        initApi();
        /**
         * 百度移动统计
         */
        StatService.onPageStart(getActivity(), "收益排行榜");
    }
}
