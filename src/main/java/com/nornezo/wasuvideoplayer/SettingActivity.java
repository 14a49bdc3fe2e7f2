/*
 * Builds the settings screen as a panel. onCreate binds the annotated views, reads stored
 * preferences to draw each switch and storage check mark, and wires click handlers that write
 * those preferences back. Download state is shared through SharedPreferencesUtils keys such as
 * DOWNLOAD_PATH and isSwitchOn, and through static Constants flags. When the switch is turned off
 * on a non-wifi network, pauseStoreSub runs on a worker thread: it pauses active downloads
 * recorded in the database and stops DownloadService, posting its dialog work to the main-thread
 * handler. Logout sends an async request and clears the stored user keys at the same moment.
 */
package com.nornezo.wasuvideoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lotuseed.android.Lotuseed;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengUpdateAgent;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.https.HttpHelper;
import com.nornezo.sdk.models.req.RequestBean;
import com.nornezo.sdk.models.req.RequestContent;
import com.nornezo.sdk.models.req.user.UserLoginReq;
import com.nornezo.sdk.models.resp.ResponseBean;
import com.nornezo.sdk.models.resp.ResponseBody;
import com.nornezo.sdk.utils.LogUtil;
import com.nornezo.wasuvideoplayer.components.MyProgressDialog;
import com.nornezo.wasuvideoplayer.model.DownloadStoreDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.AndroidDevices;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.DataCleanManager;
import com.nornezo.wasuvideoplayer.utils.DiskCacheHelper;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;
import com.nornezo.wasuvideoplayer.utils.StorageUtil;
import com.nornezo.wasuvideoplayer.utils.Tools;
import com.nornezo.wasuvideoplayer.utils.assets_download.DownloadService;
import com.nornezo.wasuvideoplayer.utils.assets_download.DownloadTask;
import com.nornezo.wasuvideoplayer.utils.assets_download.ExecutorPoolUtils;
import com.nornezo.wasuvideoplayer.utils.assets_download.FileDownloader;
import com.nornezo.wasuvideoplayer.utils.net.TANetWorkUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends RootActivity {

	@ViewInject(R.id.layoutAbout)
	RelativeLayout layoutAbout = null;
    @ViewInject(R.id.layoutCheckVersion)
    RelativeLayout layoutCheckVersion = null;
	@ViewInject(R.id.layout_cache_clear)
	RelativeLayout layoutCacheClear = null;
	@ViewInject(R.id.layoutLogout)
	RelativeLayout layoutLogout = null;

	@ViewInject(R.id.cache_size)
	private TextView cacheSize = null;

	@ViewInject(R.id.setting_switch)
	private ImageView setting_switch = null;

	@ViewInject(R.id.appx_banner_container)
	private RelativeLayout appx_banner_container  = null;
	@ViewInject(R.id.version_text)
	private TextView version = null;

	@ViewInject(R.id.btn_back)
	Button btn_back;
	@ViewInject(R.id.tv_top_name)
	TextView tv_top_name;
	@ViewInject(R.id.txt_storage)
	TextView txt_storage;
	@ViewInject(R.id.txt_extend_storage)
	TextView txt_extend_storage;
	@ViewInject(R.id.txt_logout)
	TextView txt_logout;
	@ViewInject(R.id.layoutExtendStorage)
	RelativeLayout layoutExtendStorage;

	@ViewInject(R.id.layoutStorage)
	RelativeLayout layoutStorage;

	@ViewInject(R.id.imgv_storage_check)
	ImageView imgv_storage_check;

	@ViewInject(R.id.imgv_sdcard_check)
	ImageView imgv_sdcard_check;
	//扩展存储路径，点击扩展存储时使用
	static String mExtendStoragePath;
    /**
     * Created while the activity is being constructed, so it is bound to the main thread.
     * pauseStoreSub runs on a pool thread and relies on it to show and close the progress dialog.
     */
    private Handler handler = new Handler();

	@ViewInject(R.id.player_continue_switch)
	ImageView player_continue_switch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Fills every @ViewInject field from the layout set just above. All the listener setup
		// below would fail with null views if this ran later.
		ViewUtils.inject(this);
		StatisticsTools.sendPgy(this);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PanelManage.getInstance().PopView(null);
				
			}
		});
		//点击清理缓存按钮后，执行清理缓存操作
		layoutCacheClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//外部缓存目录清理
				try {
					// getExternalCacheDir returns null when external storage is unavailable. The
					// catch swallows that and any delete failure, so the remaining cache cleanup
					// still runs.
					File cacheFile = getExternalCacheDir();
					cacheFile.delete();
				} catch (Exception e) {

				}
				
				DataCleanManager.clearAllCache(getApplicationContext());
				try {
					DiskCacheHelper.getInstatnce(getApplicationContext()).cleanData();
				} catch (IOException e) {
					e.printStackTrace();
				}
				ShowMessage.TostMsg("清除成功");
			}
		});
		// The switch state is kept as a string: "1" means on, while a missing or empty value means
		// off.
		String switchType = SharedPreferencesUtils.getInstance().get("isSwitchOn");

		if(switchType == null || switchType.equals("")){
			Constants.isSwitchOn = false;
			setting_switch.setBackgroundResource(R.drawable.setting_switch_off);
		}else{
			Constants.isSwitchOn = true;
			setting_switch.setBackgroundResource(R.drawable.setting_switch_on);
		}
		
		setting_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(Constants.isSwitchOn){
					// Turning off stores the empty string, which the null-or-empty check above
					// reads back as off on the next launch.
					SharedPreferencesUtils.getInstance().put("isSwitchOn", "");
					Constants.isSwitchOn = false;
					setting_switch.setBackgroundResource(R.drawable.setting_switch_off);
					
					//添加非wifi环境暂停下载
					TANetWorkUtil.netType type = TANetWorkUtil.getAPNType(getBaseContext());
					// Pausing only happens when the device is not on wifi at the moment the switch
					// is turned off. On wifi, downloads keep running.
					if(type != TANetWorkUtil.netType.wifi && !Constants.isSwitchOn){
						// pauseStoreSub does blocking database queries, so it goes to the pool
						// rather than the click thread.
						ExecutorPoolUtils.cashedExecute(new Runnable() {
							
							@Override
							public void run() {
								pauseStoreSub();
							}
						});
					}
				}else{
					SharedPreferencesUtils.getInstance().put("isSwitchOn", "1");
					Constants.isSwitchOn = true;
					// Clears the pause flag that pauseStoreSub sets, so downloads may run again
					// once mobile data is allowed.
					Constants.should_pause = false;
					setting_switch.setBackgroundResource(R.drawable.setting_switch_on);
				}
				
			}
		});

		List<String> storageList = AndroidDevices.getStorageDirectories();

		File sdcardDir = Environment.getExternalStorageDirectory();
		// The first entry of the device storage list takes priority. External storage is only the
		// fallback when that list is null or empty.
		if(storageList != null && storageList.size()>0){
			sdcardDir = new File(storageList.get(0));
		}
		// Shown as free over total, e.g. "1.2 GB/16 GB" as formatted by readableFileSize.
		txt_storage.setText(StorageUtil.readableFileSize(sdcardDir.getFreeSpace())  + "/"
				+ StorageUtil.readableFileSize(sdcardDir.getTotalSpace()));
		//设置点击事件
		layoutStorage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				imgv_sdcard_check.setVisibility(View.GONE);
				imgv_storage_check.setVisibility(View.VISIBLE);
				// Fixed internal download folder, stored with a trailing slash so file names can
				// be appended directly.
				String path = Environment.getExternalStorageDirectory().toString() + "/wasu/download/";
				SharedPreferencesUtils.getInstance().put("DOWNLOAD_PATH", path);

			}
		});
		String defaultPath =SharedPreferencesUtils.getInstance().get("DOWNLOAD_PATH");
		// A substring test: the internal check mark shows whenever the saved download path
		// contains the storage root's absolute path.
		if(defaultPath.contains(sdcardDir.getAbsolutePath())){
			imgv_storage_check.setVisibility(View.VISIBLE);
		}

		///////////continue/////////////
		boolean switchPlayerContinue = (Boolean) SharedPreferencesUtils.getInstance().get("isSwitchPlayerContinue",false);
		if(switchPlayerContinue){
			player_continue_switch.setBackgroundResource(R.drawable.setting_switch_on);
		}else{
			player_continue_switch.setBackgroundResource(R.drawable.setting_switch_off);
		}
		
		player_continue_switch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-reads the stored value on each click, so the toggle follows the saved state
				// rather than the drawable currently shown.
				boolean switchPlayerContinue = (Boolean) SharedPreferencesUtils.getInstance().get("isSwitchPlayerContinue",false);
				if(!switchPlayerContinue){
					switchPlayerContinue = true;
				}else{
					switchPlayerContinue = false;
				}
				SharedPreferencesUtils.getInstance().put("isSwitchPlayerContinue", switchPlayerContinue);
				if(switchPlayerContinue){
					player_continue_switch.setBackgroundResource(R.drawable.setting_switch_on);
				}else{
					player_continue_switch.setBackgroundResource(R.drawable.setting_switch_off);
				}
				
			}
		});

		List<String> sdcardList = AndroidDevices.getExtendDirectories();
		if(sdcardList != null && sdcardList.size() > 0) {
			File sdFile = null;
			// Each pass overwrites mExtendStoragePath and the label, so only the last extended
			// directory in the list is shown and used on click.
			for (String dirPath : sdcardList) {
				sdFile = new File(dirPath);
				mExtendStoragePath = dirPath;
				String storageSize = StorageUtil.readableFileSize(sdFile.getFreeSpace()) + "/"
						+ StorageUtil.readableFileSize(StorageUtil.getStoreSize(sdFile));
				txt_extend_storage.setText(storageSize);
			}
			// sdFile is the last directory from the loop, matched against the saved path the same
			// way as internal storage.
			if(sdFile != null) {
				if (defaultPath.contains(sdFile.getAbsolutePath())) {
					imgv_sdcard_check.setVisibility(View.VISIBLE);
				}
			}
			layoutExtendStorage.setVisibility(View.VISIBLE);
		}else{
			layoutExtendStorage.setVisibility(View.GONE);
		}
		
		layoutExtendStorage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				imgv_sdcard_check.setVisibility(View.VISIBLE);
				imgv_storage_check.setVisibility(View.GONE);
				// Downloads on extended storage go under the app's own Android/data folder on that
				// volume.
				String path = mExtendStoragePath+"/Android/data/com.nornezo.wasuvideoplayer/wasu";

				File downDirectory = new File(path);
				if (!downDirectory.exists() && !downDirectory.isDirectory()){
					// mkdir creates one level only, so the wasu folder is made first and the
					// download folder inside it next.
					downDirectory.mkdir();
				}
				path +="/download";
				File downDirectory1 = new File(path);
				if (!downDirectory1.exists() && !downDirectory1.isDirectory()){
					downDirectory1.mkdir();
				}
				// The trailing slash matches the format of the internal path written by
				// layoutStorage.
				path+="/";

				SharedPreferencesUtils.getInstance().put("DOWNLOAD_PATH", path);
			}
		});


		layoutAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PanelManage.getInstance().PushView(27, null);
			}
		});
		// The listener is attached, but the row is hidden straight away, so it cannot be tapped on
		// this screen.
		layoutAbout.setVisibility(View.GONE);

        layoutCheckVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 如果umeng在线参数UM_UPDATE的值为TRUE，则使用umeng更新检测升级

                String um_update = OnlineConfigAgent.getInstance().getConfigParams(
                        getActivity(), "UM_UPDATE");
                // Writing the literal first keeps the comparison safe when the online parameter is
                // missing and null comes back. Any value except exactly "TRUE" takes the else
                // branch.
                if ("TRUE".equals(um_update)) {
                    // umeng更新检测升级
                    UmengUpdateAgent.forceUpdate(getActivity());
                } else {
                    // Lotuseed更新检测升级
                    Lotuseed.tryUpdateManual();
                }

            }
        });

        layoutLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = SharedPreferencesUtils.getInstance().get("USERID");
                if(Tools.isLogin()) {

                    // loginOut only starts the asynchronous request. The stored user keys below
                    // are removed at once, whatever the server replies.
                    loginOut(userId);

                    //注销后删除userId
                    SharedPreferencesUtils.getInstance().remove("USERID");
                    SharedPreferencesUtils.getInstance().remove("USEREMAIL");
                    SharedPreferencesUtils.getInstance().remove("USERNAME");
                    SharedPreferencesUtils.getInstance().remove("VIP_DAYS");
                    SharedPreferencesUtils.getInstance().remove("ISGETVIP");
                    SharedPreferencesUtils.getInstance().remove("VIP_STATUS");
                    txt_logout.setText("登录");
                }else{
                    PanelManage.getInstance().PushView(30, null);
                }
            }
        });


        String StrVersion = "华数TV" +"    V"+ Constants.versionName;
        version.setText(StrVersion);
		tv_top_name.setText("设置");

	}

	@Override
	protected void onResume() {
		// Refreshed on every resume, so the label is right after returning from the login panel
		// pushed with id 30.
		if(!Tools.isLogin()){
			txt_logout.setText("登录");
		}else{
			txt_logout.setText("退出登录");
		}
		super.onResume();
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key code.
		return false;
	}

	@Override
	public int getPanelID() {
		// Fixed panel number for this screen. The about and login rows push panels 27 and 30.
		return 26;
	}

	/**
	 * 调用登出接口
	 * @param userId
	 */
	private void loginOut(String userId) {

		//设置数据
		RequestBean reqBean = new RequestBean();
		// The request is nested in three layers: UserLoginReq carries the user id, RequestContent
		// wraps it as the body, and RequestBean wraps that as the request.
		RequestContent<UserLoginReq> reqContent = new RequestContent<UserLoginReq>();
		UserLoginReq bodyBean = new UserLoginReq();
		bodyBean.user_id = userId;
		reqContent.setBody(bodyBean);
		reqBean.setRequest(reqContent);
		HttpDataClient.post("http://uc.example/member/index.php/App/Login/logout", getApplicationContext(),
				reqBean, logoutResponseHandler, true);

	}

	AsyncHttpResponseHandler logoutResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			// Shown with the application context rather than this activity. onFinish closes it.
			MyProgressDialog.display(MyApplication.context);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			if (responseBody != null) {
				Type type = new TypeToken<ResponseBean<ResponseBody>>() {
				}.getType();
				// Gson's TypeToken keeps the generic ResponseBean<ResponseBody> type so the body
				// is parsed into the right class. A null result or empty response ends handling
				// silently.
				ResponseBean resp = (ResponseBean) HttpHelper
						.parseContent(getBaseContext(), responseBody, type, true);
				if (resp == null || resp.getResponse() == null) {
					return;
				} else {
					LogUtil.i("resp=" + resp.toString());
				}

			}
		}

		// Failures are ignored; onFinish still runs and closes the dialog.
		@Override
		public void onFailure(int statusCode, Header[] headers,
							  byte[] responseBody, Throwable error) {

		}

		@Override
		public void onRetry() {
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		}

		@Override
		public void onFinish() {
			MyProgressDialog.closeDialog();

		}
	};

	private void pauseStoreSub() {
		
		// Runs on a pool thread. Database reads happen here, and UI calls are handed to the
		// handler.
		DbUtils dbUtils = DataBaseHelper.getInstance(getActivity());
		handler.post(new Runnable() {

			@Override
			public void run() {
				MyProgressDialog.display(getActivity());
			}
		});
		List<DownloadStoreDO> storeDOs = null;
		List<DownloadingDO> downloadingDOs = null;
		List<DownloadStoreSubDO> ddsList = new ArrayList<DownloadStoreSubDO>();
		List<DownloadStoreSubDO> ddsubs = new ArrayList<DownloadStoreSubDO>();
		
		try {
			// A DbException leaves storeDOs or downloadingDOs null, and the null checks below then
			// skip the matching stages.
			storeDOs = dbUtils.findAll(Selector.from(DownloadStoreDO.class).orderBy("name"));
			downloadingDOs = dbUtils.findAll(Selector.from(DownloadingDO.class));

		} catch (DbException e) {
			e.printStackTrace();
		}
		if(storeDOs != null){
			for(DownloadStoreDO co : storeDOs){
				//判断是不是多集
				if(co.type.equals("2") || co.type.equals("3") || co.type.equals("4")){
                    // Types "2", "3" and "4" have several episodes. Their sub records point back
                    // to the program through pid equal to the store record's cid.
                    String mPid = co.cid;
                    //查询出该节目的所有未完成分集
                    try {
                        // Selects the program's episodes whose episode field is not the "download
                        // complete" marker, ordered by episode.
                        List<DownloadStoreSubDO> tempDdsList = dbUtils.findAll(Selector.from(DownloadStoreSubDO.class).orderBy("episode").
                                where("pid", "=", mPid).and("episode", "!=", "下载已完成"));

                        if (!tempDdsList.isEmpty()) {
                        	ddsList.addAll(tempDdsList);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
				}else{
					// Single items have no sub rows, so one is built from the store record, with
					// pid set to its own cid to match the multi-episode shape.
					DownloadStoreSubDO tempDds = new DownloadStoreSubDO();
					tempDds.cid = co.cid;
					tempDds.episode = co.episode;
					tempDds.name = co.name;
					tempDds.type = co.type;
					tempDds.url = co.url;
					tempDds.pic = co.pic;
					tempDds.pid = co.cid;
					ddsList.add(tempDds);
				}
			}
		}
		
		// Only entries that have a downloading record with the same cid and a state of
		// "downloading" or "waiting" are collected for pausing.
		if(!ddsList.isEmpty() && downloadingDOs != null){
			for(int i = 0; i < ddsList.size(); i++){
				
				DownloadStoreSubDO dss = ddsList.get(i);
				for(DownloadingDO d : downloadingDOs){
					if(d.cid.equals(ddsList.get(i).cid)){
						if(d.process.equals("下载中") || d.process.equals("等待中"))
						{						
							// Each match gets a new FileDownloader that targets the currently
							// saved DOWNLOAD_PATH, and it is attached to the entry so the pause
							// step can reach its URL.
							FileDownloader fd = new FileDownloader(MyApplication.context,dss.cid,dss.name,dss.url, 
									new File(SharedPreferencesUtils.getInstance().get("DOWNLOAD_PATH")),1);
							ddsList.get(i).fd = fd;
							// If several downloading records share a cid, the same entry is added
							// once per match.
							ddsubs.add(ddsList.get(i));
						}
					}
				}
				
			}
		}
		
		
		for(DownloadStoreSubDO dssub : ddsubs){
			 // Set inside the loop, so the global pause flag changes only when at least one active
			 // download was found.
			 Constants.should_pause = true;
			 dssub.episode="下载暂停";
			 // The in-memory state is marked paused, then the database row found by download URL
			 // is updated with pause state 1.
			 dssub.fd.pauseState = 0;
			 //修改数据库中的 状态为 下载暂停
             DownloadTask.getInstance(MyApplication.context).updatePauseState(dbUtils,1,dssub.fd.download_url);
		}

		// Runs even when nothing was paused: it closes the dialog and stops DownloadService on the
		// main thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				MyProgressDialog.closeDialog();
				Intent download_service = new Intent(MyApplication.context, DownloadService.class);
				MyApplication.context.stopService(download_service);
			}
		});


	}
}
