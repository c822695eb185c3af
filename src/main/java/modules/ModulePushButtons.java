/*
 * Buttons pressed in the simulation window set or clear bits of value through setValueBit and
 * clearValueBit, and each call marks the module modified. update then schedules the output pin to
 * carry value after the module delay. resetSim clears value, so a restarted simulation begins with
 * every button released. A width change goes to both the module and its output pin. getNewButton
 * picks the Swing button class, which subclasses can override.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;

import simGuis.SimGuiPushButtons;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JButton;

import pins.OutPin;

import confGuis.ConfGuiPushButtons;

/**
 * N push buttons: bit i of the output is 1 while button i is held down in the simulation window.
 */
public class ModulePushButtons extends ModuleHighLowColors {

	private static final String MODULE_PUSH_BUTTONS_NAME = "Push buttons";
	private static final int DEFAULT_BUTTONS_N_BITS = 8;

	protected OutPin outPin;
	// Bits of the buttons held down, set from the simulation window
	protected int value;

	public ModulePushButtons() {
		this(MODULE_PUSH_BUTTONS_NAME);
	}

	protected ModulePushButtons(String moduleName) {
		super(moduleName, DEFAULT_BUTTONS_N_BITS, AbstractGui.RED, AbstractGui.BLACK);
		// The output pin starts at the same default width of 8 bits, so bits 0 to 7 are in use.
		this.outPin = new OutPin(this, OUT_PIN_NAME, DEFAULT_BUTTONS_N_BITS);
	}

	public ModulePushButtons(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON, AbstractGui.RED, AbstractGui.BLACK);
		this.outPin = new OutPin(this, moduleJSON.getObjectFieldValue(FIELD_OUT_PIN));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		this.outPin.save(jGen, FIELD_OUT_PIN);
	}

	@Override
	public void resetSim() {
		super.resetSim();
		this.value = 0;
	}

	public void setValueBit(int bit) {
		// For example, value 0b1001 with bit 1 gives 0b1011.
		this.value |= 1 << bit;
		setModified();
	}

	public void clearValueBit(int bit) {
		// For example, value 0b1011 with bit 3 gives 0b0011.
		this.value &= ~(1 << bit);
		setModified();
	}

	@Override
	public AbstractButton getNewButton() {
		return new JButton();
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		this.outPin.changeElementNBits(nBits);
	}

	@Override
	public void update() throws SException {
		// A null condition means the value is always driven when the delay ends.
		this.outPin.setPinValueAfterDelay(this.value, getSimulationModuleDelay(), null);
	}

	@Override
	protected SimGuiPushButtons getNewSimGui() {
		return new SimGuiPushButtons(this);
	}

	@Override
	protected ConfGuiPushButtons getNewConfigGui() {
		return new ConfGuiPushButtons(this);
	}
}
