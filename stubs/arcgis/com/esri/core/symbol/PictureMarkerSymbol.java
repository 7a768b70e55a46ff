/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: a point drawn as a picture. */
package com.esri.core.symbol;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PictureMarkerSymbol implements Symbol {
	private final Drawable drawable;

	public PictureMarkerSymbol(Drawable drawable) {
		this.drawable = drawable;
	}

	public PictureMarkerSymbol(Context context, Drawable drawable) {
		this(drawable);
	}

	/** Loads the picture from the URL; throws when it can't be had or read. */
	public PictureMarkerSymbol(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			drawable = Drawable.createFromStream(in, url);
		} finally {
			in.close();
		}
		if (drawable == null)
			throw new IOException("not an image: " + url);
	}

	public Drawable getDrawable() {
		return drawable;
	}
}
