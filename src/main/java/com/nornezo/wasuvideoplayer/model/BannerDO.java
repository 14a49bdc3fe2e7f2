/*
 * Banner record holding size, type, HTML or image, link URLs, and track and imp kept as raw
 * JsonElement trees.
 */
package com.nornezo.wasuvideoplayer.model;

import com.google.gson.JsonElement;

public class BannerDO {

    public int width = 0;

    public int height = 0;

    public int type = 0;

    public String html = "";

    public String img = "";

    public String url = "";

    public String clickUrl = "";

    public JsonElement track = null;

    public JsonElement imp = null;

}
