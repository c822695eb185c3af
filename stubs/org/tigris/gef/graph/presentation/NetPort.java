// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.graph.presentation;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection point of a node, holding the edges attached to it.
 */
public abstract class NetPort {

    private final List<NetEdge> edges = new ArrayList<>();

    public List<NetEdge> getEdges() {
        return edges;
    }

    public void addEdge(NetEdge edge) {
        if (!edges.contains(edge))
            edges.add(edge);
    }

    public void removeEdge(NetEdge edge) {
        edges.remove(edge);
    }

    /** A new, unconnected edge for a connection dragged from this port. */
    public abstract NetEdge createEdge();
}
