/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: a text drawn at a point. */
package com.esri.core.symbol;

public class TextSymbol implements Symbol {
	public enum HorizontalAlignment { LEFT, CENTER, RIGHT }

	public enum VerticalAlignment { TOP, MIDDLE, BOTTOM }

	private final int size;
	private final String text;
	private final int color;

	public TextSymbol(int size, String text, int color) {
		this.size = size;
		this.text = text;
		this.color = color;
	}

	/**
	 * Both alignments are ignored here, unlike the SDK.
	 */
	public void setHorizontalAlignment(HorizontalAlignment alignment) {
	}

	public void setVerticalAlignment(VerticalAlignment alignment) {
	}

	public int getSize() {
		return size;
	}

	public String getText() {
		return text;
	}

	public int getColor() {
		return color;
	}
}
