/*
 * Guide page whose button may start a background download through DownloadAppService, and then
 * sends message 99 to the handler it was given. A checkbox decides whether the download starts,
 * and its starting state depends on the Constants.wasu_channel value.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.TabActivity;
import com.nornezo.wasuvideoplayer.services.DownloadAppService;
import com.nornezo.wasuvideoplayer.utils.Constants;

public class GuideItemView extends LinearLayout {

	Button btnDownload;
	Activity mActivity;
	CheckBox cbDownload;
	Handler mHandler;

	public GuideItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * This constructor supplies the Activity and the Handler that the button's click notifies.
	 */
	public GuideItemView(Activity context, Handler handler) {
		super(context);
		mActivity = context;
		mHandler = handler;
		initView(context);
	}

	private void initView(Context context) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.guide_img3_layout,
				this, true);

		cbDownload = (CheckBox) convertView.findViewById(R.id.cbDownload);
		// For these channel values the box starts unchecked. For the next two it is also hidden,
		// so the download can't be chosen.
		if (Constants.wasu_channel == 10007 || Constants.wasu_channel == 10015) {
			cbDownload.setChecked(false);
		}
		if (Constants.wasu_channel == 10001 || Constants.wasu_channel == 10002) {
			cbDownload.setChecked(false);
			cbDownload.setVisibility(View.GONE);
		}

		btnDownload = (Button) convertView.findViewById(R.id.btnDownload);
		btnDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The service receives the address, a display name and an id in the URL, NAME and
				// NID extras, and it is started from the application context.
				if (cbDownload.isChecked()) {
					String appDownUrl = "http://downloads.example/game/51120171_17122_3.7.3.0.apk";

					Intent mIntent = new Intent(MyApplication.context, DownloadAppService.class);
					mIntent.putExtra("URL", appDownUrl);
					mIntent.putExtra("NAME", "华数游戏");
					mIntent.putExtra("NID", 1020);
					MyApplication.context.startService(mIntent);
					TabActivity.isUnicomRecommend = false;
				}

				// Sent whether or not the download started.
				mHandler.sendEmptyMessage(99);

			}
		});
	}

}
