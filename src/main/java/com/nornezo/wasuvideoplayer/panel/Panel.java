/*
 * Lets PanelManage reach a screen's activity and its numeric panel id.
 */
package com.nornezo.wasuvideoplayer.panel;

import android.app.Activity;

public interface Panel
{
	public Activity getActivity();

	public int getPanelID();
}
