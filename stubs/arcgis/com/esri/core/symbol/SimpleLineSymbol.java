// Stand-in for ArcGIS Runtime for Android's SimpleLineSymbol; not the real library.
package com.esri.core.symbol;

public class SimpleLineSymbol implements Symbol {
    public enum STYLE { SOLID }

    public final int color;
    public final float width;
    public final STYLE style;

    public SimpleLineSymbol(int color, float width, STYLE style) {
        this.color = color;
        this.width = width;
        this.style = style;
    }

    public SimpleLineSymbol(int color, float width) { this(color, width, STYLE.SOLID); }
}
