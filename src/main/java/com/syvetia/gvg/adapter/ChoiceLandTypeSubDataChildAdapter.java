/*
 * Grid adapter over SubData names that tracks one selected position. setSelected and setDatas both
 * redraw the grid. getView marks only the cell whose position equals selected, so -1 or a position
 * past the end leaves every cell plain. setDatas does not reset selected, so a kept index then
 * marks whichever item sits at that position in the new list.
 */
package com.syvetia.gvg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.model.SubData;

import java.util.List;

/**
 * 二级属性分组里的子项网格，单选；选中的格子高亮（-1 为未选）
 */
public class ChoiceLandTypeSubDataChildAdapter extends BaseAdapter {

    private Context context;
    private List<SubData> datas;
    private int selected = -1;

    public ChoiceLandTypeSubDataChildAdapter(Context context, List<SubData> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setDatas(List<SubData> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return datas.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choice_land_type_child, parent, false);
        }
        TextView tv_text = (TextView) convertView;
        tv_text.setText(datas.get(position).getName());
        // 背景与文字颜色由 selector 按 activated 状态切换（GridView 会重设 selected）
        tv_text.setActivated(position == selected);
        return convertView;
    }
}
