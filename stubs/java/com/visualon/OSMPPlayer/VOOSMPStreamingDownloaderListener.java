// Stand-in for the VisualOn OSMP+ player SDK (VOOSMPStreamingDownloaderListener): the stream downloader's event callback, called on the main thread.
package com.visualon.OSMPPlayer;

public interface VOOSMPStreamingDownloaderListener {

    /** The downloader's events. */
    enum VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID {
        /** The open finished; no parameters. */
        VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE(0x10000001),
        /** The local manifest is made; obj is its path (a String), for the player to play. */
        VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK(0x10000002);

        private final int value;

        VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    VOOSMPType.VO_OSMP_RETURN_CODE onVOStreamingDownloaderEvent(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID nID,
            int nParam1, int nParam2, Object obj);
}
