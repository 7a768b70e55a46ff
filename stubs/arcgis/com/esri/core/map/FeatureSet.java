/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: fields and graphics, serializable for intents. */
package com.esri.core.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeatureSet implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<Field> fields = new ArrayList<Field>();
	private Graphic[] graphics = new Graphic[0];

	public List<Field> getFields() {
		return fields;
	}

	public void setFields(List<Field> fields) {
		this.fields = new ArrayList<Field>(fields);
	}

	public Graphic[] getGraphics() {
		return graphics;
	}

	public void setGraphics(Graphic[] graphics) {
		this.graphics = graphics;
	}
}
