/*
 * Pairs a numeric panel id with the fully qualified class name of the activity for that screen.
 * PanelManage keeps a table of these pairs and resolves ids through it.
 */
package com.nornezo.wasuvideoplayer.panel;

public class PanelInfo
{
	/**
	 * Compared against the id that Panel.getPanelID returns and against the id passed to
	 * PanelManage's navigation calls.
	 */
	public int panelid;
	/**
	 * Passed to Class.forName when PanelManage builds an explicit intent, so it must be the exact
	 * fully qualified class name.
	 */
	public String panelname;
	public static final int ID_Main = 1;
	public static final int ID_Search = 16;
	public static final int ID_SearchMore = 17;
	public static final int ID_LocalMore = 18;
	public static final int ID_Tvdownload = 19;
	public static final int ID_Download_Local=32;
	public static final int ID_Download_Sub_Local=33;
	public static final int ID_History = 4;
	public static final int ID_PlayHistory = 23;
	public static final int ID_TvDetail = 5;
	public static final int ID_Local = 24;
	public static final int ID_Player = 25;
	public static final int ID_SETTING = 26;
	public static final int ID_ABOUT = 27;
	public static final int ID_LOGIN = 28;
	public static final int ID_AssertList = 29;
	public static final int ID_USERLOGIN = 30;
	public static final int ID_USERREGIST = 31;
	public static final int ID_Web = 15;	//浏览器
	public static final int ID_VarietyDownload=22;
	public static final int ID_Feedback = 34;
	public static final int ID_VIP_PRODUCT = 35;
	public static final int ID_VIP_ACTIVATE_CODE = 36;

	public PanelInfo(int panelid, String panelname)
	{
		super();
		this.panelid = panelid;
		this.panelname = panelname;
	}

}
