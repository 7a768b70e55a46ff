/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: picks the symbol of a graphic. */
package com.esri.core.renderer;

import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

public interface Renderer {
	Symbol getSymbol(Graphic graphic);
}
