// Stand-in for ArcGIS Runtime for Android's Symbol (how a graphic is drawn); not the real library.
package com.esri.core.symbol;

public interface Symbol {
}
