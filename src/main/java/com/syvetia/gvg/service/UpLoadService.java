/*
 * Backs up locally stored sites to a server in two phases, driven by a Handler state machine. A
 * start intent with "type" 101 makes upLoadSiteStart sort sites by isBackup: 0 means files are
 * pending, 1 means files are sent but the row is not. The "next" step uploads each site's image
 * and sound file one request at a time, and each asynchronous callback posts the following step.
 * Once the files are done, a background thread sends each site as an SQL INSERT, plus its
 * land-type child rows, and marks it isBackup 2. Progress is broadcast as
 * action_site_upload_update with reason_progress (0 to 100, or -1 on failure) and mirrored in one
 * notification.
 */
package com.syvetia.gvg.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.syvetia.gvg.R;
import com.syvetia.gvg.activity.SiteBackupActivity;
import com.syvetia.gvg.base.BaseResult;
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.DBHelperSite;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.HttpUtils;
import com.syvetia.gvg.utils.NotificationUtil;
import com.syvetia.gvg.utils.RequestUtil;
import com.syvetia.gvg.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 手机通过http进行文件的上传
 */

public class UpLoadService extends Service {

    /**
     * Every progress update uses this one id, so each update replaces the same notification
     * instead of adding a new one.
     */
    public static final int site_notification_id = 10001;
    /**
     * Public so callers can put it in the "type" extra; onStartCommand starts a run only for this
     * value.
     */
    public static final int site_file_upload_start = 101;
    /**
     * Handler step codes: upload the next queued site's files, all files finished, SQL phase
     * succeeded, SQL phase failed.
     */
    private static final int site_file_upload_next = 102;
    private static final int site_file_upload_seccssed = 103;
    private static final int site_backup_seccssed = 104;
    private static final int site_backup_failed = 105;
    private NotificationUtil notificationUtil;
    /**
     * Total number of sites found at start, the denominator of every progress figure; it stays 0
     * until a run finds sites.
     */
    private int siteCounts = 0;
    /**
     * Set true when a run begins, and false after a failed file upload or whenever the SQL thread
     * ends.
     */
    private boolean isSiteBackup = false;

    /**
     * 待上传文件的站点
     */
    private List<Site> unUploadSites;

    /**
     * 文件已上传、待备份到数据库的站点
     */
    private List<Site> unSqlSites;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationUtil = new NotificationUtil(this, SiteBackupActivity.class);
    }

    /**
     * The Handler is built with no explicit Looper, so it binds to the thread constructing the
     * service. Steps posted from network callbacks and from the SQL thread therefore all run here,
     * one at a time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int noticity_progress;// 0开始
            Intent intent;

            switch (msg.what) {
                case site_file_upload_start:
                    upLoadSiteStart();
                    break;

                case site_file_upload_next://备份点文件
                {
                    // Does nothing on an empty queue, so a stray "next" message after the queue
                    // drains is harmless.
                    if (unUploadSites.size() > 0) {

                        // Example: with 5 sites and 2 still queued, (5-2-1)/5*100 gives 40. With
                        // all 5 queued it gives -20, which is clamped to 0 on the next line.
                        noticity_progress = (int) ((float) (siteCounts - unUploadSites.size() - 1) / siteCounts * 100.f);
                        if (noticity_progress < 0) noticity_progress = 0;

                        //发送进度
                        intent = new Intent();
                        intent.setAction("action_site_upload_update");
                        intent.putExtra("reason_progress", noticity_progress);
                        sendBroadcast(intent);

                        notificationUtil.updateProgress(site_notification_id, noticity_progress, getString(R.string.notice_title_site_barkuping));

                        // The image is preferred when it exists on disk; otherwise the sound file
                        // is sent. When both exist, the callback chains the sound upload after the
                        // image.
                        if (((!StringUtil.isEmpty(unUploadSites.get(0).image)) && new File(FileUtils.getManualCollectionPath() + "/" + unUploadSites.get(0).image).exists()) ||
                                (!StringUtil.isEmpty(unUploadSites.get(0).soundFile) && new File(FileUtils.getManualCollectionPath() + "/" + unUploadSites.get(0).soundFile).exists())) {
                            upLoadSiteFile(!StringUtil.isEmpty(unUploadSites.get(0).image) && new File(FileUtils.getManualCollectionPath() + "/" + unUploadSites.get(0).image).exists() ? unUploadSites.get(0).image : unUploadSites.get(0).soundFile);
                        } else {
                            // A site with neither file on disk goes straight to the SQL queue.
                            // Unlike the upload path, its isBackup is not set to 1 in the database
                            // here.
                            unSqlSites.add(unUploadSites.get(0));
                            unUploadSites.remove(0);
                            if (unUploadSites.size() > 0) {
                                // Removing any queued "next" before posting keeps at most one
                                // pending, so sites are processed strictly one after another.
                                handler.removeMessages(site_file_upload_next);
                                handler.sendEmptyMessage(site_file_upload_next);
                            } else {
                                handler.sendEmptyMessage(site_file_upload_seccssed);
                            }
                        }
                    }
                }
                break;
                case site_file_upload_seccssed://图片文件和录音上传完成

                    // Fixed at (n-1)/n, for example 80 for 5 sites. Only the SQL phase's success
                    // reports 100.
                    noticity_progress = (int) (((float) siteCounts - 1) / siteCounts * 100.f);
                    if (noticity_progress < 0) noticity_progress = 0;
                    //发送进度
                    intent = new Intent();
                    intent.setAction("action_site_upload_update");
                    intent.putExtra("reason_progress", noticity_progress);
                    sendBroadcast(intent);

                    notificationUtil.updateProgress(site_notification_id, noticity_progress, getString(R.string.notice_title_site_barkuping));

                    //开始执行sql文件
                    uploadSiteSqlDataByThread();
                    break;
                case site_backup_seccssed://备份点备份成功


                    //发送进度
                    intent = new Intent();
                    intent.setAction("action_site_upload_update");
                    intent.putExtra("reason_progress", 100);
                    sendBroadcast(intent);

                    notificationUtil.updateProgress(site_notification_id, 100, getString(R.string.notice_title_site_barkup_successed));

                    unSqlSites.clear();
                    // Nulled after success. upLoadSiteFile recreates the list if it finds it null,
                    // and upLoadSiteStart always builds a fresh one.
                    unSqlSites = null;

                    break;
                case site_backup_failed://备份点备份失败

                    //发送进度
                    intent = new Intent();
                    intent.setAction("action_site_upload_update");
                    // Receivers read -1 as failure rather than as a progress value.
                    intent.putExtra("reason_progress", -1);
                    sendBroadcast(intent);

                    notificationUtil.updateProgress(site_notification_id, -1, getString(R.string.notice_title_site_barkup_failed));
                    break;
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent can be null when the system restarts the service; that case starts nothing.
        if (null != intent) {
            int type = intent.getIntExtra("type", 0);
            if (type == site_file_upload_start) {
                handler.sendEmptyMessage(site_file_upload_start);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * JSON payload carrying the user id. RequestUtil wraps it with "post" and sends it next to the
     * multipart file.
     */
    class RequstUpLoadBody {
        private String u_id;

        public RequstUpLoadBody(String u_id) {
            this.u_id = u_id;
        }

        public String getU_id() {
            return u_id;
        }

        public void setU_id(String u_id) {
            this.u_id = u_id;
        }
    }

    /**
     * 上传站点的图片或录音文件
     */
    private void upLoadSiteFile(final String fileName) {

        String data = new RequestUtil(new RequstUpLoadBody(AccountUtil.getInstance(this).getUserId()), "post").toJson();
        File file = new File(FileUtils.getManualCollectionPath() + "/" + fileName);

        // The file goes in a form part named "file" with its on-disk name, read from the same
        // manual-collection folder that the handler checked.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        HttpUtils.getInstance().httpInterface.upLoadFile(data, part)
                .enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        if (response != null && response.body() != null) {
                            if (response.body().getHeader().getCode() == 200) {
                                // If the queue is already empty when the reply arrives, the run
                                // moves straight to the SQL phase.
                                if (unUploadSites.size() == 0) {
                                    handler.sendEmptyMessage(site_file_upload_seccssed);
                                } else {
                                    Site currentSite = unUploadSites.get(0);
                                    // After the image succeeds, the sound file is uploaded as a
                                    // second request for the same site. Comparing against fileName
                                    // stops the sound file being sent twice when it was the first
                                    // file uploaded.
                                    if (!StringUtil.isEquals(fileName, currentSite.soundFile) && StringUtil.isNotEmpty(currentSite.soundFile) &&
                                            new File(FileUtils.getManualCollectionPath() + "/" + currentSite.soundFile).exists()) {
                                        upLoadSiteFile(currentSite.soundFile);
                                    } else {
                                        DBHelperSite dbHelperSite = new DBHelperSite(UpLoadService.this);
                                        // Saving isBackup 1 lets a later run skip this site's file
                                        // upload and only send its SQL row.
                                        currentSite.isBackup = 1;
                                        dbHelperSite.update(currentSite);
                                        dbHelperSite.close();

                                        if (null == unSqlSites) {
                                            unSqlSites = new ArrayList<Site>();
                                        }
                                        unSqlSites.add(currentSite);
                                        unUploadSites.remove(0);
                                        if (unUploadSites.size() > 0) {
                                            handler.removeMessages(site_file_upload_next);
                                            handler.sendEmptyMessage(site_file_upload_next);
                                        } else {
                                            handler.sendEmptyMessage(site_file_upload_seccssed);
                                        }
                                    }
                                }
                            } else {
                                // A non-200 reply is handled as a failure. No further step is
                                // posted, so the remaining sites stay queued until the next start
                                // intent.
                                onFailure(call, null);
                            }
                        } else {
                            onFailure(call, new Throwable());
                        }

                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        // Ends the run: it reports -1 both by broadcast and in the notification.
                        isSiteBackup = false;

                        //发送进度
                        Intent intent = new Intent();
                        intent.setAction("action_site_upload_update");
                        intent.putExtra("reason_progress", -1);
                        sendBroadcast(intent);

                        notificationUtil.updateProgress(site_notification_id, -1, getString(R.string.notice_title_site_barkup_failed));
                    }
                });
    }

    /**
     * 转义SQL字符串值中的反斜杠和双引号
     */
    public static String escapeSql(Object value) {
        // Backslashes are doubled first, then double quotes, for example a"b\c becomes a""b\\c. A
        // null value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\"\"");
    }

    /**
     * 在线程中将站点数据以SQL方式备份到服务器
     */
    private void uploadSiteSqlDataByThread() {
        // A separate thread is used because execute() blocks until each reply arrives; results
        // reach the UI only through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {

                DBHelperSite dbHelperSite = new DBHelperSite(UpLoadService.this);
                Response<BaseResult> baseResultResponse;

                Site currentSite;

                try {

                    // The handler does not touch unSqlSites until the success message posted after
                    // this loop, so the list is stable while it is read here.
                    for (int i = 0; i < unSqlSites.size(); i++) {

                        currentSite = unSqlSites.get(i);

                        // Each field is quoted and escaped. The 是否上传 column is sent as the
                        // constant "2", matching the isBackup 2 saved locally after the insert
                        // succeeds.
                        String value = "VALUES(\"" + escapeSql(currentSite.cityCode) + "\",\"" +
                                escapeSql(currentSite.countyCode) + "\",\"" +
                                escapeSql(currentSite.samplingLineCode) + "\",\"" +
                                escapeSql(currentSite.name) + "\",\"" +
                                escapeSql(currentSite.lng) + "\",\"" +
                                escapeSql(currentSite.lat) + "\",\"" +
                                escapeSql(currentSite.alt) + "\",\"" +
                                escapeSql(currentSite.azimuth) + "\",\"" +
                                escapeSql(currentSite.time) + "\",\"" +
                                escapeSql(currentSite.image) + "\",\"" +
                                escapeSql(currentSite.soundFile) + "\",\"" +
                                escapeSql(currentSite.soundTime) + "\",\"" +
                                escapeSql(currentSite.remarkMapLng) + "\",\"" +
                                escapeSql(currentSite.remarkMapLat) + "\",\"" +
                                escapeSql(currentSite.remarkMapAbout) + "\",\"" +
                                escapeSql(currentSite.mainPlant) + "\",\"" +
                                escapeSql(currentSite.landTypeCode1) + "\",\"" +
                                escapeSql(currentSite.landType1) + "\",\"" +
                                escapeSql(currentSite.landTypeCode2) + "\",\"" +
                                escapeSql(currentSite.landType2) + "\",\"" +
                                escapeSql(AccountUtil.getInstance(UpLoadService.this).getUserId()) + "\",\"2\",\"" +
                                escapeSql(currentSite.remark) + "\",\"" +
                                escapeSql(currentSite.flag) + "\",\"" +
                                escapeSql(currentSite.uuid) + "\",\"" +
                                escapeSql(currentSite.typeSystem) + "\")";

                        String sql = "INSERT INTO `file-api`.Site_Data (区划代码,县界代码,采样线代码,名称,经度,纬度,高程,方向,时间,位图名,录音文件,录音长度_秒,实际位置坐标_经度,实际位置坐标_纬度,实际位置名称,主要种植成分,土地利用类型1_code,土地利用类型1_name,土地利用类型2_code,土地利用类型2_name,用户id,是否上传,备注,flag,uuid,分类系统) " + value;
                        String sqlInsertJson = new RequestUtil(new RequstInsertBody(sql), "post").toJson();

                        baseResultResponse = HttpUtils.getInstance().httpInterface.updateSIteSql(sqlInsertJson).execute();
                        if (baseResultResponse != null && baseResultResponse.body() != null) {
                            if (baseResultResponse.body().getHeader().getCode() == 200) {
                                // Child rows are sent before isBackup becomes 2. If they are
                                // refused, the IOException skips to the catch block, the site
                                // stays at 1, and it joins the SQL queue again on the next run.
                                upLoadLandChildDatas(currentSite);

                                currentSite.isBackup = 2;
                                dbHelperSite.update(currentSite);
                            } else {
                                // Clearing every pending step before posting the failure leaves
                                // failure as the only step the handler will run. Sites already
                                // marked 2 keep that state.
                                handler.removeMessages(site_file_upload_start);
                                handler.removeMessages(site_file_upload_next);
                                handler.removeMessages(site_file_upload_seccssed);
                                handler.removeMessages(site_backup_seccssed);
                                handler.removeMessages(site_backup_failed);
                                handler.sendEmptyMessage(site_backup_failed);
                                return;
                            }
                        } else {
                            handler.removeMessages(site_file_upload_start);
                            handler.removeMessages(site_file_upload_next);
                            handler.removeMessages(site_file_upload_seccssed);
                            handler.removeMessages(site_backup_seccssed);
                            handler.removeMessages(site_backup_failed);
                            handler.sendEmptyMessage(site_backup_failed);
                            return;
                        }
                    }

                    // Success is posted only after every queued site was inserted, and its handler
                    // step reports 100.
                    handler.removeMessages(site_file_upload_start);
                    handler.removeMessages(site_file_upload_next);
                    handler.removeMessages(site_file_upload_seccssed);
                    handler.removeMessages(site_backup_seccssed);
                    handler.removeMessages(site_backup_failed);
                    handler.sendEmptyMessage(site_backup_seccssed);
                } catch (IOException e) {
                    // Reached on a network error from execute() or on a refused child-row insert.
                    e.printStackTrace();
                    handler.removeMessages(site_file_upload_start);
                    handler.removeMessages(site_file_upload_next);
                    handler.removeMessages(site_file_upload_seccssed);
                    handler.removeMessages(site_backup_seccssed);
                    handler.removeMessages(site_backup_failed);
                    handler.sendEmptyMessage(site_backup_failed);
                } finally {
                    // Runs on every exit, including the early returns, so the database helper is
                    // always closed.
                    isSiteBackup = false;
                    dbHelperSite.close();
                }
            }
        }).start();
    }

    private void upLoadLandChildDatas(Site site) throws IOException {
        // Nothing is sent when the site has no uuid or no child entries.
        if (!StringUtil.isEmpty(site.uuid) && site.landTypeChilds != null && !site.landTypeChilds.isEmpty()) {
            String values = "VALUES";
            for (Map.Entry<String, String> item : site.landTypeChilds.entrySet()) {
                // Example: entries A=x and B=y with codes 3 and 0 build
                // VALUES("u","A","x","3"),("u","B","y",""),. Codes below 1 become empty strings.
                values += "(\"" + escapeSql(site.uuid) + "\",\"" + escapeSql(item.getKey()) + "\",\"" + escapeSql(item.getValue()) + "\",\"" + ((site.landTypeChildCodes.get(item.getKey()) >= 1) ? "" + String.valueOf(site.landTypeChildCodes.get(item.getKey())) : "") + "\"),";
            }

            // Drops the trailing comma left by the loop and ends the statement with a semicolon.
            values = values.substring(0, values.length() - 1) + ";";
            String sql = "INSERT INTO `file-api`.Site_Data_Ext (siteId,keyName,value,valueCode) " + values;
            String sqlInsertJson = new RequestUtil(new RequstInsertBody(sql), "post").toJson();
            Response<BaseResult> response = HttpUtils.getInstance().httpInterface.updateSIteSql(sqlInsertJson).execute();
            // Throwing, instead of returning a flag, makes the caller treat the refusal like a
            // network error.
            if (response.body() == null || response.body().getHeader().getCode() != 200) {
                throw new IOException("Site_Data_Ext insert refused");
            }
        }
    }

    /**
     * JSON payload carrying one SQL statement; RequestUtil wraps it with "post" for the
     * updateSIteSql call.
     */
    class RequstInsertBody {
        private String sql;

        public RequstInsertBody(String sql) {
            this.sql = sql;
        }

        public String getSql() {
            return sql;
        }

        public void setSql(String sql) {
            this.sql = sql;
        }
    }

    private void upLoadSiteStart() {

        int noticity_progress;

        DBHelperSite dbHelperSite = new DBHelperSite(this);
        dbHelperSite.close();

        // Every stored site is loaded. Its isBackup value decides which phase, if any, still
        // applies to it.
        List<Site> sites = dbHelperSite.queryAll();
        // 1、转入的站点应该放置在未上传数组中
        // 2、若已经上传的SQL备份中，则放入sql备份
        if (sites != null && sites.size() > 0) {
            siteCounts = sites.size();
            unUploadSites = new ArrayList<Site>();
            unSqlSites = new ArrayList<Site>();

            for (int i = 0; i < sites.size(); i++) {
                // Sites with isBackup 2 or any other value count toward siteCounts but join
                // neither queue, which raises the starting progress.
                if (sites.get(i).isBackup == 0) unUploadSites.add(sites.get(i));
                if (sites.get(i).isBackup == 1) unSqlSites.add(sites.get(i));
            }

            if (unUploadSites.size() > 0) {
                isSiteBackup = true;

                // Example: 10 sites with 4 pending files gives (10-4-1)/10*100 = 50.
                noticity_progress = (int) ((float) (siteCounts - unUploadSites.size() - 1) / siteCounts * 100.f);
                notificationUtil.showSiteBackupNotification(site_notification_id, getString(R.string.notice_title_site_barkuping), noticity_progress);
                handler.removeMessages(site_file_upload_next);
                handler.sendEmptyMessage(site_file_upload_next);
            } else if (unSqlSites.size() > 0) {
                isSiteBackup = true;

                // Only SQL rows remain, so progress starts near the end, for example 90 for 10
                // sites.
                noticity_progress = (int) ((float) (siteCounts - 1) / siteCounts * 100.f);

                notificationUtil.showSiteBackupNotification(site_notification_id, getString(R.string.notice_title_site_barkuping), noticity_progress);
                // Skips the file phase and goes straight to the SQL insert thread.
                handler.sendEmptyMessage(site_file_upload_seccssed);
            }
        }
    }


}
