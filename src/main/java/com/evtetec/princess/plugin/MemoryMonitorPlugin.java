/*
 * Reports device and process resource figures: the per-app heap limit, free and total space on the
 * data partition, the battery charge fraction and this process's PSS. init must run before
 * GetHeapSize or GetBatteryPercent, because it stores the context they read and publishes the
 * shared instance, which getInstance returns as null until then.
 */
package com.evtetec.princess.plugin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import java.util.Timer;

@SuppressWarnings("deprecation")
public class MemoryMonitorPlugin
{
    private int TimerTic            = 1000;
	private Context m_context       = null;
	private Timer mMemoryTimer      = null;
	/**
	 * Set by init, so a later init call replaces the earlier instance.
	 */
	public static MemoryMonitorPlugin mInstance = null;

    public static MemoryMonitorPlugin getInstance()
    {
        return mInstance;
    }

    public void init(Application application)
	{
        mInstance = this;
		m_context = application;
	}

	public int GetHeapSize()
	{
		ActivityManager actManager = (ActivityManager)m_context.getSystemService(Context.ACTIVITY_SERVICE);

		// The value is in megabytes, e.g. 256 for a 256 MB heap limit.
		return actManager.getMemoryClass();
	}	
	
	public long GetFreeBytes()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		// Widening to long before multiplying avoids int overflow, e.g. 1,000,000 blocks × 4096
		// bytes = 4,096,000,000.
		return (long)stat.getFreeBlocks() * stat.getBlockSize();
	}

	public long GetTotalBytes()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		return (long)stat.getBlockCount() * stat.getBlockSize();
	}

    public float GetBatteryPercent()
    {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the sticky battery intent without subscribing to later updates.
        Intent batteryStatus = m_context.registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Yields a fraction rather than a percent, e.g. level 57 and scale 100 give 0.57.
        return level / (float)scale;
    }

	public static long GetProcessUsedBytes()
	{
		Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memInfo);

		// total PSS in kilobytes, convert to bytes
		return memInfo.getTotalPss()*1024L;
	}
}
