/*
 * Shows a VIP offer screen whose background and text come from a VipRightResp passed in the "DATA"
 * extra. If that data reports vip_status 1, the claim button is hidden and the stored account
 * details are shown instead. Otherwise the button posts a request built from the device id, stored
 * user id, OS version and channel. productsResponseHandler saves the returned days and status to
 * shared preferences and opens a result dialog, and closing that dialog finishes the activity.
 */
package com.nornezo.wasuvideoplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lotuseed.android.Lotuseed;
import com.umeng.analytics.MobclickAgent;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.https.HttpHelper;
import com.nornezo.sdk.models.req.user.UserLoginReq;
import com.nornezo.sdk.models.resp.ResponseBean;
import com.nornezo.sdk.models.resp.user.VipRightResp;
import com.nornezo.wasuvideoplayer.components.VipMessageDialog;
import com.nornezo.wasuvideoplayer.config.UserVipConfig;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * 永久会员提示
 */
public class GetVipActivity extends Activity{
	/**
	 * Holds the intent data only; the server response is stored in preferences and is never
	 * assigned here, so dialog titles follow the intent's vip_days.
	 */
	VipRightResp userResp = null;
	boolean isCancel = true;
	VipMessageDialog.OnMessageListener mMessageListener = new VipMessageDialog.OnMessageListener() {
		@Override
		public void onMessage(String name, int value) {
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_vip);
		
		RelativeLayout layout01 = (RelativeLayout)findViewById(R.id.layout01);
		TextView txt_get_vip = (TextView)findViewById(R.id.txt_get_vip);
		Button btn_get_vip = (Button)findViewById(R.id.btn_get_vip);
		Button btn_close = (Button)findViewById(R.id.btn_close);
		ImageView imgv_corner = (ImageView)findViewById(R.id.imgv_corner);
		
		if(Constants.wasu_channel == 10003 || Constants.wasu_channel == 10025) {
			imgv_corner.setVisibility(View.VISIBLE);
		}

		btn_get_vip.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				getProducts(SharedPreferencesUtils.getInstance().get("USERID"));
			}});

		btn_close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		if(getIntent().hasExtra("DATA")){
			userResp =  (VipRightResp)getIntent().getSerializableExtra("DATA");
			// Thresholds are checked from highest down, so vip_days 200 passes 160 and gets the
			// middle background; values under 90 keep the layout's default.
			if(userResp.vip_days >= 360){
				layout01.setBackgroundResource(R.drawable.get_vip_12_bg);
			}else if(userResp.vip_days >= 160){
				layout01.setBackgroundResource(R.drawable.get_vip_6_bg);
			}else if(userResp.vip_days >= 90){
				layout01.setBackgroundResource(R.drawable.get_vip_3_bg);
			}
			if(userResp.vip_status == 1){
				txt_get_vip.setVisibility(View.VISIBLE);
				btn_get_vip.setVisibility(View.GONE);
				String username = SharedPreferencesUtils.getInstance().get("USERNAME");
				String email = SharedPreferencesUtils.getInstance().get("USEREMAIL");
				// 默认密码取用户名末8位
				if(username != null && username.length() >= 8){
					String password = username.substring(username.length() - 8);
					String str = "请使用以下VIP账号享受该服务\n\n用  户  名:  " + email + "\n" 
							+ "默认密码:  " + password;
					txt_get_vip.setText(str);
				}
				SharedPreferencesUtils.getInstance().put("ISGETVIP", "TRUE");
			}
		}
		StatisticsTools.sendPgy(this);
	}

	@Override
	protected void onDestroy() {
		if(isCancel){
		}
		super.onDestroy();
	}

	@Override
    protected void onResume() {
        super.onResume();
        Lotuseed.onResume(this);                       //Lotuseed层需要在Activity onResume()时调用
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Lotuseed.onPause(this);                        //Lotuseed层需要在Activity onPause()时调用
        MobclickAgent.onPause(this);
    }
	
	private void showUpdateDialog(final int status) {
		// Returns early so no dialog is attached to a window that is closing, as a late network
		// callback could otherwise do.
		if (isFinishing()) {
			return;
		}
		isCancel = false;
		String msg = "领取成功";
		// Status 2 and 0 have their own messages, and any other value, including 1, shows the
		// success text.
		if(status == 2){
			msg = "FINISH";
		}else if(status == 0){
			msg = "FAIL";
		}
		String vipTitle = "VIP一月包";
		// Uses the same thresholds as the background, with the one-month title as the default when
		// userResp is null or below 90 days.
		if(userResp != null && userResp.vip_days >= 360){
			vipTitle = "VIP一年包";
		}else if(userResp != null && userResp.vip_days >= 160){
			vipTitle = "VIP半年包";
		}else if(userResp != null && userResp.vip_days >= 90){
			vipTitle = "VIP三月包";
		}
		new VipMessageDialog(this, mMessageListener, msg, vipTitle, R.style.AlertDialog).show();
	}
	
	private void getProducts(String user_id){
		UserLoginReq reqBean = new UserLoginReq();
		reqBean.uuid = Constants.imei;
		reqBean.user_id = user_id;
		// The OS version comes from a JVM system property and is passed through UserVipConfig; the
		// channel is sent as its decimal string.
		String version = System.getProperty("ro.yunos.version");
		version = UserVipConfig.getVersionName(version);
		reqBean.os_version = version;
		reqBean.channel  = "" + Constants.wasu_channel;
		HttpDataClient.post("http://uc.videoservice.example/member/index.php/App/Privilege/getVip", getBaseContext(), HttpHelper.createRequest(reqBean), productsResponseHandler, true);
	}
	
	private AsyncHttpResponseHandler productsResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			// A null body shows the failure dialog. A body that parses without a response body
			// shows nothing, so the screen stays open.
			if (null != binaryData) {
				Type type = new TypeToken<ResponseBean<VipRightResp>>() {
				}.getType();
				ResponseBean resp = HttpHelper.parseContent(getBaseContext(), binaryData, type, true);
				if (null != resp && null != resp.getResponse() && null != resp.getResponse().getBody()) {
					VipRightResp productsResp = (VipRightResp) resp.getResponse().getBody();
					SharedPreferencesUtils.getInstance().put("VIP_DAYS", "" + productsResp.vip_days);
					SharedPreferencesUtils.getInstance().put("VIP_STATUS", "" + productsResp.vip_status);
					// Days and status are saved before the dialog opens, so other screens reading
					// preferences see the new values even if the user closes it at once.
					showUpdateDialog(productsResp.vip_status);
					SharedPreferencesUtils.getInstance().put("ISGETVIP", "TRUE");
				}
			}else{
				showUpdateDialog(0);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
			showUpdateDialog(0);
		}

		@Override
		public void onRetry() {

		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		}

	};
}
