/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: a layer whose tiles the map asks for through getTile. */
package com.esri.android.map;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

public abstract class TiledServiceLayer extends Layer {
	private SpatialReference defaultSpatialReference;
	private Envelope fullExtent, initialExtent;
	private volatile TileInfo tileInfo;

	public TiledServiceLayer(boolean initLater) {
		super(initLater);
	}

	protected void initLayer() {
		changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
	}

	protected abstract byte[] getTile(int level, int col, int row) throws Exception;

	protected void setDefaultSpatialReference(SpatialReference sr) {
		defaultSpatialReference = sr;
	}

	public SpatialReference getDefaultSpatialReference() {
		return defaultSpatialReference;
	}

	protected void setFullExtent(Envelope extent) {
		fullExtent = extent;
	}

	public Envelope getFullExtent() {
		return fullExtent;
	}

	protected void setInitialExtent(Envelope extent) {
		initialExtent = extent;
	}

	public Envelope getInitialExtent() {
		return initialExtent;
	}

	protected void setTileInfo(TileInfo tileInfo) {
		this.tileInfo = tileInfo;
	}

	public TileInfo getTileInfo() {
		return tileInfo;
	}

	public static class TileInfo {
		final Point origin;
		final double[] resolutions;
		final int levels, tileWidth, tileHeight;

		/**
		 * Unlike the SDK's TileInfo, which keeps scales and dpi, this stub drops them.
		 */
		public TileInfo(Point origin, double[] scales, double[] resolutions, int levels, int dpi, int tileWidth,
				int tileHeight) {
			this.origin = origin;
			this.resolutions = resolutions;
			this.levels = levels;
			this.tileWidth = tileWidth;
			this.tileHeight = tileHeight;
		}
	}
}
