/*
 * Backs up one auto-collection directory to the server. A background task reads the directory's
 * Data.db and queues the sound records and points not yet backed up. Files are then uploaded one
 * at a time: sounds first, then point images, then the database file itself. Each upload callback
 * updates the local record, removes or rotates the head of its queue and calls upLoadFiles again,
 * so only one request is in flight at a time. After the last upload, a DELETE and then an INSERT
 * request rewrite the server's row for this directory and user. Progress and failure are reported
 * through a notification and the "action_auto_upload_update" broadcast.
 */
package com.syvetia.gvg.utils;

import android.content.Intent;
import android.os.AsyncTask;

import com.syvetia.gvg.R;
import com.syvetia.gvg.activity.AutoRemarkListActivity;
import com.syvetia.gvg.base.ActivityManager;
import com.syvetia.gvg.base.BaseResult;
import com.syvetia.gvg.base.GVGApplication;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.model.SoundRecordEntity;
import com.syvetia.gvg.service.UpLoadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the upload queues and counters for a single backup run of one directory; the constructor
 * starts the run immediately.
 */
public class AutoUpLoadUtil {
    public String rootPath;
    public String userId;
    public List<MyOverlayItem> allItems;
    List<SoundRecordEntity> allSounds;
    /**
     * Starts at 1 so the database file, uploaded after both queues are empty, counts as a step;
     * getRecordData adds every point and sound read, whether or not it is already backed up.
     */
    public int total = 1;
    /**
     * Counts consecutive failed uploads; retries stop once it reaches 100 or the device is
     * offline, and any successful upload resets it to 0.
     */
    public int failedCount = 0;
    /**
     * Counts consecutive missing files so the "file lost" toast is shown at most ten times in a
     * row; it is reset to 0 whenever an existing file is reached.
     */
    private int showCount = 0;

    public AutoUpLoadUtil(String rootPath, String userId) {
        this.rootPath = rootPath;
        this.userId = userId;

        // Must be created before startUpLoad, because onPostExecute and every upload callback use
        // it.
        notificationUtil = new NotificationUtil(GVGApplication.getAppContext(), AutoRemarkListActivity.class);
        startUpLoad();
    }

    private int notifId;
    private NotificationUtil notificationUtil;


    /**
     * 开始备份上传操作
     */
    private void startUpLoad() {
        // AsyncTask runs getRecordData on a worker thread and onPostExecute on the main thread, so
        // the queues are filled before the first upload starts.
        new GetDataTask().execute();
    }

    /**
     * 将需要备份的数据赋值给变量
     */
    private void getRecordData() {
        // With an empty path both queues stay null, and upLoadFiles then uploads nothing.
        if (StringUtil.isEmpty(rootPath)) return;
        DBHelperAuto helper = new DBHelperAuto(GVGApplication.getAppContext(), rootPath + "/Data.db");
        List<MyOverlayItem> points = helper.getPoint(false);
        List<SoundRecordEntity> sounds = helper.getAllSound();
        helper.close();
        // If there are no points, sounds are not read either, so both queues stay null and the run
        // uploads nothing.
        if (points == null || points.size() < 1) return;
        allItems = new ArrayList<>();
        total += points.size();
        for (int i = 0; i < points.size(); i++) {
            // Only isBackup == 0 is queued; 1 marks an uploaded entry, and uploadAutoSqlData sets
            // 2 on the last point.
            if (points.get(i).isBackup == 0) {
                allItems.add(points.get(i));
            }
        }
        if (sounds == null || sounds.size() < 1) return;
        allSounds = new ArrayList<>();
        // Example: 4 points and 2 sounds give total = 1 + 4 + 2 = 7.
        total += sounds.size();
        for (int i = 0; i < sounds.size(); i++) {
            if (sounds.get(i).isBackup == 0) {
                allSounds.add(sounds.get(i));
            }
        }

    }

    /**
     * 上传文件
     *
     * @param fileName 相对于根目录的文件名
     */
    private void upLoadFile(String fileName) {
        // fileName is relative to rootPath; upLoadFiles passes the head of the sound queue, then
        // the head of the point queue, then the database name.
        File file = new File(rootPath + "/" + fileName);
        if (!file.exists()) {
            // A missing file still consumes the head of the active queue, the same one upLoadFiles
            // chose, so the run moves on instead of retrying the same entry.
            if (allSounds != null && allSounds.size() > 0) {
                SoundRecordEntity soundRecordEntity = allSounds.get(0);
                soundRecordEntity.isBackup = 1;
                DBHelperAuto helper = new DBHelperAuto(GVGApplication.getAppContext(), rootPath + "/Data.db");
                // A sound whose recording file is gone is deleted from the local database rather
                // than marked as backed up.
                helper.deleteSound(soundRecordEntity.id);
                helper.close();
                allSounds.remove(0);
            } else if (allItems != null && allItems.size() > 0) {
                MyOverlayItem item = allItems.get(0);
                // A point whose image is gone keeps its row, but its image is cleared and it is
                // marked backed up, so later runs do not queue it again.
                item.image = "";
                item.isBackup = 1;
                DBHelperAuto helper = new DBHelperAuto(GVGApplication.getAppContext(), rootPath + "/Data.db");
                helper.updateData(item);
                helper.close();
                allItems.remove(0);
            }
            if (showCount < 10) {
                ToastUtils.show(ActivityManager.getInstance()
                                .currentActivity(),
                        GVGApplication.getAppContext().getString(R.string.file_lose, fileName));
            }
            showCount++;
            // Continues with the next entry without any network request.
            upLoadFiles();
            return;
        }
        showCount = 0;
        // The multipart call carries a JSON request built from the user id and the directory's
        // last path segment alongside the file part.
        String jsonStr = new RequestUtil(new RequstUpLoadBody(userId, new File(rootPath).getName()), "post").toJson();
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        HttpUtils.getInstance().httpInterface.upLoadAutoFile(jsonStr, body).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, final Response<BaseResult> response) {
                // A missing response body is treated like a network failure, so it goes through
                // the retry logic in onFailure.
                if (response == null || response.body() == null) {
                    onFailure(call, new Throwable());
                    return;
                }
                if (response.body().getHeader().getCode() == 200) {
                    failedCount = 0;
                    // The branch mirrors upLoadFiles: if sounds remain, the file just sent was a
                    // sound, otherwise a point image; with both queues empty it was the database
                    // file.
                    if (allSounds != null && allSounds.size() > 0) {
                        SoundRecordEntity soundRecordEntity = allSounds.get(0);
                        soundRecordEntity.isBackup = 1;
                        DBHelperAuto helper = new DBHelperAuto(GVGApplication.getAppContext(), rootPath + "/Data.db");
                        // Rewrites the whole sound row with isBackup now 1, so later runs skip it.
                        helper.updateSound(soundRecordEntity.id, soundRecordEntity.qhdm, soundRecordEntity.xjdm
                                , soundRecordEntity.cyxdm, soundRecordEntity.ksjd, soundRecordEntity.kswd
                                , soundRecordEntity.kssj, soundRecordEntity.ksgc, soundRecordEntity.kssd
                                , soundRecordEntity.jsjd, soundRecordEntity.jswd, soundRecordEntity.jssj
                                , soundRecordEntity.jsgc, soundRecordEntity.jssd, soundRecordEntity.lywj
                                , soundRecordEntity.isBackup);
                        helper.close();
                        allSounds.remove(0);
                        upLoadFiles();
                    } else if (allItems != null && allItems.size() > 0) {
                        MyOverlayItem item = allItems.get(0);
                        item.isBackup = 1;
                        DBHelperAuto helper = new DBHelperAuto(GVGApplication.getAppContext(), rootPath + "/Data.db");
                        helper.updateData(item);
                        helper.close();
                        allItems.remove(0);
                        upLoadFiles();
                    } else {
                        // The database file was the last upload, so the server-side record is
                        // refreshed next.
                        deleteRepeatAutoSqlData();
                    }

                    // Sent after every successful upload, including the database file. Example
                    // with total 7: after three of six entries are done, progress is (7 - 3 - 1) /
                    // 7 * 100, about 42.
                    Intent intent = new Intent();
                    intent.setAction("action_auto_upload_update");
                    intent.putExtra("reason_progress", getPrograss());
                    intent.putExtra("reason_title", rootPath);
                    GVGApplication.getAppContext().sendBroadcast(intent);

                    notificationUtil.updateProgress(notifId, getPrograss(), new File(rootPath).getName() + GVGApplication.getAppContext().getString(R.string.backuping));
                } else {
                    ToastUtils.show(ActivityManager.getInstance().currentActivity(),
                            GVGApplication.getAppContext().getString(R.string.net_error
                                    , response.body().getHeader().getMsg()
                                    , response.body().getHeader().getCode()
                                    , response.body().getHeader().getDesc()));
                    // The log append runs on its own thread to keep file I/O off the callback
                    // thread; saveLog is synchronized, so concurrent appends do not interleave.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveLog(GVGApplication.getAppContext().getString(R.string.net_error
                                    , response.body().getHeader().getMsg()
                                    , response.body().getHeader().getCode()
                                    , response.body().getHeader().getDesc()));
                        }
                    }).start();

                    Intent intent = new Intent();
                    intent.setAction("action_auto_upload_update");
                    intent.putExtra("reason_progress", -1);
                    intent.putExtra("reason_title", rootPath);
                    GVGApplication.getAppContext().sendBroadcast(intent);

                    notificationUtil.updateProgress(notifId, -1, GVGApplication
                            .getAppContext().getString(R.string.notice_title_xx_barkup_failed, new File(rootPath).getName()));
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, final Throwable t) {
                // On a failure, the run retries while the connectivity check passes and fewer than
                // 100 consecutive failures have occurred.
                if (CommentUtil.isConnectingToInternet(GVGApplication.getAppContext()) && failedCount < 100) {
                    if (allSounds != null && allSounds.size() > 0) {
                        // Moves the failed head to the tail so the next attempt tries a different
                        // file; the failed one is retried after the rest of its queue.
                        allSounds.add(allSounds.get(0));
                        allSounds.remove(0);
                    } else if (allItems != null && allItems.size() > 0) {
                        allItems.add(allItems.get(0));
                        allItems.remove(0);
                    }
                    failedCount++;
                    upLoadFiles();
                } else {
                    // The run stops: the error is logged, -1 is broadcast and the notification
                    // shows the backup as failed.
                    if (t != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveLog(t);
                            }
                        }).start();
                    }
                    Intent intent = new Intent();
                    intent.setAction("action_auto_upload_update");
                    intent.putExtra("reason_progress", -1);
                    intent.putExtra("reason_title", rootPath);
                    GVGApplication.getAppContext().sendBroadcast(intent);

                    notificationUtil.updateProgress(notifId, -1, GVGApplication
                            .getAppContext().getString(R.string.notice_title_xx_barkup_failed, new File(rootPath).getName()));
                }
            }
        });
    }

    class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            getRecordData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The id is parsed from the current time formatted by StringUtil.sdf_hmsf. It is set
            // here before the first upload, since every callback updates the notification by this
            // id; a non-numeric format would make parseInt throw.
            notifId = Integer.parseInt(StringUtil.sdf_hmsf.format(new Date()));
            notificationUtil.showSiteBackupNotification(notifId, new File(rootPath).getName() + GVGApplication.getAppContext().getString(R.string.backuping), getPrograss());
            Intent intent = new Intent();
            intent.setAction("action_auto_upload_update");
            intent.putExtra("reason_progress", getPrograss());
            intent.putExtra("reason_title", rootPath);
            GVGApplication.getAppContext().sendBroadcast(intent);

            // Uploads start on the main thread once the queues are filled.
            upLoadFiles();
        }
    }

    /**
     * 上传SQL同步数据
     */
    private void uploadAutoSqlData() {
        // The server row is keyed by the directory's last path segment and the user id, each
        // escaped before it is quoted into the SQL text.
        String strName = new File(rootPath).getName();
        String strValues = "VALUES(" +
                "\"" + UpLoadService.escapeSql(strName) + "\"" + "," +
                "1" + "," +
                "\"" + UpLoadService.escapeSql(userId) + "\"" + ")";
        String strSql = "INSERT INTO `file-api`.files_auto_collect (name,state,userid) " + strValues;

        String jsonStr = new RequestUtil(new RequstInsertBody(strSql), "post").toJson();
        HttpUtils.getInstance().httpInterface.updateSIteSql(jsonStr).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, final Response<BaseResult> response) {
                if (response == null || response.body() == null) {
                    onFailure(call, new Throwable());
                    return;
                }
                // On success, the last point returned by getPoint(true) gets isBackup 2, and
                // progress is reported as exactly 100, which getPrograss never returns because it
                // subtracts the database step.
                if (response.body().getHeader().getCode() == 200) {
                    DBHelperAuto dbHelperAuto = new DBHelperAuto(GVGApplication.getAppContext(), rootPath + "/Data.db");
                    List<MyOverlayItem> points = dbHelperAuto.getPoint(true);
                    MyOverlayItem itemPoint = points.get(points.size() - 1);
                    itemPoint.isBackup = 2;
                    dbHelperAuto.updateData(itemPoint);  //将最后一个点的备份状态置为2
                    dbHelperAuto.close();

                    notificationUtil.updateProgress(notifId, 100
                            , new File(rootPath).getName() + GVGApplication.getAppContext().getString(R.string.btn_backup_done));
                    Intent intent = new Intent();
                    intent.setAction("action_auto_upload_update");
                    intent.putExtra("reason_progress", 100);
                    intent.putExtra("reason_title", rootPath);
                    GVGApplication.getAppContext().sendBroadcast(intent);
                } else {
                    // As in the upload callback, a non-200 reply ends the run with progress -1 and
                    // a failed notification.
                    ToastUtils.show(ActivityManager.getInstance().currentActivity(), GVGApplication.getAppContext().getString(R.string.net_error, response.body().getHeader().getMsg(), response.body().getHeader().getCode(), response.body().getHeader().getDesc()));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveLog(GVGApplication.getAppContext().getString(R.string.net_error, response.body().getHeader().getCode(), response.body().getHeader().getMsg(), response.body().getHeader().getDesc()));
                        }
                    }).start();

                    Intent intent = new Intent();
                    intent.setAction("action_auto_upload_update");
                    intent.putExtra("reason_progress", -1);
                    intent.putExtra("reason_title", rootPath);
                    GVGApplication.getAppContext().sendBroadcast(intent);

                    notificationUtil.updateProgress(notifId, -1, GVGApplication
                            .getAppContext().getString(R.string.notice_title_xx_barkup_failed, new File(rootPath).getName()));
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, final Throwable t) {
                // Any failure here is final: there is no retry, and the run ends reported as
                // failed.
                if (t != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveLog(t);
                        }
                    }).start();
                }

                Intent intent = new Intent();
                intent.setAction("action_auto_upload_update");
                intent.putExtra("reason_progress", -1);
                intent.putExtra("reason_title", rootPath);
                GVGApplication.getAppContext().sendBroadcast(intent);
                notificationUtil.updateProgress(notifId, -1, GVGApplication
                        .getAppContext().getString(R.string.notice_title_xx_barkup_failed, new File(rootPath).getName()));
            }
        });
    }

    /**
     * 删除重复数据
     */
    private void deleteRepeatAutoSqlData() {
        // Matches every server row for this directory and user, so the insert that follows leaves
        // exactly one.
        String value = "name=\"" + UpLoadService.escapeSql(new File(rootPath).getName()) + "\"" + " and " +
                "userid=\"" + UpLoadService.escapeSql(userId) + "\";";
        String strSql = "DELETE FROM `file-api`.files_auto_collect WHERE " + value;
        String jsonStr = new RequestUtil(new RequstInsertBody(strSql), "post").toJson();
        HttpUtils.getInstance().httpInterface.updateSIteSql(jsonStr).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, final Response<BaseResult> response) {
                // The insert runs whatever the delete returned, including a non-200 reply.
                uploadAutoSqlData();
            }

            @Override
            public void onFailure(Call<BaseResult> call, final Throwable t) {
                //删除失败，再上传一次保证同步。
                uploadAutoSqlData();
            }
        });
    }

    /**
     * 开始上传操作
     */
    private void upLoadFiles() {
        // Picks the next file by priority: the head sound's recording, then the head point's
        // image, then the database file once the point queue is empty. If the point queue is null,
        // nothing is sent and the run ends silently.
        if (allSounds != null && allSounds.size() > 0) {
            upLoadFile(allSounds.get(0).lywj);
        } else if (allItems != null) {
            if (allItems.size() > 0) {
                upLoadFile(allItems.get(0).image);
            } else {
                // The database file name with slashes removed and whitespace trimmed, resolved
                // against rootPath in upLoadFile.
                upLoadFile(AutoRecordUtil.DBNAME.replace("/", "").trim());
            }
        }
    }

    /**
     * 获取上传进度
     */
    private int getPrograss() {
        // Progress is the number of entries finished over total, minus the database step. Example:
        // 4 points, 1 already backed up, and no sounds give total 5 with 3 queued, so progress
        // starts at (5 - 3 - 1) / 5 * 100 = 20; it reaches 80 when the queues are empty.
        float prograss = (float) (total - (allItems == null ? 0 : allItems.size()) - (allSounds == null ? 0 : allSounds.size()) - 1) / total * 100;
        LogUtil.i("auto_progress", prograss + "");
        return (int) prograss;
    }

    /**
     * Request payload that carries a raw SQL statement to the updateSIteSql endpoint.
     */
    class RequstInsertBody {
        /**
         * SQL语句
         **/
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

    /**
     * Upload payload naming the user and the directory the file belongs to.
     */
    class RequstUpLoadBody {
        private String u_id;
        private String name;

        public RequstUpLoadBody(String u_id, String name) {
            this.u_id = u_id;
            this.name = name;
        }

        public String getU_id() {
            return u_id;
        }

        public void setU_id(String u_id) {
            this.u_id = u_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Appends a separator line with the current date, time and app version, then the stack trace,
     * to a shared log file. The method is synchronized because each call runs on its own thread,
     * and any error while writing is caught and printed.
     */
    private synchronized void saveLog(Throwable throwable) {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
        try {
            File dir = new File(FileUtils.getFileDir() + "/" + "gvgCrashLog");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File logFile = new File(dir + "/gvg_crash_backup.txt");
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            throwable.getStackTrace();
            OutputStream outputStream = new FileOutputStream(logFile, true);
            outputStream.write(("\n\n-----自动采集数据备份***错误分割线" +
                    df.format(new Date()) + "  当前版本：" + GVGApplication
                    .getAppContext().getPackageManager().
                            getPackageInfo(GVGApplication.getAppContext().getPackageName(), 0).versionName + "-----\n\n").getBytes());
            // The PrintStream wraps the same append stream, so the trace follows the separator;
            // closing it also closes outputStream.
            PrintStream printStream = new PrintStream(outputStream);
            throwable.printStackTrace(printStream);
            printStream.flush();
            outputStream.flush();
            printStream.close();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same log file and separator as the Throwable version, but it writes the message text instead
     * of a stack trace.
     */
    private synchronized void saveLog(String errorInfo) {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
        try {
            File dir = new File(FileUtils.getFileDir() + "/" + "gvgCrashLog");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File logFile = new File(dir + "/gvg_crash_backup.txt");
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            OutputStream outputStream = new FileOutputStream(logFile, true);
            outputStream.write(("\n\n-----自动采集数据备份***错误分割线" +
                    df.format(new Date()) + "  当前版本：" + GVGApplication
                    .getAppContext().getPackageManager().
                            getPackageInfo(GVGApplication.getAppContext().getPackageName(), 0).versionName + "-----\n\n").getBytes());
            // The message is written with the platform default charset, just as the separator line
            // is.
            outputStream.write(errorInfo.getBytes());
            PrintStream printStream = new PrintStream(outputStream);
            printStream.flush();
            outputStream.flush();
            printStream.close();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
