/*
 * Sets each device figure MemoryMonitorPlugin reads and checks how each getter converts it: the
 * memory class, the data directory's StatFs, the sticky battery broadcast, and Debug memory info
 * through DeviceMemoryShadow.
 */
package com.evtetec.princess.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryMonitorPluginTest.DeviceMemoryShadow.class)
public class MemoryMonitorPluginTest {

    /** The device's process memory, which Robolectric leaves at 0. */
    @Implements(Debug.class)
    public static class DeviceMemoryShadow {
        /**
         * These figures are static so the test can set them before the plug-in calls
         * Debug.getMemoryInfo. They are in kilobytes.
         */
        static int dalvikPss;
        static int nativePss;

        @Implementation
        protected static void getMemoryInfo(Debug.MemoryInfo memoryInfo) {
            memoryInfo.dalvikPss = dalvikPss;
            memoryInfo.nativePss = nativePss;
        }
    }

    @Test
    public void figuresComeFromTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryClass(256);
        // 1,500,000 blocks of 4096 bytes are more than an int holds.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 1_500_000, 1_400_000);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 200));
        DeviceMemoryShadow.dalvikPss = 30_000;
        DeviceMemoryShadow.nativePss = 20_000;

        MemoryMonitorPlugin monitor = MemoryMonitorPlugin.getInstance();
        assertEquals(256, monitor.GetHeapSize());
        // Free bytes follow the free-block count (1,500,000), not the available one (1,400,000).
        assertEquals(1_500_000L * ShadowStatFs.BLOCK_SIZE, monitor.GetFreeBytes());
        assertEquals(2_000_000L * ShadowStatFs.BLOCK_SIZE, monitor.GetTotalBytes());
        // Level 45 of scale 200 gives 0.225, a fraction rather than a percentage.
        assertEquals(0.225f, monitor.GetBatteryPercent(), 1e-6f);
        // 30,000 + 20,000 KB of PSS is 50,000 KB, which is 51,200,000 bytes.
        assertEquals(50_000L * 1024, MemoryMonitorPlugin.GetProcessUsedBytes());
    }
}
