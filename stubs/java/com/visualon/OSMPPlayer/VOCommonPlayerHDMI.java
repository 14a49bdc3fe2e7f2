// Stand-in for the VisualOn OSMP+ player SDK (VOCommonPlayerHDMI): the HDMI connection types the app names.
package com.visualon.OSMPPlayer;

public interface VOCommonPlayerHDMI {

    /** HDMI 连接状态（替身不检测 HDMI，从不产生） */
    enum VO_OSMP_HDMI_CONNECTION_STATUS {
    }

    interface onHDMIConnectionChangeListener {
        VOOSMPType.VO_OSMP_RETURN_CODE onHDMIStateChangeEvent(VO_OSMP_HDMI_CONNECTION_STATUS nID);
    }
}
