/*
 * Logs a user in by one of two routes. The first route posts the username and password to the
 * normal-login endpoint and handles the reply in userResponseHandler. The second route runs a
 * third-party chain: doOauthVerify, then umAuthListener, then getUserInfo, which sets mAccountId,
 * then createUserId, which posts an auto-register request, then createUserResponseHandler, which
 * stores the user and calls autoLogin, and finally autoLoginResponseHandler. Every success path
 * writes the same preference keys (USERID, USERNAME, USEREMAIL, VIP_DAYS, VIP_STATUS) and finishes
 * the screen. The static instance field lets LoginRegistActivity find and close this screen.
 */
package com.nornezo.wasuvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.https.HttpHelper;
import com.nornezo.sdk.models.req.RequestBean;
import com.nornezo.sdk.models.req.RequestContent;
import com.nornezo.sdk.models.req.user.UserLoginReq;
import com.nornezo.sdk.models.resp.ResponseBean;
import com.nornezo.sdk.models.resp.ResponseContentBean;
import com.nornezo.sdk.models.resp.user.UserLoginResp;
import com.nornezo.sdk.utils.LogUtil;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.lang.reflect.Type;
import java.util.Map;

import org.apache.http.Header;

/**
 * 
 * 用户登录界面
 */
@ContentView(R.layout.activity_login_user)
public class LoginUserActivity extends RootActivity implements View.OnClickListener {
	@ViewInject(R.id.tv_top_name) TextView tv_top_name;// 顶部标题
	@ViewInject(R.id.btn_back) Button btn_back;
	@ViewInject(R.id.btnLogin) Button btnLogin;
	@ViewInject(R.id.btnRegist) TextView btnRegist;
	@ViewInject(R.id.layoutWeibo) LinearLayout layoutWeibo;
	@ViewInject(R.id.layoutQQ) LinearLayout layoutQQ;

	@ViewInject(R.id.etName) EditText etName;
	@ViewInject(R.id.etPwd) EditText etPwd;
	/**
	 * Set inside the getUserInfo callback, just before createUserId reads it for account_id. For
	 * SHARE_MEDIA.SINA it holds the uid value, and for QQ the openid value.
	 */
	String mAccountId;
	private UMShareAPI mShareAPI = null;
	/**
	 * Set in onCreate and cleared in onDestroy. LoginRegistActivity checks it to decide whether to
	 * push the login panel or just finish, and calls finish on it after a successful registration.
	 */
	public static Activity instance;
	
	/**
	 * The whole btnRegist text is clickable, not only the underlined words. mShareAPI must be
	 * obtained here before any Weibo or QQ tap, because login(platform), getUserInfo and
	 * onActivityResult all use it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tv_top_name.setText("星河视频账号登录");
		btn_back.setOnClickListener(this);
		String html = "小贴士:<br />新用户请先<u><font color='#f18e23'>注册</font></u>才能使用业务.<br />会员卡用户请先<u><font color='#f18e23'>注册</font></u>再激活.";
		btnRegist.setText(Html.fromHtml(html));
		btnLogin.setOnClickListener(this);
		btnRegist.setOnClickListener(this);
		layoutWeibo.setOnClickListener(this);
		layoutQQ.setOnClickListener(this);
		
		mShareAPI = UMShareAPI.get(this);

		instance = this;
	}

	@Override
	protected boolean onPanelKeyDown(int id, KeyEvent event) {
		return false;
	}

	/**
	 * 30 is the panel id that LoginRegistActivity pushes to return to this screen.
	 */
	@Override
	public int getPanelID() {
		return 30;
	}

	/**
	 * Password login checks only that the fields are not empty, with no length limits. The
	 * register link pushes panel 31 and leaves this screen open underneath it.
	 */
	@Override
	public void onClick(android.view.View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btnLogin:
			String name = etName.getText().toString();
			String pwd = etPwd.getText().toString();
			if (TextUtils.isEmpty(name)){
				showCustomToast("请输入用户名");
				break;
			}
			if (TextUtils.isEmpty(pwd)){
				showCustomToast("请输入密码");
				break;
			}
			login();
			break;
		case R.id.btnRegist:
			PanelManage.getInstance().PushView(31, null);
			break;
		case R.id.layoutWeibo:
			login(SHARE_MEDIA.SINA);
			break;
		case R.id.layoutQQ:
			login(SHARE_MEDIA.QQ);
			break;
		}
	}
	/**
	 * Clearing instance here means a register screen opened later pushes a new login panel,
	 * instead of assuming that a destroyed one is still below it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/**
	 * A Toast built with the constructor has no view of its own, so setView must be called before
	 * show.
	 */
	private void showCustomToast(String text) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custome_toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));//获得自定义布局
		TextView textView = (TextView) layout.findViewById(R.id.tvMessage);
		textView.setText(text);//显示的内容

		Toast toast = new Toast(getApplicationContext()); //上下文
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0); // 垂直居中显示
		toast.setView(layout);//设置布局
		toast.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 将授权结果转交给分享组件
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Starts OAuth for the chosen platform. The outcome arrives in umAuthListener.
	 */
	private void login(SHARE_MEDIA platform) {
		mShareAPI.doOauthVerify(this, platform, umAuthListener);
	}
	/**
	 * Last step of the third-party chain. Once the response parses, it shows a success message and
	 * finishes, even when userinfo is missing. onFailure also finishes, so the screen closes
	 * either way; only a null or unparsable body leaves it open.
	 */
	AsyncHttpResponseHandler autoLoginResponseHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onStart() {
		}
		
		@Override
		public void onRetry() {
		}
		
		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (responseBody!=null) {
				Type type = new TypeToken<ResponseBean<UserLoginResp>>() {}.getType();
				ResponseBean<UserLoginResp> resp = HttpHelper.parseContent(getBaseContext(), responseBody, type, true);
				if (resp != null && resp.getResponse() != null) {
					ResponseContentBean<UserLoginResp> contentBean = resp.getResponse();
					UserLoginResp userResp = contentBean.getBody();
					if (userResp != null && userResp.userinfo != null) {
						SharedPreferencesUtils.getInstance().put("USERID", userResp.userinfo.user_id);
						SharedPreferencesUtils.getInstance().put("USERNAME", userResp.userinfo.name);
						SharedPreferencesUtils.getInstance().put("USEREMAIL", userResp.userinfo.email);
						SharedPreferencesUtils.getInstance().put("VIP_DAYS", userResp.userinfo.vip_days + "");
						SharedPreferencesUtils.getInstance().put("VIP_STATUS", userResp.userinfo.vip_status + "");
						
					}
					showCustomToast("登录成功");
					finish();
				}
				
			}
		}
		
		@Override
		public void onFinish() {
			
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			showCustomToast("登录失败");
			finish();
		}
	};

	/**
	 * Handles the auto-register reply. The user info must be written to preferences before
	 * autoLogin runs, because autoLogin reads USERID and is gated on Tools.isLogin(). When
	 * userinfo is missing, the chain stops with a failure message.
	 */
	private AsyncHttpResponseHandler createUserResponseHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onRetry() {
			
		}
		
		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (responseBody!=null) {
				Type type = new TypeToken<ResponseBean<UserLoginResp>>() {}.getType();
				ResponseBean<UserLoginResp> resp = HttpHelper.parseContent(getBaseContext(), responseBody, type, true);
				if (resp != null && resp.getResponse() != null) {
					LogUtil.i("resp=" + resp.toString());
					ResponseContentBean<UserLoginResp> contentBean = resp.getResponse();
					UserLoginResp userResp = contentBean.getBody();
					if (userResp != null && userResp.userinfo != null) {
						SharedPreferencesUtils.getInstance().put("USERID", userResp.userinfo.user_id);
						SharedPreferencesUtils.getInstance().put("USERNAME", userResp.userinfo.name);
						SharedPreferencesUtils.getInstance().put("USEREMAIL", userResp.userinfo.email);
						SharedPreferencesUtils.getInstance().put("VIP_DAYS", userResp.userinfo.vip_days + "");
						SharedPreferencesUtils.getInstance().put("VIP_STATUS", userResp.userinfo.vip_status + "");
						if (userResp.userinfo.vip_status == 0) {
						}
						autoLogin();
					} else {
						showCustomToast("登录失败");
					}
				}
			
			}
		}
		
		@Override
		public void onFinish() {
			
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			showCustomToast("登录失败");
		}
	};
	
	/**
	 * Successful authorization moves on to fetching the profile. An error or a cancel only shows a
	 * message and ends the chain.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Toast.makeText(getApplicationContext(), "授权登录成功", Toast.LENGTH_SHORT).show();
			getUserInfo(platform);
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "授权登录失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "授权登录取消", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Proceeds only when the profile map has a uid or openid key. share_media picks which key
	 * becomes mAccountId, while the captured platform is passed to createUserId.
	 */
	private void getUserInfo(final SHARE_MEDIA platform) {
		mShareAPI.getPlatformInfo(getActivity(), platform, new UMAuthListener() {
			@Override
			public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> info) {
				if (info != null && (info.containsKey("uid") || info.containsKey("openid"))) {
					String name = info.get("screen_name").toString();
					String gender = info.get("gender").toString();
					String userNameText = "用户名：" + info.get("screen_name").toString();
					LogUtil.d("##########" + info.toString());
					if (share_media == SHARE_MEDIA.SINA) {
						mAccountId = info.get("uid").toString();
					} else if (share_media == SHARE_MEDIA.QQ) {
						mAccountId = info.get("openid").toString();
					}
					createUserId(platform, name, gender);
					
				}
			}

			@Override
			public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media, int action) {
			}
		});
	}
	
	/**
	 * Maps the platform to an account_type code: SINA gives "4", QQ or QZONE gives "1", and any
	 * other platform gives "0". For example, a QQ login sends account_type "1" with the openid as
	 * account_id and Constants.imei as uuid.
	 */
	private void createUserId(final SHARE_MEDIA platform, String name, String sex) {
		UserLoginReq reqBean = new UserLoginReq();
		reqBean.account_id = mAccountId;
		String type = "0";
		if (platform == SHARE_MEDIA.SINA) {
			type = "4";
		} else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
			type = "1";
		}
		reqBean.account_type = type;
		reqBean.uuid = Constants.imei;// 设备标识
		
		HttpDataClient.post("http://uc.videoportal.example/member/index.php/App/Register/auto", getBaseContext(), HttpHelper.createRequest(reqBean), createUserResponseHandler, true);
	}
	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// Reads USERID before the Tools.isLogin() check; when that check fails, nothing is sent
		// and the screen stays open. The request is built by hand as a RequestBean wrapping a
		// RequestContent whose UserLoginReq body carries only user_id.
		String userId = SharedPreferencesUtils.getInstance().get("USERID");
		if (Tools.isLogin()) {
			RequestBean reqBean = new RequestBean();
			RequestContent<UserLoginReq> reqContent = new RequestContent<UserLoginReq>();
			UserLoginReq bodyBean = new UserLoginReq();
			bodyBean.user_id = userId;
			reqContent.setBody(bodyBean);
			reqBean.setRequest(reqContent);
			HttpDataClient.post("http://uc.videoportal.example/member/index.php/App/Login/auto", getApplicationContext(), reqBean, autoLoginResponseHandler, true);
		}
	}

	/**
	 * 登录请求
	 */
	private void login() {
		// Sends the username and password typed into the fields. userResponseHandler handles the
		// reply.
		UserLoginReq reqBean = new UserLoginReq();
		reqBean.username = etName.getText().toString();
		reqBean.password = etPwd.getText().toString();
		
		HttpDataClient.post("http://uc.videoportal.example/member/index.php/App/Login/normal", getBaseContext(), HttpHelper.createRequest(reqBean), userResponseHandler, true);
	}

	/**
	 * 处理登录响应
	 */
	private AsyncHttpResponseHandler userResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
		}

		// A result code of login_normal_error, or a success code with no body, shows the server's
		// description. Otherwise a success message is shown, userinfo is stored when present, and
		// the screen finishes. A reply that does not parse shows a generic failure message.
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (responseBody!=null) {
				Type type = new TypeToken<ResponseBean<UserLoginResp>>() {
				}.getType();
				ResponseBean<UserLoginResp> resp = HttpHelper.parseContent(getBaseContext(), responseBody, type, true);
				if (resp != null && resp.getResponse() != null) {
					ResponseContentBean<UserLoginResp> contentBean = resp.getResponse();
					if (!contentBean.getHeader().getResult().getCode().equals("login_normal_error")) {
						UserLoginResp userResp = contentBean.getBody();
						if (userResp != null) {
							showCustomToast("登录成功");
							if (userResp != null && userResp.userinfo != null) {
								SharedPreferencesUtils.getInstance().put("USERID",
										userResp.userinfo.user_id);
								SharedPreferencesUtils.getInstance().put("USERNAME",
										userResp.userinfo.name);
								SharedPreferencesUtils.getInstance().put("USEREMAIL",
										userResp.userinfo.email);
								SharedPreferencesUtils.getInstance().put("VIP_DAYS",
										userResp.userinfo.vip_days + "");
								SharedPreferencesUtils.getInstance().put("VIP_STATUS",
										userResp.userinfo.vip_status + "");
							}
							finish();
						} else {
							Toast.makeText(getBaseContext(), contentBean.getHeader().getResult().getDesc(),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getBaseContext(), contentBean.getHeader().getResult().getDesc(), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getBaseContext(), "登录失败", Toast.LENGTH_SHORT).show();
				}
			}

		}

		// Unlike the auto-login handler, this leaves the screen open so the user can try again.
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			showCustomToast("登录失败");
		}

		@Override
		public void onRetry() {
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		}

	};

}
