/*
 * Tracks one indeterminate progress dialog in a static field, opened by static helpers and closed
 * by closeDialog. display(context, str) leaves a dialog that is already showing alone. show and
 * display(context) close it and open a new one instead.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;

import com.nornezo.wasuvideoplayer.R;

public class MyProgressDialog extends ProgressDialog {

	private static MyProgressDialog dialog = null;

	public MyProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Uses the loading string resource and goes through show, so any open dialog is replaced. A
	 * null context does nothing.
	 */
	public static void display(Context context) {

		if (context != null) {
			show(context, context.getString(R.string.player_loading_msg));
		}
	}

	/**
	 * Any exception while building or showing is swallowed, and nothing appears.
	 */
	public static void display(Context context, String str) {
		try {
			if (dialog != null && dialog.isShowing()) {
				return;
			} else {
				dialog = null;
					dialog = new MyProgressDialog(context);
				
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setMessage(str);
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.show();
			}
		} catch (Exception e) {
		}
	}

	public static void show(Context context, String str){
		try {
			closeDialog();
					dialog = null;
					dialog = new MyProgressDialog(context);
				
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setMessage(str);
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.show();
			
		} catch (Exception e) {
		}
	}

	public static boolean isShow() {
		return (dialog != null && dialog.isShowing());
	}

	/**
	 * The field is cleared only after a showing dialog is dismissed. A dialog that isn't showing
	 * stays referenced, and an IllegalArgumentException from dismiss is ignored.
	 */
	public static void closeDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (IllegalArgumentException e) {

		}
	}
	
	
	/**
	 * Back goes through closeDialog, which acts on the static instance and clears the field.
	 */
	@Override
	public void onBackPressed() {
		closeDialog();
	}
}
