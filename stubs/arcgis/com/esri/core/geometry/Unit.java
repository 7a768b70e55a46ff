/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: a linear unit; 9001 is the metre. */
package com.esri.core.geometry;

public class Unit {
	private final int wkid;

	private Unit(int wkid) {
		this.wkid = wkid;
	}

	public static Unit create(int wkid) {
		return new Unit(wkid);
	}

	/** Metres in one of this unit. */
	public double getConversionFactor() {
		// Other units give NaN here; the SDK converts them.
		return wkid == 9001 ? 1 : Double.NaN;
	}
}
