package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Globals;
import core.ModuleNInputs;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;
import pins.Pin;

import confGuis.ConfGuiMultiplexer;

/**
 * N-bit multiplexer with P selection bits: the output follows the data input IN[SEL], one of 2^P
 * inputs, after the module delay.
 */
public class ModuleMultiplexer extends ModuleNInputs {

	private static final String MODULE_MULTIPLEXER_NAME = "Multiplexer";
	private static final String SEL_PIN_NAME = "SEL";
	private static final String FIELD_SEL_PIN = "selPin";
	private static final int DEFAULT_MULTIPLEXER_N_BITS = 1;
	private static final int DEFAULT_MULTIPLEXER_N_SEL_BITS = 1;

	protected InPin selPin;
	protected OutPin outPin;

	public ModuleMultiplexer() {
		// The default 1 SEL bit selects among 2^1 = 2 data inputs.
		super(MODULE_MULTIPLEXER_NAME, DEFAULT_MULTIPLEXER_N_BITS, Pin.Side.LEFT, 1 << DEFAULT_MULTIPLEXER_N_SEL_BITS);
		this.selPin = new InPin(this, SEL_PIN_NAME, DEFAULT_MULTIPLEXER_N_SEL_BITS);
		this.outPin = new OutPin(this, OUT_PIN_NAME, DEFAULT_MULTIPLEXER_N_BITS);
	}

	public ModuleMultiplexer(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		// SEL keeps the width it was saved with and is not recomputed from the input count.
		this.selPin = new InPin(this, moduleJSON.getObjectFieldValue(FIELD_SEL_PIN));
		this.outPin = new OutPin(this, moduleJSON.getObjectFieldValue(FIELD_OUT_PIN));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		this.selPin.save(jGen, FIELD_SEL_PIN);
		this.outPin.save(jGen, FIELD_OUT_PIN);
	}

	@Override
	public String getInPinNamePrefix() {
		return IN_PIN_NAME;
	}

	// The number of data inputs is a power of two, and SEL gets its base-2 logarithm in bits.
	@Override
	public void changeNInputs(int newNInputs) {
		// 8 inputs give SEL 3 bits, selecting IN0 to IN7.
		this.selPin.changeElementNBits(Globals.log2floor(newNInputs));
		super.changeNInputs(newNInputs);
		// New data inputs come after SEL in the pins' order, so SEL is moved back below them.
		this.pinVector.remove(this.selPin);
		this.pinVector.add(this.selPin);
		getGraphModule().refreshGraphPins();
	}

	@Override
	public void update() throws SException {
		// With a power-of-two input count, SEL's width keeps its value within 0..nInputs-1, so it
		// always indexes an existing input.
		this.outPin.setPinValueAfterDelay(readInput(this.selPin.getPinValue()), getSimulationModuleDelay(), null);
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		// SEL keeps its width; only the data inputs and the output follow N.
		for (InPin inPin: this.nInputPinsArray) {
			inPin.changeElementNBits(nBits);
		}
		this.outPin.changeElementNBits(nBits);
	}

	@Override
	protected ConfGuiMultiplexer getNewConfigGui() {
		return new ConfGuiMultiplexer(this);
	}
}
