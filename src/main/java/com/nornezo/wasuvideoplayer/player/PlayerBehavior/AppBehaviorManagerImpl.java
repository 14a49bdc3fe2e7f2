/*
 * Keeps one OptionItem per OPTION_ID, all unselected at construction, and lets loadCfgFile
 * overwrite their select values from an XML file. A failing SDK return code becomes a stop-play
 * event for the delegate. Options are looked up by integer id, so getOptionItemByID returns null
 * for any id not in OPTION_ID. processEvent changes nothing and always returns 0.
 */
package com.nornezo.wasuvideoplayer.player.PlayerBehavior;

import android.content.Context;
import android.util.Xml;

import com.visualon.OSMPPlayer.VOOSMPType;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 行为管理的实现。appcfg.xml 的格式：
 * <pre>
 * &lt;AppBehavior&gt;
 *     &lt;Option id="1" select="0"/&gt;
 * &lt;/AppBehavior&gt;
 * </pre>
 * id 为 OPTION_ID 的值，select 为 1 表示选中；文件里没有的选项不选中。
 */
public class AppBehaviorManagerImpl implements AppBehaviorManager {

    /** 选项 */
    public enum OPTION_ID {
        /** 是否先用下载器下载再播放 */
        OPTION_DOWNLOAD_ID(1);

        private final int value;

        OPTION_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Map<Integer, OptionItem> m_options = new HashMap<Integer, OptionItem>();
    private AppBehaviorManagerDelegate m_delegate = null;

    public AppBehaviorManagerImpl(Context context) {
        for (OPTION_ID id : OPTION_ID.values()) {
            m_options.put(id.getValue(), new OptionItem(0));
        }
    }

    @Override
    public boolean loadCfgFile(String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Walks every pull-parser event up to the end of the document; only start tags named
            // Option are read, at any depth.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "Option".equals(parser.getName())) {
                    // A missing or non-numeric attribute makes parseInt throw, which ends the
                    // whole load with false. Options updated before that point keep their new
                    // values.
                    int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
                    int select = Integer.parseInt(parser.getAttributeValue(null, "select"));
                    OptionItem item = m_options.get(id);
                    // Ids with no matching option are ignored rather than added.
                    if (item != null)
                        item.setSelect(select);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void setDelegate(AppBehaviorManagerDelegate delegate) {
        m_delegate = delegate;
    }

    @Override
    public int processReturnCode(String what, int returnCode) {
        // m_delegate must be set before any failing code arrives. Example: what "open" with code
        // 17 sends "open fail, return code 0x11" and returns 1.
        if (returnCode == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue())
            return 0;
        // 出错即停止播放，原因中带 "fail" 让播放页显示错误提示
        m_delegate.handleBehaviorEvent(APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_STOP_PLAY,
                what + " fail, return code 0x" + Integer.toHexString(returnCode));
        return 1;
    }

    @Override
    public int processEvent(int eventID, int param1, int param2, Object obj) {
        // 播放页转来的事件（播放完成、尺寸、缓冲、进度、节目变化）由播放页自己处理，不需要改变行为
        return 0;
    }

    @Override
    public OptionItem getOptionItemByID(int id) {
        return m_options.get(id);
    }
}
