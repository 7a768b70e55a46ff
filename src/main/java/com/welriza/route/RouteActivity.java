/*
 * Lets the user pick a route start and end, asks a network-analysis REST service for a route, and
 * hands the JSON back to the calling activity. The chosen points live in graphic_start and
 * graphic_end, and setRoutePointGraphic keeps each one in step with its text field. Every solve
 * path (history click, search result, route button, goto intent) ends in doNetworkAnalist or
 * executeAnalyst. The request runs on a worker thread, which stores its reply in
 * mRouteResultJSONString and posts mUpdateResults, so updateUI runs on the UI thread. Solved
 * routes are saved to the history_route table, which fills the recent-routes list.
 */
package com.welriza.route;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.welriza.util.HttpUtil;
import com.welriza.util.StaticVar;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.jallelin.R;
import com.jallelin.SearchTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finishes with result 3 both when a route is found and when a point must be searched, so the
 * caller tells them apart by the extras: "route" or a RouteDataSet bundle.
 */
public class RouteActivity extends Activity {
	public final static String VAR_SearchPointReture = "SearchPointReture";
	public final static String VAR_SeletPointReture = "SeletPointReture";
	
	private EditText et_routesearch_start;
	private EditText et_routesearch_end;
	private ImageView imagebtn_navsearch_switch;
	/**
	 * Each holds a point geometry and a display name stored under SearchTool.getDisplayName().
	 * Null means that side is not chosen, which doNetworkAnalist checks before solving.
	 */
	private Graphic graphic_start;
	private Graphic graphic_end;
	private ListView lv_route_history_list;
	
	private ProgressDialog dialog;
	
	/**
	 * Written by the worker thread in executeAnalyst with either the response body or, on failure,
	 * the exception message. updateUI reads it after the post.
	 */
	private String mRouteResultJSONString;
	/**
	 * Created while the activity is built on the UI thread, so runnables the worker posts to it
	 * run there.
	 */
	final Handler mHandler = new Handler();
	/**
	 * Shared with the history item listener. getHistoryData refills this same list, so a clicked
	 * position indexes the row the adapter shows.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
		}
	};
	
	private Exception mException = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.route_activity);
		
		list = new ArrayList<Map<String, Object>>();
		
		et_routesearch_start = (EditText) findViewById(R.id.et_routesearch_start);
		et_routesearch_end = (EditText) findViewById(R.id.et_routesearch_end);
		imagebtn_navsearch_switch = (ImageView) findViewById(R.id.imagebtn_navsearch_switch);
		imagebtn_navsearch_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The swap reads both sides before writing either. Setting the start first would
				// overwrite the values the end still needs. A missing side is passed on as a null
				// point, and its graphic is cleared, so it stays empty after the swap.
				String nameS = et_routesearch_end.getText() == null ? null : et_routesearch_end.getText().toString();
				Point pointS = graphic_end == null ? null : (Point)graphic_end.getGeometry();
				String nameE = et_routesearch_start.getText() == null ? null : et_routesearch_start.getText().toString();
				Point pointE = graphic_start == null ? null : (Point)graphic_start.getGeometry();
				
				setRoutePointGraphic(true, nameS, pointS);
				setRoutePointGraphic(false, nameE, pointE);
				if (pointS == null) graphic_start = null;
				if (pointE == null) graphic_end = null;
			}
		});
		
		et_routesearch_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0 picks the start and 1 picks the end; startSearchActivity uses it
				// as the RouteDataSet index.
				startSearchActivity("输入起点...", 0);
			}
		});
		
		et_routesearch_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearchActivity("输入终点...", 1);
			}
		});
		
		// 加载“最近搜索”历史记录列表
		lv_route_history_list = (ListView) findViewById(R.id.lv_route_history);
		initRouteHistoryListData();
		lv_route_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row carries the names and points read from the table, so a click fills both
				// sides and solves at once, going straight to executeAnalyst because both sides
				// were just set.
				Map<String,Object>map=list.get(position);
				setRoutePointGraphic(true, map.get("start").toString(), (Point)map.get("point_start"));
				setRoutePointGraphic(false, map.get("end").toString(), (Point)map.get("point_end"));
				executeAnalyst();
			}
		});
		
		// 已定位时默认以“我的位置”作为起点
		if(StaticVar.pointLocated != null)
			this.setRoutePointGraphic(true,"我的位置",StaticVar.pointLocated);
		
		//初始化界面上的值
		initValue();
	}
	
	// 设置路径起点或终点值
	private void setRoutePointGraphic(boolean isStart, String name, Point point) {
		// Builds a new Graphic with no symbol on every call, so the old one is replaced rather
		// than changed. The text field is then set from the stored attribute, which is the name
		// passed in.
		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put(SearchTool.getDisplayName(), name);
		if(isStart) {
			this.graphic_start = new Graphic(point, null, attr);
			this.et_routesearch_start.setText(
					(String)this.graphic_start.getAttributeValue(SearchTool.getDisplayName()));
		} else {
			this.graphic_end = new Graphic(point, null, attr);
			this.et_routesearch_end.setText(
					(String)this.graphic_end.getAttributeValue(SearchTool.getDisplayName()));
		}
	}
	
	//初始化
	private void initValue(){
		// A "nearby_goto" or "search_goto" flag wins over any RouteDataSet in the extras. It sets
		// the end point and solves at once, using the start chosen earlier in onCreate. With no
		// located start, graphic_start is still null here, and the solve asks for a start.
		String flag=this.getIntent().getStringExtra("flag");
		RouteDataSet rds = RouteDataSet.CreatRouteDataSet(this.getIntent().getExtras());
		if(flag!=null)
		{
			if(flag.equals("nearby_goto")||flag.equals("search_goto"))
			{
				Graphic g=(Graphic)this.getIntent().getSerializableExtra("graphic");
				this.setRoutePointGraphic(false, 
						(String)g.getAttributeValue(SearchTool.getDisplayName()), (Point)g.getGeometry());
				this.doNetworkAnalist();
			}
		}
		else if(rds!=null)
		{
			// Only filled slots are copied; a null slot leaves that side as set earlier in
			// onCreate, such as the located start.
			if(rds._RouteGraphics[0]!=null)
				setRoutePointGraphic(true, 
						(String)rds._RouteGraphics[0].getAttributeValue(SearchTool.getDisplayName()), 
						(Point)rds._RouteGraphics[0].getGeometry());
			if(rds._RouteGraphics[1]!=null)
				this.setRoutePointGraphic(false, 
						(String)rds._RouteGraphics[1].getAttributeValue(SearchTool.getDisplayName()), 
						(Point)rds._RouteGraphics[1].getGeometry());
		}
	}
	
	private void executeAnalyst(){
		// The dialog is dismissed on every exit: here when the distance check fails, otherwise in
		// updateUI.
		dialog = ProgressDialog.show(this, "", "路径计算中...", true);
		Point p1 = (Point) graphic_start.getGeometry();
		Point p2 = (Point) graphic_end.getGeometry();
		{			
			// Both points are projected from the default reference to the work reference before
			// measuring. The distance is cut to an int, so 499.9 counts as 499 and is refused,
			// while 500.2 counts as 500 and goes on.
			Point p11 = (Point)GeometryEngine.project(p1, StaticVar.getDefaultSR(), StaticVar.getWorkSR());
			Point p21 = (Point)GeometryEngine.project(p2, StaticVar.getDefaultSR(), StaticVar.getWorkSR());
			if((int)GeometryEngine.distance(p11, p21, StaticVar.getWorkSR()) < 500) {
				Toast.makeText(getApplicationContext(), "起点和终点的间距至少需要500米", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				return;
			}
		}
		Thread t = new Thread() {
			@Override
			public void run() {
				// Reads the graphics again on the worker thread; the request sends these
				// coordinates unprojected.
				Point p1 = (Point) graphic_start.getGeometry();
				Point p2 = (Point) graphic_end.getGeometry();
				String urlString = "http://203.0.113.10/OneMapServer/rest/services/HUNAN_ROAD/NAServer/road_analyst/solve?stops=%7B+%0D%0A%22features%22++%3A+%5B%0D%0A%7B%0D%0A++%22geometry%22+%3A+%7B%22x%22+%3A+XXXX1%2C+%22y%22+%3AYYYY1%7D%2C%0D%0A++%22attributes%22+%3A+%7B%22Name%22+%3A+%22%E8%B5%B7%E7%82%B9%22%2C+%22RouteName%22+%3A+%22Route+A%22%7D%0D%0A%7D%2C%0D%0A%7B%0D%0A++%22geometry%22+%3A+%7B%22x%22+%3AXXXX2%2C+%22y%22+%3A+YYYY2%7D%2C%0D%0A++%22attributes%22+%3A+%7B%22Name%22+%3A+%22%E7%BB%88%E7%82%B9%22%2C+%22RouteName%22+%3A+%22Route+A%22%7D%0D%0A%7D%0D%0A%5D%0D%0A%7D&barriers=&polylineBarriers=&polygonBarriers=&outSR=4490&ignoreInvalidLocations=true&accumulateAttributeNames=%E9%95%BF%E5%BA%A6&impedanceAttributeName=%E9%95%BF%E5%BA%A6&restrictionAttributeNames=&attributeParameterValues=&restrictUTurns=esriNFSBAllowBacktrack&useHierarchy=false&returnDirections=true&returnRoutes=true&returnStops=false&returnBarriers=false&returnPolylineBarriers=false&returnPolygonBarriers=false&directionsLanguage=&directionsStyleName=&outputLines=esriNAOutputLineTrueShape&findBestSequence=false&preserveFirstStop=true&preserveLastStop=true&useTimeWindows=false&startTime=-2209132800000&outputGeometryPrecision=&outputGeometryPrecisionUnits=esriDecimalDegrees&directionsTimeAttributeName=&directionsLengthUnits=esriNAUMeters&f=pjson";
				// Each placeholder in the query is replaced by a coordinate via String.valueOf, so
				// a start at (112.9, 28.2) puts 112.9 and 28.2 into the first stop of the stops
				// text.
				urlString = urlString.replace("XXXX1", String.valueOf(p1.getX()));
				urlString = urlString.replace("YYYY1", String.valueOf(p1.getY()));
				urlString = urlString.replace("XXXX2", String.valueOf(p2.getX()));
				urlString = urlString.replace("YYYY2", String.valueOf(p2.getY()));
				try {
					mRouteResultJSONString = HttpUtil.queryStringForGet(urlString);
				} catch (Exception e) {
					// A null message leaves mRouteResultJSONString null, which sends updateUI to
					// its first branch, the one that shows mException.
					mException = e;
					mRouteResultJSONString = e.getMessage();
				}
				
				// Updating UI must be run on the UI thread that created the view.
				mHandler.post(mUpdateResults);
			}
		};
		t.start();
	}
	
	// Updates the view after the route analysis has been done.
	// This method is called from the mUpdateResults Runnable so it runs
	// on the original UI thread.
	void updateUI() {
		dialog.dismiss();
		
		if (mRouteResultJSONString == null) {
			Toast.makeText(this, "路径查询出错：" + mException.toString(), Toast.LENGTH_LONG)
					.show();
		} else {
			// 是否有错误消息
			if(mRouteResultJSONString.contains("error") && mRouteResultJSONString.contains("code")) {
				try {
					// {"error":{"code":400,"details":["Unable to complete operation."]}}
					JSONObject jo = new JSONObject(mRouteResultJSONString);
					JSONObject error = jo.getJSONObject("error");
					JSONArray details = error.getJSONArray("details");
					Toast.makeText(this, "路径查询出错：" + details.toString(), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(this, "路径查询出错!", Toast.LENGTH_LONG).show();
				}
			}
			// 是否有网络异常
			else if(mRouteResultJSONString.equals("网络异常！")) {
				Toast.makeText(this, "路径查询出错！", Toast.LENGTH_LONG).show();
			} 
			// 返回结果
			else {
				// History is saved before finishing, while both graphics are still set. The caller
				// gets the JSON under "route" with result code 3.
				saveRouteHistory();//保存路径查询历史记录
				Bundle bundle = new Bundle();
				bundle.putString("route", mRouteResultJSONString);
				Intent intentResult = new Intent();
				intentResult.putExtras(bundle);
				setResult(3, intentResult);
				finish();
			}
		}
	}
	
	/*
	 * 
	 * 方法名称：initRouteHistoryListData 功   能：初始化路径历史列表的数据 参   数：无 返回值：无
	 */
	private void initRouteHistoryListData(){
		// Builds a new adapter over the refilled list each time; each row shows only route_text.
		SimpleAdapter searchHistoryListAdapter = new SimpleAdapter(this, getHistoryData(),
				R.layout.route_history_item, 
				new String[] { "route_text" },
				new int[] { R.id.tv_route_history_item });
		lv_route_history_list.setAdapter(searchHistoryListAdapter);
	}
	
	/*
	 * 
	 * 方法名称：getHistoryData 功   能：获取路径历史 参   数：无 返回值：查询到的路径历史信息
	 */
	private List<Map<String, Object>> getHistoryData() {
		// Clears first because this runs on every onActivityResult and after history is cleared;
		// without it, rows would repeat.
		list.clear();
		// Rows come newest first by id. Columns are read by position 1 to 6 as start name, end
		// name, start x, start y, end x and end y.
		Cursor cursor = StaticVar.sqldb.query("history_route", null, null, null,
				null, null, "id desc");
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			
			map.put("route_text", cursor.getString(1) + "-->" + cursor.getString(2));
			map.put("start", cursor.getString(1));
			map.put("end", cursor.getString(2));
			map.put("point_start", new Point(cursor.getDouble(3), cursor.getDouble(4)));
			map.put("point_end", new Point(cursor.getDouble(5), cursor.getDouble(6)));
			
			list.add(map);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Does not start a search screen itself. It finishes with result 3, and the caller opens the
	 * search. The point kept in the RouteDataSet is the one not being picked: request 0 (start)
	 * keeps the end, and request 1 (end) keeps the start. The index is the request code, and any
	 * other requestCode leaves rds null.
	 */
	private void startSearchActivity(String flag, int requestCode){
		RouteDataSet rds = null;
		if(requestCode == 0) rds = new RouteDataSet(0, this.graphic_end);
		if(requestCode == 1) rds = new RouteDataSet(1, this.graphic_start);
		// The type is always unkonw here. No search data was added, so toBundle writes the object
		// with haveExtraSearchData false.
		rds.setType(RouteDataSet.FitchPonType.unkonw);
		Bundle bundle = rds.toBundle();

		Intent intentResult = new Intent();
		intentResult.putExtras(bundle);
		setResult(3, intentResult);
		finish();
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Reloads history before any check, so this runs even when data or its extras are null.
		initRouteHistoryListData();
        if (data == null)
        	return; 
        
        Bundle bundle = data.getExtras();
        if (bundle == null) 
        	return; 
        
        // Code 0 sets the start and 1 sets the end, each from the display-name and "point" extras.
        // A solve starts only when both sides are set, and any exception in these steps is
        // ignored.
        switch (resultCode) { 
        case 0: 
        	try {
        		this.setRoutePointGraphic(true, (String)bundle.get(SearchTool.getDisplayName()), (Point)bundle.get("point"));
	        	if(this.graphic_start != null && this.graphic_end != null) {
	           		this.doNetworkAnalist();
	        	}
        	}catch(Exception e) {}
        	break;
        case 1: 
        	try {
        		this.setRoutePointGraphic(false, (String)bundle.get(SearchTool.getDisplayName()), (Point)bundle.get("point"));
	        	if(this.graphic_start != null && this.graphic_end != null) {
	           		this.doNetworkAnalist();
	        	}
        	}catch(Exception e) {}
        break; 
        case 2: 
        	Toast.makeText(this, "路径查询出错!", Toast.LENGTH_LONG).show();
        	break;
        } 
    }
	
	/**
	 * Solves through doNetworkAnalist, so a missing side gives a prompt instead of a solve.
	 */
	public void onRouteSearchClick(View v) {
		this.doNetworkAnalist();
	}

	 
	/**
	 * Checks the start before the end, so with both missing only the start prompt shows.
	 */
	private void doNetworkAnalist() {
		if(graphic_start==null){
			Toast.makeText(this, "请输入起点！", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(graphic_end==null){
			Toast.makeText(this, "请输入终点！", Toast.LENGTH_SHORT).show();
			return;
		}
		this.executeAnalyst();
	}
	
	private void saveRouteHistory(){
		// The trimmed names from the text fields are the duplicate key; the coordinates come from
		// the graphics.
		String start = et_routesearch_start.getText().toString().trim();
		String end = et_routesearch_end.getText().toString().trim();
		
		// A pair already stored is not inserted again, so repeated solves of the same names keep
		// one row with the first points saved.
		if (!isSearchTextExist(start, end)) {
			// 往数据库插入数据
			ContentValues cv = new ContentValues();
			cv.put("start", start);
			cv.put("end", end);
			cv.put("start_x", ((Point)graphic_start.getGeometry()).getX());
			cv.put("start_y", ((Point)graphic_start.getGeometry()).getY());
			cv.put("end_x", ((Point)graphic_end.getGeometry()).getX());
			cv.put("end_y", ((Point)graphic_end.getGeometry()).getY());
			
			StaticVar.sqldb.insert("history_route", null, cv);
		}
	}
	
	/**
	 * 判断数据库中是否存在某路径历史记录
	 * @param start
	 * @param end
	 * @return
	 */
	private Boolean isSearchTextExist(String start,String end) {
		// Any query failure yields false, so saveRouteHistory then inserts.
		String sql = "select * from history_route where start=? and end=?";
		Boolean b;
		try{
			Cursor cursor = StaticVar.sqldb.rawQuery(sql, new String[]{start,end});
			b=cursor.moveToNext();
			cursor.close();
		}catch(Exception e){
			b=false;
		}
		return b;
	}
	
	public void onClearHistoryRouteClick(View v)
	{
		// Deletes every row, then reloads, leaving an empty list.
		StaticVar.sqldb.delete("history_route", null, null);
		initRouteHistoryListData();
	}
	
	public void onRouteBackClick(View v) {
		// Finishes with result 0 and no intent, unlike the result 3 used for routes and searches.
		this.setResult(0, null);
		finish();
	}
	
	/**
	 * Passes the fixed route point and any paged search state through a Bundle. Index
	 * _FitchPointIndex is the point being picked, and the other slot of the 2-element array holds
	 * the fixed point.
	 */
	public static class RouteDataSet implements Serializable {
		 
		public static enum FitchPonType { search, pickup, locate, unkonw, }//途经点类型
		
		private final static String KEY_RouteDataSet = "KEY_RouteDataSet";
		private static final long serialVersionUID = 1L;
		/**
		 * Slot of the point being picked; startSearchActivity passes 0 or 1.
		 */
		private int _FitchPointIndex = 0;
		private Graphic[] _RouteGraphics = new Graphic[2];
		private FitchPonType _type;
		
		/**
		 * Set only by the long putSearchResult or by CreatRouteDataSet. When true, toBundle also
		 * writes the paging fields under their own keys.
		 */
		private boolean _haveExtraSearchData = false;
		private int _iTotalPage;
		private int _currentPage;
		private String _keyword;
		private Serializable _featureIdSet;
		private Serializable _currentfeatureSet;
		private int _curentFoucsGraphicIndex;
		
		public FitchPonType getFitchPonType() { return _type; }
		public void setType(FitchPonType type) { _type = type; }
		
		private RouteDataSet(int fitchPointIndex, Graphic otherGraphic) {
			_FitchPointIndex = fitchPointIndex;
			// Puts the other graphic in the opposite slot: index 0 gives (0+1)%2 = 1, and index 1
			// gives (1+1)%2 = 0.
			_RouteGraphics[(fitchPointIndex+1)%_RouteGraphics.length] = otherGraphic;
		}
		
		public void setFitchPointGraphic(Graphic graphic) {
			_RouteGraphics[_FitchPointIndex] = graphic;
		}
		
		public int getFitchPointIndex() {
			return _FitchPointIndex;
		}
		
		/**
		 * Uses the same slot arithmetic as the constructor and returns the fixed point.
		 */
		public Graphic getNextPointNotFitch()
		{
			return _RouteGraphics[(_FitchPointIndex+1)%_RouteGraphics.length];
		}
		
		/**
		 * Changes only the focus index and leaves _haveExtraSearchData as it is, so toBundle
		 * writes the index only if the long overload was called earlier.
		 */
		public void putSearchResult(int curentFoucsGraphicIndex)
		{
			_curentFoucsGraphicIndex = curentFoucsGraphicIndex;
		}
		
		public void putSearchResult(int iTotalPage, int currentPage, 
				String keyword, Serializable featureIdSet,
				String keyCurrentpgefeaturesets, Serializable currentfeatureSet,
				int curentFoucsGraphicIndex)
		{
			_haveExtraSearchData = true;
			_iTotalPage = iTotalPage;
			_currentPage = currentPage;
			_keyword = keyword;
			_featureIdSet = featureIdSet;
			_currentfeatureSet = currentfeatureSet;
            _curentFoucsGraphicIndex = curentFoucsGraphicIndex;
		}
		
		/**
		 * Clears only the two feature sets; the page counts, keyword and focus index stay.
		 */
		public void ClearSearchResult()
		{
			_featureIdSet = null;
			_currentfeatureSet = null;
		}
		
		public Bundle toBundle()
		{
			Bundle bundle = new Bundle();
			
			if(_haveExtraSearchData)
			{
				bundle.putInt("totalpage", _iTotalPage);
				bundle.putInt("currentpage", _currentPage);
				bundle.putString("keyword", _keyword);
				bundle.putSerializable(SearchTool.KEY_OIDSET, _featureIdSet);
				bundle.putSerializable(SearchTool.KEY_CurrentPgeFeatureSets, _currentfeatureSet);
				bundle.putInt(SearchTool.KEY_CurrentFoucesGraphicIndex, _curentFoucsGraphicIndex);
				
				// The two sets are already in the bundle under their own keys. They are set to
				// null around storing this object and restored afterward, so this object still
				// holds them when toBundle returns.
				Serializable featureIdSet = _featureIdSet;
				Serializable currentfeatureSet = _currentfeatureSet;
				this.ClearSearchResult();
				bundle.putSerializable(KEY_RouteDataSet, this);
				_featureIdSet = featureIdSet;
				_currentfeatureSet = currentfeatureSet;
			}
			else
				bundle.putSerializable(KEY_RouteDataSet, this);
			// Written in both branches so CreatRouteDataSet knows whether to read the paging keys.
			bundle.putBoolean("haveExtraSearchData", _haveExtraSearchData);
			return bundle;
		}
		
		public static RouteDataSet CreatRouteDataSet(Bundle bundle)
		{
			if(bundle == null) return null;
			
			// The object is read back from the key toBundle wrote. When the flag is true, the
			// paging fields, including both sets, are refilled from their own keys, and each
			// missing int defaults to 0.
			RouteDataSet rds = (RouteDataSet)bundle.getSerializable(KEY_RouteDataSet);
			
			if(bundle.getBoolean("haveExtraSearchData", false))
			{
				rds._haveExtraSearchData = true;
				rds._iTotalPage = bundle.getInt("totalpage", 0);
				rds._currentPage = bundle.getInt("currentpage", 0);
				rds._keyword = bundle.getString("keyword");
				rds._featureIdSet = bundle.getSerializable(SearchTool.KEY_OIDSET);
				rds._currentfeatureSet = bundle.getSerializable(SearchTool.KEY_CurrentPgeFeatureSets);
				rds._curentFoucsGraphicIndex = bundle.getInt(SearchTool.KEY_CurrentFoucesGraphicIndex, 0);
			}
			
			return rds;
		}
		
		public void setCurrentPgeFeatureSet(Serializable currentPgeFeatureSet) {
			this._currentfeatureSet = currentPgeFeatureSet;
		}
	}
}
