// Stand-in for ArcGIS Runtime for Android's RoutingParameters; not the real library.
package com.esri.core.tasks.ags.na;

public class RoutingParameters {
    NAFeaturesAsFeature stops;

    public void setStops(NAFeaturesAsFeature stops) { this.stops = stops; }
}
