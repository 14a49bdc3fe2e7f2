// Stand-in for umeng's UmengUpdateAgent: there is never an update; no check is made and no dialog is shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    /** Checks for an update: there is no new version, so nothing is shown. */
    public static void update(Context context) {
    }

    /** Checks for an update on request: there is no new version, so nothing is shown. */
    public static void forceUpdate(Context context) {
    }
}
