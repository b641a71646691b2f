// Stand-in for ArcGIS Runtime for Android's GraphicsLayer: keeps its graphics by id; not the real library.
package com.esri.android.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Graphics are only kept here and nothing is drawn, unlike the library, whose layer renders them
 * on its MapView.
 */
public class GraphicsLayer extends Layer {
    private static final AtomicInteger NEXT = new AtomicInteger(1);
    private final Map<Integer, Graphic> graphics = new LinkedHashMap<>();

    public synchronized int addGraphic(Graphic g) {
        int id = NEXT.getAndIncrement();
        graphics.put(id, g);
        return id;
    }

    public synchronized Graphic getGraphic(int id) { return graphics.get(id); }

    public synchronized void updateGraphic(int id, Geometry geometry) {
        Graphic g = graphics.get(id);
        if (g != null) graphics.put(id, new Graphic(geometry, g.getSymbol()));
    }

    public synchronized void updateGraphic(int id, Symbol symbol) {
        Graphic g = graphics.get(id);
        if (g != null) graphics.put(id, new Graphic(g.getGeometry(), symbol));
    }

    public synchronized void removeAll() { graphics.clear(); }

    public synchronized int[] getGraphicIDs() {
        return graphics.keySet().stream().mapToInt(Integer::intValue).toArray();
    }
}
