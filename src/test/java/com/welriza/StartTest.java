/*
 * Robolectric tests of the two splash screens: the first launch copies the database and data files
 * to the card and opens the map, a later launch picks a day or night page by the hour and resets
 * the version row and clears search history when that row has changed, and the plain splash sets
 * up under its own folder before opening the map by timer.
 */
package com.welriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.jallelin.MainActivity;
import com.jallelin.R;
import com.welriza.util.StaticVar;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static File root(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	@Test
	public void firstLaunchCopiesDataAndOpensTheMap() {
		Phone.setUp(true);
		// Set to another city first, so finding 娄底市 afterward proves startup writes it.
		StaticVar.CITYNAME = "长沙市";
		// Cleared so the entries checked below must come from the copied thematic file.
		MainActivity.mapThematicDatas.clear();
		MainActivity main = Phone.start();
		assertTrue(new File(root("smart_ld"), "databases/smartld.db3").exists());
		assertTrue(new File(root("smart_ld"), "data/thematic.txt").exists());
		assertEquals("娄底市", StaticVar.CITYNAME);
		assertEquals("point", MainActivity.mapThematicDatas.get("地质灾害").type);
		assertEquals(0x7FFFB74D, MainActivity.mapThematicDatas.get("各市州人口数量").color[1]);
		assertTrue(main.findViewById(R.id.map_main).isShown());
	}

	@Test
	public void laterLaunchesShowTheHourPageAndRenewAnotherVersion() {
		// Without a network the first launch toasts the missing connection and still loads the
		// new-user page.
		Phone.setUp(false);
		SplashScreenWeb first = Phone.launch(SplashScreenWeb.class, new Intent(Intent.ACTION_MAIN));
		assertEquals("无网络连接！", Phone.toast());
		assertTrue(shadowOf((WebView) first.findViewById(R.id.splashweb)).getLastLoadedUrl().endsWith("webhello_newuser.html"));
		ContentValues version = new ContentValues();
		version.put("version", 2);
		// Changing the stored version and adding a search-history row lets the next launch show
		// that it resets the version to 1 and clears the history.
		StaticVar.sqldb.update("version", version, null, null);
		StaticVar.sqldb.execSQL("insert into history_search (name, date) values ('银行', '2026-01-01 08:00:00')");

		SplashScreenWeb again = Phone.launch(SplashScreenWeb.class, new Intent(Intent.ACTION_MAIN));
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Hours 6 to 17 pick the day page, others the night page; e.g. 18:30 gives the night page.
		String page = hour >= 6 && hour < 18 ? "Hello_day.html" : "webhello_night%20.html";
		assertTrue(shadowOf((WebView) again.findViewById(R.id.splashweb)).getLastLoadedUrl().endsWith(page));
		assertEquals(1, DatabaseUtils.longForQuery(StaticVar.sqldb, "select version from version", null));
		assertEquals(0, DatabaseUtils.queryNumEntries(StaticVar.sqldb, "history_search"));

		// the day or night page starts the map by itself after 4 + 4 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void plainSplashSetsUpUnderSmartHnThenOpensTheMap() {
		Phone.setUp(true);
		SplashScreen splash = Phone.launch(SplashScreen.class, new Intent());
		assertTrue(new File(root("smart_hn"), "databases/smartld.db3").exists());
		assertTrue(new File(root("smart_hn"), "data/thematic.txt").exists());
		assertEquals("娄底市", StaticVar.CITYNAME);
		// Nothing starts at once; the map opens only after the 1.5 s delay.
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertNotNull(StaticVar.sqldb);
	}
}
