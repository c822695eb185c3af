// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * A figure made of child figures: its bounds are their union, and painting, hit-testing and
 * moving go to the children. Sizes of a group are not changed, only its position.
 */
public class FigGroup extends Fig {

    protected List<Fig> figs = new ArrayList<>();

    public void addFig(Fig f) {
        figs.add(f);
        redraw();
    }

    public void removeFig(Fig f) {
        figs.remove(f);
        redraw();
    }

    public List<Fig> getFigs() {
        return figs;
    }

    /** An empty group keeps the position it was given. */
    public Rectangle getBounds() {
        if (figs.isEmpty())
            return super.getBounds();
        Rectangle r = figs.get(0).getBounds();
        for (Fig f : figs)
            r.add(f.getBounds());
        return r;
    }

    public void setBounds(int newX, int newY, int newW, int newH) {
        if (figs.isEmpty())
            super.setBounds(newX, newY, newW, newH);
        else {
            Rectangle r = getBounds();
            translate(newX - r.x, newY - r.y);
        }
    }

    public void translate(int dx, int dy) {
        for (Fig f : figs)
            f.translate(dx, dy);
    }

    public boolean hit(Rectangle r) {
        for (Fig f : figs)
            if (f.hit(r))
                return true;
        return false;
    }

    public void paint(Graphics g) {
        for (Fig f : figs)
            f.paint(g);
    }
}
