/*
 * Checks the map side of the library on top of MapTestBase's F1 setup. It covers the data that
 * initMapFile unpacks, a failing copy reported on the main thread, floor switching, the position
 * marker, centring with a callout, resetting the resolution and releasing the view, and feature
 * queries by click, by nearest match and by name. Coordinates go through map(), so the numbers are
 * map units from the building's south-west corner.
 */
package com.qualerix.map;

import static org.junit.Assert.*;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.qualerix.location.model.FloorInfo;
import com.qualerix.utils.ActivityHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** Map data, map control, map query. */
public class MapTest extends MapTestBase {

	@Test
	public void initMapFileUnzipsTheMapReadsConfigAndCopiesTheDatabase() throws Exception {
		// The setup's initMapFile must not have called onException.
		assertFalse(initFailed);
		File root = new File(Environment.getExternalStorageDirectory(), ".7color/swd");
		assertEquals(2, MapConfigInit.getFloorInfos().size());
		for (String floor : new String[] {"F1", "F2"}) {
			FloorInfo info = MapConfigInit.getFloorInfo(floor);
			assertEquals(floor, info.getLabel());
			assertEquals(new File(root, floor + "/Layers").getPath(), info.getRealPath());
			assertTrue(new File(info.getRealPath(), "conf.cdi").isFile());
			// Each floor's routing URL names that floor as a path segment.
			assertTrue(info.getRwurl().contains("/" + floor + "/"));
		}
		// The copied database "111" is found under getPath(activity, false); "222" below was not
		// copied and throws instead.
		assertEquals(new File(ActivityHelper.getPath(activity, false), "111").getPath(), ActivityHelper.getDataBase(activity, "111"));
	}

	@Test
	public void aMapThatCannotBeCopiedIsReportedOnTheMainThreadAndDoesNotFinish() {
		File temp = new File(Environment.getExternalStorageDirectory(), ".7color/temp");
		// The assertion requires the temp entry to exist and be deletable before it is recreated
		// empty.
		assertTrue(temp.delete() && temp.mkdir()); // where the map's copy is written
		List<String> calls = new CopyOnWriteArrayList<>();
		new MapConfigInit(activity).initMapFile(activity, 1, new MapConfigInit.IinitMapFile() {
			// Records whether onException ran on the main looper's thread.
			public void onException() { calls.add(Looper.myLooper() == Looper.getMainLooper() ? "exception" : "exception, off the main thread"); }

			public void onFinish() { calls.add("finish"); }
		});
		waitFor(() -> !calls.isEmpty());
		// After the first callback, 100 ms more of idling so that a late onFinish would still be
		// recorded.
		idle(100);
		assertEquals(Arrays.asList("exception"), calls);
	}

	@Test(expected = FileNotFoundException.class)
	public void aDatabaseNotCopiedIsReported() throws Exception {
		ActivityHelper.getDataBase(activity, "222");
	}

	@Test
	public void registerSwitchFloorLocateCenterCalloutResolutionRelease() {
		assertEquals(2, mapView.getLayers().length);
		assertEquals(map(30, 20), mapView.getCenter()); // the floor's extent
		String[] changed = new String[1];
		mc.setMapChangeListener(floor -> changed[0] = floor);
		mc.swicthFloor("F2", MapController.FloorSwitch.ONCLICK_CHANGE);
		assertEquals("F2", changed[0]);
		// F2's two layers are added alongside F1's, which are hidden rather than removed.
		assertEquals(4, mapView.getLayers().length);
		assertTrue(LayerManager.get("F2").groupLayer.isVisible());
		assertFalse(LayerManager.get("F1").groupLayer.isVisible() || LayerManager.get("F1").baseMapServiceLayer.isVisible());

		// Index 2 of a floor's group layer holds the position marker.
		GraphicsLayer positions = layer("F2", 2);
		mc.location(100000, 300000);
		// location takes location units: 150000, 300000 is map(15, 30). The second call moves the
		// one marker rather than adding another.
		mc.location(150000, 300000);
		mc.setPostionAngle(90);
		assertEquals(1, positions.getGraphicIDs().length);
		Graphic marker = positions.getGraphic(positions.getGraphicIDs()[0]);
		assertEquals(map(15, 30), marker.getGeometry());
		assertEquals(90, ((PictureMarkerSymbol) marker.getSymbol()).getAngle(), 0);

		TextView bubble = new TextView(activity);
		// Centring is immediate, but the callout joins the map view only after about 600 ms of
		// looper time.
		mc.centerTo(map(50, 30), bubble);
		assertEquals(map(50, 30), mapView.getCenter());
		assertNull(bubble.getParent());
		idle(600);
		assertSame(mapView, bubble.getParent());
		mc.swicthFloor("F1", MapController.FloorSwitch.AUTO_CHANGE);
		assertNull(bubble.getParent()); // a floor switch clears the callout
		// Switching back reuses the layers already added, so the count stays 4.
		assertEquals(4, mapView.getLayers().length);

		mapView.setResolution(0.1);
		// Resets to a fixed resolution whatever was set before.
		mc.restResolution();
		assertEquals(0.379167725002117, mapView.getResolution(), 1e-12);
		// Clears the static mapView, forgets both floors and empties the view's layers.
		mc.releseMapview();
		assertNull(MapController.mapView);
		assertFalse(LayerManager.isExsit("F1") || LayerManager.isExsit("F2"));
		assertEquals(0, mapView.getLayers().length);
	}

	@Test
	public void clickQueryClosestAndByName() throws Exception {
		// Screen points inside 会议室101 and in the corridor, computed against the current extent.
		Point room101 = mapView.toScreenPoint(map(10, 30)), corridor = mapView.toScreenPoint(map(30, 16));
		MapElement e = mc.getOnClickForData((float) room101.getX(), (float) room101.getY());
		// The area is 400 square map units.
		assertEquals("会议室101 JH101 F1 400.0", e.name + " " + e.id + " " + e.floor + " " + e.geometry.getArea());
		assertNull(mc.getOnClickForData((float) corridor.getX(), (float) corridor.getY()));
		NavigateController.isNavigation = true; // no query while navigating
		assertNull(mc.getOnClickForData((float) room101.getX(), (float) room101.getY()));
		NavigateController.isNavigation = false;
		mc.swicthFloor("F2", MapController.FloorSwitch.ONCLICK_CHANGE);
		// The same screen point now hits 办公室201, because the query uses the floor shown.
		assertEquals("办公室201", mc.getOnClickForData((float) room101.getX(), (float) room101.getY()).name);

		QueryController q = mc.getQueryController();
		// Of the features whose name matches, the one nearest the point wins: (35, 5) gives 104
		// and (25, 5) gives 105; no match gives null.
		assertEquals("卫生间104", q.getClosestPoint("F1", map(35, 5), "卫生间").name);
		assertEquals("卫生间105", q.getClosestPoint("F1", map(25, 5), "卫生间").name);
		assertNull(q.getClosestPoint("F2", map(25, 5), "咖啡"));
		MapElement slot = q.getClosestPoint("B1", map(9, 5), "车位"); // basements query the park table
		assertEquals("车位P2 B1", slot.name + " " + slot.floor);
		MapElement byName = q.getElementByName("F2", "JH203");
		assertEquals("会议室203", byName.name);
		// Its centroid lies 50 units east of the origin.
		assertEquals(50, byName.geometry.getCentroid().getX() - 11587000, 1e-9);
		// Lookups by id are per floor.
		assertNull(q.getElementByName("F1", "JH203"));
		assertEquals("会议室203", q.getElementByName("F2", "会议室203").name); // by its name
	}
}
