/*
 * onEvent sends the same event id to both Lotuseed and Umeng analytics, passing the context only
 * to Umeng.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.app.Activity;
import android.content.Context;

import com.lotuseed.android.Lotuseed;
import com.umeng.analytics.MobclickAgent;

public class StatisticsTools {

    public static void updatePgy(final Activity context) {
    }

    public static void sendPgy(Context context) {
    }

    /**
     * 同时向 Lotuseed 和友盟上报事件
     */
    public static void onEvent(Context context, String eventId) {
        Lotuseed.onEvent(eventId);
		MobclickAgent.onEvent(context, eventId);
		
    }

}
