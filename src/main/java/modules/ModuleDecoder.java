package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleNInputs;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;
import java.util.Arrays;

import pins.OutPin;
import pins.Pin;

import confGuis.ConfGuiDecoder;

/**
 * Decoder with P one-bit address inputs A0 (least significant) to A(P-1) and 2^P outputs of N bits.
 * The output whose index is the address has all its N bits at 1; all others are 0.
 */
public class ModuleDecoder extends ModuleNInputs {

	private static final String MODULE_DECODER_NAME = "Decoder";
	private static final String ADDRESS_PIN_NAME_PREFIX = "A";
	private static final String FIELD_OUT_PINS_ARRAY = "outPinsArray";
	private static final int DEFAULT_DECODER_N_BITS = 1;
	private static final int DEFAULT_DECODER_N_ADDRESS_INPUTS = 1;

	protected OutPin[] outPinsArray;

	public ModuleDecoder() {
		super(MODULE_DECODER_NAME, DEFAULT_DECODER_N_BITS, Pin.Side.LEFT, DEFAULT_DECODER_N_ADDRESS_INPUTS, 1);
		// The array starts empty, so resizeOutputs deletes nothing and creates every output.
		this.outPinsArray = new OutPin[0];
		// One address input gives 2 outputs.
		resizeOutputs(1 << DEFAULT_DECODER_N_ADDRESS_INPUTS);
	}

	public ModuleDecoder(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		JsonArrayValue outPinsJSON = moduleJSON.getArrayFieldValue(FIELD_OUT_PINS_ARRAY);
		// The output count comes from the saved array, not from the number of inputs.
		this.outPinsArray = new OutPin[outPinsJSON.getSize()];
		for (int i = 0; i < this.outPinsArray.length; i++) {
			this.outPinsArray[i] = new OutPin(this, outPinsJSON.getObjectItemValue(i));
		}
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeFieldName(FIELD_OUT_PINS_ARRAY);
		jGen.writeStartArray();
		for (OutPin outPin: this.outPinsArray) {
			outPin.save(jGen);
		}
		jGen.writeEndArray();
	}

	@Override
	public String getInPinNamePrefix() {
		return ADDRESS_PIN_NAME_PREFIX;
	}

	// Deletes the outputs beyond the given number or adds new ones, each as wide as the module.
	private void resizeOutputs(int nOutputs) {
		for (int i = nOutputs; i < this.outPinsArray.length; i++) {
			// Pins past the new count are deleted before copyOf drops the references to them.
			this.outPinsArray[i].delete();
		}
		int nKeptOutputs = Math.min(nOutputs, this.outPinsArray.length);
		// When growing, copyOf pads with nulls, which the next loop fills.
		this.outPinsArray = Arrays.copyOf(this.outPinsArray, nOutputs);
		for (int i = nKeptOutputs; i < nOutputs; i++) {
			this.outPinsArray[i] = new OutPin(this, OUT_PIN_NAME + i, getElementNBits());
		}
	}

	// The outputs follow the address inputs before the inherited change refreshes the figure's pins.
	@Override
	public void changeNInputs(int newNInputs) {
		// 3 address inputs give 8 outputs.
		resizeOutputs(1 << newNInputs);
		super.changeNInputs(newNInputs);
	}

	@Override
	public void update() throws SException {
		int address = 0;
		for (int i = 0; i < this.nInputs; i++) {
			// Only bit 0 of each input is used, with A0 as the lowest bit. A0=1, A1=0, A2=1 gives
			// address 5.
			address |= (readInput(i) & 1) << i;
		}
		for (int i = 0; i < this.outPinsArray.length; i++) {
			// Every output is driven on each update, not only the ones that change.
			this.outPinsArray[i].setPinValueAfterDelay(i == address ? getMaxValueNBits() : 0, getSimulationModuleDelay(), null);
		}
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		for (OutPin outPin: this.outPinsArray) {
			outPin.changeElementNBits(nBits);
		}
	}

	@Override
	protected ConfGuiDecoder getNewConfigGui() {
		return new ConfGuiDecoder(this);
	}
}
