/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: a graphic; the symbol does not travel when serialized. */
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Graphic implements Feature, Serializable {
	private static final long serialVersionUID = 1L;
	private final Geometry geometry;
	private final transient Symbol symbol;
	private final HashMap<String, Object> attributes;
	private final long id;

	public Graphic(Geometry geometry, Symbol symbol) {
		this(geometry, symbol, null);
	}

	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes) {
		this(geometry, symbol, attributes, -1);
	}

	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, long id) {
		this.geometry = geometry;
		this.symbol = symbol;
		this.attributes = attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes);
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public Object getAttributeValue(String name) {
		return attributes.get(name);
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public Symbol getSymbol() {
		return symbol;
	}
}
