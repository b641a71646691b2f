// Stand-in for ArcGIS Runtime for Android's NAMessage (a routing solve message); not the real library.
package com.esri.core.tasks.ags.na;

public class NAMessage {
    private final String description;

    NAMessage(String description) { this.description = description; }

    public String getDescription() { return description; }
}
