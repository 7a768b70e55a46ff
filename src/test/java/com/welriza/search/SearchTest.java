/*
 * Drives the place search through Robolectric: SearchActivity searches by hot word, typed keyword
 * or history row and hands the results back to MainActivity, which shows the focused result, while
 * SearchResultListActivity1 pages them ten at a time and SearchTool answers queries through
 * listener callbacks. searchFromMap is shared with RouteTest and leaves the map located with
 * results shown. The tests read the search history and chosen city from StaticVar.sqldb and
 * StaticVar.CITYNAME, and wait with Phone.waitUntil wherever a query answers later.
 */
package com.welriza.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.core.map.FeatureSet;
import com.jallelin.MainActivity;
import com.jallelin.R;
import com.jallelin.SearchTool;
import com.welriza.Phone;
import com.welriza.route.RouteActivity;
import com.welriza.util.StaticVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static long historyRows(String keyword) {
		// Counts history rows for one keyword, so a search that saved its word twice would show as
		// 2.
		return DatabaseUtils.queryNumEntries(StaticVar.sqldb, "history_search", "name=?", new String[] { keyword });
	}

	/** Searches from the map screen with a hot word and comes back to the map with the results. */
	public static MainActivity searchFromMap(String hotWord) {
		Phone.setUp(true);
		MainActivity main = Phone.start();
		// Locating first lets a later "去这儿" start from my location, as RouteTest needs.
		Phone.locate(main, 111.994, 27.700);
		Phone.tap(main, "搜索地点");
		SearchActivity search = Phone.open(main, SearchActivity.class);
		shadowOf(search).setCurrentFocus(null); // nothing typed, so nothing holds focus
		Phone.tap(search, hotWord);
		// The activity finishes once results arrive, so waiting on isFinishing makes Phone.back
		// meet a map that has results.
		Phone.waitUntil("the search", search::isFinishing);
		return Phone.back(search);
	}

	@Test
	public void hotWordShowsTheFocusedResultOnTheMap() {
		MainActivity main = searchFromMap("银行");
		assertEquals(View.VISIBLE, main.findViewById(R.id.i_search_result_map_item).getVisibility());
		// The focused result is the first, numbered "1."; its address starts with the city and its
		// distance is whole metres.
		assertTrue(text(main, R.id.tv_search_result_item_map_name).matches("1\\..*银行.*"));
		assertTrue(text(main, R.id.tv_search_result_item_map_adrress).startsWith("娄底市"));
		assertTrue(text(main, R.id.tv_search_result_item_map_length).matches("\\d+米"));
		// Hot words are saved to history too, once.
		assertEquals(1, historyRows("银行"));
	}

	@Test
	public void keywordHistoryMoreCityAndTheirErrors() {
		Phone.setUp(true);
		MainActivity main = Phone.start();
		Phone.tap(main, "搜索地点");
		SearchActivity search = Phone.open(main, SearchActivity.class);
		EditText input = search.findViewById(R.id.et_searchbox__input);
		// An empty box only toasts and starts no query.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索关键字！", Phone.toast());

		input.setText("不存在的地方");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A keyword with no hits is still saved to history.
		Phone.waitUntil("no result", () -> "没有搜索到结果！".equals(Phone.toast()));
		assertEquals(1, historyRows("不存在的地方"));

		// the history row searches again, and is still saved once
		ListView history = search.findViewById(R.id.lv_search_history);
		shadowOf(history).performItemClick(0);
		// The rerun counts as done when the box again holds the keyword and the latest dialog has
		// closed.
		Phone.waitUntil("no result again", () -> ((EditText) search.findViewById(R.id.et_searchbox__input)).getText()
				.toString().equals("不存在的地方") && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, historyRows("不存在的地方"));
		Phone.tap(search, "清空历史记录");
		assertEquals(0, history.getAdapter().getCount());

		Phone.tap(search, "城市");
		AlertDialog cities = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 12 of the city dialog is 娄底市; the button then shows the chosen city, so that text
		// is what the next tap names.
		shadowOf(cities).clickOnItem(12);
		assertEquals("娄底市", StaticVar.CITYNAME);
		assertEquals("娄底市", text(search, R.id.tv_searchbox_search));
		Phone.tap(search, "娄底市");
		// Item 0 is 长沙市, and the choice is also saved in row 0 of city_name.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("长沙市", StaticVar.CITYNAME);
		assertEquals("长沙市", DatabaseUtils.stringForQuery(StaticVar.sqldb, "select name from city_name where id=0", null));

		Phone.tap(search, "更多");
		SearchMoreActivity more = Phone.open(search, SearchMoreActivity.class);
		// "[热词]" is a heading, so tapping it leaves SearchMoreActivity open; a word under it
		// closes it and SearchActivity searches that word.
		Phone.tap(more, "[热词]");
		assertTrue(!more.isFinishing());
		Phone.tap(more, "公交站");
		Phone.back(more);
		Phone.waitUntil("the search", search::isFinishing);
		main = Phone.back(search);
		assertTrue(text(main, R.id.tv_search_result_item_map_name).contains("公交站"));
	}

	@Test
	public void resultListPagesByPullingAndReturnsTheTappedRow() {
		MainActivity main = searchFromMap("银行");
		Phone.tap(main, "列表");
		SearchResultListActivity1 list = Phone.open(main, SearchResultListActivity1.class);
		ListView rows = list.findViewById(R.id.lv_searchresult_list);
		View puller = list.findViewById(R.id.pr_pull_refresh_view);
		assertEquals(10, rows.getAdapter().getCount());

		// A pull up of 400 pixels at the list's end loads the next page; with 13 results, page 2
		// holds 3 rows.
		scrollToEnd(rows);
		Phone.pull(puller, -400);
		Phone.waitUntil("page 2", () -> list.iCurrentPage == 2 && rows.getAdapter().getCount() == 3);
		scrollToEnd(rows);
		Phone.pull(puller, -400);
		// On the last page a pull up only toasts and iCurrentPage stays 2; a pull down from the
		// top goes back a page, and on page 1 only toasts.
		Phone.waitUntil("the last page", () -> "已经是最后一页了".equals(Phone.toast()));
		assertEquals(2, list.iCurrentPage);
		scrollToTop(rows);
		Phone.pull(puller, 400);
		Phone.waitUntil("page 1", () -> list.iCurrentPage == 1 && rows.getAdapter().getCount() == 10);
		Phone.pull(puller, 400);
		Phone.waitUntil("the first page", () -> "已经是第一页了".equals(Phone.toast()));

		scrollToEnd(rows);
		Phone.pull(puller, -400);
		Phone.waitUntil("page 2", () -> list.iCurrentPage == 2 && rows.getAdapter().getCount() == 3);
		// Row 1 of page 2 is result 12, since page 2 starts at 11; tapping its top part returns to
		// the map with that result focused.
		View row = rows.getAdapter().getView(1, null, rows);
		String name = ((TextView) row.findViewById(R.id.tv_search_result_item_name)).getText().toString();
		assertTrue(name.startsWith("12."));
		row.findViewById(R.id.ll_search_result_item_top).performClick();
		Phone.back(list);
		assertEquals(name, text(main, R.id.tv_search_result_item_map_name));
	}

	/** Keeps the last answer that a query gave its listener. */
	private static class Answer implements SearchTool.FeaturesQueryCallbackListener, SearchTool.ObjectIDsCallbackListener {
		/**
		 * Whichever callback ran last overwrites it, so one Answer per query keeps answers apart;
		 * null means no answer yet.
		 */
		Object last;

		public void onCallback(FeatureSet features) {
			last = features;
		}

		public void onCallback(SearchTool.FeatureIDSet ids) {
			last = ids;
		}

		public void onError(Throwable error) {
			last = error;
		}

		String firstName() {
			// Casts to FeatureSet, so calling it after an error or an ID set throws
			// ClassCastException.
			return ((FeatureSet) last).getGraphics()[0].getAttributeValue("NAME").toString();
		}
	}

	@Test
	public void oneQueryAtATimeAndKeywordResultsNumberedFromOne() {
		SearchTool tool = new SearchTool();
		Answer ids = new Answer(), page = new Answer(), byName = new Answer();
		// First fetches the IDs of the keyword's hits, then asks for page 2 from those IDs.
		assertTrue(tool.doSearchForFeatureIDSet("银行", null, null, ids));
		Phone.waitUntil("the IDs", () -> ids.last != null);
		assertTrue(tool.doSearchForFeatures((SearchTool.FeatureIDSet) ids.last, 2, page));
		// While the page query runs, another query is refused with false; once page 2 has
		// answered, the same call is accepted.
		assertFalse(tool.doSearchForFeatures("银行", null, null, byName));
		Phone.waitUntil("page 2", () -> page.last != null);
		// Keyword results are numbered across pages, page 2 starting at 11, and a new keyword
		// query starts again at 1.
		assertTrue(page.firstName().startsWith("11."));
		assertTrue(tool.doSearchForFeatures("银行", null, null, byName));
		Phone.waitUntil("the keyword's features", () -> byName.last != null);
		assertTrue(byName.firstName().startsWith("1."));
	}

	private static void scrollToTop(ListView rows) {
		// The scroll shows only after layout, so the test waits until the top row is visible
		// before pulling.
		rows.setSelection(0);
		Phone.waitUntil("the list's top", () -> rows.getFirstVisiblePosition() == 0);
	}

	private static void scrollToEnd(ListView rows) {
		// Pulling up pages only from the end, so the test waits until the last row is visible.
		rows.setSelection(rows.getAdapter().getCount() - 1);
		Phone.waitUntil("the list's end", () -> rows.getLastVisiblePosition() == rows.getAdapter().getCount() - 1);
	}

	@Test
	public void goThereOpensTheRouteOrAsksForALocation() {
		MainActivity main = searchFromMap("医院");
		Phone.tap(main, "列表");
		SearchResultListActivity1 list = Phone.open(main, SearchResultListActivity1.class);
		ListView rows = list.findViewById(R.id.lv_searchresult_list);
		View row = rows.getAdapter().getView(0, null, rows);
		StaticVar.pointLocated = null;
		// With no fix the goto button only toasts and the list stays open.
		row.findViewById(R.id.ll_search_result_item_goto).performClick();
		assertEquals("没有获取到当前位置，请先定位！", Phone.toast());

		Phone.locate(main, 111.994, 27.700);
		row.findViewById(R.id.ll_search_result_item_goto).performClick();
		// Once located, the same button closes the list and opens RouteActivity with flag
		// "search_goto" and the hospital as end.
		assertTrue(list.isFinishing());
		RouteActivity route = Phone.open(main, RouteActivity.class);
		assertEquals("search_goto", route.getIntent().getStringExtra("flag"));
		assertTrue(text(route, R.id.et_routesearch_end).contains("医院"));
	}
}
