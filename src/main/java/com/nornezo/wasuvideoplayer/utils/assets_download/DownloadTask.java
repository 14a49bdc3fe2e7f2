/*
 * Queues downloads and runs at most one at a time. addDownloadTask rejects a cid that is already
 * queued or running and offers the task to the queue. A single watcher thread, created on the
 * first add, moves a task from the queue into downloadingList whenever that list holds fewer than
 * MAC_CONCURRENCE entries, then calls downloadFun on it. A running task frees its slot only when
 * removeTaskFromList or a failing downloadFun removes it. The other methods look up cids in the
 * queue and list, ignoring case, or read and write the process text of DownloadingDO rows through
 * xUtils DbUtils.
 */
package com.nornezo.wasuvideoplayer.utils.assets_download;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.wasuvideoplayer.DownloadOperationTabActivity;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;

import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载任务类（主要负责下载任务的添加和下载状态的记录）
 */
public class DownloadTask {
	/**
	 * Lazily created. Each getInstance call replaces context with the caller's, so the last
	 * caller's context is the one kept.
	 */
	private static DownloadTask instance = null;

	/**
	 * Both collections are thread-safe and created with the instance.
	 */
	private List<DownloadStoreSubDO> downloadingList = new CopyOnWriteArrayList<DownloadStoreSubDO>();// 正在下载的任务列表
	private Queue<DownloadStoreSubDO> downloadQueue = new ConcurrentLinkedQueue<DownloadStoreSubDO>(); // 下载队列任务

	private Thread watchTaskThread = null;

	private Context context = null;

	/**
	 * With a limit of 1, the watcher takes a queued task only when downloadingList is empty.
	 */
	private static final int MAC_CONCURRENCE = 1; // 最大并发数为1

	public static DownloadTask getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadTask();
		}
		instance.context = context;

		return instance;
	}

	private void start() {
		// Only the first call creates the watcher, and later adds just offer to the queue. The
		// thread never ends and checks the queue on every pass of its loop.
		if (watchTaskThread == null) {
			watchTaskThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						DownloadStoreSubDO taskInfo = null;
						// The poll and the add happen under the same lock as addDownloadTask, so
						// its duplicate check never misses a task that is moving from the queue to
						// the list.
						synchronized (DownloadTask.this) {
							if (downloadQueue.size() > 0 && downloadingList.size() < MAC_CONCURRENCE) {
								taskInfo = downloadQueue.poll();
								downloadingList.add(taskInfo);
							}
						}
						if (taskInfo != null) {
							// Runs on the watcher thread, so no other task is taken from the queue
							// until this call returns.
							downloadFun(taskInfo.fd, taskInfo.fd.listener); // 下载
						}
					}
				}
			});
			watchTaskThread.start(); // 启动线程
		}

	}

	// 从下载队列中删除下载任务
	public void removeDownloadTask(String cId) {
		// A null or empty cid does nothing. Only the first queued match is removed, and tasks
		// already in downloadingList are left alone.
		if (!TextUtils.isEmpty(cId)) {
			Iterator<DownloadStoreSubDO> itDownloadIterator = downloadQueue.iterator();
			DownloadStoreSubDO taskInfoRes = null;
			while (itDownloadIterator.hasNext()) {
				DownloadStoreSubDO taskInfoTemp = itDownloadIterator.next();
				if (taskInfoTemp.cid.equalsIgnoreCase(cId)) {
					taskInfoRes = taskInfoTemp;
					break;
				}
			}
			if (taskInfoRes != null) {
				downloadQueue.remove(taskInfoRes);
			}
		}
	}

	public void removeTaskFromList(DownloadStoreSubDO storeSubDO) {
		if (downloadingList == null || downloadingList.isEmpty()) {
			return;
		}
		// Only the first running entry is compared, which with MAC_CONCURRENCE of 1 is the only
		// one. TextUtils.equals is case-sensitive, unlike the cid lookups elsewhere.
		DownloadStoreSubDO fd = downloadingList.get(0);
		if(TextUtils.equals(fd.cid, storeSubDO.cid)) downloadingList.remove(fd);
	}

	/**
	 * 是否等待下载
	 */
	public boolean isWaitingForDownload(String cid) {
		boolean result = false;
		if(!TextUtils.isEmpty(cid)) {
			Iterator<DownloadStoreSubDO> iterator = downloadQueue.iterator();
			DownloadStoreSubDO taskInfo;
			while(iterator.hasNext()) {
				taskInfo = iterator.next();
				if(taskInfo.cid.equalsIgnoreCase(cid)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 是否正在下载
	 */
	public boolean isDownloading(String cid) {
		boolean result = false;
		if(!TextUtils.isEmpty(cid)) {
			for(int i=0; i<downloadingList.size(); i++) {
				if(downloadingList.get(i).cid.equalsIgnoreCase(cid)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	// 添加一个下载任务
	public void addDownloadTask(DownloadStoreSubDO fd) {
		// Tasks without a FileDownloader are dropped, since the watcher calls methods on fd.
		if(fd == null || fd.fd == null) {
			return;
		}
		// The lock is this instance, so it orders all adds and the watcher's hand-off.
		synchronized (this) {

			// Duplicate check by cid, ignoring case, across both the queue and the running list; a
			// duplicate returns without being queued.
			Iterator<DownloadStoreSubDO> itDownloadIterator = downloadQueue.iterator();
			while (itDownloadIterator.hasNext()) {
				DownloadStoreSubDO taskinfo = itDownloadIterator.next();
				if (taskinfo != null && taskinfo.cid.equalsIgnoreCase(fd.cid)) {
					return;
				}
			}

			for (int i = 0; i < downloadingList.size(); i++) {
				DownloadStoreSubDO taskInfo = downloadingList.get(i);
				if (taskInfo.cid.equalsIgnoreCase(fd.cid))return;
			}

			downloadQueue.offer(fd); // 将任务加入到下载队列中
			start();
		}

	}

	/**
	 * 数据库判断是否正在下载
	 */
	public boolean isDownloading(DbUtils dbUtils, String cid) {
		boolean result = false;
		if(!TextUtils.isEmpty(cid)) {
			try {
				// True only when the row's process text is exactly the downloading status; a
				// missing row or a database error gives false.
				DownloadingDO downloadingDO = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", cid));
				if(downloadingDO != null && downloadingDO.process.equals("下载中")) {
					 result = true;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 数据库判断是否有正在下载
	 */
	public boolean isHasDownloading(DbUtils dbUtils) {
		boolean result = false;
		try {
			List<DownloadingDO> downloadingDOs = dbUtils.findAll(Selector.from(DownloadingDO.class).where("process", "=", "下载中"));
			if(downloadingDOs != null && !downloadingDOs.isEmpty()) {
				result = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新下载状态字段
	 */
	public void updateDowloading(DbUtils dbUtils, String proccess, String cid) {
		try {
			DownloadingDO downloadingDO = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", cid));
			// When no DownloadingDO row matches, the null access throws and the catch below skips
			// both updates.
			downloadingDO.process = proccess;
			dbUtils.update(downloadingDO,WhereBuilder.b("cid", "=", cid),"process");
			DownloadStoreSubDO storeSubDO = dbUtils.findFirst(Selector.from(DownloadStoreSubDO.class).where("cid", "=", cid));
			if(storeSubDO != null) {
				// The status text is also copied into the store row's episode field and the file
				// size into its length; only those two columns are written.
				storeSubDO.episode = proccess;
				storeSubDO.length = downloadingDO.filesize;
				dbUtils.update(storeSubDO,WhereBuilder.b("cid", "=",cid),"episode", "length");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据库更新暂停状态
	 */
	public void updatePauseState(DbUtils dbUtils, int state, String savePath) {
		try {
			DownloadingDO downloadingDO = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("path","=",savePath));
			// States 0, 1 and -1 map to the downloading, paused and waiting texts. Any other value
			// leaves process unchanged but still writes the row back.
			switch (state) {
				case 0:
					downloadingDO.process = "下载中";
					break;
				case 1:
					downloadingDO.process = "暂停";
					break;
				case -1:
					downloadingDO.process = "等待中";
					break;
			}
			dbUtils.update(downloadingDO,WhereBuilder.b("path","=",savePath), "process");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下载操作（开始下载 ，（listener)下载进度监听TextView等的更新）
	public void downloadFun(FileDownloader fd) {
		Bundle bundle = new Bundle();
		bundle.putString("param_name1", "param_value1");

		// Both overloads pass DownloadOperationTabActivity and a one-entry bundle to
		// set_notification before starting the download.
		fd.set_notification(DownloadOperationTabActivity.class, bundle);
		try {
			fd.download();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void downloadFun(FileDownloader fd, ProgressUpdateListener listener) {
		Bundle bundle = new Bundle();
		bundle.putString("param_name1", "param_value1");

		fd.set_notification(DownloadOperationTabActivity.class, bundle);
		try {
			fd.download(listener);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the task is dropped from downloadingList, freeing the slot for the next
			// queued task. The CopyOnWriteArrayList iterator works on a snapshot, so removing
			// inside the loop is allowed.
			for (DownloadStoreSubDO taskInfo : downloadingList) {
				if (taskInfo.fd == fd) downloadingList.remove(taskInfo);
			}
		}
	}
}
