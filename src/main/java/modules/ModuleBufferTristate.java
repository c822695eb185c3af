/*
 * Extends the buffer with a one-bit pull-up enable input and a tristate output. update hands off
 * to the buffer's own update while the enable reads 1; otherwise it schedules high impedance on
 * the output after the module delay. The enable pin is saved to and loaded from its own JSON
 * field, after the buffer's data.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.OutPin;
import pins.PullUpInPin;
import pins.TristateOutPin;

/**
 * N-bit buffer with an enable input. While EN is 1 (also when it is left unconnected) the output
 * follows the input; while EN is 0 the output is in high impedance.
 */
public class ModuleBufferTristate extends ModuleBuffer {

	private static final String MODULE_BUFFER_TRISTATE_NAME = "Buffer tristate";
	private static final String EN_PIN_NAME = "EN";
	private static final String FIELD_EN_PIN = "enPin";

	protected PullUpInPin enPin;

	public ModuleBufferTristate() {
		this(MODULE_BUFFER_TRISTATE_NAME);
	}

	protected ModuleBufferTristate(String moduleName) {
		super(moduleName);
		this.enPin = new PullUpInPin(this, EN_PIN_NAME, 1);
	}

	public ModuleBufferTristate(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		this.enPin = new PullUpInPin(this, moduleJSON.getObjectFieldValue(FIELD_EN_PIN));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		this.enPin.save(jGen, FIELD_EN_PIN);
	}

	@Override
	protected OutPin getNewOutPin() {
		return new TristateOutPin(this, OUT_PIN_NAME, DEFAULT_BUFFER_N_BITS);
	}

	@Override
	protected OutPin getNewOutPin(JsonObjectValue pinJSON) throws SJsonParserException {
		return new TristateOutPin(this, pinJSON);
	}

	@Override
	public void update() throws SException {
		// The cast in the else branch depends on outPin being a TristateOutPin, which both
		// getNewOutPin overrides ensure; any other pin type there would throw ClassCastException.
		if (this.enPin.getPinValue() == 1) {
			super.update();
		}
		else {
			((TristateOutPin) this.outPin).setHighImpedanceAfterDelay(getSimulationModuleDelay());
		}
	}
}
