/*
 * Groups the point graphics of a source GraphicsLayer into clusters by on-screen distance and
 * draws one graphic per cluster on a separate layer added to the map. The constructor measures map
 * units per pixel, builds the clusters and registers a zoom listener that repeats the measurement,
 * clears the old clusters and rebuilds after every zoom. _clusterGraphics puts each source point
 * into the first cluster within 150 pixels of that cluster's running centre, or starts a new one;
 * _showAllClusters then draws them. Each cluster is a map with count, x, y, extent, graphics and
 * clusterID keys, and its clusterID equals its list index.
 */
package com.welriza.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.CompositeSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;
import com.esri.core.symbol.TextSymbol.HorizontalAlignment;
import com.esri.core.symbol.TextSymbol.VerticalAlignment;
import com.jallelin.MainActivity;
import com.jallelin.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusterGraphicLayer {

	/**
	 * Map units per screen pixel: the bounding-box width of the visible extent divided by the view
	 * width in pixels, e.g. 0.02 degrees over 1000 px gives 2e-5.
	 */
	private double _clusterResolution;
	/**
	 * Clustering radius in screen pixels; _clusterTest divides map distances by _clusterResolution
	 * before comparing with it.
	 */
	private final int _clusterTolerance = 150;
	private GraphicsLayer _clusterGraphicsLayer;
	/**
	 * Next id handed out by _clusterCreate; reset to 0 on each rebuild, so an id always matches
	 * the cluster's index in _clusterData.
	 */
	private int clusterID = 0;
	private MapView _mapView;
	private GraphicsLayer _graphicsLayer;
	private List<Map<String, Object>> _clusterData;
	private Context _context;
	private PictureMarkerSymbol _pictureMarkerSymbol;

	public ClusterGraphicLayer(MapView view,
			MainActivity.OnMapZoomHandler mapZoomHandler, GraphicsLayer layer,
			Context con) {
		// Set-up happens only when both are non-null; otherwise the fields stay null and the null
		// checks in setGraphicVisible, removeGraphiclayer and clear turn those calls into no-ops.
		if (view != null && layer != null) {
			// The view extent is a Polygon, so its axis-aligned bounding box supplies the width.
			_clusterResolution = _getExtent(view.getExtent()).getWidth()
					/ view.getWidth();
			_mapView = view;
			_graphicsLayer = layer;
			_clusterData = new ArrayList<Map<String, Object>>();
			_clusterGraphicsLayer = new GraphicsLayer();
			_mapView.addLayer(_clusterGraphicsLayer);
			_context = con;
			// The cluster drawable becomes the shared background picture for clusters with more
			// than one member.
			InputStream ins = _context.getResources().openRawResource(
					R.drawable.cluster);
			BitmapDrawable bmpDraw = new BitmapDrawable(ins);
			try {
				ins.close();
			} catch (IOException e) {
			}
			_pictureMarkerSymbol = new PictureMarkerSymbol(bmpDraw);
			// Runs after _clusterResolution is set, since _clusterTest divides by it.
			_clusterGraphics();
			mapZoomHandler.addListener(new OnZoomListener() {

				private static final long serialVersionUID = 1L;

				@Override
				public void preAction(float pivotX, float pivotY, double factor) {
				}

				@Override
				public void postAction(float pivotX, float pivotY, double factor) {
					// Order matters: the new resolution must be in place before rebuilding, and
					// _clusterData must be emptied because _clusterCreate only appends.
					_clusterResolution = _getExtent(_mapView.getExtent())
							.getWidth() / _mapView.getWidth();
					_clusterData.clear();
					_clusterGraphicsLayer.removeAll();
					_clusterGraphics();
				}
			});
		}

	}

	/**
	 * 获取图层
	 * */
	public GraphicsLayer getGraphicLayer() {
		return _clusterGraphicsLayer;
	}

	/**
	 * 设置点聚合图层可见性
	 * */
	public void setGraphicVisible(boolean visible) {
		if (_clusterGraphicsLayer != null) {
			_clusterGraphicsLayer.setVisible(visible);
		}
	}

	public void removeGraphiclayer() {
		if (_mapView != null && _clusterGraphicsLayer != null) {
			try {
				_mapView.removeLayer(_clusterGraphicsLayer);
				_clusterGraphicsLayer.removeAll();
			} catch (Exception e) {

			}

		}
	}

	/**
	 * 删除聚合点图层内所有点
	 * */
	public void clear() {
		if (_clusterGraphicsLayer != null) {
			_clusterGraphicsLayer.removeAll();
		}
	}

	/**
	 * 获取聚类内所有点
	 * */

	public ArrayList<Graphic> getGraphicsByClusterID(int id) {
		// The id is used as a list index, relying on clusterID matching the index; an id outside
		// the current clusters throws.
		return (ArrayList<Graphic>) _clusterData.get(id).get("graphics");
	}

	private void _clusterGraphics() {
		clusterID = 0;
		Graphic graphic;
		Point point;
		Map<String, Object> cluster;
		Point pointCluster;
		int cCount;
		int[] ids = _graphicsLayer.getGraphicIDs();
		int graphicCount = ids.length;
		for (int j = 0; j < graphicCount; j++) {
			boolean clustered = false;
			graphic = _graphicsLayer.getGraphic(ids[j]);
			// Each source graphic must have Point geometry, or this cast throws.
			point = (Point) graphic.getGeometry();

			cCount = _clusterData.size();
			// First fit rather than nearest: the point joins the earliest created cluster within
			// tolerance, so results depend on graphic ID order.
			for (int i = 0; i < cCount; i++) {
				cluster = _clusterData.get(i);

				pointCluster = new Point((Double) cluster.get("x"),
						(Double) cluster.get("y"));

				if (_clusterTest(point, pointCluster)) {
					_clusterAddGraphic(graphic, cluster);
					clustered = true;
					break;
				}
			}

			if (clustered == false) {
				_clusterCreate(graphic);
			}
		}
		_showAllClusters();
	}

	private void _clusterAddGraphic(Graphic graphic, Map<String, Object> cluster) {
		int count = (Integer) cluster.get("count");
		Point point = (Point) graphic.getGeometry();
		double xc = (Double) cluster.get("x");
		double yc = (Double) cluster.get("y");
		// Running mean of member coordinates; e.g. two members centred at x=10 and a new point at
		// x=13 give (13 + 2*10) / 3 = 11.
		double x = (point.getX() + count * xc) / (count + 1);
		double y = (point.getY() + count * yc) / (count + 1);
		cluster.remove("x");
		cluster.remove("y");
		cluster.put("x", x);
		cluster.put("y", y);
		// The extent grows to enclose the new point.
		Envelope extent = (Envelope) cluster.get("extent");
		double xmin = extent.getXMin();
		double ymin = extent.getYMin();
		double xmax = extent.getXMax();
		double ymax = extent.getYMax();
		if (point.getX() < xmin) {
			xmin = point.getX();
		}
		if (point.getX() > xmax) {
			xmax = point.getX();
		}
		if (point.getY() < ymin) {
			ymin = point.getY();
		}
		if (point.getY() > ymax) {
			ymax = point.getY();
		}
		Envelope envelope = new Envelope(xmin, ymin, xmax, ymax);
		cluster.remove("extent");
		cluster.put("extent", envelope);
		count++;
		cluster.remove("count");
		cluster.put("count", count);
		ArrayList<Graphic> graphics = (ArrayList<Graphic>) cluster
				.get("graphics");
		graphics.add(graphic);
	}

	private void _clusterCreate(Graphic graphic) {
		ArrayList<Graphic> graphics = new ArrayList<Graphic>();
		graphics.add(graphic);
		Map<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("count", 1);
		Point point = (Point) graphic.getGeometry();
		hashMap.put("extent",
				new Envelope((Point) graphic.getGeometry(), 0, 0));
		hashMap.put("graphics", graphics);
		hashMap.put("x", point.getX());
		hashMap.put("y", point.getY());
		hashMap.put("clusterID", clusterID);
		clusterID++;
		_clusterData.add(hashMap);
	}

	/**
	 * 为地图图像做聚类容差识别
	 * */
	private boolean _clusterTest(Point p, Point cluster) {
		boolean flag = false;
		// Euclidean distance in map units, turned into pixels on the next line; e.g. 0.002 units
		// at 2e-5 units per pixel is 100 px, within the 150 px tolerance.
		double distance = Math.sqrt(Math.pow((cluster.getX() - p.getX()), 2)
				+ Math.pow((cluster.getY() - p.getY()), 2));
		distance = distance / _clusterResolution;
		if (distance <= _clusterTolerance) {
			flag = true;
		}
		return flag;
	}

	private void _showAllClusters() {
		int cCount;
		Point pointCluster;
		Map<String, Object> cluster;
		Graphic graphic;
		_clusterGraphicsLayer.removeAll();
		cCount = _clusterData.size();
		for (int i = 0; i < cCount; i++) {
			cluster = _clusterData.get(i);
			pointCluster = new Point((Double) cluster.get("x"),
					(Double) cluster.get("y"));
			// The cluster map becomes the graphic's attributes, so a tapped graphic carries its
			// clusterID.
			graphic = new Graphic(pointCluster, createClusterSymbol(cluster),
					cluster);
			_clusterGraphicsLayer.addGraphic(graphic);

		}
	}

	private Symbol createClusterSymbol(Map<String, Object> attributes) {
		Symbol symbol = null;
		int count = (Integer) attributes.get("count");
		TextSymbol txtSymbol;
		CompositeSymbol cs;

		// A lone point is drawn with the picture at its graphic's thumbUrl attribute, cached in
		// StaticVar.caches by URL; if building the symbol throws, null is returned.
		if (count == 1) {
			String url = ((Graphic) ((ArrayList) attributes.get("graphics"))
					.get(0)).getAttributeValue("thumbUrl").toString();
			if (StaticVar.caches.containsKey(url)) {
				symbol = StaticVar.caches.get(url);
			} else {
				try {
					PictureMarkerSymbol pictureSymbol = new PictureMarkerSymbol(url);
					StaticVar.caches.put(url, pictureSymbol);
					return pictureSymbol;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (count > 1) {
			// Several points are drawn as the cluster picture with the member count centred on it
			// in red, size 15 text.
			cs = new CompositeSymbol();
			cs.add(_pictureMarkerSymbol);
			txtSymbol = new TextSymbol(15, count + "", Color.RED);
			txtSymbol.setHorizontalAlignment(HorizontalAlignment.CENTER);
			txtSymbol.setVerticalAlignment(VerticalAlignment.MIDDLE);
			cs.add(txtSymbol);
			symbol = cs;
		}
		return symbol;
	}

	/**
	 * 计算多边形的外包矩形
	 * */
	private Envelope _getExtent(Polygon p) {
		// Bounding box by min/max over every vertex; the polygon needs at least one point.
		double xmin, ymin, xmax, ymax;
		xmin = p.getPoint(0).getX();
		ymin = p.getPoint(0).getY();
		xmax = p.getPoint(0).getX();
		ymax = p.getPoint(0).getY();
		for (int i = 1; i < p.getPointCount(); i++) {
			if (p.getPoint(i).getX() < xmin) {
				xmin = p.getPoint(i).getX();
			}

			if (p.getPoint(i).getX() > xmax) {
				xmax = p.getPoint(i).getX();
			}

			if (p.getPoint(i).getY() < ymin) {
				ymin = p.getPoint(i).getY();
			}

			if (p.getPoint(i).getY() > ymax) {
				ymax = p.getPoint(i).getY();
			}
		}
		Envelope extent = new Envelope(xmin, ymin, xmax, ymax);
		return extent;
	}
}
