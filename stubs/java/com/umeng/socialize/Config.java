// Stand-in for umeng socialize's Config: the global progress dialog the app sets before each share.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    /** The progress dialog shown while sharing. */
    public static Dialog dialog;
}
