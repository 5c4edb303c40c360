/*
 * Fills a list with one row per Site, showing the land-type text, the site name in the address
 * field, and the time. The land-type text joins two level names and adds any attribute pairs.
 * setDatas only stores the list and does not refresh, so the caller must call notifyDataSetChanged
 * after handing over new data. Rows are recycled, and each row keeps a ViewHolder in its tag.
 */
package com.syvetia.gvg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.model.Site;

import java.util.List;
import java.util.Map;

/**
 * 土地类型历史记录：每个样点一行，显示地类（一级-二级(属性:值，…)）、地址和时间
 */
public class LandTypeHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<Site> datas;

    public LandTypeHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<Site> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be shown before setDatas is called.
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
        ViewHolder holder;
        // A row is inflated only when there is none to reuse. Its holder goes into the tag, so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_land_type_history, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Site site = datas.get(position);
        holder.tv_land_type.setText(getLandTypeText(site));
        holder.tv_address.setText(site.name);
        holder.tv_time.setText(site.time);
        return convertView;
    }

    /**
     * 与采集界面显示的地类文字相同
     */
    private String getLandTypeText(Site site) {
        // The two level names are joined with a hyphen, e.g. "A" and "B" give "A-B".
        String landType = site.landType1 + "-" + site.landType2;
        // Pairs are added only when the map has entries. Each is written "key:value，" and
        // substring drops the last full-width comma, so {k1=v1, k2=v2} gives "A-B(k1:v1，k2:v2)",
        // in the map's iteration order.
        if (site.landTypeChilds != null && !site.landTypeChilds.isEmpty()) {
            String childs = "";
            for (Map.Entry<String, String> entry : site.landTypeChilds.entrySet()) {
                childs = childs + entry.getKey() + ":" + entry.getValue() + "，";
            }
            landType = landType + "(" + childs.substring(0, childs.length() - 1) + ")";
        }
        return landType;
    }

    /**
     * Holds the three text views of one row, found once when the row is inflated.
     */
    class ViewHolder {
        TextView tv_land_type;
        TextView tv_address;
        TextView tv_time;

        public ViewHolder(View convertView) {
            tv_land_type = convertView.findViewById(R.id.tv_land_type);
            tv_address = convertView.findViewById(R.id.tv_address);
            tv_time = convertView.findViewById(R.id.tv_time);
        }
    }
}
