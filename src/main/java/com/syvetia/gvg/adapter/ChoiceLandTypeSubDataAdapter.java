/*
 * Shows LandTypeSubData groups as titled rows, each holding a GridView of the group's subitems.
 * Each grid uses a ChoiceLandTypeSubDataChildAdapter cached per title in adapterMap. A tap on a
 * cell goes to the OnLandTypeClickListener with the group object and cell position. The cell is
 * then marked selected in the cached child adapter, unless its name contains the click_add text.
 * Long presses on custom subitems go to the listener, and on other subitems show an error toast.
 * Title colours cycle by position, and only the last row shows line2.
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
import com.syvetia.gvg.model.LandTypeSubData;
import com.syvetia.gvg.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceLandTypeSubDataAdapter extends BaseAdapter {

    private Context context;
    private List<LandTypeSubData> subDatas;
    /**
     * Keyed by group title, so two groups with the same title share the child adapter of whichever
     * was bound first.
     */
    private Map<String,ChoiceLandTypeSubDataChildAdapter> adapterMap;
    private OnLandTypeClickListener typeClickListener;

    private LayoutInflater inflater;

    public interface OnLandTypeClickListener {
        /**
         * Both callbacks receive the group object itself rather than its row position, plus the
         * cell position inside that group.
         */
        void onLandTypeItemClick(LandTypeSubData groupData,int childPosition);
        void onLandTypeItemLongClick(LandTypeSubData groupData,int childPosition);
    }

    public ChoiceLandTypeSubDataAdapter(Context context, List<LandTypeSubData> subDatas, OnLandTypeClickListener typeClickListener) {
        this.subDatas = subDatas;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.typeClickListener = typeClickListener;
        adapterMap=new HashMap<>();
    }

    @Override
    public int getCount() {
        // subDatas must not be null, since its size is read directly.
        return subDatas.size();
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
     * Returns null until the group with that title has been bound once.
     */
    public ChoiceLandTypeSubDataChildAdapter getChildAdapter(String key){
        return adapterMap.get(key);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_choice_land_type_group, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final LandTypeSubData type=subDatas.get(position);

        holder.tv_text.setText(type.getTitle());
        if (adapterMap.get(type.getTitle())==null){
            ChoiceLandTypeSubDataChildAdapter adapter=new ChoiceLandTypeSubDataChildAdapter(context,type.getSubitems());
            holder.gridView.setAdapter(adapter);
            adapterMap.put(type.getTitle(),adapter);
        }else {
            // Set again because the recycled row's grid may hold another group's adapter, then
            // refreshed so its cells redraw.
            holder.gridView.setAdapter(adapterMap.get(type.getTitle()));
            adapterMap.get(type.getTitle()).notifyDataSetChanged();
        }
        // Listeners are replaced on every bind so they capture this group rather than the row's
        // earlier one.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps at or beyond the subitem count are ignored before any callback or
                // selection.
                if (position >= type.getSubitems().size()){
                    return;
                }
                //回调点击事件
                typeClickListener.onLandTypeItemClick(type,position);
                // The listener is called before the selection changes, and a cell whose name
                // contains the click_add string is not marked selected here.
                if (!type.getSubitems().get(position).getName().contains(context.getString(R.string.click_add)))
                    adapterMap.get(type.getTitle()).setSelected(position);
            }
        });
        holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false for positions beyond the subitems leaves the long press
                // unconsumed.
                if (position >= type.getSubitems().size()){
                    return false;
                }
                // Only custom subitems reach the long-click callback; others show
                // toast_delete_main_plant_error. Either way, returning true consumes the press, so
                // no item click follows.
                if (type.getSubitems().get(position).isCustom()){
                    typeClickListener.onLandTypeItemLongClick(type,position);
                }else {
                    ToastUtils.show(context, R.string.toast_delete_main_plant_error);
                }
                return true;
            }
        });

        // Only the last row shows line2.
        if (position == subDatas.size() - 1) {
            holder.line2.setVisibility(View.VISIBLE);
        } else {
            holder.line2.setVisibility(View.GONE);
        }

        // Same nine-colour cycle by position: row 9 gives 9 % 9 = 0, which is wasabi.
        switch (position % 9) {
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
