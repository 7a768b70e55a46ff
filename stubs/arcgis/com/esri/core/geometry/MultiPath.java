/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: the vertices of a polyline or polygon. */
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiPath extends Geometry {
	private static final long serialVersionUID = 1L;
	private final List<Point> points = new ArrayList<Point>();

	/**
	 * This only appends to the one vertex list; unlike the SDK, a second call does not begin a new
	 * part.
	 */
	public void startPath(Point p) {
		points.add(p);
	}

	public void lineTo(Point p) {
		points.add(p);
	}

	public Point getPoint(int index) {
		return points.get(index);
	}

	public int getPointCount() {
		return points.size();
	}

	@Override
	public void queryEnvelope(Envelope env) {
		if (points.isEmpty())
			return;
		Point first = points.get(0);
		env.setCoords(first.getX(), first.getY(), first.getX(), first.getY());
		for (Point p : points) {
			env.setCoords(Math.min(env.getXMin(), p.getX()), Math.min(env.getYMin(), p.getY()),
					Math.max(env.getXMax(), p.getX()), Math.max(env.getYMax(), p.getY()));
		}
	}
}
