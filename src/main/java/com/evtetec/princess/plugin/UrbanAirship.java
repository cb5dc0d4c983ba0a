/*
 * Wraps the Airship push SDK in static calls. initialize starts the SDK with its default config
 * and installs a notification factory that uses one app drawable for both icons. A static flag,
 * set only in the SDK's ready callback, gates the push and analytics calls, which do nothing,
 * return false or return "" until it is set. onStart and onStop report whatever activity
 * setActivity last stored.
 */
package com.evtetec.princess.plugin;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.Analytics;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

public class UrbanAirship {

	private static Activity mActivity = null;
	private static boolean mIsInitialized = false;

	public static void initialize(Application application) {
		if (!mIsInitialized) {
			try {

				// Load the default config
				AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(application);

				// Take off; the ready callback marks the SDK as initialized
				UAirship.takeOff(application, options, new UAirship.OnReadyCallback() {
					@Override
					public void onAirshipReady(UAirship airship) {
						// Only this callback sets the flag, so the setup lines below it do not
						// depend on it.
						mIsInitialized = true;
					}
				});

				// Grab a reference to push manager
				PushManager pushManager = UAirship.shared().getPushManager();
				// getIdentifier returns 0 when no drawable of this name exists, and that 0 goes to
				// both icon setters.
				String iconFilename = "localnotificationicon";
				// Set the status bar icon you want to see
				int resourceId = application.getResources()
						.getIdentifier(iconFilename, "drawable", application.getPackageName());

				// Set the default icon notification factory with the small and large icons set
				DefaultNotificationFactory factory = new DefaultNotificationFactory(application);
				factory.setSmallIconId(resourceId);
				factory.setLargeIcon(resourceId);
				pushManager.setNotificationFactory(factory);

			} catch (Exception e) {
				// Setup failures are logged and swallowed, so callers get no exception.
				Log.e("UrbanAirship", "Initialize exception: "+e.getMessage());
			}

		}
	}
	
	public static boolean isPushEnabled() {
		if (!mIsInitialized) return false;
		return UAirship.shared().getPushManager().isPushEnabled();
	}

	public static void setActivity(Activity activity) {
		mActivity = activity; 
	}
	
	public static String getAPID() {
		String apid = "";
		if (mIsInitialized) {
			apid = UAirship.shared().getPushManager().getChannelId();
		}
		return apid;
	}
	
	public static void setPushNotifications(boolean enable) {
		if (mIsInitialized) {
			UAirship.shared().getPushManager().setPushEnabled(enable);
			// The push and user-notification switches always receive the same value.
			UAirship.shared().getPushManager().setUserNotificationsEnabled(enable);
		}
	}
	
	public static void onStart() {
		if (mIsInitialized) {
			// mActivity stays null unless setActivity was called first.
			Analytics.activityStarted(mActivity);
		}
	}
	
	public static void onStop() {
		if (mIsInitialized) {
			Analytics.activityStopped(mActivity);
		}
	}
	
	public static void shutDown() {
		if (mIsInitialized) {
			// Only the flag is cleared, which turns the later calls into no-ops.
			mIsInitialized = false;
		}
	}
}
