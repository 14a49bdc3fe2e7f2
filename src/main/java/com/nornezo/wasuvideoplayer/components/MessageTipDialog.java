/*
 * Buttonless dialog that shows a message and an optional title. Because it is cancelable, the user
 * closes it by cancelling, for example with Back.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.R;

public class MessageTipDialog extends Dialog {

	TextView tv_title;
	TextView tv_content;
	String mTitle;

	private String mMessage;

	public MessageTipDialog(Context context) {
		super(context);
	}

	/**
	 * Leaves mTitle null, so the layout's title stays.
	 */
	public MessageTipDialog(Context context, String message, int theme) {
		super(context, theme);
		mMessage = message;
	}

	public MessageTipDialog(Context context, String message, String title,
			int theme) {
		super(context, theme);
		mMessage = message;
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_tip_dialog);
		tv_title = (TextView) findViewById(R.id.umeng_update_id_title);
		tv_content = (TextView) findViewById(R.id.umeng_update_content);
		tv_content.setText(mMessage);
		// A null or empty title leaves the layout's own title text.
		if (!TextUtils.isEmpty(mTitle)) {
			tv_title.setText(mTitle);
		}
		
		setCancelable(true);
	}
}
