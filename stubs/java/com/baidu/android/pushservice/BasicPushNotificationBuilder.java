// Stand-in for the Baidu push SDK's BasicPushNotificationBuilder: holds the notification icon and defaults it is given.
package com.baidu.android.pushservice;

public class BasicPushNotificationBuilder {

    private int statusbarIcon;
    private int notificationDefaults;

    public BasicPushNotificationBuilder() {
    }

    public void setStatusbarIcon(int icon) {
        this.statusbarIcon = icon;
    }

    public void setNotificationDefaults(int defaults) {
        this.notificationDefaults = defaults;
    }
}
