// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.graph.presentation;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.presentation.FigEdge;

/**
 * A graph edge between two ports; it keeps the figure the content layer made for it.
 */
public abstract class NetEdge {

    /** The model the edge was added to. */
    DefaultGraphModel model;

    private Object sourcePort;
    private Object destPort;
    private FigEdge fig;

    public abstract FigEdge makePresentation(Layer layer);

    public FigEdge getFig() {
        return fig;
    }

    public void setFig(FigEdge f) {
        fig = f;
    }

    public Object getSourcePort() {
        return sourcePort;
    }

    public Object getDestPort() {
        return destPort;
    }

    /** Records both ports and registers the edge with each of them. */
    public boolean connect(GraphModel gm, Object src, Object dst) {
        sourcePort = src;
        destPort = dst;
        ((NetPort) src).addEdge(this);
        ((NetPort) dst).addEdge(this);
        return true;
    }

    /** Unregisters the edge from its ports. */
    public void disconnect() {
        if (sourcePort != null)
            ((NetPort) sourcePort).removeEdge(this);
        if (destPort != null)
            ((NetPort) destPort).removeEdge(this);
    }

    /** Unregisters the edge from its ports and removes it from its model. */
    public void deleteFromModel() {
        disconnect();
        if (model != null)
            model.removeEdge(this);
    }
}
