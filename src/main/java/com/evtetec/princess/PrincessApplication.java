/*
 * Sets up the notification and memory plugins once, as the process's application object is
 * created, and builds a region string from the default locale.
 */
package com.evtetec.princess;

import android.app.Application;

import com.evtetec.princess.plugin.LocalNotificationPlugin;
import com.evtetec.princess.plugin.MemoryMonitorPlugin;

import java.util.Locale;

public class PrincessApplication extends Application {
    public void onCreate() {
        super.onCreate();

        initializePlugins();
    }

    private void initializePlugins() {
        LocalNotificationPlugin.initialize(this);

        // The static field is filled here, before getInstance() is used on the next line.
        MemoryMonitorPlugin.mInstance = new MemoryMonitorPlugin();
        MemoryMonitorPlugin.getInstance().init(this);
    }

    public static String getRegion()
    {
        String cCode = Locale.getDefault().getCountry();
        String lCode = Locale.getDefault().getLanguage();
        // Joins language and country with an underscore, e.g. en and US give en_US, while an empty
        // country gives en_.
        return lCode + '_' + cCode;
    }
}
