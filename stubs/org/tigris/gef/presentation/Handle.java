// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.presentation;

/**
 * Names the vertex of a poly edge that is being dragged.
 */
public class Handle {

    public int index;

    public Handle(int index) {
        this.index = index;
    }
}
