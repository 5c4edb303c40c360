/*
 * Lists manually collected sites, one row each with a photo, the name, the land type and the time.
 * setDatas swaps in the list and refreshes at once, and a null list shows no rows. Each photo path
 * is the manual-collection folder joined with the site's image file name.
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
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.ImageLoadUtil;
import com.syvetia.gvg.utils.StringUtil;

import java.util.List;

/**
 * 手工采集记录列表：照片、名称、土地类型、时间
 */
public class ManualCollectionAdapter extends BaseAdapter {
    private Context mContext;
    private List<Site> datas;

    public ManualCollectionAdapter(Context context) {
        this.mContext = context;
    }

    public void setDatas(List<Site> datas) {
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
        ViewHolder holder;
        if (convertView == null) {
            // The four views are looked up only for a new row; reused rows take them from the
            // holder in the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_manual_collection, parent, false);
            holder = new ViewHolder();
            holder.iv_photo = convertView.findViewById(R.id.iv_photo);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_land_type = convertView.findViewById(R.id.tv_land_type);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Site site = datas.get(position);
        holder.tv_name.setText(site.name);
        // Without a first-level type, the text is set to empty explicitly, because a reused row
        // would otherwise still show the land type of the site it held before.
        if (StringUtil.isNotEmpty(site.landType1)) {
            holder.tv_land_type.setText(site.landType1 + "-" + site.landType2);
        } else {
            holder.tv_land_type.setText("");
        }
        holder.tv_time.setText(site.time);
        // The path is the folder, a slash, then site.image: folder "/x" and image "a.jpg" give
        // "/x/a.jpg". The default photo drawable id is passed to the loader with it.
        ImageLoadUtil.loadImage(mContext, holder.iv_photo, FileUtils.getManualCollectionPath() + "/" + site.image, R.drawable.icon_photo_default);
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        ImageView iv_photo;
        TextView tv_name, tv_land_type, tv_time;
    }
}
