/*
 * Lists saved record names and lets the user delete each one. The constructor opens a writable
 * database through RecordSQLiteOpenHelper and casts the context to RecordRefreshListener. Each
 * row's delete button removes the name from the records table and from the shared list, then
 * redraws, and calls refresh once the list is empty.
 */
package com.fenbenia.hundredthousandplus.app.ui.adpater;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;
import com.fenbenia.hundredthousandplus.app.ui.utils.RecordSQLiteOpenHelper;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

    private List<String> names;
    private Context context;
    SQLiteDatabase database;
    private RecordSQLiteOpenHelper helper;
    private LayoutInflater inflater;
    private RecordRefreshListener listener;

    public RecordAdapter(List<String> names, Context context){
        this.names = names;
        this.context = context;
        inflater = LayoutInflater.from(context);
        helper = new RecordSQLiteOpenHelper(context);
        // Opened once here and reused by every delete click.
        database = helper.getWritableDatabase();
        // Throws ClassCastException unless the hosting context implements RecordRefreshListener.
        listener = (RecordRefreshListener) context;
    }
    @Override
    public int getCount() {
        return names.size() == 0 ? 0 : names.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RecordViewHolder holder;
        if(convertView == null){
            holder = new RecordViewHolder();
            convertView = inflater.inflate(R.layout.simple_list_item, null);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_item);
            holder.text = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        }else{
            holder = (RecordViewHolder)convertView.getTag();
        }
        holder.text.setText(names.get(position));
        // A fresh listener is attached on every bind so the captured position matches the row
        // currently shown.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除SQLite当中的记录
                database.delete("records","name=?",new String[]{getItem(position)});
                //删除list当中的记录
                names.remove(getItem(position));
                // Must follow the list change so the widget re-reads the shorter list and
                // positions shift down.
                notifyDataSetChanged();
                // Fires only after the last record is removed, letting the host react to the empty
                // list.
                if(names.size() == 0){
                    listener.refresh();
                }
            }
        });

        return convertView;
    }
    static class RecordViewHolder{
        ImageView deleteButton;
        TextView text;
    }
    public interface RecordRefreshListener{
        void refresh();
    }
}
