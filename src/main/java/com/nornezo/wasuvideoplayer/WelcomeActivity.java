/*
 * Shows the launch splash screen and decides where the app goes next. onCreate picks a
 * channel-specific background and starts an IP-location lookup that fills Constants.mIpInfo. It
 * also seeds first-run brightness preferences, requests a start-screen VAST ad and, for a
 * logged-in user, posts an auto-login whose reply refreshes the cached profile. The ad listener's
 * stop, skip, close, error and click callbacks post WelComeOver to the Handler, whose callback
 * opens GuideActivity or TabActivity and finishes. onDestroy clears pending messages and nulls the
 * Handler, which is why the ad callbacks check it before sending.
 */
package com.nornezo.wasuvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.maihehd.sdk.vast.VASTView;
import com.maihehd.sdk.vast.VASTViewListener;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.https.HttpHelper;
import com.nornezo.sdk.models.item.IpInfo;
import com.nornezo.sdk.models.req.RequestBean;
import com.nornezo.sdk.models.req.RequestContent;
import com.nornezo.sdk.models.req.user.UserLoginReq;
import com.nornezo.sdk.models.resp.ResponseBean;
import com.nornezo.sdk.models.resp.ResponseContentBean;
import com.nornezo.sdk.models.resp.user.UserLoginResp;
import com.nornezo.wasuvideoplayer.config.ADWasuConstants;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;
import com.nornezo.wasuvideoplayer.utils.Tools;
import com.nornezo.wasuvideoplayer.utils.net.TANetWorkUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity implements Handler.Callback {

	// handler msg
	private Handler mHandler = null;
	/**
	 * Message codes dispatched in handleMessage: leave the splash, show the advert image, and one
	 * countdown tick.
	 */
	private final int WelComeOver = 1;
	private final int WelComeImage = 2;
	private final int CountDown = 3;
	private ImageView image = null;
	/**
	 * Advert bitmap shown by WelComeImage. It is recycled in onDestroy, so it must be detached
	 * from the view first.
	 */
	private Bitmap btm = null;
	private TextView tick = null;
	/**
	 * Seconds left in the countdown. Each CountDown message shows it, decrements it and
	 * reschedules until it reaches zero.
	 */
	private int count = 0;
	private ImageView advertise = null;
	private DbUtils dbUtils = null;
	private TextView tvVersion = null;
	RelativeLayout layout_root;
	private VASTView mVastView;

	// 获取ip信息接口
	private AsyncHttpResponseHandler ipResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (responseBody != null) {
				String html = new String(responseBody);
				if (html.contains("{") && html.contains("}")) {
					// Keeps the text from the first "{" to the first "}" inclusive, so a reply
					// like "var x = {...};" becomes "{...}". A nested object would be cut at its
					// first closing brace.
					html = html.substring(html.indexOf("{"), html.indexOf("}") + 1);
					JSONObject job;
					try {
						job = new JSONObject(html);
						// getString throws when a key is missing, and the catch below then leaves
						// Constants.mIpInfo as it was.
						String cname = job.getString("cname");
						String cid = job.getString("cid");
						String cip = job.getString("cip");
						// Only cname and cip must be non-empty; an empty cid is still stored.
						if (!TextUtils.isEmpty(cname) && !TextUtils.isEmpty(cip)) {
							IpInfo info = new IpInfo();
							info.cname = cname;
							info.cid = cid;
							info.cip = cip;
							Constants.mIpInfo = info;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}

		@Override
		public void onRetry() {
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);

		StatisticsTools.sendPgy(this);

		this.image = (ImageView) findViewById(R.id.welcom_bg);
		mVastView = new VASTView(this, mVastViewListener);
		layout_root = (RelativeLayout) findViewById(R.id.layout_root);
		OnlineConfigAgent.getInstance().updateOnlineConfig(getApplicationContext());
		String first_publish = OnlineConfigAgent.getInstance().getConfigParams(getApplicationContext(), "A_FIRST_PUBLISH_CHANNEL");// 参数名
		// Applies when the online parameter is empty or contains the channel number as text. For
		// example, channel 10002 matches "10002,10017", and it would also match any longer number
		// containing it. Otherwise the image keeps the background set by the layout.
		if (TextUtils.isEmpty(first_publish) || first_publish.contains("" + Constants.wasu_channel)) {
			switch (Constants.wasu_channel) {
			case 10002:
				image.setBackgroundResource(R.drawable.w_tengxun);
				break;
			case 10017:
				image.setBackgroundResource(R.drawable.w_itools);
				break;
			default:
				image.setBackgroundResource(R.drawable.welcome_bg);
				break;
			}
		}

		this.advertise = (ImageView) findViewById(R.id.welcom_ad);
		this.tick = (TextView) findViewById(R.id.tick);

		tvVersion = (TextView) findViewById(R.id.tvVersion);

		// Built in onCreate, so the Handler uses the main looper and handleMessage runs on the UI
		// thread.
		this.mHandler = new Handler(this);
		tvVersion.setText("v" + Constants.versionName);
		// None of these steps waits for another. Leaving the splash depends on the ad callbacks or
		// the countdown, not on the lookups finishing.
		checkIp();
		initData();
		initWasuAds();
		autoLogin();
		TANetWorkUtil.netType netType = TANetWorkUtil.getAPNType(MyApplication.context);
		if (netType == TANetWorkUtil.netType.noneNet) {
			ShowMessage.showToast(getString(R.string.net_data_loading_error));
		}
	}

	private void checkIp() {
		AsyncHttpClient mClient = new AsyncHttpClient();
		// Ten-second timeout. On failure the handler does nothing, so Constants.mIpInfo stays
		// unset.
		mClient.setTimeout(10 * 1000);
		mClient.get("http://pv.sohu.com/cityjson?ie=utf-8", ipResponseHandler);
	}

	private void initData() {
		// Runs only on the first launch, when the marker is empty. It sets the brightness to "0"
		// once, and later launches keep whatever the player stored.
		if (TextUtils.isEmpty(SharedPreferencesUtils.getInstance().get("ISFIRST_BRIGHTNESS"))) {
			SharedPreferencesUtils.getInstance().put("PLAYER_BRIGHTNESS", "0");
			SharedPreferencesUtils.getInstance().put("ISFIRST_BRIGHTNESS", "0");
		}
	}

	void initWasuAds() {

		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		String params = ADWasuConstants.getCreativeUrl(null, WasuDetailPlayerActivity.PLAYER_AD_TYPE.STARTSCREEN, getApplicationContext(), null);
		String enviroments = ADWasuConstants.getEnviroments(WasuDetailPlayerActivity.PLAYER_AD_TYPE.STARTSCREEN);
		// The ad is sized to the full screen in pixels. The VASTView is not on screen yet and is
		// added in AdLoaded.
		mVastView.initAd(width, height, "normal", 500, params, enviroments);
	}

	private void setDefauls() {
		this.mHandler.sendEmptyMessage(WelComeImage);
	}

	@Override
	protected void onDestroy() {
		if (btm != null && !btm.isRecycled()) {
			// The view is cleared before recycling so it never draws a recycled bitmap.
			advertise.setImageBitmap(null);
			btm.recycle();
			btm = null;
		}
		if (mHandler != null) {
			// Removing queued messages stops a delayed WelComeOver or CountDown from starting the
			// next screen after this activity is gone.
			this.mHandler.removeMessages(WelComeOver);
			this.mHandler.removeMessages(CountDown);
			// With the Handler nulled, the ad callbacks that arrive later send nothing.
			this.mHandler = null;
		}
		super.onDestroy();
		mVastView.stopAd();
	}

	@Override
	protected void onResume() {
		super.onResume();

		mVastView.resumeAd();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVastView.pauseAd();

	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case WelComeOver:
			// Several ad callbacks can each post WelComeOver, for example AdSkipped followed by
			// AdStopped. Dropping the queued copies keeps the next screen from being started
			// twice.
			mHandler.removeMessages(WelComeOver);

			Intent intent = new Intent();
			// Any value other than exactly "FALSE", including a missing key, counts as a first run
			// and opens the guide.
			if (!"FALSE".equals(SharedPreferencesUtils.getInstance().get("isFirstIn"))) {
				intent.setClass(WelcomeActivity.this, GuideActivity.class);
			} else {
				intent.setClass(WelcomeActivity.this, TabActivity.class);
			}
			startActivity(intent);
			// Calls the private reflective helper below, not Activity's own two-argument method.
			overridePendingTransition(WelcomeActivity.this, R.anim.fade_in, R.anim.fade_out);
			finish();
			break;
		case WelComeImage:
			if (btm != null) {
				advertise.setImageBitmap(btm);
			} else {
				advertise.setImageResource(R.drawable.welcoome_default);
			}
			break;
		case CountDown:
			// Recreates the Handler if onDestroy already cleared it, so the rescheduling below
			// cannot hit null.
			if (mHandler == null) {
				mHandler = new Handler(this);
			}

			// With count 3, the label shows 3, 2 and 1 one second apart, and the next tick sends
			// WelComeOver. A count of 0 or less leaves immediately.
			if (count <= 0) {
				mHandler.sendEmptyMessage(WelComeOver);
			} else {
				tick.setText("" + count);
				count--;
				mHandler.sendEmptyMessageDelayed(CountDown, 1000);
			}
			break;
		default:
			break;

		}
		// Returning false also lets the Handler's own handleMessage run, which this plain Handler
		// does not override.
		return false;
	}

	private void overridePendingTransition(Activity activity, int enter_anim, int exit_anim) {
		try {
			Class clz = activity.getClass();
			Method method;
			// getMethod finds the public Activity.overridePendingTransition(int, int). Any failure
			// is only printed, so the activity switch still goes ahead without the animation.
			method = clz.getMethod("overridePendingTransition", int.class, int.class);
			method.invoke(activity, enter_anim, exit_anim);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed, so the user cannot leave the splash screen with it.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	VASTViewListener mVastViewListener = new VASTViewListener() {
		@Override
		public void AdLoaded() {
			// The ad view joins the layout only after the ad has loaded, so a failed ad never
			// covers the splash image.
			layout_root.addView(mVastView);
			mVastView.startAd();
		}

		@Override
		public void AdClickThru(String click_through_url, String click_tracking_url, Boolean skip_on_click_through) {
			// A click on the ad ends the splash the same way the end of the ad does.
			if (WelcomeActivity.this.mHandler != null) {
				WelcomeActivity.this.mHandler.sendEmptyMessage(WelComeOver);
			}
		}

		@Override
		public void AdUserSkip() {
			Boolean skipable = true;
			// The flag is fixed at true, so every user skip request calls skipAd, and the skip
			// then comes back through AdSkipped.
			if (skipable) {
				mVastView.skipAd();
			}
		}

		@Override
		public void AdStarted() {
		}

		@Override
		public void AdError() {
			if (WelcomeActivity.this.mHandler != null) {
				WelcomeActivity.this.mHandler.sendEmptyMessage(WelComeOver);
			}
		}

		@Override
		public void AdUserClose() {
			if (WelcomeActivity.this.mHandler != null) {
				WelcomeActivity.this.mHandler.sendEmptyMessage(WelComeOver);
			}
		}

		@Override
		public void AdSkipped() {

			if (WelcomeActivity.this.mHandler != null) {
				WelcomeActivity.this.mHandler.sendEmptyMessage(WelComeOver);
			}
		}

		@Override
		public void AdStopped() {

			if (WelcomeActivity.this.mHandler != null) {
				WelcomeActivity.this.mHandler.sendEmptyMessage(WelComeOver);
			}
		}
	};

	AsyncHttpResponseHandler autoLoginResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (responseBody != null) {
				Type type = new TypeToken<ResponseBean<UserLoginResp>>() {
				}.getType();
				// A null result or a missing response part leaves the stored profile untouched.
				ResponseBean<UserLoginResp> resp = (ResponseBean<UserLoginResp>) HttpHelper.parseContent(getBaseContext(), responseBody, type, true);
				if (resp != null && resp.getResponse() != null) {
					ResponseContentBean<UserLoginResp> contentBean = resp.getResponse();
					UserLoginResp userResp = contentBean.getBody();
					if (userResp != null && userResp.userinfo != null) {
						SharedPreferencesUtils.getInstance().put("USERID", userResp.userinfo.user_id);
						SharedPreferencesUtils.getInstance().put("USERNAME", userResp.userinfo.name);
						SharedPreferencesUtils.getInstance().put("USEREMAIL", userResp.userinfo.email);
						// The VIP numbers are stored as strings through concatenation, because the
						// preferences helper is called only with strings here.
						SharedPreferencesUtils.getInstance().put("VIP_DAYS", "" + userResp.userinfo.vip_days);
						SharedPreferencesUtils.getInstance().put("VIP_STATUS", "" + userResp.userinfo.vip_status);
					}
				}
			}
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}

		@Override
		public void onRetry() {
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		}

	};

	private void autoLogin() {
		// The stored user id is read before the login check and sent as the only field of the
		// auto-login request.
		String user_id = SharedPreferencesUtils.getInstance().get("USERID");
		if (Tools.isLogin()) {

			RequestBean reqBean = new RequestBean();
			RequestContent<UserLoginReq> reqContent = new RequestContent<UserLoginReq>();
			UserLoginReq bodyBean = new UserLoginReq();
			bodyBean.user_id = user_id;
			reqContent.setBody(bodyBean);
			reqBean.setRequest(reqContent);
			// The reply is handled by autoLoginResponseHandler, which on success overwrites the
			// cached id, name, email and VIP fields. A failed request changes nothing.
			HttpDataClient.post("http://uc.videoservice.example/member/index.php/App/Login/auto", getApplicationContext(), reqBean, autoLoginResponseHandler, true);
		}

	}
}
