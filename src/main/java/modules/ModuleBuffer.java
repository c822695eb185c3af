/*
 * Builds one input pin and one output pin, either new or from the saved JSON, and saves them under
 * the same field names. Each update copies the input, inverted when a subclass asks, to the output
 * after the module delay. Subclasses change the output pin through getNewOutPin and the inversion
 * through isOutputInverted.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;

/**
 * N-bit buffer: the output follows the input after the module delay.
 */
public class ModuleBuffer extends Module {

	private static final String MODULE_BUFFER_NAME = "Buffer";
	protected static final int DEFAULT_BUFFER_N_BITS = 1;

	protected InPin inPin;
	protected OutPin outPin;

	public ModuleBuffer() {
		this(MODULE_BUFFER_NAME);
	}

	protected ModuleBuffer(String moduleName) {
		super(moduleName, DEFAULT_BUFFER_N_BITS);
		this.inPin = new InPin(this, IN_PIN_NAME, DEFAULT_BUFFER_N_BITS);
		// getNewOutPin runs from this constructor, so an override cannot rely on its own subclass
		// fields yet.
		this.outPin = getNewOutPin();
	}

	public ModuleBuffer(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		this.inPin = new InPin(this, moduleJSON.getObjectFieldValue(FIELD_IN_PIN));
		this.outPin = getNewOutPin(moduleJSON.getObjectFieldValue(FIELD_OUT_PIN));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		this.inPin.save(jGen, FIELD_IN_PIN);
		this.outPin.save(jGen, FIELD_OUT_PIN);
	}

	// The tristate buffers replace the output pin by a tristate one.
	protected OutPin getNewOutPin() {
		return new OutPin(this, OUT_PIN_NAME, DEFAULT_BUFFER_N_BITS);
	}

	protected OutPin getNewOutPin(JsonObjectValue pinJSON) throws SJsonParserException {
		return new OutPin(this, pinJSON);
	}

	/**
	 * The NOT gates invert the input.
	 */
	protected boolean isOutputInverted() {
		return false;
	}

	@Override
	public void update() throws SException {
		// The ~ operator sets every bit above the pin width too, so the value is masked before it
		// reaches the output.
		int value = isOutputInverted() ? ~this.inPin.getPinValue() : this.inPin.getPinValue();
		this.outPin.setPinValueAfterDelay(value & getMaxValueNBits(), getSimulationModuleDelay(), null);
	}

	@Override
	public void changeElementNBits(int nBits) {
		// The module and both pins get the new width together so the copied value fits the output.
		super.changeElementNBits(nBits);
		this.inPin.changeElementNBits(nBits);
		this.outPin.changeElementNBits(nBits);
	}
}
