/*
 * Runs when a scheduled alarm fires and posts the notification from the alarm's extras. Each
 * arrival is added to the stored stack, so one notification shows them all with a count. Tapping
 * it or swiping it away goes to the click and dismiss receivers, which report the stack and clear
 * it.
 */
package com.evtetec.princess.plugin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class LocalNotificationReceiver extends BroadcastReceiver {
	// NOTIFICATION_ID lets us use an in-place notification to represent all stacked notifications
  private static final int NOTIFICATION_ID = 394759602;
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Reads the extras that scheduleLocalNotification put on the alarm intent.
			Bundle bundle = intent.getExtras();
			int smallIcon = bundle.getInt("icon");
			String contentTitle = bundle.getString("title");
			String contentText = bundle.getString("text");
			String stackCountFormat = bundle.getString("stack");
			String biNotificationType = bundle.getString("bitype");

			Intent intentClick = new Intent(context, LocalNotificationClickedReceiver.class);
			// Request code 0 with FLAG_UPDATE_CURRENT makes each notification share a single click
			// and dismiss PendingIntent.
			PendingIntent pIntentClick = PendingIntent.getBroadcast(context, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

			Intent intentDismissed = new Intent(context, LocalNotificationDismissedReceiver.class);
			PendingIntent pIntentDismissed = PendingIntent.getBroadcast(context, 0, intentDismissed, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(smallIcon)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setAutoCancel(true)
				.setContentIntent(pIntentClick)
				.setDeleteIntent(pIntentDismissed);  // Also called when the notification is cleared

			// When more than one notification is pending, we stack the messages into an "in place" notification
			LocalNotificationPlugin.StackedMessage stackedMessage = LocalNotificationPlugin.GetStackedMessageFromSharedPrefs();
			// The stack is stored before it is shown, so the click and dismiss receivers later
			// read the same message and count.
			stackedMessage.AddMessage(contentText, biNotificationType);
			LocalNotificationPlugin.SetStackedMessageToSharedPrefs(stackedMessage);

			// A lone message keeps its plain text; the count and the big text view appear only
			// from the second stacked message on.
			if (stackedMessage.count > 1) {
				if (stackCountFormat ==  null) {
					stackCountFormat = "";
				}

				// Example: the format "You have $N messages" with a count of 3 becomes "You have 3
				// messages"; a null format gives empty text.
				String stackCountWithNumber = stackCountFormat.replace("$N", Integer.toString(stackedMessage.count));

				builder.setContentText(stackCountWithNumber);
				// The expanded view lists the stacked messages, newest first, one per line.
				builder.setStyle(new NotificationCompat.BigTextStyle()
					.bigText(stackedMessage.message));
			}

			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFICATION_ID, builder.build());

			Log.d("LocalNotificationRcvr", "finished building local notification: [" + contentTitle + "] / [" + contentText + "] / [" + biNotificationType + "]");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
