/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: hands the GPS provider's fixes to the location listener. */
package com.esri.android.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Only the GPS provider's fixes are passed on and nothing is drawn on the map; setShowPings and
 * setAutoPanMode have no effect here, unlike the SDK.
 */
public class LocationDisplayManager {
	public enum AutoPanMode { OFF, LOCATION, COMPASS, NAVIGATION }

	private final LocationManager locationManager;
	private LocationListener listener;
	private boolean started;
	private final LocationListener updates = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (listener != null)
				listener.onLocationChanged(location);
		}
	};

	LocationDisplayManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setShowPings(boolean showPings) {
	}

	public void setAutoPanMode(AutoPanMode mode) {
	}

	public void setLocationListener(LocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (!started)
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, updates, Looper.getMainLooper());
		started = true;
	}

	public void stop() {
		locationManager.removeUpdates(updates);
		started = false;
	}
}
