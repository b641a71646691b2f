/*
 * Plans a route from a start point to an end point and draws it on the map. A same-floor trip is
 * one leg; a cross-floor trip adds a second leg from a transfer point to the end. startNavigation
 * builds the legs, and createRoute solves each leg on a single worker thread against that floor's
 * routing URL, storing results in routingResults keyed by floor label. routeHandler then posts to
 * the Handler's thread, which draws one floor's route, arrows, markers and turn list. onMapChange
 * redraws for the new floor's key, and onNavigation follows location updates to report turns,
 * arrival and the guide line.
 */
package com.qualerix.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.GroupLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.tasks.ags.na.NAFeaturesAsFeature;
import com.esri.core.tasks.ags.na.NAMessage;
import com.esri.core.tasks.ags.na.Route;
import com.esri.core.tasks.ags.na.RoutingDirection;
import com.esri.core.tasks.ags.na.RoutingParameters;
import com.esri.core.tasks.ags.na.RoutingResult;
import com.esri.core.tasks.ags.na.RoutingTask;
import com.esri.core.tasks.ags.na.StopGraphic;
import com.qualerix.location.INavigation;
import com.qualerix.location.LocationHelper;
import com.qualerix.location.LocationManager;
import com.qualerix.location.core.MyLocation;
import com.qualerix.location.model.FloorInfo;
import com.qualerix.location.model.NavigationInfo;
import com.qualerix.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives onMapChange calls because the constructor registers this instance as the
 * MapController's change listener.
 */
public class NavigateController implements MapController.IMapViewChangeListener {

	private MapController mapController;
	private MapView mapView;

	/**
	 * 起始点、到达终点图片符号
	 */
	private PictureMarkerSymbol startMarkerSymbol, stopMarkerSymbol;

	/**
	 * 显示路线的符号
	 */
	private SimpleLineSymbol routeLineSymbol, directionLineSymbol;
	/**
	 * 终点符号
	 */
	private SimpleMarkerSymbol stopRedMarker;

	private INavigation navigationCallBack;

	private RoutingParameters rp;
	private NAFeaturesAsFeature stopFeatures;

	/**
	 * A fresh map replaces this one on every createRoute. The worker writes into the map it
	 * captured, while updateRoute reads whatever map the field holds on the Handler's thread.
	 */
	private volatile ConcurrentMap<String, RoutingResult> routingResults;


	private GraphicsLayer routeLayer;
	private GraphicsLayer naviLineLayer;
	/**
	 * Static, so it is shared by every instance. It is set true only when a route is drawn while a
	 * callback is registered, and reset by startNavigation and closeNavigation(boolean).
	 */
	public static boolean isNavigation;

	/**
	 * The Handler is created on the calling thread, which needs a Looper; all route drawing later
	 * runs there. A stopRid of 0 leaves stopMarkerSymbol null, so the end is marked by the red
	 * circle alone.
	 */
	NavigateController(Context context,	MapController mapController, int directionRid,
			int startRid, int stopRid, String key) {
		this.mapController = mapController;
		this.mapController.setMapChangeListener(this);
		mapView = this.mapController.getMapView();

		createLayer(key);

		stopFeatures = new NAFeaturesAsFeature();
		rp = new RoutingParameters();

		routingResults = new ConcurrentHashMap<String, RoutingResult>();

		routeLineSymbol = new SimpleLineSymbol(0xFF4D90F0, 7,
				SimpleLineSymbol.STYLE.SOLID);
		stopRedMarker = new SimpleMarkerSymbol(Color.RED, 15,
				SimpleMarkerSymbol.STYLE.CIRCLE);
		directionLineSymbol = new SimpleLineSymbol(Color.RED, 1);
		navigationLine=new Polyline();
		

		Resources res = context.getResources();
		Drawable drawable = res.getDrawable(directionRid);
		directionMarkerSymbol = new PictureMarkerSymbol(drawable);
		drawable = res.getDrawable(startRid);
		startMarkerSymbol = new PictureMarkerSymbol(drawable);
		if (stopRid != 0) {
			drawable = res.getDrawable(stopRid);
			stopMarkerSymbol = new PictureMarkerSymbol(drawable);
		}

		points = new ArrayList<Point>();

		// With one thread, solves run one at a time, and each leg rebuilds the shared rp and
		// stopFeatures inside that single worker.
		pool = Executors.newScheduledThreadPool(1);
		handler = new Handler();
		
		navigations=new ArrayList<NavigationInfo>();
		navigationInfos=new ArrayList<NavigationInfo>();
	}

	private PictureMarkerSymbol directionMarkerSymbol;

	ExecutorService pool;
	private Handler handler;

	private ArrayList<Point> points;

	private Polyline navigationLine;

	

	/**
	 * Number of turn entries from the last collectRoutingPolyline; it bounds swicthRouteInfo.
	 */
	private int navigationInfoSize;

	/**
	 * With 3 turn entries, indexes 0 to 2 return entries, while 3 or -1 return null.
	 */
	public NavigationInfo swicthRouteInfo(int index){
		if(index>=0&&index<navigationInfoSize)
			return navigationInfos.get(index);
		
		return null;
	}

	public boolean isSwicthRouteInfo(){
		return navigationInfoSize>=1;
	}
	
	/**
	 * Expects the key's group layer to hold the route graphics layer at index 0 and the guide-line
	 * layer at index 1; other layer types fail the cast.
	 */
	private void createLayer(String key) {
		LayerManager.LayerEntiy routeLayers = LayerManager.get(key);
		GroupLayer routeGroupLayer = routeLayers.groupLayer;
		
		routeLayer=(GraphicsLayer) routeGroupLayer.getLayer(0);
		naviLineLayer=(GraphicsLayer) routeGroupLayer.getLayer(1);
	}

	void setLocationManager(LocationManager locationManager) {
		locationManager.setNavigateController(this);
	}

	/**
	 * Element 0 is a leg's start stop and element 1 its end stop.
	 */
	private StopGraphic[] targetFloorStops = new StopGraphic[2];
	private StopGraphic[] startFloorStops = new StopGraphic[2];

	private List<NavigationInfo> navigations;
	private List<NavigationInfo> navigationInfos;

	private NavigationInfo targetFloorNavigation;

	private NavigationInfo startFloorNavigation;

	private NavigationInfo mNavigation;

	/**
	 * Clears the previous line, results and flags, then builds the legs in navigations with the
	 * start-floor leg first. The list is copied before it goes to the worker, so the later
	 * navigations.clear() in the next call cannot change a solve in progress.
	 */
	public void startNavigation(NavigationInfo navigation) {
		
		navigationLine.closeAllPaths();
		navigationLine.setEmpty();
		routingResults.clear();
		naviLineLayer.removeAll();
		
		LayerManager.removeAll();
		isNavigation=false;
		
		mNavigation=navigation;
		navigations.clear();
		// a route solve still running keeps the legs it was given
		targetFloorNavigation = startFloorNavigation = null;
		targetFloorStops = new StopGraphic[2];
		startFloorStops = new StopGraphic[2];
		Log.i(mNavigation.isAcrossFloor()+"");
		if(mNavigation.isAcrossFloor()){
			// The center point is the transfer point: leg one runs from start to center, and leg
			// two from center to end.
			acrossFloorNavigation(mNavigation.startPoint, mNavigation.centerPoint, mNavigation.endPoint, navigation.endFloor,navigation.startFloor);
		}else{
			// The end point is passed as floorNavigation's centerPoint, so the single leg runs
			// straight from start to end.
			floorNavigation(mNavigation.startPoint,mNavigation.endPoint,mNavigation.startFloor);
		}
		
		createRoute(new ArrayList<NavigationInfo>(navigations));
	}

	/**
	 * 显示楼层以上的路线图。
	 * 
	 * @param startPoint
	 *            起始点
	 * @param centerPoint
	 *            中心位置
	 * @param endPoint
	 *            终点位置
	 * @param endFloor
	 *            目标楼层的标号
	 */
	private FloorInfo targetFloorInfo;
	
	/**
	 * The start-floor leg is added first, so createRoute draws it first. The target leg is stored
	 * under the target floor's label.
	 */
	private void acrossFloorNavigation(Point startPoint, Point centerPoint,
			Point endPoint, String endFloor,String startFloor) {

		// 目标楼层导航信息。
		targetFloorInfo = MapConfigInit.getFloorInfo(endFloor);

		floorNavigation(startPoint, centerPoint, startFloor);

		targetFloorStops[0] = new StopGraphic(centerPoint);
		targetFloorStops[1] = new StopGraphic(endPoint);
		if (targetFloorNavigation == null) {
			targetFloorNavigation = new NavigationInfo();
		}
		targetFloorNavigation.stopGraphics = targetFloorStops;
		// The label stored as startFloor becomes this leg's key in routingResults. onMapChange
		// finds the leg only when its map key equals this label.
		targetFloorNavigation.url = targetFloorInfo.getRwurl();

		targetFloorNavigation.startFloor = targetFloorInfo.getLabel();
		navigations.add(targetFloorNavigation);
	}

	private void floorNavigation(Point startPoint, Point centerPoint,
			String startFloor) {
		// 起点楼层导航信息。
		FloorInfo floorInfo = MapConfigInit.getFloorInfo(startFloor);
		startFloorStops[0] = new StopGraphic(startPoint);
		startFloorStops[1] = new StopGraphic(centerPoint);
		if (startFloorNavigation == null) {
			startFloorNavigation = new NavigationInfo();
		}
		startFloorNavigation.stopGraphics = startFloorStops;
		startFloorNavigation.url = floorInfo.getRwurl();
		startFloorNavigation.startFloor = floorInfo.getLabel();
		navigations.add(startFloorNavigation);
	}

	/**
	 * 开始查询路线信息。
	 * 
	 * @param navigations
	 */
	private void createRoute(final List<NavigationInfo> navigations) {

		final ConcurrentMap<String, RoutingResult> results = routingResults = new ConcurrentHashMap<String, RoutingResult>();
		pool.execute(new Runnable() {

			@Override
			public void run() {
				Log.i(navigations.size() + "");
				for (NavigationInfo navigation : navigations) {
					// Both legs share stopFeatures and rp, so the stops are cleared and reset
					// before each solve.
					stopFeatures.clearFeatures();
					stopFeatures.addFeatures(navigation.stopGraphics);
					rp.setStops(stopFeatures);
					Log.i("navigation url=" + navigation.url);
					RoutingTask routingTask = new RoutingTask(navigation.url,
							null);
					try {
						// This call runs on the pool thread, away from the Handler's thread.
						RoutingResult result = routingTask.solve(rp);
						results.put(navigation.startFloor, result);
					} catch (Exception e) {
						if (navigationCallBack != null)
							navigationCallBack.onNaviError();
					}
				}
				if (results == routingResults) // not replaced by a newer navigation
					routeHandler(navigations.get(0).startFloor);
			}

		});

	}

	/**
	 * 更新路线图到地图上
	 * 
	 * @param floor
	 *            楼层名称
	 */
	private void routeHandler(final String floor) {

		// navigationInfos is cleared and rebuilt on the Handler's thread, which is also where
		// onNavigation reads it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				navigationInfos.clear();
				updateRoute(floor);
			}
		});
	}

	/**
	 * Returns without drawing when there are no results, the floor is empty, there is no result
	 * for that floor, or the result has no routes. Otherwise it draws the first route.
	 */
	private void updateRoute(String floor) {
		int size = routingResults.size();
		Log.i("route size=" + size);
		if (size <= 0 || TextUtils.isEmpty(floor))
			return;

		RoutingResult routingResult = routingResults.get(floor);

		if (routingResult == null)
			return;

		for (NAMessage msg : routingResult.getMessages()) {
			Log.i(msg.getDescription());
		}

		List<Route> routes = routingResult.getRoutes();
		if (routes.size() <= 0)
			return;
		
		Route route = routes.get(0);
		
		Geometry geometry = route.getRoute().getGeometry();
		Graphic graphic = new Graphic(geometry, routeLineSymbol);
		routeLayer.addGraphic(graphic);

		List<RoutingDirection> dirs = route.getRoutingDirections();
		// Cleared because drawDirection and drawStartEndPoint index into points using the count
		// collected here.
		points.clear();
		collectRoutingPolyline(dirs);
		int pointCount = points.size();

		// 添加指向的图标。
		drawDirection(pointCount);

		// 画路线图显示起点和终点的图标。
		drawStartEndPoint(pointCount);

		mapView.setResolution(MapController.ROADRESOLUTION);
		if (navigationCallBack != null) {
			isNavigation=true;
			// The callback receives the first turn entry collected for this floor.
			navigationCallBack.startNavigation(navigationInfos.get(0));
		}
	}

	/**
	 * Appends every vertex of each direction's polyline to points, in order. It records a turn
	 * entry for each maneuver other than U_TURN and DEPART; the entry's endPoint is the last
	 * vertex of that direction. For example, a length of 0.0125 gives a routeLength of 12, since
	 * the cast truncates.
	 */
	private void collectRoutingPolyline(List<RoutingDirection> dirs) {
		String maneuver;
		for (RoutingDirection dir : dirs) {
			maneuver = dir.getManeuver().name();
			Polyline geometry = (Polyline) dir.getGeometry();
			final int size = geometry.getPointCount();
			for (int j = 0; j < size; j++) {
				points.add(geometry.getPoint(j));
			}
			if (!"U_TURN".equals(maneuver)&&!"DEPART".equals(maneuver)) {
				NavigationInfo navigationInfo =new NavigationInfo();
				navigationInfo.setText(dir.getText());
				navigationInfo.routeLength=(int) (dir.getLength() * 1000);
				navigationInfo.maneuver=maneuver;
					navigationInfo.endPoint=geometry.getPoint(size - 1);
					navigationInfos.add(navigationInfo);
					Log.i(navigationInfo.getText());
					Log.i(navigationInfo.routeLength+"");
					Log.i(navigationInfo.maneuver);
					Log.i(size+"");
					Log.i(navigationInfo.endPoint.getX()+"  "+navigationInfo.endPoint.getY());
			}
		}
		navigationInfoSize=navigationInfos.size();
	}

	/**
	 * The layer is emptied first, so at most one two-point guide segment is visible.
	 */
	private void addNavigationLine(Point startPoint, Point endPoint) {

		navigationLine.setEmpty();
		naviLineLayer.removeAll();
		navigationLine.startPath(startPoint);
		navigationLine.lineTo(endPoint);
		Graphic graphic=new Graphic(navigationLine, directionLineSymbol);
		naviLineLayer.addGraphic(graphic);
	}

	/**
	 * Uses the first collected point as the start and the last as the end. The end is kept in
	 * ePoint so onNavigation can redraw the guide line to it.
	 */
	private void drawStartEndPoint(int size) {

		Point startPoint = points.get(0);
		ePoint = points.get(size - 1);
		Graphic endGra = new Graphic(ePoint, stopRedMarker);
		routeLayer.addGraphic(endGra);
		Graphic graphic = new Graphic(startPoint, startMarkerSymbol);
		routeLayer.addGraphic(graphic);

		// 显示终点的图标
		if (stopMarkerSymbol != null) {
			Graphic sGra = new Graphic(ePoint, stopMarkerSymbol);
			routeLayer.addGraphic(sGra);
		}

		addNavigationLine(startPoint, ePoint);
	}

	/**
	 * Converts each pair of consecutive points to screen coordinates at the current view, then
	 * places an arrow at the first point of the pair at the angle from calDirection. Pairs that
	 * return -1 get no arrow. It returns the first non-zero direction, or 0 if there is none.
	 */
	private double drawDirection(int size) {

		double angle = 0;
		boolean flag = false;
		for (int j = 0; j < size - 1; ++j) {
			Point from = points.get(j);
			Point to = points.get(j + 1);
			Point fromScreen = mapView.toScreenPoint(from);
			Point toScreen = mapView.toScreenPoint(to);
			double direction = LocationHelper.calDirection(fromScreen, toScreen);
			if (direction != -1) {
				if (direction != 0 && !flag) {
					angle = direction;
					flag = true;
				}
				directionMarkerSymbol.setAngle((float) direction);
				Graphic graphic = new Graphic(points.get(j),
						directionMarkerSymbol);
				routeLayer.addGraphic(graphic);
			}
		}
		return angle;
	}

	@Override
	public void onMapChange(String key) {
		Log.i("change="+key);
		navigationLine.closeAllPaths();
		naviLineLayer.removeAll();
		if (mNavigation != null)
			mNavigation.clearFloor();
		createLayer(key);
		routeHandler(key);
	}

	public void setNavigationCallBack(INavigation navigationCallBack) {
		this.navigationCallBack = navigationCallBack;
	}

	Point ePoint;

	

	private boolean isAuto=false;

	/**
	 * The location marker moves and the map re-centers even when no navigation is active.
	 */
	public void onNavigation(MyLocation location) {
		
		Point point = LocationHelper.calculateXY(location.getX(),
				location.getY());
		mapController.location(point);
		mapController.centerTo(point);
		if(mNavigation==null||mNavigation.endPoint==null)return;
		int distance=(int) LocationHelper.getDistance(point, mNavigation.endPoint);
		
		Log.i("==========db========="+distance);
		// Within 10 of the end, getDistance counts as arrival: navigation closes with isAuto true
		// and cross-floor mode is switched off.
		if (distance <= 10) {
			closeNavigation(true);
			mNavigation.setEnableAcrossFloor(false);
			return;
		}

		// Only the first turn whose endpoint lies within 5 of the position is reported.
		for (NavigationInfo navigationInfo : navigationInfos) {
			if (LocationHelper.getDistance(point,
					navigationInfo.endPoint) <= 5) {
				navigationCallBack.onNavigation(navigationInfo);
				break;
			} 
		}
		addNavigationLine(point, ePoint);
	}

	public boolean isNaviAuto(){
		return isAuto;
	}
	/**
	 * Expects startNavigation to have set mNavigation, which is dereferenced here. isAuto is kept
	 * for isNaviAuto.
	 */
	public void closeNavigation(boolean isAuto) {
		this.isAuto=isAuto;
		if (navigationCallBack != null)
			navigationCallBack.finishNavigation(isAuto);
		navigationLine.closeAllPaths();
		navigationLine.setEmpty();
		routingResults.clear();
		naviLineLayer.removeAll();
		mNavigation.clearFloor();
		isNavigation=false;
	}
	
	/**
	 * Clears the line, results and guide layer without notifying the callback or resetting
	 * isNavigation.
	 */
	private void closeNavigation(){
		navigationLine.closeAllPaths();
		navigationLine.setEmpty();
		routingResults.clear();
		naviLineLayer.removeAll();
	}
}
