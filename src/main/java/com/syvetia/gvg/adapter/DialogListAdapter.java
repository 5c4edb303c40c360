/*
 * Adapter over a string array for a dialog list. showSelect is fixed at construction and defaults
 * to true. It picks the platform single-choice row or the plain one-line row, and only the
 * single-choice row is a CheckedTextView, so the checked call is guarded by the same flag. A null
 * array counts as empty.
 */
package com.syvetia.gvg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

/**
 * 对话框中的文字列表；showSelect 为 true 时是单选列表，与 setSelect 文字相同的项打勾
 */
public class DialogListAdapter extends BaseAdapter {
    private Context mContext;
    private boolean showSelect;
    private String select;
    private String[] data;

    public DialogListAdapter(Context context) {
        this(context, true);
    }

    public DialogListAdapter(Context context, boolean showSelect) {
        this.mContext = context;
        this.showSelect = showSelect;
    }

    public void setSelect(String select) {
        this.select = select;
        notifyDataSetChanged();
    }

    public void setData(String[] data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(showSelect
                    ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(data[position]);
        // The match is by text, so duplicate strings are all checked. TextUtils.equals treats two
        // nulls as equal, so with no selection set, a null entry would be checked.
        if (showSelect) {
            ((CheckedTextView) convertView).setChecked(TextUtils.equals(data[position], select));
        }
        return convertView;
    }
}
