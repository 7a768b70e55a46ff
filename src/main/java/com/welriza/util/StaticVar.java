/*
 * Holds the app-wide shared state and settings for a map app built on the ArcGIS Android map
 * classes. It holds service endpoints, map extents, lookup tables that drive the search and nearby
 * screens, and mutable static slots that other classes read and write. Nothing here sets those
 * slots, so each one stays null until another class stores a value in it. The two
 * spatial-reference getters build their objects on first use and cache them in private fields.
 */
package com.welriza.util;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.jallelin.MainActivity;
import com.jallelin.R;

import java.util.HashMap;
import java.util.Map;

public class StaticVar
{
	
	/**
	 * Stored as a double so it can be handed straight to the map's scale setting.
	 */
	public static final double SEARCH_ZOOMTO_SCALE = 50000;
	public static final String KEY_Flag = "flag";
	public static final String dbfilename = "smartld.db3";
	public static final String thematic_filename = "thematic.txt";
	/**
	 * The ld vector and image service constants are built by adding a service path to this base,
	 * so changing the host here moves both of them.
	 */
	public static final String baseurl="http://203.0.113.10:6080/arcgis/rest/services/";
	public static final String vector_service_ld=baseurl+"LD_GZ_L9_L20_DLG_GDB/MapServer";
	public static final String img_service_ld=baseurl+"LD_GZ_L9_L20_DOM_GDB/MapServer";
	public static final String vector_service_hn="http://203.0.113.20/OneMapServer/rest/services/vector_service/MapServer";	
	/**
	 * A ready-made route-solve GET request: its stops parameter holds the tokens XXXX1, YYYY1,
	 * XXXX2 and YYYY2 where each stop's coordinates go, and it asks for outSR=4490, the same code
	 * getDefaultSR uses, so returned routes share the default reference.
	 */
	public static final String NETWORK_ANALIST_HTTP_URL = 
			"http://203.0.113.20/OneMapServer/rest/services/HUNAN_ROAD/NAServer/road_analyst/solve?"+			
							"stops=%7B+%0D%0A"+
							"%22features%22++%3A+%5B%0D%0A"+
							"%7B%0D%0A"+
							"++%22geometry%22+%3A+%7B%22x%22+%3A+XXXX1%2C+%22y%22+%3AYYYY1%7D%2C%0D%0A"+
							"++%22attributes%22+%3A+%7B%22Name%22+%3A+%22%E8%B5%B7%E7%82%B9%22%2C+%22RouteName%22+%3A+%22Route+A%22%7D%0D%0A"+
							"%7D%2C%0D%0A"+
							"%7B%0D%0A"+
							"++%22geometry%22+%3A+%7B%22x%22+%3AXXXX2%2C+%22y%22+%3A+YYYY2%7D%2C%0D%0A"+
							"++%22attributes%22+%3A+%7B%22Name%22+%3A+%22%E7%BB%88%E7%82%B9%22%2C+%22RouteName%22+%3A+%22Route+A%22%7D%0D%0A"+
							"%7D%0D%0A"+
							"%5D%0D%0A"+
							"%7D&"+
						"barriers=&polylineBarriers=&polygonBarriers=&outSR=4490&ignoreInvalidLocations=true&accumulateAttributeNames=%E9%95%BF%E5%BA%A6&impedanceAttributeName=%E9%95%BF%E5%BA%A6&restrictionAttributeNames=&attributeParameterValues=&restrictUTurns=esriNFSBAllowBacktrack&useHierarchy=false&returnDirections=true&returnRoutes=true&returnStops=false&returnBarriers=false&returnPolylineBarriers=false&returnPolygonBarriers=false&directionsLanguage=&directionsStyleName=&outputLines=esriNAOutputLineTrueShape&findBestSequence=false&preserveFirstStop=true&preserveLastStop=true&useTimeWindows=false&startTime=-2209132800000&outputGeometryPrecision=&outputGeometryPrecisionUnits=esriDecimalDegrees&directionsTimeAttributeName=&directionsLengthUnits=esriNAUMeters&f=pjson";			
					
	public static String CITYNAME = "长沙市";
	/**
	 * Marker symbols cached by a string key, so the same symbol is not rebuilt; entries are never
	 * removed here.
	 */
	public static Map<String, PictureMarkerSymbol> caches = new HashMap<String, PictureMarkerSymbol>();
	/**
	 * Shared references to the live map view, the activity and the last located point; they start
	 * null.
	 */
	public static MapView main_mapview = null;
	public static Point pointLocated = null;
	public static MainActivity mainActivity = null;
	// 定义搜索链接
	public static final String SEARCH_URL_ld = 
			baseurl+"LD_UADB/MapServer/0";
	/**
	 * Points at the same layer 0 as SEARCH_URL_ld, so keyword and nearby searches query one layer.
	 */
	public static final String SEARCH_NEARBY_URL = 
					baseurl+"LD_UADB/MapServer/0";
	public static final String PHOTO_UPLOAD_URL="http://203.0.113.30:8090/uploadImageService/picItemUpload/upload";
	/**
	 * Ends with a slash, so a path segment can be appended directly, as with PHOTO_DETAIL_URL.
	 */
	public static final String PHOTO_SEARCH_URL="http://203.0.113.30:8090/uploadImageService/picItem/findByMapExent/";
	public static final String PHOTO_DETAIL_URL="http://203.0.113.30:8090/uploadImageService/picItem/";
	public static FeatureSet thematic_featureSet = null;

	public final static String[] strSearchHotKey = { 		
													"银行", "餐馆", "宾馆",
													"医院", "酒店", "公交站",
													"超市"
																				};

	/**
	 * Seven rows of eight cells each; the first cell is a bracketed category label and empty
	 * strings pad short rows to the full width.
	 */
	public final static String[][] strSearchHotTextList = {
															{"[热词]", "银行", "餐馆", "宾馆", "医院", "酒店", "公交站","超市"},
															{ "[政府]", "政府", "人大", "政协", "事业单位", "公安", "消防", "" },
															{ "[餐饮]", "中餐 ", "小吃快餐", "川菜", "西餐", "火锅","肯德基", "" },
															{ "[住宿]", "快捷酒店", "星级酒店", "青年旅社", "旅馆","招待所", "特价酒店", "" },
															{ "[娱乐]", "电影院", "KTV", "酒吧",
																	"咖啡厅", "网吧",  "", "" },
															{ "[医疗]", "医院", "药店", "诊所",
																	"专科医院", "安康医院", "", ""},
															{"[交通]", "公交站 ", "火车站", "高铁站",
																	"汽车站", "火车票", "停车场",""  }
																																};

	/**
	 * Parallel to strSearchHotTextList: seven rows by eight, so cell [r][c] colours the text at
	 * the same position; adding a word to one table needs a matching entry in the other.
	 */
	public static final  int[][] strSearchHotColorList = {
			{Color.RED, Color.BLACK, Color.BLACK, Color.BLACK, Color.RED, Color.BLACK,Color.BLACK,Color.BLACK},
			{Color.GREEN, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.RED,Color.BLACK,Color.BLACK},
			{Color.CYAN, Color.BLACK, Color.RED, Color.BLACK, Color.BLACK, Color.BLACK,Color.BLACK,Color.BLACK},
			{Color.RED, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK,Color.BLACK,Color.BLACK},
			{Color.MAGENTA, Color.BLACK, Color.BLACK, Color.BLACK, Color.RED,Color.BLACK, Color.BLACK,Color.BLACK},
			{Color.BLUE, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK,Color.RED, Color.BLACK},
			{Color.YELLOW, Color.BLACK, Color.RED, Color.BLACK, Color.BLACK, Color.BLACK,Color.BLACK, Color.BLACK} };
	
	/**
	 * Six rows of seven; element 0 is the category name and the rest are keywords, matching rows 1
	 * to 6 of strSearchHotTextList without the brackets or the last padding cell.
	 */
	public final static String[][] strNearbyTypeList = { { "政府", "政府", "人大",
			"政协", "事业单位", "公安", "消防" },
			{ "餐饮", "中餐 ", "小吃快餐", "川菜", "西餐", "火锅","肯德基" },
			{ "住宿", "快捷酒店", "星级酒店", "青年旅社", "旅馆","招待所", "特价酒店" },
			{ "娱乐", "电影院", "KTV", "酒吧", "咖啡厅", "网吧", 
					""},
			{ "医疗", "医院", "药店", "诊所", "专科医院", "安康医院", ""},
			{"交通", "公交站 ", "火车站", "高铁站", "汽车站", "火车票", "停车场"  } };
	
	/**
	 * One row per strNearbyTypeList row, in the same order, each holding two drawable ids; both
	 * tables must keep six rows.
	 */
	public static final int[][] imageNearbyTypeList = { 
			{R.drawable.scene_arrow_blue,R.drawable.main_map_drawer_icon_poi_tour_recommand},
			{R.drawable.scene_arrow_orange,R.drawable.main_map_drawer_icon_poi_scene_meishi},
			{R.drawable.scene_arrow_green,R.drawable.main_map_drawer_icon_poi_scene_jiudian},
			{R.drawable.scene_arrow_blue,R.drawable.main_map_drawer_icon_poi_scene_xiuxianyule},
			{R.drawable.scene_arrow_orange,	R.drawable.main_map_drawer_icon_poi_scene_shenghuofuwu},
			{R.drawable.scene_arrow_green,	R.drawable.main_map_drawer_icon_poi_scene_jiaotongsheshi}	};

	/**
	 * Envelope arguments are xmin, ymin, xmax, ymax.
	 */
	public static Envelope hnInitExtent = new Envelope(108.51210030213728, 28.08509929971451,
			114.52924109225266, 30.987484857299574);
	public static Envelope hnFullExtent = new Envelope(108.78560670168798 ,24.639410728722225 ,114.25573469270196,30.12914801606816);		
	
	/**
	 * The ld initial extent lies wholly inside ldFullExtent, e.g. xmin 110.495 > 109.732 and xmax
	 * 112.789 < 113.552.
	 */
	public static Envelope ldInitExtent = new Envelope(110.49538176522968, 26.94698491204467,112.78877682177041,28.49880312395547);
	public static Envelope ldFullExtent = new Envelope(109.73183227335144, 26.518518290702918, 113.55232631364865,28.927269745297206);
			
	public static Polygon EXTENT_POLYGON = null;

	/**
	 * Cache fields behind getDefaultSR and getWorkSR, kept private so callers go through the lazy
	 * getters.
	 */
	private static SpatialReference __defaultSR = null;
	private static SpatialReference __workSR = null;

	/**
	 * Creates the 4490 reference on the first call and returns that same object on every later
	 * call.
	 */
	public static SpatialReference getDefaultSR() {
		if (__defaultSR == null) {
			__defaultSR = SpatialReference.create(4490);
		}
		return __defaultSR;
	}

	/**
	 * Same lazy pattern as getDefaultSR, for code 4546.
	 */
	public static SpatialReference getWorkSR() {
		if (__workSR == null) {
			__workSR = SpatialReference.create(4546);
		}
		return __workSR;
	}
	/**
	 * Shared database handle, null until some caller opens one and stores it.
	 */
	public static SQLiteDatabase sqldb = null;
}
