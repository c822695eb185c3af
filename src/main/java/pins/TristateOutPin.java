package pins;

import JSON.JsonObjectValue;

import core.Module;

import exceptions.SJsonParserException;

/**
 * Output pin that can stop driving its connection (high impedance), as it does after a reset.
 */
public class TristateOutPin extends OutPin {

    public TristateOutPin(Module container, String name, int nBits) {
        super(container, name, nBits);
    }

    public TristateOutPin(Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(container, jsonObjectValue);
    }

    @Override
    protected int getInitialDrivenValue() {
        // This overrides OutPin, so a value given to setInitialDrivenValue is ignored and every
        // reset releases the connection.
        return HIGH_IMPEDANCE;
    }

    public void setHighImpedanceAfterDelay(int delay) {
        // With a null condition, the release happens after the delay in every case.
        setPinValueAfterDelay(HIGH_IMPEDANCE, delay, null);
    }
}
