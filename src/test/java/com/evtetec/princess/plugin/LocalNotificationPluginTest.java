/*
 * Schedules notifications through LocalNotificationPlugin, fires their alarms on the shadow
 * AlarmManager, and inspects three things: the notification posted under one fixed ID, the request
 * IDs kept in shared preferences, and the click and dismiss records popped for analytics. fire()
 * is the shared step of schedule, fire and idle. Fired notifications stack onto the same
 * notification until a click, a dismiss or a cancel clears the stack.
 */
package com.evtetec.princess.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationPluginTest {
    /**
     * Every local notification is posted under this ID, so a second fire replaces the first
     * instead of adding one.
     */
    private static final int NOTIFICATION_ID = 394759602;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    private Notification fire(String text, String stackFormat) {
        LocalNotificationPlugin.scheduleLocalNotification(60, "Princess", text, stackFormat, "daily");
        // This fires the earliest pending alarm, which is the one just scheduled only if nothing
        // earlier is pending.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling runs the receiver that the alarm's intent reached, which posts the notification.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one notification must exist, so stacking never posts a second.
        assertEquals(1, notifications.size());
        return notifications.getNotification(NOTIFICATION_ID);
    }

    private static String text(Notification notification, String extra) {
        CharSequence value = notification.extras.getCharSequence(extra);
        // A missing extra gives null, kept apart from "" in the stack-format tests.
        return value == null ? null : value.toString();
    }

    private String keptIds() {
        // The preferences file is named after the package and holds the request codes, each
        // followed by a comma. It is "" when none are kept.
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("LOCAL_NOTE_REQUESTIDS", "");
    }

    @Test
    public void scheduleSetsAWakeupAlarmForTheReceiver() throws Exception {
        long before = System.currentTimeMillis();
        LocalNotificationPlugin.scheduleLocalNotification(3600, "Princess", "Come back", "$N new", "daily");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is in seconds, so 3600 is 3,600,000 ms. The trigger must fall between the time
        // before and after the call.
        assertTrue(alarm.getTriggerAtMs() >= before + 3600_000L);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 3600_000L);
        assertEquals(LocalNotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // One scheduled alarm leaves its request code followed by a trailing comma.
        assertEquals(shadowOf(alarm.operation).getRequestCode() + ",", keptIds());
    }

    @Test
    public void firedAlarmsStackIntoOneNotification() {
        Notification first = fire("Come back", "$N new messages");
        assertEquals("Princess", text(first, Notification.EXTRA_TITLE));
        assertEquals("Come back", text(first, Notification.EXTRA_TEXT));
        // The small icon is resolved by name. getIdentifier returns 0 if the drawable is missing,
        // so the assertion would fail.
        assertEquals(app.getResources().getIdentifier("localnotificationicon", "drawable", app.getPackageName()),
                first.getSmallIcon().getResId());

        Notification second = fire("Gift ready", "$N new messages");
        // $N becomes the stack size: two fired notifications give "2 new messages". The big text
        // lists the texts newest first, joined by newlines.
        assertEquals("2 new messages", text(second, Notification.EXTRA_TEXT));
        assertEquals("Gift ready\nCome back", text(second, Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void nullStackFormatGivesEmptyText() {
        fire("Come back", null);
        // With a null stack format the stacked text is "", not null.
        assertEquals("", text(fire("Gift ready", null), Notification.EXTRA_TEXT));
    }

    @Test
    public void clickAndDismissAreRecordedOnceAndClearTheStack() throws Exception {
        fire("Come back", "$N new").contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking opens UnityPlayerActivity.
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Notification afterClick = fire("Gift ready", "$N new");
        // The click cleared the stack, so the next notification shows its own text instead of a
        // count.
        assertEquals("Gift ready", text(afterClick, Notification.EXTRA_TEXT));
        afterClick.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        // The two records are compared as a set, so their order does not matter. Each record is
        // clicked,type,text, with true for a click and false for a dismiss.
        Set<String> popped = new HashSet<String>(Arrays.asList(LocalNotificationPlugin.popNextMessageForBINotifications(),
                LocalNotificationPlugin.popNextMessageForBINotifications()));
        assertEquals(new HashSet<String>(Arrays.asList("true,daily,Come back", "false,daily,Gift ready")), popped);
        // Once the queue is drained, it returns "".
        assertEquals("", LocalNotificationPlugin.popNextMessageForBINotifications());
        // The dismiss also cleared the stack.
        assertEquals("Come back", text(fire("Come back", "$N new"), Notification.EXTRA_TEXT));
    }

    @Test
    public void cancelAllCancelsAlarmsNotificationsAndTheStack() {
        // This leaves one notification showing and two alarms pending, all of which the cancel
        // must clear.
        fire("Come back", "$N new");
        LocalNotificationPlugin.scheduleLocalNotification(60, "Princess", "Later", "$N new", "daily");
        LocalNotificationPlugin.scheduleLocalNotification(120, "Princess", "Much later", "$N new", "daily");

        LocalNotificationPlugin.cancelAllLocalNotifications();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("", keptIds());
        assertEquals(0, notifications.size());
        Notification next = fire("Gift ready", "$N new");
        assertEquals("Gift ready", text(next, Notification.EXTRA_TEXT));
        // A null big text shows that the stack restarted with a single entry.
        assertNull(text(next, Notification.EXTRA_BIG_TEXT));
    }
}
