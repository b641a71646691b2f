// Stand-in for ArcGIS Runtime for Android's MapView: draws nothing, but keeps layers and does the
// screen <-> map arithmetic (resolution = map units per pixel, map y up); not the real library.
package com.esri.android.map;

import android.content.Context;
import android.widget.FrameLayout;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final List<Layer> layers = new ArrayList<>();
    private final Callout callout = new Callout(this);
    private double resolution = 1, minRes = 0, maxRes = Double.MAX_VALUE;
    private Point center;

    public MapView(Context context) { super(context); }

    public Callout getCallout() { return callout; }

    public void setMaxResolution(double r) { maxRes = r; }

    public void setMinResolution(double r) { minRes = r; }

    public void setResolution(double r) { resolution = Math.max(minRes, Math.min(maxRes, r)); }

    public double getResolution() { return resolution; }

    /**
     * Only the background color is applied; the grid color, size and line width are ignored,
     * unlike ArcGIS, which draws that grid.
     */
    public void setMapBackground(int color, int gridColor, float gridSize, float gridLineWidth) {
        setBackgroundColor(color);
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
        Envelope e = layer.getFullExtent();
        if (center == null && e != null) center = e.getCenter();
    }

    public Layer[] getLayers() { return layers.toArray(new Layer[0]); }

    public void removeAll() { layers.clear(); }

    public void recycle() { removeAll(); center = null; }

    /**
     * The animated flag is ignored, so the center always jumps at once.
     */
    public void centerAt(Point p, boolean animated) { center = new Point(p.getX(), p.getY()); }

    public Point getCenter() { return center; }

    public Point toMapPoint(float x, float y) {
        if (center == null) return null;
        return new Point(center.getX() + (x - getWidth() / 2.0) * resolution,
                center.getY() - (y - getHeight() / 2.0) * resolution);
    }

    public Point toScreenPoint(Point p) {
        if (center == null) return null;
        return new Point(getWidth() / 2.0 + (p.getX() - center.getX()) / resolution,
                getHeight() / 2.0 - (p.getY() - center.getY()) / resolution);
    }
}
