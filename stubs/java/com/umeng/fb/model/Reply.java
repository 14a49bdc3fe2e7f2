// Stand-in for umeng feedback's Reply: one user reply of a conversation (text, or an image by its uri).
package com.umeng.fb.model;

public class Reply {

    public final String content;
    public final String url;
    public final String content_type;
    public final float audio_duration;
    public final String type = "user_reply";

    Reply(String content, String url, String contentType, float audioDuration) {
        this.content = content;
        this.url = url;
        this.content_type = contentType;
        this.audio_duration = audioDuration;
    }
}
