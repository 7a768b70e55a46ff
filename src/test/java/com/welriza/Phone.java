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
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelin.MainActivity;
import com.jallelin.R;
import com.welriza.util.StaticVar;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: sets up the phone a job needs, starts the app from its launcher, and moves between
 * screens the way the system does (start, result back to the caller).
 */
public final class Phone {
	/**
	 * open fills these maps, keyed by the started screen, and back reads them. Entries are never
	 * removed.
	 */
	private static final Map<Activity, Activity> callers = new HashMap<Activity, Activity>();
	private static final Map<Activity, Intent> requests = new HashMap<Activity, Intent>();

	/**
	 * Kept so every screen launched later gets the same network state as the application.
	 */
	private static boolean connected;

	/** Card mounted; network and Wi-Fi connected or not. */
	public static void setUp(boolean networkConnected) {
		// A mounted card lets the app copy its data files to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		connected = networkConnected;
		network(RuntimeEnvironment.getApplication());
	}

	/** Each context holds its own connectivity service: give it the phone's network. */
	private static void network(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When not connected, there is no active network, so NetWork.isNetworkAvailable is false,
		// but a disconnected Wi-Fi entry still exists for TYPE_WIFI lookups.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, false);
		ShadowNetworkInfo shadow = Shadow.extract(wifi);
		shadow.setConnectionType(ConnectivityManager.TYPE_WIFI);
		shadow.setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadow.setDetailedState(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/** Creates the activity on this phone, as the system would for that intent. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// The network is set before setup so onCreate already sees it.
		network(controller.get());
		T activity = controller.setup().get();
		// Robolectric's activity reports only the focus a test gives it: give it the window's own
		shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
		return activity;
	}

	/**
	 * Runs the main looper, its clock going on with the real one, and lets background work answer
	 * until the condition holds (20 s at most).
	 */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// At most 20 s of wall-clock time. Each round moves the looper clock 20 ms and sleeps 20
		// ms so background threads can post results.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
		// Static state from an earlier test would otherwise leak into this start.
		StaticVar.pointLocated = null;
		StaticVar.EXTENT_POLYGON = null;
		SplashScreenWeb splash = launch(SplashScreenWeb.class, new Intent(Intent.ACTION_MAIN));
		// Advances the main looper 30 s so the splash's timed steps have run before the skip
		// button is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		View jump = splash.findViewById(R.id.btn_jump);
		assertEquals(View.VISIBLE, jump.getVisibility());
		jump.performClick();
		MainActivity main = open(splash, MainActivity.class);
		// The map is ready once its extent is known, which needs the first layer loaded.
		waitUntil("the map's first layer", () -> MainActivity.mMapView.getExtent() != null);
		return main;
	}

	/** Taps the shown view whose text is the given one. */
	public static void tap(Activity activity, String text) {
		// Depth-first from the decor view; the first visible match wins.
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null)
			fail("no view shows " + text);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		// A view that is not VISIBLE is skipped along with its children.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Taps the map screen's locate control and feeds the GPS provider a fix there. */
	public static void locate(MainActivity main, double lon, double lat) {
		tap(main, "定位");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(lon);
		fix.setLatitude(lat);
		fix.setTime(System.currentTimeMillis());
		// Delivered to the GPS-provider listeners the app registered after the locate tap.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a finger down (dy &gt; 0) or up across the view and lets go. */
	public static void pull(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		// Example: height 800 and dy 200 give DOWN at 300, MOVEs at 350, 400, 450 and 500, and UP
		// at 500.
		int x = view.getWidth() / 2, y = view.getHeight() / 2 - dy / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 4; step++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y + dy * step / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view at that point of it. */
	public static void tapAt(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the latest toast. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of the latest toast, once the main looper has run after the given step. */
	public static String toast(Object afterStep) {
		shadowOf(Looper.getMainLooper()).idle();
		return toast();
	}

	/** The screen the given one has just started, created as the system would. */
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		ShadowActivity shadow = shadowOf(from);
		// A start for result is checked first, so back can hand the result to the right request.
		ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
		Intent intent = forResult != null ? forResult.intent : shadow.peekNextStartedActivity();
		if (intent == null)
			fail(from.getClass().getSimpleName() + " started nothing");
		// Popped so a later open from the same screen sees the start after this one.
		shadow.getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = launch(type, intent);
		// Remembered so back knows whom to give the result to and for which request.
		callers.put(activity, from);
		requests.put(activity, intent);
		return activity;
	}

	/** Hands a finished screen's result back to the screen that started it. */
	public static <T extends Activity> T back(Activity finished) {
		// back only works after the screen has called finish.
		assertTrue(finished.getClass().getSimpleName() + " is still open", finished.isFinishing());
		@SuppressWarnings("unchecked")
		T caller = (T) callers.get(finished);
		ShadowActivity shadow = Shadow.extract(finished);
		// The request intent lets the shadow match the result to its request code.
		shadowOf(caller).receiveResult(requests.get(finished), shadow.getResultCode(), shadow.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return caller;
	}
}
