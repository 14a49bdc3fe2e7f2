/*
 * Static helpers for the player: keeping the screen on, turning a Uri into a file path, showing a
 * toast, and rejecting text that contains forbidden characters.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class PlayerTools {
	/** 控制屏幕是否保持常亮 */
	public static void controlBackLight(Activity activity, boolean isKeepScreenOn) {
		if(null != activity){
			Window window = activity.getWindow();
			if(isKeepScreenOn)
				window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else
				window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	/**
	 * 获取 file 绝对路径 
	 */
	public static String uriToFilePath(Context context, Uri uri) {
		String file = null;
		ContentResolver cr = null;
		Cursor cursor = null;
		String[] proj = { MediaColumns.DATA };
		
		if (uri == null || context == null) {
			return file;
		}
		
		Log.d("uri=", uri.toString());
		if (uri.toString().startsWith("file://")) {
			// %20 is decoded before %25, so "%2520" first stays as it is and then becomes the
			// literal "%20".
			file = (uri).toString().substring(7).replaceAll("%20", " ")
					.replaceAll("%25", "%");
		} else if (uri.toString().startsWith("http://")) {
			// http URLs are returned whole with only %20 decoded; any other scheme reads the DATA
			// column of the first row that the ContentResolver returns, and gives null if there is
			// no row or no such column.
			file = (uri).toString().replaceAll("%20", " ");
		} else {
			cr = context.getContentResolver();
			cursor = cr.query(uri, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndex(proj[0]);
					if (column_index >= 0)
						file = cursor.getString(column_index);
				}
			}
		}
		// Only the ContentResolver branch opens a cursor; the other branches leave it null.
		if(cursor != null){
			cursor.close();
		}

		return file;
	}
	
	/**
	 * 弹出Toast
	 * 
	 * @param strInfo
	 * @param bLonger
	 */
	public static void showToast(Context context, String strInfo, boolean bLonger) {
		Toast.makeText(context, strInfo,
				bLonger ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 检测一个字符串是否包含非法字符，这里只检测“\*<>|以及回车”
	 * @param strText
	 * @return
	 */
	public static boolean isInputTextValid(String strText) {
		boolean isValid = false;
		// The Java literal holds six characters: backslash, *, <, >, | and newline.
		String strForbidden = "\\*<>|\n";
		int nStrForbidLen = strForbidden.length();

		if (strText == null || strText.length() == 0) {
			return false;
		} else {
			isValid = true;
		}
		
		// The break exits only the inner loop, so scanning goes on, but once isValid is false
		// nothing sets it true again, so "a<b" returns false.
		for (int i = 0; i < strText.length(); i++) {
			for (int j = 0; j < nStrForbidLen; j++) {
				if (strText.charAt(i) == strForbidden.charAt(j)) {
					isValid = false;
					break;
				}
			}
		}
		
		return isValid;
	}
}
