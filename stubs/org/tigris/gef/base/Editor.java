// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.base;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.tigris.gef.event.GraphSelectionListener;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.FigNode;
import org.tigris.gef.presentation.Handle;

/**
 * Shows a graph model on a drawing component and edits it with the mouse. The figures live in
 * unscaled model coordinates; the component paints them scaled and divides pointer positions by
 * the scale. All mouse work goes through the public mouse methods and every hit-test through
 * hit(Rectangle), so subclasses can change both. A left press
 * <ul>
 * <li>on a selected poly edge drags the inner vertex under the pointer, or a new vertex inserted
 * on the segment under the pointer;</li>
 * <li>on a port of a drag-connectable node starts a connection, made on release over another
 * port with the source port's new edge, then added to the model;</li>
 * <li>on another unlocked figure selects it (unless already selected) and drags the selected
 * unlocked figures;</li>
 * <li>on empty space clears the selection.</li>
 * </ul>
 * When elements are not selectable none of this happens, but releases still reach the figures.
 * The most recently created editor is the current one, on which the actions work.
 */
public class Editor implements MouseListener, MouseMotionListener {

    private static final int HIT_PIXELS = 3;

    private static Editor current;

    private enum Mode { NONE, MOVE, CONNECT, VERTEX }

    private final GraphModel graphModel;
    private final LayerManager layerManager;
    private final SelectionManager selectionManager;
    private final JComponent component;
    private double scale = 1.0;
    private Dimension drawingSize = new Dimension();
    private boolean elementsSelectable = true;

    // the gesture in progress
    private Mode mode = Mode.NONE;
    private Point start;
    private Point last;
    private boolean dragged;
    private List<Fig> moving;
    private NetPort sourcePort;
    private FigEdgePoly edge;
    private Handle handle;
    private int insertAt;

    public Editor(GraphModel gm) {
        graphModel = gm;
        layerManager = new LayerManager(this);
        layerManager.addLayer(new LayerGrid());
        Layer content = new LayerPerspective("Content", gm);
        layerManager.addLayer(content);
        layerManager.setActiveLayer(content);
        selectionManager = new SelectionManager(this);

        component = new JPanel(null) {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Editor.this.paint(g);
            }

            public String getToolTipText(MouseEvent me) {
                Fig f = hit(hitRect(toModel(me)));
                return f == null ? null : f.getTipString(me);
            }
        };
        component.setBackground(Color.WHITE);
        component.addMouseListener(this);
        component.addMouseMotionListener(this);
        ToolTipManager.sharedInstance().registerComponent(component);
        current = this;
    }

    public static Editor current() {
        return current;
    }

    /** Repaints the current editor, if any; safe from any thread. */
    public static void damageCurrent() {
        if (current != null)
            current.damageAll();
    }

    public GraphModel getGraphModel() { return graphModel; }

    public LayerManager getLayerManager() { return layerManager; }

    public SelectionManager getSelectionManager() { return selectionManager; }

    public JComponent getJComponent() { return component; }

    public void addGraphSelectionListener(GraphSelectionListener listener) {
        selectionManager.addGraphSelectionListener(listener);
    }

    public void damageAll() {
        component.repaint();
    }

    /** Puts a figure in the active layer. */
    public void add(Fig f) {
        layerManager.getActiveLayer().add(f);
    }

    /** Takes a figure out of the active layer and the selection. */
    public void remove(Fig f) {
        layerManager.getActiveLayer().remove(f);
    }

    public void setScale(double newScale) {
        scale = newScale;
        updateSize();
    }

    /** The unscaled size of the drawing; the component is this size times the scale. */
    public void setDrawingSize(int width, int height) {
        drawingSize = new Dimension(width, height);
        updateSize();
    }

    private void updateSize() {
        component.setPreferredSize(new Dimension((int) (drawingSize.width * scale), (int) (drawingSize.height * scale)));
        component.revalidate();
        damageAll();
    }

    public boolean isElementsSelectable() { return elementsSelectable; }

    public void setElementsSelectable(boolean b) {
        elementsSelectable = b;
    }

    /** The figure under the rectangle (model coordinates): the frontmost one of the top layer. */
    public Fig hit(Rectangle r) {
        return layerManager.hit(r);
    }

    /** Paints the layers, the selection and a connection being dragged, scaled. */
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.scale(scale, scale);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        layerManager.paint(g2);
        selectionManager.paint(g2);
        if (mode == Mode.CONNECT) {
            g2.setColor(Color.BLUE);
            g2.drawLine(start.x, start.y, last.x, last.y);
        }
        g2.dispose();
    }

    private Point toModel(MouseEvent me) {
        return new Point((int) (me.getX() / scale), (int) (me.getY() / scale));
    }

    private Rectangle hitRect(Point p) {
        int d = Math.max(1, (int) Math.round(HIT_PIXELS / scale));
        return new Rectangle(p.x - d, p.y - d, 2 * d, 2 * d);
    }

    public void mousePressed(MouseEvent me) {
        // the keys of the window (delete, select all) then act on the drawing, not on another component
        component.requestFocusInWindow();
        mode = Mode.NONE;
        dragged = false;
        if (!elementsSelectable || !SwingUtilities.isLeftMouseButton(me))
            return;
        start = last = toModel(me);
        Rectangle r = hitRect(start);
        Fig f = hit(r);
        if (f == null)
            selectionManager.deselectAll();
        else if (f instanceof FigEdgePoly && selectionManager.containsFig(f)) {
            edge = (FigEdgePoly) f;
            handle = null;
            for (int i = 1; i < edge.getNumPoints() - 1 && handle == null; i++)
                if (r.contains(edge.getPoint(i)))
                    handle = new Handle(i);
            insertAt = edge.hitSegment(r) + 1;
            mode = Mode.VERTEX;
        }
        else if (!f.isLocked()) {
            sourcePort = f instanceof FigNode && ((FigNode) f).isDragConnectable() ? ((FigNode) f).hitPort(r) : null;
            if (sourcePort != null)
                mode = Mode.CONNECT;
            else {
                if (!selectionManager.containsFig(f))
                    selectionManager.select(f);
                moving = new ArrayList<>();
                for (Fig s : selectionManager.getSelections())
                    if (!s.isLocked())
                        moving.add(s);
                mode = Mode.MOVE;
            }
        }
    }

    public void mouseDragged(MouseEvent me) {
        if (mode == Mode.NONE)
            return;
        Point p = toModel(me);
        if (mode == Mode.MOVE) {
            for (Fig f : moving)
                f.translate(p.x - last.x, p.y - last.y);
            // nodes re-route their edges as they move; moved edges keep their ends on the ports
            for (Fig f : moving)
                if (f instanceof FigEdge)
                    ((FigEdge) f).computeRoute();
        }
        else if (mode == Mode.VERTEX) {
            if (handle == null) {
                edge.insertPoint(insertAt, start.x, start.y);
                handle = new Handle(insertAt);
            }
            int n = edge.getNumPoints();
            edge.moveVertex(handle, p.x, p.y, false);
            // the vertex was merged into a neighbour, so the handle no longer names it
            if (edge.getNumPoints() != n)
                mode = Mode.NONE;
        }
        last = p;
        dragged = true;
        damageAll();
    }

    /**
     * Ends the gesture. A connection being dragged is made over a port and the event consumed;
     * after a move every other moved node gets a release of its own; then the figure under the
     * pointer gets the release unless it was consumed.
     */
    public void mouseReleased(MouseEvent me) {
        Rectangle r = hitRect(toModel(me));
        Fig f = hit(r);
        if (mode == Mode.CONNECT) {
            NetPort destPort = f instanceof FigNode && !f.isLocked() ? ((FigNode) f).hitPort(r) : null;
            if (destPort != null && destPort != sourcePort) {
                NetEdge newEdge = sourcePort.createEdge();
                if (newEdge.connect(graphModel, sourcePort, destPort))
                    graphModel.addEdge(newEdge);
                else
                    newEdge.disconnect();
            }
            me.consume();
        }
        else if (mode == Mode.MOVE && dragged) {
            for (Fig m : moving)
                if (m != f && m instanceof FigNode)
                    ((FigNode) m).mouseReleased(new MouseEvent(component, MouseEvent.MOUSE_RELEASED, me.getWhen(),
                        me.getModifiersEx(), me.getX(), me.getY(), 1, false, me.getButton()));
        }
        mode = Mode.NONE;
        damageAll();
        if (!me.isConsumed() && f instanceof MouseListener)
            ((MouseListener) f).mouseReleased(me);
    }

    public void mouseClicked(MouseEvent me) {
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    public void mouseMoved(MouseEvent me) {
    }
}
