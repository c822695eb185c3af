package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

/**
 * N-bit NOT gate with an enable input: the inverted input while EN is 1, high impedance while EN is 0.
 */
public class ModuleNOTTri extends ModuleBufferTristate {

	private static final String MODULE_NOT_TRI_NAME = "NOT tristate";

	public ModuleNOTTri() {
		super(MODULE_NOT_TRI_NAME);
	}

	public ModuleNOTTri(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
	}

	@Override
	protected boolean isOutputInverted() {
		// Inverts only the driven value; while EN is 0 the output stays in high impedance.
		return true;
	}
}
