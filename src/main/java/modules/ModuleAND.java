/*
 * Supplies the combining rule to the gate base: each input is folded into the accumulated value
 * bitwise.
 */
package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

/**
 * N-bit, P-input AND gate.
 */
public class ModuleAND extends ModuleGate {

	private static final String MODULE_AND_NAME = "AND";

	public ModuleAND() {
		super(MODULE_AND_NAME);
	}

	public ModuleAND(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
	}

	@Override
	protected int combine(int accumulatedValue, int inputValue) {
		// A bit stays set only if it is set in both values, e.g. 0b1100 & 0b1010 gives 0b1000.
		return accumulatedValue & inputValue;
	}
}
