// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.presentation;

import java.awt.Graphics;

/**
 * An ellipse inside its bounds (the flag is accepted and ignored).
 */
public class FigCircle extends Fig {

    public FigCircle(int x, int y, int w, int h, boolean flag) {
        super(x, y, w, h);
    }

    public void paint(Graphics g) {
        g.setColor(fillColor);
        g.fillOval(x, y, w, h);
        if (lineWidth > 0) {
            g.setColor(lineColor);
            g.drawOval(x, y, w, h);
        }
    }
}
