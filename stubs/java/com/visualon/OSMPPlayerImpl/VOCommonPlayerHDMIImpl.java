// Stand-in for the VisualOn OSMP+ player SDK (VOCommonPlayerHDMIImpl): no HDMI detection; it only keeps the switch it is given.
package com.visualon.OSMPPlayerImpl;

import android.content.Context;

public class VOCommonPlayerHDMIImpl {

    private boolean m_bEnable = false;

    public void enableHDMIDetection(Context context, boolean enable) {
        m_bEnable = enable;
    }
}
