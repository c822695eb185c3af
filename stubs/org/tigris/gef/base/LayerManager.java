// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.tigris.gef.presentation.Fig;

/**
 * The editor's layers, bottom first, and which of them is active.
 */
public class LayerManager {

    private final Editor editor;
    private final List<Layer> layers = new ArrayList<>();
    private Layer activeLayer;

    LayerManager(Editor editor) {
        this.editor = editor;
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
        layer.editor = editor;
    }

    public Layer getActiveLayer() {
        return activeLayer;
    }

    public void setActiveLayer(Layer layer) {
        activeLayer = layer;
    }

    public Layer findLayerNamed(String name) {
        for (Layer layer : layers)
            if (layer.getName().equals(name))
                return layer;
        return null;
    }

    /** Puts the new layer where the old one was, or at the bottom when there is no old one. */
    public void replaceLayer(Layer oldLayer, Layer newLayer) {
        int i = layers.indexOf(oldLayer);
        if (i < 0)
            layers.add(0, newLayer);
        else
            layers.set(i, newLayer);
        newLayer.editor = editor;
        if (oldLayer == activeLayer)
            activeLayer = newLayer;
        editor.damageAll();
    }

    /** The frontmost figure of the topmost layer meeting the rectangle, or null. */
    public Fig hit(Rectangle r) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            Fig f = layers.get(i).hit(r);
            if (f != null)
                return f;
        }
        return null;
    }

    public void paint(Graphics g) {
        for (Layer layer : layers)
            layer.paint(g);
    }
}
