// Stand-in for umeng socialize's WBShareCallBackActivity: the base of the Sina Weibo share callback activity (no Weibo client calls back here).
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
