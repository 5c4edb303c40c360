/*
 * List adapter over MyOverlayItem entries, one row each showing time, position and speed. setData
 * replaces the list and redraws it. A null list counts as empty in getCount, but getItem and
 * getView index it directly.
 */
package com.syvetia.gvg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.model.MyOverlayItem;

import java.util.List;

/**
 * 录制中最近拍摄的点：时间、经纬度、速度
 */
public class AutoRecordingAdapter extends BaseAdapter {
    private Context mContext;
    private List<MyOverlayItem> datas;

    public AutoRecordingAdapter(Context context, List<MyOverlayItem> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    public void setData(List<MyOverlayItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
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
            // The row is inflated against the parent without attaching it, as a ListView requires.
            // A recycled row is reused as it is, and all three fields are rewritten below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_auto_recording, parent, false);
        }
        // Latitude and longitude are joined by a full-width comma, so 28.6 and 115.9 show as
        // 28.6，115.9. Speed is turned into a string and placed into the speed_x_km_h format.
        MyOverlayItem item = datas.get(position);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(item.time);
        ((TextView) convertView.findViewById(R.id.tv_latlng)).setText(item.lat + "，" + item.lon);
        ((TextView) convertView.findViewById(R.id.tv_speed)).setText(mContext.getString(R.string.speed_x_km_h, item.speed + ""));
        return convertView;
    }
}
