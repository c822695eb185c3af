// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.base;

import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;

/**
 * The content layer: it listens to the graph model from its construction on and shows every
 * node and edge through their makePresentation figures, owned by them.
 */
public class LayerPerspective extends Layer implements GraphListener {

    public LayerPerspective(String name, GraphModel gm) {
        super(name);
        gm.addGraphEventListener(this);
    }

    public void nodeAdded(GraphEvent e) {
        NetNode node = (NetNode) e.getArg();
        Fig f = node.makePresentation(this);
        f.setOwner(node);
        add(f);
    }

    public void edgeAdded(GraphEvent e) {
        NetEdge edge = (NetEdge) e.getArg();
        FigEdge f = edge.makePresentation(this);
        f.setOwner(edge);
        edge.setFig(f);
        add(f);
        f.computeRoute();
    }

    public void nodeRemoved(GraphEvent e) {
        removeOwnedBy(e.getArg());
    }

    public void edgeRemoved(GraphEvent e) {
        removeOwnedBy(e.getArg());
    }

    public void graphChanged(GraphEvent e) {
    }

    private void removeOwnedBy(Object owner) {
        for (Fig f : figs.toArray(new Fig[0]))
            if (f.getOwner() == owner)
                remove(f);
    }
}
