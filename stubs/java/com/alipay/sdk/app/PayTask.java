// Stand-in for the Alipay SDK's PayTask: no payment goes through; pay() answers with the result string of a cancelled payment (6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** 用户中途取消时支付宝返回的结果串（resultStatus 6001，未支付）。 */
    public static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    /** 调起支付。这里不连接支付宝，总是返回“用户取消”的结果串（未支付）。 */
    public String pay(String orderInfo) {
        return CANCELLED;
    }
}
