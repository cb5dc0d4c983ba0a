// Stand-in for the Urban Airship push SDK's notification factory: the icons that pushes show.
package com.urbanairship.push.notifications;

import android.content.Context;

public class DefaultNotificationFactory {
    private int mSmallIconId;
    private int mLargeIcon;

    public DefaultNotificationFactory(Context context) {
    }

    public void setSmallIconId(int smallIconId) {
        mSmallIconId = smallIconId;
    }

    public int getSmallIconId() {
        return mSmallIconId;
    }

    public void setLargeIcon(int largeIcon) {
        mLargeIcon = largeIcon;
    }

    public int getLargeIcon() {
        return mLargeIcon;
    }
}
