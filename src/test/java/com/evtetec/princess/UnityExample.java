/*
 * Runs every plug-in once in a single pass under Robolectric and prints the results instead of
 * asserting them. Each stage first sets the shadow device state the plug-in reads: alarms and
 * notifications, memory and battery figures, a Google account with a token, then push. Log entries
 * under UnityPlayer.LOG_TAG are printed last, so the UnitySendMessage calls from all stages appear
 * together.
 */
package com.evtetec.princess;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.evtetec.princess.plugin.GameServicesWrapper;
import com.evtetec.princess.plugin.LocalNotificationPlugin;
import com.evtetec.princess.plugin.MemoryMonitorPlugin;
import com.evtetec.princess.plugin.UrbanAirship;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Plays Unity's part: Robolectric starts the app, and this calls the plug-ins' public methods as
 * Unity's scripts would, printing what they return and what UnitySendMessage receives. Not a test:
 * run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume. GameServicesWrapper starts
        // its screens from this activity.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ShadowActivity shadowActivity = shadowOf(activity);

        // Local notifications: schedule two, let both alarms fire, click the stacked notification.
        LocalNotificationPlugin.scheduleLocalNotification(5, "Princess", "Your castle is ready", "$N new messages", "castle");
        LocalNotificationPlugin.scheduleLocalNotification(10, "Princess", "A gift is waiting", "$N new messages", "gift");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The main looper is idled after each alarm, so the receiver's work is posted before the
        // next alarm fires.
        while (alarms.peekNextScheduledAlarm() != null) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
        }
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Both alarms stack into one notification, so index 0 is the only one. With "$N new
        // messages" its text reads "2 new messages".
        System.out.println("notification text: " + notifications.getActiveNotifications()[0].getNotification().extras.getCharSequence("android.text"));
        // Sending the content intent stands in for a tap on the notification, and the idle that
        // follows lets it be delivered.
        notifications.getActiveNotifications()[0].getNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The queue is empty once popNextMessageForBINotifications returns "". Newlines are
        // replaced so that each entry prints on one line.
        for (String entry = LocalNotificationPlugin.popNextMessageForBINotifications(); !entry.isEmpty();
                entry = LocalNotificationPlugin.popNextMessageForBINotifications()) {
            System.out.println("popNextMessageForBINotifications: " + entry.replace("\n", " / "));
        }

        // Memory monitor, on figures this device would report.
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryClass(256);
        // The arguments are block count, free blocks and available blocks. With
        // ShadowStatFs.BLOCK_SIZE, GetTotalBytes is 4,000,000 blocks and GetFreeBytes is 1,500,000
        // blocks in bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 1_500_000, 1_400_000);
        // The sticky broadcast is what GetBatteryPercent reads. Here level 80 of scale 100 gives
        // 0.8.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        MemoryMonitorPlugin monitor = MemoryMonitorPlugin.getInstance();
        System.out.println("GetHeapSize: " + monitor.GetHeapSize() + " MB, GetFreeBytes: " + monitor.GetFreeBytes()
                + ", GetTotalBytes: " + monitor.GetTotalBytes() + ", GetBatteryPercent: " + monitor.GetBatteryPercent()
                + ", GetProcessUsedBytes: " + MemoryMonitorPlugin.GetProcessUsedBytes());
        System.out.println("getRegion: " + PrincessApplication.getRegion());

        // Game services, with a Google account on the device that holds a token for the scope.
        String scope = "oauth2:server:client_id:1234.apps.example.com";
        // The token is stored for this exact scope string, so signIn must receive the same scope
        // to find it.
        Account account = new Account("player@example.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, scope, "example-token");
        // With GET_ACCOUNTS granted, signIn connects at once instead of requesting the permission
        // first.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The wrapper is built before signIn so that its static state holds this activity.
        new GameServicesWrapper(activity);
        GameServicesWrapper.signIn(scope);
        // The empty task runs only after the token task queued before it on the serial executor,
        // so get() returns once the token is ready. After ten seconds it throws TimeoutException.
        FutureTask<Void> afterTokenTask = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(afterTokenTask);
        afterTokenTask.get(10, TimeUnit.SECONDS);
        System.out.println("isConnected: " + GameServicesWrapper.isConnected() + ", getCurrentPlayerId: "
                + GameServicesWrapper.getCurrentPlayerId() + ", getAuthToken: " + GameServicesWrapper.getAuthToken());
        GameServicesWrapper.unlockAchievement("achievement_first_castle");
        GameServicesWrapper.addScoreToLeaderboard(1200, "leaderboard_stars");
        GameServicesWrapper.showAchievements();
        GameServicesWrapper.showLeaderboard("leaderboard_stars");
        GameServicesWrapper.share("Look at my castle", "https://example.com/castle", "https://example.com/castle.png");
        // This drains the achievements, leaderboard and share screens, in the order they were
        // started for result.
        for (ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult(); started != null;
                started = shadowActivity.getNextStartedActivityForResult()) {
            System.out.println("started for result " + started.requestCode + ": " + started.intent + " " + started.intent.getExtras());
        }
        GameServicesWrapper.signOut();
        System.out.println("after signOut, isConnected: " + GameServicesWrapper.isConnected());

        // Push.
        UrbanAirship.initialize(app);
        // Push is enabled before reading, so isPushEnabled should print true next to the channel
        // ID.
        UrbanAirship.setPushNotifications(true);
        System.out.println("getAPID: " + UrbanAirship.getAPID() + ", isPushEnabled: " + UrbanAirship.isPushEnabled());
        UrbanAirship.setActivity(activity);
        UrbanAirship.onStart();
        UrbanAirship.onStop();

        // Each UnitySendMessage call appears as one log line under this tag, in the form
        // "object|method|message".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) {
            System.out.println("UnitySendMessage: " + item.msg);
        }
    }
}
