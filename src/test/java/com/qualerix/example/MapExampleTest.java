/*
 * Runs the example activity end to end on Robolectric, with external storage mounted,
 * LocationServer started, the phone hearing two access points and SensorService bound ahead of
 * launch. It builds MapExampleActivity and pumps the main looper until the activity is following a
 * navigation or is done. It then walks the legs of the navigation held by the NavigateController
 * and checks where the last one ends. Finally it clears the listener and the static navigation
 * flag, which would otherwise carry into later tests in the same JVM.
 */
package com.qualerix.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;

import com.esri.core.geometry.Point;
import com.qualerix.location.SensorService;
import com.qualerix.location.model.NavigationInfo;
import com.qualerix.map.MapController;
import com.qualerix.map.MapTestBase;
import com.qualerix.map.NavigateController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The library's start: the example locates the phone and navigates from its position to 会议室102 (F1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapExampleTest {

	@Test
	public void aPositionOnTheUpperFloorIsRoutedFromThereToItsStairs() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Starts LocationServer once per JVM and points ConfigInfo at it; later calls reuse it.
		MapTestBase.locationServer();
		Application app = RuntimeEnvironment.getApplication();
		MapExampleRun.hear("0a:51:00:00:02:01", -40, "0a:51:00:00:02:02", -70); // the phone is in 办公室201, on F2
		// Robolectric does not bind services itself, so the SensorService component is mapped to
		// the binder of a directly built service, and the library's bindService connects to that.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SensorService.class),
				Robolectric.setupService(SensorService.class).onBind(null));

		ActivityController<MapExampleActivity> c = Robolectric.buildActivity(MapExampleActivity.class).setup();
		// Runs one main-looper task at a time for at most 20 seconds of wall-clock time; if time
		// runs out first, the assertion below fails.
		for (long end = System.currentTimeMillis() + 20000; !c.get().following && !c.get().done && System.currentTimeMillis() < end; )
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(c.get().following);
		NavigateController nc = MapController.createInstance().getNavigateController(app, 0, 0, 0); // the example's
		NavigationInfo last = null;
		// swicthRouteInfo gives null past the last leg, so this keeps the final non-null leg.
		for (int i = 0; nc.swicthRouteInfo(i) != null; i++) last = nc.swicthRouteInfo(i);
		// In MapTestBase's terms this is map(5, 6), 5 and 6 units from the origin 11587000,
		// 3583300, the point NavigationTest uses as the stairs.
		assertEquals(new Point(11587005, 3583306), last.endPoint);
		c.destroy();
		MapController.createInstance().setMapChangeListener(null);
		NavigateController.isNavigation = false;
	}
}
