// Stand-in for the VisualOn OSMP+ player SDK (VOCommonPlayerListener): the player's event callback, called on the main thread.
package com.visualon.OSMPPlayer;

public interface VOCommonPlayerListener {

    /** 播放器事件 */
    enum VO_OSMP_CB_EVENT_ID {
        /** 异步打开完成，此后可取得时长；无参数 */
        VO_OSMP_SRC_CB_OPEN_FINISHED(0x02000001),
        /** 跳转完成；nParam1 为跳转后的位置（毫秒） */
        VO_OSMP_CB_SEEK_COMPLETE(0x00000002),
        /** 视频开始缓冲；无参数 */
        VO_OSMP_CB_VIDEO_START_BUFFER(0x00000004),
        /** 视频缓冲结束，可以播放；无参数 */
        VO_OSMP_CB_VIDEO_STOP_BUFFER(0x00000005),
        /** 播放到了结尾；无参数 */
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
