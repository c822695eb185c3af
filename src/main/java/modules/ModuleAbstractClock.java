package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithToolBar;

import simGuis.SimGuiAbstractClock;

import exceptions.SJsonParserException;

import java.io.IOException;

import pins.OutPin;

/**
 * Base of the clock generators: a one-bit CLK output driven by the internal clock, and a
 * simulation window with the start, pause, step and stop toolbar, the period, the cycles counted
 * and the time elapsed in the current period.
 */
public abstract class ModuleAbstractClock extends ModuleWithToolBar {

	private static final String CLK_PIN_NAME = "CLK";
	private static final String FIELD_CLOCK_OUT_PIN = "clockOutPin";

	protected OutPin clockOutPin;

	public ModuleAbstractClock(String moduleName, boolean autoStart, boolean simulationMaster, int clockPeriod) {
		super(moduleName, 1, autoStart, simulationMaster, clockPeriod);
		this.clockOutPin = new OutPin(this, CLK_PIN_NAME, 1);
	}

	public ModuleAbstractClock(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		// Read from the same field name that savePersistentData writes.
		this.clockOutPin = new OutPin(this, moduleJSON.getObjectFieldValue(FIELD_CLOCK_OUT_PIN));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		this.clockOutPin.save(jGen, FIELD_CLOCK_OUT_PIN);
	}

	@Override
	public boolean canChangeElementNBits() {
		// The CLK output keeps a fixed width.
		return false;
	}

	@Override
	protected SimGuiAbstractClock getNewSimGui() {
		return new SimGuiAbstractClock(this);
	}

	@Override
	public SimGuiAbstractClock getSimGui() {
		return (SimGuiAbstractClock) super.getSimGui();
	}
}
