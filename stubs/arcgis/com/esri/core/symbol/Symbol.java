/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: how a graphic is drawn. */
package com.esri.core.symbol;

public interface Symbol {
}
