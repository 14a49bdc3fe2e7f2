/*
 * Reports one usage count to the count service. sendCount gathers the IMEI and app version from
 * the shared DeviceInfoHelper and adds a Wi-Fi flag. It then posts them through HttpDataClient to
 * COUNT_SERVICE_URL with method code COUNT_ADD_CODE. The reply is only logged, and nothing here
 * retries a failed send. getInstance shares one instance that holds the application context.
 */
package com.nornezo.sdk.count;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nornezo.sdk.devices.DeviceInfoHelper;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.https.HttpMemberUrl;
import com.nornezo.sdk.https.MethodCode;
import com.nornezo.sdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 统计: 启动时向计数服务累加一次请求次数
 */
public class CountHelper {
    Context context = null;
    private static CountHelper instance = null;

    public CountHelper(Context context) {
        // Keeping the application context rather than the caller's Activity avoids holding a
        // closed screen.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; later calls ignore their context argument.
     */
    public static synchronized CountHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CountHelper(context);
        }
        return instance;
    }

    /**
     * 发送一次计数 (DES加密, z-m: COUNT_ADD_CODE)
     *
     * @param isWifi 当前是否wifi网络
     */
    public void sendCount(boolean isWifi) {
        DeviceInfoHelper device = DeviceInfoHelper.getInstance(context);
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("imei", device.getImei());
        value.put("version", device.getAppVersion());
        // The flag goes out as 1 or 0 rather than a boolean.
        value.put("wifi", isWifi ? 1 : 0);
        HttpDataClient.post(context, HttpMemberUrl.COUNT_SERVICE_URL, MethodCode.COUNT_ADD_CODE, true,
                value, countResponseHandler);
    }

    /**
     * One handler serves every sendCount on this instance; both callbacks only log the status
     * code.
     */
    private AsyncHttpResponseHandler countResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            LogUtil.i("count sent, status=" + statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            LogUtil.i("count failed, status=" + statusCode);
        }
    };
}
