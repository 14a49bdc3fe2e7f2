/*
 * Downloads an apk to the app's files/download directory on a background thread and keeps one
 * notification, whose id comes from the NID extra, in step with it. onStartCommand gives each
 * start request its own thread. That thread runs download and then calls stopSelf(startId).
 * download shows an ongoing progress notification and streams the response to disk, updating the
 * percent as it goes. It then replaces the notification with a failure notice, or with a
 * completion notice whose tap opens the installer, and it also opens the installer directly
 * through ApkController.
 */
package com.nornezo.wasuvideoplayer.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.nornezo.sdk.utils.LogUtil;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.utils.ApkController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载合作应用的apk (extras: URL 下载地址, NAME 应用名, NID 通知id),
 * 通知栏显示进度, 下载完成后提示安装
 */
public class DownloadAppService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("URL");
		final String name = intent.getStringExtra("NAME");
		// A missing NID reads as 0, so such requests share one notification slot.
		final int nid = intent.getIntExtra("NID", 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url, name, nid);
				// stopSelf(startId) has no effect if a newer start request has arrived since, so a
				// later request's start is not cancelled by an earlier thread finishing.
				stopSelf(startId);
			}
		}).start();
		// If the process is killed, the service is not restarted, so an interrupted download is
		// not resumed.
		return START_NOT_STICKY;
	}

	/**
	 * 下载到 files/download/ 下, 文件名取url最后一段
	 */
	private void download(String url, String name, int nid) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(name)
				.setContentText("正在下载")
				.setOngoing(true)
				.setProgress(100, 0, false);
		nm.notify(nid, builder.build());

		File dir = new File(getFilesDir(), "download");
		dir.mkdirs();
		// The file name is the URL's last path segment, for example ".../apps/game.apk" gives
		// "game.apk"; a later download with the same name overwrites it.
		File apk = new File(dir, url.substring(url.lastIndexOf("/") + 1));
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("http " + conn.getResponseCode());
			}
			// getContentLength is -1 when the server sends no length; the total > 0 check below
			// then skips progress updates.
			long total = conn.getContentLength();
			long done = 0;
			int lastPercent = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					done += len;
					if (total > 0) {
						// The long arithmetic avoids overflow on large files. For example,
						// 4,200,000 bytes done of 8,400,000 gives 420,000,000 / 8,400,000 = 50.
						int percent = (int) (done * 100 / total);
						// 进度变化时才更新通知
						if (percent != lastPercent) {
							lastPercent = percent;
							builder.setProgress(100, percent, false).setContentText("正在下载 " + percent + "%");
							nm.notify(nid, builder.build());
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (Exception e) {
			LogUtil.e("download " + url + " failed: " + e);
			// Deleting the partial file keeps a truncated apk from being offered for install.
			apk.delete();
			nm.notify(nid, new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(name)
					.setContentText("下载失败")
					.setAutoCancel(true)
					.build());
			// Returning skips the install steps below; the finally block still disconnects.
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// 下载完成: 点击通知安装, 并打开安装界面
		dir.setExecutable(true, false);
		// The apk lives in app-private storage, so the directory is opened for traversal and the
		// file made readable by all, letting the package installer read it through the file uri.
		apk.setReadable(true, false);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using nid as the request code keeps pending intents from different downloads apart;
		// FLAG_UPDATE_CURRENT refreshes an existing one with this intent.
		PendingIntent pi = PendingIntent.getActivity(this, nid, install, PendingIntent.FLAG_UPDATE_CURRENT);
		nm.notify(nid, new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(name)
				.setContentText("下载完成, 点击安装")
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build());
		// The installer opens right away; the notification stays so the user can start the install
		// again later.
		ApkController.install(apk.getPath(), this);
	}
}
