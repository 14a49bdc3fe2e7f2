// Stand-in for the VisualOn OSMP+ player SDK (VOCommonPlayer): the player interface, as far as the app's player layer uses it.
package com.visualon.OSMPPlayer;

import android.view.View;

public interface VOCommonPlayer {

    /** Sets the event callback. */
    VOOSMPType.VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener);

    /** Sets the View that shows the video (may be null). */
    VOOSMPType.VO_OSMP_RETURN_CODE setView(View view);

    VOOSMPType.VO_OSMP_RETURN_CODE setHTTPHeader(String headerName, String headerValue);

    /** Opens the source asynchronously; calls back VO_OSMP_SRC_CB_OPEN_FINISHED when done. */
    VOOSMPType.VO_OSMP_RETURN_CODE open(String url);

    VOOSMPType.VO_OSMP_RETURN_CODE start();

    VOOSMPType.VO_OSMP_RETURN_CODE pause();

    /** Stops; the position goes back to 0. */
    VOOSMPType.VO_OSMP_RETURN_CODE stop();

    /** Closes the source. */
    VOOSMPType.VO_OSMP_RETURN_CODE close();

    /** Releases the player; no callbacks after this. */
    VOOSMPType.VO_OSMP_RETURN_CODE destroy();

    /** Seeks to a position (ms) and returns the position reached; calls back VO_OSMP_CB_SEEK_COMPLETE when done. */
    long setPosition(long msec);

    /** The current position (ms). */
    long getPosition();

    /** The start of the playable range (ms). */
    long getMinPosition();

    /** The end of the playable range (ms); 0 until the open finishes. */
    long getMaxPosition();

    VOOSMPType.VO_OSMP_STATUS getPlayerStatus();

    /** Goes to the background and lets go of the display. */
    VOOSMPType.VO_OSMP_RETURN_CODE suspend();

    /** Comes back to the foreground and binds the display again. */
    VOOSMPType.VO_OSMP_RETURN_CODE resume(View view);

    VOOSMPType.VO_OSMP_RETURN_CODE setSurfaceChangeFinished();

    VOOSMPType.VO_OSMP_RETURN_CODE updateVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO ratio);
}
