// Stand-in for the Alipay SDK's PayTask: no payment goes through; pay() answers with the result string of a cancelled payment (6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The result string Alipay returns when the user cancels (resultStatus 6001, unpaid). */
    public static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    /** Starts a payment. Nothing connects to Alipay here: it always returns the "user cancelled" result string (unpaid). */
    public String pay(String orderInfo) {
        return CANCELLED;
    }
}
