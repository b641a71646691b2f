package com.qualerix.map;

import static org.junit.Assert.*;

import android.graphics.PointF;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.qualerix.location.INavigation;
import com.qualerix.location.core.MyLocation;
import com.qualerix.location.model.NavigationInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/** Navigation on one floor and across floors, progress, arrival, close. */
public class NavigationTest extends MapTestBase implements INavigation {
	private final List<NavigationInfo> started = new CopyOnWriteArrayList<>();
	private NavigationInfo prompt;
	/**
	 * Null until finishNavigation runs; afterwards, whether it ended on arrival.
	 */
	private Boolean finished;
	/**
	 * Written by the solving thread and read by the test thread.
	 */
	private volatile int errors;
	private volatile CountDownLatch solving; // while set, a leg that cannot be routed holds the route solve
	private NavigateController nc;

	public void startNavigation(NavigationInfo info) { started.add(info); }

	public void onNavigation(NavigationInfo info) { prompt = info; }

	/**
	 * Called from the solving thread. While a latch is set, the thread is held here for up to 5 s,
	 * so the test can start another navigation mid-solve.
	 */
	public void onNaviError() {
		errors++;
		try {
			if (solving != null) solving.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	public void finishNavigation(boolean auto) { finished = auto; }

	@Before
	public void navigator() throws Exception {
		nc = mc.getNavigateController(activity, android.R.drawable.arrow_up_float, android.R.drawable.star_on, android.R.drawable.star_off);
		nc.setNavigationCallBack(this);
	}

	private void start(String endFloor) {
		// Counts the starts before this call, so an earlier navigation cannot satisfy the wait.
		int drawn = started.size();
		nc.startNavigation(info(endFloor));
		waitFor(() -> started.size() > drawn);
	}

	private static NavigationInfo info(String endFloor) {
		NavigationInfo info = new NavigationInfo();
		info.startPoint = map(10, 30); // 会议室101
		info.endPoint = map(50, 30); // 会议室203 or 103
		info.centerPoint = map(5, 6); // the stairs
		info.setFloor("F1", endFloor);
		return info;
	}

	private static MyLocation at(double dx, double dy) { // LocationHelper units: map units * 10000
		return new MyLocation("F1", new PointF((float) (dx * 10000), (float) (dy * 10000)));
	}

	/** The route's directions as the navigation gives them. */
	private String texts() {
		StringBuilder b = new StringBuilder();
		// swicthRouteInfo returns null past the last leg, which ends the loop.
		for (int i = 0; nc.swicthRouteInfo(i) != null; i++) b.append(i > 0 ? " / " : "").append(nc.swicthRouteInfo(i).getText());
		return b.toString();
	}

	private static double routeLength(GraphicsLayer layer) {
		return ((Polyline) layer.getGraphic(layer.getGraphicIDs()[0]).getGeometry()).calculateLength2D();
	}

	@Test
	public void oneFloorRouteIsDrawnAndArrivalWithinTenUnitsFinishes() {
		mc.swicthFloor("F2", MapController.FloorSwitch.ONCLICK_CHANGE); // no navigation yet: nothing to clear
		mc.swicthFloor("F1", MapController.FloorSwitch.ONCLICK_CHANGE);
		idle(10);
		start(null);
		assertTrue(NavigateController.isNavigation);
		assertEquals(14 + 40 + 14, routeLength(layer("F1", 0)), 1e-6); // to the corridor (y 16), along it, into 103
		assertEquals("左转，行走约40米 / 左转，行走约14米 / 到达 终点", texts());
		// The start reports the end on the network, at corridor y 16, not the room's y 30.
		assertEquals(map(50, 16), started.get(0).endPoint);
		assertEquals(MapController.ROADRESOLUTION, mapView.getResolution(), 1e-12);
		assertTrue(nc.isSwicthRouteInfo());
		assertSame(started.get(0), nc.swicthRouteInfo(0));
		assertNull(nc.swicthRouteInfo(3));

		nc.onNavigation(at(39, 30)); // 11 units before the end: still on the way
		assertNull(finished);
		assertNull(prompt);
		// Each position recentres the map and starts the guide line.
		assertEquals(map(39, 30), mapView.getCenter());
		GraphicsLayer guide = layer("F1", 1);
		assertEquals(map(39, 30), ((Polyline) guide.getGraphic(guide.getGraphicIDs()[0]).getGeometry()).getPoint(0));
		nc.onNavigation(at(44, 16)); // along the corridor, 6 units before the end of the first turn's leg
		assertNull(prompt);
		nc.onNavigation(at(46, 16)); // 4 units: that leg is prompted
		assertSame(nc.swicthRouteInfo(0), prompt);
		assertNull(finished);

		nc.onNavigation(at(50, 21)); // 9 units: arrived
		assertEquals(Boolean.TRUE, finished);
		assertFalse(NavigateController.isNavigation);
		assertEquals(0, layer("F1", 0).getGraphicIDs().length + guide.getGraphicIDs().length);
	}

	@Test
	public void acrossFloorsPromptsAtTheStairsThenRoutesOnTheNextFloor() {
		start("F2");
		// From (10, 30) down 14 to the corridor, 5 west to x 5, then 10 down to the stairs at y 6.
		assertEquals(14 + 5 + 10, routeLength(layer("F1", 0)), 1e-6);
		assertEquals("右转，行走约5米 / 左转，行走约10米 / 到达 终点", texts());
		nc.onNavigation(at(5, 10)); // 4 units from the stairs: the leg into them
		assertSame(nc.swicthRouteInfo(1), prompt);
		assertNull(finished);

		mc.swicthFloor("F2", MapController.FloorSwitch.AUTO_CHANGE);
		// The automatic switch to F2 starts the second leg, so a second start is reported.
		waitFor(() -> started.size() == 2);
		assertEquals(0, layer("F1", 0).getGraphicIDs().length);
		// From the stairs (5, 6) up 10 to the corridor, 45 east to x 50, then 14 up to y 30.
		assertEquals(10 + 45 + 14, routeLength(layer("F2", 0)), 1e-6);
		assertEquals("右转，行走约45米 / 左转，行走约14米 / 到达 终点", texts());

		nc.closeNavigation(false);
		// The flag passed to closeNavigation is the one reported to finishNavigation.
		assertEquals(Boolean.FALSE, finished);
		assertFalse(NavigateController.isNavigation);
		assertEquals(0, layer("F2", 0).getGraphicIDs().length);
	}

	@Test
	public void aNavigationStartedWhileTheLastIsStillSolvedIsTheOneDrawn() throws Exception {
		start(null);
		int graphics = layer("F1", 0).getGraphicIDs().length;
		String rwurl = MapConfigInit.getFloorInfo("F1").getRwurl();
		// Without a routing URL the F1 leg fails, and onNaviError then holds that solve on the
		// latch.
		MapConfigInit.getFloorInfo("F1").setRwurl(null);
		solving = new CountDownLatch(1);
		nc.startNavigation(info("F2")); // its F1 leg cannot be routed: the solve waits there
		// Uses a plain sleep rather than idle, so the main looper draws nothing until the first
		// solve is blocked.
		for (long end = System.currentTimeMillis() + 5000; errors == 0 && System.currentTimeMillis() < end; ) Thread.sleep(2);
		// Restored before the next start, so only the first navigation's solve fails.
		MapConfigInit.getFloorInfo("F1").setRwurl(rwurl);
		nc.startNavigation(info(null)); // meanwhile, another navigation
		solving.countDown();
		Thread.sleep(1000); // both solves end; the main thread has not drawn yet
		assertEquals("左转，行走约40米 / 左转，行走约14米 / 到达 终点", texts()); // still the route on the map
		waitFor(() -> started.size() == 2);
		idle(100);
		// The blocked solve's result is dropped: only the later navigation is drawn, and only
		// once.
		assertEquals(2, started.size()); // the last navigation, once
		assertEquals(graphics, layer("F1", 0).getGraphicIDs().length);
	}

	@Test
	public void aLegThatCannotBeRoutedIsReportedAndOneWithoutNetworkGoesStraight() {
		// F1 gets the B1 service, which has no network for this floor, so its leg is a straight
		// line.
		MapConfigInit.getFloorInfo("F1").setRwurl("http://map.qualerix.example/arcgis/rest/services/B1/NAServer/Route");
		MapConfigInit.getFloorInfo("F2").setRwurl(null); // no routing service for F2
		start("F2");
		// The one error comes from F2, which has no routing service.
		assertEquals(1, errors);
		assertEquals("到达 终点", texts()); // the F1 leg is still shown: no network for B1, straight to the stairs
		assertEquals(map(5, 6), started.get(0).endPoint);
	}
}
