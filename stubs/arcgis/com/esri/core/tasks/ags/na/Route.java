// Stand-in for ArcGIS Runtime for Android's Route (route graphic + directions); not the real library.
package com.esri.core.tasks.ags.na;

import com.esri.core.map.Graphic;

import java.util.List;

public class Route {
    private final Graphic route;
    private final List<RoutingDirection> directions;

    Route(Graphic route, List<RoutingDirection> directions) {
        this.route = route;
        this.directions = directions;
    }

    public Graphic getRoute() { return route; }

    public List<RoutingDirection> getRoutingDirections() { return directions; }
}
