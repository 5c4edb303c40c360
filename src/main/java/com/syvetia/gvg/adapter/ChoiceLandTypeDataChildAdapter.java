/*
 * Grid adapter that shows the name of each LandTypeData. The layout's root must itself be a
 * TextView, because getView casts the inflated view directly. The list is fixed at construction
 * and must not be null, as getCount reads its size without a check. Item ids are the positions.
 */
package com.syvetia.gvg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.model.LandTypeData;

import java.util.List;

/**
 * 一级土地类型分组里的子项网格，每格显示子项名称
 */
public class ChoiceLandTypeDataChildAdapter extends BaseAdapter {

    private Context context;
    private List<LandTypeData> datas;

    public ChoiceLandTypeDataChildAdapter(Context context, List<LandTypeData> datas) {
        this.context = context;
        this.datas = datas;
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
        ((TextView) convertView).setText(datas.get(position).getName());
        return convertView;
    }
}
