/*
 * Callbacks for a building lookup: one receives the parsed BuildingInfo, the other reports that
 * the lookup failed.
 */
package com.qualerix.location.core;

public interface IBuilddingListener {
	public void onPostBuildInfo(BuildingInfo info);
	public void onBuildException();
}
