// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.presentation;

/**
 * A rectangle painted with its fill and line colours (the flag is accepted and ignored).
 */
public class FigRect extends Fig {

    public FigRect(int x, int y, int w, int h, boolean flag) {
        super(x, y, w, h);
    }
}
