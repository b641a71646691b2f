package com.qualerix.location.model;

import java.io.Serializable;
import java.util.List;

/**
 * 图层信息类
 *
 */
public class MapInfo implements Serializable {
	private static final long serialVersionUID = 1102349224271092738L;
	/**
	 * Floor list as parsed from the map config; MapConfigInit indexes each entry by its label.
	 */
	private List<FloorInfo> floor;
	/**
	 * 地图版本信息
	 */
	private int version;
	/**
	 * @return the floor
	 */
	public List<FloorInfo> getFloor() {
		return floor;
	}
	/**
	 * @param floor the floor to set
	 */
	public void setFloor(List<FloorInfo> floor) {
		this.floor = floor;
	}
	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	
}
