// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.presentation;

import java.awt.Graphics;

/**
 * A rectangle with rounded corners.
 */
public class FigRRect extends Fig {

    protected int radius = 16;

    public FigRRect(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    public void paint(Graphics g) {
        g.setColor(fillColor);
        g.fillRoundRect(x, y, w, h, radius, radius);
        if (lineWidth > 0) {
            g.setColor(lineColor);
            g.drawRoundRect(x, y, w, h, radius, radius);
        }
    }
}
