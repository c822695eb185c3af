// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.base;

import java.awt.event.ActionEvent;
import java.util.List;

import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.undo.UndoableAction;

/**
 * Deletes the owners of the current editor's selected figures from the graph model, then clears
 * the selection. Does nothing while elements are not selectable.
 */
public class DeleteFromModelAction extends UndoableAction {

    public DeleteFromModelAction(String name) {
        super(name);
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        Editor editor = Editor.current();
        if (!editor.isElementsSelectable())
            return;
        List<Object> nodes = editor.getGraphModel().getNodes();
        List<Object> edges = editor.getGraphModel().getEdges();
        for (Fig f : editor.getSelectionManager().getSelections()) {
            // an edge of a deleted node is already gone
            if (nodes.contains(f.getOwner()))
                ((NetNode) f.getOwner()).deleteFromModel();
            else if (edges.contains(f.getOwner()))
                ((NetEdge) f.getOwner()).deleteFromModel();
        }
        editor.getSelectionManager().deselectAll();
    }
}
