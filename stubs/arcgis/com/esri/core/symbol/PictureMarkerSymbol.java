// Stand-in for ArcGIS Runtime for Android's PictureMarkerSymbol; not the real library.
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol implements Symbol {
    public final Drawable drawable;
    private float angle;

    public PictureMarkerSymbol(Drawable drawable) { this.drawable = drawable; }

    public void setAngle(float angle) { this.angle = angle; }

    public float getAngle() { return angle; }
}
