// Stand-in for ArcGIS Runtime for Android's ArcGISLocalTiledLayer: reads the tile folder's extent
// (conf.cdi), draws no tiles; not the real library.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;
import com.esri.core.geometry.Envelope;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArcGISLocalTiledLayer extends Layer {
    private Envelope extent;

    public ArcGISLocalTiledLayer(String url) {
        try {
            String cdi = Files.readString(new File(url.replaceFirst("^file://", ""), "conf.cdi").toPath());
            double[] v = new double[4];
            String[] tags = {"XMin", "YMin", "XMax", "YMax"};
            for (int i = 0; i < 4; i++) {
                Matcher m = Pattern.compile("<" + tags[i] + ">([-0-9.eE]+)<").matcher(cdi);
                if (!m.find()) return;
                v[i] = Double.parseDouble(m.group(1));
            }
            extent = new Envelope(v[0], v[1], v[2], v[3]);
        } catch (java.io.IOException e) {
            extent = null; // no tile cache there: the layer has no extent
        }
    }

    @Override
    public Envelope getFullExtent() { return extent; }
}
