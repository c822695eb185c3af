// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.base;

import java.awt.event.ActionEvent;

import org.tigris.gef.undo.UndoableAction;

/**
 * Selects every figure of the current editor's active layer, selectable or not.
 */
public class SelectAllAction extends UndoableAction {

    public SelectAllAction(String name) {
        super(name);
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        Editor editor = Editor.current();
        editor.getSelectionManager().select(editor.getLayerManager().getActiveLayer().getContents());
    }
}
