/*
 * Gson target for series details; the JSON key abstract maps to desc because abstract is a
 * reserved Java word.
 */
package com.nornezo.wasuvideoplayer.model;

import com.google.gson.annotations.SerializedName;

/**获取点播剧集
 * */
public class DSJDO {
    public String name="";
    public String director="";
    public String actor = "";
    public String area = "";
    public String type = "";
    public String hits = "";
    /**
     * 剧集简介
     * */
    @SerializedName("abstract")
    public String desc="";
    public String dramadata="";
    public String playurl="";
}
