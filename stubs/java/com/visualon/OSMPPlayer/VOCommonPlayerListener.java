// Stand-in for the VisualOn OSMP+ player SDK (VOCommonPlayerListener): the player's event callback, called on the main thread.
package com.visualon.OSMPPlayer;

public interface VOCommonPlayerListener {

    /** The player's events. */
    enum VO_OSMP_CB_EVENT_ID {
        /** The asynchronous open finished; the duration is known from now on; no parameters. */
        VO_OSMP_SRC_CB_OPEN_FINISHED(0x02000001),
        /** A seek finished; nParam1 is the new position (ms). */
        VO_OSMP_CB_SEEK_COMPLETE(0x00000002),
        /** The video starts buffering; no parameters. */
        VO_OSMP_CB_VIDEO_START_BUFFER(0x00000004),
        /** The video stopped buffering and can play; no parameters. */
        VO_OSMP_CB_VIDEO_STOP_BUFFER(0x00000005),
        /** Playback reached the end; no parameters. */
        VO_OSMP_CB_PLAY_COMPLETE(0x00000006);

        private final int value;

        VO_OSMP_CB_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID nID, int nParam1, int nParam2, Object obj);
}
