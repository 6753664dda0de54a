/*
 * Backs a drop-down list of plain strings, one TextView row per entry, and marks a single checked
 * row. getView reuses a recycled row through its tagged holder and hands it to bindView. bindView
 * sets the text and picks the checked or unchecked look by comparing the position with
 * checkedPosition. setCheckItem changes that index and asks the list to redraw, so the look
 * follows the last call.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;

import java.util.List;

public class DropDownAdapter extends BaseAdapter  {

    private Context context;
    private List<String> items;
    /**
     * Starts at 0, so the first row shows as checked until setCheckItem is called; -1 turns the
     * styling off.
     */
    private int checkedPosition = 0;

    public DropDownAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DropDownViewHolder mHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_default_drop_down, null);
            mHolder = new DropDownViewHolder();
            mHolder.textView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(mHolder);
        } else {
            mHolder = (DropDownViewHolder) convertView.getTag();
        }
        this.bindView(position, mHolder);
        return convertView;
    }

    private void bindView(int position, DropDownViewHolder holder) {
        holder.textView.setText(items.get(position));

        // With -1 neither branch runs: the text is set, but the colour, background and right-hand
        // drawable stay as the reused view left them.
        if (checkedPosition != -1) {
            if (checkedPosition == position) {
                holder.textView.setTextColor(context.getResources().getColor(R.color.drop_down_selected));
                holder.textView.setBackgroundResource(R.color.check_bg);
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.drop_down_checked), null);
            } else {
                holder.textView.setTextColor(context.getResources().getColor(R.color.drop_down_unselected));
                holder.textView.setBackgroundResource(R.color.white);
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    /**
     * Any index is stored as given; notifyDataSetChanged makes the visible rows rebind against the
     * new index.
     */
    public void setCheckItem(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }
    static class DropDownViewHolder {
        TextView textView;
    }
}
