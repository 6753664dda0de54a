/*
 * Shows the last guide page, whose button ends the guide. onCreateView inflates page_3 once and
 * wires the button through initButton. A click warns when there is no network, stores isfirst = 1
 * in the "userinfo" preferences, opens InterestSelectionActivity and finishes the hosting
 * activity.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment.GuidePage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.activity.InterestSelectionActivity;
import com.fenbenia.hundredthousandplus.app.ui.utils.NetworkUtils;

public class GuidePage3Fragment extends Fragment implements View.OnClickListener{
    private LinearLayout startButton;
    private View pageView;
    private SharedPreferences sharedPreferences;

    // 初始化按钮并添加事件监听者
    private void initButton() {
        startButton = pageView.findViewById(R.id.page_3_btn);
        startButton.setOnClickListener(this);
    }

    // 按钮监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_3_btn:
            {
                // The "无网络连接" (no network) toast only informs the user; the steps below run
                // whether or not a network is found.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    Toast t = Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
                // Mode 0 equals Context.MODE_PRIVATE, and "userinfo" is the same preference file
                // the other screens read and write.
                sharedPreferences = getActivity().getSharedPreferences("userinfo", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("isfirst", 1);
                // commit writes synchronously, so the isfirst flag is on disk before the next
                // activity starts.
                editor.commit();
                Intent intent = new Intent(getActivity(), InterestSelectionActivity.class);
                startActivity(intent);
                // Finishing the host activity removes the guide from the back stack, so Back from
                // the interest screen does not return to it.
                getActivity().finish();
                break;
            }


        }
    }

    // 创建视图
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The button is wired only at inflation time, so the cached View keeps its listener on
        // later calls.
        if(pageView == null){
            pageView = inflater.inflate(R.layout.page_3, container, false);
            initButton();
        }
        return pageView;
    }

}
