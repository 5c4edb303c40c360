/*
 * Lists nearby points of interest with title and address and marks one row as selected. setDatas
 * resets the selection to the first row and setSelected moves it; both refresh the list. getView
 * shows the check icon only on the row whose position equals selectedIndex.
 */
package com.syvetia.gvg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.syvetia.gvg.R;

import java.util.List;

/**
 * 附近地点列表，单选；新数据时选中第一项
 */
public class RemarkMapAdapter extends BaseAdapter {
    private final Context context;
    private List<PoiItem> datas;
    /**
     * Position of the marked row, 0 before any data arrives. It is not checked against the list
     * size, so a value outside the list marks no row.
     */
    private int selectedIndex;

    public RemarkMapAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<PoiItem> datas) {
        this.datas = datas;
        // Each new list starts with its first item selected; an empty list then shows no icon at
        // all.
        selectedIndex = 0;
        notifyDataSetChanged();
    }

    public void setSelected(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_remark_map, parent, false);
        }
        PoiItem item = datas.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(item.getSnippet());
        // INVISIBLE, not GONE, keeps the icon's space, so row content does not shift when the
        // selection moves.
        convertView.findViewById(R.id.iv_selected).setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
