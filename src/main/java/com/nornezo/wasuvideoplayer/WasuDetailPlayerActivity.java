/*
 * Runs a video detail screen: a portrait video pane sits above a swappable detail fragment, and
 * the screen can switch to a full-screen landscape player with swipe control of seek, volume and
 * brightness. initData turns deep-link data, push fields or intent extras into an asset and a
 * category, then starts asynchronous info requests. Their JSON handlers build the detail fragment,
 * derive mRealPlayUrl and post MSG_DELAYED_OPEN, so mRefreshHandler opens the stream through
 * openFileStr and playerStart. The shared CPlayer reports back through onEvent, and behaviour
 * decisions (stop, continue, pause, engine switch) pass through m_abManagerDelegate. Both routes
 * change m_PlayerState only through setPlayState, which keeps every bar view in step. VAST ads are
 * queued by initWasuAds; while one plays, a newly opened stream is paused until AdStopped resumes
 * it.
 */
package com.nornezo.wasuvideoplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.maihehd.sdk.vast.VASTView;
import com.maihehd.sdk.vast.VASTViewListener;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.visualon.OSMPPlayer.VOCommonPlayerHDMI;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerHDMIImpl;
import com.visualon.OSMPUtils.voSurfaceView;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.item.PlayUrlInfo;
import com.nornezo.sdk.utils.LogUtil;
import com.nornezo.wasuvideoplayer.components.MessageTipDialog;
import com.nornezo.wasuvideoplayer.components.MyProgressDialog;
import com.nornezo.wasuvideoplayer.components.OnRelatedClickListener;
import com.nornezo.wasuvideoplayer.components.PlayerBottomBarView;
import com.nornezo.wasuvideoplayer.components.PlayerCenterView;
import com.nornezo.wasuvideoplayer.components.PlayerGuideView;
import com.nornezo.wasuvideoplayer.components.PlayerLeftBarView;
import com.nornezo.wasuvideoplayer.components.PlayerRightBarView;
import com.nornezo.wasuvideoplayer.components.PlayerTopBarView;
import com.nornezo.wasuvideoplayer.components.PlayerVipLoginView;
import com.nornezo.wasuvideoplayer.config.ADWasuConstants;
import com.nornezo.wasuvideoplayer.fragment.BaseFragment;
import com.nornezo.wasuvideoplayer.fragment.EmptyFragment;
import com.nornezo.wasuvideoplayer.fragment.FilmDetailFragment;
import com.nornezo.wasuvideoplayer.fragment.InfoDetailFragment;
import com.nornezo.wasuvideoplayer.fragment.LiveDetailFragment;
import com.nornezo.wasuvideoplayer.fragment.TvDetailFragment;
import com.nornezo.wasuvideoplayer.fragment.VarieyDetailFragment;
import com.nornezo.wasuvideoplayer.interfaces.OnPlayerControllListener;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.model.ListAmuseDO;
import com.nornezo.wasuvideoplayer.model.LiveDetailDO;
import com.nornezo.wasuvideoplayer.model.PlayHistoryDO;
import com.nornezo.wasuvideoplayer.model.RDJJDO;
import com.nornezo.wasuvideoplayer.model.SonListDO;
import com.nornezo.wasuvideoplayer.model.SonObjectListDO;
import com.nornezo.wasuvideoplayer.model.VarietyDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.wasuvideoplayer.player.PlayerBehavior.AppBehaviorManagerDelegate;
import com.nornezo.wasuvideoplayer.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures.APPCommonPlayerAssetSelection;
import com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures.CDownloader;
import com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.wasuvideoplayer.player.PlayerSpecialFeatures.CSpecialFeatures;
import com.nornezo.wasuvideoplayer.receiver.NetCheckReceiver;
import com.nornezo.wasuvideoplayer.utils.AndroidDevices;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.PlayerTools;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;
import com.nornezo.wasuvideoplayer.utils.StorageUtil;
import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;
import com.nornezo.wasuvideoplayer.utils.net.TANetWorkUtil;
import com.yunfan.net.Yfnet;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the surface callback, click listener, CPlayer UI listener, HDMI listener and
 * network-change handler all at once, so every callback reads and writes the same fields without
 * any locking. surfaceCreated and surfaceDestroyed keep m_isSurfaceCreated and m_isResume in step
 * with the video surface, and onResume relies on those two flags to choose the moment to resume.
 */
public class WasuDetailPlayerActivity extends RootFragmentActivity implements SurfaceHolder.Callback,
		View.OnClickListener, CPlayer.APPUIEventListener, VOCommonPlayerHDMI.onHDMIConnectionChangeListener,
		NetCheckReceiver.NetEventHandler {

	private static final String PREF_PLAYER_VOLUME_NAME = "PLAYER_VOLUME";
	private static final String PREF_SYSTEM_VOLUME_NAME = "SYSTEM_VOLUME";
	private static final String PREF_PLAYER_BRIGHTNESS_NAME = "PLAYER_BRIGHTNESS";
	private static final String PREF_SYSTEM_BRIGHTNESS_NAME = "SYSTEM_BRIGHTNESS";
	/** 收费内容试看时长（毫秒） */
	private static final int CHARGE_TRY_SEE_TIME = 300000;
	/** 5秒之后收缩上下controller bar */
	public static final int DELAYMILLIS_HIDE_BAR = 5000;
	/** 5秒之后清除强制横屏模式 */
	public static final int DELAYMILLIS_CLEAN_SCREEN_ORIENTATION = 5000;
	/**
	 * 是否显示播放记录提示框
	 */
	private boolean mShowLastTimeProgramDailog = true;
	/**
	 * 是否从头开始播放
	 */
	private boolean mStartFromBeginning = false;
	/**
	 * UI-side player lifecycle held in m_PlayerState. After construction only setPlayState writes
	 * it, and that same call passes the value to the five bar and center views, so they never
	 * disagree about the state.
	 */
	public enum PLAYING_STATE {
		IDLE, INITIALIZED, PREPARING, PREPARED, BUFFERING, STARTED, PAUSED, STOPPED, PLAYCOMPLETED
	}

	/**
	 * Kind of ad that is scheduled or running, kept in mAdType. NONE means no ad is active. PRE
	 * keeps the bottom bar hidden in showControlBar, and a PAUSED ad leaves the bottom bar visible
	 * when it starts. This class requests PRE, PAUSED and FINISH through initWasuAds.
	 */
	public enum PLAYER_AD_TYPE {
		STARTSCREEN, NONE, PRE, MIDDLE, PAUSED, FINISH, BANNER
	}

	/**
	 * This class never assigns it; onDestroy reads it only to turn HDMI detection off when it is
	 * non-null.
	 */
	private static VOCommonPlayerHDMIImpl m_HDMIStateCheck = null;

	PLAYING_STATE m_PlayerState = PLAYING_STATE.IDLE;

	/**
	 * Stream length in ms, computed in onPrepared as the right position minus the left position.
	 * openFileStr resets it to 0, and the bottom bar, the history rows and the seek gesture all
	 * read it.
	 */
	long m_lDuration = 0;
	/**
	 * Number of 500 ms polling ticks counted while a live stream plays and is not buffering. The
	 * elapsed time is shown as mLiveTime * 500, so 120 ticks display 60000 ms. Nothing in this
	 * class resets it.
	 */
	private long mLiveTime = 0;
	/**
	 * A Configuration orientation value. Portrait versus any other value decides what the back key
	 * does, whether the side bars show and whether a pause ad may be queued.
	 */
	private int mScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Target time in ms of the current horizontal seek gesture. It is recomputed on every move
	 * step and again on release.
	 */
	private long seekvalue = 0;

	private int m_systemRotationStatus = 0;// 0 is disabled 1 is enabled

	/**
	 * Container that holds the video surface and the ad layout. setSurfaceSize and
	 * configurationChanged resize it, and initAdLoad and setSurfaceSize size the ad to it.
	 */
	RelativeLayout m_rlMiddle = null;
	PopupWindow mPopupWindow = null;
	private Context mContext;

	/**
	 * Records whether the bars were last shown or hidden, so a tap on the surface can toggle
	 * between the two.
	 */
	boolean isShowControllBar = true;
	/**
	 * P2P task hash taken from Tools.getVideoHashString each time a play URL is built. stopYunfP2P
	 * and resumeYunfP2P act only while it is non-empty, and stopPlayback clears it.
	 */
	private String mYunfHashString = null;

	private voSurfaceView m_svMain = null;
	private SurfaceHolder m_shMain = null;

	/**
	 * Points to the player or the downloader once an open completes, and playerReset sets it back
	 * to null.
	 */
	private APPCommonPlayerAssetSelection m_asset = null;
	/**
	 * Taken from CommonFunc, so a later instance of this activity reuses the same player and its
	 * behaviour manager. initPlayer rewires the delegate and the UI listener every time, so
	 * callbacks reach the current instance.
	 */
	private CPlayer m_cPlayer = null;
	private CSpecialFeatures m_cSpecialPlayer = null;
	private AppBehaviorManager m_abManager = null;
	private CDownloader m_cDownloader = null;
	private boolean m_isLive = false;
	/**
	 * Set when an ad is clicked, a related ad is clicked or back is pressed in portrait; onPause
	 * then does not queue a pause ad. initAdParams clears it on each resume.
	 */
	private boolean isFromAd = false;
	/**
	 * Set when a download panel is opened from onDownload. The next onPause then queues no pause
	 * ad, and the next onResume does not resume a running ad.
	 */
	private boolean isFromDown = false;

	/**
	 * Codes handled by mRefreshHandler. A code without a case, such as
	 * MSG_GET_VIDEO_BACKGROUND_PIC sent from initView, falls to default, so its only effect is the
	 * dialog close that every message triggers.
	 */
	public static final int MSG_GET_POSITION = 101;
	public static final int MSG_GET_BUFFERINGPERCENT = 102;
	public static final int MSG_DELAYED_OPEN_EXT = 103;
	public static final int MSG_DELAYED_OPEN = 104;
	public static final int MSG_DELAYED_HIDE_BAR = 105;
	public static final int MSG_DELAYED_ORIENTATION = 106;
	public static final int MSG_SHOW_BIG_PLAY = 107;
	public static final int MSG_CHANGE_SURFACE_SIZE = 108;
	public static final int MSG_SHOW_PLAY_LINKING = 200;
	public static final int MSG_SHOW_PLAY_LOADING = 201;
	private static final int MSG_LOAD_WASU_AD = 202;
	private static final int MSG_SHOW_NET_TIP = 203;
	public static final int MSG_GET_VIDEO_BACKGROUND_PIC = 1013;
	public static final int MSG_WITHOUT_SHARE = 1010;
	public static final int MSG_CONTINUE_PLAY = 1016;
	public static final int MSG_WITHOUT_SHARE_BUT_TWO_OTHERS = 1017;
	private static final int MSG_PLAYCOMPLETE = 2005;
	/**
	 * Set when playback should resume on the surface. It is cleared once m_cPlayer.resume has run,
	 * either in onResume (surface already there) or in surfaceCreated (surface arrives later).
	 * While it is true, surfaceDestroyed keeps the play view.
	 */
	private boolean m_isResume = false;
	private boolean m_isSurfaceCreated = false;
	/**
	 * Becomes true after playerStart passes the return-code check. onResume resumes the player
	 * only when this is set, and nothing in this class clears it again.
	 */
	private boolean m_isPlayerRun = false;
	/**
	 * True between the start-buffer and stop-buffer events. While it is true, live tick counting
	 * and seek gestures are skipped.
	 */
	private boolean m_isPlayerBuffering = false;
	/**
	 * Set by the STOP_PLAY behaviour and cleared by CONTINUE or PAUSE. While it is set,
	 * playerStart does nothing and surfaceCreated does not resume.
	 */
	private boolean m_isAppStop = false;
	/**
	 * True from stopVideo until the open has finished (or until a synchronous open in
	 * syncOpenPreparation). While it is true, doUpdateUI does not poll the player.
	 */
	private boolean m_isPlayerStop = false;
	/**
	 * Ensures createPlayer runs only once per activity. After that, each openFileStr first stops
	 * the previous video and then reuses the player.
	 */
	private boolean m_isPlayerCreated = false;
	// 屏幕的宽,高
	int mScreenWidth = 0, mScreenHeight = 0;
	private VOOSMPType.VO_OSMP_ASPECT_RATIO m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;
	/**
	 * Video size reported by VIDEO_SIZE_CHANGED. A value of 0 means unknown, and setSurfaceSize
	 * then uses the 200 dp default height; playerReset and onCompletion set both back to 0.
	 */
	private int m_nVideoWidth = 0; 
	private int m_nVideoHeight = 0;
	/**
	 * m_firstSeekTime is a pending resume position in ms. It is applied once, either when the open
	 * finishes with no ad running or when a pre-roll ad stops, and is then set to 0. The history
	 * and bitrate-change paths fill it.
	 */
	private long m_nMaxTime = 0, m_nCurrentTime = 0, m_firstSeekTime = 0;
	private long m_nMinTime = 0;
	/**
	 * mPlayUrl is the stream URL taken from detail data; mRealPlayUrl is what actually gets
	 * opened, built by Tools.getPlayUrl or set to a local file path; mBitrate is the bitrate
	 * picked from the vods list and passed into the ad request.
	 */
	private String mPlayUrl, mRealPlayUrl, mBitrate;
	private int mVolSave, mRedian, mSeektime = 0;

	private DbUtils dbUtils = null;
	/**
	 * mDetailSeries holds item-level data with an episode list. mDetailSubset holds the playing
	 * episode or single item, and its related URL yields the video id used for history, play URLs
	 * and download lookups.
	 */
	private RDJJDO mDetailSeries = null;
	private RDJJDO mDetailSubset = null;
	/**
	 * Chosen from the deep-link host, the DATA extra or the push type. Its name picks the live,
	 * variety or film branch in initData and the download panel in onDownload, and its isCharge
	 * field enables the try-out limit.
	 */
	private CategoryDO mCategoryType = null;
	private AssetItem mAssetData = null;
	/**
	 * Id of the chosen episode or variety entry; an empty string means none.
	 * filmVideoInfoResponseHandler consumes it once to pick the first episode to load, then clears
	 * it.
	 */
	private String mSelectId = "";
	/**
	 * True while a finished download file is the source. The info handlers then only fill in
	 * details and do not build or open an online URL.
	 */
	private boolean isLocal = false;
	private boolean isFaved = false;
	private boolean isDownloaded = false;
	/**
	 * History row of the local file, loaded by playLocalVideo or the film handler. updateHistory
	 * writes it once and then drops it.
	 */
	private PlayHistoryDO mHistoryDO;
	boolean m_bVideoSizeChanged = false;

	/**
	 * These views receive the play state through setPlayState and the live flag through setIsLive,
	 * and they report user actions back through mPlayerControllListener.
	 */
	PlayerTopBarView view_top_bar;
	PlayerBottomBarView view_bottom_bar;
	PlayerRightBarView view_right_bar;
	PlayerLeftBarView view_left_bar;
	PlayerCenterView view_center_loading;
	PlayerGuideView view_player_guide;
	PlayerVipLoginView m_viewVipLogin;

	FrameLayout mFrameDetail;
	/**
	 * The fragment shown in frameDetail. Each show* method replaces it only when its class differs
	 * and otherwise pushes new data into the existing instance.
	 */
	BaseFragment mDetailFrag;
	FragmentManager mFragmentManager;
	FragmentTransaction mFragmentTransaction;

	/**
	 * Variety column detail. Its sonlist URL drives the episode-group request, and it is passed to
	 * the right bar along with the groups.
	 */
	VarietyDO mDetailVariety;
	
	AlertDialog mLastTimeProgramDialog;

	/**
	 * Main-thread handler for all delayed work. handleMessage closes the global progress dialog
	 * before it dispatches, so any message dismisses the dialog. Delays used: 200 ms before
	 * opening, 2000 ms before the linking tip, a further 5000 ms before the loading tip, 500 ms
	 * between position polls and 5000 ms before the bars hide.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MyProgressDialog.closeDialog();
			switch (msg.what) {
			// Cancels the pending linking and loading tips and changes nothing else.
			case MSG_SHOW_BIG_PLAY:
				mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
				mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
				break;
			// Second step of the tip chain: the linking title shows now and the loading title five
			// seconds later, unless buffering or a new open removes the messages first.
			case MSG_SHOW_PLAY_LINKING: {
				view_center_loading.setTitle(R.string.player_url_link_msg);
				mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_PLAY_LOADING, 5000);
				break;
			}
			case MSG_SHOW_PLAY_LOADING: {
				view_center_loading.setTitle(R.string.player_url_loading_msg);
				break;
			}
			// Polling loop. doUpdateUI may call setPlayState, which removes this code, but the
			// re-post comes afterwards, so a tick that is already running always schedules the
			// next one. Only removals made outside this case end the loop.
			case MSG_GET_POSITION: {
				mRefreshHandler.removeMessages(MSG_GET_POSITION);
				if (m_cPlayer != null) {
					doUpdateUI();
					mRefreshHandler.sendEmptyMessageDelayed(MSG_GET_POSITION, 500);
				}
			}
				break;
			case MSG_GET_BUFFERINGPERCENT:
				mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);
				break;
			// Each posted open runs separately and reads mRealPlayUrl at the moment it runs, not
			// when it was posted.
			case MSG_DELAYED_OPEN:
				try {
					openFileStr(mRealPlayUrl);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case MSG_DELAYED_HIDE_BAR:
				hideControlBar();
				break;
			// Releases the forced orientation so the sensor controls rotation again.
			// delayCleanScreenOrientation posts this only when system auto-rotate is on.
			case MSG_DELAYED_ORIENTATION:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			case MSG_CHANGE_SURFACE_SIZE:
				setSurfaceSize();
				break;
			case MSG_LOAD_WASU_AD:
				initAdLoad();
				break;
			// Stops and resets the player after completion, leaves the bars shown with no
			// auto-hide and shows the logo in the center view. It runs after the PLAY_COMPLETE
			// callback has returned.
			case MSG_PLAYCOMPLETE:
				stopVideo();
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				showControlBar(false);
				view_center_loading.showLogo(true);
				break;
			// Posted by onNetChange 100 ms after the pause, so the tip dialog shows over a stream
			// that has already paused.
			case MSG_SHOW_NET_TIP:
				showMessageDialog(getString(R.string.playing_net_tip));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives bar actions. onBack, onLock and onFullScreen force an orientation and leave it to
	 * delayCleanScreenOrientation to hand rotation back to the sensor.
	 */
	OnPlayerControllListener mPlayerControllListener = new OnPlayerControllListener() {
		@Override
		public void onFullScreen(boolean enable) {
			// Forces landscape and unlocks the screen if it is locked; the enable argument is not
			// read. When system auto-rotate is on, sensor rotation returns after 5 s.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (view_left_bar.getLockScreen()) {
				view_left_bar.setLockScreen(view_left_bar.getLockScreen() ? false : true);
			}
			delayCleanScreenOrientation();
		}

		@Override
		public void onBack() {
			// Portrait back stops playback and pops this panel. Any other orientation only rotates
			// back to portrait and keeps playing.
			if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
				mRefreshHandler.removeMessages(MSG_GET_POSITION);
				stopPlayback();
				PanelManage.getInstance().PopView(null);
			} else {
				if (view_left_bar.getLockScreen()) {
					view_left_bar.setLockScreen(false);
				}
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				delayCleanScreenOrientation();
			}
		}

		@Override
		public void onPlay() {
			// From IDLE or STOPPED, an on-demand stream URL is rebuilt from mPlayUrl before
			// reopening; a live URL is reopened as built. This needs mDetailSubset and
			// mCategoryType to be set for online on-demand items.
			if (m_PlayerState == PLAYING_STATE.IDLE || m_PlayerState == PLAYING_STATE.STOPPED) { // 视频未初始化完成或停止后自动重新播放
				showControlBar(false);
				if (!isLocal && !m_isLive && !TextUtils.isEmpty(mPlayUrl)) {
					mRealPlayUrl = Tools.getPlayUrl(getApplicationContext(), mPlayUrl, mDetailSubset.timestamp, false,
							true, mCategoryType.cid, Tools.getVideoIdFromUrl(mDetailSubset.related));
					mYunfHashString = Tools.getVideoHashString();
				}
				mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
			} else if (m_PlayerState == PLAYING_STATE.PAUSED) {
				// A paused player gets bars without auto-hide; any other state gets bars that hide
				// after 5 s.
				showControlBar(false);
			} else {
				showControlBar(true);
			}
		}

		@Override
		public void onPlayNext() {
			if (mDetailFrag != null) {
				String id = getVideoIdStr();
				if (!StringUtils.isEmpty(id)) {
					mDetailFrag.nextRelated(id);
				}
			}
		}

		@Override
		public void onLock() {
			if (view_left_bar.getLockScreen()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				delayCleanScreenOrientation();
			}
			showControlBar(true);
		}

		@Override
		public void onFav() {
			isFaved = AssertUtils.addFav(dbUtils, isFaved, mCategoryType, mAssetData, mDetailSeries, mDetailSubset);
			view_top_bar.setFaved(isFaved);
			view_right_bar.setFaved(isFaved);
		}

		@Override
		public void onDownload(boolean isDiversity) {
			if (!isDiversity && mDetailSubset != null) {
				if ("综艺".equals(mCategoryType.name)) {
					showVarieyDownload();
					isFromDown = true;
				} else if (mDetailSubset != null && !"".equals(mDetailSubset.type) && !mDetailSubset.type.contains("电影")
						&& ("电视剧".equals(mCategoryType.name) || "动漫".equals(mCategoryType.name) || "纪录片".equals(mCategoryType.name) || "教育".equals(mCategoryType.name) || "TVB".equals(mCategoryType.name))) {
					showTvDownload();
					isFromDown = true;
				} else if (!TANetWorkUtil.isNetworkConnected(MyApplication.context)) {
					ShowMessage.TostMsg(mContext.getString(R.string.data_loading_error));
				} else if (Constants.isSwitchOn || TANetWorkUtil.isWifiConnected(MyApplication.context)) {
					if (!isDownloaded) {
						isDownloaded = AssertUtils.addDownload(dbUtils, mCategoryType, mAssetData, mDetailSeries,
								mDetailSubset);
					}
					view_top_bar.setDownloaded(isDownloaded);
					view_right_bar.setDownloaded(isDownloaded);
				} else {
					ShowMessage.TostMsg(mContext.getString(R.string.download_net_msg));
				}
			} else {
				if (!TANetWorkUtil.isNetworkConnected(MyApplication.context)) {
					ShowMessage.TostMsg(mContext.getString(R.string.data_loading_error));
				} else if (Constants.isSwitchOn || TANetWorkUtil.isWifiConnected(MyApplication.context)) {
					// Values of StorageUtil.getAvailableStoreValue below 170 stop the download
					// with a disk-space toast, and nothing is added.
					if (StorageUtil.getAvailableStoreValue() < 170)
						ShowMessage.TostMsg("磁盘空间不足。");
					else {
						if (!isDownloaded) {
							isDownloaded = AssertUtils.addDownload(dbUtils, mCategoryType, mAssetData, mDetailSeries,
									mDetailSubset);
						}
						view_top_bar.setDownloaded(isDownloaded);
						view_right_bar.setDownloaded(isDownloaded);
					}
				} else {
					ShowMessage.TostMsg(mContext.getString(R.string.download_net_msg));
				}
			}
		}

		@Override
		public void onClickEvent(String id) {
			mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
			mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, 5000);
		}

		@Override
		public void onChangeBitrate(PlayUrlInfo info) {
			m_firstSeekTime = m_nCurrentTime;
			String sid = Tools.getVideoIdFromUrl(mDetailSubset.related);
			mPlayUrl = info.playurl;
			mBitrate = info.bitrate;
			mRealPlayUrl = Tools.getPlayUrl(getApplicationContext(), mPlayUrl, mDetailSubset.timestamp, false, true,
					mCategoryType.cid, sid);
			mYunfHashString = Tools.getVideoHashString();
			mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
		}
	};

	/**
	 * Handles a new item, episode or variety entry picked in the fragment or the right bar. Each
	 * handler clears the current item, stops a pause ad, queues a pre-roll unless an ad is already
	 * playing, tries a downloaded copy and then requests info.
	 */
	OnRelatedClickListener mDataListener = new OnRelatedClickListener() {
		@Override
		public void onRelated(AssetItem data) {
			stopPlayback();
			mPlayUrl = "";
			isLocal = false;
			mDetailSubset = null;
			mDetailSeries = null;
			if (!"综艺".equals(mCategoryType.name))
				mAssetData = data;
			if (mAdType == PLAYER_AD_TYPE.PAUSED && mVastView != null) {
				mVastView.stopAd();
			}
			if (!mIsAdPlaying)
				initWasuAds(PLAYER_AD_TYPE.PRE);
			String url = data.info;
			if (!StringUtils.isEmpty(url)) {
				String id = Tools.getVideoIdFromUrl(url);
				playLocalVideo(id);
				if ("综艺".equals(mCategoryType.name)) {
					getVideoInfo(url);
				} else {
					getFilmVideoInfo(url);
				}
			}
		}

		@Override
		public void onEpisode(String episode) {
			mDetailSubset = null;
			isLocal = false;
			mPlayUrl = "";
			stopPlayback();

			if (mAssetData != null)
				mAssetData.episode_select = episode;

			if (mAdType == PLAYER_AD_TYPE.PAUSED && mVastView != null) {
				mVastView.stopAd();
			}

			if (!mIsAdPlaying)
				initWasuAds(PLAYER_AD_TYPE.PRE);

			view_right_bar.setAssetData(mAssetData);
			mDetailFrag.setSelectId(episode);
			playLocalVideo(episode);
			getVideoInfo(episode);
		}

		@Override
		public void onVariety(String url, String vid) {
			mDetailSubset = null;
			mPlayUrl = "";
			isLocal = false;

			if (StringUtils.isEmpty(vid))
				vid = Tools.getVideoIdFromUrl(url);

			mSelectId = vid;

			if (mAssetData != null)
				mAssetData.episode_select = vid;

			view_right_bar.setVarietySelectedId(mSelectId);
			mDetailFrag.setSelectId(mSelectId);

			if (mAdType == PLAYER_AD_TYPE.PAUSED && mVastView != null) {
				mVastView.stopAd();
			}

			if (!mIsAdPlaying)
				initWasuAds(PLAYER_AD_TYPE.PRE);

			playLocalVideo(vid);
			getVideoInfo(url);
		}

		@Override
		public void updateDownloadState() {
			if (!isDownloaded) {
				isDownloaded = AssertUtils.isDownloaded(dbUtils, mAssetData, mDetailSeries, mDetailSubset);
			}

			view_top_bar.setDownloaded(isDownloaded);
			view_right_bar.setDownloaded(isDownloaded);
		}

		@Override
		public void onAdClick(boolean needBackRefresh) {
			isFromAd = true;
		}
	};

	/**
	 * Turns behaviour-manager decisions into player, state and UI changes. This class also calls
	 * it directly: to pause for ads, the VIP limit and network changes, to continue after a
	 * pre-roll, and to stop when a DRM key has expired.
	 */
	private AppBehaviorManagerDelegate m_abManagerDelegate = new AppBehaviorManagerDelegate() {
		@Override
		public VOOSMPType.VO_OSMP_RETURN_CODE handleBehaviorEvent(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID nID,
				String str) {
			LogUtil.e("handleBehaviorEvent nID =  " + nID + "   str=" + str);
			switch (nID) {
			case APP_BEHAVIOR_STOP_PLAY:
				// Stops playback and the P2P task, and sets STOPPED. The center view shows the
				// play error title only when the reason text contains "fail" or "81000001".
				m_isAppStop = true;
				stopVideo();
				stopYunfP2P();
				setPlayState(PLAYING_STATE.STOPPED);
				// 播放失败时显示错误提示
				if (str.contains("fail") || str.contains("81000001")) {
					view_center_loading.setVisibility(View.VISIBLE);
					view_center_loading.setTitle(R.string.player_play_error);
					view_center_loading.showLoading(false);
				}
				break;
			case APP_BEHAVIOR_CONTINUE_PLAY:
				// Continuing while an ad plays stops the ad and calls AdStopped directly. The
				// state is already STARTED at that point, so AdStopped takes its non-resume branch
				// and only clears the ad state and bars.
				m_isAppStop = false;
				m_cPlayer.play();
				showControlBar(true);
				setPlayState(PLAYING_STATE.STARTED);
				mRefreshHandler.sendEmptyMessage(MSG_GET_POSITION);
				if (mIsAdPlaying) {
					mVastView.stopAd();
					mVastViewListener.AdStopped();
				}
				break;
			case APP_BEHAVIOR_PAUSE_PLAY:
				// A pause ad is queued only when no ad is active, pause ads are enabled, the VIP
				// view is hidden and the screen is not portrait.
				m_isAppStop = false;
				m_cPlayer.pause();
				showControlBar(false);
				setPlayState(PLAYING_STATE.PAUSED);
				if (mAdType == PLAYER_AD_TYPE.NONE && hasPauseAd && m_viewVipLogin.getVisibility() != View.VISIBLE
						&& mScreenOrientation != Configuration.ORIENTATION_PORTRAIT) {
					initWasuAds(PLAYER_AD_TYPE.PAUSED);
				}
				break;
			case APP_BEHAVIOR_SWITCH_ENGINE:
				// Stops playback, pauses the P2P task and destroys both the player and the
				// downloader.
				setPlayState(PLAYING_STATE.STOPPED);
				stopVideo();
				stopYunfP2P();
				uninitPlayer();
				break;
			default:
				break;
			}
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
	};

	@Override
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mContext = this;
		StatisticsTools.sendPgy(this);
		// When present, entry 0 sets whether the last-time dialog may show and entry 1 sets
		// whether to start from the beginning; both are only stored here.
		boolean[] isShow = getIntent().getBooleanArrayExtra("fromPlayRecord");
		if (isShow != null) {
			mShowLastTimeProgramDailog = isShow[0];
			mStartFromBeginning = isShow[1];
		}
		setContentView(R.layout.activity_wasu_detail_player);

		// Keeping screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		delayCleanScreenOrientation();
		dbUtils = DataBaseHelper.getInstance(this);

		initView();
		initPlayer();

		mScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
		view_bottom_bar.setOrientation(mScreenOrientation);
		view_top_bar.setOrientation(mScreenOrientation);
		view_right_bar.setOrientation(mScreenOrientation);
		view_player_guide.setOrientation(mScreenOrientation);

		// Clears every other listener so only this activity receives network changes; onDestroy
		// removes it again.
		NetCheckReceiver.mListeners.clear();
		NetCheckReceiver.mListeners.add(this);

		initData(getIntent());

		initAdParams();
		initWasuAds(PLAYER_AD_TYPE.PRE);

		initVolume();
		setSurfaceSize();
		checkNetWork();

	}

	@Override
	protected void onResume() {

		super.onResume();
		if (m_isPlayerRun)
			m_isResume = true;
		if (m_isSurfaceCreated) {
			if (m_isPlayerRun) {

				m_cPlayer.resume(m_svMain);
				m_isResume = false;
			}
		}

		// A pre-roll ad that is still running keeps the stream paused while the ad itself resumes.
		if (mIsAdPlaying && mVastView != null && !isFromDown) {
			m_abManagerDelegate.handleBehaviorEvent(
					AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_PAUSE_PLAY, "open finished");
			mVastView.resumeAd();
		}
		// isFromDown is consumed by one pause and the following resume.
		isFromDown = false;

		// Recomputes the ad flags from the VIP state on each return and clears isFromAd.
		initAdParams();

		if (m_viewVipLogin != null)
			m_viewVipLogin.reflashStatus();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bd = intent.getExtras();

		if (bd != null) {
			if (bd.containsKey("fromLocal")) {
				int type = bd.getInt("fromLocal");
				if (type == 1) {
					mPlayUrl = "";
					mDetailSeries = null;
					initData(intent);
					mRefreshHandler.removeMessages(MSG_LOAD_WASU_AD);
				}
			}

			if (bd.containsKey("fromPush")) {
				int type = bd.getInt("fromPush");
				if (type == 1) {
					mDetailSeries = null;
					initData(intent);
					if (mAdType == PLAYER_AD_TYPE.PAUSED && mVastView != null) {
						mVastView.stopAd();
					}
					mRefreshHandler.removeMessages(MSG_LOAD_WASU_AD);
					initWasuAds(PLAYER_AD_TYPE.PRE);
				}
			}
		}
	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onPause() {

		if (m_PlayerState == PLAYING_STATE.STARTED) {
			onPlayerStopBackground();
		}

		mRefreshHandler.removeMessages(MSG_SHOW_NET_TIP);

		if (mIsAdPlaying && mVastView != null) {
			mVastView.pauseAd();
		}
		m_cPlayer.suspend();
		m_isResume = true;

		if (!isFromDown && !isFromAd && !mIsAdPlaying && m_viewVipLogin.getVisibility() != View.VISIBLE && mScreenOrientation != Configuration.ORIENTATION_PORTRAIT)
			initWasuAds(PLAYER_AD_TYPE.PAUSED);

		showControlBar(false);

		if (mTipDialog != null) {
			mTipDialog.dismiss();
		}

		restoreAutoBrightness();

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		MyProgressDialog.closeDialog();
		if (mRefreshHandler != null) {
			mRefreshHandler.removeCallbacksAndMessages(null);
		}

		stopVideo();
		uninitPlayer();

		if (m_HDMIStateCheck != null) {
			m_HDMIStateCheck.enableHDMIDetection(this, false);
		}

		HttpDataClient.cancel(getApplicationContext());
		NetCheckReceiver.mListeners.remove(this);
		super.onDestroy();
	}

	/**
	 * The first screen size comes from the deprecated display getters, and setSurfaceSize later
	 * refreshes it from DisplayMetrics. dbUtils must already be set because the right bar keeps it
	 * (onCreate sets it first). An EmptyFragment fills the detail frame until info arrives.
	 */
	private void initView() {
		mScreenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

		view_top_bar = (PlayerTopBarView) findViewById(R.id.view_top_bar);
		view_top_bar.setControllListener(mPlayerControllListener);

		view_bottom_bar = (PlayerBottomBarView) findViewById(R.id.view_bottom_bar);
		view_bottom_bar.setControllListener(mPlayerControllListener);

		view_right_bar = (PlayerRightBarView) findViewById(R.id.view_right_bar);
		view_right_bar.setControllListener(mPlayerControllListener);
		view_right_bar.setRelatedListener(mDataListener);
		view_right_bar.setScreenWidthHeight(mScreenWidth, mScreenHeight);
		view_right_bar.setDb(dbUtils);

		view_left_bar = (PlayerLeftBarView) findViewById(R.id.view_left_bar);
		view_left_bar.setControllListener(mPlayerControllListener);

		view_center_loading = (PlayerCenterView) findViewById(R.id.view_center_loading);
		view_player_guide = (PlayerGuideView) findViewById(R.id.view_player_guide);

		mFrameDetail = (FrameLayout) findViewById(R.id.frameDetail);
		m_viewVipLogin = (PlayerVipLoginView) findViewById(R.id.viewVipLogin);


		mRefreshHandler.sendEmptyMessage(MSG_GET_VIDEO_BACKGROUND_PIC);

		m_rlMiddle = (RelativeLayout) findViewById(R.id.rlMiddle);
		layout_ad = (RelativeLayout) findViewById(R.id.layout_ad);

		mFragmentManager = getSupportFragmentManager();
		mDetailFrag = EmptyFragment.newInstance();
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);

		mFragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * The CPlayer lives in CommonFunc, so only its first creation loads appcfg.xml into a new
	 * behaviour manager. The delegate and UI listeners are set on every call so events reach this
	 * instance. The downloader is wired only when CommonFunc already holds one.
	 */
	private void initPlayer() {
		// create surfaceview
		createPorSurface();

		m_cPlayer = CommonFunc.getCPlayer();
		if (m_cPlayer == null) {
			AppBehaviorManager abManager = new AppBehaviorManagerImpl(this);
			String strCfgFilePath = CommonFunc.getUserPath(this) + "/appcfg.xml";
			abManager.loadCfgFile(strCfgFilePath);

			m_cPlayer = new CPlayer(this);
			m_cPlayer.setBehavior(abManager);
			CommonFunc.setCPlayer(m_cPlayer);
		}
		m_cPlayer.setHTTPHeader("User-Agent", "wasutv_player1.1");

		m_abManager = m_cPlayer.getBehavior();
		m_abManager.setDelegate(m_abManagerDelegate);

		m_cPlayer.setUIListener(this);

		m_cDownloader = CommonFunc.getCDownloader();
		if (m_cDownloader != null) {
			m_cDownloader.setUIListener(this);
		}
	}

	/**
	 * Maps a deep-link host to a category and an info URL built from the id; the path argument is
	 * not read. "live" sets only the category, leaving info and url null. An unknown host returns
	 * an empty item and leaves the fresh CategoryDO that initData assigned.
	 */
	private AssetItem getHostPathData(String id, String host, String path) {
		AssetItem mHostData = new AssetItem();
		if ("default".equals(host)) {
			mCategoryType = Constants.getCategory("资讯", null, null);
			mHostData.info = "http://api.vodservice.example/Phone/vodinfo/id/" + id;
			mHostData.url = "http://api.vodservice.example/Phone/vodinfo/id/" + id;
		} else if ("live".equals(host)) {
			mCategoryType = Constants.getCategory("直播", null, null);
		} else if ("tv".equals(host)) {
			mCategoryType = Constants.getCategory("电视剧", null, null);
			mHostData.info = "http://api.vodservice.example/Phone/vodinfo/id/" + id;
			mHostData.url = "http://api.vodservice.example/Phone/vodinfo/id/" + id;
		} else if ("info".equals(host)) {
			mCategoryType = Constants.getCategory("资讯", null, null);
			mHostData.info = "http://api.vodservice.example/Phone/vodinfo/id/" + id;
			mHostData.url = "http://api.vodservice.example/Phone/vodinfo/id/" + id;
		} else if ("variety".equals(host)) {
			mCategoryType = Constants.getCategory("综艺", null, null);
			mHostData.info = "http://api.vodservice.example/Phone/columninfo/id/" + id;
			mHostData.url = "http://api.vodservice.example/Phone/columninfo/id/" + id;
		} else if ("animation".equals(host)) {
			mCategoryType = Constants.getCategory("动漫", null, null);
			mHostData.info = "http://api.vodservice.example/Phone/vodinfo/id/" + id;
			mHostData.url = "http://api.vodservice.example/Phone/vodinfo/id/" + id;
		} else if ("film".equals(host)) {
			mCategoryType = Constants.getCategory("电影", null, null);
			mHostData.info = "http://api.vodservice.example/Phone/vodinfo/id/" + id;
			mHostData.url = "http://api.vodservice.example/Phone/vodinfo/id/" + id;
		}
		return mHostData;
	}
	
	/**
	 * Maps push type codes to a category and an info URL; unknown codes use the default category
	 * with a vodinfo URL. For series-like and paid types a non-empty pid is the page to load and
	 * id becomes mSelectId: type "2", pid "100", id "105" loads 100 and selects 105.
	 */
	private AssetItem getPushData(String type, String pid, String id) {
		String t = "资讯";
		AssetItem mHostData = new AssetItem();
		if ("0".equals(type)) { // 直播
			t = "直播";
			mHostData.info = "http://api.vodservice.example/Phone/liveinfo/id/" + id;
			mHostData.id = id;
		} else if ("1".equals(type)) { // 电影
			t = "电影";
			mHostData.info = "http://api.vodservice.example/Phone/vodinfo/id/" + id;
			mHostData.id = id;
		} else if ("2".equals(type)) { // 电视剧
			t = "电视剧";
			String sid = pid;
			if (TextUtils.isEmpty(sid))
				sid = id;
			else
				mSelectId = id;
			mHostData.info = "http://api.vodservice.example/Phone/vodinfo/id/" + sid;
			mHostData.url = "http://api.vodservice.example/Phone/vodinfo/id/" + sid;
			mHostData.id = sid;
		} else if ("3".equals(type)) { // 动漫
			t = "动漫";
			String sid = pid;
			if (TextUtils.isEmpty(sid))
				sid = id;
			else
				mSelectId = id;
			mHostData.info = "http://api.vodservice.example/Phone/vodinfo/id/" + sid;
			mHostData.url = "http://api.vodservice.example/Phone/vodinfo/id/" + sid;
			mHostData.id = sid;
		} else if ("4".equals(type)) { // 综艺
			t = "综艺";
			String sid = pid;
			if (TextUtils.isEmpty(sid))
				sid = id;
			else
				mSelectId = id;
			mHostData.column_url = "http://api.vodservice.example/Phone/columninfo/id/" + sid;
			mHostData.url = "http://api.vodservice.example/Phone/columninfo/id/" + sid;
			mHostData.info = "http://api.vodservice.example/Phone/columninfo/id/" + sid;
			mHostData.id = sid;
		}else if ("9".equals(type) || "10".equals(type)) { // 付费
			t = "付费";
			String sid = pid;
			if (TextUtils.isEmpty(sid))
				sid = id;
			else
				mSelectId = id;
			mHostData.info = "http://api.vodservice.example/Phone/vodinfo2/id/" + sid;
			mHostData.url = "http://api.vodservice.example/Phone/vodinfo2/id/" + sid;
			mHostData.id = sid;
		}else {
			mHostData.info = "http://api.vodservice.example/Phone/vodinfo/id/" + id;
			mHostData.url = "http://api.vodservice.example/Phone/vodinfo/id/" + id;
			mHostData.id = id;
		}
		mCategoryType = Constants.getCategory(t, null, null);
		return mHostData;
	}

	/**
	 * Sources are applied in order and later ones win: the deep-link URI, then the DATA category,
	 * then TYPE with ID/PID push fields, then the DETAIL item. The category name then chooses the
	 * live, variety or film branch, so mCategoryType must be set by one of them.
	 */
	private void initData(Intent intent) {
		String id;
		isLocal = false;
		Constants.setSecureID(getApplicationContext());
		Bundle bd = intent.getExtras();
		if (intent.getData() != null) {
			String host = intent.getData().getHost();
			String path = intent.getData().getPath();
			mCategoryType = new CategoryDO();
			id = Tools.getVideoIdFromUrl(path);
			mAssetData = getHostPathData(id, host, path);

		}
		if (bd != null) {
			if (bd.containsKey("DATA")) {
				mCategoryType = (CategoryDO) bd.getSerializable("DATA");
			}
			// Amuse:String type, String id
			if (bd.containsKey("TYPE") && (bd.containsKey("ID") || bd.containsKey("PID"))) {
				String type = bd.getString("TYPE");
				id = bd.getString("ID");
				String pid = bd.getString("PID");
				mAssetData = getPushData(type, pid, id);
			}

			if (bd.containsKey("DETAIL")) {
				Serializable obj = bd.getSerializable("DETAIL");
				if (obj instanceof ListAmuseDO) {
					mAssetData = ((ListAmuseDO) obj).changeToAssetItem();
				} else {
					mAssetData = (AssetItem) obj;
				}
			}
			if (bd.containsKey("REDIAN")) {
				mRedian = bd.getInt("REDIAN");
			}
		}

		if ("直播".equals(mCategoryType.name)) {

			// Extras are optional here; without them the asset's id or info URL is used.
			if ((bd != null && bd.getString("live_url") != null && !bd.getString("live_url").equals(""))
					|| (mAssetData != null && !TextUtils.isEmpty(mAssetData.id))) {
				// live_url wins over mAssetData.url, and an id extra wins over the asset id.
				mPlayUrl = bd != null ? bd.getString("live_url") : null;

				if (mPlayUrl == null)
					mPlayUrl = mAssetData.url;

				id = mAssetData.id;
				if (bd != null && bd.getString("id") != null && !bd.getString("id").equals("")) {
					id = bd.getString("id");
				}

				getLiveVideoInfo(id);
			} else {
				String infoUrl = "";
				if (bd != null && bd.getString("liveurl") != null && !bd.getString("liveurl").equals("")) {
					infoUrl = bd.getString("liveurl");
				} else if (mAssetData != null) {
					infoUrl = mAssetData.info;
				}

				if (infoUrl != null && !"".equals(infoUrl)) {
					getLiveVideoInfo(infoUrl);
				}
			}
		} else if ("综艺".equals(mCategoryType.name)) {

			// The id comes from the info URL, or from column_url when info is empty. A downloaded
			// selection starts playing from its file before the column loads.
			String url = mAssetData.info;
			if (TextUtils.isEmpty(url)) {
				url = mAssetData.column_url;
			}
			id = Tools.getVideoIdFromUrl(url);
			String pid = null;
			if (bd != null && bd.containsKey("pid")) {
				pid = bd.getString("pid");

			}

			if (bd != null && bd.containsKey("sid")) {
				mSelectId = bd.getString("sid");
			}

			if (!TextUtils.isEmpty(mSelectId)) {
				playLocalVideo(mSelectId);
			}

			String varietyUrl = mAssetData.info;
			// A column URL on the columninfo path (on any content host) takes priority over info for
			// loading the episode groups.
			if (mAssetData != null && !StringUtils.isEmpty(mAssetData.column_url)
					&& mAssetData.column_url.contains("/Phone/columninfo/id/")) {
				varietyUrl = mAssetData.column_url;
			}
			// The column request is sent only for a column-info URL. Any other URL leaves the
			// detail fragment as it is.
			if (!StringUtils.isEmpty(varietyUrl) && varietyUrl.contains("/Phone/columninfo/id/")) {
				getVarietyColumnList(varietyUrl);
			}
		} else {
			// Film path. The info URL comes from the url extra, otherwise from the asset. Its last
			// path segment is the default pid, so a URL ending in "/id/123" gives "123", and a
			// string with no slash is kept whole.
			String infoUrl = "", pid = "";

			if (bd != null && bd.containsKey("url"))
				infoUrl = bd.getString("url");

			if ((infoUrl == null || "".equals(infoUrl)) && mAssetData != null) {
				infoUrl = mAssetData.info;
			}

			pid = infoUrl.substring(infoUrl.lastIndexOf("/") + 1);

			if (bd != null && bd.containsKey("pid"))
				pid = bd.getString("pid");

			// A sid extra is tried as a local download first; otherwise the pid is tried.
			if (bd != null && bd.containsKey("sid")) {
				mSelectId = bd.getString("sid");
				playLocalVideo(mSelectId);
			} else {
				playLocalVideo(pid);
			}

			if (mAssetData != null && !TextUtils.isEmpty(mAssetData.total_count) && mAssetData.dramadata != null) {
				int total_count = 0;
				try {
					total_count = Integer.parseInt(mAssetData.total_count);
				} catch (NumberFormatException e) {
					
				}
				if (total_count > 0 && total_count == mAssetData.dramadata.size()) {
					
				}
			}

			// When the asset already carries episode data, the request uses pid, which
			// getFilmVideoInfo expands to a vodinfo URL; otherwise the asset's info URL is used.
			if (mAssetData != null) {
				if (mAssetData.dramadata != null && mAssetData.dramadata.size() > 0) {
					infoUrl = pid;
				} else {
					infoUrl = mAssetData.info;
				}
			}
			getFilmVideoInfo(infoUrl);
			MyProgressDialog.display(this);
		}

		if (mCategoryType != null) {
			if("3D".equals(mCategoryType.name)) {
			} else if(mCategoryType.isCharge == 1){
			}
		} else {
			m_viewVipLogin.setVisibility(View.GONE);
		}
	}

	/**
	 * Always builds a new fragment, because a live item's detail replaces whatever was shown.
	 */
	private void showLiveDetailFragment(String vid, LiveDetailDO detail) {
		mDetailFrag = LiveDetailFragment.newInstance(vid, detail);
		mDetailFrag.setRelatedClickListener(mDataListener);
		showDetailFrame();
	}

	/**
	 * Builds the variety fragment once. Later calls pass vo with code 3 and the episode groups
	 * with code 4 into the existing fragment. A fragment that cannot be created because of an
	 * IllegalStateException is skipped.
	 */
	private void showVarieyDetailFragment(VarietyDO vo, List<List<SonListDO>> sonList) {
		if (!(mDetailFrag instanceof VarieyDetailFragment)) {
			SonObjectListDO varietyListData = null;
			if (sonList != null) {
				varietyListData = new SonObjectListDO();
				varietyListData.datas = sonList;
			}
			try {
				mDetailFrag = VarieyDetailFragment.newInstance(mCategoryType, mAssetData, vo, varietyListData,
						mSelectId);
				mDetailFrag.setRelatedClickListener(mDataListener);
				showDetailFrame();
			} catch (IllegalStateException e) {

			}
		} else {
			if (vo != null) {
				mDetailFrag.setData(vo, "", 3);
			}
			if (sonList != null) {
				mDetailFrag.setData(sonList, mSelectId, 4);
			}
		}
	}

	/**
	 * The selection is copied onto the asset so the new or refreshed fragment receives it; an
	 * existing TvDetailFragment is refreshed with related items.
	 */
	private void showTvDetailFragment(RDJJDO vo) {
		if (vo instanceof RDJJDO) {
			if (!TextUtils.isEmpty(mSelectId))
				mAssetData.episode_select = mSelectId;

			if (mDetailFrag == null || !(mDetailFrag instanceof TvDetailFragment)) {
				mDetailFrag = TvDetailFragment.newInstance(mCategoryType, mAssetData, vo, mSelectId);
			} else {
				mDetailFrag.setData(mCategoryType, mAssetData, vo, mSelectId, true);
			}
		}
		mDetailFrag.setRelatedClickListener(mDataListener);
		showDetailFrame();
	}
	/**
	 * Set by onCompletion when auto-advance starts. The next InfoDetailFragment refresh then keeps
	 * its related list and clears the flag.
	 */
	boolean isPlayNext = false;
	/**
	 * Film items and categories with show_list_type 2 use FilmDetailFragment; all others use
	 * InfoDetailFragment. An existing fragment of the right class is refreshed in place, except
	 * that the related list is kept after completion (film) or after auto-next (info).
	 */
	private void showDetailFragment() {
		if ("film".equals(mAssetData.type) || 2 == mCategoryType.show_list_type) {
			if (mDetailFrag == null || !(mDetailFrag instanceof FilmDetailFragment)) {
				mDetailFrag = FilmDetailFragment.newInstance(mCategoryType, mAssetData, mDetailSubset);
			} else {
				boolean isRrefreshRelated = true;
				if (m_PlayerState == PLAYING_STATE.PLAYCOMPLETED) {
					isRrefreshRelated = false;
				}
				mDetailFrag.setData(mCategoryType, mAssetData, mDetailSubset, mSelectId, isRrefreshRelated);
			}
		} else {
			if (mDetailFrag == null || !(mDetailFrag instanceof InfoDetailFragment)) {
				mDetailFrag = InfoDetailFragment.newInstance(mCategoryType, mAssetData, mDetailSubset);
			} else {
				boolean isRrefreshRelated = true;
				if (isPlayNext) {
					isRrefreshRelated = false;
				}
				isPlayNext = false;
				mDetailFrag.setData(mCategoryType, mAssetData, mDetailSubset, mSelectId, isRrefreshRelated);
			}
		}
		mDetailFrag.setRelatedClickListener(mDataListener);
		showDetailFrame();
	}

	/**
	 * Any exception during the transaction, such as a commit after the activity is gone, is
	 * dropped, and the old fragment stays.
	 */
	private void showDetailFrame() {
		if (getActivity() != null) {
			try {
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);
				mFragmentTransaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
			} catch (Exception e) {
			}
		}
	}

	/** 强制横屏或竖屏5秒后，清除强制状态 */
	private void delayCleanScreenOrientation() {
		// The system setting is read fresh each time. With auto-rotate off, the forced orientation
		// stays until another call changes it.
		getSystemRotationStatus();
		if (m_systemRotationStatus == 1) {
			mRefreshHandler.removeMessages(MSG_DELAYED_ORIENTATION);
			mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_ORIENTATION, DELAYMILLIS_CLEAN_SCREEN_ORIENTATION);
		}
	}

	/**
	 * A missing setting reads as 0, which means disabled.
	 */
	private void getSystemRotationStatus() {
		m_systemRotationStatus = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
				0);
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * When the download option is selected, the URL goes to the streaming downloader and the
	 * player starts later from MANIFEST_OK; otherwise the player starts here. A processReturnCode
	 * result of 1 aborts, leaving m_isPlayerRun unchanged.
	 */
	private void playerStart() {

		m_cPlayer.setHTTPHeader("User-Agent", "wasutv_player1.1");

		if (!m_isAppStop) {

			m_cPlayer.setPlayView(m_svMain);

			if (isDownloadEnable()) {
				VOOSMPType.VO_OSMP_RETURN_CODE nRet = m_cDownloader.open(m_cPlayer.getPlayerURL(), 0,
						"/sdcard/SamplePlayer/Downloader");
				if (m_abManager.processReturnCode("Download open", nRet.getValue()) == 1) {
					return;
				}
			} else {
				VOOSMPType.VO_OSMP_RETURN_CODE nRet = m_cPlayer.start();
				if (m_abManager.processReturnCode("CPlayer start", nRet.getValue()) == 1) {
					return;
				}
				syncOpenPreparation();
			}

			m_isPlayerRun = true;
		}
	}

	/**
	 * Acts only for the synchronous source flag: it clears the stop flag and exposes the player as
	 * m_asset at once, without waiting for OPEN_FINISHED.
	 */
	private void syncOpenPreparation() {
		// Sync mode need to wait for the open to finish and then to get the
		// status
		if (m_cPlayer.getPlayerSourceFlag() == VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC) {
			m_isPlayerStop = false;
			m_asset = m_cPlayer;
		}
	}

	/**
	 * History is saved first, while m_nCurrentTime still holds the position, because playerReset
	 * then sets it to zero.
	 */
	private void stopVideo() {
		updateHistory();
		MyApplication.isDownloadSubPlay = true;
		m_isPlayerStop = true;
		if (m_cPlayer != null)
			m_cPlayer.stop();
		if (m_cDownloader != null) {
			m_cDownloader.stop();
			m_cDownloader.close();
		}
		playerReset();
	}

	private void uninitPlayer() {
		if (m_cPlayer != null)
			m_cPlayer.destroyPlayer();

		if (m_cDownloader != null)
			m_cDownloader.destroy();
	}

	/**
	 * Sets the state to IDLE through setPlayState, which also removes a pending position poll, and
	 * zeroes the bottom bar.
	 */
	private void playerReset() {
		m_asset = null;
		m_nVideoWidth = 0;
		m_nVideoHeight = 0;
		m_nMaxTime = 0;
		m_nCurrentTime = 0;
		m_nMinTime = 0;
		m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;
		view_bottom_bar.setDuration(0);
		view_bottom_bar.setTime(0);
		view_bottom_bar.setDownloadProgress(0);

		setPlayState(PLAYING_STATE.IDLE);
		m_svMain.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on every 500 ms poll: reads the position and the seek bounds, then refreshes the state.
	 * For a charged item and a non-VIP user, any position past 300000 ms (five minutes), e.g.
	 * 300500, shows the VIP view and pauses. The view is made visible before the pause, so the
	 * delegate queues no pause ad.
	 */
	private void doUpdateUI() {
		if (m_isSurfaceCreated && !m_isPlayerStop) {
			
				m_nCurrentTime = m_cPlayer.getCurrentPosition();
				m_nMaxTime = m_cPlayer.getRightPosition();
				m_nMinTime = m_cPlayer.getLeftPosition();
				// progress
				view_bottom_bar.setTime(m_nCurrentTime);
				
			setPlayState(m_PlayerState);
			// Live duration is unknown, so the elapsed tick count times 500 ms is shown instead;
			// ticks during buffering are not counted.
			if (m_isLive && m_PlayerState == PLAYING_STATE.STARTED) {
				if (!m_isPlayerBuffering) {
					mLiveTime++;
					view_bottom_bar.setTime(mLiveTime * 500);
				}
			} else
				view_bottom_bar.setDuration(m_lDuration);

			if (m_nCurrentTime > CHARGE_TRY_SEE_TIME) {
				if (mCategoryType.isCharge == 1 && !Tools.isVip()) {
					m_viewVipLogin.setVisibility(View.VISIBLE);
					if (m_cPlayer.isNowPlaying()) {
						// 改为暂停
						m_abManagerDelegate.handleBehaviorEvent(
								AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_PAUSE_PLAY, "charge pause");
					}
					hideControlBar();
					view_top_bar.setVisibility(View.VISIBLE);
				} else {
					m_viewVipLogin.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * True only when the download option's selection equals 1.
	 */
	private boolean isDownloadEnable() {
		return (m_abManager.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DOWNLOAD_ID.getValue())
				.getSelect() == 1) ? true : false;
	}

	/**
	 * Schedules the linking tip at 2 s, then checks the URL; an invalid one shows the not-found
	 * title and stops there. It stops any earlier video, sets the URL, creates the player once and
	 * starts it. Every path that reaches the end leaves the state at PREPARING with a duration of
	 * 0 until onPrepared.
	 */
	private void openFileStr(String auFileName) throws IllegalArgumentException, IllegalStateException, IOException {
		mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
		mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
		mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_PLAY_LINKING, 2000);
		boolean bValid = PlayerTools.isInputTextValid(auFileName);
		if (!bValid) {
			view_center_loading.setTitle(R.string.play_404_error_msg);
			view_center_loading.setVisibility(View.VISIBLE);
			return;
		}
		if (isFinishing()) {
			return;
		}
		if (isLocal) {
			mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
			mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
			setPlayState(PLAYING_STATE.STARTED);
		}

		if (m_isPlayerCreated) {
			stopVideo();
		}
		LogUtil.e(auFileName);
		m_cPlayer.setPlayerURL(auFileName);
		if (m_isPlayerCreated == false) {
			m_cPlayer.createPlayer();
			m_cPlayer.setHTTPHeader("User-Agent", "wasutv_player1.1");
			m_isPlayerCreated = true;
		}
		view_bottom_bar.initData(m_cPlayer, m_cSpecialPlayer, m_abManagerDelegate);

		playerStart();
		setPlayState(PLAYING_STATE.PREPARING);
		m_lDuration = 0;
	}

	@Override
	public VOOSMPType.VO_OSMP_RETURN_CODE onEvent(CPlayer.APP_UI_EVENT_ID id, int nParam1, int nParam2, Object pObj) {

		switch (id) {
		// When an ad is playing or the VIP view is up, the stream is paused right after it opens.
		// Otherwise it starts and applies the pending resume position once.
		case APP_UI_EVENT_OPEN_FINISHED: {
			m_isPlayerStop = false;
			onPrepared();

			if (mIsAdPlaying || m_viewVipLogin.getVisibility() == View.VISIBLE) {
				m_abManagerDelegate.handleBehaviorEvent(
						AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_PAUSE_PLAY, "open finished");
			} else {
				setPlayState(PLAYING_STATE.STARTED);
				if (m_firstSeekTime > 0) {
					m_cPlayer.seekTo(m_firstSeekTime);
					m_firstSeekTime = 0;
				}
			}
			mRefreshHandler.sendEmptyMessage(MSG_GET_POSITION);
			m_asset = m_cPlayer;
		}
			break;
		// The stop is posted as MSG_PLAYCOMPLETE, so it runs after this callback returns and after
		// onCompletion has chosen between auto-next and the end state.
		case APP_UI_EVENT_PLAY_COMPLETE:
			setPlayState(PLAYING_STATE.PLAYCOMPLETED);

			m_abManager.processEvent(id.getValue(), nParam1, nParam2, null);

			mRefreshHandler.sendEmptyMessage(MSG_PLAYCOMPLETE);

			updateHistory();
			onCompletion();
			break;
		case APP_UI_EVENT_VIDEO_ASPECT_RATIO:
			m_abManager.processEvent(id.getValue(), nParam1, nParam2, null);
			m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.valueOf(nParam1);
			break;
		// Only a real size change that is neither 320 wide nor 240 high triggers a resize:
		// 1280x720 after 0x0 resizes, 320x180 does not. The size is stored in any case, and the
		// resize waits while an ad plays.
		case APP_UI_EVENT_VIDEO_SIZE_CHANGED:
			boolean isChange = false;
			if ((m_nVideoWidth != nParam1 || m_nVideoHeight != nParam2) && nParam1 != 320 && nParam2 != 240) {
				isChange = true;
			}
			m_nVideoWidth = nParam1;
			m_nVideoHeight = nParam2;
			m_abManager.processEvent(id.getValue(), nParam1, nParam2, null);
			if (m_cSpecialPlayer != null) {
				m_cSpecialPlayer.setVideoWidth(m_nVideoWidth);
				m_cSpecialPlayer.setVideoHeight(m_nVideoHeight);
			}
			if (isChange && !mIsAdPlaying)
				changeSurfaceSize();
			break;
		// Cancels the linking and loading tips, shows the loading title and keeps the bars visible
		// with no auto-hide.
		case APP_UI_EVENT_VIDEO_START_BUFFER:
		case APP_UI_EVENT_AUDIO_START_BUFFER:
			m_abManager.processEvent(id.getValue(), nParam1, nParam2, null);
			mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
			mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
			view_center_loading.setTitle(R.string.player_loading_msg);
			showControlBar(false);
			m_isPlayerBuffering = true;
			break;
		// Hides the center view, shows the bars with auto-hide and resizes the surface unless an
		// ad is playing.
		case APP_UI_EVENT_VIDEO_STOP_BUFFER:
		case APP_UI_EVENT_AUDIO_STOP_BUFFER:
			m_abManager.processEvent(id.getValue(), nParam1, nParam2, null);
			view_center_loading.setTitle(R.string.player_loading_msg);
			view_center_loading.setVisibility(View.GONE);
			showControlBar(true);
			m_isPlayerBuffering = false;
			mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);

			if (!mIsAdPlaying)
				changeSurfaceSize();
			break;
		case APP_UI_EVENT_PD_BUFFERING_PERCENT:
			m_abManager.processEvent(id.getValue(), nParam1, nParam2, null);
			onBufferingUpdate(nParam1);
			break;
		// Download progress of 99 or more shows as 100; 42 shows as 42.
		case APP_UI_EVENT_PD_DOWNLOAD_POSITION:
			m_abManager.processEvent(id.getValue(), nParam1, nParam2, null);
			if (nParam1 >= 99)
				view_bottom_bar.setDownloadProgress(100);
			else
				view_bottom_bar.setDownloadProgress(nParam1);
			break;

		case APP_UI_EVENT_PROGRAM_CHANGED:
		case APP_UI_EVENT_PROGRAM_RESET:
			m_abManager.processEvent(id.getValue(), nParam1, nParam2, null);
			break;
		default:
			break;
		}
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	@Override
	public VOOSMPType.VO_OSMP_RETURN_CODE onDownloadEvent(CPlayer.APP_UI_EVENT_ID id, int nParam1, int nParam2,
			Object pObj) {
		switch (id) {
		case APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE:
			// Stop playback if DRM key has expired already
			VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS nStatus = m_cDownloader.getDRMKeyExpiredStatus();
			if (nStatus == VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_YES
					|| nStatus == VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_ERROR) {
				m_abManagerDelegate.handleBehaviorEvent(
						AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_STOP_PLAY, "DRM key expired");
				return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
			}

			m_asset = m_cDownloader;
			break;
		case APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK:
			m_cPlayer.setHTTPHeader("User-Agent", "wasutv_player1.1");
			m_cPlayer.setPlayerURL((String) pObj);
			VOOSMPType.VO_OSMP_RETURN_CODE nRet = m_cPlayer.start();
			m_abManager.processReturnCode("CPlayer start", nRet.getValue());
			syncOpenPreparation();
			break;
		default:
			break;
		}
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	@Override
	public VOOSMPType.VO_OSMP_RETURN_CODE onHDMIStateChangeEvent(
			VOCommonPlayerHDMI.VO_OSMP_HDMI_CONNECTION_STATUS eHDMIStateID) {
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * Pauses only from STARTED, and ignores any exception thrown by the player.
	 */
	public void onPlayerStopBackground() {
		if (m_cPlayer != null) {
			try {
				if (m_PlayerState == PLAYING_STATE.STARTED) {
					m_cPlayer.pause();
					setPlayState(PLAYING_STATE.PAUSED);
				}
			} catch (Exception e) {
			}
		}

		return;
	}

	/**
	 * Debounces resizing: each call cancels the pending one, so a burst of calls gives a single
	 * setSurfaceSize 200 ms after the last.
	 */
	private void changeSurfaceSize() {
		mRefreshHandler.removeMessages(MSG_CHANGE_SURFACE_SIZE);
		mRefreshHandler.sendEmptyMessageDelayed(MSG_CHANGE_SURFACE_SIZE, 200);
	}

	/**
	 * In portrait the height follows the video aspect: a 1080 px wide screen with 1280x720 video
	 * gives 1080*720/1280 = 607 px. With no known size it is 200 dp, and in landscape it fills the
	 * parent.
	 */
	private void setSurfaceSize() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_rlMiddle.getLayoutParams();

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);// 当前的分辨率
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		if (m_nVideoWidth != 0 && m_nVideoHeight != 0)
			lp.height = mScreenWidth * m_nVideoHeight / m_nVideoWidth;
		else
			lp.height = Tools.dip2px(mContext, 200);

		if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE || mScreenWidth > mScreenHeight) {
			lp.height = RelativeLayout.LayoutParams.FILL_PARENT;
		}

		lp.width = mScreenWidth;
		m_rlMiddle.setLayoutParams(lp);

		// The ad takes the container's current laid-out size, which the new layout params only
		// change on the next layout pass.
		if (mIsAdPlaying && mVastView != null) {
			int width = m_rlMiddle.getWidth();
			int height = m_rlMiddle.getHeight();

			mVastView.resizeAd(width, height, "normal");
		}
	}

	/**
	 * Touches are forwarded to onTouchEvent and reported as not consumed, so the surface's own
	 * click handling still runs.
	 */
	public void createPorSurface() {

		m_svMain = (voSurfaceView) findViewById(R.id.svVideo);
		m_svMain.setClickable(true);
		m_svMain.setKeepScreenOn(true);

		m_svMain.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				WasuDetailPlayerActivity.this.onTouchEvent(event);
				return false;
			}
		});

		if (m_svMain != null) {
			m_svMain.setVisibility(View.VISIBLE);
		}

		getWindow().setFormat(PixelFormat.UNKNOWN);
		m_shMain = m_svMain.getHolder();
		m_shMain.addCallback(this);
		m_shMain.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		m_cPlayer.setSurfaceChangeFinished();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Surface sf = m_svMain.getHolder().getSurface();
		mScreenOrientation = getScreenOrientation();
		view_bottom_bar.setOrientation(mScreenOrientation);
		view_top_bar.setOrientation(mScreenOrientation);
		view_right_bar.setOrientation(mScreenOrientation);

		if (sf.isValid()) {

		}
		m_isSurfaceCreated = true;
		if (!m_isPlayerStop && !m_isAppStop) {
			if (m_isResume) {
				m_cPlayer.resume(m_svMain);
				m_isResume = false;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		m_isSurfaceCreated = false;
		if (!m_isResume) {
			m_cPlayer.setPlayView(null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configurationChanged(newConfig.orientation);
	}

	/**
	 * Acts only when the orientation really changes. Portrait leaves full screen, hides the side
	 * bars and resizes to the video aspect. Landscape goes full screen, lets the container fill
	 * the parent, hides the bars after 5 s, and resizes a running ad with the stored height as
	 * width and the stored width as height.
	 */
	private void configurationChanged(int orientation) {
		view_player_guide.setOrientation(orientation);
		if (orientation != mScreenOrientation) {
			mScreenOrientation = orientation;
			view_bottom_bar.setOrientation(mScreenOrientation);
			view_top_bar.setOrientation(mScreenOrientation);
			view_right_bar.setOrientation(mScreenOrientation);
			showControlBar(true);
			if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
				setFullScreen(false);
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				view_left_bar.setVisibility(View.GONE);
				view_right_bar.setVisibility(View.GONE);
				changeSurfaceSize();
			} else {
				setFullScreen(true);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				m_rlMiddle.setLayoutParams(lp);
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);

				if (mIsAdPlaying && mVastView != null) {
					mVastView.resizeAd(mScreenHeight, mScreenWidth, "normal");
				}

			}

			// be sure video fit to window
			m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_ORIGINAL;
			m_cPlayer.updateToDefaultVideoSize(m_nAspectRatio);
		}
	}

	@SuppressLint("NewApi")
	private void setFullScreen(boolean enable) {

		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
			if (Build.VERSION.SDK_INT >= 11) {
				hideStatusBar();
			}
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		}

		mDetailFrag.setAdVisibility(!enable);
	}

	@SuppressWarnings("deprecation")
	private int getScreenRotation() {
		WindowManager wm = (WindowManager) MyApplication.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int rot;
		if (android.os.Build.VERSION.SDK_INT >= 8) {
			rot = 0;
			try {
				Method m = display.getClass().getDeclaredMethod("getRotation");
				rot = (Integer) m.invoke(display);
			} catch (Exception e) {
			}
		} else {
			rot = display.getOrientation();
		}

		return rot;
	}

	@TargetApi(9)
	@SuppressWarnings("deprecation")
	private int getScreenOrientation() {
		int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		WindowManager wm = (WindowManager) MyApplication.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rot = getScreenRotation();

		/*
		 * Since getRotation() returns the screen's "natural" orientation, which
		 * is not guaranteed to be SCREEN_ORIENTATION_PORTRAIT, we have to
		 * invert the SCREEN_ORIENTATION value if it is "naturally" landscape.
		 */
		@SuppressWarnings("deprecation")
		boolean defaultWide = display.getWidth() > display.getHeight();
		if (rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270)
			defaultWide = !defaultWide;
		if (defaultWide) {
			switch (rot) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				if (Build.VERSION.SDK_INT >= 8)
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				if (Build.VERSION.SDK_INT >= 8)
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				else
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			default:
				break;
			}
		} else {
			switch (rot) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation = Build.VERSION.SDK_INT < 8 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation = Build.VERSION.SDK_INT < 8 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				break;
			}
		}
		return orientation;
	}

	@Override
	public void onClick(View v) {

		mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
		mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);
	}

	/**
	 * Local playback writes the cached row and then drops it. Online playback updates the row for
	 * the episode id only when the position is above 0. No row is created here.
	 */
	private void updateHistory() {
		if (isLocal && mHistoryDO != null) {
			mHistoryDO.duration = m_lDuration;
			mHistoryDO.date_time = new Date();
			mHistoryDO.current_time = m_nCurrentTime;
			try {
				dbUtils.saveOrUpdate(mHistoryDO);
			} catch (DbException e) {
				e.printStackTrace();
			}
			mHistoryDO = null;
		} else if (mDetailSubset != null && !TextUtils.isEmpty(mDetailSubset.related)) {
			String id = Tools.getVideoIdFromUrl(mDetailSubset.related);
			if (!TextUtils.isEmpty(id) && m_nCurrentTime > 0) {
				try {
					PlayHistoryDO c = dbUtils.findFirst(Selector.from(PlayHistoryDO.class).where("episode",
							"=", id));
					if (c != null) {
						c.duration = m_lDuration;
						c.date_time = new Date();
						c.current_time = m_nCurrentTime;
						dbUtils.saveOrUpdate(c);

					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Looks up a finished download by cid. When its file has moved, it searches the storage
	 * directories and then the app's external directories by file name. It sets isLocal, marks the
	 * entry watched and posts an open. If no copy is found, mRealPlayUrl stays empty and the
	 * posted open still runs with it.
	 */
	private void playLocalVideo(String id) {
		try {
			DownloadingDO c = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=",
					id));
			if (c != null && c.process.equals("下载已完成")) {
				mRealPlayUrl = "";
				LogUtil.e("@", "下载已完成");
				File file = new File(c.url);
				if (!file.exists()) {
					// 文件被移动时，在各存储目录中查找同名文件
					String name = file.getName();
					for (String path : AndroidDevices.getStorageDirectories()) {
						path = path + "/wasu/download/" + name;
						file = new File(path);
						if (file.exists()) {
							mRealPlayUrl = path;
							break;
						}
					}

					if (com.nornezo.sdk.utils.StringUtils.isEmpty(mRealPlayUrl)) {
						for (String path : AndroidDevices.getExtendDirectories()) {
							path = path + "/Android/data/com.nornezo.wasuvideoplayer/wasu/download/" + name;
							file = new File(path);
							if (file.exists()) {
								mRealPlayUrl = path;
								break;
							}
						}
					}

				} else {
					mRealPlayUrl = c.url;
				}
				isLocal = true;
				c.watched = 1;
				// The open is posted before the history lookups, and the 200 ms delay lets
				// m_firstSeekTime be filled before the stream opens.
				mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
				dbUtils.saveOrUpdate(c);

				mHistoryDO = dbUtils.findFirst(Selector.from(PlayHistoryDO.class).where("episode",
						"=", id));
				if (mHistoryDO != null) {
					// A resume position is kept only when Tools.isPlayFinish reports the earlier
					// viewing as unfinished; a new history row returns its start position from
					// addHistory.
					if (!Tools.isPlayFinish(mHistoryDO.duration, mHistoryDO.current_time))
						m_firstSeekTime = mHistoryDO.current_time;
					view_top_bar.setTitle(mHistoryDO.name);
				} else {
					DownloadStoreDO tmpStore = null;
					DownloadStoreSubDO tmpSub = null;

					tmpStore = dbUtils.findFirst(Selector.from(DownloadStoreDO.class).where("cid", "=",
							id));
					if (tmpStore != null) {
						m_firstSeekTime = AssertUtils.addHistory(dbUtils, mCategoryType, tmpStore.name, tmpStore.pic,
								"", tmpStore.cid, m_lDuration, m_nCurrentTime);
						view_top_bar.setTitle(tmpStore.name);
					} else {
						tmpSub = dbUtils.findFirst(Selector.from(DownloadStoreSubDO.class).where(
								"cid", "=", id));
						if (tmpSub != null) {
							m_firstSeekTime = AssertUtils.addHistory(dbUtils, mCategoryType, tmpSub.name, tmpSub.pic,
									tmpSub.pid, tmpSub.cid, m_lDuration, m_nCurrentTime);
							view_top_bar.setTitle(tmpSub.name);
						}
					}
				}
			} else {
				LogUtil.e("@", "未下载");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("DefaultLocale")
	protected void stopPlayback() {
		if (m_PlayerState != PLAYING_STATE.IDLE) {
			setPlayState(PLAYING_STATE.STOPPED);
			stopVideo();
			stopYunfP2P();
			mYunfHashString = null;

			PlayerTools.controlBackLight(this, false);
			mRefreshHandler.removeMessages(MSG_GET_POSITION);
			mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);
		}
		playerReset();
	}

	/**
	 * Clamps to 0–100 and hides the center view from 95 upward: 97 hides it, while 60 shows "60"
	 * in the formatted message.
	 */
	private void onBufferingUpdate(int percent) {
		if (percent > 100)
			percent = 100;
		if (percent < 0)
			percent = 0;
		String strText = String.format(getString(R.string.player_format_buffer_msg), percent).toString();
		view_center_loading.setLoading(strText);
		if (percent >= 95)
			view_center_loading.setVisibility(View.GONE);
		else
			view_center_loading.setVisibility(View.VISIBLE);
	}

	/**
	 * With no finish ad and the continue setting on, the fragment is asked for the next item. If
	 * it accepts, a "play next" title shows; otherwise the screen returns to portrait, the state
	 * ends as PLAYCOMPLETED and the surface resets to the default height.
	 */
	private void onCompletion() {
		showControlBar(false);

		boolean b = false;
		if (mDetailFrag != null)
			if (!hasFinishAd) {
				Boolean isSwitchPlayerContinue = (Boolean) SharedPreferencesUtils.getInstance().get("isSwitchPlayerContinue", false);
				
				String videoIdStr = getVideoIdStr();
				if (!StringUtils.isEmpty(videoIdStr) && isSwitchPlayerContinue) {
					b = mDetailFrag.nextRelated(videoIdStr);
				}
			}

		if (hasFinishAd) {
			initWasuAds(PLAYER_AD_TYPE.FINISH);
		}

		if (b == false) {
			mRefreshHandler.removeMessages(MSG_GET_POSITION);
			mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);

			m_bVideoSizeChanged = false;

			PlayerTools.controlBackLight(this, false);

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			delayCleanScreenOrientation();
			setPlayState(PLAYING_STATE.PLAYCOMPLETED);
			stopYunfP2P();
			showControlBar(false);
			m_nVideoHeight = 0;
			m_nVideoWidth = 0;
			changeSurfaceSize();
		} else {
			isPlayNext = true;
			view_center_loading.setVisibility(View.VISIBLE);
			view_center_loading.setTitle(R.string.player_play_next);
		}
	}

	/**
	 * Duration is the right position minus the left position, e.g. 2700000 − 0 = 2700000 ms. The
	 * center view hides and polling starts.
	 */
	public void onPrepared() {

		setPlayState(PLAYING_STATE.PREPARED);
		long nDuration = m_cPlayer.getRightPosition() - m_cPlayer.getLeftPosition();
		view_center_loading.setVisibility(View.GONE);
		// set progressbar
		m_lDuration = nDuration;
		mRefreshHandler.sendEmptyMessage(MSG_GET_POSITION);

		showControlBar(true);
		startXiaoBaiAds();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean bRet = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN: {
			stopPlayback();
			bRet = true;
			break;
		}
		default: {
			bRet = super.onKeyUp(keyCode, event);
			break;
		}
		}
		return bRet;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bRet = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
				mRefreshHandler.removeMessages(MSG_GET_POSITION);
				stopPlayback();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				isFromAd = true;
				bRet = super.onKeyDown(keyCode, event);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (view_left_bar.getLockScreen())
					view_left_bar.setLockScreen(false);
				delayCleanScreenOrientation();
				bRet = true;
			}
			break;
		}
		default: {
			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		}
		return bRet;
	}

	@Override
	public int getPanelID() {
		return 25;
	}

	/**
	 * The only writer of m_PlayerState. It passes the state to five views and removes a pending
	 * poll for every state other than STARTED.
	 */
	private void setPlayState(PLAYING_STATE state) {
		m_PlayerState = state;
		view_left_bar.setPlayState(state);
		view_right_bar.setPlayState(state);
		view_top_bar.setPlayState(state);
		view_bottom_bar.setPlayState(state);
		view_center_loading.setPlayState(state);

		if (m_PlayerState != PLAYING_STATE.STARTED)
			mRefreshHandler.removeMessages(MSG_GET_POSITION);
	}

	/**
	 * Besides the flag, informs every bar view; showControlBar then keeps the right bar hidden for
	 * live streams.
	 */
	private void setIsLive(boolean b) {
		m_isLive = b;
		view_top_bar.setIsLive(b);
		view_bottom_bar.setIsLive(b);
		view_right_bar.setIsLive(b);
		view_left_bar.setIsLive(b);
		view_center_loading.setIsLive(b);
	}

	@TargetApi(11)
	private void hideStatusBar() {
	}

	/**
	 * Unlocked: returns early when either bar is already hidden, otherwise fades out every bar.
	 * Locked: the other bars disappear at once and only the left bar fades out.
	 */
	public void hideControlBar() {
		mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
		isShowControllBar = false;
		if (!view_left_bar.getLockScreen()) {
			if (view_top_bar.getVisibility() == View.GONE || view_bottom_bar.getVisibility() == View.GONE)
				return;
			view_top_bar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			view_top_bar.setVisibility(View.GONE);
			view_top_bar.dismissPopupWindow();
			view_bottom_bar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			view_bottom_bar.setVisibility(View.GONE);
			view_right_bar.setVisibility(View.GONE);
			view_left_bar.setVisibility(View.GONE);
			if (mScreenOrientation != Configuration.ORIENTATION_PORTRAIT && Build.VERSION.SDK_INT >= 11) {
				hideStatusBar();
			}
		} else {
			view_top_bar.setVisibility(View.GONE);
			view_top_bar.dismissPopupWindow();
			view_bottom_bar.setVisibility(View.GONE);
			view_right_bar.setVisibility(View.GONE);

			view_left_bar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			view_left_bar.setVisibility(View.GONE);
			if (mScreenOrientation != Configuration.ORIENTATION_PORTRAIT && Build.VERSION.SDK_INT >= 11) {
				hideStatusBar();
			}
		}
	}

	/**
	 * Does nothing while the VIP view shows. autohide schedules a hide after 5 s. Unlocked: the
	 * top bar always shows, the bottom bar only without a pre-roll ad, and side bars only in
	 * landscape (the right bar only when not live). Locked: only the left bar shows.
	 */
	public void showControlBar(boolean autohide) {
		if (m_viewVipLogin.getVisibility() != View.VISIBLE) {
			mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
			if (autohide) {
				mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);
			}
			isShowControllBar = true;
			if (!view_left_bar.getLockScreen()) {
				if (view_top_bar.getVisibility() == View.VISIBLE || view_bottom_bar.getVisibility() == View.VISIBLE)
					;
				else {
					view_top_bar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

					if (mAdType != PLAYER_AD_TYPE.PRE) {
						view_bottom_bar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
					}
				}

				view_top_bar.setVisibility(View.VISIBLE);

				if (mAdType != PLAYER_AD_TYPE.PRE) {
					view_bottom_bar.setVisibility(View.VISIBLE);
				}

				if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
					view_right_bar.setVisibility(View.GONE);
					view_left_bar.setVisibility(View.GONE);

				} else {
					if (!m_isLive) {
						view_right_bar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
						view_right_bar.setVisibility(View.VISIBLE);
					}
					view_left_bar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
					view_left_bar.setVisibility(View.VISIBLE);
				}
			} else {
				view_top_bar.setVisibility(View.GONE);
				view_top_bar.dismissPopupWindow();
				view_bottom_bar.setVisibility(View.GONE);
				view_right_bar.setVisibility(View.GONE);

				view_left_bar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				view_left_bar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (view_left_bar.getLockScreen()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (isShowControllBar)
					hideControlBar();
				else
					showControlBar(true);
			}
			return false;
		}
		DisplayMetrics screen = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(screen);

		// Set once to the shorter screen side, e.g. 1080 on a 1080x1920 screen, and then reused as
		// the full range for volume and brightness swipes.
		if (mSurfaceYDisplayRange == 0)
			mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);

		float y_changed = 0, x_changed = 0;
		if (mTouchX != -1f && mTouchY != -1f) {
			y_changed = event.getRawY() - mTouchY;
			x_changed = event.getRawX() - mTouchX;
		}
		float coef = Math.abs(y_changed / x_changed);
		// Horizontal travel in cm: 210 px at 420 dpi is 0.5 in, or 1.27 cm.
		float xgesturesize = x_changed / screen.xdpi * 2.54f;

		// Grows with vertical distance from the touch start in inches and is at least 1. It
		// divides the seek jump, so vertical drift slows seeking; with no vertical move it is (0 +
		// 0.5) * 2 = 1.
		float delta_y = Math.max(1, ((mInitTouchY - event.getRawY()) / screen.xdpi + 0.5f) * 2);

		// Offset for Touch Coordinates
		int[] coords = new int[2];
		m_svMain.getLocationOnScreen(coords);

		int xTouch = Math.round((event.getRawX() - coords[0]) * m_nVideoWidth / m_svMain.getWidth());
		int yTouch = Math.round((event.getRawY() - coords[1]) * m_nVideoHeight / m_svMain.getHeight());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchY = mInitTouchY = event.getRawY();
			mVol = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			mTouchAction = TOUCH_NONE;
			// Audio
			mTouchX = event.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchAction == TOUCH_NONE) {
				// A tap while playing toggles the bars; a tap while paused shows them with no
				// auto-hide.
				if (m_cPlayer != null
						&& m_cPlayer.getPlayerStatus() != VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED) {
					if (isShowControllBar)
						hideControlBar();
					else
						showControlBar(true);
				} else
					showControlBar(false);
			}
			// Seek
			if (mTouchAction == TOUCH_SEEK) {
				if (!m_isLive)
					doSeekTouch(Math.round(delta_y), xgesturesize, true);
			}
			mTouchX = -1f;
			mTouchY = -1f;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchAction != TOUCH_SEEK && coef > 2) {
				// Volume / Brightness
				if (Math.abs(y_changed / mSurfaceYDisplayRange) < 0.05)
					return false;
				mTouchY = event.getRawY();
				mTouchX = event.getRawX();
				// The right 2/5 adjusts volume and the left 2/5 brightness, and the middle fifth
				// does neither: on 1080 px, x > 648 means volume and x < 432 means brightness.
				if (!mEnableBrightnessGesture || (int) mTouchX > screen.widthPixels * 3 / 5)
					doVolumeTouch(y_changed);
				if (mEnableBrightnessGesture && (int) mTouchX < screen.widthPixels * 2 / 5)
					doBrightnessTouch(y_changed);
			} else {
				// Seek
				if (!m_isLive)
					doSeekTouch(Math.round(delta_y), xgesturesize, false);
			}
			break;
		}

		return mTouchAction != TOUCH_NONE;
	}

	/** 滑动改变播放进度 */
	private void doSeekTouch(int coef, float gesturesize, boolean seek) {
		// Refused while buffering or while an ad plays, and also after a volume or brightness
		// gesture has already claimed the touch.
		if (m_isPlayerBuffering || mIsAdPlaying)
			return;

		if (coef == 0)
			coef = 1;
		// Horizontal travel under 1 cm never seeks.
		if (Math.abs(gesturesize) < 1)
			return;
		if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_SEEK)
			return;
		mTouchAction = TOUCH_SEEK;
		long length = m_lDuration;

		long time = m_nCurrentTime;
		// For 4 cm with coef 1: 600000 * (4/8)^4 + 3000 = 37500 + 3000 = 40500 ms. With coef 2 the
		// jump halves to 20250.
		int jump = (int) (Math.signum(gesturesize) * ((600000 * Math.pow((gesturesize / 8), 4)) + 3000) / coef);
		// Adjust the jump
		if ((jump > 0) && ((time + jump) > length))
			jump = (int) (length - time);
		// Keeps the target within 0 and the duration: at 10000 ms, a jump of −40500 becomes
		// −10000.
		if ((jump < 0) && ((time + jump) < 0)) {
			jump = (int) -time;
		}
		showControlBar(false);
		// On release with a known duration, the seek is sent as the target divided by the seekable
		// span m_nMaxTime − m_nMinTime, e.g. 60000 / 120000 = 0.5. During a move only the bar time
		// changes.
		if (seek && length > 0) {
			// 可拖动区间
			long mSeekSection = m_nMaxTime - m_nMinTime;
			seekvalue = time + jump;
			float sSeekTime = (float) seekvalue / (float) mSeekSection;
			view_bottom_bar.setTime(seekvalue);
			m_cPlayer.seekTo(sSeekTime);
			showControlBar(true);
		}
		seekvalue = time + jump;
		view_bottom_bar.setTime(seekvalue);
	}

	/**
	 * The current gesture is held in mTouchAction. Once a gesture kind is set, the other kinds
	 * refuse until the next ACTION_DOWN resets it to NONE.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_VOLUME = 1;
	private static final int TOUCH_BRIGHTNESS = 2;
	private static final int TOUCH_SEEK = 3;
	private static final int SEEK_STEP = 20000;
	private static final int JOYSTICK_INPUT_DELAY = 300;
	private static final String TAG = "Player";

	/**
	 * A value of −1 means no reference point; ACTION_UP sets both back to −1 so the next move
	 * measures from its own start.
	 */
	private float mInitTouchY, mTouchY = -1f, mTouchX = -1f, mVol;
	private int mTouchAction, mSurfaceYDisplayRange;
	/** 最大音量 */
	private int mAudioMax;

	/** 静音 */
	private boolean mMute = false;

	private long mLastMove;
	private AudioManager mAudioManager;

	/**
	 * Must run before any gesture, because doVolumeTouch and setAudioVolume use mAudioManager and
	 * mAudioMax.
	 */
	private void initVolume() {
		mAudioManager = (AudioManager) MyApplication.context.getSystemService(Context.AUDIO_SERVICE);
		mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/** 滑动改变声音大小 */
	private void doVolumeTouch(float y_changed) {
		if (mTouchAction != TOUCH_VOLUME && mTouchAction != TOUCH_NONE)
			return;
		// A swipe up of 108 px over a 1080 range with a maximum of 15 gives delta 1.5; mVol goes
		// from 7 to 8.5, and the applied volume is 8, clamped to 0–15.
		float delta = -((y_changed / mSurfaceYDisplayRange) * mAudioMax);
		mVol += delta;
		int vol = (int) Math.min(Math.max(mVol, 0), mAudioMax);
		if (delta != 0f) {
			setAudioVolume(vol);
		}
	}

	/**
	 * If the stream did not take the value, the call is repeated with the system volume UI shown.
	 * The bar shows vol * 100 / max, e.g. 8 * 100 / 15 = 53.
	 */
	private void setAudioVolume(int vol) {

		// 设置音量
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
		int newvol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (vol != newvol)
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);
		mTouchAction = TOUCH_VOLUME;
		int value = vol * 100 / mAudioMax;
		view_center_loading.showInfoWithVerticalBar(PlayerCenterView.MESSAGE_TYPE.VOLUME,
				getString(R.string.player_volume), 1000, value);

	}

	/**
	 * Requires m_cSpecialPlayer to be set before it is called.
	 */
	private void mute(boolean bMute) {
		mMute = bMute;
		if (mMute)
			m_cSpecialPlayer.mute();
		else
			m_cSpecialPlayer.unmute();
	}

	/**
	 * Start value used when the window has no brightness of its own and the system value cannot be
	 * read.
	 */
	private static final float BRIGHTNESS_DEFAULT = 0.6f;
	private boolean mEnableBrightnessGesture = true;
	private boolean mIsFirstBrightnessGesture = true; // Touch screen to
														// adjust
														// the screen
														// brightness
	private float mRestoreAutoBrightness = -1f;

	/**
	 * A window brightness of -1 means "follow system", so the system value (0–255, scaled to 0–1)
	 * is used as the start. System auto mode is switched to manual, which changes the device-wide
	 * setting, and onPause switches it back.
	 */
	private void initBrightnessTouch() {
		float brightnesstemp = BRIGHTNESS_DEFAULT;
		try {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			if (lp.screenBrightness != -1f)
				brightnesstemp = lp.screenBrightness;

			int mode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				// Save the last system auto brightness
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				mRestoreAutoBrightness = Settings.System.getInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS)
						/ 255f;
			} else if (brightnesstemp == BRIGHTNESS_DEFAULT) {
				// Save the last screen brightness
				brightnesstemp = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS)
						/ 255f;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		// Writing the start value to the window lets later deltas add to a real brightness instead
		// of −1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightnesstemp;
		getWindow().setAttributes(lp);
		mIsFirstBrightnessGesture = false;
	}

	/**
	 * Acts only when a gesture switched auto mode off. After restoring it, the next gesture
	 * initialises the brightness again.
	 */
	private void restoreAutoBrightness() {
		if (mRestoreAutoBrightness != -1f) {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			mRestoreAutoBrightness = -1f;
			mIsFirstBrightnessGesture = true;
		}
	}

	/**
	 * The first brightness gesture since the last restore saves the system state before any change
	 * is applied.
	 */
	private void doBrightnessTouch(float y_changed) {
		if (mTouchAction != TOUCH_BRIGHTNESS && mTouchAction != TOUCH_NONE)
			return;
		if (mIsFirstBrightnessGesture)
			initBrightnessTouch();
		mTouchAction = TOUCH_BRIGHTNESS;

		// Set delta : -1f<>1f
		float delta = -(y_changed / mSurfaceYDisplayRange);
		changeBrightness(delta);
	}

	/**
	 * Clamped to 0.01–1, so 0.6 plus a 0.1 swipe gives 0.7, shown as 70; zero is never reached.
	 */
	private void changeBrightness(float delta) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		float brightness = Math.min(Math.max(lp.screenBrightness + delta, 0.01f), 1f);
		// Set Brightness
		setWindowBrightness(brightness);
		brightness = Math.round(brightness * 100);

		view_center_loading.showInfoWithVerticalBar(PlayerCenterView.MESSAGE_TYPE.BRIGHTNESS,
				getString(R.string.player_brightness), 1000, (int) brightness);
	}

	/**
	 * 设置窗口亮度
	 */
	private void setWindowBrightness(float brightness) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightness;
		getWindow().setAttributes(lp);
	}

	/**
	 * Only type 3 reopens the current URL after 200 ms.
	 */
	public void CallBackFunction(int type, int result, String szText) {
		// 文件列表更新后重新打开
		if (4 != type && 3 == type) {
			mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
		}
	}

	/**
	 * Keeps the dialog so onPause can dismiss it.
	 */
	private void showMessageDialog(String text) {
		if (this != null) {
			mTipDialog = new MessageTipDialog(this, text, R.style.AlertDialog);
			mTipDialog.show();
		}
	}

	MessageTipDialog mTipDialog = null;

	/**
	 * Needs episode detail to be loaded. The title falls back to the episode name, and the id
	 * comes from column_url, then from info. The episode groups are passed to panel 22.
	 */
	private void showVarieyDownload() {
		Bundle bd;
		if (mDetailSubset != null) {
			bd = new Bundle();
			String title = mAssetData.title;
			if (title == null || "".equals(title))
				title = mDetailSubset.name;
			bd.putString("name", title);
			String cid = null;
			if (!StringUtils.isEmpty(mAssetData.column_url))
				cid = Tools.getVideoIdFromUrl(mAssetData.column_url);
			if (StringUtils.isEmpty(cid) && !StringUtils.isEmpty(mAssetData.info))
				cid = Tools.getVideoIdFromUrl(mAssetData.info);
			if (!TextUtils.isEmpty(cid))
				bd.putString("id", cid);
			bd.putString("pic", mAssetData.pic);
			bd.putString("columnid", mCategoryType.cid);
			bd.putSerializable("URL_VIDEO_LIST", (Serializable) mVarieyList);
			PanelManage.getInstance().PushView(22, bd);
		} else {
			ShowMessage.TostMsg("正在获取内容，请稍后");
		}
	}

	/**
	 * Passes the category, asset and series to panel 19.
	 */
	private void showTvDownload() {
		Bundle bd;
		bd = new Bundle();
		bd.putSerializable("CATEGORY", mCategoryType);
		bd.putSerializable("DETAIL", mAssetData);
		bd.putSerializable("DATA", mDetailSeries);
		PanelManage.getInstance().PushView(19, bd);
	}

	/**
	 * Preference order: the selected id, the episode's related URL, the asset's column URL, then
	 * the asset's info URL.
	 */
	private String getVideoIdStr() {
		String id = mSelectId;
		if (mDetailSubset != null && TextUtils.isEmpty(id)) {
			id = Tools.getVideoIdFromUrl(mDetailSubset.related);
		}
		if (mAssetData != null) {
			if (TextUtils.isEmpty(id)) {
				id = Tools.getVideoIdFromUrl(mAssetData.column_url);
			}
			if (TextUtils.isEmpty(id)) {
				id = Tools.getVideoIdFromUrl(mAssetData.info);
			}
		}
		return id;
	}

	/**
	 * Returns 0 when the id is empty or not a number.
	 */
	private int getVideoId() {
		int id = 0;
		String idStr = getVideoIdStr();
		try {
			if (!TextUtils.isEmpty(idStr)) {
				id = Integer.parseInt(idStr);
			}
		} catch (NumberFormatException nex) {
			nex.printStackTrace();
		}
		return id;
	}

	void startXiaoBaiAds() {
	}

	/**
	 * Acts only while playing: pauses through the behaviour delegate, shows the network tip after
	 * 100 ms and returns 1; otherwise it returns 0.
	 */
	@Override
	public int onNetChange() {
		int res = 0;
		if (m_cPlayer != null && m_cPlayer.isNowPlaying()) {

			if (m_abManagerDelegate != null)
				m_abManagerDelegate.handleBehaviorEvent(
						AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_PAUSE_PLAY, "charge pause");

			mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_NET_TIP, 100);
			res = 1;
		}
		return res;
	}

	/**
	 * Ad layout and flags. initAdParams sets the flags and initWasuAds checks them.
	 */
	RelativeLayout layout_ad;
	private boolean hasStartAd = true;
	private boolean hasPauseAd = true;
	private boolean hasFinishAd = true;

	/**
	 * VIP users get neither pre-roll nor pause ads. Others get pause ads, plus a pre-roll only
	 * when the online config parameter PRE_AD_CHANNEL contains this build's channel value. Finish
	 * ads are always off here.
	 */
	void initAdParams() {
		isFromAd = false;

		if (Tools.isVip()) {
			hasStartAd = false;
			hasPauseAd = false;
		} else {
			hasStartAd = false;
			String adChannel = OnlineConfigAgent.getInstance().getConfigParams(getApplicationContext(),
					"PRE_AD_CHANNEL");
			if (!StringUtils.isEmpty(adChannel) && adChannel.contains("" + Constants.wasu_channel)) {
				hasStartAd = true;
			}
			hasPauseAd = true;
		}

		hasFinishAd = false;
	}

	/**
	 * Returns when the type is disabled. Otherwise it records mAdType first, because initAdLoad
	 * reads it, and debounces the load by 200 ms.
	 */
	void initWasuAds(PLAYER_AD_TYPE type) {
		if (type == PLAYER_AD_TYPE.PRE && !hasStartAd) {
			return;
		}
		if (type == PLAYER_AD_TYPE.PAUSED && !hasPauseAd) {
			return;
		}
		if (type == PLAYER_AD_TYPE.FINISH && !hasFinishAd) {
			return;
		}

		mAdType = type;
		mRefreshHandler.removeMessages(MSG_LOAD_WASU_AD);
		mRefreshHandler.sendEmptyMessageDelayed(MSG_LOAD_WASU_AD, 200);
	}

	/**
	 * True from initAdLoad (before the ad has loaded) until AdStopped. While it is true, an opened
	 * stream is paused, resizes wait and seeking is refused.
	 */
	private boolean mIsAdPlaying = false;
	private PLAYER_AD_TYPE mAdType = PLAYER_AD_TYPE.NONE;

	// VAST video ad view
	private VASTView mVastView;

	/**
	 * VAST callbacks. Skip, error and close all end in AdStopped, which clears the ad state and
	 * may resume the stream.
	 */
	VASTViewListener mVastViewListener = new VASTViewListener() {

		@Override
		public void AdLoaded() {
			layout_ad.setVisibility(View.VISIBLE);
			LogUtil.e("@", "loaded ad");
			if (mVastView != null)
				mVastView.startAd();

			showControlBar(false);
			view_top_bar.setVisibility(View.VISIBLE);
		}

		@Override
		public void AdStarted() {
			if (mAdType != PLAYER_AD_TYPE.PAUSED) {
				view_bottom_bar.setVisibility(View.GONE);
			}

			LogUtil.e("@", "start ad");

			view_top_bar.setPlayAD(true);
			view_bottom_bar.setPlayAD(true);
			mIsAdPlaying = true;
		}

		@Override
		public void AdStopped() {
			LogUtil.e("@", "stop ad");

			mIsAdPlaying = false;

			layout_ad.setVisibility(View.GONE);
			m_svMain.setVisibility(View.VISIBLE);

			if (m_PlayerState == PLAYING_STATE.PAUSED && mAdType == PLAYER_AD_TYPE.PRE) {
				if (m_firstSeekTime > 0) {
					m_cPlayer.seekTo(m_firstSeekTime);
					m_firstSeekTime = 0;
				}
				m_abManagerDelegate.handleBehaviorEvent(
						AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_CONTINUE_PLAY, "ad stop");
				changeSurfaceSize();
				mAdType = PLAYER_AD_TYPE.NONE;
				showControlBar(true);
			} else {
				mAdType = PLAYER_AD_TYPE.NONE;

				showControlBar(false);
			}

			view_top_bar.setPlayAD(false);
			view_bottom_bar.setPlayAD(false);
		}

		@Override
		public void AdUserSkip() {
			LogUtil.e("@", "user skip ad");
			boolean skipable = true;
			if (skipable) {
				if (mVastView != null)
					mVastView.skipAd();

				layout_ad.setVisibility(View.GONE);
			}
		}

		@Override
		public void AdSkipped() {
			LogUtil.e("@", "skip ad");
			AdStopped();
		}

		@Override
		public void AdError() {
			LogUtil.e("@", "error ad");
			AdStopped();
		}

		@Override
		public void AdClickThru(String url, String urlId, Boolean playerHandles) {
			LogUtil.e("@", "AdClickThru ad");
			isFromAd = true;
		}

		@Override
		public void AdUserClose() {
			LogUtil.e("@", "user close");
			AdStopped();

			mIsAdPlaying = false;
		}
	};

	/** 加载广告 */
	void initAdLoad() {
		// Each load replaces the previous VAST view and is sized to the video container. The
		// creative query adds cid, ccid and the asset length divided by 1000, e.g. 2700000 becomes
		// 2700.
		layout_ad.removeAllViews();
		mVastView = new VASTView(this, mVastViewListener);
		layout_ad.addView(mVastView);

		int width = m_rlMiddle.getWidth();
		int height = m_rlMiddle.getHeight();

		String adUrl = ADWasuConstants.getEnviroments(mAdType);
		StringBuilder sb = new StringBuilder();
		sb.append(ADWasuConstants.getCreativeUrl(mCategoryType, mAdType, mContext, mBitrate));
		String id = getVideoIdStr();
		if (!StringUtils.isEmpty(id)) {
			sb.append("&cid=");
			sb.append(id);
		}

		if (mCategoryType != null) {
			sb.append("&ccid=");
			sb.append(mCategoryType.cid);
		}
		if (mAssetData != null && mAssetData.length > 0) {
			sb.append("&vd=");
			sb.append((mAssetData.length / 1000) + "");
		}
		mVastView.initAd(width, height, "normal", 500, sb.toString(), adUrl);
		mIsAdPlaying = true;
	}

	/**
	 * On a network other than Wi-Fi, shows a tip toast unless isCMWapPlay is set.
	 */
	private void checkNetWork() {
		if (TANetWorkUtil.isNetworkAvailable(mContext)) {
			TANetWorkUtil.netType type = TANetWorkUtil.getAPNType(mContext);
			if (type != TANetWorkUtil.netType.wifi) {
				MyApplication applicationContext = (MyApplication) this.getApplicationContext();
				if (!applicationContext.isCMWapPlay) {
					showToast(getString(R.string.net_tip));
				}
			}
		}
	}

	private void showToast(String msg) {
		Toast toast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * Parses the column into mDetailVariety and then requests its sonlist; a missing sonlist shows
	 * a load error.
	 */
	AsyncHttpResponseHandler varietyColumnResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {

		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			if (response != null) {
				try {
					mDetailVariety = new VarietyDO(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (mDetailVariety != null && !StringUtils.isEmpty(mDetailVariety.sonlist)) {
					getVarietySonArtList(mDetailVariety.sonlist);
				} else {
					showToast(getString(R.string.data_loading_error));
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			showToast(getString(R.string.data_loading_error));
		}
	};
	private List<List<SonListDO>> mVarieyList;
	
	/**
	 * Builds one list per inner array; a parse error leaves that group partly filled but still
	 * adds it. With no selection, the first entry of the first group is requested and becomes the
	 * selection; otherwise the selection's info is requested. The fragment then gets the column
	 * and the groups.
	 */
	AsyncHttpResponseHandler varietySonArtResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onSuccess(int statusCode, JSONArray response) {
			if (response != null && response.length() > 0) {
				mVarieyList = new ArrayList<List<SonListDO>>();
				for (int i = 0; i < response.length(); i++) {
					List<SonListDO> varietySon = new ArrayList<SonListDO>();
					JSONObject varieyListData;
					try {
						JSONArray jsonArray = response.getJSONArray(i);
						for (int j = 0; j < jsonArray.length(); j++) {
							varieyListData = jsonArray.getJSONObject(j);
							SonListDO videoRelated = new SonListDO(varieyListData);
							varietySon.add(videoRelated);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mVarieyList.add(varietySon);
				}

			}

			if (mVarieyList != null && mVarieyList.size() > 0) {
				if (StringUtils.isEmpty(mSelectId)) {
					if (mVarieyList.get(0).size() > 0) {
						SonListDO firstObj = mVarieyList.get(0).get(0);
						if (firstObj != null) {
							getVideoInfo(firstObj.info);
							mSelectId = firstObj.id;
						}
					}
				} else {
					String url = "http://api.vodservice.example/Phone/vodinfo/id/" + mSelectId;
					getVideoInfo(url);
				}
			} else {
				showToast(getString(R.string.data_loading_error));
			}

			showVarieyDetailFragment(mDetailVariety, mVarieyList);
		}

		@Override
		public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
			showToast(getString(R.string.data_loading_error));
		}
	};
	/**
	 * Episode-level info. It builds mDetailSubset using the response Date header and records
	 * history, which returns the resume position. Unless local, it builds and posts the online
	 * URL, then refreshes the favourite and download flags and the bars.
	 */
	AsyncHttpResponseHandler videoInfoResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			// The VIP tip shows at most once per activity, and only when no series is loaded.
			if (mCategoryType.isCharge == 1 && mDetailSeries == null && !isShowVipTip) {
				if (Tools.isVip()) {
					showToast(getString(R.string.vip_pay_play_msg));
				} else if (Tools.isLogin()) {
					showToast(getString(R.string.vip_try_play_msg));
				} else {
					showToast(getString(R.string.vip_try_login_play_msg));
				}
				isShowVipTip = true;
			}
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			if (response != null && response.length() > 0) {
				String datatime = null;
				for (Header head : headers) {
					if ("Date".equals(head.getName())) {
						datatime = head.getValue();
						break;
					}
				}
				try {
					mDetailSubset = new RDJJDO(response, datatime, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (mDetailSubset != null) {
					String id = Tools.getVideoIdFromUrl(mDetailSubset.related);
					String comlumnId = null;
					// The column id comes from the column URL, then the variety sonlist, then the
					// series' related URL.
					if (!TextUtils.isEmpty(mAssetData.column_url)) {
						comlumnId = Tools.getVideoIdFromUrl(mAssetData.column_url);
					} else if (mDetailVariety != null && !TextUtils.isEmpty(mDetailVariety.sonlist)) {
						comlumnId = Tools.getVideoIdFromUrl(mDetailVariety.sonlist);
					} else if (mDetailSeries != null && !TextUtils.isEmpty(mDetailSeries.related)) {
						comlumnId = Tools.getVideoIdFromUrl(mDetailSeries.related);
					}
					m_firstSeekTime = AssertUtils.addHistory(dbUtils, mCategoryType, mDetailSubset.name, mDetailSubset.pic,
								comlumnId, id, m_lDuration, m_nCurrentTime);
					if (!isLocal){
							String videoUrl = mDetailSubset.playurl;
							if (mDetailSubset.vods != null && mDetailSubset.vods.size() > 0) {
								PlayUrlInfo info = Tools.getPlayUrl(mDetailSubset.vods);
								videoUrl = info.playurl;
								view_top_bar.setBitrate(info.bitrate);
								mBitrate = info.bitrate;
							}
							mRealPlayUrl = Tools.getPlayUrl(getApplicationContext(), videoUrl, mDetailSubset.timestamp,
									false, true, mCategoryType.cid, id);
							mYunfHashString = Tools.getVideoHashString();
							mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
						}
					isFaved = AssertUtils.isFavor(dbUtils, mAssetData, mDetailSeries, mDetailSubset);
					isDownloaded = AssertUtils.isDownloaded(dbUtils, mAssetData, mDetailSeries, mDetailSubset);

					view_top_bar.initData(mCategoryType, mAssetData, mDetailSeries, mDetailSubset, mVarieyList, isFaved,
							isDownloaded);
					view_right_bar.initData(mCategoryType, mAssetData, mDetailSeries, mDetailSubset, mDetailVariety,
							mVarieyList, isFaved, isDownloaded);
					view_right_bar.setVarietySelectedId(mSelectId);
				} else {
					showToast(getString(R.string.data_loading_error));
				}
			}

			setIsLive(false);
		}

		@Override
		public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
			showToast(getString(R.string.data_loading_error));
		}
	};
	
	private boolean isShowVipTip = false;

	/**
	 * Item-level info. Series parsing is requested only when the asset's episode count equals its
	 * dramadata size. A response with episodes becomes mDetailSeries and requests one episode;
	 * otherwise it becomes the single playing item.
	 */
	AsyncHttpResponseHandler filmVideoInfoResponseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			if (mCategoryType.isCharge == 1) {
				if (Tools.isVip()) {
					showToast(getString(R.string.vip_pay_play_msg));
				} else if (Tools.isLogin()) {
					showToast(getString(R.string.vip_try_play_msg));
				} else {
					showToast(getString(R.string.vip_try_login_play_msg));
				}
				isShowVipTip = true;
			}
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			if (response != null && response.length() > 0) {
				String datatime = null;
				for (Header head : headers) {
					if ("Date".equals(head.getName())) {
						datatime = head.getValue();
						break;
					}
				}
				RDJJDO vo = null;
				try {
					boolean isRequestSeries = false;
					if(mAssetData != null) {
						int amount = 0;
						if(!StringUtils.isEmpty(mAssetData.total_count)) {
							try {
								amount = Integer.parseInt(mAssetData.total_count);
							} catch (NumberFormatException e) {}
							// total_count "20" with 20 dramadata entries requests series parsing;
							// 20 with 18 entries does not.
							if(mAssetData.dramadata != null && mAssetData.dramadata.size() > 0 && mAssetData.dramadata.size() == amount) {
								isRequestSeries = true;
							} else {
								isRequestSeries = false;
							}
						}
					}
					vo = new RDJJDO(response, datatime, isRequestSeries);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (vo != null) {
					if (vo.dramadatas != null && vo.dramadatas.size() > 0) {
						mDetailSeries = vo;
						showTvDetailFragment(mDetailSeries);
					} else {
						mDetailSubset = vo;
						showDetailFragment();
					}
					mPlayUrl = vo.playurl;

					if (!isLocal) {
						if (vo.vods != null && vo.vods.size() > 0) {
							PlayUrlInfo info = Tools.getPlayUrl(vo.vods);
							mPlayUrl = info.playurl;
							view_top_bar.setBitrate(info.bitrate);
							mBitrate = info.bitrate;
						}
						if (!TextUtils.isEmpty(mPlayUrl)) {
							mRealPlayUrl = Tools.getPlayUrl(getApplicationContext(), mPlayUrl, vo.timestamp, false,
									true, mCategoryType.cid , Tools.getVideoIdFromUrl(mDetailSubset.related));
							mYunfHashString = Tools.getVideoHashString();
							mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
						}
					}

					// The selection wins over the first episode and is consumed here.
					if (vo != null && vo.dramadatas != null && vo.dramadatas.size() > 0) {
						String id = vo.dramadatas.get(0).episodeid;
						if (mSelectId != null && mSelectId.length() > 0) {
							id = mSelectId;
							mSelectId = "";
						}
						getVideoInfo(id);
					} else {
						isFaved = AssertUtils.isFavor(dbUtils, mAssetData, mDetailSeries, mDetailSubset);
						isDownloaded = AssertUtils.isDownloaded(dbUtils, mAssetData, mDetailSeries, mDetailSubset);

						view_top_bar.initData(mCategoryType, mAssetData, mDetailSeries, mDetailSubset, mVarieyList, isFaved,
								isDownloaded);
						view_right_bar.initData(mCategoryType, mAssetData, mDetailSeries, mDetailSubset, mDetailVariety,
								mVarieyList, isFaved, isDownloaded);
						view_right_bar.setVarietySelectedId(mSelectId);
					}
				} else {
					ShowMessage.showToast(getString(R.string.data_loading_error));
				}
			}

			// Whenever an episode or item is known, history is recorded and its row is cached in
			// mHistoryDO for updateHistory.
			if (mDetailSubset != null) {
				String id = Tools.getVideoIdFromUrl(mDetailSubset.related);
				m_firstSeekTime = AssertUtils.addHistory(dbUtils, mCategoryType, mDetailSubset.name, mDetailSubset.pic, null,
							id, m_lDuration, m_nCurrentTime);
					try {
						mHistoryDO = dbUtils.findFirst(Selector.from(PlayHistoryDO.class).where("episode",
								"=", id));
					} catch (DbException e) {
						e.printStackTrace();
					}
			}

			setIsLive(false);
		}

		@Override
		public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
			showToast(getString(R.string.data_loading_error));
		}
	};

	private void getVarietyColumnList(String url) {
		RequestParams params = new RequestParams();
		HttpDataClient.get(url, params, varietyColumnResponseHandler);
	}
	private void getVarietySonArtList(String url) {
		RequestParams params = new RequestParams();
		HttpDataClient.get(url, params, varietySonArtResponseHandler);
	}
	
	private String getTestUrl(String url) {
		return url;
	}
	
	/**
	 * A value without an http prefix is treated as a bare id and expanded to a vodinfo URL.
	 */
	private void getVideoInfo(String url) {
		if (!url.startsWith("http://")) {
			url = "http://api.vodservice.example/Phone/vodinfo/id/" + url;
		}
		url = getTestUrl(url);
		RequestParams params = new RequestParams();
		HttpDataClient.get(url, params, videoInfoResponseHandler);
	}
	
	private void getFilmVideoInfo(String url) {
		if (!url.startsWith("http://")) {
			url = "http://api.vodservice.example/Phone/vodinfo/id/" + url;
		}
		url = getTestUrl(url);
		RequestParams params = new RequestParams();
		HttpDataClient.get(url, params, filmVideoInfoResponseHandler);
	}
	/**
	 * Only the first array element is read. The live URL is built with the flag arguments reversed
	 * from the on-demand calls, and the live flag is set afterwards.
	 */
	AsyncHttpResponseHandler liveVideoInfoResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			if (response != null && response.length() > 0) {
				String datatime = null;
				for (Header head : headers) {
					if ("Date".equals(head.getName())) {
						datatime = head.getValue();
						break;
					}
				}
				LiveDetailDO vo = null;
				try {
					vo = new LiveDetailDO(response.getJSONObject(0), datatime);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (vo != null) {
					showLiveDetailFragment(vo.id, vo);
					if (TextUtils.isEmpty(mPlayUrl))
						mPlayUrl = vo.url;

					mRealPlayUrl = Tools.getPlayUrl(getApplicationContext(), mPlayUrl, vo.timestamp, true, false,
							mCategoryType.cid, vo.id);
					mYunfHashString = Tools.getVideoHashString();
					mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);

					view_top_bar.initLiveData(vo.name);
					setIsLive(true);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
			showToast(getString(R.string.data_loading_error));
		}
	};

	/**
	 * Bare ids have double quotes removed before they are expanded to a liveinfo URL.
	 */
	private void getLiveVideoInfo(String url) {
		if (!url.startsWith("http://")) {
			url = url.replace("\"", "");
			url = "http://api.vodservice.example/Phone/liveinfo/id/" + url;
		}
		RequestParams params = new RequestParams();
		HttpDataClient.get(url, params, liveVideoInfoResponseHandler);
	}

	/**
	 * Pauses the P2P task and marks it not playing.
	 */
	private void stopYunfP2P() {
		if (!TextUtils.isEmpty(mYunfHashString)){
			Yfnet.PauseTask(mYunfHashString);
			Yfnet.SetPlayingStatus(mYunfHashString, false); 
		}
	}

	/**
	 * Restarts the P2P task and marks it playing.
	 */
	private void resumeYunfP2P() {
		if (!TextUtils.isEmpty(mYunfHashString)){
			Yfnet.RunTask(mYunfHashString);
			Yfnet.SetPlayingStatus(mYunfHashString, true);
		}
	}
}
