package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

/**
 * N-bit, P-input XOR gate: each output bit is 1 when an odd number of inputs have that bit at 1.
 */
public class ModuleXOR extends ModuleGate {

	private static final String MODULE_XOR_NAME = "XOR";

	public ModuleXOR() {
		super(MODULE_XOR_NAME);
	}

	public ModuleXOR(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
	}

	@Override
	protected int combine(int accumulatedValue, int inputValue) {
		// XOR is associative, so folding the inputs in one at a time gives 1 where an odd count is
		// 1. For example, 1 ^ 1 ^ 1 = 1.
		return accumulatedValue ^ inputValue;
	}
}
