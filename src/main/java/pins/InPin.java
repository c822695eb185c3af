/*
 * Each shorter constructor fills in defaults and passes them on until the full constructor hands
 * everything to Pin. The defaults are the left side, a rectangle shape and the default action,
 * which does nothing. Because isInput returns true, Pin stores each connection value it is given
 * and marks the module modified when the value read changes.
 */
package pins;

import JSON.JsonObjectValue;

import core.Module;

import exceptions.SJsonParserException;

/**
 * Input pin: it drives nothing and reads its connection. By default it sits on the left side.
 */
public class InPin extends Pin {

    public InPin(Module container, String name, int nBits, Side side, Shape shape, PinChangeInConnectionAction action) {
        super(container, name, nBits, side, shape, action);
    }

    public InPin(Module container, String name, int nBits, Side side, Shape shape) {
        this(container, name, nBits, side, shape, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
    }

    public InPin(Module container, String name, int nBits, Side side) {
        this(container, name, nBits, side, Shape.RECT);
    }

    public InPin(Module container, String name, int nBits, Shape shape) {
        this(container, name, nBits, Side.LEFT, shape);
    }

    public InPin(Module container, String name, int nBits, PinChangeInConnectionAction action) {
        // Only the action is given, so the side and shape take their defaults.
        this(container, name, nBits, Side.LEFT, Shape.RECT, action);
    }

    public InPin(Module container, String name, int nBits) {
        this(container, name, nBits, Side.LEFT);
    }

    public InPin(Module container, JsonObjectValue jsonObjectValue, PinChangeInConnectionAction action)
            throws SJsonParserException {
        // LEFT is only the fallback for a saved pin that has no side field.
        super(container, jsonObjectValue, Side.LEFT, action);
    }

    public InPin(Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
        this(container, jsonObjectValue, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
    }

    @Override
    protected boolean isInput() {
        return true;
    }
}
