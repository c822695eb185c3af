package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

import confGuis.ConfGuiAdder;

/**
 * N-bit adder with P inputs: the output is the sum of all inputs modulo 2^N, with no carry out.
 */
public class ModuleAdder extends ModuleGate {

	private static final String MODULE_ADDER_NAME = "Adder";

	public ModuleAdder() {
		super(MODULE_ADDER_NAME);
	}

	public ModuleAdder(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
	}

	@Override
	protected int combine(int accumulatedValue, int inputValue) {
		// Carries above bit N-1 are kept here. With N=4, 9 + 8 = 17 becomes 1 (17 mod 16) at the
		// output, as the class comment says.
		return accumulatedValue + inputValue;
	}

	@Override
	protected ConfGuiAdder getNewConfigGui() {
		return new ConfGuiAdder(this);
	}
}
