// Stand-in for the VisualOn OSMP+ player SDK (VOCommonPlayerHDMI): the HDMI connection types the app names.
package com.visualon.OSMPPlayer;

public interface VOCommonPlayerHDMI {

    /** HDMI connection states (the stand-in detects no HDMI, so none ever occurs). */
    enum VO_OSMP_HDMI_CONNECTION_STATUS {
    }

    interface onHDMIConnectionChangeListener {
        VOOSMPType.VO_OSMP_RETURN_CODE onHDMIStateChangeEvent(VO_OSMP_HDMI_CONNECTION_STATUS nID);
    }
}
