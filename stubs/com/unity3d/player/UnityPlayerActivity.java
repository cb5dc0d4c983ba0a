// Stand-in for Unity's UnityPlayerActivity: a plain Activity, the app's launcher and the activity
// that Unity hands to the plug-ins.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
