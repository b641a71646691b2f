package com.qualerix.example;

import android.os.Bundle;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.qualerix.location.INavigation;
import com.qualerix.location.model.NavigationInfo;
import com.qualerix.map.MapConfigInit;
import com.qualerix.map.MapController;
import com.qualerix.map.MapElement;
import com.qualerix.map.MapFragmetAcitvity;
import com.qualerix.map.NavigateController;
import com.qualerix.map.QueryController;

/**
 * 示例: 初始化地图数据, 注册 MapView, 切换楼层, 点击查询, 跨楼层导航 (F1 会议室101 -> F2 会议室203).
 */
public class MapExampleActivity extends MapFragmetAcitvity implements INavigation {
	public volatile boolean done;
	private MapView mapView;
	private MapController controller;
	private NavigateController navigate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = new MapView(this);
		setContentView(mapView);
		mapView.post(new Runnable() { // once the map view is laid out
			public void run() {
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
		controller.registerMapView(mapView, android.R.drawable.ic_menu_mylocation, "F1", this);
		float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
		print("F1 at (" + x + "," + (y - 40) + "): " + name(controller.getOnClickForData(x, y - 40)));
		print("F1 at (" + x + "," + (y + 20) + "): " + name(controller.getOnClickForData(x, y + 20)));
		controller.swicthFloor("F2", MapController.FloorSwitch.ONCLICK_CHANGE);
		print("F2 at (" + x + "," + (y - 40) + "): " + name(controller.getOnClickForData(x, y - 40)));
		controller.swicthFloor("F1", MapController.FloorSwitch.ONCLICK_CHANGE);
		try {
			QueryController query = controller.getQueryController();
			NavigationInfo info = new NavigationInfo();
			info.startPoint = center(query.getElementByName("F1", "JH101"));
			info.endPoint = center(query.getElementByName("F2", "JH203"));
			info.centerPoint = center(query.getClosestPoint("F1", info.startPoint, "楼梯"));
			info.setFloor("F1", "F2");
			navigate = controller.getNavigateController(this, android.R.drawable.arrow_up_float,
					android.R.drawable.star_on, android.R.drawable.star_off);
			navigate.setNavigationCallBack(this);
			print("navigate 会议室101 (F1) -> 会议室203 (F2) by the stairs");
			navigate.startNavigation(info);
		} catch (Exception e) {
			print("navigation failed: " + e);
			done = true;
		}
	}

	private boolean onF2;

	@Override
	public void startNavigation(NavigationInfo info) {
		print((onF2 ? "F2" : "F1") + " route drawn: " + info.getText() + String.format(" at %.0f,%.0f", info.endPoint.getX(), info.endPoint.getY()));
		if (!onF2) {
			onF2 = true;
			controller.swicthFloor("F2", MapController.FloorSwitch.ONCLICK_CHANGE);
		} else {
			navigate.closeNavigation(false);
		}
	}

	@Override
	public void onNavigation(NavigationInfo info) { print("prompt: " + info.getText()); }

	@Override
	public void onNaviError() { print("no route"); }

	@Override
	public void finishNavigation(boolean reNaviFlag) {
		print("navigation finished" + (reNaviFlag ? " (arrived)" : ""));
		done = true;
	}

	private static String name(MapElement e) {
		return e == null ? "nothing" : e.name + " (" + e.id + ", " + e.floor + ")";
	}

	private static Point center(MapElement e) {
		com.vividsolutions.jts.geom.Point c = e.geometry.getCentroid();
		return new Point(c.getX(), c.getY());
	}

	@Override
	protected void onDestroy() {
		if (controller != null) controller.releseMapview();
		super.onDestroy();
	}

	static void print(String s) { System.out.println("[example] " + s); }
}
