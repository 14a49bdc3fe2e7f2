// Stand-in for the Yunfan P2P accelerator (Yfnet): no acceleration; the calls change nothing and answer 0.
package com.yunfan.net;

public class Yfnet {

    public static int PauseTask(String hash) {
        return 0;
    }

    public static int RunTask(String hash) {
        return 0;
    }

    public static int SetPlayingStatus(String hash, boolean playing) {
        return 0;
    }

    public static int Clear() {
        return 0;
    }
}
