/*
 * Hexadecimal output module whose value and high impedance state come straight from its single
 * input pin, which is as wide as all its digits; the inherited update refreshes the simulation
 * window that shows them.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import simGuis.SimGuiHexaOutput;

import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;

/**
 * Shows its input as a hexadecimal number in its simulation window, or Z in high impedance.
 */
public class ModuleHexaOutput extends ModuleHexaDigits {

	private static final String MODULE_HEXA_OUTPUT_NAME = "Hexadecimal output";
	private static final int DEFAULT_N_HEXA_DIGITS = 2;

	protected InPin inPin;

	public ModuleHexaOutput() {
		super(MODULE_HEXA_OUTPUT_NAME, DEFAULT_N_HEXA_DIGITS, 4);
		// Created after super has set the width from the digits, so two 4-bit digits give an 8-bit
		// input.
		this.inPin = new InPin(this, IN_PIN_NAME, getElementNBits());
	}

	public ModuleHexaOutput(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		this.inPin = new InPin(this, moduleJSON.getObjectFieldValue(FIELD_IN_PIN));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		this.inPin.save(jGen, FIELD_IN_PIN);
	}

	@Override
	public int getValue() {
		return this.inPin.getPinValue();
	}

	@Override
	public boolean isHighImpedance() {
		return this.inPin.isHighImpedance();
	}

	@Override
	protected SimGuiHexaOutput getNewSimGui() {
		return new SimGuiHexaOutput(this);
	}
}
