// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.graph;

import java.util.EventObject;

/**
 * A change of a GraphModel; the argument is the node or edge concerned.
 */
public class GraphEvent extends EventObject {

    private final Object arg;

    public GraphEvent(Object source, Object arg) {
        super(source);
        this.arg = arg;
    }

    public Object getArg() {
        return arg;
    }
}
