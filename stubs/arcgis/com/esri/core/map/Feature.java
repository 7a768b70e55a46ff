/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: a feature with id, attributes, geometry and symbol. */
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.Map;

public interface Feature {
	long getId();

	Map<String, Object> getAttributes();

	Object getAttributeValue(String name);

	Geometry getGeometry();

	Symbol getSymbol();
}
