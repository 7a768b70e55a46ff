/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: a point. */
package com.esri.core.geometry;

public class Point extends Geometry {
	private static final long serialVersionUID = 1L;
	private double x, y;

	public Point() {
	}

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	@Override
	public void queryEnvelope(Envelope env) {
		env.setCoords(x, y, x, y);
	}

	@Override
	public String toString() {
		return "Point(" + x + ", " + y + ")";
	}
}
