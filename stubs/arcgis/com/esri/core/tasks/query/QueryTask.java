/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: a feature query sent to <url>/query by the ArcGIS REST API. */
package com.esri.core.tasks.query;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.internal.io.handler.a;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryTask {
	private final String url;

	public QueryTask(String url) {
		this.url = url;
	}

	public FeatureResult execute(QueryParameters query) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("where", query.getWhere() == null ? "" : query.getWhere());
		if (query.getGeometry() != null) {
			// Unlike the SDK, which sends any geometry type, this stub casts the geometry to
			// MultiPath and always sends it as one polygon ring.
			params.put("geometry", ringsJson((MultiPath) query.getGeometry()));
			params.put("geometryType", "esriGeometryPolygon");
			params.put("spatialRel", "esriSpatialRelIntersects");
		}
		if (query.getObjectIds() != null) {
			StringBuilder ids = new StringBuilder();
			for (long id : query.getObjectIds())
				ids.append(ids.length() == 0 ? "" : ",").append(id);
			params.put("objectIds", ids.toString());
		}
		params.put("outFields", query.getOutFields() == null ? "*" : String.join(",", query.getOutFields()));
		params.put("returnGeometry", String.valueOf(query.isReturnGeometry()));
		params.put("f", "json");
		JSONObject answer = new JSONObject(new String(a.a(url + "/query", params), "UTF-8"));
		if (answer.has("error"))
			throw new Exception(answer.getJSONObject("error").optString("message", answer.getJSONObject("error").toString()));
		List<Field> fields = new ArrayList<Field>();
		JSONArray jfields = answer.optJSONArray("fields");
		for (int i = 0; jfields != null && i < jfields.length(); i++) {
			JSONObject f = jfields.getJSONObject(i);
			fields.add(new Field(f.getString("name"), f.optString("alias"), f.optString("type")));
		}
		String oidField = answer.optString("objectIdFieldName", "ObjectID");
		List<Graphic> features = new ArrayList<Graphic>();
		JSONArray jfeatures = answer.getJSONArray("features");
		for (int i = 0; i < jfeatures.length(); i++) {
			JSONObject f = jfeatures.getJSONObject(i);
			JSONObject jattr = f.getJSONObject("attributes");
			Map<String, Object> attr = new HashMap<String, Object>();
			for (Iterator<String> keys = jattr.keys(); keys.hasNext();) {
				String key = keys.next();
				attr.put(key, jattr.isNull(key) ? null : jattr.get(key));
			}
			long id = jattr.optLong(oidField, -1);
			features.add(new Graphic(geometry(f.optJSONObject("geometry")), null, attr, id));
		}
		return new FeatureResult(fields, features);
	}

	private static String ringsJson(MultiPath path) throws Exception {
		JSONArray ring = new JSONArray();
		for (int i = 0; i < path.getPointCount(); i++)
			ring.put(new JSONArray().put(path.getPoint(i).getX()).put(path.getPoint(i).getY()));
		return "{\"rings\":[" + ring + "]}";
	}

	private static Geometry geometry(JSONObject g) throws Exception {
		if (g == null)
			return null;
		if (g.has("x"))
			return new Point(g.getDouble("x"), g.getDouble("y"));
		// Only the first ring of a polygon is read here, and geometries other than points and
		// polygons throw, unlike the SDK, which parses them.
		JSONArray ring = g.getJSONArray("rings").getJSONArray(0);
		Polygon polygon = new Polygon();
		for (int i = 0; i < ring.length(); i++)
			polygon.lineTo(new Point(ring.getJSONArray(i).getDouble(0), ring.getJSONArray(i).getDouble(1)));
		return polygon;
	}
}
