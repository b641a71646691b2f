/*
 * Serializable record of one map: id, floor, name, scale, angle and the maximum X and Y. The value
 * -1 or null means unset.
 */
package com.qualerix.location.core;

import java.io.Serializable;

public class MapInfoContent implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int ID = -1;
	public String Floor = null;
	public String MapName = null;
	public float Scale = -1.0F;
	public float Angle = -1.0F;
	public int MaxX = -1;
	public int MaxY = -1;
	
	public MapInfoContent() {
	}

	/**
	 * Unboxes id into the int field, so a null Integer throws NullPointerException.
	 */
	public MapInfoContent(Integer id ,String floor, String mapName, float scale, float angle, int maxX, int maxY) {
		ID = id;
		Floor = floor;
		MapName = mapName;
		Scale = scale;
		Angle = angle;
		MaxX = maxX;
		MaxY = maxY;
	}
}
