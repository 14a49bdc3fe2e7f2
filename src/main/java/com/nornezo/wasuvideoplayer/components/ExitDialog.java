/*
 * Confirmation dialog that shows a message and an optional title, and reports which of its two
 * buttons was pressed before it closes.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.R;

public class ExitDialog extends Dialog implements View.OnClickListener {
	String mTitle;
	TextView tv_title;
	TextView tv_content;
	Button btn_ok;
	Button btn_cancel;

	/**
	 * Receives "OK" with 1 for the confirm button, or "CANCEL" with 0 for the cancel button.
	 */
	public interface OnExitListener {
		public void onMessage(String id, int state);
	}

	private OnExitListener mListener;
	private String mMessage;

	public ExitDialog(Context context) {
		super(context);
	}

	public ExitDialog(Context context, OnExitListener listener, String title,
			String message, int theme) {
		super(context, theme);
		mListener = listener;
		mMessage = message;
		mTitle = title;
	}

	/**
	 * For either button the listener is called first and the dialog is dismissed after it.
	 */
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
		setContentView(R.layout.exit_dialog);
		tv_title = (TextView) findViewById(R.id.umeng_update_title);
		tv_content = (TextView) findViewById(R.id.umeng_update_content);
		btn_ok = (Button) findViewById(R.id.umeng_update_id_ok);
		btn_cancel = (Button) findViewById(R.id.umeng_update_id_cancel);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		tv_content.setText(mMessage);
		// A null or empty title keeps the text set in the layout.
		if (!TextUtils.isEmpty(mTitle)) {
			tv_title.setText(mTitle);
		}
		// Back can close the dialog without calling the listener, because only button clicks reach
		// onClick.
		setCancelable(true);
	}
}
