// Stand-in for the Baidu push SDK's PushManager: starts no push channel, so no message ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    /** Starts the push service. There is no push channel here: it connects to no server and no message arrives. */
    public static void startWork(Context context, int loginType, String apiKey) {
    }

    /** Sets the default notification style. No message arrives, so the style is never used. */
    public static void setDefaultNotificationBuilder(Context context, BasicPushNotificationBuilder builder) {
    }
}
