/*
 * Level-sensitive latch: each update copies the input value to the output after the module delay
 * while the pull-up EN reads 1, and does nothing otherwise. The input and output widths follow the
 * module width together, while EN stays one bit wide.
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
import pins.PullUpInPin;

/**
 * N-bit latch: while EN is 1 (also when it is left unconnected) the output follows the input after
 * the module delay; while EN is 0 it holds the last value.
 */
public class ModuleLatch extends Module {

	private static final String MODULE_LATCH_NAME = "Latch";
	private static final String EN_PIN_NAME = "EN";
	private static final String FIELD_EN_PIN = "enPin";
	private static final int DEFAULT_LATCH_N_BITS = 1;

	protected InPin inPin;
	protected PullUpInPin enPin;
	protected OutPin outPin;

	public ModuleLatch() {
		super(MODULE_LATCH_NAME, DEFAULT_LATCH_N_BITS);
		this.inPin = new InPin(this, IN_PIN_NAME, DEFAULT_LATCH_N_BITS);
		this.enPin = new PullUpInPin(this, EN_PIN_NAME, 1);
		this.outPin = new OutPin(this, OUT_PIN_NAME, DEFAULT_LATCH_N_BITS);
	}

	public ModuleLatch(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		this.inPin = new InPin(this, moduleJSON.getObjectFieldValue(FIELD_IN_PIN));
		this.enPin = new PullUpInPin(this, moduleJSON.getObjectFieldValue(FIELD_EN_PIN));
		this.outPin = new OutPin(this, moduleJSON.getObjectFieldValue(FIELD_OUT_PIN));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		this.inPin.save(jGen, FIELD_IN_PIN);
		this.enPin.save(jGen, FIELD_EN_PIN);
		this.outPin.save(jGen, FIELD_OUT_PIN);
	}

	@Override
	public void update() throws SException {
		// There is no else branch: with EN at 0 nothing is scheduled, and that is how the latch
		// holds. Unlike the flip-flop it keeps no value field and relies on the output pin's last
		// scheduled value.
		if (this.enPin.getPinValue() == 1) {
			this.outPin.setPinValueAfterDelay(this.inPin.getPinValue(), getSimulationModuleDelay(), null);
		}
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		this.inPin.changeElementNBits(nBits);
		this.outPin.changeElementNBits(nBits);
	}
}
