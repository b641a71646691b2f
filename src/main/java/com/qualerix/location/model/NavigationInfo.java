/*
 * Holds one step of a route (endpoints, floors, length, instruction text and stop graphics) and
 * clears the drawn route from the floors that step covers. setFloor must run before isAcrossFloor
 * or clearFloor, which compare the two floor labels. clearFloor empties the navigation and stop
 * layers that LayerManager keeps for each floor.
 */
package com.qualerix.location.model;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.GroupLayer;
import com.esri.core.geometry.Point;
import com.esri.core.tasks.ags.na.StopGraphic;
import com.qualerix.map.LayerManager;
import com.qualerix.utils.Log;

/**
 * 导航信息
 * 
 */
public class NavigationInfo {
	public Point startPoint;
	public Point endPoint;
	private String text;
	private boolean enableAcrossFloor;
	public String url;
	public Point centerPoint;
	public int routeLength;
	public String startFloor;
	public String endFloor;
	/**
	 * 转向信息
	 */
	public String maneuver;
	public StopGraphic[] stopGraphics;
	/**
	 * Arrival steps only have their side and stop wording rewritten. Other steps get the walking
	 * wording and, when routeLength is non-zero, a length suffix, so routeLength 12 appends the
	 * approximate-12-metres text.
	 */
	public String getText() {
        if(text.contains("到达"))
        {
        	return text.replace("从 左侧", "左转").replace("从 右侧", "右转").replace("位置 2", "终点");
        }
        
        if(routeLength==0) {
        	return text.replace("行驶", "行走");
        }else {
        	return text.replace("行驶", "行走")+"约"+routeLength+"米";
        }
	}

	public void setText(String text) {
		this.text = text;
	}
	public void setFloor(String startFloor,String endFloor)
	{
		this.startFloor=startFloor;
		// A null end floor means a single-floor step, so isAcrossFloor then reports false.
		if(endFloor==null)
		{
			this.endFloor=startFloor;
		}else {
			this.endFloor=endFloor;
		}
	}
	public boolean isAcrossFloor() {
		Log.i(startFloor+"=="+endFloor);
		// Recomputes and overwrites enableAcrossFloor on each call, so a value given to
		// setEnableAcrossFloor lasts only until the next call.
		if(startFloor.equals(endFloor))
		{
			enableAcrossFloor=false;
		}else {
			enableAcrossFloor=true;
		}
		return enableAcrossFloor;
	}

	public void setEnableAcrossFloor(boolean enableAcrossFloor) {
		this.enableAcrossFloor = enableAcrossFloor;
	}
	public void clearFloor()
	{
		 if(!startFloor.equals(endFloor))
		    {
		    	String[] floors={startFloor,endFloor};
		    	for (String floor : floors) {
		    		remove(LayerManager.get(floor));
				}
			}else {
				remove(LayerManager.get(startFloor));
			}
	}
   private void remove(LayerManager.LayerEntiy currentFloorlayerEntiy)
   {
	   if(currentFloorlayerEntiy!=null)
		{
	      GroupLayer groupLayer=currentFloorlayerEntiy.groupLayer;
	      // Indexes 0 and 1 follow the group order built by MapController.init; a floor with no
	      // registered entry is skipped.
	      GraphicsLayer navigationGraphicsLayer=(GraphicsLayer)groupLayer.getLayer(0);
	      GraphicsLayer stopLayer=(GraphicsLayer)groupLayer.getLayer(1);
	      navigationGraphicsLayer.removeAll();
		  stopLayer.removeAll();
       }
   }
}
