// Stand-in for ArcGIS Runtime for Android's Layer (base of the map's layers); not the real library.
package com.esri.android.map;

import com.esri.core.geometry.Envelope;

public abstract class Layer {
    private volatile boolean visible = true;

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isVisible() { return visible; }

    public Envelope getFullExtent() { return null; }
}
