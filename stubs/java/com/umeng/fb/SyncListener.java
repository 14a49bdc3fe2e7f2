// Stand-in for umeng feedback's SyncListener: the callback of Conversation.sync.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

    /** 收到的开发者回复。 */
    void onReceiveDevReply(List<Reply> replyList);

    /** 已发送的用户反馈。 */
    void onSendUserReply(List<Reply> replyList);
}
