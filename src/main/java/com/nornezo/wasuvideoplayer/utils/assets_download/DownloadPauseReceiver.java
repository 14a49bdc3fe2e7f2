/*
 * Receives pause broadcasts carrying a Parcelable FileDownloader and keeps it, with its total and
 * downloaded sizes, in public fields for whoever holds this receiver.
 */
package com.nornezo.wasuvideoplayer.utils.assets_download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornezo.sdk.utils.LogUtil;

/***
 * 暂停下载监听器，完成downloader的更新
 * 
 */
public class DownloadPauseReceiver extends BroadcastReceiver {
	public FileDownloader fd;
	public int file_size = 0;
	public int downloaded_size = 0;

	@Override
	public void onReceive(Context context, Intent intent) {

		LogUtil.i("调试 pause 接收最新 fd ", "true");
		// Each broadcast overwrites the previous values, so only the latest pause state is kept.
		fd = intent.getParcelableExtra("download_manager");
		LogUtil.i("调试 pause 接收最新 fd file_size ",
				Integer.toString(fd.file_size));
		file_size = fd.file_size;
		LogUtil.i("调试 pause 接收最新 fd downloaded_size ",
				Integer.toString(fd.downloaded_size));
		downloaded_size = fd.downloaded_size;
	}
}
