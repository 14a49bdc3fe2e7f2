/*
 * Initializes process-wide state once, when the app starts. onCreate stores the application
 * Context in a static field and initializes Fresco. It then copies screen width, version, IMEI and
 * IMSI into Constants and makes sure a download directory is recorded in preferences. The static
 * flags are plain shared booleans for the download screens to set and read.
 */
package com.nornezo.wasuvideoplayer;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nornezo.sdk.devices.DeviceInfoHelper;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;

import java.io.File;

/**
 * 应用入口：保存全局Context、下载页面共用的标志，并做一次性的初始化
 */
public class MyApplication extends Application {

	/**
	 * 全局Context，在onCreate中设置
	 */
	public static Context context;

	/**
	 * 缓存子列表（剧集）正在播放
	 */
	public static boolean isDownloadSubPlay = false;
	/**
	 * 缓存子列表有变化，下载列表需要重新加载
	 */
	public static boolean isDownloadSubChanged = false;
	/**
	 * 正在缓存的子项被删除
	 */
	public static boolean isDownloadIngSubDel = false;

	/**
	 * 为true时非wifi播放不再提示
	 */
	public boolean isCMWapPlay = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the other setup steps, so it is already set while they run.
		context = getApplicationContext();

		// SimpleDraweeView需要先初始化Fresco
		Fresco.initialize(this);

		initDeviceInfo();
		initDownloadPath();
	}

	/**
	 * 屏幕、版本和设备信息
	 */
	private void initDeviceInfo() {
		// widthPixels reflects the orientation at launch, so in landscape it holds the longer
		// side.
		Constants.screen_width = getResources().getDisplayMetrics().widthPixels;
		DeviceInfoHelper device = DeviceInfoHelper.getInstance(this);
		Constants.versionName = device.getAppVersion();
		// getImei already turns a missing permission into "", so only the IMSI lookup below needs
		// its own try.
		Constants.imei = device.getImei();

		// 没有READ_PHONE_STATE权限（或新系统不再提供）时保持为空
		try {
			String imsi = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			// When getSubscriberId returns null, Constants.imsi keeps the value it already had.
			if (imsi != null) {
				Constants.imsi = imsi;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 未设置缓存目录时，默认放在外部存储根目录下，与设置页的“手机存储”相同
	 */
	private void initDownloadPath() {
		String path = SharedPreferencesUtils.getInstance().get(SharedPreferencesUtils.DOWNLOAD_PATH);
		// Runs only when no path is saved, so a path chosen later in settings is not replaced
		// here.
		if (path == null || path.length() == 0) {
			// downloadDefaultDir前后都带"/"，文件名可直接拼在后面
			path = Environment.getExternalStorageDirectory().getPath() + Constants.downloadDefaultDir;
			// mkdirs also creates missing parents; its result is ignored, so the path is saved
			// even if creation fails.
			new File(path).mkdirs();
			SharedPreferencesUtils.getInstance().put(SharedPreferencesUtils.DOWNLOAD_PATH, path);
		}
	}
}
