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

    /** All the user's replies kept in the conversation (the SDK's method of the same name). */
    public synchronized List<Reply> getReplyList() {
        return new ArrayList<Reply>(replies);
    }

    /** Syncs the conversation: marks the user's unsent replies as sent and calls back on the main thread; no developer reply comes. */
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
