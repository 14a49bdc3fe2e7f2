// Stand-in for umeng's FeedbackAgent: keeps the conversation and the user info in memory for the process; nothing goes to a server.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

    // 与 SDK 的本地存储一样，在同一进程内各个 FeedbackAgent 共用
    private static final Conversation defaultConversation = new Conversation();
    private static UserInfo userInfo;

    public FeedbackAgent(Context context) {
    }

    /** 拉取开发者回复：没有开发者回复会到来。 */
    public void sync() {
    }

    /** 之前设置的用户信息；没有设置过时为 null。 */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    /** 上传用户信息：信息只保存在内存中，视为已同步。 */
    public boolean updateUserInfo() {
        return true;
    }

    public Conversation getDefaultConversation() {
        return defaultConversation;
    }
}
