/*
 * Registers a new account: onClick checks the name, password and email fields in turn, regist
 * posts them, and userResponseHandler handles the reply. A successful reply saves the returned
 * user info to SharedPreferencesUtils under the same keys LoginUserActivity writes, reports the
 * user id to MobclickAgent, and closes this screen together with any open LoginUserActivity, which
 * it reaches through that class's static instance field. Any check that fails, and any failed
 * request, shows a message through showCustomToast, and the screen stays open.
 */
package com.nornezo.wasuvideoplayer;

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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.https.HttpHelper;
import com.nornezo.sdk.models.req.user.UserLoginReq;
import com.nornezo.sdk.models.resp.ResponseBean;
import com.nornezo.sdk.models.resp.ResponseContentBean;
import com.nornezo.sdk.models.resp.user.UserLoginResp;
import com.nornezo.sdk.utils.LogUtil;
import com.nornezo.wasuvideoplayer.components.MyProgressDialog;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 
 * 用户注册界面
 */
@ContentView(R.layout.activity_login_regist)
public class LoginRegistActivity extends RootActivity implements View.OnClickListener {
	@ViewInject(R.id.tv_top_name) TextView tv_top_name;// 顶部标题
	@ViewInject(R.id.btn_back) Button btn_back;
	@ViewInject(R.id.btnLogin) Button btnLogin;
	@ViewInject(R.id.btnToLogin) TextView btnToLogin;

	@ViewInject(R.id.etName) EditText etName;
	@ViewInject(R.id.etEmail) EditText etEmail;
	@ViewInject(R.id.etPwd) EditText etPwd;
	

	/**
	 * ViewUtils.inject must run before the injected fields are used; until then they are null, so
	 * every setText and setOnClickListener below depends on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tv_top_name.setText("注册星河视频账号");
		btn_back.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnToLogin.setOnClickListener(this);
		btnToLogin.setText(Html.fromHtml("<font color='#666666'>已有账号?去</font><u><font color='#f18e23'>登录</font></u><font color='#666666'> ></font>"));
	}

	/**
	 * Handles no panel keys itself and returns false for every id.
	 */
	@Override
	protected boolean onPanelKeyDown(int id, KeyEvent event) {
		return false;
	}

	/**
	 * 31 is the panel id that LoginUserActivity pushes when its register link is tapped.
	 */
	@Override
	public int getPanelID() {
		return 31;
	}

	/**
	 * Each check that fails shows its message and breaks out of the switch, so regist is reached
	 * only when all six pass. For example, name "ab" (length 2) stops at the 3–16 check, and the
	 * password and email are never examined.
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
			String email = etEmail.getText().toString();
			if (TextUtils.isEmpty(name)){
				showCustomToast("请输入账号");
				break;
			}
			// Both bounds are inclusive: names of 3 and of 16 characters pass.
			if (name.length() < 3 || name.length() > 16){
				showCustomToast("请输入3-16个字符的账号");
				break;
			}
			if (TextUtils.isEmpty(pwd)){
				showCustomToast("请输入密码");
				break;
			}
			if (pwd.length() < 6 || pwd.length() > 16){
				showCustomToast("请输入6-16个字符的密码");
				break;
			}
			if (TextUtils.isEmpty(email)){
				showCustomToast("请输入邮箱地址");
				break;
			}
			if (!validateEmailAddress(email)){
				showCustomToast("请输入正确的邮箱");
				break;
			}
			regist();
			break;
		case R.id.btnToLogin:
			// 如果是从登录界面跳过来的话，就直接finish
			if (LoginUserActivity.instance == null)
				PanelManage.getInstance().PushView(30, null);
			finish();
			break;
		}
	}
	/**
	 * Inflates the custom toast layout and puts the text in its tvMessage view. setView then
	 * replaces the default view that makeText built, so the text passed to makeText is not the one
	 * shown.
	 */
	private void showCustomToast(String text) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custome_toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));//获得自定义布局
		TextView textView = (TextView) layout.findViewById(R.id.tvMessage);
		textView.setText(text);//显示的内容

		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0); // 垂直居中显示
		toast.setView(layout);//设置布局
		toast.show();
	}
	/**
	 * Re-reads the three fields when the request is sent; onClick has already checked them.
	 */
	private void regist() {
		UserLoginReq reqBean = new UserLoginReq();
		reqBean.username = etName.getText().toString();
		reqBean.password = etPwd.getText().toString();
		reqBean.email = etEmail.getText().toString();
		
		HttpDataClient.post("http://uc.videoportal.example/member/index.php/App/Register/normal", getBaseContext(), HttpHelper.createRequest(reqBean), userResponseHandler, true);
	}
	/**
	 * 处理注册响应
	 */
	private AsyncHttpResponseHandler userResponseHandler = new AsyncHttpResponseHandler() {

		// The progress dialog opened here is closed in onFinish, which closes it after both
		// success and failure.
		@Override
		public void onStart() {
			MyProgressDialog.display(getBaseContext());
		}

		@Override
		public void onFinish() {
			MyProgressDialog.closeDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// A null body or a reply that does not parse is dropped without any message. Any
			// result code other than register_normal_error counts as success when a body is
			// present.
			if (responseBody!=null) {
				Type type = new TypeToken<ResponseBean<UserLoginResp>>() {
				}.getType();
				ResponseBean<UserLoginResp> resp = HttpHelper.parseContent(getBaseContext(), responseBody, type, true);
				if (resp != null && resp.getResponse() != null) {
					ResponseContentBean<UserLoginResp> contentBean = resp.getResponse();
					LogUtil.i("resp=" + contentBean.toString());
					if (!contentBean.getHeader().getResult().getCode().equals("register_normal_error")) {
						UserLoginResp userResp = contentBean.getBody();
						if (userResp != null) {
							showCustomToast("注册成功");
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
								MobclickAgent.onProfileSignIn(userResp.userinfo.user_id);
							}

							// The login screen is closed before this one, so the user goes back
							// past both screens to whatever opened the login flow.
							if (LoginUserActivity.instance != null) {
								LoginUserActivity.instance.finish();
							}
							finish();
						} else {
							showCustomToast(contentBean.getHeader().getResult().getDesc());
						}
					} else {
						showCustomToast(contentBean.getHeader().getResult().getDesc());
					}
				}

			}
		}

		// Covers network and HTTP errors. The dialog is still closed by onFinish.
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			showCustomToast("注册失败，请检查网络后重试");
		}

		@Override
		public void onRetry() {
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		}

	};
	/**
	 * 验证邮箱地址
	 */
	public boolean validateEmailAddress(String email) {
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.matches();
	}
}
