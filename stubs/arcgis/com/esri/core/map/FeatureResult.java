/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: the features a query answered. */
package com.esri.core.map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeatureResult implements Iterable<Object> {
	private final List<Field> fields;
	private final List<Object> features;

	public FeatureResult(List<Field> fields, List<? extends Feature> features) {
		this.fields = fields;
		this.features = new ArrayList<Object>(features);
	}

	public long featureCount() {
		return features.size();
	}

	public List<Field> getFields() {
		return fields;
	}

	@Override
	public Iterator<Object> iterator() {
		return features.iterator();
	}
}
