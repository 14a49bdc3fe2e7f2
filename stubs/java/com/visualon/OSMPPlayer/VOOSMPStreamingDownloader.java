// Stand-in for the VisualOn OSMP+ player SDK (VOOSMPStreamingDownloader): the stream downloader interface, as far as the app's player layer uses it.
package com.visualon.OSMPPlayer;

public interface VOOSMPStreamingDownloader {

    VOOSMPType.VO_OSMP_RETURN_CODE setOnEventListener(VOOSMPStreamingDownloaderListener listener);

    /** 打开要下载的流，完成后回调 OPEN_COMPLETE；localDir 为本地保存目录 */
    VOOSMPType.VO_OSMP_RETURN_CODE open(String url, int flag, String localDir);

    /** 开始下载，本地清单就绪后回调 MANIFEST_OK */
    VOOSMPType.VO_OSMP_RETURN_CODE start();

    VOOSMPType.VO_OSMP_RETURN_CODE stop();

    VOOSMPType.VO_OSMP_RETURN_CODE close();

    /** 释放下载器，此后不再回调 */
    VOOSMPType.VO_OSMP_RETURN_CODE destroy();

    VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS getDRMKeyExpiredStatus();
}
