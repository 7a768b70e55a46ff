/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: the parameters of a feature query. */
package com.esri.core.tasks.query;

import com.esri.core.geometry.Geometry;

public class QueryParameters {
	private String where;
	private Geometry geometry;
	private String[] outFields;
	private long[] objectIds;
	private boolean returnGeometry;

	public String getWhere() { return where; }
	public void setWhere(String where) { this.where = where; }
	public Geometry getGeometry() { return geometry; }
	public void setGeometry(Geometry geometry) { this.geometry = geometry; }
	public String[] getOutFields() { return outFields; }
	public void setOutFields(String[] outFields) { this.outFields = outFields; }
	public long[] getObjectIds() { return objectIds; }
	public void setObjectIds(long[] objectIds) { this.objectIds = objectIds; }
	public boolean isReturnGeometry() { return returnGeometry; }
	public void setReturnGeometry(boolean returnGeometry) { this.returnGeometry = returnGeometry; }
}
