/*
 * Robolectric tests of taking and uploading photos and of the clustered photo layer on the map.
 * The test answers the camera request itself by writing a small JPEG where the photo screen asked
 * for it, then uploads, waits for the photo screen to finish and hands its result back to the map
 * screen. Clusters are read from the last map layer, each cluster graphic listing its photos under
 * graphics.
 */
package com.welriza.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.jallelin.MainActivity;
import com.jallelin.R;
import com.welriza.Phone;
import com.welriza.util.StaticVar;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
	/** The camera app that the photo screen started saves a picture and answers. */
	private static void takePicture(PhotoActivity photo) throws Exception {
		ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
		// The photo screen must have asked for the system camera action with an output file.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		// The result intent is empty, so the photo screen has to read the picture from the file it
		// named.
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
	}

	/** Takes a photo with the camera app and uploads it with a description. */
	private static MainActivity takeAndUpload(MainActivity main, String description) throws Exception {
		Phone.tap(main, "拍照");
		PhotoActivity photo = Phone.open(main, PhotoActivity.class);
		takePicture(photo);
		((EditText) photo.findViewById(R.id.et_photo_input)).setText(description);
		Phone.tap(photo, "上传");
		Phone.waitUntil("the upload", photo::isFinishing);
		return Phone.back(photo);
	}

	private static GraphicsLayer clusters() {
		Layer[] layers = MainActivity.mMapView.getLayers();
		// The photo layer is expected to be the last layer in the map's list.
		return (GraphicsLayer) layers[layers.length - 1];
	}

	/** The descriptions of the photos in that cluster of the photo layer. */
	private static List<String> descriptions(int cluster) {
		List<String> descriptions = new ArrayList<String>();
		for (Object photo : (List<?>) clusters().getGraphic(cluster).getAttributeValue("graphics"))
			descriptions.add(((Graphic) photo).getAttributeValue("picDesc").toString());
		return descriptions;
	}

	@Test
	public void uploadedPhotosAreClusteredAndOpenFromTheMap() throws Exception {
		Phone.setUp(true);
		MainActivity main = Phone.start();
		Phone.locate(main, 111.990, 27.700);
		main = takeAndUpload(main, "珠山公园的早晨");
		// After an upload the photo toggle on the map screen is on.
		assertTrue(((CompoundButton) main.findViewById(R.id.tv_photo)).isChecked());
		Phone.waitUntil("the photo layer", () -> clusters().getGraphicIDs().length > 0);
		// About 0.001° from the first photo, close enough to join its cluster at this zoom.
		Phone.locate(main, 111.991, 27.701);
		main = takeAndUpload(main, "孙水河边");
		Phone.waitUntil("both photos in one cluster", () -> clusters().getGraphicIDs().length == 1
				&& descriptions(clusters().getGraphicIDs()[0]).containsAll(Arrays.asList("珠山公园的早晨", "孙水河边")));

		MapView map = MainActivity.mMapView;
		int cluster = clusters().getGraphicIDs()[0];
		List<String> shown = descriptions(cluster);
		// The tap goes to the cluster's screen point, which opens the detail screen for all its
		// photos.
		Point at = map.toScreenPoint((Point) clusters().getGraphic(cluster).getGeometry());
		Phone.tapAt(map, (float) at.getX(), (float) at.getY());
		PhotoDetailActivity detail = Phone.open(main, PhotoDetailActivity.class);
		assertEquals(shown.size(), detail.urls.size());
		// The title counts photos as current/total, starting at 1/n.
		assertEquals("1/" + shown.size(), ((TextView) detail.findViewById(R.id.tv_photo_detail_title)).getText().toString());
		assertEquals(shown.get(0), ((TextView) detail.findViewById(R.id.tv_photo_desc)).getText().toString());
		// More than one cached image is taken as the full picture having loaded.
		Phone.waitUntil("the full picture", () -> detail.imagesCache.size() > 1);

		// zooming in far enough splits the cluster
		for (int i = 0; i < 12; i++)
			Phone.tap(main, "＋");
		// Twelve zoom-in taps are expected to spread the two photos into separate clusters.
		Phone.waitUntil("two clusters", () -> clusters().getGraphicIDs().length >= 2);
		GraphicsLayer layer = clusters();
		main.findViewById(R.id.tv_photo).performClick();
		// Turning the toggle off removes the photo layer from the map.
		assertTrue(!Arrays.asList(map.getLayers()).contains(layer));
	}

	@Test
	public void uploadNeedsALocationAndAPicture() throws Exception {
		Phone.setUp(true);
		MainActivity main = Phone.start();
		Phone.tap(main, "拍照");
		PhotoActivity photo = Phone.open(main, PhotoActivity.class);
		Phone.tap(photo, "上传");
		// The missing-location toast comes before any picture is taken, so location is checked
		// first.
		assertEquals("没有获取到当前位置，请先定位！!", Phone.toast());
		// Setting the located point directly satisfies the location check without GPS.
		StaticVar.pointLocated = new Point(113.015, 25.770);
		Phone.tap(photo, "上传");
		assertEquals("请先选择图片!", Phone.toast());

		// a picture, and no description typed, so nothing holds focus: the upload still goes
		takePicture(photo);
		shadowOf(photo).setCurrentFocus(null);
		Phone.tap(photo, "上传");
		Phone.waitUntil("the upload", photo::isFinishing);
	}
}
