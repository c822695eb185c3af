// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.presentation;

/**
 * The figure of a graph edge; its owner is the edge. The route is rebuilt by computeRoute when
 * the edge is added and whenever an attached node moves or is redrawn.
 */
public abstract class FigEdge extends Fig {

    public void computeRoute() {
        computeRouteImpl();
        layoutEdge();
        redraw();
    }

    /** Rebuilds the points of the route; the default keeps them. */
    public void computeRouteImpl() {
    }

    /** Places decorations along the route; the default has none. */
    protected void layoutEdge() {
    }
}
