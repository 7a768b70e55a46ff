/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: an axis-aligned rectangle. */
package com.esri.core.geometry;

public class Envelope extends Geometry {
	private static final long serialVersionUID = 1L;
	private double xmin, ymin, xmax, ymax;

	public Envelope() {
	}

	public Envelope(double xmin, double ymin, double xmax, double ymax) {
		setCoords(xmin, ymin, xmax, ymax);
	}

	public Envelope(Point center, double width, double height) {
		this(center.getX() - width / 2, center.getY() - height / 2, center.getX() + width / 2, center.getY() + height / 2);
	}

	public void setCoords(double xmin, double ymin, double xmax, double ymax) {
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
	}

	public double getXMin() { return xmin; }
	public double getYMin() { return ymin; }
	public double getXMax() { return xmax; }
	public double getYMax() { return ymax; }
	public void setXMin(double v) { xmin = v; }
	public void setYMin(double v) { ymin = v; }
	public void setXMax(double v) { xmax = v; }
	public void setYMax(double v) { ymax = v; }

	public double getWidth() {
		return xmax - xmin;
	}

	public double getHeight() {
		return ymax - ymin;
	}

	public Point getCenter() {
		return new Point((xmin + xmax) / 2, (ymin + ymax) / 2);
	}

	@Override
	public void queryEnvelope(Envelope env) {
		env.setCoords(xmin, ymin, xmax, ymax);
	}
}
