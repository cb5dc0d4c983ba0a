// Stand-in for the Urban Airship push SDK's configuration. The stand-in talks to no server, so
// there are no keys to load.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {
    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        return new AirshipConfigOptions();
    }
}
