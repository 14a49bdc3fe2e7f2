package com.nornezo.wasuvideoplayer.player.PlayerBehavior;

import com.visualon.OSMPPlayer.VOOSMPType;

/**
 * 行为事件的处理者（播放页实现）
 */
public interface AppBehaviorManagerDelegate {

    /** str 为原因，播放失败时含 "fail" */
    VOOSMPType.VO_OSMP_RETURN_CODE handleBehaviorEvent(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID nID, String str);
}
