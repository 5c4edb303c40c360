/*
 * Lists auto records with title, time, location and a backup button whose look and behaviour
 * follow each record's backup state. When pageType is 0, getView fills the row. States 0 and 1 get
 * a clickable backup action. State 2 gets a disabled button, and any other value gets a disabled
 * button with a progress bar. Starting a backup needs a login, creates an AutoUpLoadUtil with the
 * record's location and the user id, and moves the record to state 3, so the next refresh shows it
 * in progress. Each row bound this way is also tagged with its position and appended to the list
 * returned by getViews.
 */
package com.syvetia.gvg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.model.AutoRecordModle;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.AutoUpLoadUtil;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoRemarkAdapter extends BaseAdapter {

    private List<AutoRecordModle> datas;
    private Context context;
    private List<View> views;
    /**
     * 0 is the only page type that getView fills; any other value returns the row as inflated or
     * as left by its last use, with no data bound.
     */
    private int pageType=0;

    public AutoRemarkAdapter(Context context, List<AutoRecordModle> datas) {
        this.datas = datas;
        this.context = context;
        views=new ArrayList<>();
    }

    /**
     * Does not refresh the list; the new type takes effect on the next bind.
     */
    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setDatas(List<AutoRecordModle> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list that getView appends to, not a snapshot.
     */
    public List<View> getViews() {
        return views;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_auto_remark_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (pageType==0){
            holder.tv_title.setText(datas.get(position).getTitle());
            holder.tv_time.setText(context.getString(R.string.time_x, datas.get(position).getTime()));
            holder.tv_location.setText(context.getString(R.string.location_x, StringUtil.replaceSD(datas.get(position).getLocation())));
            // backup states: 0 not backed up, 1 paused, 2 backed up, otherwise in progress
            if (datas.get(position).isBackups() == 2) {
                // Backed-up rows are made unclickable, so a listener left on a recycled row is not
                // triggered by taps.
                holder.tv_backup.setText(R.string.backup_alreadly);
                holder.tv_backup.setBackgroundResource(R.drawable.shape_btn_bg_normal);
                holder.tv_backup.setClickable(false);
                holder.pBar.setVisibility(View.GONE);
            } else if(datas.get(position).isBackups() == 0){
                holder.tv_backup.setText(R.string.backup);
                holder.tv_backup.setBackgroundResource(R.drawable.shape_red_bg);
                holder.pBar.setVisibility(View.GONE);
                holder.tv_backup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores rapid repeat taps, as judged by CommentUtil.isFastClick, before
                        // the login check.
                        if (CommentUtil.isFastClick()){
                            return;
                        }
                        if (!AccountUtil.getInstance(context).isLogin()){
                            ToastUtils.show(context,"请登录后备份");
                            return;
                        }
                        // Setting state 3 right after creating the upload sends the row to the
                        // final else branch on refresh. There the progress bar shows and the
                        // button is unclickable, so another tap does not start a second upload.
                        new AutoUpLoadUtil( datas.get(position).getLocation(), AccountUtil.getInstance(context).getUserId());
                        datas.get(position).setBackups(3);
                        notifyDataSetChanged();
                    }
                });
                holder.tv_backup.setClickable(true);
            }
            else if(datas.get(position).isBackups() == 1){
                holder.tv_backup.setText(R.string.backup_pause);
                holder.pBar.setVisibility(View.GONE);
                holder.tv_backup.setBackgroundResource(R.drawable.shape_red_bg);
                // Paused records go through the same steps as state 0: fast-click guard, login
                // check, upload creation and state 3.
                holder.tv_backup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CommentUtil.isFastClick()){
                            return;
                        }
                        if (!AccountUtil.getInstance(context).isLogin()){
                            ToastUtils.show(context,"请登录后备份");
                            return;
                        }
                        new AutoUpLoadUtil( datas.get(position).getLocation(), AccountUtil.getInstance(context).getUserId());
                        datas.get(position).setBackups(3);
                        notifyDataSetChanged();
                    }
                });
                holder.tv_backup.setClickable(true);
            }
            else {
                // Any state other than 0, 1 or 2, including the 3 set by the click handlers, is
                // shown as in progress.
                holder.pBar.setVisibility(View.VISIBLE);
                holder.tv_backup.setText(R.string.text_backuping);
                holder.tv_backup.setBackgroundResource(R.drawable.shape_btn_bg_normal);
                holder.tv_backup.setClickable(false);
            }
            // Stores the current position under the listView id key, so a caller walking getViews
            // can tell which row a view now shows.
            convertView.setTag(R.id.listView,position);
            // Appends on every bind, so a recycled view can appear in the list several times; its
            // keyed tag holds only the position of its latest bind.
            views.add(convertView);
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView tv_title;
        public TextView tv_time;
        public TextView tv_location;
        public TextView tv_backup;
        public ProgressBar pBar;
        public ViewHolder(View view) {
            tv_title=view.findViewById(R.id.tv_title);
            tv_time=view.findViewById(R.id.tv_time);
            tv_location=view.findViewById(R.id.tv_location);
            tv_backup=view.findViewById(R.id.tv_backup);
            pBar=view.findViewById(R.id.pBar);
        }
    }
}
