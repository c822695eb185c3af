// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.base;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.tigris.gef.event.GraphSelectionEvent;
import org.tigris.gef.event.GraphSelectionListener;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdgePoly;

/**
 * The selected figures of an editor (they need not be in a layer yet). Every change is told to
 * the listeners.
 */
public class SelectionManager {

    private static final Color HANDLE_COLOR = new Color(0, 100, 255);

    private final Editor editor;
    private final List<Fig> selections = new ArrayList<>();
    private final List<GraphSelectionListener> listeners = new ArrayList<>();

    SelectionManager(Editor editor) {
        this.editor = editor;
    }

    /** Replaces the selection by the figure. */
    public void select(Fig f) {
        selections.clear();
        selections.add(f);
        changed();
    }

    /** Replaces the selection by the figures. */
    public void select(List<Fig> figs) {
        selections.clear();
        selections.addAll(figs);
        changed();
    }

    public void deselect(Fig f) {
        if (selections.remove(f))
            changed();
    }

    public void deselectAll() {
        selections.clear();
        changed();
    }

    public boolean containsFig(Fig f) {
        return selections.contains(f);
    }

    /** A copy of the selected figures. */
    public List<Fig> getSelections() {
        return new ArrayList<>(selections);
    }

    public void addGraphSelectionListener(GraphSelectionListener listener) {
        listeners.add(listener);
    }

    private void changed() {
        editor.damageAll();
        GraphSelectionEvent e = new GraphSelectionEvent(editor, getSelections());
        for (GraphSelectionListener l : new ArrayList<>(listeners))
            l.selectionChanged(e);
    }

    /** Draws a square on every vertex of a selected edge and a frame around other figures. */
    public void paint(Graphics g) {
        g.setColor(HANDLE_COLOR);
        for (Fig f : selections) {
            if (f instanceof FigEdgePoly) {
                for (Point p : ((FigEdgePoly) f).getPoints())
                    g.fillRect(p.x - 3, p.y - 3, 6, 6);
            }
            else {
                Rectangle r = f.getBounds();
                g.drawRect(r.x - 3, r.y - 3, r.width + 6, r.height + 6);
            }
        }
    }
}
