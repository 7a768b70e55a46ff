/*
 * Drives the route screens through Robolectric as a user would: a search result's "去这儿" or the
 * map's "路线" opens RouteActivity, a solved route hands control back to MainActivity, which shows
 * the route step by step, and RouteResultListActivity, RouteSelectActivity and RouteSearchActivity
 * pick a step, a map point or a searched place. The tests share app state through StaticVar:
 * StaticVar.pointLocated decides whether "我的位置" can be the start, and StaticVar.sqldb holds the
 * route history that the tests count. Screens are reached in the order the app opens them, with
 * Phone.open after each hand-over and Phone.back when an activity closes.
 */
package com.welriza.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.jallelin.MainActivity;
import com.jallelin.R;
import com.jallelin.SearchTool;
import com.welriza.Phone;
import com.welriza.search.SearchActivity;
import com.welriza.search.SearchTest;
import com.welriza.util.StaticVar;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {
	/**
	 * Reads a TextView's shown text, so EditText fields such as the start and end are read the
	 * same way.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the solve and hands the route back to the map. */
	private static MainActivity solved(RouteActivity route) {
		// isFinishing turns true once RouteActivity closes after the solve; only then does
		// Phone.back return the MainActivity that draws the route.
		Phone.waitUntil("the route", route::isFinishing);
		return Phone.back(route);
	}

	@Test
	public void goThereDrawsTheRouteWithItsSteps() {
		// searchFromMap leaves the map located at 111.994, 27.700 with hospital results, whose
		// first hit is "1.娄底市中心医院", as the history test shows.
		MainActivity main = SearchTest.searchFromMap("医院");
		Phone.tap(main, "去这儿");
		RouteActivity route = Phone.open(main, RouteActivity.class);
		// With no start chosen, the located point is the start and is labelled "我的位置".
		assertEquals("我的位置", text(route, R.id.et_routesearch_start));
		main = solved(route);
		assertEquals(View.VISIBLE, main.findViewById(R.id.i_route_result_map_item).getVisibility());
		// The step panel opens on the departure step; "下一步" moves to the first driving step, which
		// must head east or west for a whole number of metres, and "上一步" returns to the departure
		// step.
		assertEquals("从起点出发", text(main, R.id.tv_route_result_text));
		Phone.tap(main, "下一步");
		assertTrue(text(main, R.id.tv_route_result_text).matches("向[东西]行驶\\d+米"));
		Phone.tap(main, "上一步");
		assertEquals("从起点出发", text(main, R.id.tv_route_result_text));

		Phone.tap(main, "列表");
		RouteResultListActivity steps = Phone.open(main, RouteResultListActivity.class);
		ListView rows = steps.findViewById(R.id.lv_listview_navresult_route);
		// The list holds four steps for this route; clicking row 2 and going back shows that step
		// on the map, which here heads north or south.
		assertEquals(4, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(2);
		Phone.back(steps);
		assertTrue(text(main, R.id.tv_route_result_text).matches("向[南北]行驶\\d+米"));
		// One solve saves one history row.
		assertEquals(1, DatabaseUtils.queryNumEntries(StaticVar.sqldb, "history_route"));
	}

	@Test
	public void historySwapAndTheRouteErrors() {
		MainActivity main = SearchTest.searchFromMap("医院");
		Phone.tap(main, "去这儿");
		// One solve first, so the history list has a row to show.
		main = solved(Phone.open(main, RouteActivity.class));

		// a history row solves again and is kept once
		Phone.tap(main, "路线");
		RouteActivity route = Phone.open(main, RouteActivity.class);
		ListView history = route.findViewById(R.id.lv_route_history);
		// History rows join start and end with "-->"; the adapter's items are maps keyed by
		// "route_text".
		assertEquals("我的位置-->1.娄底市中心医院", ((java.util.Map<?, ?>) history.getAdapter().getItem(0)).get("route_text"));
		shadowOf(history).performItemClick(0);
		main = solved(route);
		// Solving again from a history row adds no duplicate: the count stays at 1.
		assertEquals(1, DatabaseUtils.queryNumEntries(StaticVar.sqldb, "history_route"));

		Phone.tap(main, "路线");
		route = Phone.open(main, RouteActivity.class);
		// Opened from "路线", the start holds my location and the end is empty, so the end is asked
		// for; after the swap the empty field is the start.
		Phone.tap(route, "搜索");
		assertEquals("请输入终点！", Phone.toast());
		route.findViewById(R.id.imagebtn_navsearch_switch).performClick();
		Phone.tap(route, "搜索");
		assertEquals("请输入起点！", Phone.toast());
		// Clearing empties the list at once, without reopening the screen.
		Phone.tap(route, "清空历史记录");
		assertEquals(0, ((ListView) route.findViewById(R.id.lv_route_history)).getAdapter().getCount());

		// too close, and outside the road network
		assertEquals("起点和终点的间距至少需要500米", Phone.toast(goTo(new Point(111.995, 27.700))));
		// With no fix, an intent without extras gives no start either, so searching asks for one.
		StaticVar.pointLocated = null;
		route = Phone.launch(RouteActivity.class, new Intent());
		Phone.tap(route, "搜索");
		assertEquals("请输入起点！", Phone.toast());
		StaticVar.pointLocated = new Point(111.994, 27.700);
		// With the start in Loudi and the end far outside it, the route service answers with an
		// error, shown after "路径查询出错：" with the service's own text, and the activity stays open.
		RouteActivity far = goTo(new Point(116.40, 39.90));
		Phone.waitUntil("the service's error", () -> Phone.toast().startsWith("路径查询出错："));
		assertTrue(Phone.toast().contains("outside the road network"));
		assertTrue(!far.isFinishing());
		// goTo still takes the start from pointLocated, so clearing it gives the missing-start
		// toast even with an end given.
		StaticVar.pointLocated = null;
		assertEquals("请输入起点！", Phone.toast(goTo(new Point(112.02, 27.72))));
	}

	/** RouteActivity as "去这儿" opens it, from the located point to that place. */
	private static RouteActivity goTo(Point end) {
		// The graphic carries only a NAME attribute and no symbol; its point is the end.
		Graphic place = new Graphic(end, null, Collections.<String, Object> singletonMap("NAME", "那里"));
		// "search_goto" is the same flag that the result list's goto button sends, as SearchTest
		// checks.
		Intent intent = new Intent().putExtra("flag", "search_goto").putExtra("graphic", place);
		return Phone.launch(RouteActivity.class, intent);
	}

	@Test
	public void startAndEndArePickedBySearchMyLocationAndOnTheMap() {
		Phone.setUp(true);
		MainActivity main = Phone.start();
		Phone.locate(main, 111.994, 27.700);
		Phone.tap(main, "路线");
		RouteActivity route = Phone.open(main, RouteActivity.class);

		// the end, by search
		route.findViewById(R.id.et_routesearch_end).performClick();
		main = Phone.back(route);
		SearchActivity search = Phone.open(main, SearchActivity.class);
		assertEquals("请选择终点…", text(search, R.id.txv_forroutetitle));
		Phone.tap(search, "医院");
		Phone.waitUntil("the search", search::isFinishing);
		main = Phone.back(search);
		// This "去这儿" comes back to RouteActivity with the found place as end and the located point
		// still as start.
		Phone.tap(main, "去这儿");
		route = Phone.open(main, RouteActivity.class);
		assertEquals("我的位置", text(route, R.id.et_routesearch_start));
		assertEquals("1.娄底市中心医院", text(route, R.id.et_routesearch_end));

		// the start, by my location
		route.findViewById(R.id.et_routesearch_start).performClick();
		main = Phone.back(route);
		search = Phone.open(main, SearchActivity.class);
		assertEquals("请选择起点…", text(search, R.id.txv_forroutetitle));
		// "我的位置" fills the field being chosen, here the start, and the end found before is kept.
		Phone.tap(search, "我的位置");
		main = Phone.back(search);
		route = Phone.open(main, RouteActivity.class);
		assertEquals("我的位置", text(route, R.id.et_routesearch_start));
		assertEquals("1.娄底市中心医院", text(route, R.id.et_routesearch_end));

		// the end, on the map
		route.findViewById(R.id.et_routesearch_end).performClick();
		main = Phone.back(route);
		search = Phone.open(main, SearchActivity.class);
		// "地图选点" goes through the map to RouteSelectActivity, whose "flag" extra says the end is
		// being picked.
		Phone.tap(search, "地图选点");
		main = Phone.back(search);
		RouteSelectActivity select = Phone.open(main, RouteSelectActivity.class);
		assertEquals("终点", select.getIntent().getStringExtra("flag"));
		MapView map = select.findViewById(R.id.map_map);
		// Tapping the map centre shows a callout naming the point's role; tapping the callout
		// confirms it, and the point is then labelled "地图上的点".
		Phone.tapAt(map, map.getWidth() / 2f, map.getHeight() / 2f);
		TextView callout = map.findViewById(R.id.tv_route_select_callout);
		assertEquals("点击选择该点为终点", callout.getText().toString());
		callout.performClick();
		main = Phone.back(select);
		route = Phone.open(main, RouteActivity.class);
		assertEquals("我的位置", text(route, R.id.et_routesearch_start));
		assertEquals("地图上的点", text(route, R.id.et_routesearch_end));
		// The swap exchanges both labels, and the route still solves with the map point as start.
		route.findViewById(R.id.imagebtn_navsearch_switch).performClick();
		assertEquals("地图上的点", text(route, R.id.et_routesearch_start));
		assertEquals("我的位置", text(route, R.id.et_routesearch_end));
		Phone.tap(route, "搜索");
		main = solved(route);
		assertEquals(View.VISIBLE, main.findViewById(R.id.i_route_result_map_item).getVisibility());
	}

	@Test
	public void pickingOnTheMapStopsLocatingWhenItCloses() {
		Phone.setUp(true);
		// Built straight from an intent with flag "起点", without going through the main map.
		ActivityController<RouteSelectActivity> select = Robolectric.buildActivity(RouteSelectActivity.class,
				new Intent().putExtra("flag", "起点")).setup();
		Phone.tap(select.get(), "定位");
		ShadowLocationManager gps = shadowOf((LocationManager) select.get().getSystemService(Context.LOCATION_SERVICE));
		// Counts the listeners right after "定位", so the check below holds whatever other listeners
		// are registered.
		int listening = gps.getLocationUpdateListeners().size();
		assertTrue(listening > 0);
		Phone.tap(select.get(), "返回");
		// Closing the activity must remove exactly the one listener that "定位" added.
		select.pause().stop().destroy();
		assertEquals(listening - 1, gps.getLocationUpdateListeners().size());
	}

	@Test
	public void routeSearchActivityAnswersWithItsPoint() {
		Phone.setUp(true);
		Phone.start();
		// The flag carries the field's hint text; for "地图选点" the answer carries "起点".
		Intent intent = new Intent().putExtra("flag", "输入起点...");
		RouteSearchActivity search = Phone.launch(RouteSearchActivity.class, intent);
		((EditText) search.findViewById(R.id.et_route_search_input)).setText("宾馆");
		Phone.tap(search, "搜索");
		ListView results = search.findViewById(R.id.lv_route_search_result);
		// The search answers later, so the test waits until the adapter exists and holds both
		// hits.
		Phone.waitUntil("the results", () -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
		shadowOf(results).performItemClick(1);
		// Result code 7 with "code" 0 marks a picked place; -9 is only the default that exposes a
		// missing extra. Row 1 is the second hit, numbered "2.".
		assertEquals(7, shadowOf(search).getResultCode());
		Intent answer = shadowOf(search).getResultIntent();
		assertEquals(0, answer.getIntExtra("code", -9));
		assertEquals("2.涟钢宾馆", answer.getStringExtra(SearchTool.getDisplayName()));
		assertEquals(112.008302, ((Point) answer.getSerializableExtra("point")).getX(), 1e-6);

		search = Phone.launch(RouteSearchActivity.class, intent);
		Phone.tap(search, "我的位置");
		// With no fix, "我的位置" only toasts; once pointLocated is set, the answer has code -1 and
		// that same point.
		assertEquals("没有获取当前位置，GPS是否工作正常？", Phone.toast());
		StaticVar.pointLocated = new Point(111.99, 27.70);
		Phone.tap(search, "我的位置");
		assertEquals(-1, shadowOf(search).getResultIntent().getIntExtra("code", -9));
		assertEquals(StaticVar.pointLocated, shadowOf(search).getResultIntent().getSerializableExtra("point"));

		search = Phone.launch(RouteSearchActivity.class, intent);
		Phone.tap(search, "地图选点");
		assertEquals("起点", shadowOf(search).getResultIntent().getStringExtra("flag"));
		search = Phone.launch(RouteSearchActivity.class, intent);
		Phone.tap(search, "返回");
		// "返回" still answers with an intent, its code being -2.
		assertEquals(-2, shadowOf(search).getResultIntent().getIntExtra("code", -9));
	}
}
