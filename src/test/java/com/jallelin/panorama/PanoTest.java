/*
 * Robolectric tests of the panorama mode on the map screen and of the panorama view's Wi-Fi
 * prompt. The first drives the app from launch through the panorama button, a tap on a panorama
 * point and a second press that leaves the mode; the second launches the view directly without
 * Wi-Fi.
 */
package com.jallelin.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Point;
import com.jallelin.MainActivity;
import com.jallelin.R;
import com.welriza.Phone;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PanoTest {
	@Test
	public void panoramaPointOpensItsViewAndTheLayerGivesTheTapBack() {
		Phone.setUp(true);
		MainActivity main = Phone.start();
		MapView map = MainActivity.mMapView;
		// Kept so that leaving panorama mode can be checked to restore the map's own tap handler.
		OnSingleTapListener mapTap = map.getOnSingleTapListener();
		Phone.tap(main, "全景");
		Layer[] layers = map.getLayers();
		// The panorama layer is expected as the last layer in the map's list.
		PanoLayer pano = (PanoLayer) layers[layers.length - 1];
		assertEquals(6, pano.getGraphicIDs().length);
		ListView legend = main.findViewById(R.id.lv_legend);
		assertEquals(4, legend.getAdapter().getCount());
		assertEquals("空中全景", ((TextView) legend.getAdapter().getView(0, null, legend)
				.findViewById(R.id.tv_legend_text)).getText().toString());

		// Projecting the place's map coordinates to screen pixels lets the tap hit its graphic at
		// any extent.
		Point at = map.toScreenPoint(new Point(111.0660, 27.8460)); // 紫鹊界梯田, a scenic area
		Phone.tapAt(map, (float) at.getX(), (float) at.getY());
		PanoViewActivity view = Phone.open(main, PanoViewActivity.class);
		assertEquals("紫鹊界梯田", ((TextView) view.findViewById(R.id.tv_photo_detail_title)).getText().toString());
		assertEquals("http://203.0.113.14:8093/pano/ziquejie.html",
				shadowOf((WebView) view.findViewById(R.id.webView)).getLastLoadedUrl());
		// With the network connected no Wi-Fi prompt appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Phone.tap(main, "全景");
		assertSame(mapTap, map.getOnSingleTapListener());
		assertFalse(Arrays.asList(map.getLayers()).contains(pano));
		assertEquals(View.GONE, main.findViewById(R.id.rl_legend).getVisibility());
	}

	@Test
	public void onlyAerialPanoramasOpenWithoutWifi() {
		// No network: a street panorama asks before loading, an aerial one does not.
		Phone.setUp(false);
		Intent street = new Intent().putExtra("type", "street").putExtra("name", "乐坪大道").putExtra("url", "about:blank");
		Phone.launch(PanoViewActivity.class, street);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertTrue(shadowOf(ask).getMessage().toString().contains("wifi"));

		// Clears the first dialog so the null check below sees only what the aerial launch shows.
		ShadowAlertDialog.reset();
		Intent air = new Intent(street).putExtra("type", "air");
		Phone.launch(PanoViewActivity.class, air);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
