package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleNInputs;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;
import pins.Pin;

import confGuis.ConfGuiGate;

/**
 * N-bit gate with P inputs of N bits each. The output is the bitwise combination of all inputs,
 * optionally inverted, driven after the module delay.
 */
public abstract class ModuleGate extends ModuleNInputs {

	protected static final int DEFAULT_GATE_N_BITS = 1;
	protected static final int DEFAULT_GATE_N_INPUTS = 2;

	protected OutPin outPin;

	public ModuleGate(String moduleName) {
		super(moduleName, DEFAULT_GATE_N_BITS, Pin.Side.LEFT, DEFAULT_GATE_N_INPUTS);
		this.outPin = new OutPin(this, OUT_PIN_NAME, DEFAULT_GATE_N_BITS);
	}

	public ModuleGate(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		this.outPin = new OutPin(this, moduleJSON.getObjectFieldValue(FIELD_OUT_PIN));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		this.outPin.save(jGen, FIELD_OUT_PIN);
	}

	@Override
	public String getInPinNamePrefix() {
		return IN_PIN_NAME;
	}

	/**
	 * Combines the value accumulated over the previous inputs with the value of the next input.
	 */
	protected abstract int combine(int accumulatedValue, int inputValue);

	/**
	 * NAND and NOR invert the combined value.
	 */
	protected boolean isOutputInverted() {
		// AND, OR and the other non-inverting gates keep this default and drive the combined value
		// as is.
		return false;
	}

	@Override
	public void update() throws SException {
		// The first input seeds the value and each further input is combined into it, so three
		// inputs a, b, c give combine(combine(a, b), c).
		int value = readInput(0);
		for (int i = 1; i < this.nInputs; i++) {
			value = combine(value, readInput(i));
		}
		if (isOutputInverted()) {
			value = ~value;
		}
		// Only the N bits of the gate are driven, so an inverted 1-bit zero gives 1, not -1.
		this.outPin.setPinValueAfterDelay(value & getMaxValueNBits(), getSimulationModuleDelay(), null);
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		// Every input and the output share the gate width, so all of them follow the new width
		// together.
		for (InPin inPin: this.nInputPinsArray) {
			inPin.changeElementNBits(nBits);
		}
		this.outPin.changeElementNBits(nBits);
	}

	@Override
	protected ConfGuiGate getNewConfigGui() {
		return new ConfGuiGate(this);
	}
}
