/*
 * A single shared controller that binds one MapView to the app. It sets resolution limits, builds
 * and switches per-floor layers through LayerManager, draws and rotates the user's position
 * marker, answers map taps through QueryController, and shows callouts. registerMapView must be
 * called first, after MapConfigInit has loaded the floors, because it stores the static mapView
 * and creates FloorSwitch, whose constructor loads the default floor. postionLayer points to the
 * position layer of the floor that init loaded last. releseMapview tears everything down, so a new
 * registerMapView is needed afterwards.
 */
package com.qualerix.map;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.GroupLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.qualerix.location.LocationHelper;
import com.qualerix.location.LocationManager;
import com.qualerix.location.model.FloorInfo;
import com.qualerix.utils.Log;
import com.vividsolutions.jts.io.ParseException;

/**
 * 地图初始化信息<br>
 * 分辨率设置<br>
 * 地图图层初始化<br>
 * 地图回调事件
 * 
 */
public class MapController {
	private static MapController controller = new MapController();

	/**
	 * Returns the shared instance, creating one only if the static field is null.
	 */
	public static MapController createInstance() {
		if (controller == null) {
			controller = new MapController();
		}
		return controller;
	}
	
	//图形覆盖，用于标记图形的地理位置，拓展图形的可视信息。
	private GraphicsLayer postionLayer;
	//要素点(图形)
	private Graphic myPositionGraphic = null;
	//要素点ID
	int postionID = 0;
	//用于创建图片标记符号
	private PictureMarkerSymbol myPosMarkerSymbol;
	//资源
	private Resources  mResources;
	public static MapView mapView;
	ArcGISLocalTiledLayer baseMapServiceLayer;

	private LocationManager locationManager;
	private QueryController queryController;
	//楼层切换控制接口
	private FloorSwitch floorSwitch;
	private NavigateController navigateController;
	//地图View关联的气泡控件
	private Callout callout;

	
	private IMapViewChangeListener changeListener;
	public void setMapChangeListener(IMapViewChangeListener changeListener) {
		this.changeListener = changeListener;
	}

    private MapController() {
		
	}
	/**
	 * 分辨率范围及道路分辨率
	 */
	public final static  double MINRESOLUTION = 0.0364583862501058;
	/**
	 * registerMapView and restResolution both use 0.379167725002117 as the default, which lies
	 * inside these bounds.
	 */
	public final static  double MAXRESOLUTION = 0.409167725002117;
	public final static  double ROADRESOLUTION = 0.21178252516215407;
	

	public MapView getMapView()
	{
		return mapView;
	}
	public LocationManager getLocationManager() {
		return locationManager;
	}

	public QueryController getQueryController() {
		return queryController;
	}

	/**
	 * Ignored until registerMapView has created floorSwitch.
	 */
	public void swicthFloor(String floor, int switchMode) {
		if (floorSwitch != null) {
			floorSwitch.changeFloor(floor, switchMode);
		}

	}

	/**
	 * 注册MapView;
	 * 
	 * @param mapView
	 *            被注册的mapView
	 * @param markerResId
	 *            定位图标资源
	 * @param floorId
	 *            默认加载图层ID
	 * @param activity
	 */
	public void registerMapView(MapView mapView, int markerResId,
			String floorId, Activity activity) {
		// The view is stored before FloorSwitch is built, because its constructor calls init,
		// which adds layers to mapView.
		MapController.mapView = mapView;
		mResources = activity.getResources();
		locationManager = new LocationManager(activity);
		callout=MapController.mapView.getCallout();
	    mapView.setResolution(0.379167725002117);
	    mapView.setMaxResolution(MAXRESOLUTION);
	    mapView.setMinResolution(MINRESOLUTION);
	    mapView.setMapBackground(-1, -1, 0, 0);
		// Requires MapConfigInit to have loaded a floor labelled floorId.
		floorSwitch = new FloorSwitch(floorId);
		//创建要素点符号
		myPosMarkerSymbol = new PictureMarkerSymbol(mResources.getDrawable(markerResId));
		queryController=new QueryController(activity);
	}

	public ArcGISLocalTiledLayer getBaseMapServiceLayer() {
		return baseMapServiceLayer;
	}
    /**
     * 加载图层
     * @param rootUrl
     * @param floor
     */
	private void init(String rootUrl,String floor) {//初始化添加图层
		Log.i(rootUrl+"   "+floor);
		// Hides every registered floor except this one before anything is built. A floor not yet
		// registered leaves all of them hidden and gets its new layers below.
		LayerManager.changeLayer(floor);
		if (!LayerManager.isExsit(floor)) {
			Log.v("add init");
			baseMapServiceLayer = new ArcGISLocalTiledLayer(rootUrl);
			mapView.addLayer(baseMapServiceLayer);
			// The group order is fixed: navigation graphics at 0, stops at 1, position at 2.
			// NavigationInfo and LayerManager.removeAll index the group this way.
			GroupLayer groupLayer=new GroupLayer();
			GraphicsLayer navigationGraphicsLayer=new GraphicsLayer();
			GraphicsLayer stopLayer=new GraphicsLayer();
			postionLayer=new GraphicsLayer();
			groupLayer.addLayer(navigationGraphicsLayer);
			groupLayer.addLayer(stopLayer);
			groupLayer.addLayer(postionLayer);
			mapView.addLayer(groupLayer);
			LayerManager.LayerEntiy layerEntiy = new LayerManager.LayerEntiy(groupLayer, baseMapServiceLayer, floor);
			LayerManager.put(floor, layerEntiy);
		} else {
			baseMapServiceLayer = LayerManager.get(floor).baseMapServiceLayer;
			// Switching floors moves the marker target to that floor's own position layer, which
			// location() handles.
			postionLayer=(GraphicsLayer)LayerManager.get(floor).groupLayer.getLayer(2);
			Log.i("postionLayer="+postionLayer);
		}
	}
	/**
	 * 点击(查询)
	 * @param x
	 * @param y
	 */
	public MapElement getOnClickForData(float x,float y) {
		  // Taps are ignored while navigating; null is also returned when the query throws.
		  if(NavigateController.isNavigation)
		  {
			 return null;
		  }
		try {
			//常亮控件在ＭapＶiew中位置 转为 Map中位置
			Point point=mapView.toMapPoint(x, y);
			//通过该点得到位置位于地图那一个区域
			return queryController.getElement(floorSwitch.getCurrentFloor(), point);
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 重置为默认分辨率
	 */
	public void restResolution() {
		mapView.setResolution(0.379167725002117);
	}

	/**
	 * 绘制位置图标<br>
	 * 
	 * @param angle
	 *            位置角度（图中局部视图以北为0）
	 */
	public void setPostionAngle(float angle) {
		// Rotates the single shared symbol and reapplies it to the graphic at postionID on the
		// current floor's layer.
		myPosMarkerSymbol.setAngle(angle);
		postionLayer.updateGraphic(postionID, myPosMarkerSymbol);
	}
	
	public Point location(float x, float y) {
		return location(LocationHelper.calculateXY(x, y));
	}

	/**
	 * 添加位置标记点
	 * 
	 * @param point
	 *            位置
	 * @return
	 */
	public Point location(Point point) {
		// There are three cases. With no marker yet, one is added. If the current layer has no
		// graphic under postionID, as after init switched to another floor's layer, the layer is
		// cleared and a new marker is added. Otherwise the existing graphic is moved.
		if (myPositionGraphic == null) {
			myPositionGraphic = new Graphic(point, myPosMarkerSymbol);
			postionID = postionLayer.addGraphic(myPositionGraphic);
		} else if (postionLayer.getGraphic(postionID) == null) {
			postionLayer.removeAll();
			myPositionGraphic = new Graphic(point, myPosMarkerSymbol);
			postionID = postionLayer.addGraphic(myPositionGraphic);
		} else {
			postionLayer.updateGraphic(postionID, point);
		}
		return point;
	}

	/**
	 * 获取导航控制器
	 * 
	 * @param activity
     * @param directionRid 方向图标资源ID
	 * @param startRid 起点图标资源ID
	 * @param stopRid 终点图标资源ID
	 * @return
	 * @throws jsqlite.Exception
	 */
	public NavigateController getNavigateController(Context activity, int directionRid, int startRid ,int stopRid) throws jsqlite.Exception {
			// Built once with the floor that is current at that time; later calls reuse it and
			// only refresh its location manager.
			if (navigateController == null) {
				navigateController = new NavigateController(activity,this, directionRid, startRid ,stopRid,floorSwitch.getCurrentFloor());
			}
		   navigateController.setLocationManager(locationManager);
		   return navigateController;
	}
	/**
	 * 
	 * @param point  点在地图上显示的位置
	 * @param view   要显示的控件
	 */
	public void centerTo(final Point point,final  View view) {
		centerTo(point);
		// The callout is posted 550 ms after the animated centring starts; releseMapview removes
		// it if it is still pending.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				callout(point,view);
			}
		}, 550);
	}
	 private Handler mHandler = new Handler();

	public void centerTo(Point point) {
		mapView.centerAt(point, true);
	}
	
	public void callout(Point point,View view) {
		// Hiding first keeps only one bubble on screen.
		callout.hide();
		callout.show(point, view);
	}
	/**
	 * 释放地所有资源
	 */
	public void releseMapview() {
		myPositionGraphic=null;
		// The registry is emptied because the view's layers are removed below, so a later init
		// must build them again. Clearing myPositionGraphic makes the next location() add a fresh
		// marker.
		LayerManager.releseAll();
		mapView.removeAllViews();
		mapView.removeAllViewsInLayout();
		mapView.removeAll();
		mapView.recycle();
		mapView=null;
		if (navigateController != null)
			navigateController.pool.shutdown();
		navigateController=null;
		mHandler.removeCallbacksAndMessages(null);
		callout=null;
		locationManager=null;
		queryController=null;
		navigateController=null;
		myPosMarkerSymbol=null;
		mResources=null;
		postionLayer=null;
	}
	public void clearMapViewMark(){
		callout.hide();
	}
	/**
	 * 地图切换
	 *
	 */
	public class FloorSwitch {
		private String currentFloor="F1";//定义当前楼层
		
		private int currentSwitchFloorMode= AUTO_CHANGE;
		/**
		 * 手动切换
		 */
		public static final int ONCLICK_CHANGE = 0x1;
		/**
		 * 自动切换
		 */
		public static final int AUTO_CHANGE = 0x2;

		public FloorSwitch(String defaultFloor) {

	           this.currentFloor=defaultFloor;
			   // Loads the default floor's layers at once, so the map view must already be set
			   // when this object is created.
			   init("file://"+MapConfigInit.getFloorInfo(currentFloor).getRealPath(),this.currentFloor);
		}

		private void changeFloor(String floor, int switchMode) {
			FloorInfo floorInfo = MapConfigInit.getFloorInfo(floor);
			// Selecting the floor already shown does nothing and keeps the previous switch mode.
			if (currentFloor != null && (currentFloor.equals(floorInfo.getLabel()))) {
				return;
			}
		    //设置当前切换模式
			this.currentSwitchFloorMode = switchMode;
			//保存当前楼层
			this.currentFloor = floor;
			change(floorInfo);
		}

		private void change(FloorInfo floorInfo) {
			// Without a registered view the floor and mode are still recorded, but no layers load
			// and no listener is told.
			if (mapView != null) {
				clearMapViewMark();
				init("file://"+floorInfo.getRealPath(),floorInfo.getLabel());
				if (changeListener != null) {
					changeListener.onMapChange(floorInfo.getLabel());
				}
			}
		}

		/**
		 * 获取目前楼层ID;
		 * 
		 * @return
		 */
		public String getCurrentFloor() {
			return currentFloor;
		}

		public int getCurrentSwitchFloorMode() {
			return currentSwitchFloorMode;
		}

		/**
		 * 设置楼层切换方式
		 * 
		 * @param currentSwitchFloorMode
		 */
		public void setCurrentSwitchFloorMode(int currentSwitchFloorMode) {
			this.currentSwitchFloorMode = currentSwitchFloorMode;
		}
	}
	/**
	 * 楼层切换调用监听
	 *
	 */
	public interface IMapViewChangeListener {
		void onMapChange(String floorId);
	}

}
