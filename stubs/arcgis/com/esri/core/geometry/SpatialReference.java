/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: a spatial reference named by its EPSG code. */
package com.esri.core.geometry;

import java.io.Serializable;

public class SpatialReference implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int wkid;

	private SpatialReference(int wkid) {
		this.wkid = wkid;
	}

	public static SpatialReference create(int wkid) {
		return new SpatialReference(wkid);
	}

	public int getID() {
		return wkid;
	}
}
