// Stand-in for the Baidu push SDK's PushManager: starts no push channel, so no message ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    /** 启动推送服务。这里没有推送通道：不连接任何服务器，也不会收到消息。 */
    public static void startWork(Context context, int loginType, String apiKey) {
    }

    /** 设置默认的通知样式。没有消息到达，所以样式不会被用到。 */
    public static void setDefaultNotificationBuilder(Context context, BasicPushNotificationBuilder builder) {
    }
}
