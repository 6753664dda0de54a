/*
 * Base for fragments shown in a ViewPager. It reports page start and end to Baidu's StatService
 * under the subclass's page name, and turns user-visible hint changes into onVisible and
 * onInvisible calls, with onVisible running lazyLoad. It also holds one loading dialog and one
 * reusable Toast shared by its helpers.
 */
package com.fenbenia.hundredthousandplus.app.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbenia.hundredthousandplus.app.ui.dialog.LoadingDialog;

public abstract class BaseFragment extends Fragment {

    private Toast toast;

    protected boolean visibleToUser;
    protected LoadingDialog loadingDialog;

    protected LoadingDialog showLoading() {
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Dismisses only if showing, then cancels, and always clears the field, so calling it with no
     * dialog just leaves the field null.
     */
    protected void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog .isShowing()){
                loadingDialog.dismiss();
            }
            loadingDialog.cancel();
        }
        loadingDialog = null;
    }

    protected abstract String getPageName();

    public void onBackPressed() {
        cancelToast();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), getPageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), getPageName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // lazyLoad runs every time the hint turns true, not just once, so subclasses must cope
        // with repeated calls.
        if (getUserVisibleHint()) {
            visibleToUser = true;
            onVisible();
        } else {
            visibleToUser = false;
            onInvisible();
        }

    }

    protected void onInvisible() {

    }

    protected abstract void lazyLoad();

    protected void onVisible() {
        lazyLoad();
    }

    public void showToast(Context context, int resId) {
        // One Toast is reused, so a new message replaces the current one rather than queuing
        // behind it.
        if (toast == null) {
            toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        // Only this overload sets center gravity; because the Toast object is reused, later string
        // toasts keep that gravity once it is set.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public void showToast(Context context, String text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

}
