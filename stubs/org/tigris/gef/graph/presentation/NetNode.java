// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.graph.presentation;

import java.util.ArrayList;
import java.util.List;

import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.FigNode;

/**
 * A graph node with ports; the content layer shows it through makePresentation.
 */
public abstract class NetNode {

    /** The model the node was added to. */
    DefaultGraphModel model;

    public abstract List<? extends NetPort> getPorts();

    public abstract FigNode makePresentation(Layer layer);

    /** Deletes the edges at the ports, then removes the node from its model. */
    public void deleteFromModel() {
        for (NetPort port : getPorts())
            for (NetEdge edge : new ArrayList<>(port.getEdges()))
                edge.deleteFromModel();
        if (model != null)
            model.removeNode(this);
    }
}
