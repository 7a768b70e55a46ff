/*
 * Runs keyword, category and area queries against one ArcGIS map-service layer on an AsyncTask and
 * passes the results to a caller's listener. A search returns either only object IDs, wrapped in
 * FeatureIDSet, or full features converted into a FeatureSet. In that FeatureSet each graphic's
 * name carries a running number and, when a located point exists, a distance label. An ID result
 * can then be paged with the FeatureIDSet overload, which queries SEARCH_PAGE_COUNT IDs at a time
 * and keeps the page's start index so numbering continues across pages. One isBusy flag admits a
 * single query at a time: the entry methods refuse while it is set, and onCallback or onError
 * clear it. Static helpers build a metre buffer around a point and hold the chosen search radius.
 */
package com.jallelin;

import android.os.AsyncTask;

import com.welriza.nearby.NearByStatics;
import com.welriza.util.StaticVar;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Unit;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.query.QueryParameters;
import com.esri.core.tasks.query.QueryTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class SearchTool implements CallbackListener<FeatureResult> {
	/**
	 * Page size shared by the paged query and getTotalPage.
	 */
	public final static int SEARCH_PAGE_COUNT = 10;

	public final static String KEY_OIDSET = "KEYOIDSET";
	public final static String KEY_CurrentPgeFeatureSets = "CurrentPgeFeatureSets";
	public final static String KEY_CurrentFoucesGraphicIndex = "CurrentFoucesGraphicIndex";
	public final static String KEY_GraphicIndexInGraphicAttr = "GraphicIndex";

	/** sql查询中统计查询距离字段名 **/
	public static String getDistName() {
		// Attribute key under which ConvertFeatureResult2FeatureSet stores the distance label of
		// each graphic.
		return "length";
	}

	/**
	 * 查询所用字段
	 */
	public static String[] QueryOutFields = new String[] { "ObjectID", "NAME",
			"ZIPCODE", "ADDRESS", "TEL", "NOTE" };
	/**
	 * Only the ID field is requested when doSearch runs in IDonly mode, since FeatureIDSet reads
	 * nothing else.
	 */
	public static String[] QueryOutOIDFields = new String[] { "ObjectID" };

	public static String getDisplayName() {
		// Index 1 of QueryOutFields is "NAME", the field the keyword WHERE clause matches and the
		// one rewritten with a number prefix.
		return QueryOutFields[1];
	}

	public static String getAddrName() {
		return QueryOutFields[3];
	}

	/**
	 * Set by each search entry method before a query starts; only onCallback and onError clear it
	 * again.
	 */
	private boolean isBusy = false;

	public boolean isBusy() {
		return isBusy;
	}

	public SearchTool() {

	}

	/**
	 * 进行查询，结果返回FeatureIDSet
	 * 
	 * @param keyWord
	 *            查询关键字
	 * @param ClassCode
	 *            查询分类
	 * @param queryGeometry
	 *            查询区域geometry
	 * @param onFinish
	 *            查询结果回调函数
	 */
	public boolean doSearchForFeatureIDSet(String keyWord,
			NearByStatics.ClassItem ClassCode, Geometry queryGeometry,
			ObjectIDsCallbackListener onFinish) {
		// Returns false and leaves both listeners unchanged when a query is already running.
		boolean ret = true;
		if (isBusy)
			ret = false;
		else {
			isBusy = true;
			_onOIDFinish = onFinish;
			// Clearing the feature listener makes onCallback and onError route to _onOIDFinish,
			// because they test _onFeatureFinish first.
			_onFeatureFinish=null;
			doSearch(keyWord, ClassCode, queryGeometry, true);
		}
		return ret;
	}

	/**
	 * 进行查询，结果返回FeatureSet
	 * 
	 * @param keyWord
	 *            查询关键字
	 * @param ClassCode
	 *            查询分类
	 * @param queryGeometry
	 *            查询区域geometry
	 * @param onFinish
	 *            查询结果回调函数
	 */
	public boolean doSearchForFeatures(String keyWord,
			NearByStatics.ClassItem ClassCode, Geometry queryGeometry,
			FeaturesQueryCallbackListener onFinish) {
		boolean ret = false;
		if (!isBusy) {
			isBusy = true;
			ret = true;
			_onFeatureFinish = onFinish;
			_onOIDFinish=null;
			// Keyword results are numbered from 1 because the start index is reset to 0 here.
			_FeatureQueryStartIndex = 0;
			doSearch(keyWord, ClassCode, queryGeometry, false);
		}
		return ret;
	}

	private void doSearch(String keyWord, NearByStatics.ClassItem ClassCode,
			Geometry queryGeometry, boolean IDonly) {
		// Query Parameter
		QueryParameters query = new QueryParameters();
		query.setReturnGeometry(true);
		// 查询条件的WHERE子句定义：KEY+分类+形状匹配
		String where = null;
		// For example, keyword Joe's gives NAME like '%Joe''s%'. With both keyword and class null,
		// where stays null and only the geometry limits the query.
		if (keyWord != null)// KEY匹配，单引号转义
			where = "NAME like '%" + keyWord.replace("'", "''") + "%'";
		if (ClassCode != null) {// 分类匹配
			if (where != null)
				where += " and ";
			else
				where = "";
			where += ClassCode.getCodeWhere("CLASID");
		}

		query.setWhere(where);
		query.setGeometry(queryGeometry);
		if (IDonly) {
			query.setReturnGeometry(false);
			query.setOutFields(QueryOutOIDFields);
		} else {
			query.setReturnGeometry(true);
			query.setOutFields(QueryOutFields);
		}
		// Query Task
		String strurl = "http://203.0.113.8:6080/arcgis/rest/services/LD_UADB/MapServer/0";
		QueryTask queryTsk = new QueryTask(strurl);
		// Passing this makes the task's onPostExecute call onCallback or onError of this object.
		AsyncQueryTask asyncquery = new AsyncQueryTask(queryTsk, query, this);
		asyncquery.execute();
	}

	/**
	 * A new search sets exactly one of these two listeners, and the result handlers pick the
	 * feature listener when it is non-null.
	 */
	private FeaturesQueryCallbackListener _onFeatureFinish;
	private ObjectIDsCallbackListener _onOIDFinish;

	public static class FeatureIDSet implements Serializable {
		private static final long serialVersionUID = 1L;
		private long[] _featureID;

		/** 从FeatureResult创建featureID集 **/
		public FeatureIDSet(FeatureResult featureResult) {
			// The array is sized by featureCount and trimmed afterwards. For example, a count of 5
			// with only 4 Feature elements copies the 4 IDs into a new array of length 4.
			_featureID = new long[(int) featureResult.featureCount()];
			int i = 0;
			for (Object element : featureResult) {
				if (element instanceof Feature) {
					Feature feature = (Feature) element;
					_featureID[i++] = feature.getId();
				}
			}
			if (_featureID.length > i) {
				long[] tmp = _featureID;
				_featureID = new long[i];
				for (int k = 0; k < i; k++)
					_featureID[k] = tmp[k];
			}
		}

		public long[] getIDs() {
			return _featureID;
		}
	}

	/** featureResult转为featureset **/
	public static FeatureSet ConvertFeatureResult2FeatureSet(
			FeatureResult featresults, int StartIndex) {
		// A null result yields null instead of an empty set.
		if (featresults != null) {
			FeatureSet fset = new FeatureSet();
			fset.setFields(featresults.getFields());

			ArrayList<Graphic> fstmp = new ArrayList<Graphic>(
					(int) featresults.featureCount());

			Graphic newGraphic = null;
			Geometry defPoint = null;
			// The located point is projected once, outside the loop, and reused for every
			// feature's distance.
			if (StaticVar.pointLocated != null)
				defPoint = GeometryEngine.project(StaticVar.pointLocated,
						StaticVar.getDefaultSR(), StaticVar.getWorkSR());

			// Numbering starts at StartIndex. On a page that starts at 20, the first name becomes
			// "21.<name>" and its GraphicIndex attribute is 20.
			int index = StartIndex;
			for (Object element : featresults) {
				if (element instanceof Feature) {
					Feature feature = (Feature) element;
					// convert name atribute
					Map<String, Object> attr = new HashMap<String, Object>(
							feature.getAttributes());
					String name = String.valueOf(feature
							.getAttributeValue(getDisplayName()));
					name = (index + 1) + "." + name;
					attr.put(KEY_GraphicIndexInGraphicAttr, index);
					attr.put(getDisplayName(), name);
					// add length
					if (StaticVar.pointLocated != null) {
						Geometry geotmp = GeometryEngine.project(
								feature.getGeometry(),
								StaticVar.getDefaultSR(),
								StaticVar.getWorkSR());
						// The distance is truncated to whole metres. Above 5000 it is shown in
						// whole kilometres, also truncated, so 7850 gives 7公里, while 5000 stays
						// 5000米.
						int dist = (int) GeometryEngine.distance(defPoint,
								geotmp, StaticVar.getWorkSR());
						if (dist > 5000)
							attr.put(getDistName(), (int) (dist / 1000) + "公里");
						else
							attr.put(getDistName(), dist + "米");
					}
					// The new graphic keeps the feature's original, unprojected geometry; the
					// projection is used only for the distance.
					newGraphic = new Graphic(feature.getGeometry(),
							feature.getSymbol(), attr);
					fstmp.add(newGraphic);
					index++;
				}
			}
			fset.setGraphics(fstmp.toArray(new Graphic[0]));
			return fset;
		}
		return null;
	}

	/** 查询回调函数 **/
	public void onCallback(FeatureResult results) {
		// The flag is cleared before the listener runs, so the listener can start the next query
		// at once.
		isBusy = false;
		if (_onFeatureFinish != null) {
			_onFeatureFinish.onCallback(ConvertFeatureResult2FeatureSet(results,
					_FeatureQueryStartIndex));
		} else {
			_onOIDFinish.onCallback(new FeatureIDSet(results));
		}
	}

	/** 查询错误信息 **/
	public void onError(Throwable error) {
		isBusy = false;
		if (_onFeatureFinish != null) {
			_onFeatureFinish.onError(error);
		} else
			_onOIDFinish.onError(error);
	}

	/** 内部类：ASYNC查询实现 **/
	private class AsyncQueryTask extends
			AsyncTask<String, Void, FeatureResult> {
		/**
		 * Holds one query and its listener. doInBackground runs the request off the UI thread, and
		 * onPostExecute reports the result back on it.
		 */
		private QueryTask _queryTsk;
		private QueryParameters _query;
		private CallbackListener<FeatureResult> _onSync;
		private Exception _err;

		public AsyncQueryTask(QueryTask taskToDo, QueryParameters query,
				CallbackListener<FeatureResult> onComplete) {
			super();
			_queryTsk = taskToDo;
			_query = query;
			_onSync = onComplete;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected FeatureResult doInBackground(String... params) {
			FeatureResult results = null;
			try {
				results = _queryTsk.execute(_query);
			} catch (Exception e) {
				// The exception is kept for onPostExecute, which only sees the null result.
				_err = e;
				return null;
			}
			return results;
		}

		@Override
		protected void onPostExecute(FeatureResult result) {
			// A null result is reported through onError with the stored exception, whether execute
			// threw or returned null.
			if (result == null)
				_onSync.onError(_err);
			else
				_onSync.onCallback(result);
		}
	}

	/** callback function:featureSet Query **/
	public interface FeaturesQueryCallbackListener {
		void onCallback(FeatureSet featObject);

		void onError(Throwable ex);
	}

	/** callback function:objectID Query **/
	public interface ObjectIDsCallbackListener {
		void onCallback(FeatureIDSet featObject);

		void onError(Throwable ex);
	}

	// *******************************************************************************************************////
	// Create QueryBuff
	/** 创建Features查询的buff区域 **/
	public static Geometry CreatQueryBuff(Point point, double searchRadius) {
		// 建立查询区域buff
		Unit unit = Unit.create(9001);// 9001：单位为米
		Geometry buff = null;
		// The point is projected to the work reference, buffered there by a radius in metres, and
		// projected back, so the buffer uses the same reference as the input point.
		Point geolocLst = (Point) GeometryEngine.project(point,
				StaticVar.getDefaultSR(), StaticVar.getWorkSR());
		buff = GeometryEngine.buffer(geolocLst, StaticVar.getWorkSR(),
				searchRadius, unit);// 投影变化--利用平面坐标系统计算半径
		buff = GeometryEngine.project(buff, StaticVar.getWorkSR(),
				StaticVar.getDefaultSR());
		return buff;
	}

	// *******************************************************************************************************////
	// page
	private int _FeatureQueryStartIndex = 0;

	/** 查询空间 Query method With Pages **/
	public boolean doSearchForFeatures(FeatureIDSet oidset, int currentPage,
			FeaturesQueryCallbackListener onFinish) {
		boolean ret = false;
		// Like the keyword searches, this overload sets isBusy; it leaves _onOIDFinish as it was.
		if (!isBusy) {
			// Like the keyword searches, this overload refuses while a query is running and
			// returns false.
			isBusy = true;
			ret = true;
			_onFeatureFinish = onFinish;
			QueryParameters query = new QueryParameters();
			query.setOutFields(QueryOutFields);
			query.setReturnGeometry(true);

			{// add page index
				long oids[] = oidset.getIDs();
				int number = oids.length;
				// Pages start at 1. With 23 IDs, page 3 gives start 20, and 20 + 10 > 23 so count
				// is 3. Page 4 gives start 30 > 22, so count is 0 and an empty ID list is queried.
				int start = (currentPage - 1) * SEARCH_PAGE_COUNT;
				int count = 0;
				if (start > number - 1)
					count = 0;
				else if (start + SEARCH_PAGE_COUNT > number)
					count = number - start;
				else
					count = SEARCH_PAGE_COUNT;
				long[] pgeoids = new long[count];
				for (int i = start, j = 0; j != count; i++, j++) {
					pgeoids[j] = oids[i];
				}
				query.setObjectIds(pgeoids);

				// Query Task
				String strurl = "http://203.0.113.8:6080/arcgis/rest/services/LD_UADB/MapServer/0";
				QueryTask queryTsk = new QueryTask(strurl);
				// Kept so ConvertFeatureResult2FeatureSet continues numbering from this page's
				// first item.
				_FeatureQueryStartIndex = start;
				AsyncQueryTask asyncquery = new AsyncQueryTask(queryTsk, query,
						this);
				asyncquery.execute();
			}
		}
		return ret;
	}

	/** 获取featureset的总页数 **/
	public static int getTotalPage(int totalCount) {
		// The total count is rounded up to whole pages: 23 gives ceil(2.3) = 3, and 0 gives 0.
		int cnt = (int) Math.ceil(totalCount / (double) SEARCH_PAGE_COUNT);
		return cnt;
	}

	// *******************************************************************************************************////
	// searchRadio
	/*** 搜索半径和半径文字 ***/
	private static String[] _searchRadioStrs = { "附近500米", "附近1公里", "附近2公里",
			"附近5公里", "附近10公里" };

	public static String[] getSearchRadioStrs() {
		return _searchRadioStrs;
	}

	/**
	 * Radii in metres, matched by index to _searchRadioStrs.
	 */
	private static double[] _searchRadios = { 500, 1000, 2000, 5000, 10000 };

	/**
	 * Static, so the radius choice is shared by every caller. The default index 3 selects 5000.
	 */
	private static int _searchRadioIndex = 3;

	/**
	 * Needs an exact match with one of the label strings; any other string leaves the current
	 * index unchanged.
	 */
	public static void SetCurrentSearchRadio(String str) {
		for (int i = 0; i < _searchRadioStrs.length; i++) {
			if (_searchRadioStrs[i].equals(str)) {
				_searchRadioIndex = i;
			}
		}
	}

	public static int getCurrentSearchRadioIndex() {
		return _searchRadioIndex;
	}

	public static double getCurrentSearchRadio() {
		return _searchRadios[_searchRadioIndex];
	}

	// *******************************************************************************************************////
}
