/*
 * Lists UrlEntity items as rows that the user can toggle, where type 0 is drawn plainly and any
 * other type is drawn in the highlight style. updateItem flips one entry between 0 and 1, redraws
 * the list, and then, if a listener is set, counts the entries whose type is 1 and passes that
 * count and the list to it.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.bean.UrlEntity;

import java.util.List;

public class UrlAdapter extends BaseAdapter {

    private List<UrlEntity> urls;
    /**
     * Both fields are overwritten on every getView call, so they always point to the last row that
     * was bound.
     */
    private View contentLayout;
    private TextView contentText;
    private Context context;
    /**
     * Recounted from zero inside updateItem, and only when a listener is set.
     */
    private int selectedCount = 0;  //被选中的数量

    public UrlAdapter(List<UrlEntity> urls, Context context) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return urls != null ? urls.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_popupdel, null);
        }

        contentLayout = convertView.findViewById(R.id.item_popupdel_layoutcontent);
        contentText = (TextView) convertView.findViewById(R.id.item_popupdel_tvcontent);

        // Type 0 gets the normal background and text colour; any other type gets the highlight
        // style.
        if (urls.get(position).type == 0) {
            contentLayout.setBackgroundResource(R.drawable.linearlayout_fillet12);
            contentText.setTextColor(context.getResources().getColor(R.color.text_color));
        } else {
            contentLayout.setBackgroundResource(R.drawable.linearlayout_fillet13);
            contentText.setTextColor(context.getResources().getColor(R.color.App_MainColor));
        }

        contentText.setText(urls.get(position).url);

        return convertView;
    }

    private UrlAdapter.OnConfirmListener listener;

    public interface OnConfirmListener{
        void OnConfirm(int count, List<UrlEntity> urls);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public UrlAdapter setOnConfirmListener(UrlAdapter.OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    //点击更改item的颜色
    public void updateItem(int position){

        if (urls != null) {
            UrlEntity url = urls.get(position);
            // Type 1 becomes 0, and any other value, 0 included, becomes 1.
            if (url.type == 1) {
                url.type = 0;
            } else {
                url.type = 1;
            }
            urls.set(position, url);
        }
        // The list redraws right after the flip, so the new colours show before the listener runs.
        notifyDataSetChanged();

        if (listener != null) {
            // The count is rebuilt from the whole list each time; for example, types [1, 0, 1]
            // give 2.
            selectedCount = 0;
            for (int i = 0; i < urls.size(); i++) {
                if (urls.get(i).type == 1) {
                    selectedCount += 1;
                }
            }
            listener.OnConfirm(selectedCount, urls);
        }
    }

}
