// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.graph;

import java.util.List;

/**
 * A graph of node and edge objects that tells its listeners about changes.
 */
public interface GraphModel {

    List<Object> getNodes();

    List<Object> getEdges();

    void addEdge(Object edge);

    void addGraphEventListener(GraphListener listener);
}
