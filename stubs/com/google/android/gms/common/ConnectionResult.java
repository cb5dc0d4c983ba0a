// Stand-in for the Play services connection result: a failed sign-in and, when the user can fix
// it, the screen that does so.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public final class ConnectionResult {
    private final Intent mResolution;

    public ConnectionResult(Intent resolution) {
        mResolution = resolution;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    /**
     * Starts a plain intent; the real one sends a PendingIntent and may throw
     * IntentSender.SendIntentException.
     */
    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(mResolution, requestCode);
    }
}
