/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: a polyline (one path). */
package com.esri.core.geometry;

public class Polyline extends MultiPath {
	private static final long serialVersionUID = 1L;
}
