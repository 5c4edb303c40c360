/*
 * Lists the recording folders stored on the phone and lets the user act on one of them. initData
 * registers an upload-progress receiver and binds the adapter, and onResume starts GetLocDataTask,
 * which scans the folders off the UI thread and shows the result while page is 0. Tapping a row
 * remembers it in selectRecord and opens a reusable bottom dialog to continue recording, delete,
 * replay the track or photos, or export to KML. Worker threads report back through mHandler, which
 * reloads the list, opens MainActivity or shows the export result. The receiver finds a record by
 * its folder path and updates its backup state or progress bar.
 */
package com.syvetia.gvg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.adapter.AutoRemarkAdapter;
import com.syvetia.gvg.adapter.DialogListAdapter;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.model.AutoRecordModle;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.AutoRecordUtil;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.DBHelperAuto;
import com.syvetia.gvg.utils.DialogUtil;
import com.syvetia.gvg.utils.ExportFileUtil;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;
import com.syvetia.gvg.utils.SpUtils;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;
import com.syvetia.gvg.view.BottomDialog;
import com.syvetia.gvg.view.TextInputDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 数据回溯，本地/网络
 */

public class AutoRemarkListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 删除数据完成
     */
    public static final int msg_delect_loc_done = 0;
    /**
     * 数据回溯
     */
    public static final int msg_review_data = 1;
    /**
     * 导出kml文件成功
     */
    public static final int msg_export_successed = 2;
    /**
     * 导出kml文件失败
     */
    public static final int msg_export_failed = 3;

    private ListView listView;
    private TextView tv_empty_tip;
    private ProgressBar pBar;

    private RadioButton rb_locat;
    private RadioButton rb_net;

    /**
     * Set only by a row tap on page 0 and read later by every dialog action and by the export
     * thread, so each action works on the most recently tapped record.
     */
    private AutoRecordModle selectRecord;

    /**
     * locDatas starts as null and is replaced by each successful GetLocDataTask result; the
     * receiver indexes into it using the same positions as the adapter rows.
     */
    private List<AutoRecordModle> locDatas, netDatas;
    /**
     * Only page 0 rows react to taps, and only page 0 is reloaded in onResume.
     */
    private int page = 0;//0、本地记录；1、网络记录

    private AutoRemarkAdapter adapter;

    /**
     * Kept so that a load still running can be cancelled before a new one starts.
     */
    private GetLocDataTask locTask;

    /**
     * Built on first use and then reused; its listener reads selectRecord at tap time, so reuse
     * still acts on the latest selection.
     */
    BottomDialog listDialog;
    private ListView dialogListView;
    private TextView dialogTitle;
    private DialogListAdapter dialogAdapter;

    /**
     * Serves both as the screen title and as the name prefilled in the export dialog.
     */
    private String siteFileName;

    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private AutoProgressReceiver receiver;

    @Override
    public int getContentViewId() {
        return R.layout.activity_auto_remark_list;
    }

    @Override
    public void initView() {
        siteFileName = getString(R.string.default_export_file_name);
        new TitleBarUtils(this).setTitle(siteFileName).setDefaultLeftImageListener();

        listView = findViewById(R.id.listView);
        tv_empty_tip = findViewById(R.id.tv_empty_tip);
        pBar = findViewById(R.id.pBar);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Listens for "action_auto_upload_update" broadcasts, which carry a folder path and a
        // progress value.
        receiver = new AutoProgressReceiver();
        IntentFilter inf = new IntentFilter();
        inf.addAction("action_auto_upload_update");
        registerReceiver(receiver, inf);

        // locDatas is still null here; the real list is handed to the adapter later through
        // setDatas.
        adapter = new AutoRemarkAdapter(mContext, locDatas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the network page are ignored because the dialog actions all need a local
                // folder.
                if (page == 0) {
                    selectRecord = locDatas.get(position);
                    showListDialog();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Drops a second tap that arrives too quickly after the first.
        if (CommentUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rb_locat:
                page = 0;
                changePage();
                break;
            case R.id.rb_net:
                page = 1;
                changePage();
                break;
        }
    }

    /**
     * Gives the adapter the list that matches page and swaps the list view for the empty tip when
     * that list is null or has no items.
     */
    private void changePage() {
        adapter.setPageType(page);
        if (page == 0) {
            adapter.setDatas(locDatas);
            if (locDatas == null || locDatas.size() == 0) {
                listView.setVisibility(View.GONE);
                tv_empty_tip.setVisibility(View.VISIBLE);
            } else {
                tv_empty_tip.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            adapter.setDatas(netDatas);
            if (netDatas == null || netDatas.size() == 0) {
                listView.setVisibility(View.GONE);
                tv_empty_tip.setVisibility(View.VISIBLE);
            } else {
                tv_empty_tip.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so the messages posted by worker
     * threads are handled there and can safely touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msg_delect_loc_done:
                    // Sent by the delete thread once the folder is gone, so the list is rebuilt
                    // from disk.
                    getLocDataByTask();
                    break;
                case msg_review_data:
                    // queryRecordData has already loaded the history data, so MainActivity is
                    // asked to show it and this screen closes.
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("isShowHistory", true);
                    startActivity(intent);
                    finish();
                    break;
                case msg_export_successed:
                    showProgress(false);
                    // msg.obj is the file name passed by exportToKml, turned into its export
                    // directory for the toast.
                    ToastUtils.show(mContext, getString(R.string.toast_export_success_tip,
                            FileUtils.getExportFileDirPath(msg.obj.toString())));

                    break;
                case msg_export_failed:
                    showProgress(false);
                    ToastUtils.show(mContext, getString(R.string.toast_export_failed_tip));
                    break;
            }
        }
    };

    private void getLocDataByTask() {
        // Cancelling a running task stops its onPostExecute, so only the newest scan updates the
        // list.
        if (locTask != null && locTask.getStatus() == AsyncTask.Status.RUNNING) {
            locTask.cancel(true);
        }
        locTask = new GetLocDataTask();
        locTask.execute();
    }

    class GetLocDataTask extends AsyncTask<Void, Void, List<AutoRecordModle>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected List<AutoRecordModle> doInBackground(Void... voids) {
            // Reads the folders and their databases on the background thread.
            return getLocDatas();
        }

        @Override
        protected void onPostExecute(List<AutoRecordModle> datas) {
            super.onPostExecute(datas);
            showProgress(false);
            // A null result means nothing was found; the old list is emptied in place, since the
            // adapter may still hold that same list object.
            if (datas != null) {
                locDatas = datas;
            } else {
                if (locDatas != null) {
                    locDatas.clear();
                }
            }
            // The result is kept even on page 1, and changePage shows it when the user switches
            // back.
            if (page == 0) {
                adapter.setDatas(locDatas);
                if (locDatas == null || locDatas.size() == 0) {
                    listView.setVisibility(View.GONE);
                    tv_empty_tip.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    tv_empty_tip.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 显示/隐藏记录获取数据的进度条
     */
    private void showProgress(final boolean isShow) {
        // On API 13 and later the bar fades in or out over config_shortAnimTime, and its
        // visibility is set again when the animation ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            pBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
            pBar.animate().setDuration(shortAnimTime).alpha(isShow ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            pBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        // The list is disabled while loading or exporting, so a row from a stale list cannot be
        // picked.
        listView.setEnabled(!isShow);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up folders added or removed while this screen was
        // hidden.
        if (page == 0) {
            getLocDataByTask();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Pending delete-done and review messages are dropped so they do not run after the
        // activity is destroyed.
        mHandler.removeMessages(msg_delect_loc_done);
        mHandler.removeMessages(msg_review_data);
    }

    /**
     * 获取本地，采线代码在手机存放的所有采线记录
     */
    private List<AutoRecordModle> getLocDatas() {
        // Each subfolder of the app's file directory that holds a Data.db file becomes one record.
        File rootFile = FileUtils.getFileDir();
        File[] dirFiles = rootFile.listFiles();
        // listFiles returns null when the directory cannot be listed, and that gives an empty
        // screen.
        if (dirFiles == null) {
            return null;
        }
        List<File> locFiles = Arrays.asList(dirFiles);
        if (locFiles != null) {
            // Stays null until the first record is found, so the caller gets null rather than an
            // empty list when no folder qualifies.
            List<AutoRecordModle> datas = null;
            //加入根路径下，同一手机存放的所有Data.db文件
            for (File locFile : locFiles) {
                if (locFile.isDirectory()) {
                    // A folder named X is checked for the file X/Data.db.
                    String dbPath = locFile.getPath() + "/Data.db";
                    Log.d(TAG, "dbPath=" + dbPath);
                    File dbFile = new File(dbPath);
                    if (dbFile.exists()) {
                        DBHelperAuto dbHelper = new DBHelperAuto(mContext, dbPath);
                        // The newest point is read (ids have gaps after a photo is deleted).
                        List<MyOverlayItem> points = dbHelper.getPoint(true);
                        // The last point returned by getPoint(true) summarises the folder; a
                        // database with no points yields null and the folder is skipped.
                        MyOverlayItem item = points.isEmpty() ? null : points.get(points.size() - 1);
                        // Each folder opens its own helper, which is closed before the next folder
                        // is read.
                        dbHelper.close();
                        if (item == null) {
                            continue;
                        }
                        //如果未登录
                        if (!AccountUtil.getInstance(mContext).isLogin()) {
                            // Only the in-memory item changes, so a logged-out user sees every
                            // record with backup state 0, whatever the database holds.
                            item.isBackup = 0;
                        }
                        // The folder name becomes the record name and the folder path becomes its
                        // location; delete, replay, export and the receiver all use that path as
                        // the key.
                        AutoRecordModle autoRecordModle = new AutoRecordModle(locFile.getName(), item.cityCode,
                                item.countyCode, item.samplingLineCode, item.time, locFile.getPath(), item.isBackup);
                        if (datas == null) {
                            datas = new ArrayList<>();
                        }
                        datas.add(autoRecordModle);

                    }
                }
            }
            if (datas != null) {
                // Oldest first: 1 when o1 is later by compareTime, -1 when o2 is, and 0 for the
                // same time.
                Collections.sort(datas, new Comparator<AutoRecordModle>() {
                    @Override
                    public int compare(AutoRecordModle o1, AutoRecordModle o2) {
                        if (StringUtil.compareTime(o1.getTime(), o2.getTime())) {
                            return 1;
                        } else if (StringUtil.compareTime(o2.getTime(), o1.getTime())) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
            return datas;
        }
        return null;
    }

    /**
     * 操作列表框：删除、导出
     */
    private void showListDialog() {
        if (listDialog == null) {
            // The order of these labels must match the case numbers below: 0 continue, 1 delete, 2
            // track, 3 photos, 4 export.
            String[] strs = new String[]{
                    getString(R.string.item_continue_record),
                    getString(R.string.item_delete),
                    getString(R.string.item_track_playback),
                    getString(R.string.item_photo_playback),
                    getString(R.string.item_export_kml)
            };
            listDialog = new BottomDialog(mContext, R.layout.dialog_list_onec_choice, Gravity.CENTER);
            dialogListView = (ListView) listDialog.getView(R.id.listView);
            dialogTitle = (TextView) listDialog.getView(R.id.title);
            dialogAdapter = new DialogListAdapter(mContext, false);
            dialogAdapter.setData(strs);
            dialogListView.setAdapter(dialogAdapter);
            dialogTitle.setText(R.string.dialog_title_choice_operation);
            listDialog.setCanceledOnTouchOutside(true);

            dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (CommentUtil.isFastClick()) {
                        return;
                    }
                    Intent intent = null;
                    switch (position) {
                        case 0:
                            //继续记录
                            if (AutoRecordUtil.getInstance().recordState == AutoRecordUtil.RECORD_STARTED) {
                                ToastUtils.show(mContext, getString(R.string.toast_recording_tip));
                            } else {
                                //将采线代码保存到全局变量，继续采集使用
                                AutoRecordUtil.getInstance().cyxdm = selectRecord.getCyxdm();
                                SpUtils.putKeyString(Constants.KEY_CYXDM, selectRecord.getCyxdm());
                                AutoRecordUtil.getInstance().xjdm = selectRecord.getXjdm();
                                AutoRecordUtil.getInstance().qhdm = selectRecord.getQxdm();
                                Intent continueIntent = new Intent(mContext, MainActivity.class);
                                continueIntent.putExtra("rootPath", selectRecord.getLocation());
                                continueIntent.putExtra("isContinueRecord", true);
                                startActivity(continueIntent);
                                finish();
                            }
                            break;
                        case 1:
                            //删除
                            DialogUtil.showTwoBtnDialog(mContext, getString(R.string.dialog_title_hint),
                                    getString(R.string.msg_delete_data_tips),
                                    getString(R.string.btn_ok), getString(R.string.btn_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The folder is deleted on a plain thread, and the
                                            // handler message makes the list reload afterwards.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    FileUtils.delDir(selectRecord.getLocation(), true);
                                                    mHandler.sendEmptyMessage(msg_delect_loc_done);
                                                }
                                            }).start();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            break;
                        case 2:
                            //数据回溯---行动轨迹
                            if (AutoRecordUtil.getInstance().recordState == AutoRecordUtil.RECORD_STARTED) {
                                ToastUtils.show(mContext, getString(R.string.totast_recording_no_track_review));
                            } else {
                                queryRecordData(selectRecord.getLocation());
                            }
                            break;
                        case 3:
                            //数据回溯---照片
                            intent = new Intent(mContext, AutoRecordPhotoActivity.class);
                            intent.putExtra("rootPath", selectRecord.getLocation());
                            break;
                        case 4:
                            //导出kml文件
                            if (selectRecord.isBackups() != 2) {
                                ToastUtils.show(mContext, R.string.toast_no_backup_no_export);
                            } else {
                                // Export also needs an activated account; without one, a
                                // single-button notice is shown.
                                if (!AccountUtil.getInstance(mContext).isActivation()) {
                                    DialogUtil.showOneBtnDialog(mContext, mContext.getString(R.string.dialog_title_hint),
                                            mContext.getString(R.string.msg_unactivation), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                } else {
                                    showExport();
                                }
                            }
                            break;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                    // Closes the dialog after every choice, including refused ones and the delete
                    // choice, which opens its own confirmation dialog.
                    listDialog.dismiss();
                }
            });
        }
        listDialog.show();
    }

    /**
     * 导出数据到kml
     */
    private void showExport() {
        String tip = getResources().getString(R.string.export_input_tip);
        // The prompt is prefilled with siteFileName; onFinish returns false for an empty name and
        // while the overwrite question is open, and true once the export has started.
        DialogUtil.showTextInputDialog(this, getResources().getString(R.string.export_to_kml),
                tip, siteFileName, new TextInputDialog.OnFinishListener() {
                    @Override
                    public boolean onFinish(String inputText) {
                        if (StringUtil.isEmpty(inputText)) {
                            ToastUtils.show(mContext, R.string.export_file_name_error);
                            return false;
                        } else {
                            // Every ".kml" is stripped and the result is trimmed, so "route.kml"
                            // becomes "route" and "route" stays as it is.
                            final String fileName = (inputText.endsWith(".kml")
                                    ? inputText.replace(".kml", "") : inputText).trim();

                            // The output is name.kml inside the export directory that FileUtils
                            // gives for that name.
                            File file = new File(FileUtils.getExportFileDirPath(fileName) + "/" + fileName + ".kml");
                            if (file.exists()) {
                                DialogUtil.showTwoBtnDialog(mContext, getString(R.string.dialog_title_hint),
                                        getString(R.string.msg_file_exist_overwrite),
                                        getString(R.string.btn_overwrite), getString(R.string.btn_cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Overwriting deletes the whole export directory for
                                                // that name before the export runs again.
                                                FileUtils.delDir(FileUtils.getExportFileDirPath(fileName), true);
                                                exportToKml(fileName);
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                return false;
                            } else {
                                exportToKml(fileName);
                                return true;
                            }
                        }
                    }
                });

    }

    /**
     * Shows the spinner, writes the KML from the selected folder on a worker thread, and posts
     * success, with the file name, or failure to mHandler.
     */
    private void exportToKml(final String fileName) {
        showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ExportFileUtil.exportAutoKml(mContext, selectRecord.getLocation(), fileName)) {
                    mHandler.sendMessage(mHandler.obtainMessage(msg_export_successed, fileName));
                } else {
                    mHandler.sendEmptyMessage(msg_export_failed);
                }
            }
        }).start();
    }

    /**
     * Loads the folder into the ReviewMarkersInMapUtil singleton first; the posted message then
     * opens MainActivity to show it.
     */
    private void queryRecordData(String recordFileName) {
        //记录数据回溯
        ReviewMarkersInMapUtil.getInstance().setHistoryRecordDatas(recordFileName);
        mHandler.sendEmptyMessage(msg_review_data);
    }

    private class AutoProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored until local records have been loaded.
            if (locDatas == null || locDatas.size() < 1 || adapter == null) {
                return;
            }
            // progress is 0 when the extra is missing; the title is the folder path of the
            // uploading record.
            int progress = intent.getIntExtra("reason_progress", 0);
            String title = intent.getStringExtra("reason_title");
            int index = -1;
            // The first record whose location equals the title wins; no match leaves index at -1,
            // and nothing changes.
            for (int i = 0; i < locDatas.size(); i++) {
                if (StringUtil.isEquals(title, locDatas.get(i).getLocation())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0 && index < locDatas.size()) {
                // -1 marks a failure (backup state 1 and a toast) and 100 marks success (state 2);
                // both redraw the whole list.
                if (progress == -1) {
                    ToastUtils.show(mContext, R.string.toast_backup_failed);
                    locDatas.get(index).setBackups(1);
                    adapter.notifyDataSetChanged();
                    return;
                } else if (progress == 100) {
                    locDatas.get(index).setBackups(2);
                    adapter.notifyDataSetChanged();
                    return;
                }
                // Any other value only moves the bar of a row view the adapter has built, since
                // each view is tagged with its position under R.id.listView; a row with no built
                // view is not updated.
                View listItem = null;
                for (int j = 0; j < adapter.getViews().size(); j++) {
                    int viewIndex = (int) adapter.getViews().get(j).getTag(R.id.listView);
                    if (viewIndex == index) {
                        listItem = adapter.getViews().get(j);
                        break;
                    }
                }
                if (listItem != null) {
                    ((AutoRemarkAdapter.ViewHolder) listItem.getTag()).pBar.setProgress(progress);
                }
            }
        }
    }
}
