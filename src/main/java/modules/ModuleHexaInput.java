package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import simGuis.SimGuiHexaInput;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.TristateOutPin;

/**
 * Drives its output with the hexadecimal number typed in its simulation window, or leaves it in high
 * impedance while the output is disabled there.
 */
public class ModuleHexaInput extends ModuleHexaDigits {

	private static final String MODULE_HEXA_INPUT_NAME = "Hexadecimal input";
	private static final int DEFAULT_N_HEXA_DIGITS = 2;

	protected TristateOutPin outPin;
	// Set from the simulation window
	protected int value;
	/**
	 * True holds the output in high impedance; the value stays stored but is not driven.
	 */
	protected boolean tristate;

	public ModuleHexaInput() {
		// Two digits of 4 bits give an 8-bit output.
		super(MODULE_HEXA_INPUT_NAME, DEFAULT_N_HEXA_DIGITS, 4);
		this.outPin = new TristateOutPin(this, OUT_PIN_NAME, getElementNBits());
	}

	public ModuleHexaInput(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		// Neither the value nor the tristate flag is saved or loaded here.
		this.outPin = new TristateOutPin(this, moduleJSON.getObjectFieldValue(FIELD_OUT_PIN));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		this.outPin.save(jGen, FIELD_OUT_PIN);
	}

	// A reset clears the value, as the window does, and keeps the output enable.
	@Override
	public void resetSim() {
		super.resetSim();
		this.value = 0;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	public void setValue(int value) {
		this.value = value;
		setModified();
	}

	@Override
	public boolean isHighImpedance() {
		return this.tristate;
	}

	public void setTristate(boolean tristate) {
		this.tristate = tristate;
		setModified();
	}

	@Override
	public void update() throws SException {
		// The typed value is kept while in high impedance, so enabling the output drives it again.
		if (this.tristate) {
			this.outPin.setHighImpedanceAfterDelay(getSimulationModuleDelay());
		}
		else {
			this.outPin.setPinValueAfterDelay(this.value, getSimulationModuleDelay(), null);
		}
	}

	@Override
	protected SimGuiHexaInput getNewSimGui() {
		return new SimGuiHexaInput(this);
	}
}
