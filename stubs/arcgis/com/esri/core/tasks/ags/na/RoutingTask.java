// Stand-in for ArcGIS Runtime for Android's RoutingTask: no network service; routes straight through the
// stops in order, with directions from the heading change at each stop; not the real library.
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.na.RoutingDirection.Maneuver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutingTask {
    private static final String[] WORDS = {"出发", "直行", "左转", "右转", "掉头"};
    private final String url;

    public RoutingTask(String url, Object credentials) { this.url = url; }

    public RoutingResult solve(RoutingParameters p) throws Exception {
        List<Graphic> stops = p.stops == null ? Collections.emptyList() : p.stops.getFeatures();
        if (url == null || url.isEmpty() || stops.size() < 2)
            throw new Exception("Routing needs a service address and at least two stops");
        Polyline line = new Polyline();
        List<RoutingDirection> dirs = new ArrayList<>();
        double heading = 0;
        for (int i = 0; i < stops.size(); i++) {
            Point a = (Point) stops.get(i).getGeometry();
            if (i == 0) line.startPath(a); else line.lineTo(a);
            if (i == stops.size() - 1) {
                dirs.add(direction(Maneuver.STOP, a, a, "到达 位置 " + (i + 1)));
                break;
            }
            Point b = (Point) stops.get(i + 1).getGeometry();
            double h = Math.toDegrees(Math.atan2(b.getX() - a.getX(), b.getY() - a.getY()));
            double turn = ((h - heading) % 360 + 540) % 360 - 180; // > 0: clockwise, to the right
            Maneuver m = i == 0 ? Maneuver.DEPART : Math.abs(turn) < 30 ? Maneuver.STRAIGHT
                    : Math.abs(turn) > 150 ? Maneuver.U_TURN : turn > 0 ? Maneuver.TURN_RIGHT : Maneuver.TURN_LEFT;
            dirs.add(direction(m, a, b, WORDS[m.ordinal()] + "，行驶"));
            heading = h;
        }
        double length = line.calculateLength2D();
        Route route = new Route(new Graphic(line, null), dirs, length);
        return new RoutingResult(Collections.singletonList(route), Collections.singletonList(
                new NAMessage("Solved: " + stops.size() + " stops, " + Math.round(length) + " m")));
    }

    private static RoutingDirection direction(Maneuver m, Point a, Point b, String text) {
        Polyline g = new Polyline();
        g.startPath(a);
        g.lineTo(b);
        return new RoutingDirection(m, g, text, g.calculateLength2D() / 1000);
    }
}
