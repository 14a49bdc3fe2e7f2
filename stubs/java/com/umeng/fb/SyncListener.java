// Stand-in for umeng feedback's SyncListener: the callback of Conversation.sync.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

    /** The developer replies received. */
    void onReceiveDevReply(List<Reply> replyList);

    /** The user's replies sent. */
    void onSendUserReply(List<Reply> replyList);
}
