/*
 * Stores a floor name and a point, and keeps an origin point used to replace negative coordinates
 * when they are read.
 */
package com.qualerix.location.core;

import android.graphics.PointF;

import java.io.Serializable;

public class MyLocation implements Serializable{

	private static final long serialVersionUID = 7999902919317346140L;
	public String Floor = null;
	public PointF LocPointF = null;
	public int orientation = -1;
	private PointF orginPoint=new PointF();
    public PointF getOrginPoint() {return orginPoint;}
    public MyLocation(){}
	/**
	 * The origin is set only when both coordinates are positive, and it is the same PointF object
	 * as LocPointF. A null point throws NullPointerException.
	 */
	public MyLocation(String floor ,PointF locPPointF) {
		Floor = floor;
		if(locPPointF.x>0&&locPPointF.y>0)
			orginPoint=locPPointF;
		LocPointF = locPPointF;
	}
	/**
	 * Overwrites a negative x in place with the origin's x. The origin defaults to (0,0), so a
	 * location built from (-5,10) returns 0 here. A null LocPointF gives 0.
	 */
	public float getX(){
		if(LocPointF != null && LocPointF.x<0)
			LocPointF.x=orginPoint.x;
		return LocPointF == null ? 0 : LocPointF.x;
	}
	public float getY(){
		if(LocPointF != null && LocPointF.y<0)
			LocPointF.y=orginPoint.y;
		return LocPointF == null ? 0 : LocPointF.y;
	}
}
