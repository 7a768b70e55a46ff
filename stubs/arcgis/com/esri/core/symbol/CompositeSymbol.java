/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: symbols drawn one over the other. */
package com.esri.core.symbol;

import java.util.ArrayList;
import java.util.List;

public class CompositeSymbol implements Symbol {
	private final List<Symbol> symbols = new ArrayList<Symbol>();

	public void add(Symbol symbol) {
		symbols.add(symbol);
	}

	public List<Symbol> getSymbols() {
		return symbols;
	}
}
