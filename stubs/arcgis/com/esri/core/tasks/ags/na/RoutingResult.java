// Stand-in for ArcGIS Runtime for Android's RoutingResult; not the real library.
package com.esri.core.tasks.ags.na;

import java.util.List;

public class RoutingResult {
    private final List<Route> routes;
    private final List<NAMessage> messages;

    RoutingResult(List<Route> routes, List<NAMessage> messages) {
        this.routes = routes;
        this.messages = messages;
    }

    public List<Route> getRoutes() { return routes; }

    public List<NAMessage> getMessages() { return messages; }
}
