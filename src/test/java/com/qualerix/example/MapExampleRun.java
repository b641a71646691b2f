package com.qualerix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.qualerix.location.SensorService;
import com.qualerix.map.MapTestBase;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Runs the library's example on Robolectric with the location server stand-in: mvn -B test -Dtest=MapExampleRun
 * This class plays the device: the phone is in 会议室101, hearing the building's access points; once a navigation
 * follows the position, its user walks the route: out to the corridor, along it and into 会议室102 (Wi-Fi scans and
 * motion sensors, through Robolectric's shadows).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapExampleRun {
	private final Application app = RuntimeEnvironment.getApplication();
	private static final String AP101 = "0a:51:00:00:01:01", AP102 = "0a:51:00:00:01:02", AP110 = "0a:51:00:00:01:10";
	private SensorManager sensors;

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MapTestBase.locationServer();
		hear(AP101, -40, AP102, -70, "02:00:00:00:00:99", -55);
		SensorService service = Robolectric.setupService(SensorService.class); // what Android does on bindService
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE})
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SensorService.class), service.onBind(null));
		PrintStream err = System.err; // Robolectric prints every broadcast: the phone's scans would flood the output
		System.setErr(new PrintStream(err, true) {
			public PrintStream format(String f, Object... args) { return f.startsWith("Intent = ") ? this : super.format(f, args); }
		});

		ActivityController<MapExampleActivity> c = Robolectric.buildActivity(MapExampleActivity.class).setup();
		int walk = -40, leg = -1; // once a navigation follows the position: 2 s standing still, then walking
		for (long end = System.currentTimeMillis() + 60000; !c.get().done && System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (c.get().following && ++walk >= 0) { // the user walks the route: south to the corridor, east, north into 会议室102
				double x = c.get().shown.getX() - 11587000, y = c.get().shown.getY() - 3583300;
				int now = leg < 1 && y > 17 ? 0 : leg < 2 && x < 29 ? 1 : 2;
				if (now != leg) {
					leg = now;
					// what the phone hears on the way to each leg's end: the corridor's access point, then 102's
					hear(AP101, now == 0 ? -60 : now == 1 ? -70 : -50, AP110, now == 2 ? -40 : -30, AP102, now == 1 ? -60 : now == 2 ? -40 : -70);
					send(Sensor.TYPE_MAGNETIC_FIELD, now == 1 ? -20 : 0, now == 0 ? -20 : now == 2 ? 20 : 0, -40); // facing S, E, N
				}
			}
			send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f + (walk <= 0 ? 0 : walk % 2 == 0 ? 2 : -2));
			tick();
		}
		c.destroy();
		System.setErr(err);
		if (!c.get().done) throw new AssertionError("the example did not finish");
	}

	/** Runs what is due on the main looper (not what that posts: each scan asks for the next one), then 50 ms pass. */
	private static void tick() {
		boolean[] reached = {false};
		new Handler(Looper.getMainLooper()).post(() -> reached[0] = true);
		while (!reached[0]) shadowOf(Looper.getMainLooper()).runOneTask();
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
	}

	/** The phone hears these access points (bssid, level, ...) in each of its Wi-Fi scans. */
	static void hear(Object... apLevels) {
		List<ScanResult> list = new ArrayList<>();
		for (int i = 0; i < apLevels.length; i += 2) {
			ScanResult r = new ScanResult();
			r.BSSID = (String) apLevels[i];
			r.SSID = "swd";
			r.level = (Integer) apLevels[i + 1];
			list.add(r);
		}
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(list);
	}

	private void send(int type, float... values) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(type)).setValues(values).setTimestamp(System.nanoTime()).build());
	}
}
