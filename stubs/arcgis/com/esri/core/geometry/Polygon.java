/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: a polygon (one ring). */
package com.esri.core.geometry;

public class Polygon extends MultiPath {
	private static final long serialVersionUID = 1L;
}
