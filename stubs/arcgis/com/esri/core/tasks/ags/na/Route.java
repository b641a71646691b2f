// Stand-in for ArcGIS Runtime for Android's Route (route graphic + directions); not the real library.
package com.esri.core.tasks.ags.na;

import com.esri.core.map.Graphic;

import java.util.List;

public class Route {
    private final Graphic route;
    private final List<RoutingDirection> directions;
    private final double totalLength;

    Route(Graphic route, List<RoutingDirection> directions, double totalLength) {
        this.route = route;
        this.directions = directions;
        this.totalLength = totalLength;
    }

    public Graphic getRoute() { return route; }

    public List<RoutingDirection> getRoutingDirections() { return directions; }

    public double getTotalLength() { return totalLength; }
}
