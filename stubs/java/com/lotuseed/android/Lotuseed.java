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

    /** Checks for an update on request: there is no update server, so no update is shown. */
    public static void tryUpdateManual() {
    }
}
