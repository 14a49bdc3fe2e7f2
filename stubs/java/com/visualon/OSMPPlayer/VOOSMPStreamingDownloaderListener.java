// Stand-in for the VisualOn OSMP+ player SDK (VOOSMPStreamingDownloaderListener): the stream downloader's event callback, called on the main thread.
package com.visualon.OSMPPlayer;

public interface VOOSMPStreamingDownloaderListener {

    /** 下载器事件 */
    enum VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID {
        /** 打开完成；无参数 */
        VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE(0x10000001),
        /** 本地清单已生成；obj 为本地清单的路径（String），交给播放器播放 */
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
