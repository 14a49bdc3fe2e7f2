/*
 * Shows a non-cancelable dialog with the result of a VIP claim, using a result code and a package
 * title passed to the constructor. onCreate compares the code with "FAIL" and "FINISH" to pick the
 * image, heading and detail text. On the non-failure paths it builds the detail text from the user
 * name and email stored in SharedPreferencesUtils. Clicking OK reports back through
 * OnMessageListener and then dismisses the dialog.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;

public class VipMessageDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Only the five-argument constructor sets this; the single-Context constructor leaves it null.
	 */
	private OnMessageListener mListener;
	/**
	 * Result code read in onCreate; anything other than "FAIL" or "FINISH", including null, falls
	 * to the last branch.
	 */
	private String mMessage;
	private String mVipTitle;

    public VipMessageDialog(Context context) {
		super(context);
	}

	public VipMessageDialog(Context context, OnMessageListener listener, final String text, final String viptitle, int theme) {
		super(context, theme);
		mListener = listener;
		this.mMessage = text;
		this.mVipTitle = viptitle;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// OK reports ("OK", 1) and the cancel id reports ("CANCEL", 0), but onCreate attaches this
		// listener only to the OK button.
		case R.id.umeng_update_id_ok:
			mListener.onMessage("OK", 1);
			break;
		case R.id.umeng_update_id_cancel:
			mListener.onMessage("CANCEL", 0);
			break;
		default:
			break;
		}
		// Runs after any click, including ids not matched above.
		dismiss();
	}
	
	TextView tv_content;
	TextView textView;
	Button btn_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_message_dialog);
		
		tv_content = (TextView) findViewById(R.id.umeng_update_content);
		textView = (TextView) findViewById(R.id.textView);
		btn_ok = (Button) findViewById(R.id.umeng_update_id_ok);
		btn_ok.setOnClickListener(this);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		if ("FAIL".equals(mMessage)) {
			imageView.setBackgroundResource(R.drawable.vip_dialog_sad);
			tv_content.setText("领取失败");
			tv_content.setTextColor(getContext().getResources().getColor(R.color.dialog_title_color));
			textView.setText("");
		} else if ("FINISH".equals(mMessage)) {
			imageView.setBackgroundResource(R.drawable.vip_dialog_finish);
			tv_content.setText("已领取");
			String username = SharedPreferencesUtils.getInstance().get("USERNAME");
			String email = SharedPreferencesUtils.getInstance().get("USEREMAIL");	
			// The shown default password is the last eight characters of the stored user name, so
			// "user12345678" gives "12345678". A missing name or one shorter than eight characters
			// leaves textView with its layout text.
			if (username !=null && username.length() >= 8) {
				String password = username.substring(username.length()-8);
				String userInfo = "用  户  名:  "+email+"\n"
						   + "默认密码:  "+ password + "\n\n"
						   + "VIP包名称:  "+ mVipTitle;
				textView.setText(userInfo);
			}
		} else {
			String username = SharedPreferencesUtils.getInstance().get("USERNAME");
			String email = SharedPreferencesUtils.getInstance().get("USEREMAIL");
			if (username !=null && username.length() >= 8) {
				String password = username.substring(username.length()-8);
				String userInfo = "用  户  名:  "+email+"\n"
						   + "默认密码:  "+ password + "\n\n"
						   + "VIP包名称:  "+ mVipTitle;
				textView.setText(userInfo);
			}
		}
		// Stops the back key and outside touches from closing the dialog.
		setCancelable(false);
	}

	/**
	 * 用于回调
	 */
	public interface OnMessageListener {

		void onMessage(final String tip, final int clickTag);
	}
	
}
