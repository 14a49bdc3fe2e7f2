/*
 * TostMsg reuses one static long toast, resetting its text and centring it on each call, so rapid
 * messages replace each other instead of queueing; hideTost cancels that toast. showToast instead
 * builds a fresh short centred toast every time and swallows any exception.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.nornezo.wasuvideoplayer.MyApplication;

public class ShowMessage {
	private static Toast toastmsg = null;

	public static void TostMsg(String msg) {
		if (toastmsg == null) {
			toastmsg = Toast.makeText(MyApplication.context, msg,
					Toast.LENGTH_LONG);
		}
		toastmsg.setText(msg);
		toastmsg.setGravity(Gravity.CENTER, 0, 0);
		toastmsg.show();
	}

	public static void hideTost() {
		if (toastmsg != null) {
			toastmsg.cancel();
		}
	}

	public static void showToast(String msg) {
		try {
			Toast toast = Toast.makeText(MyApplication.context, msg,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (IllegalStateException e) {
		} catch (Exception e) {
		}
	}

}
