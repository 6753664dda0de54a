/*
 * Shows the "定制" (customize) tab and lets a signed-in user request a custom news channel through a
 * dialog. onCreateView inflates the layout once, then binds views, the button listener and the
 * dialog. onResume runs loadData, which sets the user id, the "User/" API service and the banner,
 * and then asks the server for the channel status of fragmentIndex. Status 500 or -5 greys the
 * button and shows a review-state label. Status 5, or a successful submit, rewrites the stored
 * section list in the "userinfo" preferences and sends the CustomizedFragment_Dead broadcast.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment.HomePage_Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.api.ApiService;
import com.fenbenia.hundredthousandplus.app.api.AppHelper;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult;
import com.fenbenia.hundredthousandplus.app.bean.ApiResult2;
import com.fenbenia.hundredthousandplus.app.bean.EXTEntity;
import com.fenbenia.hundredthousandplus.app.bean.newsSection;
import com.fenbenia.hundredthousandplus.app.ui.dialog.CustomizedDialog;
import com.fenbenia.hundredthousandplus.app.ui.fragment.BaseFragment;
import com.fenbenia.hundredthousandplus.app.ui.utils.DeepCopyUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.PrefsUtils;
import com.fenbenia.hundredthousandplus.app.ui.utils.ScreenUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CustomizedFragment extends BaseFragment{

    /**
     * Bundle key shared by newInstance and onCreateView; both must use this constant for the index
     * to survive the round trip.
     */
    private static final String FRAGMENT_INDEX = "fragment_index";

    /**
     * Set by loadData from AppHelper and stays 0 until the first onResume. A negative value makes
     * the button ask for login. The submit callback reads the field at send time, so it uses the
     * latest value.
     */
    private long userId;
    /**
     * Sent to the server as the channel key and compared with stored section names in onResume;
     * stays null when the fragment was created without arguments.
     */
    private String fragmentIndex;
    private Retrofit retrofit;
    private ApiService channelService;
    /**
     * Captured in onCreateView and used later by the asynchronous callbacks for preferences,
     * resources and broadcasts.
     */
    private Context context;

    private View rootView; // 根view

    private RoundTextView customizeButton; // 定制按钮
    private int screenWidth;
    private ImageView bannerImage;
    private TextView contentText;

    private View dialogView;
    private CustomizedDialog customizedDialog;
    private String icon;
    private String nickName;

    /**
     * Builds a fresh dialog on every onCreateView call, reading icon and nickname at that moment.
     * The submit listener posts the chosen interest and audience to the "News/" API.
     */
    private void initDialog(){
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_customizwd, null);

        icon = AppHelper.getIcon(getActivity());
        nickName = AppHelper.getNickName(getActivity());
        customizedDialog = new CustomizedDialog(getActivity(), R.style.NoTitleDialog, icon, nickName);
        customizedDialog.setContentView(dialogView);

        Handler handler = new Handler();
        final ApiService apiService = AppHelper.getRetrofit(getActivity(), "News/", 1, false).create(ApiService.class);

        customizedDialog.setOnSubmit(new CustomizedDialog.SubmitListener() {
            @Override
            public void OnSubmit(final String fieldsOfInterest, String customizedAudience) {
                apiService.submitCustomChannel(fieldsOfInterest, customizedAudience, userId).enqueue(new Callback<ApiResult2<Integer, EXTEntity>>() {
                    @Override
                    public void onResponse(Call<ApiResult2<Integer, EXTEntity>> call, Response<ApiResult2<Integer, EXTEntity>> response) {
                        // Non-200 responses and network failures end here with no feedback to the
                        // user.
                        if(response.code() == 200){
                            if(response.body().isSuccess){
                                customizedDialog.dismiss();

                                // The stored section list is read, passed through
                                // DeepCopyUtils.deepTs, edited, and written back under
                                // AppHelper.NEWSSECTION.
                                SharedPreferences sp =context.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                List<newsSection> sections = DeepCopyUtils.deepTs(PrefsUtils.getDataList(sp, AppHelper.NEWSSECTION));
                                // Removes only the first section named "定制", so the placeholder
                                // tab is replaced by the new channel instead of staying beside it.
                                for (int i = 0; i < sections.size(); i++) {
                                    if ("定制".equals(sections.get(i).getName())) {
                                        sections.remove(i);
                                        break;
                                    }
                                }
                                newsSection newsSection = new newsSection();
                                newsSection.name = fieldsOfInterest;
                                // When requiredverify is 0 the server's ext.flag is copied as
                                // text; any other value stores "3".
                                if (response.body().ext.requiredverify == 0) {
                                    newsSection.flag = String.valueOf(response.body().ext.flag);
                                } else {
                                    newsSection.flag = "3";
                                }
                                // Inserts the channel as the second entry, so the list must hold
                                // at least one section here; for example, [A, 定制] becomes [A]
                                // after removal and then [A, new].
                                sections.add(1, newsSection);
                                PrefsUtils.setDataList(editor, AppHelper.NEWSSECTION, sections);

                                Intent intent = new Intent();
                                intent.setAction("com.fenbenia.hundredthousandplus.CustomizedFragment_Dead");
                                context.sendBroadcast(intent);
                                return;
                            }
                            // Reached only when isSuccess is false; shows the server's
                            // errorMessage.
                            showToast(context, response.body().errorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult2<Integer, EXTEntity>> call, Throwable t) { }
                });

            }
        });
    }

    /**
     * Must run after findViews, since it attaches to customizeButton.
     */
    private void initClickListener() {
        customizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "请先登录" asks the user to log in first; nothing else happens until userId is
                // non-negative.
                if(userId < 0){
                    showToast(getActivity(), "请先登录");
                    return;
                }else{
                    // Opens the dialog only while the label reads "立即定制" (customize now). Once a
                    // status response sets a review text, tapping does nothing.
                    if(customizeButton.getText().toString().equals("立即定制")){
                        customizedDialog.show();
                    }

                }

            }
        });
    }

    /**
     * Must run before channelService is used, because the "User/" service is created here.
     * onResume calls it on every resume, so banner setup and the status request repeat each time.
     */
    private void loadData(){
        retrofit = AppHelper.getRetrofit(getActivity(), "User/", 1,false);
        channelService = retrofit.create(ApiService.class);

        userId = AppHelper.getUserId(getActivity());
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        int bannerHeight = (int) (screenWidth/750.0 * 700.0);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bannerImage.getLayoutParams();
        // The banner spans the full screen width, keeps its natural height and is centre-cropped.
        layoutParams.width = screenWidth;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        bannerImage.setLayoutParams(layoutParams);
        bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bannerImage.setImageResource(R.drawable.customized_banner);

        icon = AppHelper.getIcon(getActivity());
        nickName = AppHelper.getNickName(getActivity());

        contentText.setText("您在这里可以定制最新的企业行业资讯、国内国际的经济形势、政策走向、您最感兴趣的话题、最关注的社会热点，以及您最喜欢的明星动态等等等等，不能再等了，赶快定制吧。");

        // This status request handles only 500 ("等待审核", awaiting review) and -5 ("未通过审核", not
        // approved). Status 5 is handled by the second request issued in onResume.
        channelService.getCustomChannelStatus(userId, fragmentIndex).enqueue(new Callback<ApiResult<Integer>>() {
            @Override
            public void onResponse(Call<ApiResult<Integer>> call, Response<ApiResult<Integer>> response) {
                if(response.code() == 200){
                    if(response.body().isSuccess){
                        if(response.body().data == 500){
                            customizeButton.setText("等待审核");
                            customizeButton.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.gray));
                        }else if(response.body().data == -5){
                            customizeButton.setText("未通过审核");
                            customizeButton.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.gray));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Integer>> call, Throwable t) { }
        });
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected String getPageName() {
        return "定制";
    }

    // 创建视图
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused. The steps after this block still run on every
        // call, re-finding views and rebuilding the listener and dialog.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.frag_customized, container, false);

        }
        // Refreshed on every view creation so the callbacks use the current context.
        context=getContext();
        Bundle arguments = getArguments();
        if (arguments != null) {
            fragmentIndex =  arguments.getString(FRAGMENT_INDEX);
        }

        // Order matters: views must be found before the listener is attached. initDialog then
        // replaces customizedDialog, which the listener reads when tapped.
        findViews();
        initClickListener();
        initDialog();
        return rootView;

    }

    private void findViews() {
        bannerImage = (ImageView) rootView.findViewById(R.id.frag_customized_iv);
        customizeButton = (RoundTextView) rootView.findViewById(R.id.frag_customized_rtvCustomized);
        contentText=rootView.findViewById(R.id.frag_custiomized_tvcontent);
    }

    /**
     * Stores the index in the arguments Bundle so onCreateView can read it back under
     * FRAGMENT_INDEX.
     */
    public static CustomizedFragment newInstance(String fragmentIndex) {
        Bundle args = new Bundle();
        args.putString(FRAGMENT_INDEX,fragmentIndex);
        CustomizedFragment CustomizedFragment = new CustomizedFragment();
        CustomizedFragment.setArguments(args);
        return CustomizedFragment;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * loadData runs first because it assigns channelService and userId, which the request below
     * uses. Each resume therefore sends two status requests.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
        channelService.getCustomChannelStatus(userId, fragmentIndex).enqueue(new Callback<ApiResult<Integer>>() {
            @Override
            public void onResponse(Call<ApiResult<Integer>> call, Response<ApiResult<Integer>> response) {
                if(response.code() == 200){
                    if(response.body().isSuccess){
                        // For status 5, every stored section whose name equals fragmentIndex gets
                        // flag "5", then the list is saved and the broadcast sent; fragmentIndex
                        // must be non-null here because equals is called on it.
                        if(response.body().data == 5) {
                            SharedPreferences sp =context.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            List<newsSection> listTemp = DeepCopyUtils.deepTs(PrefsUtils.getDataList(sp, AppHelper.NEWSSECTION));
                            // Keeps scanning after a match, so duplicate names are all updated.
                            for (int i = 0; i < listTemp.size(); i++) {
                                if (fragmentIndex.equals(listTemp.get(i).getName())) {
                                    listTemp.get(i).setFlag("5");
                                }
                            }
                            PrefsUtils.setDataList(editor, AppHelper.NEWSSECTION, listTemp);
                            Intent intent = new Intent();
                            intent.setAction("com.fenbenia.hundredthousandplus.CustomizedFragment_Dead");
                            context.sendBroadcast(intent);
                        }else if(response.body().data == 500){
                            customizeButton.setText("等待审核");
                            customizeButton.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.gray));
                        }else if(response.body().data == -5){
                            customizeButton.setText("未通过审核");
                            customizeButton.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.gray));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Integer>> call, Throwable t) { }
        });

    }
}
