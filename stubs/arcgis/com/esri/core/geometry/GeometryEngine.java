/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: projection (through proj4j), planar distance and buffer. */
package com.esri.core.geometry;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class GeometryEngine {
	private static final CRSFactory CRS = new CRSFactory();
	private static final CoordinateTransformFactory TRANSFORMS = new CoordinateTransformFactory();

	public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
		if (geometry == null || from.getID() == to.getID())
			return geometry;
		CoordinateTransform t = TRANSFORMS.createTransform(CRS.createFromName("EPSG:" + from.getID()),
				CRS.createFromName("EPSG:" + to.getID()));
		if (geometry instanceof Point)
			return project((Point) geometry, t);
		if (geometry instanceof Envelope) {
			Envelope e = (Envelope) geometry;
			Point min = project(new Point(e.getXMin(), e.getYMin()), t);
			Point max = project(new Point(e.getXMax(), e.getYMax()), t);
			return new Envelope(min.getX(), min.getY(), max.getX(), max.getY());
		}
		MultiPath source = (MultiPath) geometry;
		MultiPath result = source instanceof Polygon ? new Polygon() : new Polyline();
		for (int i = 0; i < source.getPointCount(); i++)
			result.lineTo(project(source.getPoint(i), t));
		return result;
	}

	private static Point project(Point p, CoordinateTransform t) {
		ProjCoordinate out = t.transform(new ProjCoordinate(p.getX(), p.getY()), new ProjCoordinate());
		return new Point(out.x, out.y);
	}

	/** Planar distance between the two geometries' centres, in the reference's units. */
	public static double distance(Geometry g1, Geometry g2, SpatialReference sr) {
		// Measures between envelope centres rather than nearest points as the SDK does, so
		// overlapping shapes can still give a non-zero distance.
		Point a = centre(g1), b = centre(g2);
		return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
	}

	private static Point centre(Geometry g) {
		if (g instanceof Point)
			return (Point) g;
		Envelope env = new Envelope();
		g.queryEnvelope(env);
		return env.getCenter();
	}

	/** A circle of the given radius around the geometry's centre, as a 64-vertex polygon. */
	public static Polygon buffer(Geometry geometry, SpatialReference sr, double distance, Unit unit) {
		// Any shape becomes a circle around its centre, and units other than the metre give a NaN
		// radius here.
		Point c = centre(geometry);
		double r = distance * unit.getConversionFactor();
		Polygon polygon = new Polygon();
		for (int i = 0; i <= 64; i++) {
			double a = 2 * Math.PI * i / 64;
			polygon.lineTo(new Point(c.getX() + r * Math.cos(a), c.getY() + r * Math.sin(a)));
		}
		return polygon;
	}
}
