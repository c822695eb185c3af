package gef;

import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.graph.presentation.NetPort;

import pins.Pin;

/**
 * The graph port of a module pin: it owns the pin's figure and holds the connection segments
 * drawn to it.
 */
public class GraphPin extends NetPort {

    private Pin sPin;
    private FigPin figPin;

    public GraphPin(Pin pin) {
        sPin = pin;
        // refreshGraphPins finds an existing port through this back reference.
        pin.setGraphPin(this);
        figPin = new FigPin(this);
        // The figure is tied to this port so that it leads back to the pin.
        figPin.setOwner(this);
    }

    public Pin getSPin() {
        return sPin;
    }

    public FigPin getFigPin() {
        return figPin;
    }

    public String getName() {
        return sPin.getName();
    }

    public Pin.Side getSide() {
        return sPin.getSide();
    }

    public Pin.Shape getShape() {
        return sPin.getShape();
    }

    /**
     * A wire dragged from this pin starts as an empty segment; connect ties it into a Connection.
     */
    public NetEdge createEdge() {
        return new GraphConnectionSegment();
    }
}
