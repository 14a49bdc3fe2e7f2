/*
 * Gives screens that host support-library fragments the same panel wiring as RootActivity. They
 * are registered with PanelManage from onCreate to onDestroy, and resume and pause are reported to
 * MobclickAgent. Keys go to onPanelKeyDown first, and an unhandled Back goes to PanelManage. A
 * change to the key or lifecycle rules here must be mirrored in RootActivity, because the two
 * bases share no code.
 */
package com.nornezo.wasuvideoplayer;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.nornezo.wasuvideoplayer.panel.Panel;
import com.nornezo.wasuvideoplayer.panel.PanelManage;

/**
 * 面板FragmentActivity基类：创建时加入PanelManage的面板栈，销毁时移出；
 * 按键先交给onPanelKeyDown处理，未处理的返回键由PanelManage弹出当前面板
 */
public abstract class RootFragmentActivity extends FragmentActivity implements Panel {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PanelManage.getInstance().bindPanel(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, mirroring onCreate, where registration follows
		// super.
		PanelManage.getInstance().RemovePanel(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (onPanelKeyDown(keyCode, event)) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and passed to PanelManage rather than finishing the Activity
			// directly; other keys reach FragmentActivity's default.
			PanelManage.getInstance().PopView(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 面板自己的按键处理，返回true表示已处理
	 */
	protected abstract boolean onPanelKeyDown(int keyCode, KeyEvent event);

	@Override
	public Activity getActivity() {
		return this;
	}
}
