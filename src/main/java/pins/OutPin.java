package pins;

import JSON.JsonObjectValue;

import core.Module;

import exceptions.SJsonParserException;

/**
 * Output pin: it always drives its connection, with 0 or its resting value after a reset, and
 * reads what it drives. It sits on the right side.
 */
public class OutPin extends Pin {

    /**
     * This defaults to 0, so an output drives 0 until setInitialDrivenValue is called.
     */
    private int initialDrivenValue;

    public OutPin(Module container, String name, int nBits) {
        super(container, name, nBits, Side.RIGHT, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
    }

    public OutPin(Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(container, jsonObjectValue, Side.RIGHT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
    }

    @Override
    protected boolean isInput() {
        return false;
    }

    @Override
    protected int getInitialDrivenValue() {
        return initialDrivenValue;
    }

    // An output that rests at the value drives it from now on and after each reset, so that
    // starting the simulation gives no edge
    public void setInitialDrivenValue(int value) {
        initialDrivenValue = value;
        // resetSim drives the new value at once, and touches the connection only when it differs
        // from the old driven value.
        resetSim();
    }
}
