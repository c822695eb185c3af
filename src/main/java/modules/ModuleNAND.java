/*
 * NAND gate built on ModuleGate: combine folds the inputs with bitwise AND, and isOutputInverted
 * returning true inverts the folded result. Both constructors only pass their data up.
 */
package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

/**
 * N-bit, P-input NAND gate: the inverted AND of all inputs.
 */
public class ModuleNAND extends ModuleGate {

	private static final String MODULE_NAND_NAME = "NAND";

	public ModuleNAND() {
		super(MODULE_NAND_NAME);
	}

	public ModuleNAND(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
	}

	@Override
	protected int combine(int accumulatedValue, int inputValue) {
		return accumulatedValue & inputValue;
	}

	@Override
	protected boolean isOutputInverted() {
		return true;
	}
}
