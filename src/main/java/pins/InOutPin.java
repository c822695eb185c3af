package pins;

import JSON.JsonObjectValue;

import core.Module;

import exceptions.SJsonParserException;

/**
 * Bidirectional pin (a data bus line): it always reads its connection, and drives it only in output
 * mode, which a driven value selects. It starts in input mode.
 */
public class InOutPin extends Pin {

    public InOutPin(Module container, String name, int nBits, Side side) {
        super(container, name, nBits, side, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
    }

    public InOutPin(Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(container, jsonObjectValue, Side.RIGHT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
    }

    @Override
    protected boolean isInput() {
        // The pin reports input even while it drives. It therefore reads the connection, with
        // every driver on it, rather than only its own value.
        return true;
    }

    // Releases the connection (high impedance)
    public void setModeInputNow() {
        setPinValueNow(HIGH_IMPEDANCE);
    }
}
