// Stand-in for Unity's UnityPlayer, the engine that hosts these plug-ins. It holds only the member
// the plug-ins call and writes each message to the Android log under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String LOG_TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(LOG_TAG, gameObject + "|" + methodName + "|" + message);
    }
}
