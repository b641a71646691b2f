/*
 * Keeps a process-wide registry of map layers per floor label, each a tiled base layer plus a
 * group of graphics layers. Callers use it to show one floor, empty its route graphics, or drop
 * the registry. MapController.init fills it. releseAll only forgets the entries, so the next init
 * for a floor builds fresh layers.
 */
package com.qualerix.map;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.GroupLayer;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.qualerix.utils.Log;

import java.util.HashMap;
import java.util.Map;

public final class LayerManager {
	public static class LayerEntiy
	{
		public GroupLayer groupLayer;
		public ArcGISLocalTiledLayer baseMapServiceLayer;
		public String tag;
		public LayerEntiy(GroupLayer groupLayer,
				ArcGISLocalTiledLayer baseMapServiceLayer, String tag) {
			super();
			this.groupLayer = groupLayer;
			this.baseMapServiceLayer = baseMapServiceLayer;
			this.tag = tag;
		}
		
	}

	static Map<String, LayerEntiy> layerMap = new HashMap<String, LayerEntiy>();

	/**
	 * 
	 * @param id
	 *            楼层ID
	 * @param layerEntiy
	 *            实体
	 */
	public static void put(String id, LayerEntiy layerEntiy) {
		// The first entry for a floor wins; later puts with the same id are ignored.
		if (!layerMap.containsKey(id)) {
			layerMap.put(id, layerEntiy);
		}
	}

	public static boolean isExsit(String floorid) {

		return layerMap.containsKey(floorid);
	}

	public static LayerEntiy get(String floorid) {
		return layerMap.get(floorid);
	}

	public static void changeLayer(String tag) {
		// Shows only the floor whose key equals tag and hides every other; a tag not in the map
		// hides all of them.
		for (Map.Entry<String, LayerEntiy> obj:layerMap.entrySet()) {
			 LayerEntiy layerEntiy=obj.getValue();
				if(tag.equals(obj.getKey())){
					Log.i("=======");
					layerEntiy.baseMapServiceLayer.setVisible(true);
					layerEntiy.groupLayer.setVisible(true);
				}else {
					layerEntiy.baseMapServiceLayer.setVisible(false);
					layerEntiy.groupLayer.setVisible(false);
				}
				
		}
			
	}
	public static void removeAll() {
		for (Map.Entry<String, LayerEntiy> obj:layerMap.entrySet()) {
			   LayerEntiy layerEntiy=obj.getValue();
			   GroupLayer groupLayer=layerEntiy.groupLayer;
		       // Assumes the group order set up by MapController.init: navigation graphics at 0,
		       // stops at 1.
		       GraphicsLayer navigationGraphicsLayer=(GraphicsLayer)groupLayer.getLayer(0);
		       GraphicsLayer stopLayer=(GraphicsLayer)groupLayer.getLayer(1);
		       navigationGraphicsLayer.removeAll();
		       stopLayer.removeAll();
		}
			
	}
	public static void releseAll()
	{
		 layerMap.clear();
	}

}
