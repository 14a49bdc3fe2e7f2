/*
 * Reacts to connectivity-change broadcasts, either the system action or the app's own action, and
 * warns once after connectivity is lost and later comes back on a non-Wi-Fi network. On that
 * transition it pauses each download whose isPause is false, unless Constants.isSwitchOn is set.
 * It then asks the registered NetEventHandler listeners whether they handle it, and shows the
 * default toast only if none returns 1. The static isTip flag carries the lost-connection state
 * from one broadcast to the next.
 */
package com.nornezo.wasuvideoplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.net.TANetWorkUtil;

import java.util.ArrayList;

/*
 * 描述：网络监听类
 */
public class NetCheckReceiver extends BroadcastReceiver {

    public static final String TA_ANDROID_NET_CHANGE_ACTION = "ta.android.net.conn.CONNECTIVITY_CHANGE";
    private static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Static registry shared across the app; callers add and remove their own handlers, and each
     * is called in list order on every warned transition.
     */
    public static ArrayList<NetEventHandler> mListeners = new ArrayList<>();
    /**
     * Static so it outlives each receiver instance: a no-connectivity broadcast sets it, and only
     * a later broadcast that finds a non-Wi-Fi connection clears it. Reconnecting on Wi-Fi leaves
     * it set.
     */
    private static boolean isTip=false;

    public interface NetEventHandler {
        int onNetChange();// 返回1表示由监听者自己处理，不再弹出默认提示
    }
    public NetCheckReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ANDROID_NET_CHANGE_ACTION) || intent.getAction().equalsIgnoreCase(TA_ANDROID_NET_CHANGE_ACTION)) {
            // A broadcast without this extra leaves isTip as it was.
            if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false)){
                isTip=true;
            }
            if (TANetWorkUtil.isNetworkAvailable(context)) {// 自家网络类判断是否处于联网状态
                TANetWorkUtil.netType currentType = TANetWorkUtil.getAPNType(context);
                if (currentType != TANetWorkUtil.netType.wifi) {// 非wifi网络时处理
                    if(isTip){
                        isTip=false;
                        // Downloads are paused before any listener is asked, so onNetChange
                        // already sees them paused and marked isPause.
                        if(!Constants.isSwitchOn && Constants.downloads.size()>0) {
                            for (int i = 0; i < Constants.downloads.size(); i++) {
                                if(!Constants.downloads.get(i).isPause){//没有手动点击停止下载才可以
                                    Constants.downloads.get(i).pauseDownloading();
                                    Constants.downloads.get(i).isPause = true;
                                }
                            }
                        }
                        boolean isToast=true;
                        if(mListeners != null && mListeners.size()>0){
                            // There is no early exit: every handler's onNetChange runs, even after
                            // one has returned 1.
                            for (NetEventHandler handler : mListeners) {// 只要有一个屏蔽提示，就不提示
                                if(handler.onNetChange()==1){
                                    isToast=false;
                                }
                            }
                        }
                        if(isToast)
                            ShowMessage.TostMsg(context.getString(R.string.net_tip));
                    }
                }
            }
        }
    }



}
