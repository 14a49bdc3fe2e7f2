// Stand-in for umeng socialize's Config: the global progress dialog the app sets before each share.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    /** 分享时显示的进度框 */
    public static Dialog dialog;
}
