/*
 * Runs the app's downloads as an Android service. Each start intent carries a FileDownloader,
 * which onStartCommand either hands to a new worker thread or, if its object id is already stored,
 * saves in place of the stored entry. The worker in FileTaskThread polls the shared
 * download_store_list every 900 ms and drives the downloader. It ends in a done, pause or stop
 * broadcast, then removes its entry, and the service stops once the list is empty. A connectivity
 * receiver registered in onCreate pauses every stored download when only mobile data is connected
 * and consent is not saved, shows a system alert dialog, and can resume the first held download.
 */
package com.nornezo.wasuvideoplayer.utils.assets_download;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.view.WindowManager;

import com.lidroid.xutils.DbUtils;
import com.nornezo.sdk.utils.LogUtil;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.net.TANetWorkUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 下载服务(功能是管理所有的下载任务)
 */
public class DownloadService extends Service {
	/**
	 * Shared by onStartCommand, the worker threads and the network receiver, and guarded by this
	 * service's monitor. Entries are matched by get_obj_id, and save_download_manager removes any
	 * entry with the same id before adding, so each id appears at most once.
	 */
	public ArrayList<FileDownloader> download_store_list = new ArrayList<FileDownloader>();
	BroadcastReceiver networkchange_receiver;
	Context context;
	Thread mThread;
	/**
	 * Read in onCreate, and read again by the network receiver just before it chooses which dialog
	 * to show.
	 */
	private boolean isWifi = false;
	/**
	 * Static, so one value is shared by every instance of the service in the process.
	 */
	private static boolean isDialog = false;
	/**
	 * Used only by resume_download, to mark the resumed row in the database.
	 */
	private DbUtils dbUtils = null;
	/**
	 * Downloads that pause_download_all held, which resume_download continues.
	 */
	private ArrayList<FileDownloader> held_list = new ArrayList<FileDownloader>();

	// binder 与其ui界面交互
	public class LocalBinder extends Binder {
		/**
		 * Hands bound clients the service object itself, so they can call public methods such as
		 * get_download_store directly; this works only for clients in the same process.
		 */
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	// 当客户端绑定到这个服务的时候创建binder并且返回
	private final IBinder m_binder = new LocalBinder();

	/**
	 * 只运行第一次的意思
	 */
	@Override
	public void onCreate() {
		LogUtil.i("@", "开始运行 download service ");
		context = getApplicationContext();
		isWifi = TANetWorkUtil.isWifiConnected(context);
		dbUtils = DataBaseHelper.getInstance(context);
		// The receiver is registered on the application context kept above, and onDestroy
		// unregisters it through the same context.
		register_networkchange_receiver();
	}

	/**
	 * 每次启动服务时运行
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.i("@", "服务开始启动了 download service = " + download_store_list.size());
		// The intent is expected to carry a FileDownloader under the download_manager key. Because
		// START_REDELIVER_INTENT is returned, a redelivered intent brings back the same extra.
		FileDownloader download_manager = intent.getParcelableExtra("download_manager");
		// An unknown id empties the list and then starts a new worker. A known id only swaps in
		// the new object, so the running worker picks up its pause or destroy flags on its next
		// pass.
		if (get_download_store(download_manager.get_obj_id()) == null) {
			synchronized (this) {
				download_store_list.clear();
			}
			FileTaskThread file_task_thread = new FileTaskThread(intent, download_manager);
			Thread thread = new Thread(file_task_thread);
			thread.start();
		} else {
			save_download_manager(download_manager);
		}
		/**
		 * 使用		return START_REDELIVER_INTENT; 就是系统出现异常导致服务死亡的话，系统可以重新开启的意思
		 * 使用		return START_STICKY;就是不停检测系统资源，把服务一直保持下去的意思比较耗电
		 * 使用		return START_NOT_STICKY;就是系统资源不够的时候，就把服务杀掉的意思
		 */
		return Service.START_REDELIVER_INTENT;
	}

	/**
	 * 在服务结束前会运行一次
	 */
	@Override
	public void onDestroy() {
		LogUtil.i("@", "结束运行 download service ");
		unregister_networkchange_receiver();
		// Flags every stored entry as paused, so each worker takes its pause branch on its next
		// pass.
		pause_download_all();
	}

	/**
	 * 客户端绑定服务的时候会运行这个方法
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return m_binder;
	}

	/**
	 * 清除notice bar
	 */
	private void clear_notice_bar() {
		NotificationServiceBar notification_service_bar = new NotificationServiceBar(getApplicationContext(), this);
		notification_service_bar.stop_foreground(987654320);
	}

	/**
	 * 如果已经没有可以下载的了 服务停止
	 */
	private synchronized void stop_service() {
		// Synchronized on the service, so this check cannot interleave with save_download_manager
		// adding an entry.
		if (download_store_list.size() == 0) {
			LogUtil.i("@", "已经没有可以下载的了 服务停止 " + Integer.toString(download_store_list.size()));
			this.stopSelf();
		} else {
			LogUtil.i("@", "还有可以下载的 服务不能停止 " + Integer.toString(download_store_list.size()));
		}
	}

	/**
	 * 生成下载完成的广播
	 */
	private void build_download_done_notification(FileDownloader file_downloader) {
		// Forces the sizes to match before the final broadcast. For example, 9,990 of 10,000 bytes
		// is reported as 10,000.
		if (file_downloader.downloaded_size != file_downloader.file_size) {
			LogUtil.i("下载大小跟总大小不相等 downloaded_size ", Integer.toString(file_downloader.downloaded_size));
			LogUtil.i("下载大小跟总大小不相等 file_size ", Integer.toString(file_downloader.file_size));
			file_downloader.downloaded_size = file_downloader.file_size;
		}
		file_downloader.send_broadcast();

		file_downloader.file_record.updateDowloading("下载已完成", file_downloader.cid);
        LogUtil.i("通知的文件大小 ", Integer.toString(file_downloader.file_size));

		// The caller's extras go in first; the keys set below overwrite any caller extra with the
		// same name.
		Intent intent = new Intent("app.action.download_done_notification");
		if (file_downloader.intent_extras != null) {
			intent.putExtras(file_downloader.intent_extras);
		}
		if (file_downloader.activity_class != null) {
			intent.putExtra("activity_class", file_downloader.activity_class.getName());
		}
		intent.putExtra("download_manager", file_downloader);
		intent.putExtra("store_file", file_downloader.save_file.toString());
		LogUtil.i("@store_file 值 " + file_downloader.save_file.toString());
		intent.putExtra("filename", file_downloader.fileName);
		// file_size is sent as display text from Tool.show_human_size, not as a number.
		intent.putExtra("file_size", Tool.show_human_size(file_downloader.file_size));
		intent.putExtra("cid", file_downloader.cid);

		getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Pause and stop broadcasts carry only the downloader object, under the download_manager
	 * extra.
	 */
	private void build_download_pause_receiver(FileDownloader file_downloader) {
		Intent intent = new Intent("app.action.download_pause_receiver");
		intent.putExtra("download_manager", file_downloader);
		getApplicationContext().sendBroadcast(intent);
	}

	private void build_download_stop_receiver(FileDownloader file_downloader) {
		Intent intent = new Intent("app.action.download_stop_receiver");
		intent.putExtra("download_manager", file_downloader);
		getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Linear search that returns the first entry with a matching id, or null. The lock is
	 * reentrant, so the save and remove methods can call this while already holding it.
	 */
	public synchronized FileDownloader get_download_store(int obj_id) {
		if (download_store_list != null) {
			Iterator<FileDownloader> iterator = download_store_list.iterator();
			FileDownloader fd = null;
			while (iterator.hasNext()) {
				fd = iterator.next();
				if (fd.get_obj_id() == obj_id) {
					return fd;
				}
			}
		}else{
			LogUtil.i("@","download_store_list为 null ");
		}
		return null;
	}

	/**
	 * 将下载对象存在service内部
	 */
	private synchronized void save_download_manager(FileDownloader fd) {
		// The entry is replaced rather than updated in place, so a running worker, which looks up
		// its entry by id, sees the newer object's flags.
		int obj_id = fd.get_obj_id();
		FileDownloader fd_tmp = get_download_store(obj_id);
		if (fd_tmp == null) {
			LogUtil.i("@", "第一次保存 obj_id " + obj_id);
			download_store_list.add(fd);
		} else {
			remove_download_store(fd_tmp);
			download_store_list.add(fd);
		}
		if (fd.should_pause) {
			LogUtil.i("@", "存储暂停 ");
		}
		if (fd.should_destroy) {
			LogUtil.i("@", "存储停止 ");
		}
	}

	/**
	 * 清除中的指定下载项
	 */
	private synchronized void remove_download_store(FileDownloader fd) {
		// Removes whatever object is stored under fd's id, which may be a newer one. A worker
		// ending its run therefore also drops any replacement saved for its id.
		FileDownloader fd_tmp = get_download_store(fd.get_obj_id());
		if (fd_tmp != null) {
			download_store_list.remove(fd_tmp);
			LogUtil.i("@", "清除 fd " + fd.get_obj_id());
		}
	}

	/**
	 * 线程
	 */
	private class FileTaskThread implements Runnable {
		Intent intent;
		FileDownloader download_manager;

		/**
		 * 新下载
		 */
		public FileTaskThread(Intent intent, FileDownloader download_manager) {
			this.intent = intent;
			this.download_manager = download_manager;
			if (download_manager.should_pause || download_manager.should_destroy) {
				LogUtil.i("设置成最大优先级 ", "true");
			}
		}

		/**
		 * 已有下载项的继续或暂停
		 */
		public FileTaskThread(FileDownloader download_manager) {
			// Used by pause_download_all for an entry that already has a worker. The pause flag is
			// already set, so this thread's loop breaks on its first pass and it takes the pause
			// branch.
			this.download_manager = download_manager;
			if (download_manager.should_pause || download_manager.should_destroy) {
				LogUtil.i("设置成最大优先级 ", "true");
			}
		}

		@Override
		public void run() {
			// The id is captured once so that lookups still find the entry after onStartCommand
			// swaps in a new object.
			int obj_id = download_manager.get_obj_id();
			NotificationServiceBar notification_service_bar = new NotificationServiceBar(getApplicationContext(),
					DownloadService.this);

			// Stored before the notification update, so the list passed to update_notification
			// includes this download.
			save_download_manager(download_manager);
			synchronized (DownloadService.this) {
				notification_service_bar.update_notification(download_store_list);
			}
			try {
				// An exception here or in the loop reaches the catch, which clears the
				// notification and drops the entry without sending any broadcast.
				download_manager.init_connection(context);
				download_manager.save_thread_data();
				download_manager.is_finished = false;
				while (!download_manager.is_finished) {
					// Flags are read from the stored entry, not from download_manager, because
					// onStartCommand may have swapped in a newer object. They are copied back so
					// the branches below see them. An entry that a new download cleared from the
					// list pauses: one download runs at a time.
					FileDownloader stored = get_download_store(obj_id);
					if (stored != null && stored.should_destroy) {
						download_manager.should_destroy = true;
						LogUtil.i("@", "should_destroy true");
						break;
					} else {
						LogUtil.i("@", "should_destroy false");
					}
					if (stored == null || stored.should_pause) {
						download_manager.should_pause = true;
						break;
					}
					// The loop ends after a pass in which continue_download_with_thread leaves
					// is_finished true. The value set here stands if that call does not reset it.
					download_manager.is_finished = true;
					download_manager.continue_download_with_thread();
					
					notification_service_bar.handle_notification(download_manager);
					download_manager.send_broadcast();
					// Polling interval: pause or stop requests take effect up to about 900 ms
					// after they are stored.
					Thread.sleep(900);
				}
				// Destroy is checked before pause, so an entry with both flags set is stopped and
				// its file is deleted.
				if (download_manager.should_destroy) {
					LogUtil.i("@", "整个停止下载 ");
					build_download_stop_receiver(download_manager);
					clear_notice_bar();
					download_manager.clear_local_thread_data();
					download_manager.delete_file();
					remove_download_store(download_manager);
					stop_service();
					return;
				}
				if (download_manager.should_pause) {
					LogUtil.i("@", "线程暂停 ");
					// Unlike the stop branch, this keeps the local file and thread data and does
					// not call stop_service, so the service stays running.
					download_manager.stopThreads();
					remove_download_store(download_manager);
					synchronized (DownloadService.this) {
						notification_service_bar.pause_notification(download_store_list, download_manager);
					}
					build_download_pause_receiver(download_manager);
					return;
				}
				// Reached only when the loop ended because the download finished.
				build_download_done_notification(download_manager);
				// 去除通知栏
				clear_notice_bar();
				// 从下载列表中移除当前下载项
				remove_download_store(download_manager);
				stop_service();
			} catch (Exception e) {
				LogUtil.i("@", "下载有错误 " + e.toString());
				e.printStackTrace();
				clear_notice_bar();
				remove_download_store(download_manager);
				stop_service();
			}
		}
	}

	/**
	 * 注册网络监听器
	 */
	private void register_networkchange_receiver() {
		networkchange_receiver = new NetWorkChangeBroadcastReceiver() {
			@Override
			public void onReceive(Context ctxt, Intent intent) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo wifi_info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobile_info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State wifi_state = wifi_info == null ? null : wifi_info.getState(); // 获取网络的连接情况
				NetworkInfo.State mobile_state = mobile_info == null ? null : mobile_info.getState();

				// isDialog is static and is set once a dialog is shown, so later network changes
				// are ignored until a button or a dismissal resets it.
				if (!isDialog) {
					// Only the case where Wi-Fi is not connected and mobile is connected pauses
					// downloads; a null NetworkInfo for either type skips both branches.
					if (wifi_state != null &&
							mobile_state != null &&
							NetworkInfo.State.CONNECTED != wifi_state
							&& NetworkInfo.State.CONNECTED == mobile_state) // 判断网络是否已经连接
					{
						// A saved "1" means mobile data was already accepted, so downloads keep
						// running and only a toast is shown.
						String isSwitchOn = SharedPreferencesUtils.getInstance().get("isSwitchOn");
						if ("1".equals(isSwitchOn)) {
							ShowMessage.showToast("您目前正在使用移动网络下载");
						} else {
							isWifi = TANetWorkUtil.isWifiConnected(context);
							// Downloads are paused before either dialog appears, whichever button
							// is pressed later.
							pause_download_all();
							// If Wi-Fi reads as connected by now, the confirm button only saves
							// consent. In the other dialog, confirm also resumes a held download.
							if (isWifi) {
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setCancelable(true);
								builder.setTitle("下载提示");
								builder.setMessage("哎呀，网络切换了，要继续下载吗？");
								builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
										context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)
												.setFlags(
														Intent.FLAG_ACTIVITY_NEW_TASK
																| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
										isDialog = false;
									}
								});

								builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
										SharedPreferencesUtils.getInstance().put("isSwitchOn", "1");
										isDialog = false;
									}
								});

								AlertDialog mDialog = builder.create();
								// A service has no activity window, so the dialog is shown as a
								// system alert window, which needs the system alert window
								// permission.
								mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								mDialog.setCanceledOnTouchOutside(true);
								mDialog.show();
								mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										isDialog = false;
									}
								});
							} else {
								AlertDialog mDialog = new AlertDialog.Builder(DownloadService.this)
										.setCancelable(true)
										.setTitle("下载提示")
										.setMessage("您正在使用3G/4G网络")
										.setPositiveButton("设置", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												dialog.cancel();
												context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)
														.setFlags(
																Intent.FLAG_ACTIVITY_NEW_TASK
																		| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
												isDialog = false;
											}
										})
										.setNegativeButton("确认", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												SharedPreferencesUtils.getInstance().put("isSwitchOn", "1");
												// Also sets the in-memory Constants.isSwitchOn flag,
												// which the other dialog's confirm button leaves
												// unchanged.
												Constants.isSwitchOn = true;
												dialog.cancel();
												isDialog = false;
												resume_download();
											}
										})
										.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
												isDialog = false;
											}
										})
										.create();
								mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								mDialog.setCanceledOnTouchOutside(true);
								mDialog.show();
							}

							// Set after show() on both dialog paths; the button and cancel
							// handlers clear it again.
							isDialog = true;
						}
					} else if (wifi_state != null && mobile_state != null
							&& NetworkInfo.State.CONNECTED != wifi_state
							&& NetworkInfo.State.CONNECTED != mobile_state) {
						// Neither network is connected, so only a toast is shown and downloads are
						// left as they are.
						ShowMessage.showToast("网络似乎有问题，请检查手机网络");
					}
				}
			}
		};
		context.registerReceiver(networkchange_receiver,
				new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void unregister_networkchange_receiver() {
		if (networkchange_receiver == null) {
			return;
		}
		context.unregisterReceiver(networkchange_receiver);
	}

	/**
	 * 暂停所有的下载
	 */
	private synchronized void pause_download_all() {
		// Entries already marked paused are skipped, so a second call adds no duplicates to
		// held_list and starts no extra threads.
		for (int i = 0; i < download_store_list.size(); i++) {
			if (!download_store_list.get(i).should_pause) {
				download_store_list.get(i).should_pause = true;
				held_list.add(download_store_list.get(i));
				FileTaskThread file_task_thread = new FileTaskThread(download_store_list.get(i));
				Thread thread = new Thread(file_task_thread);
				thread.start();
			}
		}
	}

	/**
	 * 继续下载
	 */
	private void resume_download() {
		if (held_list.size() > 0) {
			// Only the first held download is resumed, started again through onStartCommand;
			// state 0 writes "下载中" to the database.
			FileDownloader fd = held_list.get(0);
			held_list.clear();
			// The row is found by download_url passed as savePath, because updatePauseState
			// matches on the path column.
			DownloadTask.getInstance(context).updatePauseState(dbUtils, 0, fd.download_url);
			fd.download();
		}
	}
}
