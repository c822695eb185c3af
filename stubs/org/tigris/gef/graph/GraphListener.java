// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.graph;

import java.util.EventListener;

/**
 * Told about nodes and edges added to or removed from a GraphModel.
 */
public interface GraphListener extends EventListener {

    void nodeAdded(GraphEvent e);

    void nodeRemoved(GraphEvent e);

    void edgeAdded(GraphEvent e);

    void edgeRemoved(GraphEvent e);

    void graphChanged(GraphEvent e);
}
