package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;

/**
 * N-bit counter with parallel load: on each rising edge of CLK the count takes the value of IN
 * while LOAD is 1, and otherwise goes up by one, wrapping to 0 after the largest N-bit value.
 */
public class ModuleCounter extends ModuleFlipFlop {

	private static final String MODULE_COUNTER_NAME = "Counter";
	private static final String LOAD_PIN_NAME = "LOAD";
	private static final String FIELD_LOAD_PIN = "loadPin";

	protected InPin loadPin;

	public ModuleCounter() {
		super(MODULE_COUNTER_NAME);
		this.loadPin = new InPin(this, LOAD_PIN_NAME, 1);
	}

	public ModuleCounter(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		this.loadPin = new InPin(this, moduleJSON.getObjectFieldValue(FIELD_LOAD_PIN));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		this.loadPin.save(jGen, FIELD_LOAD_PIN);
	}

	@Override
	protected int getNextValue() {
		// Load takes IN through the flip-flop rule. Otherwise the count is value + 1, wrapped by
		// the N-bit mask in update. With N=4, 15 + 1 = 16 gives 0.
		return this.loadPin.getPinValue() == 1 ? super.getNextValue() : this.value + 1;
	}
}
