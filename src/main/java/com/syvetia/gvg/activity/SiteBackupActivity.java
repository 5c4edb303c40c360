/*
 * Shows how much of the locally stored site data has been backed up, and starts an upload service
 * to back up the rest. initData registers a receiver for the service's progress broadcasts. If a
 * backup time is stored for the current user, it also counts site rows by their isBackup flag on a
 * worker thread and posts the derived percentage and button state back to the UI thread. The
 * backup button starts UpLoadService and locks itself; the broadcasts then move the bar and label
 * and record the backup time. The receiver is registered in initData and removed in onDestroy.
 */
package com.syvetia.gvg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.service.UpLoadService;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.DBHelperSite;
import com.syvetia.gvg.utils.SpUtils;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;

import java.util.Date;
import java.util.List;

public class SiteBackupActivity extends BaseActivity implements View.OnClickListener
{
    private Button btn_backup, btn_download;
    private ProgressBar pBar;
    private TextView tv_progress, tv_backup_time;
    /**
     * Kept as a field so onDestroy can unregister the same instance that initData registered.
     */
    private ProgressReceiver progressReceiver;

    @Override
    public int getContentViewId()
    {
        return R.layout.activity_site_backup;
    }

    @Override
    public void initView()
    {
        new TitleBarUtils(this).setTitle(getString(R.string.activity_title_backup))
                .setDefaultLeftImageListener();
        btn_backup = findViewById(R.id.btn_backup);
        pBar = findViewById(R.id.pBar);
        tv_progress = findViewById(R.id.tv_progress);
        tv_backup_time = findViewById(R.id.tv_backup_time);
        btn_download = findViewById(R.id.btn_download);
        btn_backup.setOnClickListener(this);
        btn_download.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {
        progressReceiver = new ProgressReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver only reacts to this action, so the service's broadcasts must use the same
        // string.
        filter.addAction("action_site_upload_update");
        registerReceiver(progressReceiver, filter);
        // The backup time is stored per user by putting the user id in front of the key; the
        // receiver writes to the same key.
        String backupTime = SpUtils.getKeyString(AccountUtil.getInstance(mContext).getUserId() + "backup_time", "");
        if (StringUtil.isNotEmpty(backupTime))
        {
            tv_backup_time.setText(getString(R.string.site_backup_time, backupTime));
            // The database query runs off the main thread. The counts are fields of this Runnable
            // so that the inner UI Runnable can read them.
            new Thread(new Runnable()
            {
                int unUpload, unSql;

                @Override
                public void run()
                {
                    unUpload = 0;
                    unSql = 0;
                    DBHelperSite dbHelper = new DBHelperSite(mContext);
                    List<Site> sites = dbHelper.queryAll();
                    dbHelper.close();
                    if (sites != null && sites.size() > 0)
                    {
                        for (int i = 0; i < sites.size(); i++)
                        {
                            Site site = sites.get(i);
                            // A flag of 0 counts as not uploaded and 1 is counted in unSql. Rows
                            // with any other value fall into neither count, and only when every
                            // row is like that does the bar show 100.
                            if (site.isBackup == 0)
                            {//未上传
                                unUpload++;
                            }
                            if (site.isBackup == 1)
                            {
                                unSql++;
                            }
                        }
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                //计算界面显示的百分比
                                int percent = 0;
                                // Example with 10 rows: if 3 rows are 0, the result is
                                // (10-3-1)/10*100 = 60, and if all 10 are 0 it is 0. If no row is
                                // 0 but some are 1, the result is (10-1)/10*100 = 90. A single row
                                // marked 1 gives 0.
                                if (unUpload > 0)
                                {
                                    if (unUpload == sites.size())
                                    {
                                        percent = 0;
                                    } else
                                    {
                                        percent = (int) (((sites.size() - unUpload - 1) / (float) sites.size()) * 100);
                                    }
                                } else if (unSql > 0)
                                {
                                    percent = (int) (((sites.size() - 1) / (float) sites.size()) * 100);
                                } else
                                {
                                    percent = 100;
                                }
                                tv_progress.setText(percent + "%");
                                pBar.setProgress(percent);
                                // At 100 the button is disabled and shows the no-data text; below
                                // 100 it is re-enabled so a backup can be started.
                                if (percent == 100)
                                {
                                    btn_backup.setClickable(false);
                                    btn_backup.setText(R.string.toast_no_backup_data);
                                    btn_backup.setBackgroundResource(R.drawable.shape_btn_bg_pressed);
                                } else //未备份
                                {
                                    btn_backup.setClickable(true);
                                    btn_backup.setText(R.string.btn_promptly_backup);
                                    btn_backup.setBackgroundResource(R.drawable.selector_btn_blue);
                                }
                            }
                        });
                    } else
                    {//没有数据
                        // An empty or null site list disables the button the same way the fully
                        // backed-up case does.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                tv_progress.setText("0%");
                                pBar.setProgress(0);
                                btn_backup.setClickable(false);
                                btn_backup.setText(R.string.toast_no_backup_data);
                                btn_backup.setBackgroundResource(R.drawable.shape_btn_bg_pressed);
                            }
                        });
                    }
                }
            }).start();
        } else
        {
            // With no stored time for this user, the database is not read at all and the bar
            // starts at 0.
            tv_backup_time.setText(R.string.site_backup_tips);
            tv_progress.setText("0%");
            pBar.setProgress(0);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (CommentUtil.isFastClick())
        {
            return;
        }
        switch (v.getId())
        {
            case R.id.btn_backup:
                // Only the start type is sent; progress comes back through ProgressReceiver. The
                // button is locked at once so that further taps cannot start the service again
                // while the backup is running.
                Intent intent = new Intent();
                intent.setClass(mContext, UpLoadService.class);
                intent.putExtra("type", UpLoadService.site_file_upload_start);
                startService(intent);
                btn_backup.setClickable(false);
                btn_backup.setBackgroundResource(R.drawable.shape_btn_bg_pressed);
                btn_backup.setText(R.string.backuping);
                break;
        }
    }

    private class ProgressReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (StringUtil.isEquals(intent.getAction(), "action_site_upload_update"))
            {
                if (pBar != null)
                {
                    // A missing extra reads as 0. The value -1 marks a failed backup, 100 a
                    // finished one, and any other value is shown as a percentage.
                    int progress = intent.getIntExtra("reason_progress", 0);
                    // On failure the button is re-enabled for a retry, and the method returns
                    // before the bar or label is changed.
                    if (progress == -1)
                    {//备份出错
                        ToastUtils.show(mContext, getString(R.string.toast_backup_failed));
                        btn_backup.setClickable(true);
                        btn_backup.setText(R.string.btn_promptly_backup);
                        btn_backup.setBackgroundResource(R.drawable.selector_btn_blue);
                        String time = StringUtil.sdf_full.format(new Date());
                        SpUtils.putKeyString(AccountUtil.getInstance(mContext).getUserId() + "backup_time", time);
                        return;
                    }
                    pBar.setProgress(progress);
                    tv_progress.setText(progress + "%");
                    // On completion the current time, formatted with StringUtil.sdf_full, is shown
                    // and stored under the per-user key, so the next initData computes the
                    // percentage from the database.
                    if (progress == 100)
                    {//备份完成
                        btn_backup.setText(R.string.btn_backup_done);
                        btn_backup.setClickable(false);
                        String time = StringUtil.sdf_full.format(new Date());
                        tv_backup_time.setText(getString(R.string.site_backup_time, time));
                        SpUtils.putKeyString(AccountUtil.getInstance(mContext).getUserId() + "backup_time", time);
                    } else
                    {
                        btn_backup.setClickable(false);
                        btn_backup.setBackgroundResource(R.drawable.shape_btn_bg_pressed);
                        btn_backup.setText(R.string.backuping);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // The null check covers the case where the activity is destroyed before initData has
        // registered the receiver.
        if (progressReceiver != null)
        {
            unregisterReceiver(progressReceiver);
        }
        super.onDestroy();
    }
}
