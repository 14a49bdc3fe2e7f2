package com.nornezo.wasuvideoplayer.player.PlayerBehavior;

/**
 * 播放器行为管理：从 appcfg.xml 读取选项，把 SDK 返回值和播放事件变成行为事件，交给 delegate 处理
 */
public interface AppBehaviorManager {

    /** 交给 delegate 的行为事件 */
    enum APP_BEHAVIOR_EVENT_ID {
        APP_BEHAVIOR_STOP_PLAY,
        APP_BEHAVIOR_CONTINUE_PLAY,
        APP_BEHAVIOR_PAUSE_PLAY,
        APP_BEHAVIOR_SWITCH_ENGINE
    }

    /** 一个选项：select 为 1 表示选中 */
    class OptionItem {
        private int m_nSelect;

        public OptionItem(int select) {
            m_nSelect = select;
        }

        public int getSelect() {
            return m_nSelect;
        }

        public void setSelect(int select) {
            m_nSelect = select;
        }
    }

    /** 读取配置文件，读不到时保留默认选项 */
    boolean loadCfgFile(String filePath);

    void setDelegate(AppBehaviorManagerDelegate delegate);

    /** 处理 SDK 接口的返回值；返回 1 表示出错，调用方应中止 */
    int processReturnCode(String what, int returnCode);

    /** 处理播放事件（CPlayer.APP_UI_EVENT_ID 的值）；返回 0 表示照常播放 */
    int processEvent(int eventID, int param1, int param2, Object obj);

    OptionItem getOptionItemByID(int id);
}
