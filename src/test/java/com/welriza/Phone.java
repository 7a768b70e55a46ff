package com.welriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.jallelin.MainActivity;
import com.jallelin.R;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test helper: sets up the phone a job needs, starts the app from its launcher, and moves between
 * screens the way the system does (start, result back to the caller).
 */
public final class Phone {
	private static final Map<Activity, Activity> callers = new HashMap<Activity, Activity>();
	private static final Map<Activity, Intent> requests = new HashMap<Activity, Intent>();

	/** Card mounted; network and Wi-Fi connected or not. */
	public static void setUp(boolean connected) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
	}

	/** Runs the main looper, letting background work answer, until the condition holds (20 s at most). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The user's start: the launcher's splash, its skip button once shown, then the map screen. */
	public static MainActivity start() {
		SplashScreenWeb splash = Robolectric.buildActivity(SplashScreenWeb.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		View jump = splash.findViewById(R.id.btn_jump);
		assertEquals(View.VISIBLE, jump.getVisibility());
		jump.performClick();
		MainActivity main = open(splash, MainActivity.class);
		waitUntil("the map's first layer", () -> MainActivity.mMapView.getExtent() != null);
		return main;
	}

	/** The screen the given one has just started, created as the system would. */
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		ShadowActivity shadow = shadowOf(from);
		ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
		Intent intent = forResult != null ? forResult.intent : shadow.peekNextStartedActivity();
		if (intent == null)
			fail(from.getClass().getSimpleName() + " started nothing");
		shadow.getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		callers.put(activity, from);
		requests.put(activity, intent);
		return activity;
	}

	/** Hands a finished screen's result back to the screen that started it. */
	public static <T extends Activity> T back(Activity finished) {
		assertTrue(finished.getClass().getSimpleName() + " is still open", finished.isFinishing());
		@SuppressWarnings("unchecked")
		T caller = (T) callers.get(finished);
		ShadowActivity shadow = Shadow.extract(finished);
		shadowOf(caller).receiveResult(requests.get(finished), shadow.getResultCode(), shadow.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return caller;
	}
}
