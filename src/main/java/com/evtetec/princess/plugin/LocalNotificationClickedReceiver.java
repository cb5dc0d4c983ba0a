/*
 * Handles a tap on the stacked notification by recording it for analytics, clearing the stack and
 * launching the app.
 */
package com.evtetec.princess.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class LocalNotificationClickedReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      final PackageManager pm = context.getPackageManager();
      // If the package has no launch intent, nothing is recorded and the stack is kept.
      Intent appStartIntent = pm.getLaunchIntentForPackage(context.getPackageName());
      if (appStartIntent != null) {
        // The stack is read before it is cleared, so the entry records the messages shown, and the
        // next notification then starts a new stack.
        LocalNotificationPlugin.addMessageToBIList(LocalNotificationPlugin.GetStackedMessageFromSharedPrefs(), true);
        LocalNotificationPlugin.ClearStackedMessageFromSharedPrefs();

        context.startActivity(appStartIntent);

        Log.d("LocalNotificationClkRcv", "local notification clicked");
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
