// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.base;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The layer named "Grid": a white background with a dot every SPACING model units.
 */
public class LayerGrid extends Layer {

    protected static final int SPACING = 16;

    public LayerGrid() {
        super("Grid");
    }

    public void paint(Graphics g) {
        paintDots(g, true);
    }

    protected void paintDots(Graphics g, boolean paintBackground) {
        Rectangle clip = g.getClipBounds();
        if (paintBackground) {
            g.setColor(Color.WHITE);
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
        }
        g.setColor(Color.LIGHT_GRAY);
        int x0 = Math.floorDiv(clip.x, SPACING) * SPACING;
        int y0 = Math.floorDiv(clip.y, SPACING) * SPACING;
        for (int gx = x0; gx <= clip.x + clip.width; gx += SPACING)
            for (int gy = y0; gy <= clip.y + clip.height; gy += SPACING)
                g.fillRect(gx, gy, 1, 1);
    }
}
