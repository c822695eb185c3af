// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.base;

import java.awt.event.ActionEvent;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.undo.UndoableAction;

/**
 * Takes the selected figures out of the current editor's active layer, leaving the graph model
 * as it is.
 */
public class RemoveFromGraphAction extends UndoableAction {

    public RemoveFromGraphAction(String name) {
        super(name);
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        Editor editor = Editor.current();
        for (Fig f : editor.getSelectionManager().getSelections())
            editor.remove(f);
        editor.getSelectionManager().deselectAll();
    }
}
