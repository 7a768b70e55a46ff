/*
 * A map screen for picking a route start or end point by tapping. onCreate sets up the map
 * listeners, the layer panel control and location, then reads the caller's flag and any existing
 * point, and builds the callout. initValue must run before iniCallout because the callout text
 * uses the flag. A tap shows the callout at the tapped map point; clicking its text saves the map
 * extent to StaticVar.EXTENT_POLYGON and returns the callout's coordinates with result code 0. The
 * first location fix centers the map and is stored in StaticVar.pointLocated, which
 * RouteSearchActivity's my-location button reads.
 */
package com.welriza.route;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welriza.util.GPSUtil;
import com.welriza.util.StaticVar;
import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.jallelin.MainActivity;
import com.jallelin.R;
import com.jallelin.SearchTool;

/**
 * 该页面是路径规划，起点和终点在地图上的选取界面。
 * 当用户在主界面的路径规划起点（或终点）按钮上点击，进入此界面，进行起点或终点选择。
 * 这个页面显示的地图和主页面一样。在此页面，用户通过单击地图任何位置，将单击坐标点加入回调函数，传回主界面的起点（或终点）
 */
public class RouteSelectActivity extends Activity {
	//地图图层控制
	private MainActivity.LayerControl _LayerControl;
	//地图图层面板打开/关闭按钮
	private ImageButton map_layers_open_button;
	private ImageButton map_layers_cancel_button;
	//地图图层面板
	private RelativeLayout relativeLayout_maplayer;
	//地图控件
	private MapView mMapView;
	//callout
	private Callout callout;
	//是否已处理过定位结果
	private boolean locationChanged = false;
	//定位管理器
	private LocationDisplayManager lDisplayManager = null;
	//起点或终点标识符
	private String sStartOrEndFlag;
	//callout 显示的视图
	private View vCalloutView;
	//点图层。
	private GraphicsLayer pointGraphicsLayer;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_select_activity);
		
		//初始化 地图图层编辑（选择）界面变量，以及其按钮
		map_layers_open_button = (ImageButton) findViewById(R.id.map_layers_open_button);
		map_layers_cancel_button = (ImageButton) findViewById(R.id.map_layers_cancel_button);
		relativeLayout_maplayer = (RelativeLayout) findViewById(R.id.rl_layer);
		//初始化地图控件
		mMapView = (MapView) findViewById(R.id.map_map);

		//地图状态变化监听，如果是地图初始化完成，则开始定位
		mMapView.setOnStatusChangedListener(new OnStatusChangedListener() {
			private static final long serialVersionUID = 1L;
			// Calls iniLocate once the map reports INITIALIZED, in addition to the direct call
			// later in onCreate.
			public void onStatusChanged(Object source, STATUS status) {
				//如果地图是初始化完毕，则开始定位
				if (source == mMapView
						&& status == OnStatusChangedListener.STATUS.INITIALIZED) {
					iniLocate();
				}
			}
		});
		
		//地图状态改变监听器，替换上面的监听器，不做任何处理
		mMapView.setOnStatusChangedListener(new OnStatusChangedListener() {
			private static final long serialVersionUID = 1L;

			public void onStatusChanged(Object source, STATUS status) {
				if (source == mMapView
						&& status == OnStatusChangedListener.STATUS.LAYER_LOADED) {
				}
			}
		});
		
		//地图上单击事件，取得单击处的地图坐标，并在该处显示 callout
		mMapView.setOnSingleTapListener(new OnSingleTapListener() {
			private static final long serialVersionUID = 1L;// 序列化Id
			// The same inflated view is reused on every tap, so the callout simply moves to the
			// latest tap; the point returned is read from the callout when its text is clicked.
			public void onSingleTap(final float x, final float y) {
				// 获取单击地图的坐标
				Point selectPoint = mMapView.toMapPoint(x, y);
				// 在该点显示 callout
				callout.show(selectPoint, vCalloutView);
			}
		});

		// 初始化地图开关面板
		_LayerControl = new MainActivity.LayerControl(mMapView,StaticVar.ldInitExtent);
		// 定位自己位置
		iniLocate();
		//初始化业务变量
		initValue();
		//初始化 callout
		iniCallout();
	}

  
	//初始化业务变量，
    private void initValue() {
		Intent intent=getIntent();
		Bundle bundle = intent.getExtras();
		// RouteSearchActivity.onSelectPointFromMap sends 起点 or 终点 under this key.
		sStartOrEndFlag = bundle.getString("flag");
		// The point already chosen, if any; without one, no marker layer is added.
		Point pointFromMain = (Point)bundle.get("point");
		//如果不为空，则将显示，用户上次传回的值
		if(pointFromMain!=null){
			pointGraphicsLayer = new GraphicsLayer();
			PictureMarkerSymbol pms = null;
			// The icon is the opposite of the flag: when picking the end, the received point is
			// drawn with the start icon, and when picking the start it gets the end icon.
			if (sStartOrEndFlag.equals("终点")) {
				 pms = new PictureMarkerSymbol(mMapView.getContext(),
						 getResources().getDrawable(R.drawable.icon_route_start));
			} else {
				 pms = new PictureMarkerSymbol(mMapView.getContext(),
						 getResources().getDrawable(R.drawable.icon_route_end));
			}
			Graphic graphic = new Graphic(pointFromMain,pms);
			pointGraphicsLayer.addGraphics(new Graphic[]{graphic});
			mMapView.addLayer(pointGraphicsLayer);
		}
		
	}
    
	//初始化地图上的点击坐标：
	private void iniCallout() {
		// Inflated once with no parent; later taps only move the callout.
		vCalloutView = LayoutInflater.from(this).inflate(R.layout.route_select_callout, null);
		callout = mMapView.getCallout();
		//设置 callout 样式
		callout.setStyle(R.xml.route_select_calloutstyle);
		TextView tv_route_select_callout = (TextView)vCalloutView.findViewById(R.id.tv_route_select_callout);
		//给callout 装入默认文字
		tv_route_select_callout.setText("点击选择该点为" + sStartOrEndFlag);
		//给callout 注册监听，返回上一个界面，并将选取的坐标点。和地图点功该主界面，以驱动执行路径规划
		tv_route_select_callout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current extent is stored in a static field before returning, for code
				// outside this screen to reuse.
				StaticVar.EXTENT_POLYGON = mMapView.getExtent();
				Intent intent=new Intent();
				// A new Point is built from the callout's coordinates, so the result holds the
				// last tapped position.
				intent.putExtra("point", new Point(callout.getCoordinates().getX(), callout.getCoordinates().getY()));
				// A tapped point has no feature name, so a fixed label is returned under the
				// display-name key.
				intent.putExtra(SearchTool.getDisplayName(), "地图上的点");
				setResult(0, intent);
				finish();
			}
		});
	}
	
	/**
	 * 地图图层编辑按钮，当地图图层编辑按钮点击了，则显示地图图层编辑
	 * 
	 * @param v
	 */
	public void onMapLayerOpen(View v) {
		map_layers_cancel_button.setVisibility(View.VISIBLE);
		map_layers_open_button.setVisibility(View.INVISIBLE);
		// The layer panel is shown while the open button is swapped for the cancel button;
		// onMapLayerCancel reverses all three.
		relativeLayout_maplayer.setVisibility(View.VISIBLE);
	}

	/**
	 * 地图图层取消按钮，当地图图层取消按钮点击了，则取消地图图层编辑
	 * 
	 * @param v
	 */
	public void onMapLayerCancel(View v) {
		map_layers_cancel_button.setVisibility(View.INVISIBLE);
		map_layers_open_button.setVisibility(View.VISIBLE);
		relativeLayout_maplayer.setVisibility(View.INVISIBLE);
	}

	/** 下放+按钮，在地图放大一个等级
	 * @param v
	 */
	public void onZoominClick(View v) {
		mMapView.zoomin();
	}
	
	/** 下放-按钮，在地图放小一个等级
	 * @param v
	 */
	public void onZoomoutClick(View v) {
		mMapView.zoomout();
	}

	//定位(GPS)点击按钮，GPS定位，并显示
	public void onLocateClick(View v) {
		if (GPSUtil.isOPen(this)) {
			// Clearing the flag lets the next fix center the map again; without it, only the first
			// fix after iniLocate would recenter.
			locationChanged = false;
			lDisplayManager.start();
		} else {
			Toast.makeText(this, "GPS没有打开！", Toast.LENGTH_LONG).show();
			GPSUtil.openGPS(this);
		}
	}
    
	/**
	 * 返回键点击
	 * @param v
	 */
	public void onRouteSelectBackClick(View v) {
		// Result code 20 with no data tells the caller the selection was abandoned.
		setResult(20, null);
		finish();
	}

	//离开界面时停止定位
	@Override
	protected void onDestroy() {
		// lDisplayManager is set by iniLocate during onCreate, so it is present here.
		lDisplayManager.stop();
		super.onDestroy();
	}
	
	
	//定位
	private void iniLocate() {
		// Only configures the manager and its listener; start() is called from onLocateClick.
		lDisplayManager = mMapView.getLocationDisplayManager();
		lDisplayManager.setShowPings(true);
		//关闭自动平移
		lDisplayManager.setAutoPanMode(LocationDisplayManager.AutoPanMode.OFF);
		
		//gps定位监听，只在第一次取得位置时将地图居中到该位置
		lDisplayManager.setLocationListener(new LocationListener() {
			public void onLocationChanged(Location loc) {
				// Only the first fix after a reset recenters the map and updates the shared
				// location; later fixes are ignored.
				if (!locationChanged) {
					locationChanged = true;
					double locy = loc.getLatitude();
					double locx = loc.getLongitude();

					// Built as x = longitude and y = latitude, in degrees as the Location reports
					// them.
					Point wgspoint = new Point(locx, locy);
					mMapView.centerAt(wgspoint, true);
					// Shared with RouteSearchActivity.onUseMyLocate through this static field.
					StaticVar.pointLocated = wgspoint;
				}
			}

			public void onProviderDisabled(String provider) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

		});
	}

}
