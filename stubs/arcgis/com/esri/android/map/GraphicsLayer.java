/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: a layer of graphics held in memory. */
package com.esri.android.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.Renderer;
import com.esri.core.symbol.Symbol;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphicsLayer extends Layer {
	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int nextId = 1;
	private Renderer renderer;

	public GraphicsLayer() {
		super(false);
		changeStatus(com.esri.android.map.event.OnStatusChangedListener.STATUS.INITIALIZED);
	}

	public int addGraphic(Graphic graphic) {
		graphics.put(nextId, graphic);
		if (map != null)
			map.refresh();
		return nextId++;
	}

	public int[] addGraphics(Graphic[] toAdd) {
		int[] ids = new int[toAdd.length];
		for (int i = 0; i < toAdd.length; i++)
			ids[i] = addGraphic(toAdd[i]);
		return ids;
	}

	public int[] getGraphicIDs() {
		return toArray(new ArrayList<Integer>(graphics.keySet()));
	}

	/** The graphics whose points lie within tolerance pixels of the screen point, at most max of them. */
	public int[] getGraphicIDs(float x, float y, int tolerance, int max) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Map.Entry<Integer, Graphic> e : graphics.entrySet()) {
			if (map == null || ids.size() >= max)
				break;
			Envelope env = new Envelope();
			e.getValue().getGeometry().queryEnvelope(env);
			Point screen = map.toScreenPoint(env.getCenter());
			// Only the screen point of each geometry's envelope centre is tested in this stub,
			// unlike ArcGIS, where a graphic is hit anywhere on its drawn shape within the
			// tolerance.
			if (Math.hypot(screen.getX() - x, screen.getY() - y) <= tolerance)
				ids.add(e.getKey());
		}
		return toArray(ids);
	}

	private static int[] toArray(List<Integer> list) {
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = list.get(i);
		return array;
	}

	public Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	public void removeAll() {
		graphics.clear();
		if (map != null)
			map.refresh();
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	/** The graphic's own symbol, else the renderer's. */
	Symbol symbolOf(Graphic graphic) {
		if (graphic.getSymbol() != null || renderer == null)
			return graphic.getSymbol();
		return renderer.getSymbol(graphic);
	}

	List<Graphic> graphics() {
		return new ArrayList<Graphic>(graphics.values());
	}
}
