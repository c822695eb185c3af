// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.undo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Base of the editor actions. There is no undo manager: performing does nothing by itself.
 */
public class UndoableAction extends AbstractAction {

    public UndoableAction(String name) {
        super(name);
    }

    /**
     * In GEF this starts a new undo chain before the action runs; here it does nothing.
     */
    public void actionPerformed(ActionEvent e) {
    }
}
