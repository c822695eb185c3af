/*
 * Models a bank of leds driven by one input pin whose width follows the module's bit count. The
 * value and the high-impedance flag are read from that pin on demand through getValue and
 * isHighImpedance, so update stores nothing and only schedules a refresh of an open simulation
 * window on the Swing event thread. Persistence writes the superclass data, then the pin, then the
 * Z color. The JSON constructor reads the same keys back.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;

import simGuis.SimGuiLeds;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import pins.InPin;

import confGuis.ConfGuiLeds;

/**
 * N leds: led i shows bit i of the input in the high or low color, and all leds show the Z color
 * while the input is in high impedance.
 */
public class ModuleLeds extends ModuleHighLowColors {

	private static final String MODULE_LEDS_NAME = "Leds";
	private static final String FIELD_Z_COLOR = "zColor";
	private static final int DEFAULT_LEDS_N_BITS = 8;

	/**
	 * The only pin, created with the module width and resized together with it, so bit i of its
	 * value exists for every led i.
	 */
	protected InPin inPin;
	protected String zColor;

	public ModuleLeds() {
		super(MODULE_LEDS_NAME, DEFAULT_LEDS_N_BITS, AbstractGui.RED, AbstractGui.BLACK);
		this.inPin = new InPin(this, IN_PIN_NAME, DEFAULT_LEDS_N_BITS);
		this.zColor = AbstractGui.BLACK_WHITE;
	}

	public ModuleLeds(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON, AbstractGui.RED, AbstractGui.BLACK);
		this.inPin = new InPin(this, moduleJSON.getObjectFieldValue(FIELD_IN_PIN));
		// When the saved module has no Z color field, the same default as the plain constructor is
		// used.
		this.zColor = moduleJSON.getStringFieldValue(FIELD_Z_COLOR, AbstractGui.BLACK_WHITE);
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		this.inPin.save(jGen, FIELD_IN_PIN);
		jGen.writeStringField(FIELD_Z_COLOR, this.zColor);
	}

	public String getZColor() {
		return this.zColor;
	}

	public void setZColor(String zColor) {
		this.zColor = zColor;
	}

	public int getValue() {
		return this.inPin.getPinValue();
	}

	public boolean isHighImpedance() {
		return this.inPin.isHighImpedance();
	}

	@Override
	public JRadioButton getNewButton() {
		return new JRadioButton();
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		// The pin is resized after the superclass so both agree on the new width.
		this.inPin.changeElementNBits(nBits);
	}

	// Shows the new value in the simulation window, if open.
	@Override
	public void update() throws SException {
		if (isSimGuiVisible()) {
			SwingUtilities.invokeLater(() -> getSimGui().refreshGuiComponents(false));
		}
	}

	@Override
	protected SimGuiLeds getNewSimGui() {
		return new SimGuiLeds(this);
	}

	@Override
	protected ConfGuiLeds getNewConfigGui() {
		return new ConfGuiLeds(this);
	}
}
