// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.graph.presentation;

import java.util.ArrayList;
import java.util.List;

import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.GraphModel;

/**
 * Keeps live lists of nodes and edges and notifies listeners in registration order.
 */
public class DefaultGraphModel implements GraphModel {

    private static final int NODE_ADDED = 0;
    private static final int NODE_REMOVED = 1;
    private static final int EDGE_ADDED = 2;
    private static final int EDGE_REMOVED = 3;

    private final List<Object> nodes = new ArrayList<>();
    private final List<Object> edges = new ArrayList<>();
    private final List<GraphListener> listeners = new ArrayList<>();

    public DefaultGraphModel() {
    }

    public List<Object> getNodes() {
        return nodes;
    }

    public List<Object> getEdges() {
        return edges;
    }

    public void addNode(Object node) {
        nodes.add(node);
        if (node instanceof NetNode)
            ((NetNode) node).model = this;
        fire(NODE_ADDED, node);
    }

    public void addEdge(Object edge) {
        edges.add(edge);
        if (edge instanceof NetEdge)
            ((NetEdge) edge).model = this;
        fire(EDGE_ADDED, edge);
    }

    public void removeNode(Object node) {
        if (nodes.remove(node))
            fire(NODE_REMOVED, node);
    }

    public void removeEdge(Object edge) {
        if (edges.remove(edge))
            fire(EDGE_REMOVED, edge);
    }

    public void addGraphEventListener(GraphListener listener) {
        listeners.add(listener);
    }

    private void fire(int kind, Object arg) {
        GraphEvent e = new GraphEvent(this, arg);
        for (GraphListener l : new ArrayList<>(listeners)) {
            switch (kind) {
                case NODE_ADDED -> l.nodeAdded(e);
                case NODE_REMOVED -> l.nodeRemoved(e);
                case EDGE_ADDED -> l.edgeAdded(e);
                default -> l.edgeRemoved(e);
            }
        }
    }
}
