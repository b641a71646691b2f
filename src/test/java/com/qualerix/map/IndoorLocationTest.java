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

import com.qualerix.location.ILocationListener;
import com.qualerix.location.INavigation;
import com.qualerix.location.LocationManager;
import com.qualerix.location.SensorService;
import com.qualerix.location.core.BuildingInfo;
import com.qualerix.location.core.ConfigInfo;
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

import stubs.location.LocationServer;

/** Jobs L4 (Wi-Fi location through the location server stand-in), L5 (sensors) and L6's progress by location. */
public class IndoorLocationTest extends MapTestBase implements ILocationListener {
	private static LocationServer server;
	private static final String AP101 = "0a:51:00:00:01:01", AP102 = "0a:51:00:00:01:02", AP103 = "0a:51:00:00:01:03";
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<>(); // "F1 x y", Float beta, or "exception"
	private LocationManager lm;
	private SensorManager sensors;

	public void onPostLocation(MyLocation l) { events.add(l.Floor + " " + l.getX() + " " + l.getY()); }

	public void onOrientation(Orientation o) { events.add(o.beta); }

	public void onLocationException(Exception e) { events.add("exception"); }

	@Before
	public void device() throws Exception {
		if (server == null) {
			server = LocationServer.start(0);
			ConfigInfo.WlanIp = "127.0.0.1";
			ConfigInfo.Port = server.port();
		}
		lm = mc.getLocationManager();
		SensorService service = Robolectric.setupService(SensorService.class); // what Android does on bindService
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE})
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, SensorService.class), service.onBind(null));
	}

	/** The device hears these access points (bssid, level, ...) in each of its Wi-Fi scans. */
	private void hear(Object... apLevels) {
		List<ScanResult> list = new ArrayList<>();
		for (int i = 0; i < apLevels.length; i += 2) {
			ScanResult r = new ScanResult();
			r.BSSID = (String) apLevels[i];
			r.SSID = "swd";
			r.level = (Integer) apLevels[i + 1];
			list.add(r);
		}
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setScanResults(list);
	}

	private void scans(int n) {
		for (int i = 0; i < n; i++) {
			activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			idle(1);
		}
	}

	/** requestLocation with the scans it needs (4), and what the listener got. */
	private Object locate(Object... apLevels) throws InterruptedException {
		hear(apLevels);
		lm.requestLocation("swd", this);
		scans(4);
		return next();
	}

	private Object next() throws InterruptedException {
		Object e = events.poll(10, TimeUnit.SECONDS);
		idle(1);
		return e;
	}

	private static float[] xy(Object fix) {
		String[] s = ((String) fix).split(" ");
		return new float[]{Float.parseFloat(s[1]) / 10000, Float.parseFloat(s[2]) / 10000}; // map units
	}

	private static void assertIn(Object fix, String floor, float x0, float y0, float x1, float y1) {
		float[] p = xy(fix);
		assertTrue(fix + "", ((String) fix).startsWith(floor + " ") && p[0] > x0 && p[0] < x1 && p[1] > y0 && p[1] < y1);
	}

	@Test
	public void buildingFromScanThenFixInRoomAndUnknownPlaceIsAnException() throws Exception {
		hear(AP102, -45, AP101, -70, "02:00:00:00:00:99", -50);
		RadioInfo radio = new RadioInfo();
		radio.AccessPoints.addAll(((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getScanResults());
		BuildingInfo b = NetWorkHelper.resendControl(DataPackage.getBuildInforDataPackage(radio)).parseBuildInfor();
		assertEquals(1, b.Status);
		assertEquals("swd", b.BuildingName);

		assertIn(locate(AP102, -45, AP101, -70), "F1", 20, 20, 40, 40); // 会议室102
		assertIn(locate(AP101, -40, AP102, -70), "F1", 0, 20, 20, 40); // 会议室101, as the server computed it
		assertEquals("exception", locate("02:00:00:00:00:99", -40));
	}
}
