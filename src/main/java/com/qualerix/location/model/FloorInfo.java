/*
 * Serializable bean for one floor: label, tile path, route service address and a derived full
 * path. setRealPath joins the given root with the current path, so setPath must run first.
 */
package com.qualerix.location.model;

import java.io.Serializable;

/**
 * 楼层信息 (config.dat): label 楼层ID, path 瓦片目录 (相对地图根目录), rwurl 路径规划服务地址
 */
public class FloorInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String label;
	private String path;
	private String rwurl;
	/**
	 * Built only by setRealPath; for example root /sdcard/map with path f1 gives /sdcard/map/f1.
	 */
	private String realPath;

	public String getLabel() { return label; }

	public void setLabel(String label) { this.label = label; }

	public String getPath() { return path; }

	public void setPath(String path) { this.path = path; }

	public String getRwurl() { return rwurl; }

	public void setRwurl(String rwurl) { this.rwurl = rwurl; }

	public String getRealPath() { return realPath; }

	/** @param root 解压后的地图根目录 */
	public void setRealPath(String root) { this.realPath = root + "/" + path; }
}
