/*
 * Handles the broadcast sent when a download finishes and posts a notification that opens the
 * detail player activity for that item. It looks up the item by cid in the local database, first
 * as an episode record and then as a whole-item record. It fills a Bundle whose keys and detail id
 * depend on the content type. The static mVideoId and notice_id are shared with
 * deleteNofification: onReceive records the last cid, and deleteNofification cancels the
 * notification only for that cid.
 */
package com.nornezo.wasuvideoplayer.utils.assets_download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.utils.LogUtil;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.WasuDetailPlayerActivity;
import com.nornezo.wasuvideoplayer.model.DownloadStoreDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;

//download结束时接收 intent的接收类
public class DownloadDoneNotification extends BroadcastReceiver {
	/**
	 * One fixed id is used for both notify and cancel, so only one download-done notification
	 * exists at a time and a newer one replaces the older.
	 */
	public static int notice_id = 987654321;
	/**
	 * cid of the most recently notified download, written by onReceive and compared in
	 * deleteNofification.
	 */
	public static String mVideoId = "";
	public DownloadStoreSubDO co;
	public FileDownloader fd;
	public DownloadStoreDO storeDO;
	private DbUtils dbUtils = null;
	public Handler mHandler = null;

	/***
	 * 删除通知栏的notification
	 */
	public static void deleteNofification(String cid, Context context) {
		LogUtil.e("@", "调试 cid = " + cid + "  mVideoId= " + mVideoId);
		// Cancel only when the cid matches, because the shared notice_id may now show a different
		// download's notification.
		if (cid.equals(mVideoId)) {
			// 将下载完成的通知消息去掉
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE); // 获取service

			notificationManager.cancel(notice_id);
			LogUtil.e("@", "调试 取消" + notice_id);

		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// filename and file_size only feed the notification title and text.
		String filename = intent.getStringExtra("filename");
		String file_size = intent.getStringExtra("file_size");
		intent.getStringExtra("store_file");
		final String cid = intent.getStringExtra("cid");
		// Recorded before any lookup, so deleteNofification can match this cid even if no
		// notification ends up posted.
		mVideoId = cid;

		LogUtil.d("下载已经完成，显示通知内容有问题，cid = " + cid);
		// 点击此通知进入 视频详情页
		Intent notice_intent = new Intent(context,
				WasuDetailPlayerActivity.class);
		dbUtils = DataBaseHelper.getInstance(context);
		try {
			// The episode-level record is preferred because it carries its own pid (parent)
			// alongside cid.
			co = dbUtils
					.findFirst(Selector.from(DownloadStoreSubDO.class).where(
							"cid", "=", cid));
			if (co == null) {
				LogUtil.d("下载已经完成，显示通知内容有问题，DownloadStoreSubDO ＝＝ null");
				// Fallback to the whole-item record, copied into a sub record so the branches
				// below can treat both alike.
				storeDO = dbUtils.findFirst(Selector.from(DownloadStoreDO.class)
						.where("cid", "=", cid));
				if (storeDO == null) {
					// No record in either table means no notification is posted.
					return;
				}
				co = new DownloadStoreSubDO();
				co.cid = storeDO.cid;
				co.episode = storeDO.episode;
				co.name = storeDO.name;
				co.type = storeDO.type;
				co.url = storeDO.url;
				co.pic = storeDO.pic;
				// With no separate parent, pid equals cid: cid "123" gives pid "123", so the
				// series branches send pid and sid both as 123.
				co.pid = co.cid;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		Bundle bd = new Bundle();
		// The type code picks the category and the id: types 1, 5, 6 and unknown codes use cid and
		// add a "url" extra, while 2/11, 3/19 and 37/4 use pid and add pid and sid extras.
		if (co.type.equals("1")) {// 电影
			bd.putString("url", "http://api.example/Phone/vodinfo/id/"
					+ co.cid);
			bd.putInt("fromLocal", 1);
			bd.putSerializable("DATA",
					Constants.getCategory("电影", null, null));
			AssetItem detailData = new AssetItem();
			detailData.info = "http://api.example/Phone/vodinfo/id/"
					+ co.cid;
			bd.putSerializable("DETAIL", detailData);
		} else if (co.type.equals("2")
				|| co.type.equals("11")) {// 电视剧

			bd.putInt("fromLocal", 1);// 1是本地下载
			bd.putString("pid", co.pid);
			bd.putString("sid", co.cid);
			bd.putSerializable("DATA", Constants.getCategory("电视剧", null, null));

			AssetItem detailData = new AssetItem();
			detailData.info = "http://api.example/Phone/vodinfo/id/"
					+ co.pid;
			bd.putSerializable("DETAIL", detailData);
		} else if (co.type.equals("3") || co.type.equals("19")) {// 动漫
			bd.putInt("fromLocal", 1);
			bd.putString("pid", co.pid);
			bd.putString("sid", co.cid);
			bd.putSerializable("DATA", Constants.getCategory("动漫", null, null));
			AssetItem detailData = new AssetItem();
			detailData.info = "http://api.example/Phone/vodinfo/id/"
					+ co.pid;
			bd.putSerializable("DETAIL", detailData);
		} else if (co.type.equals("37") || co.type.equals("4")) {// 综艺
			AssetItem detailData = new AssetItem();
			bd.putInt("fromLocal", 1);
			// Variety items point their detail info at the column endpoint rather than the
			// single-video one.
			detailData.info = "http://api.example/Phone/columninfo/id/"
					+ co.pid;
			bd.putString("pid", co.pid);
			bd.putString("sid", co.cid);
			bd.putSerializable("DETAIL", detailData);
			bd.putSerializable("DATA", Constants.getCategory("综艺", null, null));
		} else if (co.type.equals("5")) {// 娱乐
			bd.putString("url", "http://api.example/Phone/vodinfo/id/"
					+ co.cid);
			bd.putSerializable("DATA", Constants.getCategory("娱乐", null, null));
			bd.putInt("fromLocal", 1);
			AssetItem detailData = new AssetItem();
			detailData.info = "http://api.example/Phone/vodinfo/id/"
					+ co.cid;
			bd.putSerializable("DETAIL", detailData);
		} else if (co.type.equals("6")) {// 资讯 type=6
			bd.putString("url", "http://api.example/Phone/vodinfo/id/"
					+ co.cid);
			bd.putSerializable("DATA", Constants.getCategory("资讯", null, null));
			bd.putInt("fromLocal", 1);

			AssetItem detailData = new AssetItem();
			detailData.info = "http://api.example/Phone/vodinfo/id/"
					+ co.cid;
			bd.putSerializable("DETAIL", detailData);
		} else {
			bd.putInt("fromLocal", 1);
			bd.putString("url", "http://api.example/Phone/vodinfo/id/"
					+ co.cid);
			// Unknown types pass the raw type code to getCategory instead of a category name.
			bd.putSerializable("DATA",
					Constants.getCategory(null, co.type, null));
			AssetItem detailData = new AssetItem();
			detailData.info = "http://api.example/Phone/vodinfo/id/"
					+ co.cid;
			bd.putSerializable("DETAIL", detailData);
		}

		// Extras must be attached before the PendingIntent is built; request code 0 with
		// FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its extras with the latest
		// download's.
		notice_intent.putExtras(bd);
		LogUtil.e("@", bd.toString());
		// 点击图标后，执行一个PenddingIntent
		PendingIntent p_intent = PendingIntent.getActivity(context, 0,
				notice_intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 以下代码利用NotificationCompat来添加通知，并设置属性
		Notification n = new NotificationCompat.Builder(context)
				.setContentTitle(Tool.regenerate_filename(filename))
				.setContentText("下载完成 " + file_size)
				.setSmallIcon(R.drawable.ic_launcher).setContentIntent(p_intent)
				.setAutoCancel(true).getNotification();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE); // 获取service
		// setAutoCancel removes the notification when tapped.
		notificationManager.notify(notice_id, n);
	}
}
