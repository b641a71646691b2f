/*
 * Demonstrates the indoor map and location API in two phases driven by callbacks. Once the map
 * data loads, onMapReady registers the view, probes clicks on two floors and starts a stored route
 * from F1 to F2. Each startNavigation callback prints a floor's leg: the first switches to F2, the
 * second closes the route, and finishNavigation then calls locate. locate finds the building from
 * a Wi-Fi scan on a worker thread and asks for positions. The first onPostLocation sets located
 * and starts a route from the position, after which the route callbacks only set following. done
 * is set when that second route finishes or on any error along the way.
 */
package com.qualerix.example;

import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.qualerix.location.ILocationListener;
import com.qualerix.location.INavigation;
import com.qualerix.location.core.BuildingInfo;
import com.qualerix.location.core.DataPackage;
import com.qualerix.location.core.MyLocation;
import com.qualerix.location.core.NetWorkHelper;
import com.qualerix.location.core.RadioInfo;
import com.qualerix.location.model.Orientation;
import com.qualerix.location.model.NavigationInfo;
import com.qualerix.map.MapConfigInit;
import com.qualerix.map.MapController;
import com.qualerix.map.MapElement;
import com.qualerix.map.MapFragmetAcitvity;
import com.qualerix.map.NavigateController;
import com.qualerix.map.QueryController;

/**
 * 示例: 初始化地图数据, 注册 MapView, 切换楼层, 点击查询, 跨楼层导航 (F1 会议室101 -> F2 会议室203);
 * 然后定位: 由扫描得到建筑, requestLocation, 在地图上显示位置, 随位置变化导航到会议室102.
 */
public class MapExampleActivity extends MapFragmetAcitvity implements INavigation, ILocationListener {
	/**
	 * volatile because done is also written on locate's worker thread; following turns true at the
	 * first route drawn after the position is known.
	 */
	public volatile boolean done, following; // following: a navigation follows the position
	/**
	 * Compared with each new position in onPostLocation, which ignores moves under one map unit.
	 */
	public volatile Point shown; // the position last shown
	/**
	 * Set by the first onPostLocation; from then on startNavigation and finishNavigation take
	 * their second-phase branch.
	 */
	private boolean located;
	/**
	 * The prompt last printed by onNavigation.
	 */
	private NavigationInfo prompted;
	private MapView mapView;
	private MapController controller;
	private NavigateController navigate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = new MapView(this);
		setContentView(mapView);
		// The click probes in onMapReady use the view's width and height, so loading starts only
		// after layout has given them values.
		mapView.post(new Runnable() { // once the map view is laid out
			public void run() {
				// Loads map data with id 1; onFinish leads to onMapReady, while onException only
				// prints and leaves done false.
				new MapConfigInit(MapExampleActivity.this).initMapFile(MapExampleActivity.this, 1, new MapConfigInit.IinitMapFile() {
					public void onException() { print("map data could not be loaded"); }

					public void onFinish() { onMapReady(); }
				});
			}
		});
	}

	private void onMapReady() {
		print("floors: " + MapConfigInit.getFloorInfos().size() + ", F1 tiles " + MapConfigInit.getFloorInfo("F1").getRealPath());
		controller = MapController.createInstance();
		// Starts on F1 and registers this activity as the location listener whose callbacks appear
		// below.
		controller.registerMapView(mapView, android.R.drawable.ic_menu_mylocation, "F1", this);
		// Probe points are the view center shifted 40 pixels up and 20 down; on an 800 x 1200 view
		// they are (400,560) and (400,620).
		float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
		print("F1 at (" + x + "," + (y - 40) + "): " + name(controller.getOnClickForData(x, y - 40)));
		print("F1 at (" + x + "," + (y + 20) + "): " + name(controller.getOnClickForData(x, y + 20)));
		// Switching to F2 and back leaves F1 on screen, so the first startNavigation prints the F1
		// leg.
		controller.swicthFloor("F2", MapController.FloorSwitch.ONCLICK_CHANGE);
		print("F2 at (" + x + "," + (y - 40) + "): " + name(controller.getOnClickForData(x, y - 40)));
		controller.swicthFloor("F1", MapController.FloorSwitch.ONCLICK_CHANGE);
		try {
			QueryController query = controller.getQueryController();
			NavigationInfo info = new NavigationInfo();
			info.startPoint = center(query.getElementByName("F1", "JH101"));
			info.endPoint = center(query.getElementByName("F2", "JH203"));
			// The stair element on F1 nearest the start is passed as centerPoint for the change of
			// floor.
			info.centerPoint = center(query.getClosestPoint("F1", info.startPoint, "楼梯"));
			info.setFloor("F1", "F2");
			navigate = controller.getNavigateController(this, android.R.drawable.arrow_up_float,
					android.R.drawable.star_on, android.R.drawable.star_off);
			// Route events come back to startNavigation, onNavigation, onNaviError and
			// finishNavigation below.
			navigate.setNavigationCallBack(this);
			print("navigate 会议室101 (F1) -> 会议室203 (F2) by the stairs");
			navigate.startNavigation(info);
		} catch (Exception e) {
			print("navigation failed: " + e);
			done = true;
		}
	}

	/**
	 * False while the F1 leg of the stored route is shown, true once the view has been switched to
	 * F2.
	 */
	private boolean onF2;

	@Override
	public void startNavigation(NavigationInfo info) {
		if (located) { // the floor switch to the position may draw the route twice
			// Only the first route drawn after locating is printed; following stays true
			// afterwards.
			if (!following) print("route drawn from the position: " + route());
			following = true;
			return;
		}
		print((onF2 ? "F2" : "F1") + " route drawn: " + route());
		// The first call prints the F1 leg and switches to F2; the next call prints the F2 leg and
		// closes the navigation with false.
		if (!onF2) {
			onF2 = true;
			controller.swicthFloor("F2", MapController.FloorSwitch.ONCLICK_CHANGE);
		} else {
			navigate.closeNavigation(false);
		}
	}

	@Override
	public void onNavigation(NavigationInfo info) { // given at each position update near the end of a direction's leg
		// Reference comparison: a new NavigationInfo is printed even if its text equals the last
		// one.
		if (info != prompted) print("prompt: " + info.getText());
		prompted = info;
	}

	/** The directions of the route drawn, and where it ends. */
	private String route() {
		// d keeps the last direction read, whose endPoint is printed as the route's end.
		NavigationInfo d = null;
		StringBuilder b = new StringBuilder();
		// swicthRouteInfo is called twice per index, once to test for null and once to read it;
		// the loop stops at the first null index.
		for (int i = 0; navigate.swicthRouteInfo(i) != null; i++)
			b.append(i > 0 ? " / " : "").append((d = navigate.swicthRouteInfo(i)).getText());
		// %.0f rounds the end coordinates to whole numbers, so 12.6,40.2 prints as (at 13,40).
		return b + String.format(" (at %.0f,%.0f)", d.endPoint.getX(), d.endPoint.getY());
	}

	@Override
	public void onNaviError() { print("no route"); }

	@Override
	public void finishNavigation(boolean reNaviFlag) {
		print("navigation finished" + (reNaviFlag ? " (arrived)" : ""));
		// In the first phase, finishing the stored route starts positioning; in the second it ends
		// the demo.
		if (located) done = true;
		else locate();
	}

	/** The building from the access points the phone hears, then requestLocation. */
	private void locate() {
		// The scan read and the network request run off the UI thread; only requestLocation is
		// posted back to it.
		new Thread(() -> {
			try {
				RadioInfo radio = new RadioInfo();
				// Uses the results of the last Wi-Fi scan as the access points; no new scan is
				// started here.
				radio.AccessPoints.addAll(((WifiManager) getSystemService(WIFI_SERVICE)).getScanResults());
				BuildingInfo b = NetWorkHelper.resendControl(DataPackage.getBuildInforDataPackage(radio)).parseBuildInfor();
				print("building from the scan: " + b.BuildingName + " (status " + b.Status + ")");
				runOnUiThread(() -> controller.getLocationManager().requestLocation(b.BuildingName, this));
			} catch (Exception e) {
				print("no building: " + e);
				done = true;
			}
		}).start();
	}

	@Override
	public void onPostLocation(MyLocation l) {
		// Floor and coordinates are read before posting, so the UI runnable works from this
		// update's values.
		String floor = l.Floor;
		float x = l.getX(), y = l.getY();
		runOnUiThread(() -> {
			// AUTO_CHANGE puts the map on the position's floor before the point is placed.
			controller.swicthFloor(floor, MapController.FloorSwitch.AUTO_CHANGE);
			Point p = controller.location(x, y);
			// Skips moves under one map unit: from (10,10) to (10.6,10.5) the distance is about
			// 0.78, so nothing is printed and shown stays.
			if (shown != null && Math.hypot(p.getX() - shown.getX(), p.getY() - shown.getY()) < 1) return;
			shown = p;
			print("position " + floor + " " + Math.round(p.getX()) + "," + Math.round(p.getY()));
			// Only the first distinct position starts the route to 会议室102; later ones just update
			// shown.
			if (located) return;
			located = true;
			try {
				NavigationInfo info = new NavigationInfo();
				info.startPoint = p;
				info.endPoint = center(controller.getQueryController().getElementByName("F1", "JH102"));
				info.setFloor(floor, "F1"); // from the position's floor, by its stairs when that is not F1
				if (info.isAcrossFloor())
					info.centerPoint = center(controller.getQueryController().getClosestPoint(floor, p, "楼梯"));
				print("navigate from the position to 会议室102");
				navigate.startNavigation(info);
			} catch (Exception e) {
				print("navigation failed: " + e);
				done = true;
			}
		});
	}

	@Override
	public void onOrientation(Orientation o) { print("facing " + o.beta + "°"); }

	@Override
	public void onLocationException(Exception e) {
		// A null exception is printed as "no position here".
		print("no position" + (e == null ? " here" : ": " + e));
		done = true;
	}

	/**
	 * Describes a clicked element as name (id, floor), or "nothing" when the click hit no element.
	 */
	private static String name(MapElement e) {
		return e == null ? "nothing" : e.name + " (" + e.id + ", " + e.floor + ")";
	}

	private static Point center(MapElement e) {
		// Uses the JTS centroid of the element's geometry, converted to a map Point for
		// NavigationInfo.
		com.vividsolutions.jts.geom.Point c = e.geometry.getCentroid();
		return new Point(c.getX(), c.getY());
	}

	@Override
	protected void onDestroy() {
		// controller stays null if the map data never finished loading, so only a registered view
		// is released.
		if (controller != null) controller.releseMapview();
		super.onDestroy();
	}

	static void print(String s) { System.out.println("[example] " + s); }
}
