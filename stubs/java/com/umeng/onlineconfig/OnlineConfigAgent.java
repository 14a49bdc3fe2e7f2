// Stand-in for umeng's OnlineConfigAgent: no online parameters exist; every key answers "".
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /** 更新在线参数：没有服务器，参数保持为空。 */
    public void updateOnlineConfig(Context context) {
    }

    /** 获取在线参数：没有在线参数，返回空串。 */
    public String getConfigParams(Context context, String key) {
        return "";
    }
}
