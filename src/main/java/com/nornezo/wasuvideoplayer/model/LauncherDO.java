package com.nornezo.wasuvideoplayer.model;

public class LauncherDO {
    /*
     显示时间 stay
     图片 img
     失效时间  expire*/
    public String img="";
    /**
     * stay and expire start at 0, and headDate and timestamp start empty, until filled.
     */
    public int stay= 0;
    public long expire=0;
    public String headDate="";
    public String timestamp="";
}
