/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: one class of a class-breaks renderer. */
package com.esri.core.renderer;

import com.esri.core.symbol.Symbol;

public class ClassBreak {
	private double classMaxValue;
	private Symbol symbol;
	private String label;

	public void setClassMaxValue(double value) {
		classMaxValue = value;
	}

	public double getClassMaxValue() {
		return classMaxValue;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
