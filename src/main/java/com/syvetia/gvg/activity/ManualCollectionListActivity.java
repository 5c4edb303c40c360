/*
 * Lists the manually collected sites stored through DBHelperSite, reloading them on a background
 * AsyncTask each time the screen resumes. Tapping a row stores it in selectSite and opens a
 * reusable bottom dialog. That dialog's actions (attach or view a photo, edit, mark, delete one,
 * delete all) act on the stored row. The title bar's right image opens a popup that starts a KML
 * or CSV export, opens the backup screen or returns to the map. Exports and the delete-all folder
 * cleanup run on plain threads. Export outcomes come back to the main thread through mHandler,
 * which hides the progress bar and shows a toast.
 */
package com.syvetia.gvg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.adapter.ManualCollectionAdapter;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.DBHelperSite;
import com.syvetia.gvg.utils.DialogUtil;
import com.syvetia.gvg.utils.ExportFileUtil;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.SpUtils;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;
import com.syvetia.gvg.view.BottomDialog;
import com.syvetia.gvg.view.BottomPopupWindow;
import com.syvetia.gvg.view.TextInputDialog;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ManualCollectionListActivity extends BaseActivity {

    /**
     * Message what codes posted by the export threads. On success msg.obj carries the bare file
     * name without folder or extension, which the success toast joins to the manual collection
     * folder path.
     */
    public static final int msg_export_successed = 0;
    public static final int msg_export_failed = 1;

    private ListView listView;
    private View popup_window_mask;
    private ProgressBar pBar_loading;
    private TextView tv_empty_tip;

    private ManualCollectionAdapter adapter;
    private List<Site> datas;
    private GetDataTask dataTask;
    /**
     * Built on the first showPop call and reused afterwards, so its click and dismiss listeners
     * are attached only once.
     */
    BottomPopupWindow pop;
    /**
     * Built on the first showDialog call and reused for every row. Its listener reads selectSite
     * at click time rather than capturing a row.
     */
    private BottomDialog dialog;

    /**
     * Default text put into the export name box, set in initView to the screen title string.
     */
    private String siteFileName;

    /**
     * Row last tapped in the list. The dialog actions, onActivityResult and delete all read it, so
     * an item click must set it before showDialog runs.
     */
    private Site selectSite;

    /**
     * Runs on the main thread, so the export threads touch the progress bar and toasts only
     * through the messages handled here.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msg_export_successed:
                    showProgress(false);
                    ToastUtils.show(mContext, getString(R.string.toast_export_success_tip, FileUtils.getManualCollectionPath() + "/" + msg.obj.toString()));
                    break;

                case msg_export_failed:
                    showProgress(false);
                    ToastUtils.show(mContext, getString(R.string.toast_export_failed_tip));
                    break;
            }
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.activity_manual_collertion_list;
    }

    @Override
    public void initView() {
        new TitleBarUtils(this).setTitle(getString(R.string.activity_title_manual_record_list))
                .setDefaultLeftImageListener().setRightImage(R.drawable.ic_more)
                .setRightImageListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!CommentUtil.isFastClick()) {
                            showPop(view);
                        }
                    }
                });


        siteFileName = getString(R.string.activity_title_manual_record_list);

        listView = findViewById(R.id.listView);
        popup_window_mask = findViewById(R.id.popup_window_mask);
        pBar_loading = findViewById(R.id.pBar_loading);
        tv_empty_tip = findViewById(R.id.tv_empty_tip);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new ManualCollectionAdapter(this);
        listView.setAdapter(adapter);

        // Taps that CommentUtil.isFastClick flags are dropped. datas is read by position, so it
        // has to match the rows the adapter is showing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (CommentUtil.isFastClick()) {
                    return;
                }
                selectSite = datas.get(i);
                showDialog();
            }
        });
    }

    // 点击弹窗
    private void showPop(View v) {
        // The popup, its four click targets and the mask-hiding dismiss listener are wired only on
        // this first call.
        if (pop == null) {
            pop = new BottomPopupWindow(mContext, R.layout.pop_manual_list, 0);
            pop.setOtherDismiss(R.id.card_view);
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.ll_kml: // 导出为kml文件
                            // Each export entry checks, in this order, that there is data, that
                            // the user is logged in, that the first record's isBackup equals 2,
                            // and that the account is activated. Only when all four pass does
                            // showExport open. Only datas.get(0) is tested for the backup value.
                            if (datas == null || datas.size() < 1) {
                                ToastUtils.show(mContext, getString(R.string.toast_unrecord_data_tip));
                            } else {
                                if (!AccountUtil.getInstance(mContext).isLogin()){
                                    ToastUtils.show(mContext, getString(R.string.toast_unlogin_no_backup));
                                } else if (datas.get(0).isBackup != 2) {
                                    ToastUtils.show(mContext, getString(R.string.toast_no_backup_no_export));
                                } else if (!AccountUtil.getInstance(mContext).isActivation()) {
                                    DialogUtil.showOneBtnDialog(mContext, mContext.getString(R.string.dialog_title_hint), mContext.getString(R.string.msg_unactivation),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                } else {
                                    // 0 selects KML and 1 selects CSV inside showExport.
                                    showExport(0);
                                }
                            }
                            break;

                        case R.id.ll_csv: // 导出为csv文件
                            if (datas == null || datas.size() < 1) {
                                ToastUtils.show(mContext, getString(R.string.toast_unrecord_data_tip));
                            } else {
                                if (!AccountUtil.getInstance(mContext).isLogin()){
                                    ToastUtils.show(mContext, getString(R.string.toast_unlogin_no_backup));
                                } else if (datas.get(0).isBackup != 2) {
                                    ToastUtils.show(mContext, getString(R.string.toast_no_backup_no_export));
                                } else if (!AccountUtil.getInstance(mContext).isActivation()) {
                                    DialogUtil.showOneBtnDialog(mContext, mContext.getString(R.string.dialog_title_hint), mContext.getString(R.string.msg_unactivation),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                } else {
                                    showExport(1);
                                }
                            }
                            break;

                        // Backup needs only data and a login, with no backup or activation check.
                        case R.id.ll_backup: // 备份到云端
                            if (datas == null || datas.size() < 1) {
                                ToastUtils.show(mContext, getString(R.string.toast_unrecord_data_tip));
                            } else {
                                if (!AccountUtil.getInstance(mContext).isLogin()){
                                    ToastUtils.show(mContext, getString(R.string.toast_unlogin_no_backup));
                                } else {
                                    startActivity(new Intent(mContext, SiteBackupActivity.class));
                                }
                            }
                            break;

                        case R.id.ll_look_map: // 在地图上查看
                            if (datas == null || datas.size() < 1) {
                                ToastUtils.show(mContext, getString(R.string.toast_unrecord_data_tip));
                            } else {
                                // The map request is passed to MainActivity through the
                                // KEY_SITE_MARK_TO_MAP preference rather than an intent extra, and
                                // this screen then closes.
                                SpUtils.putKeyBoolean(Constants.KEY_SITE_MARK_TO_MAP, true);
                                startActivity(new Intent(mContext, MainActivity.class));
                                finish();
                            }
                            break;
                    }
                    // Every click in the popup dismisses it, whichever branch ran. The dismiss
                    // listener then hides the mask.
                    pop.dismiss();
                }
            };
            pop.getViewById(R.id.ll_kml).setOnClickListener(onClick);
            pop.getViewById(R.id.ll_csv).setOnClickListener(onClick);
            pop.getViewById(R.id.ll_backup).setOnClickListener(onClick);
            pop.getViewById(R.id.ll_look_map).setOnClickListener(onClick);
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popup_window_mask.setVisibility(View.GONE);
                }
            });
        }

        // The mask is shown before the popup and hidden by the dismiss listener. The x offset is
        // half the anchor's layout width, so 96 px gives 48. A width of MATCH_PARENT (-1) gives 0
        // and WRAP_CONTENT (-2) gives -1 with integer division.
        popup_window_mask.setVisibility(View.VISIBLE);
        int w = v.getLayoutParams().width / 2;
        pop.showAsDropDown(v, w, 18);
    }

    /**
     * Opens a name prompt titled for KML (exportType 0) or CSV (otherwise), prefilled with
     * siteFileName, and starts the matching export from the entered name.
     */
    private void showExport(final int exportType) {
        String tip = getResources().getString(R.string.export_input_tip);
        DialogUtil.showTextInputDialog(this, exportType == 0 ? getResources().getString(R.string.export_to_kml)
                        : getResources().getString(R.string.export_to_csv), tip, siteFileName,
                new TextInputDialog.OnFinishListener() {
                    @Override
                    public boolean onFinish(String str) {
                        if (!StringUtil.isEmpty(str)) {
                            if (exportType == 0) {
                                // When the text ends with ".kml", every ".kml" in it is removed
                                // before trimming. For example, "field.kml" gives "field" and "
                                // field " gives "field". "field.kml " does not end with ".kml", so
                                // it trims to "field.kml" and the file checked becomes
                                // "field.kml.kml".
                                final String fileName = (str.endsWith(".kml") ? str.replace(".kml", "") : str).trim();
                                // An existing file of that name in the manual collection folder
                                // brings up an overwrite prompt. Confirming clears the path that
                                // getExportFileDirPath gives for the name and exports again;
                                // cancelling only closes the prompt.
                                if (new File(FileUtils.getManualCollectionPath() + "/" + fileName + ".kml").exists()) {
                                    DialogUtil.showTwoBtnDialog(mContext, getString(R.string.dialog_title_hint), getString(R.string.msg_file_exist_overwrite),
                                            getString(R.string.btn_overwrite), getString(R.string.btn_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    FileUtils.delDir(FileUtils.getExportFileDirPath(fileName), true);
                                                    exportToKml(fileName);
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                    // false is returned while the overwrite prompt is pending and
                                    // for an empty name. true is returned only after an export
                                    // thread has been started.
                                    return false;
                                } else {
                                    exportToKml(fileName);
                                }

                            } else {
                                // Same name handling as the KML branch, with ".csv" stripped and
                                // checked.
                                final String fileName = (str.endsWith(".csv") ? str.replace(".csv", "") : str).trim();
                                if (new File(FileUtils.getManualCollectionPath() + "/" + fileName + ".csv").exists()) {
                                    DialogUtil.showTwoBtnDialog(mContext, getString(R.string.dialog_title_hint), getString(R.string.msg_file_exist_overwrite),
                                            getString(R.string.btn_overwrite), getString(R.string.btn_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    FileUtils.delDir(FileUtils.getExportFileDirPath(fileName), true);
                                                    exportToCsv(fileName);
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                    return false;
                                } else {
                                    exportToCsv(fileName);
                                }
                            }
                        } else {
                            // An empty name gets a toast and no export.
                            ToastUtils.show(mContext, R.string.export_file_name_error);
                            return false;
                        }
                        return true;
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list after coming back from editing, marking, backup or the
        // image picker.
        getDatas();
    }

    private void getDatas() {
        // A load still running is cancelled before a new one starts. A cancelled AsyncTask does
        // not run onPostExecute, so only the newest result reaches the views.
        if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
            dataTask.cancel(true);
        }
        dataTask = new GetDataTask();
        dataTask.execute();
    }

    /**
     * 显示/隐藏进度框
     */
    private void showProgress(final boolean show) {
        // On API 13 and later the bar fades over the platform's short animation time. Its
        // visibility is set before the fade and set again to the same value in onAnimationEnd.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            pBar_loading.setVisibility(show ? View.VISIBLE : View.GONE);
            pBar_loading.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pBar_loading.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            pBar_loading.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        // The list takes no taps while a load or export is showing progress.
        listView.setEnabled(!show);
    }

    /**
     * 选择系统相册
     */
    private void album() {
        // The picked image returns to onActivityResult under the request code
        // ACTIVITY_GET_ALBUM_IMAGE, taken from ManualCollectionActivity.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, ManualCollectionActivity.ACTIVITY_GET_ALBUM_IMAGE);
    }

    /**
     * 记录底部弹窗
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new BottomDialog(mContext, R.layout.dialog_manual_collection_list);
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommentUtil.isFastClick()) {
                        return;
                    }
                    // Edit and mark only build an intent here, which is started after the switch.
                    // Photo and both deletes act directly and leave intent null.
                    Intent intent = null;
                    switch (view.getId()) {
                        case R.id.ll_photo:
                            // With no stored image name the system picker opens. Otherwise the
                            // file of that name in the manual collection folder is shown.
                            if (StringUtil.isEmpty(selectSite.image)) {
                                album();
                            } else {
                                CommentUtil.showImageBySystem(mContext, FileUtils.getManualCollectionPath() + "/" + selectSite.image);
                            }
                            break;

                        case R.id.ll_edit:
                            intent = new Intent(mContext, ManualCollectionActivity.class);
                            intent.putExtra("site", selectSite);
                            intent.putExtra("editState", 2);
                            break;

                        case R.id.ll_mark:
                            intent = new Intent(mContext, MarkMainPlantActivity.class);
                            intent.putExtra("site", selectSite);
                            break;

                        case R.id.ll_delete:
                            // Deletion runs only from the confirm button; the cancel button just
                            // closes the prompt.
                            DialogUtil.showTwoBtnDialog(mContext, getString(R.string.dialog_title_hint), getString(R.string.msg_delete_data_tips),
                                    getString(R.string.btn_ok), getString(R.string.btn_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            delete();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            break;

                        case R.id.tv_delete_all:
                            DialogUtil.showTwoBtnDialog(mContext, getString(R.string.dialog_title_hint), getString(R.string.msg_delete_data_all_tips),
                                    getString(R.string.btn_ok), getString(R.string.btn_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            deleteAll();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            break;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            };
            dialog.setOnClickListener(onClick);
            dialog.getView(R.id.ll_photo, true);
            dialog.getView(R.id.ll_edit, true);
            dialog.getView(R.id.ll_mark, true);
            dialog.getView(R.id.ll_delete, true);
            dialog.getView(R.id.tv_delete_all, true);
        }
        // The photo label is refreshed on every show because the dialog is reused across rows and
        // the photo action depends on the current row's image.
        if (StringUtil.isEmpty(selectSite.image)) {
            ((TextView) dialog.getView(R.id.tv_photo)).setText(R.string.in_photo);
        } else {
            ((TextView) dialog.getView(R.id.tv_photo)).setText(R.string.show_photo);
        }
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick is handled. The image is copied into the manual collection folder
        // under a name stamped with the current time through sdf_ymdhm, and the record stores only
        // that name, not the folder.
        if (resultCode == RESULT_OK) {
            // This request code is the one passed by album().
            if (requestCode == ManualCollectionActivity.ACTIVITY_GET_ALBUM_IMAGE) {
                String imagePath = getImagePath(data, mContext);
                String imageName = "Img_" + StringUtil.sdf_ymdhm.format(new Date()) + ".jpg";
                String filePath = FileUtils.getManualCollectionPath() + "/" + imageName;
                // Any file already at the generated name is removed first, so the copy writes a
                // fresh file there.
                FileUtils.delFile(filePath);
                if (!StringUtil.copy(imagePath, filePath)) {
                    return; // nothing was copied, so the record keeps its image
                }
                // The record changes only after the copy succeeds. It is then saved through
                // DBHelperSite and the list is redrawn.
                selectSite.image = imageName;
                DBHelperSite dbhs = new DBHelperSite(this);
                dbhs.update(selectSite);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 删除单个记录
    private void delete() {
        // The row is removed from the database by id and uuid, and the asynchronous reload starts.
        // The record's image file and, if named, its sound file are then removed from the manual
        // collection folder. selectSite still holds the deleted row, which keeps those file names
        // available here.
        DBHelperSite db = new DBHelperSite(mContext);
        db.delete(selectSite.id, selectSite.uuid);
        db.close();
        getDatas();
        FileUtils.delFile(FileUtils.getManualCollectionPath() + "/" + selectSite.image);
        if (!StringUtil.isEmpty(selectSite.soundFile)) {
            FileUtils.delFile(FileUtils.getManualCollectionPath() + "/" + selectSite.soundFile);
        }
    }

    // 删除所有记录
    private void deleteAll() {
        // The table is cleared at once and the folder removal runs on a background thread. The
        // views switch straight to the empty tip without a reload. datas becomes null, so the
        // popup actions report no data until the next load.
        DBHelperSite db = new DBHelperSite(mContext);
        db.deleteAll();
        db.close();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.delDir(FileUtils.getManualCollectionPath(), true);
            }
        }).start();
        adapter.setDatas(datas = null);
        listView.setVisibility(View.GONE);
        tv_empty_tip.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    // 导出为kml文件
    private void exportToKml(final String fileName) {
        // The progress bar is shown on the main thread. The export runs on a new thread and
        // reports back only through mHandler, which hides the bar again.
        showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ExportFileUtil.exportSiteKml(mContext, fileName)) {
                    mHandler.sendMessage(mHandler.obtainMessage(msg_export_successed, fileName));
                } else {
                    mHandler.sendEmptyMessage(msg_export_failed);
                }
            }
        }).start();
    }

    // 导出为csv文件
    private void exportToCsv(final String fileName) {
        // Same flow as exportToKml, using exportSiteCSV with the same message codes.
        showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ExportFileUtil.exportSiteCSV(mContext, fileName)) {
                    mHandler.sendMessage(mHandler.obtainMessage(msg_export_successed, fileName));
                } else {
                    mHandler.sendEmptyMessage(msg_export_failed);
                }
            }
        }).start();
    }

    /**
     * 获取图片路径
     */
    public String getImagePath(Intent data, Context context) {
        // Returns null when the result has no data Uri. A Uri with no scheme or a file scheme
        // yields its path. A content Uri is queried for the DATA column of its first row. Any
        // other scheme, a null or empty cursor, or a missing column leaves the result null.
        Uri uri = data.getData();
        if (uri == null) return null;
        String scheme = uri.getScheme();
        String filePath = null;
        if (scheme == null)
            filePath = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme))
            filePath = uri.getPath();
        else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1)
                        filePath = cursor.getString(index);
                }
                // The cursor is closed whenever the query returned one, whether or not a row was
                // read.
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the background query, so the
     * progress bar is shown for the whole load.
     */
    public class GetDataTask extends AsyncTask<Void, Void, List<Site>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected List<Site> doInBackground(Void... params) {
            // The helper is opened and closed entirely inside the background thread.
            DBHelperSite dbhs = new DBHelperSite(mContext);
            List<Site> list = dbhs.queryAll();
            dbhs.close();
            return list;
        }

        @Override
        protected void onPostExecute(List<Site> list) {
            super.onPostExecute(list);
            showProgress(false);
            // The previous list is cleared first. With no rows, datas keeps that emptied list (or
            // stays null), the adapter gets no new list and only the list view is hidden. With
            // rows, datas and the adapter both take the new list.
            if (datas != null) {
                datas.clear();
            }
            if (list == null || list.size() < 1) {
                listView.setVisibility(View.GONE);
                tv_empty_tip.setVisibility(View.VISIBLE);
            } else {
                datas = list;
                adapter.setDatas(datas);
                listView.setVisibility(View.VISIBLE);
                tv_empty_tip.setVisibility(View.GONE);
            }
        }
    }

}
