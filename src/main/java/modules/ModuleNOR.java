/*
 * NOR gate built on ModuleGate: combine folds the inputs with bitwise OR, and isOutputInverted
 * returning true inverts the folded result. Both constructors only pass their data up.
 */
package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

/**
 * N-bit, P-input NOR gate: the inverted OR of all inputs.
 */
public class ModuleNOR extends ModuleGate {

	private static final String MODULE_NOR_NAME = "NOR";

	public ModuleNOR() {
		super(MODULE_NOR_NAME);
	}

	public ModuleNOR(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
	}

	@Override
	protected int combine(int accumulatedValue, int inputValue) {
		return accumulatedValue | inputValue;
	}

	@Override
	protected boolean isOutputInverted() {
		return true;
	}
}
