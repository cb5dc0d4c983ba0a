package com.evtetec.princess.plugin;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class LocalNotificationPlugin {
  private static Context mContext;
  private static final String LOCAL_NOTE_REQUESTIDS = "LOCAL_NOTE_REQUESTIDS";
  private static final String LOCAL_PUSH_NOTE_STACKED_MESSAGE = "LOCAL_PUSH_NOTE_STACKED_MESSAGE";
  private static final String LOCAL_PUSH_NOTE_STACKED_MESSAGE_COUNT = "LOCAL_PUSH_NOTE_NUM_STACKED_MESSAGE_COUNT";
  private static final String LOCAL_PUSH_NOTE_STACKED_MESSAGE_BITYPE = "LOCAL_PUSH_NOTE_STACKED_MESSAGE_BITYPE";
  private static final String LOCAL_PUSH_NOTE_BI_CLICKED_LIST = "LOCAL_PUSH_NOTE_BI_CLICKED_LIST";
  private static final String LOCAL_PUSH_NOTE_BI_DISMISSED_LIST = "LOCAL_PUSH_NOTE_BI_DISMISSED_LIST";

  public static void initialize(Application application) {
    // Must be called before any other method. All of them use this context and throw a
    // NullPointerException while it is null.
    mContext = application;
  }

  // Create the notification and schedule it to go off later
  public static void scheduleLocalNotification(int seconds, String title, String text, String stackCountFormat, String biNotificationType) {
    Calendar cal = Calendar.getInstance();
    // Fire time is now plus the offset, e.g. seconds = 3600 gives one hour from now.
    cal.add(Calendar.SECOND, seconds);

    String iconFilename = "localnotificationicon";

    // getIdentifier returns 0 when no drawable has this name.
    int icon = mContext.getResources().getIdentifier(iconFilename, "drawable", mContext.getPackageName());
    // Request code in 0..999999. It is persisted so cancelLocalNotification can rebuild a matching
    // PendingIntent.
    int requestCode = (int) (1000000 * Math.random());
    Intent intent = new Intent(mContext, LocalNotificationReceiver.class)
            .putExtra("icon", icon)
            .putExtra("title", title)
            .putExtra("text", text)
            .putExtra("stack", stackCountFormat)
            .putExtra("bitype", biNotificationType);

    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
    am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

    // Need to keep track of Intents so we can cancel them later
    AddId(requestCode);
  }

  private static void cancelLocalNotification(int requestCode) {
    // No extras are needed because PendingIntent matching ignores extras. The component and
    // request code identify the scheduled alarm.
    Intent intent = new Intent(mContext, LocalNotificationReceiver.class);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
    am.cancel(pendingIntent);
  }

  // Scheduled notification intents should be canceled
  public static void cancelAllLocalNotifications() {
    // Cancel the pending intent of each notification being tracked
    int[] ids = GetIds();
    // Order: cancel each alarm, forget the ids, remove shown notifications, then reset the stack
    // so later notifications count from one.
    for (int i = 0; i < ids.length; i++) {
      cancelLocalNotification(ids[i]);
    }
    RemoveAllIds();

    // Remove the notification from the notification center
    NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancelAll();

    ClearStackedMessageFromSharedPrefs();
  }

  // Simple lightweight persistence so our app can remember which intents are scheduled
  private static void AddId(int id) {
    SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    String idString = sharedPref.getString(LOCAL_NOTE_REQUESTIDS, "");
    // Each id is stored with a trailing comma, e.g. ids 12 and 345 give "12,345,".
    idString = idString + Integer.toString(id) + ",";
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putString(LOCAL_NOTE_REQUESTIDS, idString);
    editor.apply();
  }

  private static int[] GetIds() {
    SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    String idString = sharedPref.getString(LOCAL_NOTE_REQUESTIDS, "");

    int[] ret;
    if (idString.isEmpty()) {
      ret = new int[0];
    }
    else {
      // split drops the trailing empty piece, so "12,345," yields [12, 345].
      String[] strArray = idString.split(",");
      ret = new int[strArray.length];
      for (int i = 0; i < strArray.length; i++) {
        if (!strArray[i].isEmpty()) {
          ret[i] = Integer.parseInt(strArray[i]);
        }
      }
    }
    return ret;
  }

  private static void RemoveAllIds() {
    SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putString(LOCAL_NOTE_REQUESTIDS, "");
    editor.apply();
  }

  // "Message stacking" handles the case where multiple local notifications are fired
  // before the user reacts to them. Instead of showing them all on the user's screen,
  // a single notification shows the number of stacked messages.
  // A BigTextStyle is used so the user can see the most recent messages when the
  // notification is dropped down.

  // Simple persistence for tracking our stacked messages. We keep the message that will
  // appear in the user's status drawer, the number of stacked messages, and the analytics
  // category of the most recent message.
  public static class StackedMessage {
    String message = "";
    String lastBIType;
    int count = 0;

    StackedMessage() {}

    /**
     * The newest message goes first, e.g. adding "A" then "B" gives message "B\nA" and count 2.
     * lastBIType keeps only the newest type.
     */
    void AddMessage(String newMessage, String newBIType) {
      if (count == 0) {
        message = newMessage; // 'message' tracks the concatenated messages
      }
      else {
        message = newMessage + "\n" + message;
      }
      count++;
      lastBIType = newBIType;
    }
  }

  // Analytics of clicked and dismissed notifications go into a persisted set
  public static void addMessageToBIList(StackedMessage stackedMessage, boolean clicked) {
    SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    // Copied because the set returned by getStringSet must not be modified in place.
    Set<String> biList = new HashSet<String>(sharedPref.getStringSet(LOCAL_PUSH_NOTE_BI_CLICKED_LIST, new HashSet<String>()));

    String clk = clicked ? "true" : "false";
    // Entry format is clicked flag, type, message, e.g. "true,T,B\nA". The message may itself
    // contain commas and newlines.
    String message = clk + "," + stackedMessage.lastBIType + "," + stackedMessage.message;

    // Stored as a set, so an identical entry already present is not added twice.
    biList.add(message);

    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putStringSet(LOCAL_PUSH_NOTE_BI_CLICKED_LIST, biList);
    editor.apply();
  }

  // Returns an entry, or an empty string if there are none
  public static String popNextMessageForBINotifications() {
    String returnValue;

    SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    Set<String> biList = new HashSet<String>(sharedPref.getStringSet(LOCAL_PUSH_NOTE_BI_CLICKED_LIST, new HashSet<String>()));
    if (biList.isEmpty()) {
      returnValue = "";
    }
    else {
      // HashSet order is unspecified, so entries are popped in no particular order.
      returnValue = biList.iterator().next();
      biList.remove(returnValue);

      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putStringSet(LOCAL_PUSH_NOTE_BI_CLICKED_LIST, biList);
      editor.apply();
    }

    return returnValue;
  }

  // Some simple persistence for stacked messages so they don't get lost
  // between notifications.
  public static StackedMessage GetStackedMessageFromSharedPrefs() {
    SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    StackedMessage ret = new StackedMessage();
    // If nothing has been saved, the defaults give an empty stack with count 0.
    ret.message = sharedPref.getString(LOCAL_PUSH_NOTE_STACKED_MESSAGE, "");
    ret.count = sharedPref.getInt(LOCAL_PUSH_NOTE_STACKED_MESSAGE_COUNT, 0);
    ret.lastBIType = sharedPref.getString(LOCAL_PUSH_NOTE_STACKED_MESSAGE_BITYPE, "");
    return ret;
  }

  public static void SetStackedMessageToSharedPrefs(StackedMessage stackedMessage) {
    SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putString(LOCAL_PUSH_NOTE_STACKED_MESSAGE, stackedMessage.message);
    editor.putInt(LOCAL_PUSH_NOTE_STACKED_MESSAGE_COUNT, stackedMessage.count);
    editor.putString(LOCAL_PUSH_NOTE_STACKED_MESSAGE_BITYPE, stackedMessage.lastBIType);
    editor.apply();
  }

  public static void ClearStackedMessageFromSharedPrefs() {
    // A fresh StackedMessage has an empty message and count 0, which the next AddMessage treats as
    // the start of a new stack.
    StackedMessage stackedMessage = new StackedMessage();
    SetStackedMessageToSharedPrefs(stackedMessage);
  }
}
