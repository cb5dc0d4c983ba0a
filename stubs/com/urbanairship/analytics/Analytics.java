// Stand-in for the Urban Airship push SDK's analytics: keeps which activity is in front.
package com.urbanairship.analytics;

import android.app.Activity;

public class Analytics {
    private static Activity sForegroundActivity;

    public static void activityStarted(Activity activity) {
        sForegroundActivity = activity;
    }

    public static void activityStopped(Activity activity) {
        if (sForegroundActivity == activity) {
            sForegroundActivity = null;
        }
    }

    public static Activity getForegroundActivity() {
        return sForegroundActivity;
    }
}
