/*
 * Expandable list adapter over the AMap offline map catalogue, with provinces as groups and their
 * cities as children. setProvinceList copies only the provinces that have cities, so group
 * positions refer to the filtered list, not the caller's. The adapter also serves as the expand
 * and collapse listener that keeps isOpen, which getGroupView uses as the arrow's selected state.
 * Child rows reuse GaodeDownloadedAdapter.bindCity for name, size, state and the action button,
 * then hide the delete button.
 */
package com.syvetia.gvg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.syvetia.gvg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德离线地图：按省分组的全部城市，每个城市可下载。没有城市的分组不显示
 */
public class GaodeAllCityAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener {
    private final Context mContext;
    private final OfflineMapManager mManager;
    private final List<OfflineMapProvince> provinceList = new ArrayList<OfflineMapProvince>();
    /** 各分组是否展开，决定箭头 */
    private boolean[] isOpen = new boolean[0];

    public GaodeAllCityAdapter(List<OfflineMapProvince> provinceList, OfflineMapManager manager, Context context) {
        mManager = manager;
        mContext = context;
        setProvinceList(provinceList);
    }

    public void setProvinceList(List<OfflineMapProvince> list) {
        // The adapter's own list is refilled, so the caller's list is never kept. For example,
        // three provinces where one has an empty city list give two groups.
        provinceList.clear();
        for (OfflineMapProvince province : list) {
            if (!province.getCityList().isEmpty()) {
                provinceList.add(province);
            }
        }
        // 重新分组时分组不变，保留展开状态
        if (isOpen.length != provinceList.size()) {
            // Only a change in group count replaces the array, and the new array starts all
            // collapsed. With the same count, each position keeps its flag even if a different
            // province now sits there.
            isOpen = new boolean[provinceList.size()];
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return provinceList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return provinceList.get(groupPosition).getCityList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return provinceList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return provinceList.get(groupPosition).getCityList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift whenever the list is filtered again, so they are reported
        // as not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gaode_province, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_province_name)).setText(provinceList.get(groupPosition).getProvinceName());
        // isOpen changes only in the two listener callbacks, so the arrow follows the list only
        // when this adapter is registered as the view's group expand and collapse listener.
        convertView.findViewById(R.id.iv_arrow).setSelected(isOpen[groupPosition]);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gaode_city, parent, false);
        }
        OfflineMapCity city = provinceList.get(groupPosition).getCityList().get(childPosition);
        GaodeDownloadedAdapter.bindCity(mContext, mManager, convertView, city);
        // bindCity sets the name, size, state and action button but never touches the delete
        // button, so it is hidden here. The catalogue offers download only.
        convertView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        isOpen[groupPosition] = false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // The index is a group position in the filtered list, matching the size of isOpen.
        isOpen[groupPosition] = true;
    }
}
