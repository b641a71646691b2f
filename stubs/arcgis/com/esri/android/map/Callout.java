// Stand-in for ArcGIS Runtime for Android's Callout: shows a view at a map point inside the MapView; not the real library.
package com.esri.android.map;

import android.view.View;
import android.view.ViewGroup;

import com.esri.core.geometry.Point;

public class Callout {
    private final MapView map;
    private View view;

    Callout(MapView map) { this.map = map; }

    public void show(Point point, View v) {
        hide();
        Point s = map.toScreenPoint(point);
        if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
        map.addView(view = v);
        v.setX((float) s.getX());
        v.setY((float) s.getY());
    }

    public void hide() {
        if (view != null) map.removeView(view);
        view = null;
    }

    public boolean isShowing() { return view != null && view.getParent() == map; }
}
