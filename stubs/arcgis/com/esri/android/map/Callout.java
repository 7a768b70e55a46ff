/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: a view shown on the map at a map point. */
package com.esri.android.map;

import android.view.View;
import android.view.ViewGroup;

import com.esri.core.geometry.Point;

public class Callout {
	private final MapView map;
	private View content;
	private Point coordinates;

	Callout(MapView map) {
		this.map = map;
	}

	/** The style is only checked to be there: the stand-in draws the view as it is. */
	public void setStyle(int xmlResourceId) {
		map.getResources().getXml(xmlResourceId).close();
	}

	public void show(Point point, View view) {
		hide();
		coordinates = point;
		content = view;
		Point screen = map.toScreenPoint(point);
		view.setTranslationX((float) screen.getX());
		view.setTranslationY((float) screen.getY());
		map.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void hide() {
		if (content != null)
			map.removeView(content);
		content = null;
	}

	public Point getCoordinates() {
		return coordinates;
	}
}
