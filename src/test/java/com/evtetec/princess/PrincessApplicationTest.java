/*
 * Checks the application under Robolectric: that starting it makes the plug-ins usable, that
 * getRegion joins the language and country, and that every permission constant in four generated
 * Manifest classes is requested or declared by the merged manifest.
 */
package com.evtetec.princess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.evtetec.princess.plugin.LocalNotificationPlugin;
import com.evtetec.princess.plugin.MemoryMonitorPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PrincessApplicationTest {

    @Test
    public void startInitializesThePlugins() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application class named in the manifest, so this checks that the
        // manifest names PrincessApplication.
        assertTrue(app instanceof PrincessApplication);

        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryClass(192);
        // GetHeapSize reports the memory class, which is in megabytes, unchanged.
        assertEquals(192, MemoryMonitorPlugin.getInstance().GetHeapSize());

        // The first argument is a delay in seconds, and a single call leaves exactly one alarm.
        LocalNotificationPlugin.scheduleLocalNotification(10, "Title", "Text", "$N", "type");
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void regionJoinsLanguageAndCountry() {
        // The default Locale is global to the JVM, so it is restored in finally to keep later
        // tests unaffected.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("en", "US"));
            assertEquals("en_US", PrincessApplication.getRegion());
            Locale.setDefault(new Locale("en"));
            // With no country the result keeps the separator: "en" + "_" + "" gives "en_".
            assertEquals("en_", PrincessApplication.getRegion());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void everyManifestPermissionIsInTheAppManifest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // The set joins requested and declared names, so a constant passes if the app either uses
        // or defines it.
        Set<String> named = new HashSet<String>(Arrays.asList(info.requestedPermissions));
        for (PermissionInfo declared : info.permissions) {
            named.add(declared.name);
        }
        String[] manifests = { "com.evtetec.fairytales_goo", "com.evtetec.mopublibrary",
                "com.evtetec.princessapp", "com.velvilix.referralstore" };
        for (String pkg : manifests) {
            // The nested Manifest$permission class is loaded by its binary name. Its public static
            // String fields hold the permission names, read with get(null).
            Field[] fields = Class.forName(pkg + ".Manifest$permission").getFields();
            // Each generated class must hold exactly four constants, so adding a permission to a
            // library manifest means updating this count.
            assertEquals(4, fields.length);
            for (Field field : fields) {
                assertTrue(field.getName(), named.contains((String) field.get(null)));
            }
        }
    }
}
