package gef;

import core.Element;
import core.Module;

import java.util.ArrayList;
import java.util.List;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.graph.presentation.NetNode;

import pins.Pin;

/**
 * The graph node of a module: it builds the module's figure with one GraphPin per pin, in pin
 * order, and keeps them in step when pins are added or deleted.
 */
public class GraphModule extends NetNode {

    private Module sModule;
    private FigModule figModule;
    private List<GraphPin> graphPins = new ArrayList<>();

    public GraphModule(Module module) {
        sModule = module;
        // This is registered before the pins are built so the module leads back to this node.
        module.setGraphModule(this);
        figModule = new FigModule(this, module.getName(), module.getPositionX(), module.getPositionY());
        for (Pin pin : module.getPinVector()) {
            GraphPin graphPin = new GraphPin(pin);
            graphPins.add(graphPin);
            figModule.addFigPin(graphPin.getFigPin());
        }
        // The size is set once, after every pin figure has been added.
        figModule.adjustDimensions();
    }

    public Module getSModule() {
        return sModule;
    }

    public FigModule getFigModule() {
        return figModule;
    }

    public List<GraphPin> getPorts() {
        return graphPins;
    }

    public FigModule makePresentation(Layer layer) {
        return figModule;
    }

    // The tooltip of the module's figure
    public String toString() {
        return sModule.getModuleDescription();
    }

    /**
     * Adds a GraphPin for each new pin and drops those of deleted pins with their wires, then
     * places all pins again in pin order and resizes the figure, which re-routes the wires.
     */
    public void refreshGraphPins() {
        List<GraphPin> refreshedPins = new ArrayList<>();
        for (Pin pin : sModule.getPinVector()) {
            GraphPin graphPin = pin.getGraphPin();
            // A pin with no port, or with a port not held by this node, gets a new one. The
            // GraphPin constructor attaches it to the pin.
            if (graphPin == null || !graphPins.contains(graphPin)) {
                graphPin = new GraphPin(pin);
                figModule.addFigPin(graphPin.getFigPin());
            }
            refreshedPins.add(graphPin);
        }
        for (GraphPin graphPin : graphPins) {
            if (!refreshedPins.contains(graphPin)) {
                // This iterates over a copy, since deleting an edge may change the port's edge
                // list.
                for (NetEdge edge : new ArrayList<>(graphPin.getEdges()))
                    edge.deleteFromModel();
                figModule.removeFigPin(graphPin.getFigPin());
            }
        }
        graphPins = refreshedPins;

        // Old placement data is cleared so the pins are placed again from scratch, following the
        // new pin order.
        figModule.resetFigPinData();
        for (GraphPin graphPin : graphPins)
            figModule.placeFigPin(graphPin.getFigPin());
        figModule.adjustDimensions();
    }

    /**
     * Like the wires, a module is deleted only in design mode: its wires first, then the node,
     * then the module itself.
     */
    public void deleteFromModel() {
        // Outside design mode this call does nothing.
        if (Element.getApplicationController().isApplicationModeDesign()) {
            super.deleteFromModel();
            sModule.deleteFromSimulationModel();
            Element.getApplicationController().markCircuitChanged();
        }
    }
}
