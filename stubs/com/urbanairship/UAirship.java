// Stand-in for the Urban Airship push SDK's entry point: takeOff makes the shared instance, whose
// channel id stands for the one the service's registration would give.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

import java.util.UUID;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship sShared;

    /**
     * A fresh random id, present at once and new on every takeOff; the real channel id stays null
     * until registration completes.
     */
    private final PushManager mPushManager = new PushManager(UUID.randomUUID().toString());

    public static void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback callback) {
        sShared = new UAirship();
        callback.onAirshipReady(sShared);
    }

    public static UAirship shared() {
        if (sShared == null) {
            throw new IllegalStateException("takeOff must be called first");
        }
        return sShared;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }
}
