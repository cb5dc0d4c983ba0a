// Stand-in for the Urban Airship push SDK's push manager: the switches and the channel id.
package com.urbanairship.push;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

public class PushManager {
    private final String mChannelId;
    private DefaultNotificationFactory mNotificationFactory;
    private boolean mPushEnabled;
    private boolean mUserNotificationsEnabled;

    public PushManager(String channelId) {
        mChannelId = channelId;
    }

    public void setNotificationFactory(DefaultNotificationFactory factory) {
        mNotificationFactory = factory;
    }

    public DefaultNotificationFactory getNotificationFactory() {
        return mNotificationFactory;
    }

    public boolean isPushEnabled() {
        return mPushEnabled;
    }

    /**
     * Only sets the flag; the real manager also updates the channel's registration with the
     * service.
     */
    public void setPushEnabled(boolean enabled) {
        mPushEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return mUserNotificationsEnabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        mUserNotificationsEnabled = enabled;
    }

    public String getChannelId() {
        return mChannelId;
    }
}
