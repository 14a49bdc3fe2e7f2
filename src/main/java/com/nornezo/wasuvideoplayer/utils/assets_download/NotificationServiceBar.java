/*
 * Shows one notification under a single fixed id for the whole download service, built from one
 * FileDownloader's name and percent. While a download is active the service stays in the
 * foreground with an ongoing progress notification; when none is active it leaves the foreground
 * and shows a paused notification that can be dismissed.
 */
package com.nornezo.wasuvideoplayer.utils.assets_download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.nornezo.wasuvideoplayer.R;

import java.util.ArrayList;

/**
 * 下载服务的通知栏：下载中为前台服务的常驻通知（带进度），暂停后为普通通知
 */
public class NotificationServiceBar {

    /**
     * 下载服务通知的 id（DownloadService 以同一个 id 清除它）
     */
    private static final int NOTICE_ID = 987654320;

    private final Context context;
    private final Service service;
    private final NotificationManager notificationManager;

    public NotificationServiceBar(Context context, Service service) {
        this.context = context;
        this.service = service;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 以列表中第一个未暂停、未取消的下载显示前台通知
     */
    public void update_notification(ArrayList<FileDownloader> list) {
        FileDownloader fd = first_active(list);
        if (fd != null) {
            // With no active download, the current notification is left as it is.
            service.startForeground(NOTICE_ID, build(fd, true));
        }
    }

    /**
     * 更新该下载的进度
     */
    public void handle_notification(FileDownloader fd) {
        notificationManager.notify(NOTICE_ID, build(fd, true));
    }

    /**
     * fd 已暂停：还有其他下载时显示其他下载，否则结束前台状态，显示 fd 的暂停通知
     */
    public void pause_notification(ArrayList<FileDownloader> list, FileDownloader fd) {
        FileDownloader active = first_active(list);
        if (active != null) {
            notificationManager.notify(NOTICE_ID, build(active, true));
            return;
        }
        // stopForeground(true) removes the ongoing notification, and the paused one is then posted
        // under the same id; setOngoing false and setAutoCancel true let it be swiped away or
        // cleared on tap.
        service.stopForeground(true);
        notificationManager.notify(NOTICE_ID, build(fd, false));
    }

    /**
     * 结束前台状态并清除通知
     */
    public void stop_foreground(int id) {
        service.stopForeground(true);
        notificationManager.cancel(id);
    }

    private FileDownloader first_active(ArrayList<FileDownloader> list) {
        // Returns the first match in list order; an empty list, or one where every download is
        // flagged, gives null.
        for (FileDownloader fd : list) {
            if (!fd.should_pause && !fd.should_destroy) {
                return fd;
            }
        }
        return null;
    }

    private Notification build(FileDownloader fd, boolean downloading) {
        int percent = 0;
        if (fd.file_size > 0) {
            // The multiplication is done in long to avoid int overflow, since 30,000,000 bytes
            // times 100 exceeds the int range; 15,000,000 downloaded of 30,000,000 gives 50. A
            // file_size of 0 shows 0%.
            percent = (int) ((long) fd.downloaded_size * 100 / fd.file_size);
        }
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(Tool.regenerate_filename(fd.fileName))
                .setOngoing(downloading)
                .setAutoCancel(!downloading);
        if (downloading) {
            builder.setContentText("正在下载，已完成 " + percent + "%");
            builder.setProgress(100, percent, false);
        } else {
            builder.setContentText("下载暂停，已完成 " + percent + "%");
        }
        if (fd.activity_class != null) {
            Intent intent = new Intent(context, fd.activity_class);
            if (fd.intent_extras != null) {
                intent.putExtras(fd.intent_extras);
            }
            // Needed because the activity is started from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder.build();
    }
}
