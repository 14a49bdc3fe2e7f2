/*
 * Screen for redeeming a membership activation code. The activate button checks the text field and
 * posts the code with the stored user id. activatecodeResponseHandler turns the returned status
 * into a message in txt_msg. Only status 1 chains autoLogin, whose handler writes the refreshed
 * profile and VIP fields into SharedPreferencesUtils. The progress dialog covers only the
 * activation request, from its onStart to its onFinish.
 */
package com.nornezo.wasuvideoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.https.HttpHelper;
import com.nornezo.sdk.models.req.RequestBean;
import com.nornezo.sdk.models.req.RequestContent;
import com.nornezo.sdk.models.req.user.ActivationCodeReq;
import com.nornezo.sdk.models.req.user.UserLoginReq;
import com.nornezo.sdk.models.resp.ResponseBean;
import com.nornezo.sdk.models.resp.ResponseContentBean;
import com.nornezo.sdk.models.resp.user.ActivationCodeResp;
import com.nornezo.sdk.models.resp.user.UserLoginResp;
import com.nornezo.sdk.utils.LogUtil;
import com.nornezo.wasuvideoplayer.components.MyProgressDialog;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * 会员激活码
 * @ClassName: VipActivateCodeActivity
 */
@ContentView(R.layout.activity_vip_activatecode)
public class VipActivateCodeActivity extends RootActivity implements
        View.OnClickListener {

    /**
     * Views are bound by ViewUtils.inject in onCreate and stay null until that call, so nothing
     * may touch them earlier.
     */
    @ViewInject(R.id.tv_top_name)
    TextView tv_top_name;

    @ViewInject(R.id.btn_back)
    Button btn_back;

    @ViewInject(R.id.btn_activatecode)
    Button btn_activatecode;

    @ViewInject(R.id.et_activatecode)
    EditText et_activatecode;

    @ViewInject(R.id.txt_msg)
    TextView txt_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the setText and listener calls below; the layout itself comes
        // from the @ContentView annotation.
        ViewUtils.inject(this);
        tv_top_name.setText(R.string.vip_activecode_title);
        btn_back.setOnClickListener(this);
        btn_activatecode.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so this screen adds no key handling of its own.
        return false;
    }

    @Override
    public int getPanelID() {
        // Fixed id 36 reported to the panel framework; VipProductsActivity reports 35.
        return 36;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            // Back is routed through PanelManage's PopView rather than finish().
            PanelManage.getInstance().PopView(null);
            break;
        case R.id.btn_activatecode:
            // TextUtils.isEmpty only rejects empty text, so whitespace such as "  " is still sent
            // as a code; truly empty input shows the empty-code message and sends nothing.
            if (!TextUtils.isEmpty(et_activatecode.getText().toString())) {
                activatecode(et_activatecode.getText().toString());
            } else {
                txt_msg.setText(getString(R.string.vip_activecode_empty));
            }

            break;
        default:
            break;
        }
    }

    /**
     * Builds the nested RequestBean -> RequestContent -> ActivationCodeReq envelope that
     * HttpDataClient.post expects.
     */
    private void activatecode(String activation_code) {
        RequestBean reqBean = new RequestBean();
        RequestContent<ActivationCodeReq> reqContent = new RequestContent<ActivationCodeReq>();
        ActivationCodeReq activatecodeReq = new ActivationCodeReq();
        String userId = SharedPreferencesUtils.getInstance().get("USERID");
        // An empty stored id and the id "0" are both treated as no user, and user_id is then left
        // unset; VipProductsActivity applies the same rule.
        if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
            activatecodeReq.user_id = userId;
        }
        activatecodeReq.activation_code = activation_code;
        reqContent.setBody(activatecodeReq);
        reqBean.setRequest(reqContent);
        // The reply goes to activatecodeResponseHandler, a field created with the activity, so it
        // exists before any click.
        HttpDataClient.post("http://uc.vendor.example/member/index.php/App/Privilege/activatecode", getApplicationContext(),
                reqBean, activatecodeResponseHandler, true);
    }

    AsyncHttpResponseHandler activatecodeResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
            // Shown when the request starts and closed in onFinish, which runs after either
            // onSuccess or onFailure.
            MyProgressDialog.display(VipActivateCodeActivity.this);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            if (responseBody != null) {
                // The TypeToken subclass keeps the generic type, so parseContent yields a
                // ResponseBean whose body is an ActivationCodeResp.
                Type type = new TypeToken<ResponseBean<ActivationCodeResp>>() {
                }.getType();
                ResponseBean resp = HttpHelper.parseContent(getBaseContext(),
                        responseBody, type, true);
                if (resp != null && resp.getResponse() != null
                        && resp.getResponse().getBody() != null) {
                    ActivationCodeResp resBean = (ActivationCodeResp) resp.getResponse().getBody();
                    // Starts as the success text, so a status outside -1..2 (say 5) falls through
                    // the default case and still shows success.
                    String msg = getString(R.string.vip_activecode_success);
                    switch (resBean.status) {
                    case -1:
                        msg = getString(R.string.vip_activecode_expire);
                        break;
                    case 0:
                        msg = getString(R.string.vip_activecode_failed);
                        break;
                    case 1:
                        msg = getString(R.string.vip_activecode_success);
                        // Only status 1 refreshes the stored profile; the other statuses just pick
                        // a message.
                        autoLogin();
                        break;
                    case 2:
                        msg = getString(R.string.vip_activecode_used);
                        break;
                    default:
                        break;
                    }
                    txt_msg.setText(msg);
                } else {
                    txt_msg.setText(getString(R.string.vip_activecode_failed));
                }
            } else {
                txt_msg.setText(getString(R.string.vip_activecode_failed));
            }
            // Logs the raw body decoded with the platform default charset, or "null" when there
            // was none.
            LogUtil.i("onSuccess=" + (responseBody != null ? new String(responseBody) : null));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            // Every transport or HTTP failure shows the same failed message; status code and error
            // are ignored.
            txt_msg.setText(getString(R.string.vip_activecode_failed));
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

    /**
     * Sends user_id only when Tools.isLogin() is true; otherwise the login body goes out without
     * an id.
     */
    private void autoLogin() {
        RequestBean reqBean = new RequestBean();
        RequestContent<UserLoginReq> reqContent = new RequestContent<UserLoginReq>();
        UserLoginReq bodyBean = new UserLoginReq();
        if (Tools.isLogin()) {
            String userId = SharedPreferencesUtils.getInstance().get("USERID");
            bodyBean.user_id = userId;
        }
        reqContent.setBody(bodyBean);
        reqBean.setRequest(reqContent);
        HttpDataClient.post("http://uc.vendor.example/member/index.php/App/Login/auto", getApplicationContext(),
                reqBean, autoLoginResponseHandler, true);
    }

    /**
     * No UI work here: the handler only rewrites stored user fields.
     */
    AsyncHttpResponseHandler autoLoginResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            if (responseBody != null) {
                Type type = new TypeToken<ResponseBean<UserLoginResp>>() {
                }.getType();
                ResponseBean resp = HttpHelper.parseContent(getBaseContext(),
                        responseBody, type, true);
                if (resp != null && resp.getResponse() != null) {
                    ResponseContentBean contentBean = resp
                            .getResponse();
                    UserLoginResp userResp = (UserLoginResp) contentBean.getBody();
                    // Without userinfo the preferences stay unchanged; otherwise five keys are
                    // overwritten. vip_days and vip_status are stored as strings, so 30 becomes
                    // "30".
                    if (userResp != null && userResp.userinfo != null) {
                        SharedPreferencesUtils.getInstance().put(
                                "USERID",
                                userResp.userinfo.user_id);
                        SharedPreferencesUtils.getInstance().put(
                                "USERNAME",
                                userResp.userinfo.name);
                        SharedPreferencesUtils.getInstance().put(
                                "USEREMAIL",
                                userResp.userinfo.email);
                        SharedPreferencesUtils.getInstance().put(
                                "VIP_DAYS",
                                "" + userResp.userinfo.vip_days);
                        SharedPreferencesUtils.getInstance().put(
                                "VIP_STATUS",
                                "" + userResp.userinfo.vip_status);
                    }
                }
            }
        }

        // Failures are dropped silently and the previously stored values remain.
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
        }

    };
}
