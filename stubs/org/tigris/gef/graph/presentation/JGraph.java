// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.graph.presentation;

import java.awt.BorderLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.tigris.gef.base.Editor;
import org.tigris.gef.graph.GraphModel;

/**
 * A panel showing an editor's drawing component in a scroll pane. It registers no wheel
 * listener of its own: subclasses that want the wheel add themselves to the drawing component.
 */
public class JGraph extends JPanel implements MouseWheelListener {

    private final Editor editor;

    public JGraph(Editor editor) {
        super(new BorderLayout());
        this.editor = editor;
        JScrollPane scrollPane = new JScrollPane(editor.getJComponent());
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
        add(scrollPane, BorderLayout.CENTER);
    }

    public Editor getEditor() {
        return editor;
    }

    public GraphModel getGraphModel() {
        return editor.getGraphModel();
    }

    /** The unscaled size of the scrollable drawing area. */
    public void setDrawingSize(int width, int height) {
        editor.setDrawingSize(width, height);
    }

    /** Drops go to the drawing component, so their points are in its coordinates. */
    public void setDropTarget(DropTarget dt) {
        editor.getJComponent().setDropTarget(dt);
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
    }

    public void establishAlternateMouseWheelListener(MouseWheelListener listener, int mask) {
    }
}
