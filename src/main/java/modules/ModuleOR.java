/*
 * OR gate built on ModuleGate, which folds the inputs through combine with bitwise OR. It does not
 * override isOutputInverted, so the superclass choice applies.
 */
package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

/**
 * N-bit, P-input OR gate.
 */
public class ModuleOR extends ModuleGate {

	private static final String MODULE_OR_NAME = "OR";

	public ModuleOR() {
		super(MODULE_OR_NAME);
	}

	public ModuleOR(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
	}

	@Override
	protected int combine(int accumulatedValue, int inputValue) {
		return accumulatedValue | inputValue;
	}
}
