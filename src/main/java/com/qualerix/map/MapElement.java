package com.qualerix.map;

import com.vividsolutions.jts.geom.Geometry;

/**
 * 地图元素
 * 
 */
public class MapElement {
	/** 入口/房间/卫生间等 等ID */
	public String id;
	/** 楼层ID */
	public String floor;
	/** 入口/房间/卫生间 等名称 */
	public String name;
	/**
	 * 地图几何图元
	 */
	public Geometry geometry;		// 几何图形
}
