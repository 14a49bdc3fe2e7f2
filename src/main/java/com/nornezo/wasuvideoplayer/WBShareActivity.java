/*
 * Subclasses the Umeng Weibo share callback activity and adds no behaviour.
 */
package com.nornezo.wasuvideoplayer;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
