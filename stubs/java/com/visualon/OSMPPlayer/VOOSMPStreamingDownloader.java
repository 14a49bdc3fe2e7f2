// Stand-in for the VisualOn OSMP+ player SDK (VOOSMPStreamingDownloader): the stream downloader interface, as far as the app's player layer uses it.
package com.visualon.OSMPPlayer;

public interface VOOSMPStreamingDownloader {

    VOOSMPType.VO_OSMP_RETURN_CODE setOnEventListener(VOOSMPStreamingDownloaderListener listener);

    /** Opens the stream to download; calls back OPEN_COMPLETE when done; localDir is the local save folder. */
    VOOSMPType.VO_OSMP_RETURN_CODE open(String url, int flag, String localDir);

    /** Starts the download; calls back MANIFEST_OK once the local manifest is ready. */
    VOOSMPType.VO_OSMP_RETURN_CODE start();

    VOOSMPType.VO_OSMP_RETURN_CODE stop();

    VOOSMPType.VO_OSMP_RETURN_CODE close();

    /** Releases the downloader; no callbacks after this. */
    VOOSMPType.VO_OSMP_RETURN_CODE destroy();

    VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS getDRMKeyExpiredStatus();
}
