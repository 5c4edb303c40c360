/*
 * Shows the main crops in a grid, followed by one extra cell with the "click to add" text.
 * getCount is the list size plus one, so the extra cell always sits at position size. The list
 * must not be null, because getCount reads its size.
 */
package com.syvetia.gvg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvetia.gvg.R;

import java.util.List;

/**
 * 主要种植作物网格：作物之后多一格“添加”（位置 = size）
 */
public class MainPlantGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> datas;

    public MainPlantGridViewAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no crop behind it, so getItem returns null there; this lets callers
        // tell it apart from a crop.
        return position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choice_land_type_child, parent, false);
        }
        // The inflated root itself is cast to TextView, so item_choice_land_type_child must have a
        // TextView as its root view.
        TextView tv_text = (TextView) convertView;
        if (position < datas.size()) {
            tv_text.setText(datas.get(position));
        } else { //加号
            tv_text.setText(R.string.click_add);
        }
        return convertView;
    }
}
