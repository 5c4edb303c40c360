/*
 * Shows file-browser entries, one row each with an icon and a name from an IconText. setListItems
 * swaps the list without refreshing, so the caller must call notifyDataSetChanged afterwards. The
 * list starts empty, so the adapter can be shown before any items are set.
 */
package com.syvetia.gvg.filebrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetia.gvg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件浏览列表的适配器：每行一个图标和名称
 */
public class IconTextListAdapter extends BaseAdapter {

	private Context mContext;
	private List<IconText> mItems = new ArrayList<IconText>();

	public IconTextListAdapter(Context context) {
		mContext = context;
	}

	public void setListItems(List<IconText> items) {
		// Must not be null, because getCount reads its size.
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_icon_text, parent, false);
		}
		IconText item = mItems.get(position);
		((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(item.getIcon());
		((TextView) convertView.findViewById(R.id.tv_text)).setText(item.getText());
		return convertView;
	}
}
