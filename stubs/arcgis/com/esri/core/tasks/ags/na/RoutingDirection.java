// Stand-in for ArcGIS Runtime for Android's RoutingDirection (one step of a route); not the real library.
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Geometry;

public class RoutingDirection {
    public enum Maneuver { DEPART, STRAIGHT, TURN_LEFT, TURN_RIGHT, U_TURN, STOP }

    private final Maneuver maneuver;
    private final Geometry geometry;
    private final String text;
    private final double length;

    RoutingDirection(Maneuver maneuver, Geometry geometry, String text, double length) {
        this.maneuver = maneuver;
        this.geometry = geometry;
        this.text = text;
        this.length = length;
    }

    public Maneuver getManeuver() { return maneuver; }

    public Geometry getGeometry() { return geometry; }

    public String getText() { return text; }

    /** Length in kilometres (map units are metres). */
    public double getLength() { return length; }
}
