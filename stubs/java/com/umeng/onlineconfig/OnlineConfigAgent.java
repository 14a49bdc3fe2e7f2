// Stand-in for umeng's OnlineConfigAgent: no online parameters exist; every key answers "".
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /** Updates the online parameters: there is no server, so they stay empty. */
    public void updateOnlineConfig(Context context) {
    }

    /** Gets an online parameter: there are none, so it returns "". */
    public String getConfigParams(Context context, String key) {
        return "";
    }
}
