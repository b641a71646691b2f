/*
 * Base class for the map tests. Before each test it mounts external storage, builds the activity,
 * sets a new MapView as its content, runs initMapFile and waits for onFinish, then registers the
 * view on F1. After each test it clears the change listener, releases a view that is still
 * registered and resets the static navigation flag, since that state outlives a test. Helpers turn
 * building offsets into map points, fetch a floor's graphics layer and advance the main looper.
 */
package com.qualerix.map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.qualerix.location.core.ConfigInfo;

import java.io.IOException;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.location.LocationServer;

/** Map data initialised (MapConfigInit.initMapFile) and a map view registered on F1, as a library user does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class MapTestBase {
	protected MapFragmetAcitvity activity;
	protected MapView mapView;
	protected MapController mc = MapController.createInstance();
	/**
	 * Set by onException; MapTest asserts it stayed false.
	 */
	protected boolean initFailed;
	private static LocationServer server;

	/** The location server stand-in, one for the JVM: NetWorkHelper keeps the first address it is given. */
	public static void locationServer() throws IOException {
		if (server == null) {
			// Port 0 lets the server pick a free port, which is read back through port().
			server = LocationServer.start(0);
			ConfigInfo.WlanIp = "127.0.0.1";
			ConfigInfo.Port = server.port();
		}
	}

	@Before
	public void registerMap() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(MapFragmetAcitvity.class).setup().get();
		mapView = new MapView(activity);
		activity.setContentView(mapView);
		// An array, so that the anonymous callback can set it.
		boolean[] finished = new boolean[1];
		new MapConfigInit(activity).initMapFile(activity, 1, new MapConfigInit.IinitMapFile() {
			public void onException() { initFailed = true; }

			public void onFinish() { finished[0] = true; }
		});
		// Registering only after onFinish, so registerMapView finds the floors' data; setup fails
		// if it never comes within the wait.
		waitFor(() -> finished[0]);
		mc.registerMapView(mapView, android.R.drawable.ic_menu_mylocation, "F1", activity);
	}

	@After
	public void release() {
		mc.setMapChangeListener(null);
		// A test may already have released the view, so release runs only when one is still
		// registered.
		if (MapController.mapView != null) mc.releseMapview();
		NavigateController.isNavigation = false;
	}

	/** A point of the building in map units, from its south-west corner (LocationHelper's origin). */
	static Point map(double dx, double dy) { return new Point(11587000 + dx, 3583300 + dy); }

	static GraphicsLayer layer(String floor, int index) {
		// Within a floor's group layer, the tests use 0 for the route, 1 for the guide line and 2
		// for positions.
		return (GraphicsLayer) LayerManager.get(floor).groupLayer.getLayer(index);
	}

	/**
	 * Advances the looper's clock, running the delayed tasks that fall due in that time.
	 */
	static void idle(long millis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)); }

	static void waitFor(BooleanSupplier done) {
		// Up to 10 seconds of wall-clock time in 10 ms steps of looper time; the final assertion
		// fails if the condition never held.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; )
			idle(10);
		assertTrue(done.getAsBoolean());
	}
}
