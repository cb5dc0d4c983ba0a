/*
 * Checks the static UrbanAirship plug-in: a second initialize changes nothing, the push switch,
 * the APID as channel ID, start and stop reaching Analytics, and shutDown returning every call to
 * its default. shutDown runs after each test, so each test starts uninitialised.
 */
package com.evtetec.princess.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.unity3d.player.UnityPlayerActivity;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.Analytics;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrbanAirshipTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The plug-in keeps its state across tests, so without this the first test's initialize would
     * carry into the others.
     */
    @After
    public void shutDown() {
        UrbanAirship.shutDown();
    }

    @Test
    public void initializeTakesOffOnceWithTheNotificationIcon() {
        UrbanAirship.initialize(app);
        String channelId = UrbanAirship.getAPID();
        PushManager pushManager = UAirship.shared().getPushManager();
        int icon = app.getResources().getIdentifier("localnotificationicon", "drawable", app.getPackageName());
        // A missing drawable would give 0, which could match an unset icon and pass for the wrong
        // reason.
        assertTrue(icon != 0);
        assertEquals(icon, pushManager.getNotificationFactory().getSmallIconId());
        // The large icon is set to the same resource ID as the small one.
        assertEquals(icon, pushManager.getNotificationFactory().getLargeIcon());

        UrbanAirship.initialize(app);
        // The same PushManager and channel ID show that the second initialize did not set up Urban
        // Airship again.
        assertSame(pushManager, UAirship.shared().getPushManager());
        assertEquals(channelId, UrbanAirship.getAPID());
    }

    @Test
    public void pushSwitchSetsPushAndUserNotifications() {
        UrbanAirship.initialize(app);
        PushManager pushManager = UAirship.shared().getPushManager();
        UrbanAirship.setPushNotifications(true);
        assertTrue(UrbanAirship.isPushEnabled());
        // The push switch also sets user notifications, so both follow it.
        assertTrue(pushManager.getUserNotificationsEnabled());
        UrbanAirship.setPushNotifications(false);
        assertFalse(UrbanAirship.isPushEnabled());
        assertFalse(pushManager.getUserNotificationsEnabled());
    }

    @Test
    public void apidIsTheChannelIdOnceInitialized() {
        // Before initialize, the APID is "".
        assertEquals("", UrbanAirship.getAPID());
        UrbanAirship.initialize(app);
        assertEquals(UAirship.shared().getPushManager().getChannelId(), UrbanAirship.getAPID());
        assertFalse(UrbanAirship.getAPID().isEmpty());
    }

    @Test
    public void startAndStopReachAnalytics() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UrbanAirship.initialize(app);
        UrbanAirship.setActivity(activity);
        UrbanAirship.onStart();
        // onStart reports the activity given to setActivity as the foreground activity, and onStop
        // clears it.
        assertSame(activity, Analytics.getForegroundActivity());
        UrbanAirship.onStop();
        assertNull(Analytics.getForegroundActivity());
    }

    @Test
    public void shutDownLeavesEveryCallAtItsDefault() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UrbanAirship.initialize(app);
        UrbanAirship.setPushNotifications(true);
        UrbanAirship.shutDown();

        // After shutDown, the getters give their defaults even though push was enabled before.
        assertFalse(UrbanAirship.isPushEnabled());
        assertEquals("", UrbanAirship.getAPID());
        UrbanAirship.setPushNotifications(false);
        // UAirship still reports push enabled, so setPushNotifications(false) after shutDown never
        // reached it.
        assertTrue(UAirship.shared().getPushManager().isPushEnabled());
        UrbanAirship.setActivity(activity);
        UrbanAirship.onStart();
        // onStart after shutDown does not reach Analytics either.
        assertNull(Analytics.getForegroundActivity());
    }
}
