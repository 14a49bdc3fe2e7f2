// Stand-in for the Lotuseed analytics/update SDK: every call is a no-op; nothing is recorded or sent, no update is offered.
package com.lotuseed.android;

import android.content.Context;

public class Lotuseed {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(String eventId) {
    }

    /** 手动检查更新：没有更新服务器，不提示任何更新。 */
    public static void tryUpdateManual() {
    }
}
