// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.event;

import java.util.EventObject;
import java.util.List;

import org.tigris.gef.presentation.Fig;

/**
 * A selection change; the selections are a copy of the selected figures.
 */
public class GraphSelectionEvent extends EventObject {

    private final List<Fig> selections;

    public GraphSelectionEvent(Object source, List<Fig> selections) {
        super(source);
        this.selections = selections;
    }

    public List<Fig> getSelections() {
        return selections;
    }
}
