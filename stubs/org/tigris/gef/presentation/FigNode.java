// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.presentation;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.graph.presentation.NetPort;

/**
 * The figure of a graph node. Its port figures are the children whose owner is a NetPort; the
 * edges attached to the ports are re-routed whenever the node moves or is redrawn.
 */
public class FigNode extends FigGroup implements MouseListener {

    public boolean isDragConnectable() {
        return true;
    }

    /** The port whose figure meets the rectangle, or null. */
    public NetPort hitPort(Rectangle r) {
        for (Fig f : figs)
            if (f.getOwner() instanceof NetPort && f.hit(r))
                return (NetPort) f.getOwner();
        return null;
    }

    public void translate(int dx, int dy) {
        super.translate(dx, dy);
        routeEdges();
    }

    public void redraw() {
        routeEdges();
        super.redraw();
    }

    protected void routeEdges() {
        if (owner instanceof NetNode)
            for (NetPort port : ((NetNode) owner).getPorts())
                for (NetEdge edge : port.getEdges())
                    if (edge.getFig() != null)
                        edge.getFig().computeRoute();
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
