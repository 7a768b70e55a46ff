/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: an area filled with one colour. */
package com.esri.core.symbol;

public class SimpleFillSymbol implements Symbol {
	private final int color;

	public SimpleFillSymbol(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
