// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.event;

import java.util.EventListener;

/**
 * Told after every change of an editor's selection.
 */
public interface GraphSelectionListener extends EventListener {

    void selectionChanged(GraphSelectionEvent gse);
}
