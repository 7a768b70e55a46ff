/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: a field of a feature service. */
package com.esri.core.map;

import java.io.Serializable;

public class Field implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name, alias, type;

	public Field(String name, String alias, String type) {
		this.name = name;
		this.alias = alias;
		this.type = type;
	}

	public String getName() {
		return name;
	}
}
