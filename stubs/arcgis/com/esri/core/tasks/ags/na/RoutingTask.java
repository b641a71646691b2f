// Stand-in for ArcGIS Runtime for Android's RoutingTask: the service's network is the floor's corridors in
// /map/network.json (floor = the URL's segment before /NAServer); each leg goes from the stop to its nearest
// network point, along the network (shortest path) and on to the next stop; no network for the floor: straight
// through the stops. Directions from the heading change at each vertex; not the real library.
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.na.RoutingDirection.Maneuver;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RoutingTask {
    private static final String[] WORDS = {"出发", "直行", "左转", "右转", "掉头"};
    private static class Network { double[] origin; Map<String, double[][][]> floors; }
    private static Network network;
    private final String url;

    /**
     * The credentials are ignored and no service is contacted; the URL only picks the floor,
     * whereas ArcGIS sends the solve to the NAServer service at that address.
     */
    public RoutingTask(String url, Object credentials) { this.url = url; }

    public RoutingResult solve(RoutingParameters p) throws Exception {
        List<Graphic> stops = p.stops == null ? Collections.emptyList() : p.stops.getFeatures();
        if (url == null || url.isEmpty() || stops.size() < 2)
            throw new Exception("Routing needs a service address and at least two stops");
        Matcher m = Pattern.compile("([^/]+)/NAServer").matcher(url);
        double[][][] lines = m.find() ? network().floors.get(m.group(1)) : null;
        List<Point> pts = new ArrayList<>();
        for (int i = 0; i < stops.size(); i++) {
            Point a = (Point) stops.get(i).getGeometry();
            if (lines != null && i > 0) pts.addAll(path(lines, pts.get(pts.size() - 1), a));
            pts.add(a);
        }
        for (int i = pts.size() - 1; i > 0; i--) // drop zero-length legs
            if (Math.hypot(pts.get(i).getX() - pts.get(i - 1).getX(), pts.get(i).getY() - pts.get(i - 1).getY()) < 1e-6) pts.remove(i);
        Polyline line = new Polyline();
        List<RoutingDirection> dirs = new ArrayList<>();
        double heading = 0;
        for (int i = 0; i < pts.size(); i++) {
            Point a = pts.get(i);
            if (i == 0) line.startPath(a); else line.lineTo(a);
            if (i == pts.size() - 1) {
                // The arrival text is built here from the stop count, whereas ArcGIS directions
                // carry the text the service returns.
                dirs.add(direction(Maneuver.STOP, a, a, "到达 位置 " + stops.size()));
                break;
            }
            Point b = pts.get(i + 1);
            double h = Math.toDegrees(Math.atan2(b.getX() - a.getX(), b.getY() - a.getY()));
            double turn = ((h - heading) % 360 + 540) % 360 - 180; // > 0: clockwise, to the right
            Maneuver mv = i == 0 ? Maneuver.DEPART : Math.abs(turn) < 30 ? Maneuver.STRAIGHT
                    : Math.abs(turn) > 150 ? Maneuver.U_TURN : turn > 0 ? Maneuver.TURN_RIGHT : Maneuver.TURN_LEFT;
            dirs.add(direction(mv, a, b, WORDS[mv.ordinal()] + "，行驶"));
            heading = h;
        }
        double length = line.calculateLength2D();
        Route route = new Route(new Graphic(line, null), dirs);
        // The route, its directions and this message are all computed locally; ArcGIS receives
        // them in the service's reply.
        return new RoutingResult(Collections.singletonList(route), Collections.singletonList(
                new NAMessage("Solved: " + stops.size() + " stops, " + Math.round(length) + " m")));
    }

    private static synchronized Network network() {
        if (network == null) network = new Gson().fromJson(new InputStreamReader(
                RoutingTask.class.getResourceAsStream("/map/network.json"), StandardCharsets.UTF_8), Network.class);
        return network;
    }

    /** a's nearest network point, the network vertices on the shortest way (Dijkstra), b's nearest network point. */
    private static List<Point> path(double[][][] lines, Point a, Point b) throws Exception {
        List<double[]> nodes = new ArrayList<>();
        List<int[]> edges = new ArrayList<>();
        for (double[][] l : lines)
            for (int i = 0, last = -1; i < l.length; i++) {
                int n = node(nodes, new double[]{network.origin[0] + l[i][0], network.origin[1] + l[i][1]});
                if (last >= 0 && last != n) edges.add(new int[]{last, n});
                last = n;
            }
        int s = snap(nodes, edges, a), t = snap(nodes, edges, b), n = nodes.size();
        double[] d = new double[n];
        int[] prev = new int[n];
        boolean[] done = new boolean[n];
        Arrays.fill(d, Double.MAX_VALUE);
        d[s] = 0;
        for (int u = s; u >= 0 && u != t; ) {
            done[u] = true;
            for (int[] e : edges)
                for (int k = 0, v = e[1]; k < 2; k++, v = e[0]) {
                    double w = d[u] + Math.hypot(nodes.get(v)[0] - nodes.get(u)[0], nodes.get(v)[1] - nodes.get(u)[1]);
                    if (e[k] == u && w < d[v]) { d[v] = w; prev[v] = u; }
                }
            u = -1;
            for (int v = 0; v < n; v++) if (!done[v] && d[v] < Double.MAX_VALUE && (u < 0 || d[v] < d[u])) u = v;
        }
        if (d[t] == Double.MAX_VALUE) throw new Exception("No route between the stops on the network");
        LinkedList<Point> out = new LinkedList<>();
        for (int v = t; v != s; v = prev[v]) out.addFirst(new Point(nodes.get(v)[0], nodes.get(v)[1]));
        out.addFirst(new Point(nodes.get(s)[0], nodes.get(s)[1]));
        return out;
    }

    private static int node(List<double[]> nodes, double[] p) {
        for (int i = 0; i < nodes.size(); i++) if (Arrays.equals(nodes.get(i), p)) return i;
        nodes.add(p);
        return nodes.size() - 1;
    }

    /** The node at p's nearest network point. */
    private static int snap(List<double[]> nodes, List<int[]> edges, Point p) {
        int[] best = null;
        double[] q = null;
        for (int[] e : edges) {
            double[] u = nodes.get(e[0]), v = nodes.get(e[1]);
            double dx = v[0] - u[0], dy = v[1] - u[1];
            double t = ((p.getX() - u[0]) * dx + (p.getY() - u[1]) * dy) / (dx * dx + dy * dy);
            double[] c = t <= 0 ? u : t >= 1 ? v : new double[]{u[0] + t * dx, u[1] + t * dy};
            if (q == null || Math.hypot(p.getX() - c[0], p.getY() - c[1]) < Math.hypot(p.getX() - q[0], p.getY() - q[1])) { best = e; q = c; }
        }
        int n = node(nodes, q);
        if (n != best[0] && n != best[1]) { edges.add(new int[]{n, best[1]}); best[1] = n; } // the edge split there
        return n;
    }

    private static RoutingDirection direction(Maneuver m, Point a, Point b, String text) {
        Polyline g = new Polyline();
        g.startPath(a);
        g.lineTo(b);
        return new RoutingDirection(m, g, text, g.calculateLength2D() / 1000);
    }
}
