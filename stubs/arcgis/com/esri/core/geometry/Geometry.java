/* Stand-in for the ArcGIS Runtime SDK for Android 10.x (com.esri.*), which no registry serves: geometry base. */
package com.esri.core.geometry;

import java.io.Serializable;

public abstract class Geometry implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Fills env with this geometry's bounds. */
	public abstract void queryEnvelope(Envelope env);
}
