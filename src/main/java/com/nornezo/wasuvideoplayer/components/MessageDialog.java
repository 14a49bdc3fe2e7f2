/*
 * Modal two-button message dialog with an optional title and optional button labels. It reports
 * the pressed button to a listener and then closes. Back can't dismiss it, so the user has to
 * press one of the buttons.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.R;

public class MessageDialog extends Dialog implements View.OnClickListener {
	String mTitle;
	TextView tv_title;
	TextView tv_content;
	Button btn_ok;
	Button btn_cancel;
	CheckBox cb_check;

	/**
	 * Receives "OK" with 1 for the confirm button, or "CANCEL" with 0 for the cancel button.
	 */
	public interface OnMessageListener {
		public void onMessage(String id, int state);
	}

	private OnMessageListener mListener;
	private String mMessage;

	String mOkString;
	String mCancelString;

	public MessageDialog(Context context) {
		super(context);
	}

	public MessageDialog(Context context, OnMessageListener listener,
			String message, int theme) {
		super(context, theme);
		mListener = listener;
		mMessage = message;
	}

	/**
	 * A null or empty title, ok or cancel string falls back to the defaults applied in onCreate.
	 */
	public MessageDialog(Context context, OnMessageListener listener,
			String message, String title, String ok, String cancel, int theme) {
		super(context, theme);
		mListener = listener;
		mMessage = message;
		mTitle = title;
		mOkString = ok;
		mCancelString = cancel;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.umeng_update_id_ok:
			mListener.onMessage("OK", 1);
			break;
		case R.id.umeng_update_id_cancel:
			mListener.onMessage("CANCEL", 0);
			break;
		default:
			break;
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog);
		tv_title = (TextView) findViewById(R.id.umeng_update_id_title);
		tv_content = (TextView) findViewById(R.id.umeng_update_content);
		btn_ok = (Button) findViewById(R.id.umeng_update_id_ok);
		btn_cancel = (Button) findViewById(R.id.umeng_update_id_cancel);
		cb_check = (CheckBox) findViewById(R.id.umeng_update_id_check);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// The cancel label defaults to "退出" and changes only for a non-empty mCancelString. The
		// title and OK button keep the layout's text when their strings are empty.
		btn_cancel.setText("退出");
		tv_content.setText(mMessage);
		// The layout's checkbox is hidden in every instance.
		cb_check.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(mTitle)) {
			tv_title.setText(mTitle);
		}
		if (!TextUtils.isEmpty(mOkString)) {
			btn_ok.setText(mOkString);
		}
		if (!TextUtils.isEmpty(mCancelString)) {
			btn_cancel.setText(mCancelString);
		}
		// Back doesn't close the dialog. Inside this class, only a button click dismisses it.
		setCancelable(false);
	}
}
