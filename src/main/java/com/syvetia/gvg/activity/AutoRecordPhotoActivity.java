/*
 * Lists the automatically recorded points stored in Data.db under the folder passed as rootPath,
 * lets the user open one in MarkMainPlantActivity, and supports multi-select deletion. Each
 * onResume reloads the list through GetDataTask, which reads DBHelperAuto off the main thread and
 * then updates the adapter, the list and the empty tip. A long press switches the adapter into
 * checkbox mode and shows the select-all box and the delete icon; pressing back or reaching an
 * empty list leaves that mode. delete works on a background thread and reports to mHandler, which
 * applies its result on the main thread, and datas is the list that both paths replace.
 */
package com.syvetia.gvg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.adapter.AutoRecordPhotoAdapter;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.DBHelperAuto;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 自动任务点页面
 */
public class AutoRecordPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Select-all box, visible only in checkbox mode. After each toggle, isAllChecked keeps it in
     * step with the items.
     */
    private CheckBox cBox;
    /**
     * Folder of this task, taken from the launching intent. The database, each item's image and
     * the folder itself are all located from it, so it must be set before initData and getDatas
     * run.
     */
    private String rootPath;
    private AutoRecordPhotoAdapter adapter;
    private GetDataTask dataTask;
    private ListView listView;
    /**
     * Current items, replaced by GetDataTask results and by the list that delete posts, and handed
     * to the adapter each time it changes.
     */
    private List<MyOverlayItem> datas;
    /**
     * Opened lazily on the first getDatas call and closed in onDestroy.
     */
    private DBHelperAuto dbHelper;
    private ImageView iv_right;
    private ProgressBar pBar;
    private TextView tv_empty_tip;

    /**
     * Message codes for mHandler: 0 means no item was checked, and 1 means at least one item was
     * removed, with msg.obj holding the remaining list.
     */
    private static final int msg_delete_no_checked = 0;
    private static final int msg_delete_succssed = 1;


    @Override
    public int getContentViewId() {
        return R.layout.activity_auto_record_photo_list;
    }

    @Override
    public void initView() {


        findViewById(R.id.iv_left).setOnClickListener(this);

        iv_right = findViewById(R.id.iv_right);
        iv_right.setOnClickListener(this);
        cBox = findViewById(R.id.cbox_right);
        cBox.setOnClickListener(this);
        tv_empty_tip = findViewById(R.id.tv_empty_tip);
        listView = findViewById(R.id.listView);
        pBar = findViewById(R.id.pBar_loading);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In checkbox mode a tap flips that item's flag and refreshes the select-all
                // state. Otherwise it opens the marking screen at the same position within
                // rootPath, guarded against fast repeat taps.
                MyOverlayItem item = datas.get(i);
                if (adapter.isShowCbox()) {
                    item.isChecked = !item.isChecked;
                    adapter.setDatas(datas);
                    cBox.setChecked(isAllChecked());
                } else {
                    if (CommentUtil.isFastClick()) {
                        return;
                    }
                    Intent intent = new Intent(mContext, MarkMainPlantActivity.class);
                    intent.putExtra("rootPath", rootPath);
                    intent.putExtra("selectIndex", i);
                    startActivity(intent);
                }

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press only enters checkbox mode, starting with nothing selected.
                // Returning false leaves the event unconsumed.
                if (!adapter.isShowCbox()) {
                    iv_right.setVisibility(View.VISIBLE);
                    cBox.setVisibility(View.VISIBLE);
                    cBox.setChecked(false);
                    adapter.setShowCbox(true);
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDatas();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves checkbox mode and closes the screen only when that mode is already
        // off.
        if (adapter.isShowCbox()) {
            adapter.setShowCbox(false);
            iv_right.setVisibility(View.GONE);
            cBox.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        rootPath = intent.getStringExtra("rootPath");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new AutoRecordPhotoAdapter(mContext, rootPath);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (CommentUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.cbox_right:
                setAllChecked(cBox.isChecked());
                break;
            case R.id.iv_right:
                delete();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true for an empty list, since then no item is unchecked.
     */
    private boolean isAllChecked() {
        for (MyOverlayItem entity : datas) {
            if (!entity.isChecked) {
                return false;
            }
        }
        return true;
    }

    private void setAllChecked(boolean isChecked) {
        for (MyOverlayItem entity : datas) {
            entity.isChecked = isChecked;
        }
        adapter.setDatas(datas);
    }

    /**
     * Because it is created as a field, this handler runs on the main thread, so the list and
     * views are only touched there even though delete works elsewhere.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msg_delete_no_checked:
                    showProgress(false);
                    ToastUtils.show(mContext, getString(R.string.toast_choice_delete_photo_tip));
                    break;
                case msg_delete_succssed:
                    showProgress(false);
                    // The remaining list replaces datas. If nothing is left, the list gives way to
                    // the empty tip and checkbox mode ends, since the folder has already been
                    // removed.
                    datas = (List<MyOverlayItem>) msg.obj;
                    adapter.setDatas(datas);
                    if (datas == null || datas.size() < 1) {
                        listView.setVisibility(View.GONE);
                        tv_empty_tip.setVisibility(View.VISIBLE);
                        adapter.setShowCbox(false);
                        iv_right.setVisibility(View.GONE);
                        cBox.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * For each checked item, removes its database row, its image file and its entry in a copy of
     * the list, which the handler then shows; the adapter's own list changes only on the main
     * thread. If none are left, the whole rootPath folder is deleted. The result is judged by
     * size: with 5 items and 2 checked, oldSize is 5 and 3 are left, so success is posted.
     */
    private void delete() {
        showProgress(true);
        final List<MyOverlayItem> left = new ArrayList<>(datas);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int oldSize = left.size();
                Iterator<MyOverlayItem> iterator = left.iterator();
                while (iterator.hasNext()) {
                    MyOverlayItem item = iterator.next();
                    if (item.isChecked) {
                        // The row, the file and the list entry are removed together for each item.
                        // The image path joins rootPath and item.image; for example, rootPath /a/t
                        // and image p1.jpg give /a/t/p1.jpg.
                        dbHelper.deletePoint(item.id);
                        FileUtils.delFile(rootPath + "/" + item.image);
                        iterator.remove();
                    }
                }
                if (left.size() == 0) {
                    FileUtils.delDir(rootPath, true);
                }


                if (oldSize == left.size()) {
                    mHandler.sendEmptyMessage(msg_delete_no_checked);
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(msg_delete_succssed, left));
                }
            }
        }).start();

    }

    private void showProgress(final boolean show) {
        // On API level 13 and above the bar fades in or out over the system's short animation
        // time, and its visibility is set again when the fade ends. Older levels just switch the
        // visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            pBar.setVisibility(show ? View.VISIBLE : View.GONE);
            pBar.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

        } else {
            pBar.setVisibility(show ? View.VISIBLE : View.GONE);

        }
        // Items cannot be tapped while a load or a delete is in progress.
        listView.setClickable(!show);
    }

    private void getDatas() {
        // The helper is created once and reused by later resumes and by delete; with rootPath /a/t
        // the database is /a/t/Data.db.
        if (dbHelper == null) {
            dbHelper = new DBHelperAuto(this, rootPath + "/Data.db");
        }

        // A load that is still running is cancelled so its result cannot overwrite the newer one,
        // because a cancelled AsyncTask does not reach onPostExecute.
        if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
            dataTask.cancel(true);
        }
        dataTask = new GetDataTask();
        dataTask.execute();
    }

    /**
     * Loads the points in doInBackground and applies them in onPostExecute, with the progress bar
     * shown for the whole run.
     */
    public class GetDataTask extends AsyncTask<Void, Void, List<MyOverlayItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);

        }

        @Override
        protected List<MyOverlayItem> doInBackground(Void... params) {
            return dbHelper.getPoint(false);
        }

        @Override
        protected void onPostExecute(List<MyOverlayItem> result) {
            super.onPostExecute(result);
            showProgress(false);
            datas = result;
            adapter.setDatas(datas);
            // A null or empty result shows the empty tip instead of the list. Otherwise the list
            // is shown again, which undoes an earlier empty state.
            if (datas == null || datas.size() < 1) {
                listView.setVisibility(View.GONE);
                tv_empty_tip.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                tv_empty_tip.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dbHelper may still be null if the activity ends before its first onResume.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

}
