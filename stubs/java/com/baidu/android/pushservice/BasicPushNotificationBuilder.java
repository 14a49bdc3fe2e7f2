// Stand-in for the Baidu push SDK's BasicPushNotificationBuilder: no message arrives, so the icon and defaults it is given go unused.
package com.baidu.android.pushservice;

public class BasicPushNotificationBuilder {

    public BasicPushNotificationBuilder() {
    }

    public void setStatusbarIcon(int icon) {
    }

    public void setNotificationDefaults(int defaults) {
    }
}
