// Stand-in for umeng's UmengUpdateAgent: there is never an update; no check is made and no dialog is shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    /** 检查更新：没有新版本，什么也不提示。 */
    public static void update(Context context) {
    }

    /** 手动检查更新：没有新版本，什么也不提示。 */
    public static void forceUpdate(Context context) {
    }
}
