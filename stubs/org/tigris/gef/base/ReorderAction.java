// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.base;

import java.awt.event.ActionEvent;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.undo.UndoableAction;

/**
 * Moves the selected figures within the current editor's active layer. Does nothing while
 * elements are not selectable.
 */
public class ReorderAction extends UndoableAction {

    public static final int SEND_TO_BACK = 1;
    public static final int BRING_TO_FRONT = 2;
    public static final int SEND_BACKWARD = 3;
    public static final int BRING_FORWARD = 4;

    private final int how;

    public ReorderAction(String name, int how) {
        super(name);
        this.how = how;
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        Editor editor = Editor.current();
        if (!editor.isElementsSelectable())
            return;
        for (Fig f : editor.getSelectionManager().getSelections())
            editor.getLayerManager().getActiveLayer().reorder(f, how);
    }
}
