package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

/**
 * N-bit NOT gate: the output is the bitwise inverse of the input.
 */
public class ModuleNOT extends ModuleBuffer {

	private static final String MODULE_NOT_NAME = "NOT";

	public ModuleNOT() {
		super(MODULE_NOT_NAME);
	}

	public ModuleNOT(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
	}

	@Override
	protected boolean isOutputInverted() {
		// Only the inversion differs from the buffer this class extends.
		return true;
	}
}
