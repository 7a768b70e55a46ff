/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: symbols by class of a numeric field. */
package com.esri.core.renderer;

import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.util.ArrayList;
import java.util.List;

public class ClassBreaksRenderer implements Renderer {
	private double minValue;
	private String field;
	private final List<ClassBreak> breaks = new ArrayList<ClassBreak>();

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public void setField(String field) {
		this.field = field;
	}

	public void addClassBreak(ClassBreak classBreak) {
		breaks.add(classBreak);
	}

	/** The symbol of the first class whose upper bound is not below the graphic's value. */
	@Override
	public Symbol getSymbol(Graphic graphic) {
		Object value = graphic.getAttributeValue(field);
		if (!(value instanceof Number) || ((Number) value).doubleValue() < minValue)
			return null;
		for (ClassBreak b : breaks) {
			if (((Number) value).doubleValue() <= b.getClassMaxValue())
				return b.getSymbol();
		}
		return null;
	}
}
