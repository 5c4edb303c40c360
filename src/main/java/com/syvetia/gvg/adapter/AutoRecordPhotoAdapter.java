/*
 * Shows auto-recorded photo entries as rows with a thumbnail loaded under rootPath, the capture
 * time, coordinates, altitude and main plant, plus an optional checkbox. Data arrives through
 * setDatas and checkbox mode through setShowCbox. Both call notifyDataSetChanged, so getView
 * rebinds the visible rows. When checkbox mode is off, binding a row also clears that item's
 * isChecked flag.
 */
package com.syvetia.gvg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.utils.ImageLoadUtil;
import com.syvetia.gvg.utils.StringUtil;

import java.util.List;

public class AutoRecordPhotoAdapter extends BaseAdapter {

    private List<MyOverlayItem> datas;
    private Context context;
    private boolean isShowCbox = false;
    private String rootPath;

    /**
     * No data is held until setDatas is called; until then getCount reports 0 rows and getView is
     * not reached.
     */
    public AutoRecordPhotoAdapter(Context context, String rootPath) {
        this.context = context;
        this.rootPath = rootPath;
    }


    public void setDatas(List<MyOverlayItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setShowCbox(boolean showCbox) {
        isShowCbox = showCbox;
        notifyDataSetChanged();
    }

    public boolean isShowCbox() {
        return isShowCbox;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the MyOverlayItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_auto_record_photo, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyOverlayItem item = datas.get(position);
        // The path joins rootPath and item.image with a slash, so root /a and image b.jpg give
        // /a/b.jpg; icon_photo_default is passed as the default drawable.
        ImageLoadUtil.loadImage(context,holder.iv_photo,rootPath + "/" + item.image,R.drawable.icon_photo_default);
        holder.tv_time.setText(item.time);
        // Latitude and longitude are joined by a full-width comma, and altitude is formatted
        // through the altitude_x_m string resource.
        holder.tv_latlng.setText(item.lat + "，" + item.lon);
        holder.tv_alt.setText(context.getString(R.string.altitude_x_m, item.alt + ""));
        // An empty main plant clears the text explicitly, because a recycled row would otherwise
        // keep the previous item's value.
        if (!StringUtil.isEmpty(item.mainPlant)) {
            holder.tv_main.setText(item.mainPlant);
        } else {
            holder.tv_main.setText("");
        }
        // In checkbox mode the box shows the stored isChecked flag. Leaving the mode resets that
        // flag only for items whose rows get bound afterwards, so items not displayed again keep
        // their old value.
        if (isShowCbox) {
            holder.cbox.setChecked(item.isChecked);
            holder.cbox.setVisibility(View.VISIBLE);
        } else {
            item.isChecked=false;
            holder.cbox.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView iv_photo;
        public TextView tv_time;
        public TextView tv_latlng;
        public TextView tv_alt;
        public TextView tv_main;
        public CheckBox cbox;
        public ViewHolder(View view) {
            iv_photo = view.findViewById(R.id.iv_photo);
            tv_time = view.findViewById(R.id.tv_time);
            tv_latlng = view.findViewById(R.id.tv_latlng);
            tv_alt = view.findViewById(R.id.tv_alt);
            tv_main = view.findViewById(R.id.tv_main);
            cbox=view.findViewById(R.id.cbox);
        }
    }
}
