package pins;

import JSON.JsonObjectValue;

import core.Module;

import exceptions.SJsonParserException;

/**
 * One-bit clock input of an edge-triggered module.
 */
public class RisingEdgeTriggeredInPin extends InPin {

    public RisingEdgeTriggeredInPin(Module container, String name) {
        super(container, name, 1);
    }

    public RisingEdgeTriggeredInPin(Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(container, jsonObjectValue);
    }

    // True if the pin went from 0 to 1 at the current simulation time
    public boolean isRisingEdge() {
        // Going from high impedance, read as 0, to a driven 1 also counts as a rising edge.
        return isChanged() && getPinValue() == 1;
    }
}
