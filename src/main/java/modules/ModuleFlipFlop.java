package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;
import pins.RisingEdgeTriggeredInPin;

/**
 * N-bit edge-triggered flip-flop: on each rising edge of CLK the stored value takes the value of
 * IN, and drives OUT after the module delay. The value is 0 after a reset.
 */
public class ModuleFlipFlop extends Module {

	private static final String MODULE_FLIP_FLOP_NAME = "Flip-Flop";
	private static final String CLK_PIN_NAME = "CLK";
	private static final String FIELD_CLK_PIN = "clkPin";
	protected static final int DEFAULT_FLIP_FLOP_N_BITS = 1;

	protected InPin inPin;
	protected RisingEdgeTriggeredInPin clkPin;
	protected OutPin outPin;

	// Transient data: the stored value, and the clock level seen at the last update
	protected int value;
	private boolean clockHigh;

	public ModuleFlipFlop() {
		this(MODULE_FLIP_FLOP_NAME);
	}

	protected ModuleFlipFlop(String moduleName) {
		super(moduleName, DEFAULT_FLIP_FLOP_N_BITS);
		this.inPin = new InPin(this, IN_PIN_NAME, DEFAULT_FLIP_FLOP_N_BITS);
		this.clkPin = new RisingEdgeTriggeredInPin(this, CLK_PIN_NAME);
		this.outPin = new OutPin(this, OUT_PIN_NAME, DEFAULT_FLIP_FLOP_N_BITS);
	}

	public ModuleFlipFlop(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		this.inPin = new InPin(this, moduleJSON.getObjectFieldValue(FIELD_IN_PIN));
		this.clkPin = new RisingEdgeTriggeredInPin(this, moduleJSON.getObjectFieldValue(FIELD_CLK_PIN));
		this.outPin = new OutPin(this, moduleJSON.getObjectFieldValue(FIELD_OUT_PIN));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		this.inPin.save(jGen, FIELD_IN_PIN);
		this.clkPin.save(jGen, FIELD_CLK_PIN);
		this.outPin.save(jGen, FIELD_OUT_PIN);
	}

	@Override
	public void resetSim() {
		super.resetSim();
		// Clearing clockHigh lets a clock already high at the first update count as an edge.
		this.value = 0;
		this.clockHigh = false;
	}

	/**
	 * The value stored at a rising edge; the counter adds its own rule.
	 */
	protected int getNextValue() {
		return this.inPin.getPinValue();
	}

	// Another input changing while CLK stays high, at the time of its edge, is not a second edge.
	@Override
	public void update() throws SException {
		// The edge test uses the level from the previous update, so clockHigh must be updated
		// after it. Swapping the two lines would hide every edge.
		boolean risingEdge = this.clkPin.isRisingEdge() && !this.clockHigh;
		this.clockHigh = (this.clkPin.getPinValue() == 1);
		if (risingEdge) {
			// The mask keeps N bits, which is where the counter wraps.
			this.value = getNextValue() & getMaxValueNBits();
			// OUT is driven only on edges and keeps its last value between them.
			this.outPin.setPinValueAfterDelay(this.value, getSimulationModuleDelay(), null);
		}
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		this.inPin.changeElementNBits(nBits);
		this.outPin.changeElementNBits(nBits);
	}
}
