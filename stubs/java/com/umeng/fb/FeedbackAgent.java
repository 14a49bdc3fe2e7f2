// Stand-in for umeng's FeedbackAgent: keeps the conversation and the user info in memory for the process; nothing goes to a server.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

    // like the SDK's local storage, shared by every FeedbackAgent in the process
    private static final Conversation defaultConversation = new Conversation();
    private static UserInfo userInfo;

    public FeedbackAgent(Context context) {
    }

    /** Fetches developer replies: none ever arrives. */
    public void sync() {
    }

    /** The user info set before; null when none was set. */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    /** Uploads the user info: it is kept in memory only and counts as synced. */
    public boolean updateUserInfo() {
        return true;
    }

    public Conversation getDefaultConversation() {
        return defaultConversation;
    }
}
