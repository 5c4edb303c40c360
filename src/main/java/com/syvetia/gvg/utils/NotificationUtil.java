/*
 * Shows and updates progress notifications whose custom layout holds a title, a 0–100 bar and a
 * percentage text. Each one is stored by id once shown, so updateProgress can change its content
 * view and re-post it under that id, and cancel drops it from both the system and the map. Updates
 * for an id never shown are ignored.
 */
package com.syvetia.gvg.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.syvetia.gvg.R;

import java.util.HashMap;
import java.util.Map;

public class NotificationUtil {
    private Context mContext;
    private NotificationManager manager;
    /**
     * An id stays here until cancel, so showing it again meanwhile does nothing.
     */
    private Map<Integer, Notification> map = null;
    private Class<?> cls;
    public NotificationUtil(Context context, Class<?> activityClass){
        mContext = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        map = new HashMap<>();
        cls = activityClass;
    }
    public void showSiteBackupNotification(int id, String tickerText, int initProgress){
        if (map.containsKey(id)){
            return;
        }
        Notification notification = new Notification();
        notification.tickerText = tickerText;
        notification.when = System.currentTimeMillis();
        notification.icon = (R.mipmap.ic_launcher);
        // The user cannot clear it while work runs; updateProgress swaps this for auto-cancel at
        // the end.
        notification.flags = Notification.FLAG_NO_CLEAR;

        // Tapping opens the activity class given to the constructor.
        Intent intent = new Intent(mContext,cls);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        notification.contentIntent = pendingIntent;

        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.layout_notification_progress);
        // Negative starting progress is shown as 0, e.g. -5 gives an empty bar and "0%".
        initProgress = initProgress<0?0:initProgress;
        contentView.setTextViewText(R.id.tv_title,tickerText);
        contentView.setProgressBar(R.id.pBar, 100, initProgress, false);
        contentView.setTextViewText(R.id.tv_progress, initProgress + "%");

        notification.contentView = contentView;

        manager.notify(id, notification);
        map.put(id, notification);
    }

    public void cancel(int id) {
        manager.cancel(id);
        map.remove(id);
    }

    public void updateProgress(int id,int progress,String title) {
        Notification notification = map.get(id);
        if(notification!=null) {
            // Both 100 and -1 end the task, replacing the no-clear flag so the user can dismiss
            // it.
            if(progress==100||progress==-1) {
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            }
            notification.contentView.setTextViewText(R.id.tv_title,title);
            // Only positive values move the bar, so -1 changes just the title and leaves the last
            // percentage shown.
            if(progress>0) {
                notification.contentView.setProgressBar(R.id.pBar, 100, progress, false);
                notification.contentView.setTextViewText(R.id.tv_progress, progress + "%");
            }
            manager.notify(id, notification);
        }
    }
}
