/*
 * Checks the map screen: which base layers are shown, the layer switch, the zoom buttons,
 * MyArcGISTileLayer's tile cache on external storage, and locating. shown reads the visibility of
 * the first five layers of MainActivity.mMapView, and envelope gives the current extent as an
 * Envelope for zoom and centre checks.
 */
package com.welriza.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.jallelin.MainActivity;
import com.jallelin.R;
import com.welriza.Phone;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private static boolean[] shown(MapView map) {
		// Needs at least five layers; fewer throw ArrayIndexOutOfBoundsException.
		Layer[] layers = map.getLayers();
		return new boolean[] { layers[0].isVisible(), layers[1].isVisible(), layers[2].isVisible(),
				layers[3].isVisible(), layers[4].isVisible() };
	}

	@Test
	public void mapShowsHunanThenLoudiAndCachesItsTiles() {
		Phone.setUp(true);
		MainActivity main = Phone.start();
		MapView map = MainActivity.mMapView;
		// Hunan vector, Hunan image, Loudi vector, Loudi image (two tile layers)
		assertArrayEquals(new boolean[] { true, false, false, false, false }, shown(map));
		// Waits for a first tile, after which the layer's folder under smart_ld/Cache must exist.
		Phone.waitUntil("Hunan tiles", () -> !map.getLoadedTiles(map.getLayers()[0]).isEmpty());
		File cache = new File(Environment.getExternalStorageDirectory(),
				"smart_ld/Cache/hn_vector_serviceLayers/_alllayers");
		assertTrue(cache.isDirectory());

		// The selector switches from the Hunan vector layer to the Loudi vector layer and back.
		main.findViewById(R.id.layer_selector).performClick();
		assertArrayEquals(new boolean[] { false, false, true, false, false }, shown(map));
		Phone.waitUntil("Loudi tiles", () -> !map.getLoadedTiles(map.getLayers()[2]).isEmpty());
		main.findViewById(R.id.layer_selector).performClick();
		assertArrayEquals(new boolean[] { true, false, false, false, false }, shown(map));

		double width = envelope(map).getWidth();
		Phone.tap(main, "＋");
		// "＋" halves the width and "－" doubles it, so from width / 2 two "－" give width * 2.
		assertEquals(width / 2, envelope(map).getWidth(), 1e-9);
		Phone.tap(main, "－");
		Phone.tap(main, "－");
		assertEquals(width * 2, envelope(map).getWidth(), 1e-9);
	}

	@Test
	public void tilesComeFromTheCacheOnceSaved() throws Exception {
		Phone.setUp(true);
		MyArcGISTileLayer layer = new MyArcGISTileLayer(null, "cache_check",
				"http://203.0.113.10:6080/arcgis/rest/services/LD_GZ_L9_L20_DLG_GDB/MapServer", StaticVar.ldInitExtent,
				StaticVar.ldFullExtent);
		// getTile(level, column, row) saves tile 9, 420, 100 as 9/R100/C420.png.
		assertNotNull(layer.getTile(9, 420, 100));
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"smart_ld/Cache/cache_checkLayers/_alllayers/9/R100/C420.png").exists());
		// the same layer name on a service that has no tiles: only the saved tile is there
		MyArcGISTileLayer offline = new MyArcGISTileLayer(null, "cache_check", "http://203.0.113.10:6080/none",
				StaticVar.ldInitExtent, StaticVar.ldFullExtent);
		// The offline layer shares the name and so the cache folder; column 420 comes from the
		// saved file, while 421 was never saved and the service has none, giving null.
		assertNotNull(offline.getTile(9, 420, 100));
		assertNull(offline.getTile(9, 421, 100));
	}

	@Test
	public void locateCentresTheMapOnTheFixOrAsksForGps() {
		Phone.setUp(true);
		MainActivity main = Phone.start();
		Phone.locate(main, 111.99, 27.70);
		// The fix becomes StaticVar.pointLocated and the map centre.
		assertEquals(111.99, StaticVar.pointLocated.getX(), 1e-9);
		assertEquals(27.70, envelope(MainActivity.mMapView).getCenter().getY(), 1e-9);

		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Phone.tap(main, "定位");
		assertEquals("GPS没有打开！", Phone.toast());
		// With GPS off, "定位" toasts and opens the location settings, and the map screen stays
		// open.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		assertFalse(main.isFinishing());
	}

	static Envelope envelope(MapView map) {
		Envelope env = new Envelope();
		// Fills env with the bounding box of the current extent.
		map.getExtent().queryEnvelope(env);
		return env;
	}
}
