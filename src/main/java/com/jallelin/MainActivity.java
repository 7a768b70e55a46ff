/*
 * Hosts the main map screen: it stacks route and result graphics layers on the MapView, then
 * launches the search, nearby, route, thematic and photo screens and reacts to what they return in
 * onActivityResult. That method branches mostly on the result code the child screen sets, not on
 * the request code. Search results, route directions, thematic layers and photo clusters each have
 * their own layer and panel, and drawing a route clears the result markers. Route point selection
 * is carried between screens in _routeDataSet, which is filled from returned extras and cleared
 * once a route is drawn. Network and feature queries run on plain threads and hand their output
 * back through runOnUiThread.
 */
package com.jallelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.tasks.query.QueryParameters;
import com.esri.core.tasks.query.QueryTask;
import com.jallelin.panorama.PanoLayer;
import com.jallelin.panorama.PanoViewActivity;
import com.welriza.nearby.NearbyActivity;
import com.welriza.photo.PhotoActivity;
import com.welriza.photo.PhotoDetailActivity;
import com.welriza.route.RouteActivity;
import com.welriza.route.RouteResultListActivity;
import com.welriza.route.RouteSelectActivity;
import com.welriza.search.SearchActivity;
import com.welriza.search.SearchResultListActivity1;
import com.welriza.thematic.LegendAdapter;
import com.welriza.thematic.LegendImageAdapter;
import com.welriza.thematic.ThematicActivity;
import com.welriza.thematic.ThematicAttribute;
import com.welriza.thematic.ThematicRender;
import com.welriza.util.ClusterGraphicLayer;
import com.welriza.util.GPSUtil;
import com.welriza.util.HttpUtil;
import com.welriza.util.MyArcGISTileLayer;
import com.welriza.util.StaticVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图主界面：底图、定位、搜索与周边结果、路径、专题图、照片与全景图层
 */
public class MainActivity extends Activity {
	/**
	 * Static so other classes can reach the map; onCreate also copies it into
	 * StaticVar.main_mapview.
	 */
	public static MapView mMapView;
	/**
	 * Thematic settings keyed by the label the thematic screen returns as "flag"; showThematic
	 * looks that label up here.
	 */
	public static Map<String, ThematicAttribute> mapThematicDatas = new HashMap<String, ThematicAttribute>();
	/**
	 * Static dialog opened when a photo cluster is tapped; this class only shows it.
	 */
	public static ProgressDialog progress;

	private LDTDT_Util _ldtdtUtil;// 湖南与娄底图层视图
	private OnMapZoomHandler _zoomHandler = new OnMapZoomHandler();
	private LocationDisplayManager lDisplayManager;
	/**
	 * Reset by onLocateClick so the first fix after each start recenters the map once; later fixes
	 * only update StaticVar.pointLocated.
	 */
	private boolean locationChanged = false;

	private GraphicsLayer _resultLayer = new GraphicsLayer();// 搜索结果图层
	private Bundle _resultBundle;// 当前结果页数据
	private String _resultFlag;// "search" 或 "nearby"
	private Graphic _focusGraphic;// 焦点结果
	/**
	 * Non-null while the user is picking a route start or end point; it decides whether result
	 * actions feed the route screen or start a plain search or nearby flow.
	 */
	private RouteActivity.RouteDataSet _routeDataSet;// 选择路线起、终点时的数据集

	private GraphicsLayer _routeLayer = new GraphicsLayer();// 路径图层
	/**
	 * Direction steps parsed from the last route, each a polyline Graphic with a "text" attribute;
	 * _stepIndex indexes into this list.
	 */
	private ArrayList<Graphic> _directions;// 路径分段
	private int _stepIndex;

	private GraphicsLayer _thematicLayer;// 专题图层
	private ClusterGraphicLayer _clusterLayer;// 照片聚合图层
	private PanoLayer _panoLayer;// 全景图层

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mMapView = (MapView) findViewById(R.id.map_main);
		StaticVar.main_mapview = mMapView;
		StaticVar.mainActivity = this;
		_ldtdtUtil = new LDTDT_Util(this);
		// The route layer is added before the result layer, so result markers draw above the route
		// line; thematic and photo layers are added later, on demand.
		mMapView.addLayer(_routeLayer);
		mMapView.addLayer(_resultLayer);
		// The map accepts one zoom listener; other parts register through _zoomHandler instead of
		// replacing it.
		mMapView.setOnZoomListener(_zoomHandler);
		mMapView.setOnSingleTapListener(_onMapTap);
		lDisplayManager = mMapView.getLocationDisplayManager();
		lDisplayManager.setLocationListener(new LocationListener() {
			public void onLocationChanged(Location loc) {
				// The point is built as (longitude, latitude), that is x then y.
				StaticVar.pointLocated = new Point(loc.getLongitude(), loc.getLatitude());
				// 每次开始定位后只居中一次
				if (!locationChanged) {
					locationChanged = true;
					mMapView.centerAt(StaticVar.pointLocated, true);
				}
			}
		});
	}

	/** 单击照片聚合点，打开其照片 */
	private OnSingleTapListener _onMapTap = new OnSingleTapListener() {
		private static final long serialVersionUID = 1L;

		public void onSingleTap(float x, float y) {
			if (_clusterLayer == null)
				return;
			GraphicsLayer layer = _clusterLayer.getGraphicLayer();
			// Looks for at most one cluster graphic within 25 pixels of the tap.
			int[] ids = layer.getGraphicIDs(x, y, 25, 1);
			if (ids.length > 0) {
				// Each cluster graphic carries a clusterID attribute, which is used to fetch all
				// the photos grouped under it.
				int clusterID = (Integer) layer.getGraphic(ids[0]).getAttributeValue("clusterID");
				progress = ProgressDialog.show(MainActivity.this, null, "正在加载照片…");
				Intent intent = new Intent(MainActivity.this, PhotoDetailActivity.class);
				intent.putExtra("graphics", _clusterLayer.getGraphicsByClusterID(clusterID));
				startActivity(intent);
			}
		}
	};

	public void onSearchClick(View v) {
		// Request code 1; the reply is handled by its result code, not by this number.
		startActivityForResult(new Intent(this, SearchActivity.class), 1);
	}

	public void onNearbyClick(View v) {
		// Nearby search is centered on the last located point, so it needs a fix first.
		if (StaticVar.pointLocated == null) {
			Toast.makeText(this, "没有获取到当前位置，请先定位！", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, NearbyActivity.class);
		intent.putExtra("flag", "nearby");
		intent.putExtra("point", StaticVar.pointLocated);
		startActivityForResult(intent, 2);
	}

	public void onRouteClick(View v) {
		startActivityForResult(new Intent(this, RouteActivity.class), 1);
	}

	public void onThematicClick(View v) {
		startActivityForResult(new Intent(this, ThematicActivity.class), 4);
	}

	public void onTakePhotoClick(View v) {
		// Extra flag 1 (take) and 2 (pick) select the photo source; both use request code 50, and
		// result code 50 reloads the photo layer.
		startActivityForResult(new Intent(this, PhotoActivity.class).putExtra("flag", 1), 50);
	}

	public void onPickPhotoClick(View v) {
		startActivityForResult(new Intent(this, PhotoActivity.class).putExtra("flag", 2), 50);
	}

	public void onZoominClick(View v) {
		mMapView.zoomin();
	}

	public void onZoomoutClick(View v) {
		mMapView.zoomout();
	}

	public void onLocateClick(View v) {
		if (GPSUtil.isOPen(this)) {
			// Clearing the flag lets the next location fix recenter the map.
			locationChanged = false;
			lDisplayManager.start();
		} else {
			Toast.makeText(this, "GPS没有打开！", Toast.LENGTH_LONG).show();
			// With GPS off, sends the user to the system location settings instead of starting the
			// location display.
			GPSUtil.openGPS(this);
		}
	}

	/** 湖南视图（0）与娄底视图（1）切换 */
	public void onSwitchLayerViewClick(View v) {
		_ldtdtUtil.getLayerManager().SwitchLayerView(((CompoundButton) v).isChecked() ? 1 : 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the map point-pick screen (request 5) is matched by request code; it reports its
		// pick with result code 0 and the name under the display-name key.
		if (requestCode == 5 && resultCode == 0 && data != null) {
			// 地图选点的结果
			openRouteWith(data.getStringExtra(SearchTool.getDisplayName()), (Point) data.getSerializableExtra("point"));
			return;
		}
		// A screen closed without returning data changes nothing.
		if (data == null)
			return;
		switch (resultCode) {
		case 1:
			// Search results can carry route-selection state; CreatRouteDataSet rebuilds it from
			// the same extras.
			_routeDataSet = RouteActivity.RouteDataSet.CreatRouteDataSet(data.getExtras());
			showResults(data.getExtras(), "search");
			break;
		case 2:
			// Nearby results never take part in route point selection, so the data set is dropped.
			_routeDataSet = null;
			showResults(data.getExtras(), "nearby");
			break;
		case 3:
			// Result 3 either returns the solved route as JSON under "route" or asks to pick a
			// start or end point, in which case the same extras are forwarded to the search
			// screen.
			if (data.getStringExtra("route") != null)
				showRoute(data.getStringExtra("route"));
			else // 选择起点或终点：打开搜索
				startActivityForResult(new Intent(this, SearchActivity.class).putExtras(data.getExtras()), 1);
			break;
		case 4:
			showThematic(data.getStringExtra("flag"));
			break;
		case 6:
			Graphic step = (Graphic) data.getSerializableExtra("graphic");
			// Matches the chosen step by its text; showStep runs for every match, so if several
			// steps share a text the last one is shown.
			for (int i = 0; i < _directions.size(); i++) {
				if (_directions.get(i).getAttributeValue("text").equals(step.getAttributeValue("text")))
					showStep(i);
			}
			break;
		case 7:
			_routeDataSet = RouteActivity.RouteDataSet.CreatRouteDataSet(data.getExtras());
			// When the user chose the current location, the point is filled in directly; otherwise
			// a map point-pick screen opens.
			if (_routeDataSet.getFitchPonType() == RouteActivity.RouteDataSet.FitchPonType.locate) {
				openRouteWith("我的位置", StaticVar.pointLocated);
			} else {
				Intent intent = new Intent(this, RouteSelectActivity.class);
				// Index 0 is the start point; any other index is the end point.
				intent.putExtra("flag", _routeDataSet.getFitchPointIndex() == 0 ? "起点" : "终点");
				// The other endpoint, when it is already chosen, is passed along as "point".
				if (_routeDataSet.getNextPointNotFitch() != null)
					intent.putExtra("point", (Point) _routeDataSet.getNextPointNotFitch().getGeometry());
				startActivityForResult(intent, 5);
			}
			break;
		case 50:
			((CompoundButton) findViewById(R.id.tv_photo)).setChecked(true);
			// The photo toggle is checked first so it matches the layer loaded for the current
			// extent.
			loadPhotoLayer();
			break;
		}
	}

	/** 把选定的点放入路线数据集，并打开路径规划 */
	private void openRouteWith(String name, Point point) {
		// The new Graphic has no symbol and only the display-name attribute; _routeDataSet must
		// already be set by a result 1 or 7.
		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put(SearchTool.getDisplayName(), name);
		_routeDataSet.setFitchPointGraphic(new Graphic(point, null, attr));
		startActivityForResult(new Intent(this, RouteActivity.class).putExtras(_routeDataSet.toBundle()), 1);
	}

	/** 显示一页搜索结果，并定位到焦点结果 */
	private void showResults(Bundle bundle, String flag) {
		_resultBundle = bundle;
		_resultFlag = flag;
		// The bundle holds the current page as a FeatureSet plus the index of the focused result;
		// each graphic stores its own index under KEY_GraphicIndexInGraphicAttr.
		FeatureSet featureSet = (FeatureSet) bundle.getSerializable(SearchTool.KEY_CurrentPgeFeatureSets);
		int focus = bundle.getInt(SearchTool.KEY_CurrentFoucesGraphicIndex);
		_resultLayer.removeAll();
		for (Graphic g : featureSet.getGraphics()) {
			// Example: with focus 3, the graphic whose index attribute is 3 gets the focus icon
			// and the others get the normal icon.
			boolean focused = focus == (Integer) g.getAttributeValue(SearchTool.KEY_GraphicIndexInGraphicAttr);
			if (focused)
				_focusGraphic = g;
			_resultLayer.addGraphic(new Graphic(g.getGeometry(), new PictureMarkerSymbol(getResources().getDrawable(
					focused ? R.drawable.icon_focus_marka : R.drawable.icon_marka)), g.getAttributes()));
		}
		// The map centers on the focused result, and the panel below shows its name, address and
		// distance.
		mMapView.centerAt((Point) _focusGraphic.getGeometry(), true);
		setText(R.id.tv_search_result_item_map_name, _focusGraphic.getAttributeValue(SearchTool.getDisplayName()));
		setText(R.id.tv_search_result_item_map_adrress, _focusGraphic.getAttributeValue(SearchTool.getAddrName()));
		setText(R.id.tv_search_result_item_map_length, _focusGraphic.getAttributeValue(SearchTool.getDistName()));
		findViewById(R.id.i_search_result_map_item).setVisibility(View.VISIBLE);
	}

	private void setText(int id, Object value) {
		((TextView) findViewById(id)).setText(value == null ? "" : value.toString());
	}

	/** 结果列表 */
	public void onResultListClick(View v) {
		// Copies the bundle so that adding "flag" leaves the stored page data unchanged; the flag
		// is added only outside route selection.
		Bundle bundle = new Bundle(_resultBundle);
		if (_routeDataSet == null)
			bundle.putString("flag", _resultFlag);
		startActivityForResult(new Intent(this, SearchResultListActivity1.class).putExtras(bundle), 1);
	}

	/** 去这儿 */
	public void onResultGotoClick(View v) {
		if (StaticVar.pointLocated == null) {
			Toast.makeText(this, "没有获取到当前位置，请先定位！", Toast.LENGTH_LONG).show();
			return;
		}
		Bundle bundle;
		// During route selection the focused result becomes the point being picked; otherwise the
		// route screen gets the result with a nearby_goto or search_goto flag.
		if (_routeDataSet != null) {
			_routeDataSet.setFitchPointGraphic(_focusGraphic);
			bundle = _routeDataSet.toBundle();
		} else {
			bundle = new Bundle();
			bundle.putString("flag", "nearby".equals(_resultFlag) ? "nearby_goto" : "search_goto");
			bundle.putSerializable("graphic", _focusGraphic);
		}
		startActivityForResult(new Intent(this, RouteActivity.class).putExtras(bundle), 1);
	}

	/** 显示路径分析服务返回的路径与分段 */
	private void showRoute(String json) {
		try {
			// Expected JSON: routes.features[0].geometry.paths[0] holds the whole route, and
			// directions[0].features holds one feature per step with attributes.text.
			JSONObject result = new JSONObject(json);
			Polyline line = toPolyline(result.getJSONObject("routes").getJSONArray("features").getJSONObject(0));
			_directions = new ArrayList<Graphic>();
			JSONArray features = result.getJSONArray("directions").getJSONObject(0).getJSONArray("features");
			for (int i = 0; i < features.length(); i++) {
				Map<String, Object> attr = new HashMap<String, Object>();
				attr.put("text", features.getJSONObject(i).getJSONObject("attributes").getString("text"));
				_directions.add(new Graphic(toPolyline(features.getJSONObject(i)), null, attr));
			}
			// Drawing a route hides the search results and their panel.
			_resultLayer.removeAll();
			findViewById(R.id.i_search_result_map_item).setVisibility(View.GONE);
			_routeLayer.removeAll();
			_routeLayer.addGraphic(new Graphic(line, new SimpleLineSymbol(Color.BLUE, 5)));
			_routeLayer.addGraphic(new Graphic(line.getPoint(0),
					new PictureMarkerSymbol(getResources().getDrawable(R.drawable.icon_route_start))));
			_routeLayer.addGraphic(new Graphic(line.getPoint(line.getPointCount() - 1),
					new PictureMarkerSymbol(getResources().getDrawable(R.drawable.icon_route_end))));
			// Route selection ends once a route is drawn.
			_routeDataSet = null;
			// Zooms to the whole route before showStep centers on step 0.
			mMapView.setExtent(line);
			showStep(0);
			findViewById(R.id.i_route_result_map_item).setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			Toast.makeText(this, "路径查询出错!", Toast.LENGTH_LONG).show();
		}
	}

	private static Polyline toPolyline(JSONObject feature) throws JSONException {
		// Only the first path is read; each vertex is an [x, y] array.
		JSONArray path = feature.getJSONObject("geometry").getJSONArray("paths").getJSONArray(0);
		Polyline line = new Polyline();
		for (int i = 0; i < path.length(); i++)
			line.lineTo(new Point(path.getJSONArray(i).getDouble(0), path.getJSONArray(i).getDouble(1)));
		return line;
	}

	private void showStep(int index) {
		_stepIndex = index;
		Graphic step = _directions.get(index);
		setText(R.id.tv_route_result_text, step.getAttributeValue("text"));
		// Centers on the first vertex of the step's polyline.
		mMapView.centerAt(((Polyline) step.getGeometry()).getPoint(0), true);
	}

	public void onRouteStepLeftClick(View v) {
		// Keeps the index at 0 or above, so pressing at the first step does nothing.
		if (_stepIndex > 0)
			showStep(_stepIndex - 1);
	}

	public void onRouteStepRightClick(View v) {
		// Keeps the index at size-1 or below, so pressing at the last step does nothing.
		if (_stepIndex < _directions.size() - 1)
			showStep(_stepIndex + 1);
	}

	public void onRouteStepListClick(View v) {
		// Request code 6 pairs with result code 6, which shows the step the list returns.
		startActivityForResult(new Intent(this, RouteResultListActivity.class).putExtra("directions", _directions), 6);
	}

	/** 查询专题数据（后台线程），并显示专题图层 */
	private void showThematic(final String label) {
		final ThematicAttribute attribute = mapThematicDatas.get(label);
		// The query blocks on the network, so it runs off the UI thread and posts its result or
		// error back.
		new Thread() {
			@Override
			public void run() {
				try {
					QueryParameters query = new QueryParameters();
					// The where clause 1=1 with "*" fetches every feature with all fields and
					// geometry.
					query.setWhere("1=1");
					query.setOutFields(new String[] { "*" });
					query.setReturnGeometry(true);
					final FeatureResult result = new QueryTask(attribute.url).execute(query);
					runOnUiThread(new Runnable() {
						public void run() {
							showThematicLayer(label, attribute, result);
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(MainActivity.this, "专题数据查询出错！", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
	}

	private void showThematicLayer(String label, ThematicAttribute attribute, FeatureResult result) {
		List<Graphic> graphics = new ArrayList<Graphic>();
		for (Object element : result) {
			Feature feature = (Feature) element;
			graphics.add(new Graphic(feature.getGeometry(), null, feature.getAttributes()));
		}
		// The full feature set goes into StaticVar.thematic_featureSet and replaces any earlier
		// one.
		StaticVar.thematic_featureSet = new FeatureSet();
		StaticVar.thematic_featureSet.setFields(result.getFields());
		StaticVar.thematic_featureSet.setGraphics(graphics.toArray(new Graphic[0]));
		// Removes the previous thematic layer and hides its panels before the new layer is added.
		onThematicCloseClick(null);
		_thematicLayer = new GraphicsLayer();
		// Point themes get one picture per feature; other types use a class-breaks renderer over
		// the same field, breaks and colors.
		if ("point".equals(attribute.type)) {
			// 点专题：取第一个分级值不小于要素值的类别的图片
			for (Graphic g : graphics) {
				double value = ((Number) g.getAttributeValue(attribute.field)).doubleValue();
				PictureMarkerSymbol symbol = null;
				// Example: breaks {10, 50, 100} and value 30 give i=0 no (10 < 30), then i=1 yes,
				// so color[1] is used; a value above every break leaves the symbol null.
				for (int i = 0; i < attribute.value.length && symbol == null; i++) {
					if (attribute.value[i] >= value)
						symbol = new PictureMarkerSymbol(getResources().getDrawable(attribute.color[i]));
				}
				_thematicLayer.addGraphic(new Graphic(g.getGeometry(), symbol, g.getAttributes()));
			}
		} else {
			_thematicLayer.setRenderer(ThematicRender.createClassBreaksRenderer(attribute.field, attribute.color,
					attribute.value, attribute.lable));
			_thematicLayer.addGraphics(StaticVar.thematic_featureSet.getGraphics());
		}
		mMapView.addLayer(_thematicLayer);
		setText(R.id.tv_main_thematic_title, label);
		findViewById(R.id.i_main_thematic).setVisibility(View.VISIBLE);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// Legend rows pair lable[i] with color[i], so color needs at least as many entries as
		// lable.
		for (int i = 0; i < attribute.lable.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("text", attribute.lable[i]);
			row.put("type", attribute.type);
			row.put("color", attribute.color[i]);
			rows.add(row);
		}
		showLegend(new LegendAdapter(this, rows), "单位：" + attribute.unit, "来源：" + attribute.source);
	}

	private void showLegend(android.widget.ListAdapter adapter, String unit, String source) {
		((ListView) findViewById(R.id.lv_legend)).setAdapter(adapter);
		setText(R.id.tv_legend_unit, unit);
		setText(R.id.tv_thematic_source, source);
		findViewById(R.id.rl_legend).setVisibility(View.VISIBLE);
	}

	/** 关闭专题图层与图例 */
	public void onThematicCloseClick(View v) {
		// showThematicLayer also calls this with a null view; the view is not used.
		if (_thematicLayer != null)
			mMapView.removeLayer(_thematicLayer);
		_thematicLayer = null;
		findViewById(R.id.i_main_thematic).setVisibility(View.GONE);
		findViewById(R.id.rl_legend).setVisibility(View.GONE);
	}

	/** 照片图层开关 */
	public void onPhotoLayerClick(View v) {
		if (((CompoundButton) v).isChecked())
			loadPhotoLayer();
		else if (_clusterLayer != null) {
			_clusterLayer.removeGraphiclayer();
			_clusterLayer = null;
		}
	}

	/** 查询地图范围内的照片（后台线程），聚合显示 */
	private void loadPhotoLayer() {
		Envelope env = new Envelope();
		mMapView.getExtent().queryEnvelope(env);
		// Example: an extent with x 111.9..112.1 and y 27.6..27.8 gives PHOTO_SEARCH_URL +
		// "111.9/27.6/112.1/27.8".
		final String url = StaticVar.PHOTO_SEARCH_URL + env.getXMin() + "/" + env.getYMin() + "/" + env.getXMax()
				+ "/" + env.getYMax();
		new Thread() {
			@Override
			public void run() {
				// The HTTP call blocks, so it runs on a new thread; parsing and layer work go back
				// to the UI thread.
				final String json = HttpUtil.queryStringForGet(url);
				runOnUiThread(new Runnable() {
					public void run() {
						showPhotos(json);
					}
				});
			}
		}.start();
	}

	private void showPhotos(String json) {
		try {
			JSONArray photos = new JSONArray(json);
			GraphicsLayer layer = new GraphicsLayer();
			for (int i = 0; i < photos.length(); i++) {
				JSONObject photo = photos.getJSONObject(i);
				Map<String, Object> attr = new HashMap<String, Object>();
				// Every photo must carry these keys plus lon and lat; a missing key throws and
				// aborts the whole batch.
				for (String key : new String[] { "picId", "picName", "picDesc", "thumbUrl" })
					attr.put(key, photo.get(key));
				layer.addGraphic(new Graphic(new Point(photo.getDouble("lon"), photo.getDouble("lat")), null, attr));
			}
			// The old cluster layer is removed only after the whole response parses, so a parse
			// error leaves the previous photos on the map.
			if (_clusterLayer != null)
				_clusterLayer.removeGraphiclayer();
			// The cluster layer is given the shared zoom handler and the raw point layer.
			_clusterLayer = new ClusterGraphicLayer(mMapView, _zoomHandler, layer, this);
		} catch (JSONException e) {
			Toast.makeText(this, "照片查询出错！", Toast.LENGTH_LONG).show();
		}
	}

	/** 全景图层开关 */
	public void onPanoLayerClick(View v) {
		if (((CompoundButton) v).isChecked()) {
			// A new PanoLayer is made on each check; the tapped item's type, name and url reach
			// the panorama viewer as strings.
			_panoLayer = new PanoLayer();
			_panoLayer.LoadDefaultDataFromAssets(this, mMapView, new PanoLayer.OnPanoSelect() {
				public void PanoSelect(Object name, Object url, Object type) {
					Intent intent = new Intent(MainActivity.this, PanoViewActivity.class);
					intent.putExtra("type", type.toString());
					intent.putExtra("name", name.toString());
					intent.putExtra("url", url.toString());
					startActivity(intent);
				}
			});
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			// typeName and typeIconId are parallel arrays that give the legend text and icon for
			// each type.
			for (int i = 0; i < PanoLayer.typeName.length; i++) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("text", PanoLayer.typeName[i]);
				row.put("imageId", PanoLayer.typeIconId[i]);
				rows.add(row);
			}
			showLegend(new LegendImageAdapter(this, rows), "", "");
		} else {
			// Uses the layer created by the last check.
			_panoLayer.unLoadListener();
			findViewById(R.id.rl_legend).setVisibility(View.GONE);
		}
	}

	/** 地图缩放监听：转发给所有加入的监听器 */
	public static class OnMapZoomHandler implements OnZoomListener {
		private static final long serialVersionUID = 1L;
		/**
		 * Listeners are called in the order they were added.
		 */
		private ArrayList<OnZoomListener> listeners = new ArrayList<OnZoomListener>();

		public void addListener(OnZoomListener listener) {
			listeners.add(listener);
		}

		/**
		 * Forwards each zoom callback unchanged to every registered listener.
		 */
		public void preAction(float pivotX, float pivotY, double factor) {
			for (OnZoomListener listener : listeners)
				listener.preAction(pivotX, pivotY, factor);
		}

		public void postAction(float pivotX, float pivotY, double factor) {
			for (OnZoomListener listener : listeners)
				listener.postAction(pivotX, pivotY, factor);
		}
	}

	/** 娄底矢量与影像底图，由图层面板的单选按钮切换 */
	public static class LayerControl {
		private MyArcGISTileLayer vectorLayer;
		private MyArcGISTileLayer imageLayer;

		public LayerControl(MapView map, Envelope extent) {
			vectorLayer = new MyArcGISTileLayer(map.getContext(), "LD_GZ_L9_L20_DLG_GDB", StaticVar.vector_service_ld,
					StaticVar.ldInitExtent, StaticVar.ldFullExtent);
			imageLayer = new MyArcGISTileLayer(map.getContext(), "LD_GZ_L9_L20_DOM_GDB", StaticVar.img_service_ld,
					StaticVar.ldInitExtent, StaticVar.ldFullExtent);
			// The vector layer starts visible and the imagery hidden, matching the checked vector
			// radio button.
			imageLayer.setVisible(false);
			map.addLayer(vectorLayer);
			map.addLayer(imageLayer);
			// The map extent comes from the argument, while both layers take
			// StaticVar.ldInitExtent and ldFullExtent.
			map.setExtent(extent);
			// The map's context must be an Activity, because the radio buttons are looked up in
			// it.
			Activity activity = (Activity) map.getContext();
			final RadioButton rbVector = (RadioButton) activity.findViewById(R.id.rb_layer_vector);
			final RadioButton rbImage = (RadioButton) activity.findViewById(R.id.rb_layer_image);
			rbVector.setChecked(true);
			// One listener serves both buttons and reads both states, so after either change each
			// layer's visibility equals its button.
			CompoundButton.OnCheckedChangeListener onCheck = new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					vectorLayer.setVisible(rbVector.isChecked());
					imageLayer.setVisible(rbImage.isChecked());
				}
			};
			rbVector.setOnCheckedChangeListener(onCheck);
			rbImage.setOnCheckedChangeListener(onCheck);
		}
	}
}
