// Stand-in for ArcGIS Runtime for Android's GroupLayer: an ordered group of layers; not the real library.
package com.esri.android.map;

import java.util.ArrayList;
import java.util.List;

public class GroupLayer extends Layer {
    private final List<Layer> layers = new ArrayList<>();

    public void addLayer(Layer layer) { layers.add(layer); }

    public Layer getLayer(int index) { return layers.get(index); }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        for (Layer l : layers) l.setVisible(visible);
    }
}
