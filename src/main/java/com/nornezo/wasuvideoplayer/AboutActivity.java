/*
 * Shows the About screen as a panel. After xUtils injects the layout and views, onCreate writes
 * the app version with a "V" prefix and makes the back button pop the top panel through
 * PanelManage. It handles no keys of its own, leaving them to RootActivity.
 */
package com.nornezo.wasuvideoplayer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.Constants;

/**
 * 关于 / 商务合作页面
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends RootActivity {

	@ViewInject(R.id.btn_back)
	private Button btn_back = null;
	/**
	 * 版本号
	 */
	@ViewInject(R.id.tv_version)
	private TextView tv_version = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before ViewUtils.inject, which sets the content view from @ContentView; a
		// window feature cannot be requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);

		// Constants.versionName is filled by MyApplication.initDeviceInfo at startup; version 2.1
		// shows as "V2.1".
		tv_version.setText("V" + Constants.versionName);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		// False passes every key on to RootActivity, where Back pops this panel.
		return false;
	}

	@Override
	public int getPanelID() {
		return 27;
	}
}
