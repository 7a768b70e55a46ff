/*
 * Checks whether the GPS provider is enabled, and opens the system location settings screen.
 */
package com.welriza.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * GPS 状态与设置
 */
public class GPSUtil {
	/** GPS 是否打开 */
	public static boolean isOPen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; network location does not count.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** 打开定位设置界面 */
	public static void openGPS(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK lets a context that is not an Activity start the settings screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
