/*
 * Keeps the app's open screens as a list of Panel objects and moves between them by panel id. The
 * last bound entry counts as the current screen. Push methods resolve an id to a class name, build
 * an explicit intent from the top activity and start it. Pop methods finish the top activity and
 * drop it, and ReplaceView empties the list. RequestExit implements press-twice-to-exit within 2
 * seconds. On the second press it may offer an install dialog at most once per 24 hours, and
 * otherwise exitApp stops services and kills the process.
 */
package com.nornezo.wasuvideoplayer.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.nornezo.sdk.models.item.AppDownloadItem;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.components.ExitDialog;
import com.nornezo.wasuvideoplayer.utils.ApkController;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.ObjectUtils;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.Util;
import com.nornezo.wasuvideoplayer.utils.assets_download.DownloadService;
import com.yunfan.net.Yfnet;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PanelManage
{

	public static final String Bundle_Key = "finishdata";
	private static PanelManage panelmgr = null;
	/**
	 * Set by RequestExit just before the dialog is shown, and read by mMessageListener when the
	 * user chooses to install.
	 */
	AppDownloadItem mDownloadApp=null;
	/**
	 * True during the 2-second window after a first back press. A TimerTask clears it on the Timer
	 * thread.
	 */
	private boolean isExiting = false;
	private Timer exitTimer = null;
	private TimerTask task = null;
	/**
	 * Kept in bind order, so the element at size-1 is the top screen. Most navigation methods
	 * index it without a size check and throw on an empty list.
	 */
	private ArrayList<Panel> panelcontext = null;
	/**
	 * GetClassName returns the first entry whose id matches, so when an id appears twice only the
	 * earlier entry is used.
	 */
	private PanelInfo[] panelInfolist = {
			new PanelInfo(PanelInfo.ID_Main, "com.nornezo.wasuvideoplayer.TabActivity"),
			new PanelInfo(PanelInfo.ID_History, "com.nornezo.wasuvideoplayer.HistoryActivity"),
			new PanelInfo(PanelInfo.ID_TvDetail, "com.nornezo.wasuvideoplayer.TVDetailActivity"),
			new PanelInfo(PanelInfo.ID_Web, "com.nornezo.wasuvideoplayer.WebActivity"),
			new PanelInfo(PanelInfo.ID_Search, "com.nornezo.wasuvideoplayer.ContentSearchActivity"),
			new PanelInfo(PanelInfo.ID_SearchMore, "com.nornezo.wasuvideoplayer.SearchMoreActivity"),
			new PanelInfo(PanelInfo.ID_LocalMore, "com.nornezo.wasuvideoplayer.LocalMoreActivity"),
			new PanelInfo(PanelInfo.ID_Tvdownload, "com.nornezo.wasuvideoplayer.TVDownloadActivity"),
			new PanelInfo(PanelInfo.ID_VarietyDownload, "com.nornezo.wasuvideoplayer.VarietyDownloadActivity"),
			new PanelInfo(PanelInfo.ID_PlayHistory, "com.nornezo.wasuvideoplayer.PlayHistoryActivity"),
			new PanelInfo(PanelInfo.ID_Local, "com.nornezo.wasuvideoplayer.LocalActivity"),
			new PanelInfo(PanelInfo.ID_Download_Local, "com.nornezo.wasuvideoplayer.DownloadOperationTabActivity"),
			new PanelInfo(PanelInfo.ID_Download_Sub_Local, "com.nornezo.wasuvideoplayer.DownloadSubTabActivity"),

			new PanelInfo(PanelInfo.ID_Player, "com.nornezo.wasuvideoplayer.WasuDetailPlayerActivity"),
			new PanelInfo(PanelInfo.ID_SETTING, "com.nornezo.wasuvideoplayer.SettingActivity"),
			new PanelInfo(PanelInfo.ID_ABOUT, "com.nornezo.wasuvideoplayer.AboutActivity"),
			new PanelInfo(PanelInfo.ID_LOGIN, "com.nornezo.wasuvideoplayer.LoginActivity"),
			new PanelInfo(PanelInfo.ID_AssertList, "com.nornezo.wasuvideoplayer.AssertListActivity"),
			new PanelInfo(PanelInfo.ID_USERLOGIN, "com.nornezo.wasuvideoplayer.LoginUserActivity"),
			new PanelInfo(PanelInfo.ID_Feedback, "com.nornezo.wasuvideoplayer.FeedbackActivity"),
			new PanelInfo(PanelInfo.ID_USERREGIST, "com.nornezo.wasuvideoplayer.LoginRegistActivity"),
			new PanelInfo(PanelInfo.ID_USERREGIST, "com.nornezo.wasuvideoplayer.LoginRegistActivity"),
			new PanelInfo(PanelInfo.ID_VIP_PRODUCT,"com.nornezo.wasuvideoplayer.VipProductsActivity"),
			new PanelInfo(PanelInfo.ID_VIP_ACTIVATE_CODE, "com.nornezo.wasuvideoplayer.VipActivateCodeActivity"),
	};

	/**
	 * Only getInstance creates the shared instance.
	 */
	protected PanelManage()
	{
		panelcontext = new ArrayList<Panel>();
	}

	/**
	 * Linear scan of the table. An unknown id gives "", which every navigation method treats as
	 * "do nothing" through its length() > 0 check.
	 */
	private String GetClassName(int panelid)
	{
		for (PanelInfo item : panelInfolist)
		{
			if (item.panelid == panelid)
			{
				return item.panelname;
			}
		}
		return "";
	}

	/**
	 * Returns the earliest bound panel with this id, or null when none is bound.
	 */
	public Panel getPanel(int panelid)
	{
		for (Panel p : panelcontext)
		{
			if (p.getPanelID() == panelid)
			{
				return p;
			}
		}
		return null;
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two managers.
	 */
	public synchronized static PanelManage getInstance()
	{
		if (panelmgr == null)
		{
			panelmgr = new PanelManage();
		}
		return panelmgr;
	}
	
	/**
	 * Returns null on an empty list, which callers such as exitApp do not check.
	 */
	public Activity getLastWyActivity()
	{
		if (panelcontext.size() >= 1)
		{
			return panelcontext.get(panelcontext.size() - 1).getActivity();
		}
		else
		{
			return null;
		}
	}
	
	
	
	/**
	 * Requires at least one bound panel. The list is cleared before the new activity starts, so
	 * only the current activity is finished and any earlier ones stay open but are no longer
	 * tracked.
	 */
	public void ReplaceView(int panelid, Bundle bundle)
	{
		String classname = GetClassName(panelid);
		if (classname.length() > 0)
		{
			Activity curActivity = (Activity) panelcontext.get(panelcontext.size() - 1).getActivity();
			Intent intent = new Intent();
			try
			{
				// A failed class lookup is only logged. Execution goes on with the intent as
				// built.
				intent.setClass(curActivity, Class.forName(GetClassName(panelid)));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (bundle != null)
			{
				intent.putExtras(bundle);
			}
			panelcontext.clear();
			curActivity.startActivity(intent);
			// The transition is applied right after startActivity, which is when Android honours
			// overridePendingTransition.
			overridePendingTransition(curActivity, R.anim.push_left_in, R.anim.push_left_out);
			curActivity.finish();
		}
	}

	
	
	/**
	 * The only push that tolerates an empty list. In that case it returns without navigating.
	 */
	public void PushView(int panelid, Bundle bundle)
	{
		String classname = GetClassName(panelid);
		if (classname.length() > 0)
		{

			// The clamp maps -1 (empty list) to 0, but the size check below still skips the empty
			// case. With 3 panels, index is 2.
			int index = panelcontext.size() - 1;
			if(index<=0){
				index=0;
			}
			if(panelcontext.size()>0){
				Activity curActivity = (Activity) panelcontext.get(index).getActivity();
				Intent intent = new Intent();
				try
				{
					intent.setClass(curActivity, Class.forName(GetClassName(panelid)));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (bundle != null)
				{
					intent.putExtras(bundle);
				}
				curActivity.startActivity(intent);
				overridePendingTransition(curActivity, R.anim.push_left_in, R.anim.push_left_out);
			}

		}
	}
	
	/**
	 * anim selects the enter/exit pair. A value not matched by the switch leaves the system
	 * default transition.
	 */
	public void PushView(int panelid, Bundle bundle, int anim)
    {

        String classname = GetClassName(panelid);
        if (classname.length() > 0)
        {
            Activity curActivity = (Activity) panelcontext.get(panelcontext.size() - 1).getActivity();


            Intent intent = new Intent();
            try
            {
                intent.setClass(curActivity, Class.forName(GetClassName(panelid)));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (bundle != null)
            {
                intent.putExtras(bundle);
            }
            curActivity.startActivity(intent);
            switch (anim)
            {
                case R.anim.push_left_in:
                	overridePendingTransition(curActivity, R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.anim.push_bottom_in:
                	overridePendingTransition(curActivity, R.anim.push_bottom_in, R.anim.push_bottom_out);
                    break;
                case R.anim.push_right_in:
                	overridePendingTransition(curActivity, R.anim.push_right_in, 0);
                    break;
                case R.anim.push_bottom_out:
                	overridePendingTransition(curActivity, R.anim.push_bottom_out, 0);
                	break;
            }
        }
    }
	
	
	/**
	 * Uses request code 0, so the result arrives in the top activity's onActivityResult with that
	 * code.
	 */
	public void PushViewForResult(int panelid, Bundle bundle)
	{
		String classname = GetClassName(panelid);
		if (classname.length() > 0)
		{
			Activity curActivity = (Activity) panelcontext.get(panelcontext.size() - 1).getActivity();
			Intent intent = new Intent();
			try
			{
				intent.setClass(curActivity, Class.forName(GetClassName(panelid)));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (bundle != null)
			{
				intent.putExtras(bundle);
			}
			curActivity.startActivityForResult(intent, 0);
			overridePendingTransition(curActivity, R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Returns to the earliest bound panel with this id by closing everything above it, or pushes a
	 * new screen when none is bound. If that panel is already on top, nothing happens.
	 */
	public void PushViewFromStack(int panelid, Bundle bundle)
	{
		int i = 0;
		Panel tp = null;
		for (i = 0; i < panelcontext.size(); i++)
		{
			tp = panelcontext.get(i);
			if (tp.getPanelID() == panelid)
			{
				break;
			}
			// Cleared on every miss, so tp is null after the loop only when no id matched.
			tp = null;
		}
		if (tp == null)
		{
			PushView(panelid, bundle);
		}
		else
		{
			if (i >= 0 && i < panelcontext.size() - 1)
			{
				// Example: 5 panels with a match at i=1. j runs 4 and 3, leaving 3 panels. The
				// panel at index 2 is then finished below, exposing index 1.
				for (int j = panelcontext.size() - 1; j > i + 1; j--)
				{
					panelcontext.get(j).getActivity().finish();
					panelcontext.remove(j);
				}
				Activity curActivity = (Activity) getLastWyActivity();
				if (bundle != null)
				{
					Intent intent = new Intent();
					intent.putExtras(bundle);
					// Result code 0 is Activity.RESULT_CANCELED. The PopView(Bundle) overload uses
					// -1 (RESULT_OK) instead, so receivers must check the code each caller uses.
					curActivity.setResult(0, intent);
				}
				curActivity.finish();

				overridePendingTransition(curActivity, R.anim.push_left_in, R.anim.push_left_out);
				// Removal is by object, so it only matches when the activity itself is the bound
				// Panel instance.
				panelcontext.remove(curActivity);
			}
		}
	}

	public void RequestExit()
	{
		if (exitTimer == null)
		{
			exitTimer = new Timer();
		}

		// First press: show the hint and open a 2000 ms window. A second press inside that window
		// takes the else branch.
		if (!isExiting)
		{
			isExiting = true;
			ShowMessage.TostMsg("再按一次退出");
			task = new TimerTask()
			{
				@Override
				public void run()
				{
					isExiting = false;
				}
			};
			try
			{
				exitTimer.schedule(task, 2000);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			String strLastTipTime = SharedPreferencesUtils.getInstance().get("LastTipTime");
			if (!TextUtils.isEmpty(strLastTipTime))
			{
				// Defaults to now, so an unparsable stamp fails the 24-hour test below and the app
				// simply exits.
				long lastUpdateTime = System.currentTimeMillis();
				try
				{
					lastUpdateTime = Long.parseLong(strLastTipTime);
				}
				catch (NumberFormatException e)
				{
				}

				// A stamp of 0 or below is reset to the current time without showing a dialog.
				if (lastUpdateTime > 0)
				{
					// 24*60*60*1000 = 86,400,000 ms fits in an int and is widened when added to
					// the long.
					if (lastUpdateTime + 24 * 60 * 60 * 1000 < System.currentTimeMillis())
					{

						// The stamp is written before any dialog is shown, so the offer appears at
						// most once per 24 hours, even if the user then exits.
						SharedPreferencesUtils.getInstance().put("LastTipTime", System.currentTimeMillis() + "");
						//检查是否有外部app
						String filter_apps = OnlineConfigAgent.getInstance().getConfigParams(getLastWyActivity(), "ANDROID_APPS_DOWNLOAD");
						if (!TextUtils.isEmpty(filter_apps))
						{
							Gson gson = new Gson();
							Type listType = new TypeToken<List<AppDownloadItem>>()
							{
							}.getType();
							List<AppDownloadItem> apps = gson.fromJson(filter_apps, listType);
							if (apps != null && apps.size() > 0)
							{
								List<AppDownloadItem> appslist = ObjectUtils.randomList(apps);
								for (AppDownloadItem item : appslist)
								{

									// The saved file name is the last URL segment: a url ending in
									// "x/app.apk" maps to Constants.mAppDir + "app.apk".
									String savePath = Constants.mAppDir + item.app_url.substring(item.app_url.lastIndexOf("/") + 1);
									File file = new File(savePath);
									// Only apps whose file is already saved and that are not yet
									// installed are offered. The first such app shows the dialog.
									if (file.exists())
									{
										if (Util.isAppInstalled(MyApplication.context, item.app_package))
										{

										}
										else
										{
											mDownloadApp=item;
											ShowMessage.hideTost();
											ExitDialog dialog = new ExitDialog(getLastWyActivity(), mMessageListener, item.app_name, item.app_desc, R.style.AlertDialog);
											dialog.show();
											// Returning here skips exitApp. Whether the app exits
											// then depends on the dialog listener.
											return;
										}
									}
								}

							}
						}

					}
				}
				else
				{
					SharedPreferencesUtils.getInstance().put("LastTipTime", System.currentTimeMillis() + "");
				}
			}
			else
			{
				SharedPreferencesUtils.getInstance().put("LastTipTime", System.currentTimeMillis() + "");
			}

			// Reached on every second-press path that did not show the dialog.
			exitApp();
		}

	}
	/**
	 * what == 0 installs the remembered app and records an "InstallApp" analytics event without
	 * exiting. Any other value exits.
	 */
	ExitDialog.OnExitListener mMessageListener=new ExitDialog.OnExitListener(){
		
		@Override
		public void onMessage(String msg, int what) {
			if (what == 0) {
				if(mDownloadApp!=null){
					String savePath = Constants.mAppDir + mDownloadApp.app_url.substring(mDownloadApp.app_url.lastIndexOf("/") + 1);
					File file = new File(savePath);
					ApkController.install(savePath, MyApplication.context);
					HashMap<String,String> hash=new HashMap<String, String>();
					hash.put("name",mDownloadApp.app_name);
					hash.put("url",mDownloadApp.app_url);
					MobclickAgent.onEvent(MyApplication.context,"InstallApp",hash);
				}
			}else{
				exitApp();
			}
		}
	};

	/**
	 * Cleanup failures are only logged, so finishing the activity and killing the process still
	 * happen. Requires a bound panel, or curActivity is null.
	 */
	private void exitApp(){
		try
		{
			Yfnet.Clear();
			Intent download_service = new Intent(MyApplication.context,DownloadService.class);
			MyApplication.context.stopService(download_service);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		Constants.isAppOpening = false;
		android.app.Activity curActivity = (android.app.Activity) getLastWyActivity();
		curActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * With 2 or more panels it pops the top one. With a single Main panel it requests exit. With a
	 * single other panel it opens Main first and then closes the current one. With an empty list
	 * it calls PushView, which does nothing then.
	 */
	public void PopView(Bundle bundle,int anim)
	{
		if (panelcontext.size() >= 2)
		{
			Activity curActivity = (Activity) panelcontext.get(panelcontext.size() - 1).getActivity();
			if (bundle != null)
			{
				Intent intent = new Intent();
				intent.putExtras(bundle);
				curActivity.setResult(0, intent);
			}
			panelcontext.remove(curActivity);
			curActivity.finish();
			// Only these two anim values override the transition. Any other value keeps the
			// default.
			switch (anim)
			{
				case R.anim.push_left_in:
					overridePendingTransition(curActivity, R.anim.push_left_in, R.anim.push_left_out);
					break;
				case R.anim.push_bottom_in:
					overridePendingTransition(curActivity, R.anim.push_bottom_in, R.anim.push_bottom_out);
					break;
			}
		}
		else if (panelcontext.size() == 1)
		{
			if (panelcontext.get(0).getPanelID() == PanelInfo.ID_Main)
			{
				RequestExit();
			}
			else
			{
				// Main is started from the current activity before that activity is finished,
				// because PushView needs a live activity to start from.
				PushView(PanelInfo.ID_Main, bundle);
				Activity curActivity = (Activity) panelcontext.get(0).getActivity();
				curActivity.finish();
				
				panelcontext.remove(curActivity);
			}
		}
		else
		{
			PushView(PanelInfo.ID_Main, bundle);
		}
	}
	
	/**
	 * Same branching as PopView(Bundle, int), but it returns RESULT_OK (-1) and always uses the
	 * right-slide transition.
	 */
	public void PopView(Bundle bundle)
	{
		if (panelcontext.size() >= 2)
		{
			Activity curActivity = (Activity) panelcontext.get(panelcontext.size() - 1).getActivity();
			if (bundle != null)
			{
				Intent intent = new Intent();
				intent.putExtras(bundle);
				curActivity.setResult(-1, intent);

			}
			curActivity.finish();
			panelcontext.remove(curActivity);
			overridePendingTransition(curActivity, R.anim.push_right_in, R.anim.push_right_out3);
		}
		else if (panelcontext.size() == 1)
		{
			if (panelcontext.get(0).getPanelID() == PanelInfo.ID_Main)
			{
				RequestExit();
			}
			else
			{
				PushView(PanelInfo.ID_Main, bundle);
				Activity curActivity = (Activity) panelcontext.get(0).getActivity();
				curActivity.finish();
				
				panelcontext.remove(curActivity);
			}
		}
		else
		{
			PushView(PanelInfo.ID_Main, bundle);
		}
	}
	
	/**
	 *
	 * @param activity
	 * @param inanimid
	 * @param outanimid 过度动画，0标识无动画
	 */
	private void overridePendingTransition(Activity activity,int inanimid,int outanimid){
		// getMethod also finds the public method inherited from Activity. Any lookup or invoke
		// failure is only logged.
		try
		{
			Class activityClass = activity.getClass();
			Method method = activityClass.getMethod("overridePendingTransition", int.class, int.class);
			method.invoke(activity, inanimid, outanimid);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Appends the panel as the new top. A panel already in the list (by equals) is not added
	 * twice.
	 */
	public void bindPanel(Panel panel)
	{
		if (!panelcontext.contains(panel))
		{
			panelcontext.add(panel);
		}
	}

	/**
	 * Ignores null and unbound panels. Otherwise it unbinds the panel and finishes its activity.
	 */
	public void RemovePanel(Panel panel)
	{
		if (panel != null)
		{
			if (panelcontext.contains(panel))
			{
				panelcontext.remove(panel);
				panel.getActivity().finish();
			}
		}
	}
}
