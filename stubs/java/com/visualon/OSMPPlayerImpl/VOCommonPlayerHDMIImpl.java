// Stand-in for the VisualOn OSMP+ player SDK (VOCommonPlayerHDMIImpl): no HDMI detection; the switch it is given changes nothing.
package com.visualon.OSMPPlayerImpl;

import android.content.Context;

public class VOCommonPlayerHDMIImpl {

    public void enableHDMIDetection(Context context, boolean enable) {
    }
}
