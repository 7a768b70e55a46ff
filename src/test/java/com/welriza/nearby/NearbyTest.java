/*
 * Robolectric tests of the nearby search reached from the map screen. Searches start from hot
 * items, class rows, sub-class labels or a typed keyword; the nearby screen finishes with result
 * code 2 and a FeatureSet, which Phone.back hands to the map screen. The last test calls the
 * result conversion directly to check numbering, kilometre distances and page counts.
 */
package com.welriza.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.jallelin.MainActivity;
import com.jallelin.R;
import com.jallelin.SearchTool;
import com.welriza.Phone;
import com.welriza.util.StaticVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
	private static NearbyActivity openNearby(MainActivity main) {
		Phone.tap(main, "周边");
		return Phone.open(main, NearbyActivity.class);
	}

	private static GridView page(NearbyActivity nearby, int index) {
		ViewPager pager = nearby.findViewById(R.id.nearby_viewpager);
		// Pages are matched by content rather than child order: page n starts with hot item 8·n,
		// e.g. page 1 with HotItems[8].
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i);
			String first = ((java.util.Map<?, ?>) grid.getAdapter().getItem(0)).get("grid_text").toString();
			if (first.equals(NearByStatics.HotItems[index * 8].Title))
				return grid;
		}
		throw new AssertionError("no page " + index);
	}

	private static View typeRow(NearbyActivity nearby, int row) {
		ListView classes = nearby.findViewById(R.id.lv_nearby_list);
		// Builds the row at that position with no recycled view; its labels are then clicked
		// directly.
		return classes.getAdapter().getView(row, null, classes);
	}

	private static FeatureSet results(NearbyActivity nearby) {
		// The nearby screen finishing is the sign that its search returned.
		Phone.waitUntil("the nearby search", nearby::isFinishing);
		assertEquals(2, shadowOf(nearby).getResultCode());
		return (FeatureSet) shadowOf(nearby).getResultIntent().getSerializableExtra(SearchTool.KEY_CurrentPgeFeatureSets);
	}

	@Test
	public void hotItemShowsNearbyPlacesWithDistancesOnTheMap() {
		Phone.setUp(true);
		MainActivity main = Phone.start();
		Phone.locate(main, 111.994, 27.700);
		NearbyActivity nearby = openNearby(main);
		GridView grid = page(nearby, 0);
		// Position and id 4 on the first page stand for the bank item.
		grid.performItemClick(null, 4, 4); // 银行
		results(nearby);
		Phone.back(nearby);
		// The map screen shows a result card whose distance text is whole metres, e.g. 350米.
		assertEquals(View.VISIBLE, main.findViewById(R.id.i_search_result_map_item).getVisibility());
		assertTrue(((TextView) main.findViewById(R.id.tv_search_result_item_map_name)).getText().toString().contains("银行"));
		assertTrue(((TextView) main.findViewById(R.id.tv_search_result_item_map_length)).getText().toString()
				.matches("\\d+米"));
	}

	@Test
	public void classesKeywordsRadiusAndTheirErrors() {
		Phone.setUp(true);
		MainActivity main = Phone.start();
		Phone.tap(main, "周边");
		// Before any location is known the nearby button only toasts.
		assertEquals("没有获取到当前位置，请先定位！", Phone.toast());
		Phone.locate(main, 111.994, 27.700);

		// the second page of hot items, a big class, a sub class: only their own codes
		NearbyActivity nearby = openNearby(main);
		((ViewPager) nearby.findViewById(R.id.nearby_viewpager)).setCurrentItem(1);
		page(nearby, 1).performItemClick(null, 6, 6); // 公园
		for (Graphic g : results(nearby).getGraphics())
			assertTrue(g.getAttributeValue("NAME").toString().contains("公园"));

		nearby = openNearby(main);
		typeRow(nearby, 0).findViewById(R.id.tv_nearby_type_title).performClick(); // 餐饮美食, P03
		// A big-class title searches its whole class, here four places.
		assertEquals(4, results(nearby).getGraphics().length);

		nearby = openNearby(main);
		typeRow(nearby, 8).findViewById(R.id.tv_nearby_type_title).performClick(); // 地标, P01
		Graphic[] landmarks = results(nearby).getGraphics();
		assertEquals(1, landmarks.length);
		// Result names carry their 1-based number, hence the 1. before the name.
		assertEquals("1.娄底市人民广场", landmarks[0].getAttributeValue("NAME"));

		nearby = openNearby(main);
		typeRow(nearby, 0).findViewById(R.id.tv_nearby_type_4).performClick(); // 甜点茶饮, P0304
		Graphic[] cafes = results(nearby).getGraphics();
		assertEquals(1, cafes.length);
		assertEquals("1.上岛咖啡厅", cafes[0].getAttributeValue("NAME"));

		// the smallest radius keeps only what lies within 500 m: two banks of the data
		Phone.locate(main, 112.003056, 27.678622);
		nearby = openNearby(main);
		((Spinner) nearby.findViewById(R.id.sp_radiodist)).setSelection(0);
		// The radius is read back from SearchTool, which keeps it across screens; spinner position
		// 0 is expected to mean 500 m and position 3 5000 m.
		Phone.waitUntil("the radius", () -> SearchTool.getCurrentSearchRadio() == 500);
		page(nearby, 0).performItemClick(null, 4, 4);
		assertEquals(2, results(nearby).getGraphics().length);
		((Spinner) nearby.findViewById(R.id.sp_radiodist)).setSelection(3);
		// Setting 5000 m again keeps the later keyword searches on the wider radius.
		Phone.waitUntil("the radius", () -> SearchTool.getCurrentSearchRadio() == 5000);

		// a typed keyword, kept once in the history; one that finds nothing
		NearbyActivity typed = openNearby(main);
		Phone.tap(typed, "搜索");
		NearbySearchActivity search = Phone.open(typed, NearbySearchActivity.class);
		EditText input = search.findViewById(R.id.et_searchbox_nearby_input);
		input.setText("不存在的地方");
		Phone.tap(search, "搜索");
		// Going back hands the keyword to the nearby screen, which searches and toasts when
		// nothing is found.
		Phone.back(search);
		Phone.waitUntil("no result", () -> "没有查询到结果！".equals(Phone.toast()));
		Phone.tap(typed, "搜索");
		search = Phone.open(typed, NearbySearchActivity.class);
		ListView history = search.findViewById(R.id.lv_nearby_history);
		assertEquals(1, history.getAdapter().getCount());
		shadowOf(history).performItemClick(0);
		Phone.back(search);
		Phone.waitUntil("no result again", () -> !typed.isFinishing() && "没有查询到结果！".equals(Phone.toast()));
		// Searching the same keyword twice leaves one history row.
		assertEquals(1, DatabaseUtils.queryNumEntries(StaticVar.sqldb, "history_nearby"));
		Phone.tap(typed, "搜索");
		search = Phone.open(typed, NearbySearchActivity.class);
		Phone.tap(search, "清空历史记录");
		assertEquals(0, ((ListView) search.findViewById(R.id.lv_nearby_history)).getAdapter().getCount());
		Phone.tap(search, "返回");
		Phone.back(search);
		Phone.tap(typed, "返回");
		Phone.back(typed);
		// Leaving by the back buttons hands no results, so the map's result card stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.i_search_result_map_item).getVisibility());
	}

	@Test
	public void distancesPastFiveKilometresAreInKilometres() {
		StaticVar.pointLocated = new com.esri.core.geometry.Point(111.90, 27.70);
		java.util.List<com.esri.core.map.Feature> one = java.util.Collections.singletonList(
				new Graphic(new com.esri.core.geometry.Point(111.99, 27.70), null, java.util.Collections
						.<String, Object> singletonMap("NAME", "远处")));
		// Passing 10 makes the first feature number 11; the two points lie about 8.9 km apart
		// along the same parallel, and the expected 8公里 shows the fraction is dropped.
		FeatureSet set = SearchTool.ConvertFeatureResult2FeatureSet(
				new com.esri.core.map.FeatureResult(new java.util.ArrayList<com.esri.core.map.Field>(), one), 10);
		assertEquals("11.远处", set.getGraphics()[0].getAttributeValue("NAME"));
		assertEquals("8公里", set.getGraphics()[0].getAttributeValue("length"));
		// 21 results fill three pages, the partial last page counting as one.
		assertEquals(3, SearchTool.getTotalPage(21));
	}
}
