/*
 * Handles a swipe-away of the stacked notification by logging it as not clicked and resetting the
 * stack.
 */
package com.evtetec.princess.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocalNotificationDismissedReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      // Same record-then-clear order as the click receiver, but it is flagged false and no app
      // launch follows.
      LocalNotificationPlugin.addMessageToBIList(LocalNotificationPlugin.GetStackedMessageFromSharedPrefs(), false);
      LocalNotificationPlugin.ClearStackedMessageFromSharedPrefs();

      Log.d("LocalNotificationDelRcv", "local notification dismissed");
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
