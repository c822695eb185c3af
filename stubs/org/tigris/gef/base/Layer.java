// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.tigris.gef.presentation.Fig;

/**
 * A named, ordered list of figures, painted back to front and hit-tested front to back.
 */
public abstract class Layer {

    protected final String name;
    protected final List<Fig> figs = new ArrayList<>();
    /** The editor of the LayerManager holding this layer. */
    Editor editor;

    protected Layer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Fig> getContents() {
        return figs;
    }

    public void add(Fig f) {
        if (!figs.contains(f))
            figs.add(f);
        damage();
    }

    /** Takes the figure out of the layer and out of the selection. */
    public void remove(Fig f) {
        figs.remove(f);
        if (editor != null)
            editor.getSelectionManager().deselect(f);
        damage();
    }

    /** Moves a figure as ReorderAction names it: to back, to front, one step back or forward. */
    public void reorder(Fig f, int how) {
        int i = figs.indexOf(f);
        if (i < 0)
            return;
        figs.remove(i);
        int j = switch (how) {
            case ReorderAction.SEND_TO_BACK -> 0;
            case ReorderAction.BRING_TO_FRONT -> figs.size();
            case ReorderAction.SEND_BACKWARD -> Math.max(0, i - 1);
            default -> Math.min(figs.size(), i + 1);
        };
        figs.add(j, f);
        damage();
    }

    public void sendToBack(Fig f) {
        reorder(f, ReorderAction.SEND_TO_BACK);
    }

    /** The frontmost figure meeting the rectangle, or null. */
    public Fig hit(Rectangle r) {
        for (int i = figs.size() - 1; i >= 0; i--)
            if (figs.get(i).hit(r))
                return figs.get(i);
        return null;
    }

    public void paint(Graphics g) {
        for (Fig f : figs)
            f.paint(g);
    }

    protected void damage() {
        if (editor != null)
            editor.damageAll();
    }
}
