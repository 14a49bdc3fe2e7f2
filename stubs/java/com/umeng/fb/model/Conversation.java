// Stand-in for umeng feedback's Conversation: keeps the user's replies in memory; sync hands the unsent ones to the listener as sent, and no developer reply comes back.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private final List<Reply> replies = new ArrayList<Reply>();
    private int sentCount = 0;

    public synchronized void addUserReply(String content) {
        replies.add(new Reply(content, null, "text_reply"));
    }

    public synchronized void addUserReply(String content, String url, String contentType, float audioDuration) {
        replies.add(new Reply(content, url, contentType));
    }

    /** 会话中保存的全部用户反馈（SDK 同名方法）。 */
    public synchronized List<Reply> getReplyList() {
        return new ArrayList<Reply>(replies);
    }

    /** 同步会话：把尚未发送的用户反馈标记为已发送，在主线程回调；没有开发者回复。 */
    public void sync(final SyncListener listener) {
        final List<Reply> sent;
        synchronized (this) {
            sent = new ArrayList<Reply>(replies.subList(sentCount, replies.size()));
            sentCount = replies.size();
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveDevReply(new ArrayList<Reply>());
                listener.onSendUserReply(sent);
            }
        });
    }
}
