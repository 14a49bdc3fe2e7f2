// Stand-in for umeng feedback's Reply: one user reply of a conversation (text, or an image by its uri).
package com.umeng.fb.model;

public class Reply {

    public final String content;
    public final String url;
    public final String content_type;

    Reply(String content, String url, String contentType) {
        this.content = content;
        this.url = url;
        this.content_type = contentType;
    }
}
