/*
 * Shows land type groups as rows, each with a coloured title and a GridView of the group's
 * subitems. The first time a group name is bound, getView creates a ChoiceLandTypeDataChildAdapter
 * for it and caches it in adapterMap. Later binds reuse that adapter, and getChildAdapter exposes
 * it. A tap on a grid cell is forwarded to the OnLandTypeClickListener as the group position and
 * the cell position.
 */
package com.syvetia.gvg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.model.LandTypeData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceLandTypeDataAdapter extends BaseAdapter {

    private Context context;
    private List<LandTypeData> landUseTypes;
    /**
     * Keyed by group name, so groups sharing a name share the adapter built for whichever of them
     * was bound first.
     */
    private Map<String,ChoiceLandTypeDataChildAdapter> adapterMap;
    private OnLandTypeClickListener typeClickListener;

    private LayoutInflater inflater;

    public interface OnLandTypeClickListener {
        /**
         * firstPosition is the group row and secondPosition the cell inside that group's grid.
         */
        void onLandTypeItemClick(int firstPosition, int secondPosition);
    }

    public ChoiceLandTypeDataAdapter(Context context, List<LandTypeData> landUseTypes, OnLandTypeClickListener typeClickListener) {
        this.landUseTypes = landUseTypes;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.typeClickListener = typeClickListener;
        adapterMap=new HashMap<>();
    }

    @Override
    public int getCount() {
        // landUseTypes must not be null, since its size is read directly.
        return landUseTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null for a name whose group has not been bound yet.
     */
    public ChoiceLandTypeDataChildAdapter getChildAdapter(String key){
        return adapterMap.get(key);
    }

    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_choice_land_type_group, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final LandTypeData type=landUseTypes.get(groupPosition);

        holder.tv_text.setText(type.getName());
        if (adapterMap.get(type.getName())==null){
            ChoiceLandTypeDataChildAdapter adapter=new ChoiceLandTypeDataChildAdapter(context,type.getSubitems());
            holder.gridView.setAdapter(adapter);
            adapterMap.put(type.getName(),adapter);
        }else {
            holder.gridView.setAdapter(adapterMap.get(type.getName()));
            // The cached adapter is set again because the recycled row's grid may hold another
            // group's adapter, and it is refreshed so its cells redraw.
            adapterMap.get(type.getName()).notifyDataSetChanged();
        }
        // Set on every bind so the listener captures this group's position and data, not those of
        // the row's earlier use.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cells at or beyond the subitem count are ignored, so the callback only receives
                // positions of real subitems.
                if (position >= type.getSubitems().size()){
                    return;
                }
                //回调点击事件
                typeClickListener.onLandTypeItemClick(groupPosition,position);
            }
        });

        // Only the last group shows line2.
        if (groupPosition == landUseTypes.size() - 1) {
            holder.line2.setVisibility(View.VISIBLE);
        } else {
            holder.line2.setVisibility(View.GONE);
        }

        // Title colours cycle through nine resources by position; for example, group 10 gives 10 %
        // 9 = 1, which is pixie_green.
        switch (groupPosition % 9) {
            case 0:
                holder.tv_text.setBackgroundResource(R.color.wasabi);
                break;
            case 1:
                holder.tv_text.setBackgroundResource(R.color.pixie_green);
                break;
            case 2:
                holder.tv_text.setBackgroundResource(R.color.pigment_green);
                break;
            case 3:
                holder.tv_text.setBackgroundResource(R.color.cerulean);
                break;
            case 4:
                holder.tv_text.setBackgroundResource(R.color.sea_buckthorn);
                break;
            case 5:
                holder.tv_text.setBackgroundResource(R.color.daffodil);
                break;
            case 6:
                holder.tv_text.setBackgroundResource(R.color.daffodil1);
                break;
            case 7:
                holder.tv_text.setBackgroundResource(R.color.daffodil2);
                break;
            case 8:
                holder.tv_text.setBackgroundResource(R.color.daffodil3);
                break;
        }

        return convertView;
    }

    class ViewHolder {

        TextView tv_text;
        GridView gridView;
        View line1;
        View line2;

        public ViewHolder(View convertView) {
            tv_text = convertView.findViewById(R.id.tv_text);
            gridView = convertView.findViewById(R.id.gridView);
            line1 = convertView.findViewById(R.id.line1);
            line2 = convertView.findViewById(R.id.line2);
        }
    }
}
