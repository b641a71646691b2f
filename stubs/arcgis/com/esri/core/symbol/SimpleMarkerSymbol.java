// Stand-in for ArcGIS Runtime for Android's SimpleMarkerSymbol; not the real library.
package com.esri.core.symbol;

public class SimpleMarkerSymbol implements Symbol {
    public enum STYLE { CIRCLE }

    public final int color, size;
    public final STYLE style;

    public SimpleMarkerSymbol(int color, int size, STYLE style) {
        this.color = color;
        this.size = size;
        this.style = style;
    }
}
