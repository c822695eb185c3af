package pins;

import JSON.JsonObjectValue;

import core.Module;

import exceptions.SJsonParserException;

/**
 * Input pin that reads all ones when it is unconnected or its connection is in high impedance.
 */
public class PullUpInPin extends InPin {

    public PullUpInPin(Module container, String name, int nBits) {
        super(container, name, nBits);
    }

    public PullUpInPin(Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(container, jsonObjectValue);
    }

    @Override
    protected int getUnconnectedValue() {
        // All ones of the pin width. An unconnected 1-bit pull-up reads 1 and is FIXED_1, not
        // fixed to 0.
        return getMaxValueNBits();
    }
}
