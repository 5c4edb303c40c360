/*
 * Backs a list of RecordFrequency entries, showing speed and frequency for each, plus one trailing
 * row inflated from item_adaptive_frequency_add. getCount, getItemViewType and getView agree on
 * this layout. Positions below data.size() are data rows of type 0. The last position, or the only
 * one when data is null, uses the ignored view type. Each data row's delete icon removes its entry
 * from the held list and refreshes the list.
 */
package com.syvetia.gvg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.model.RecordFrequency;

import java.util.List;

public class AdaptiveFrequencyAdapter extends BaseAdapter {

    private Context context;
    private List<RecordFrequency> data;

    /**
     * Keeps the given list itself rather than a copy, so deletions made from the rows also change
     * the caller's list.
     */
    public AdaptiveFrequencyAdapter(Context context, List<RecordFrequency> data) {
        this.data = data;
        this.context = context;
    }

    public void setData(List<RecordFrequency> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the entry count, for the trailing row: 3 entries give 4 rows, and a null
        // list still gives 1.
        return data!=null?data.size() + 1:1;
    }

    /*
                不同View（可以用viewType区分）使用不同的布局
             */
    @Override
    public int getItemViewType(int position) {
        if (data == null){
            // The ignored type keeps this row out of the list's view recycling, so a data row is
            // not handed this view, which has no ViewHolder tag.
            return IGNORE_ITEM_VIEW_TYPE;
        }else if (position < data.size()) {
            return 0;
        } else
            return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the RecordFrequency entry.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (getItemViewType(position) == IGNORE_ITEM_VIEW_TYPE) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_adaptive_frequency_add, null);
            }
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_adaptive_frequency, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RecordFrequency item = data.get(position);
            // Appending to an empty string makes setText receive text; a bare int would be read as
            // a string resource id.
            holder.et_speed.setText(item.getSpeed() + "");
            holder.et_time.setText(item.getFrequencyS() + "");

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at the position captured when this row was bound, then
                    // notifyDataSetChanged rebinds every row with the shifted positions.
                    data.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public ImageView iv_delete;
        public TextView et_speed;
        public TextView et_time;

        public ViewHolder(View view) {
            iv_delete = view.findViewById(R.id.iv_delete);
            et_speed = view.findViewById(R.id.et_speed);
            et_time = view.findViewById(R.id.et_time);
        }
    }
}
