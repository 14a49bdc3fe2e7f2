// Stand-in for the VisualOn OSMP+ player SDK (VOCommonPlayer): the player interface, as far as the app's player layer uses it.
package com.visualon.OSMPPlayer;

import android.view.View;

public interface VOCommonPlayer {

    /** 设置事件回调 */
    VOOSMPType.VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener);

    /** 设置显示视频的 View（可为 null） */
    VOOSMPType.VO_OSMP_RETURN_CODE setView(View view);

    VOOSMPType.VO_OSMP_RETURN_CODE setHTTPHeader(String headerName, String headerValue);

    /** 异步打开数据源，完成后回调 VO_OSMP_SRC_CB_OPEN_FINISHED */
    VOOSMPType.VO_OSMP_RETURN_CODE open(String url);

    VOOSMPType.VO_OSMP_RETURN_CODE start();

    VOOSMPType.VO_OSMP_RETURN_CODE pause();

    /** 停止，位置回到 0 */
    VOOSMPType.VO_OSMP_RETURN_CODE stop();

    /** 关闭数据源 */
    VOOSMPType.VO_OSMP_RETURN_CODE close();

    /** 释放播放器，此后不再回调 */
    VOOSMPType.VO_OSMP_RETURN_CODE destroy();

    /** 跳转到指定位置（毫秒），返回实际位置，完成后回调 VO_OSMP_CB_SEEK_COMPLETE */
    long setPosition(long msec);

    /** 当前位置（毫秒） */
    long getPosition();

    /** 可播放区间的起点（毫秒） */
    long getMinPosition();

    /** 可播放区间的终点（毫秒）；打开完成前为 0 */
    long getMaxPosition();

    VOOSMPType.VO_OSMP_STATUS getPlayerStatus();

    /** 进入后台，释放显示 */
    VOOSMPType.VO_OSMP_RETURN_CODE suspend();

    /** 回到前台，重新绑定显示 */
    VOOSMPType.VO_OSMP_RETURN_CODE resume(View view);

    VOOSMPType.VO_OSMP_RETURN_CODE setSurfaceChangeFinished();

    VOOSMPType.VO_OSMP_RETURN_CODE updateVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO ratio);
}
