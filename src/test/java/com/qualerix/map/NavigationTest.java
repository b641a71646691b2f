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

import org.junit.Before;
import org.junit.Test;

/** Job L6: navigation on one floor and across floors, progress, arrival, close. */
public class NavigationTest extends MapTestBase implements INavigation {
	private final List<NavigationInfo> started = new CopyOnWriteArrayList<>();
	private NavigationInfo prompt;
	private Boolean finished;
	private volatile int errors;
	private NavigateController nc;

	public void startNavigation(NavigationInfo info) { started.add(info); }

	public void onNavigation(NavigationInfo info) { prompt = info; }

	public void onNaviError() { errors++; }

	public void finishNavigation(boolean auto) { finished = auto; }

	@Before
	public void navigator() throws Exception {
		nc = mc.getNavigateController(activity, android.R.drawable.arrow_up_float, android.R.drawable.star_on, android.R.drawable.star_off);
		nc.setNavigationCallBack(this);
	}

	private void start(String endFloor) {
		NavigationInfo info = new NavigationInfo();
		info.startPoint = map(10, 30); // 会议室101
		info.endPoint = map(50, 30); // 会议室203 or 103
		info.centerPoint = map(5, 6); // the stairs
		info.setFloor("F1", endFloor);
		nc.startNavigation(info);
		waitFor(() -> started.size() == 1);
	}

	private static MyLocation at(double dx, double dy) { // LocationHelper units: map units * 10000
		return new MyLocation("F1", new PointF((float) (dx * 10000), (float) (dy * 10000)));
	}

	private static double routeLength(GraphicsLayer layer) {
		return ((Polyline) layer.getGraphic(layer.getGraphicIDs()[0]).getGeometry()).calculateLength2D();
	}

	@Test
	public void oneFloorRouteIsDrawnAndArrivalWithinTenUnitsFinishes() {
		start(null);
		assertTrue(NavigateController.isNavigation);
		assertEquals(40, routeLength(layer("F1", 0)), 1e-6);
		assertEquals("到达 终点", started.get(0).getText());
		assertEquals(map(50, 30), started.get(0).endPoint);
		assertEquals(MapController.ROADRESOLUTION, mapView.getResolution(), 1e-12);
		assertTrue(nc.isSwicthRouteInfo());
		assertSame(started.get(0), nc.swicthRouteInfo(0));
		assertNull(nc.swicthRouteInfo(1));

		nc.onNavigation(at(39, 30)); // 11 units before the end: still on the way
		assertNull(finished);
		assertNull(prompt);
		assertEquals(map(39, 30), mapView.getCenter());
		GraphicsLayer guide = layer("F1", 1);
		assertEquals(map(39, 30), ((Polyline) guide.getGraphic(guide.getGraphicIDs()[0]).getGeometry()).getPoint(0));

		nc.onNavigation(at(41, 30)); // 9 units: arrived
		assertEquals(Boolean.TRUE, finished);
		assertFalse(NavigateController.isNavigation);
		assertEquals(0, layer("F1", 0).getGraphicIDs().length + guide.getGraphicIDs().length);
	}

	@Test
	public void acrossFloorsPromptsAtTheStairsThenRoutesOnTheNextFloor() {
		start("F2");
		assertEquals(Math.hypot(5, 24), routeLength(layer("F1", 0)), 1e-6);
		assertEquals(map(5, 6), started.get(0).endPoint);
		nc.onNavigation(at(5, 10)); // 4 units from the stairs
		assertSame(nc.swicthRouteInfo(0), prompt);
		assertNull(finished);

		mc.swicthFloor("F2", MapController.FloorSwitch.AUTO_CHANGE);
		waitFor(() -> started.size() == 2);
		assertEquals(0, layer("F1", 0).getGraphicIDs().length);
		assertEquals(Math.hypot(45, 24), routeLength(layer("F2", 0)), 1e-6);
		assertEquals(map(50, 30), started.get(1).endPoint);

		nc.closeNavigation(false);
		assertEquals(Boolean.FALSE, finished);
		assertFalse(NavigateController.isNavigation);
		assertEquals(0, layer("F2", 0).getGraphicIDs().length);
	}

	@Test
	public void aLegThatCannotBeRoutedIsReported() {
		MapConfigInit.getFloorInfo("F2").setRwurl(null); // no routing service for F2
		start("F2");
		assertEquals(1, errors);
		assertEquals(map(5, 6), started.get(0).endPoint); // the F1 leg is still shown
	}
}
