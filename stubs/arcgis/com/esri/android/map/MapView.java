/*
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x: the map view. It keeps its layers and its
 * extent, asks each visible tiled layer for the tiles that cover the extent (off the UI thread) and
 * draws them with the graphics layers in plain shapes; a tap calls the single-tap listener.
 */
package com.esri.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.CompositeSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapView extends FrameLayout {
	private static final int MAX_TILES = 64;
	private final List<Layer> layers = new ArrayList<Layer>();
	private final Map<String, Tile> tiles = new ConcurrentHashMap<String, Tile>();
	private final ExecutorService tileExecutor = Executors.newFixedThreadPool(2);
	private final Handler ui = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Envelope extent;
	private boolean initialized;
	private OnSingleTapListener onSingleTapListener;
	private OnStatusChangedListener onStatusChangedListener;
	private OnZoomListener onZoomListener;
	private Callout callout;
	private LocationDisplayManager locationDisplayManager;
	private float downX, downY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void addLayer(Layer layer) {
		layers.add(layer);
		layer.map = this;
		if (layer.isInitialized())
			onLayerInitialized(layer);
		refresh();
	}

	public void removeLayer(Layer layer) {
		layers.remove(layer);
		layer.map = null;
		refresh();
	}

	public Layer[] getLayers() {
		return layers.toArray(new Layer[0]);
	}

	/** Called from any thread once a layer has initialized. */
	void onLayerInitialized(final Layer layer) {
		ui.post(new Runnable() {
			public void run() {
				if (!layers.contains(layer))
					return;
				if (extent == null && layer == layers.get(0) && layer instanceof TiledServiceLayer
						&& ((TiledServiceLayer) layer).getInitialExtent() != null)
					setExtent(((TiledServiceLayer) layer).getInitialExtent());
				if (onStatusChangedListener != null)
					onStatusChangedListener.onStatusChanged(layer, OnStatusChangedListener.STATUS.LAYER_LOADED);
				checkInitialized();
				refresh();
			}
		});
	}

	private void checkInitialized() {
		if (!initialized && extent != null && getWidth() > 0) {
			initialized = true;
			if (onStatusChangedListener != null)
				onStatusChangedListener.onStatusChanged(this, OnStatusChangedListener.STATUS.INITIALIZED);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		checkInitialized();
		refresh();
	}

	/** The view's corners as a polygon, or null before the map has an extent. */
	public Polygon getExtent() {
		if (extent == null)
			return null;
		Polygon polygon = new Polygon();
		polygon.startPath(new Point(extent.getXMin(), extent.getYMax()));
		polygon.lineTo(new Point(extent.getXMax(), extent.getYMax()));
		polygon.lineTo(new Point(extent.getXMax(), extent.getYMin()));
		polygon.lineTo(new Point(extent.getXMin(), extent.getYMin()));
		return polygon;
	}

	/** Fits the geometry's envelope; a point keeps the current size and centres on it. */
	public void setExtent(Geometry geometry) {
		Envelope env = new Envelope();
		geometry.queryEnvelope(env);
		if (env.getWidth() == 0 && env.getHeight() == 0) {
			centerAt(env.getCenter(), false);
			return;
		}
		extent = env;
		checkInitialized();
		refresh();
	}

	/**
	 * The animated flag is ignored and the view jumps at once, where the SDK can animate the move;
	 * with no extent yet the call does nothing.
	 */
	public void centerAt(Point point, boolean animated) {
		if (extent == null)
			return;
		extent = new Envelope(point, extent.getWidth(), extent.getHeight());
		refresh();
	}

	public void zoomin() {
		zoom(2);
	}

	public void zoomout() {
		zoom(0.5);
	}

	/**
	 * Zooms about the view centre by 2 or 0.5 at once, without animation, and the listeners always
	 * get the centre pixel as the pivot.
	 */
	private void zoom(double factor) {
		if (extent == null)
			return;
		float px = getWidth() / 2f, py = getHeight() / 2f;
		if (onZoomListener != null)
			onZoomListener.preAction(px, py, factor);
		extent = new Envelope(extent.getCenter(), extent.getWidth() / factor, extent.getHeight() / factor);
		refresh();
		if (onZoomListener != null)
			onZoomListener.postAction(px, py, factor);
	}

	public double getResolution() {
		return extent == null || getWidth() == 0 ? Double.NaN : extent.getWidth() / getWidth();
	}

	public Point toMapPoint(float x, float y) {
		return new Point(extent.getXMin() + x * extent.getWidth() / getWidth(),
				extent.getYMax() - y * extent.getHeight() / getHeight());
	}

	public Point toScreenPoint(Point p) {
		return new Point((p.getX() - extent.getXMin()) * getWidth() / extent.getWidth(),
				(extent.getYMax() - p.getY()) * getHeight() / extent.getHeight());
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		onSingleTapListener = listener;
	}

	public OnSingleTapListener getOnSingleTapListener() {
		return onSingleTapListener;
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		onStatusChangedListener = listener;
	}

	public void setOnZoomListener(OnZoomListener listener) {
		onZoomListener = listener;
	}

	public Callout getCallout() {
		if (callout == null)
			callout = new Callout(this);
		return callout;
	}

	public LocationDisplayManager getLocationDisplayManager() {
		if (locationDisplayManager == null)
			locationDisplayManager = new LocationDisplayManager(getContext());
		return locationDisplayManager;
	}

	/**
	 * Only a tap that moves less than the touch slop is recognised; drags and pinches neither pan
	 * nor zoom the map as the SDK's gestures do, and taps before an extent exists are dropped.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext())
						.getScaledTouchSlop() && onSingleTapListener != null && extent != null) {
			onSingleTapListener.onSingleTap(event.getX(), event.getY());
		}
		return true;
	}

	/** Asks the visible tiled layers for the tiles in view that it doesn't hold yet, and redraws. */
	void refresh() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			ui.post(new Runnable() {
				public void run() {
					refresh();
				}
			});
			return;
		}
		if (extent != null && getWidth() > 0) {
			for (Layer layer : layers) {
				if (layer.isVisible() && layer instanceof TiledServiceLayer
						&& ((TiledServiceLayer) layer).getTileInfo() != null)
					requestTiles((TiledServiceLayer) layer);
			}
		}
		invalidate();
	}

	private int level(TiledServiceLayer.TileInfo info) {
		int best = 0;
		double res = getResolution();
		for (int i = 1; i < info.levels; i++) {
			if (Math.abs(info.resolutions[i] - res) < Math.abs(info.resolutions[best] - res))
				best = i;
		}
		return best;
	}

	private void requestTiles(final TiledServiceLayer layer) {
		TiledServiceLayer.TileInfo info = layer.getTileInfo();
		final int level = level(info);
		double tw = info.resolutions[level] * info.tileWidth, th = info.resolutions[level] * info.tileHeight;
		int col0 = (int) Math.floor((extent.getXMin() - info.origin.getX()) / tw);
		int col1 = (int) Math.floor((extent.getXMax() - info.origin.getX()) / tw);
		int row0 = (int) Math.floor((info.origin.getY() - extent.getYMax()) / th);
		int row1 = (int) Math.floor((info.origin.getY() - extent.getYMin()) / th);
		// When the view needs more than 64 tiles at the chosen level, none are requested, so that
		// tiled layer stays blank in this stub.
		if ((col1 - col0 + 1) * (row1 - row0 + 1) > MAX_TILES)
			return;
		for (int row = row0; row <= row1; row++) {
			for (int col = col0; col <= col1; col++) {
				final Tile tile = new Tile(layer, level, col, row);
				if (tiles.putIfAbsent(tile.key(), tile) != null)
					continue;
				tileExecutor.submit(new Runnable() {
					public void run() {
						try {
							byte[] bytes = layer.getTile(tile.level, tile.col, tile.row);
							if (bytes != null)
								tile.bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						} catch (Exception e) {
							tile.bitmap = null;
						}
						tile.done = true;
						postInvalidate();
					}
				});
			}
		}
	}

	/** The tiles of this layer that have come back from getTile, as "level/col/row". */
	public List<String> getLoadedTiles(Layer layer) {
		List<String> loaded = new ArrayList<String>();
		for (Tile tile : tiles.values()) {
			if (tile.layer == layer && tile.done && tile.bitmap != null)
				loaded.add(tile.level + "/" + tile.col + "/" + tile.row);
		}
		Collections.sort(loaded);
		return loaded;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (extent == null || getWidth() == 0)
			return;
		for (Layer layer : layers) {
			if (!layer.isVisible())
				continue;
			if (layer instanceof TiledServiceLayer && ((TiledServiceLayer) layer).getTileInfo() != null)
				drawTiles(canvas, (TiledServiceLayer) layer);
			else if (layer instanceof GraphicsLayer) {
				for (Graphic g : ((GraphicsLayer) layer).graphics())
					draw(canvas, g.getGeometry(), ((GraphicsLayer) layer).symbolOf(g));
			}
		}
	}

	private void drawTiles(Canvas canvas, TiledServiceLayer layer) {
		TiledServiceLayer.TileInfo info = layer.getTileInfo();
		int level = level(info);
		double tw = info.resolutions[level] * info.tileWidth, th = info.resolutions[level] * info.tileHeight;
		for (Tile tile : tiles.values()) {
			if (tile.layer != layer || tile.level != level || tile.bitmap == null)
				continue;
			double x = info.origin.getX() + tile.col * tw, y = info.origin.getY() - tile.row * th;
			Point tl = toScreenPoint(new Point(x, y)), br = toScreenPoint(new Point(x + tw, y - th));
			canvas.drawBitmap(tile.bitmap, null,
					new RectF((float) tl.getX(), (float) tl.getY(), (float) br.getX(), (float) br.getY()), null);
		}
	}

	/**
	 * Symbols are drawn only roughly here: lines and polygons take the symbol's colour as a plain
	 * stroke or solid fill, picture markers are drawn 32 pixels square, and any other marker is a
	 * red dot of radius 8, whatever its own style, colour or size.
	 */
	private void draw(Canvas canvas, Geometry geometry, Symbol symbol) {
		if (symbol instanceof CompositeSymbol) {
			for (Symbol s : ((CompositeSymbol) symbol).getSymbols())
				draw(canvas, geometry, s);
			return;
		}
		if (geometry instanceof MultiPath) {
			MultiPath mp = (MultiPath) geometry;
			Path path = new Path();
			for (int i = 0; i < mp.getPointCount(); i++) {
				Point s = toScreenPoint(mp.getPoint(i));
				if (i == 0)
					path.moveTo((float) s.getX(), (float) s.getY());
				else
					path.lineTo((float) s.getX(), (float) s.getY());
			}
			paint.setStyle(geometry instanceof Polygon ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setStrokeWidth(symbol instanceof SimpleLineSymbol ? ((SimpleLineSymbol) symbol).getWidth() : 3);
			paint.setColor(symbol instanceof SimpleFillSymbol ? ((SimpleFillSymbol) symbol).getColor()
					: symbol instanceof SimpleLineSymbol ? ((SimpleLineSymbol) symbol).getColor() : Color.BLUE);
			canvas.drawPath(path, paint);
			return;
		}
		Envelope env = new Envelope();
		geometry.queryEnvelope(env);
		Point s = toScreenPoint(env.getCenter());
		int x = (int) s.getX(), y = (int) s.getY();
		if (symbol instanceof PictureMarkerSymbol && ((PictureMarkerSymbol) symbol).getDrawable() != null) {
			Drawable d = ((PictureMarkerSymbol) symbol).getDrawable();
			d.setBounds(x - 16, y - 16, x + 16, y + 16);
			d.draw(canvas);
		} else if (symbol instanceof TextSymbol) {
			paint.setColor(((TextSymbol) symbol).getColor());
			paint.setTextSize(((TextSymbol) symbol).getSize());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(((TextSymbol) symbol).getText(), x, y, paint);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.RED);
			canvas.drawCircle(x, y, 8, paint);
		}
	}

	private static class Tile {
		final TiledServiceLayer layer;
		final int level, col, row;
		volatile Bitmap bitmap;
		volatile boolean done;

		Tile(TiledServiceLayer layer, int level, int col, int row) {
			this.layer = layer;
			this.level = level;
			this.col = col;
			this.row = row;
		}

		String key() {
			return layer.getID() + "/" + level + "/" + col + "/" + row;
		}
	}
}
