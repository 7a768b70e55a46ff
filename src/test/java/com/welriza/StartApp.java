/*
 * Runs the app's normal start under Robolectric with the network on and prints the map screen's
 * visible texts, then each map layer with its shown or hidden state.
 */
package com.welriza;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.android.map.Layer;
import com.jallelin.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): launches the app as a user does and prints what the map screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Phone.setUp(true);
		MainActivity main = Phone.start();
		System.out.println("== " + main.getClass().getName());
		print(main.getWindow().getDecorView());
		for (Layer layer : MainActivity.mMapView.getLayers())
			System.out.println("layer " + layer.getClass().getSimpleName() + (layer.isVisible() ? " (shown)" : " (hidden)"));
	}

	private static void print(View view) {
		// A hidden view hides its whole subtree, so the walk stops there; views with empty text
		// print nothing but their children are still visited.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
