/*
 * Exercises the library's Wi-Fi location and sensors against LocationServer, with the test class
 * itself as the ILocationListener. Each test sets the access points the shadowed WifiManager
 * returns, asks the LocationManager for a fix, and drains the listener's callbacks from one shared
 * queue while it pumps the main looper a task at a time. Before each test, MapTestBase has the map
 * on F1, and device() starts the server, gives the sensor manager three sensors and routes
 * SensorService binds to a service built by Robolectric. Fixes arrive as "floor x y" in location
 * units, and xy() turns them into map units.
 */
package com.qualerix.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.qualerix.location.ILocationListener;
import com.qualerix.location.INavigation;
import com.qualerix.location.LocationManager;
import com.qualerix.location.SensorService;
import com.qualerix.location.core.BuildingInfo;
import com.qualerix.location.core.DataPackage;
import com.qualerix.location.core.MyLocation;
import com.qualerix.location.core.NetWorkHelper;
import com.qualerix.location.core.RadioInfo;
import com.qualerix.location.model.NavigationInfo;
import com.qualerix.location.model.Orientation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Wi-Fi location through the location server stand-in, sensors, and a navigation's progress by location. */
public class IndoorLocationTest extends MapTestBase implements ILocationListener {
	private static final String AP101 = "0a:51:00:00:01:01", AP102 = "0a:51:00:00:01:02";
	/**
	 * Filled by the three callbacks below and polled with timeouts by next() and the walking loop.
	 */
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<>(); // "F1 x y", Float beta, or "exception"
	private LocationManager lm;
	private SensorManager sensors;

	/**
	 * x and y are raw location units, 10000 to a map unit, and are parsed back by xy().
	 */
	public void onPostLocation(MyLocation l) { events.add(l.Floor + " " + l.getX() + " " + l.getY()); }

	/**
	 * Only beta is kept, boxed as a Float, which the turning test compares with 90f.
	 */
	public void onOrientation(Orientation o) { events.add(o.beta); }

	/**
	 * Every exception collapses to one string, so tests compare by equality.
	 */
	public void onLocationException(Exception e) { events.add("exception"); }

	@Before
	public void device() throws Exception {
		locationServer();
		lm = mc.getLocationManager();
		SensorService service = Robolectric.setupService(SensorService.class); // what Android does on bindService
		// The SensorManager as the service sees it, so the sensors added here are the ones the
		// service can register with.
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		// The shadow SensorManager starts with no sensors; send() looks these up through
		// getDefaultSensor.
		for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE})
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, SensorService.class), service.onBind(null));
	}

	/** The device hears these access points (bssid, level, ...) in each of its Wi-Fi scans. */
	private void hear(Object... apLevels) {
		// Arguments come in (bssid, level) pairs. Each result carries the SSID "swd", the building
		// name the tests request.
		List<ScanResult> list = new ArrayList<>();
		for (int i = 0; i < apLevels.length; i += 2) {
			ScanResult r = new ScanResult();
			r.BSSID = (String) apLevels[i];
			r.SSID = "swd";
			r.level = (Integer) apLevels[i + 1];
			list.add(r);
		}
		// Replaces what every later scan returns, including scans already requested.
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setScanResults(list);
	}

	/** requestLocation, then the device scans (Robolectric's WifiManager answers each startScan with a scan) until the listener hears. */
	private Object locate(Object... apLevels) throws InterruptedException {
		hear(apLevels);
		// The scan results are set before the request, so the first scan already hears them.
		lm.requestLocation("swd", this);
		return next();
	}

	private Object next() throws InterruptedException {
		Object e = null;
		for (long end = System.currentTimeMillis() + 10000; e == null && System.currentTimeMillis() < end; ) {
			// One looper task, then a 2 ms poll, so callbacks posted to the main thread and ones
			// added from other threads are both picked up; after 10 seconds the result is null.
			shadowOf(Looper.getMainLooper()).runOneTask();
			e = events.poll(2, TimeUnit.MILLISECONDS);
		}
		return e;
	}

	private static float[] xy(Object fix) {
		String[] s = ((String) fix).split(" ");
		// For example, "F1 300000.0 300000.0" becomes {30, 30}.
		return new float[]{Float.parseFloat(s[1]) / 10000, Float.parseFloat(s[2]) / 10000}; // map units
	}

	private static void assertIn(Object fix, String floor, float x0, float y0, float x1, float y1) {
		float[] p = xy(fix);
		// Bounds are exclusive, and the floor must be followed by a space, so "F1" does not match
		// "F10". The failure message is the fix itself.
		assertTrue(fix + "", ((String) fix).startsWith(floor + " ") && p[0] > x0 && p[0] < x1 && p[1] > y0 && p[1] < y1);
	}

	private void send(int type, float... values) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(type)).setValues(values).setTimestamp(System.nanoTime()).build());
	}

	@Test
	public void buildingFromScanThenFixInRoomAndUnknownPlaceIsAnException() throws Exception {
		hear(AP102, -45, AP101, -70, "02:00:00:00:00:99", -50);
		RadioInfo radio = new RadioInfo();
		radio.AccessPoints.addAll(((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getScanResults());
		// Built and sent without going through LocationManager, from the same scan results the
		// library would read, including the unknown third access point.
		BuildingInfo b = NetWorkHelper.resendControl(DataPackage.getBuildInforDataPackage(radio)).parseBuildInfor();
		assertEquals(1, b.Status);
		assertEquals("swd", b.BuildingName);

		assertIn(locate(AP102, -45, AP101, -70), "F1", 20, 20, 40, 40); // 会议室102
		// With only an unknown access point heard, the listener gets onLocationException instead
		// of a fix.
		assertEquals("exception", locate("02:00:00:00:00:99", -40));
	}

	@Test
	public void aSecondFixMovesNoFurtherThanWalkingAllows() throws Exception {
		Object first = locate(AP102, -45, AP101, -70);
		long t = System.currentTimeMillis();
		Object second = locate(AP101, -40, AP102, -70); // heard in 会议室101, 20 units away
		// Worked bound: 1.5 × 11000 / 10000 = 1.65 units a second. If 2.3 s pass, integer division
		// gives 2, plus 1 second of slack, so 4.95 units are allowed, well short of the 20 between
		// the rooms.
		float[] a = xy(first), b = xy(second);
		// 1.5 m/s for the time since the last fix (11000 units a metre, 10000 a map unit); the
		// library times its fixes a little earlier than this test sees them, so one second of slack
		assertTrue(second + "", Math.hypot(b[0] - a[0], b[1] - a[1]) <= ((System.currentTimeMillis() - t) / 1000 + 1) * 1.65 + 1e-3);
	}

	@Test
	public void turningGivesOrientationAndWalkingMovesThePosition() throws Exception {
		float[] start = xy(locate(AP101, -40, AP102, -70));
		// Waits up to 5 seconds for any sensor listener, pumping the looper meanwhile.
		for (long end = System.currentTimeMillis() + 5000; shadowOf(sensors).getListeners().isEmpty() && System.currentTimeMillis() < end; )
			shadowOf(Looper.getMainLooper()).runOneTask(); // the fix binds SensorService, which registers its sensors
		send(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40); // facing east, known once gravity is read too
		send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		// The orientation must be the first event queued after the two readings.
		assertEquals(90f, events.poll());
		float[] p = start;
		for (int i = 0; p[0] <= start[0] && i < 2000; i++) { // walking: gravity +- 2 at each step, while the scans go on
			// The looper is pumped once per step, and only String events, which are fixes, move p;
			// Float orientation events are ignored.
			send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f + (i % 2 == 0 ? 2 : -2));
			shadowOf(Looper.getMainLooper()).runOneTask();
			Object e = events.poll(2, TimeUnit.MILLISECONDS);
			if (e instanceof String) p = xy(e);
		}
		assertTrue(p[0] > start[0]);
		// The drift allowed in y is 1% of the eastward distance; for example, 5 units east allows
		// 0.05.
		assertEquals(start[1], p[1], (p[0] - start[0]) / 100);
	}

	@Test
	public void scanWithWifiOffListensOnceAndStoppingTwiceReleasesOnce() throws Exception {
		((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		assertIn(locate(AP102, -45, AP101, -70), "F1", 20, 20, 40, 40);
		// Exactly one receiver for scan results, however many scans the fix took.
		assertEquals(1, scanReceivers());
		for (long end = System.currentTimeMillis() + 5000; shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty()
				&& System.currentTimeMillis() < end; ) Thread.sleep(2); // the fix binds SensorService; not yet connected
		// A second stop must not release anything again; afterwards neither a scan receiver nor a
		// bound connection is left.
		lm.stopLocation();
		lm.stopLocation();
		assertEquals(0, scanReceivers());
		assertTrue(shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
	}

	private int scanReceivers() {
		// Counts the application-level receivers that match the scan-results intent.
		return shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).size();
	}

	@Test
	public void navigationFollowsLocationUpdatesToArrival() throws Exception {
		NavigateController nc = mc.getNavigateController(activity, android.R.drawable.arrow_up_float,
				android.R.drawable.star_on, android.R.drawable.star_off);
		BlockingQueue<Boolean> navi = new LinkedBlockingQueue<>(); // started, then finished (arrived)
		nc.setNavigationCallBack(new INavigation() {
			public void startNavigation(NavigationInfo info) { navi.add(true); }

			public void onNavigation(NavigationInfo info) {}

			public void onNaviError() {}

			public void finishNavigation(boolean auto) { navi.add(auto); }
		});
		float[] p = xy(locate(AP101, -40, AP102, -70));
		// Both waiting loops take their 15-second deadline from this fix.
		long fixed = System.currentTimeMillis();
		NavigationInfo info = new NavigationInfo();
		info.startPoint = map(p[0], p[1]);
		info.endPoint = map(22, 30); // 11.4 units east, 会议室102
		// A null end floor makes this a one-floor navigation on F1.
		info.setFloor("F1", null);
		nc.startNavigation(info);
		Boolean started = null;
		// Pumps the looper one task at a time, polling for 2 ms each time, until the start
		// callback arrives or the deadline passes.
		for (long end = fixed + 15000; started == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			started = navi.poll(2, TimeUnit.MILLISECONDS);
		}
		assertEquals(Boolean.TRUE, started);
		// It has started, but nothing has finished yet.
		assertNull(navi.poll());
		Boolean arrived = null;
		// Keeps asking for fixes in 会议室102, waiting up to 1.1 s after each for the finish
		// callback, which must come with auto set.
		for (long end = fixed + 15000; arrived == null && System.currentTimeMillis() < end; )
			if (locate(AP102, -40, AP101, -70) != null) // walking east, into 会议室102: a fix a second
				arrived = navi.poll(1100, TimeUnit.MILLISECONDS);
		assertEquals(Boolean.TRUE, arrived);
	}
}
