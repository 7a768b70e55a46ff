/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: told before and after the map zooms. */
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnZoomListener extends Serializable {
	void preAction(float pivotX, float pivotY, double factor);

	void postAction(float pivotX, float pivotY, double factor);
}
