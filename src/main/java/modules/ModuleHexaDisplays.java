/*
 * Display module that reads its value and its high impedance state from one input pin as wide as
 * all its digits. It also keeps two color names for the simulation window. The inherited update
 * refreshes that window, which reads the value, the Z state and the colors through the getters.
 * The input pin and both colors are written to JSON and read back.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;

import simGuis.SimGuiHexaDisplays;

import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;

import confGuis.ConfGuiHexaDisplays;

/**
 * Seven-segment displays that show their input in hexadecimal, 4 bits per display, the least
 * significant digit on the right. A high impedance input shows every segment in the Z color.
 */
public class ModuleHexaDisplays extends ModuleHexaDigits {

	private static final String MODULE_HEXA_DISPLAYS_NAME = "Hexadecimal displays";
	private static final String FIELD_ON_COLOR = "onColor";
	private static final String FIELD_Z_COLOR = "zColor";
	private static final int DEFAULT_N_HEXA_DISPLAYS = 2;

	protected InPin inPin;
	protected String onColor;
	protected String zColor;

	public ModuleHexaDisplays() {
		// Arguments go in zColor, onColor order: AbstractGui.BLACK_WHITE is the Z color and
		// AbstractGui.RED is the on color.
		this(MODULE_HEXA_DISPLAYS_NAME, DEFAULT_N_HEXA_DISPLAYS, 4, AbstractGui.BLACK_WHITE, AbstractGui.RED);
	}

	/**
	 * The input pin is created after super has set the module width, so getElementNBits gives
	 * nDigits times nBitsPerDigit; for example, 2 digits of 4 bits give an 8-bit pin.
	 */
	public ModuleHexaDisplays(String moduleName, int nDigits, int nBitsPerDigit, String zColor, String onColor) {
		super(moduleName, nDigits, nBitsPerDigit);
		this.inPin = new InPin(this, IN_PIN_NAME, getElementNBits());
		this.zColor = zColor;
		this.onColor = onColor;
	}

	public ModuleHexaDisplays(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		this.inPin = new InPin(this, moduleJSON.getObjectFieldValue(FIELD_IN_PIN));
		// Files without the color fields fall back to the same colors as a new module.
		this.zColor = moduleJSON.getStringFieldValue(FIELD_Z_COLOR, AbstractGui.BLACK_WHITE);
		this.onColor = moduleJSON.getStringFieldValue(FIELD_ON_COLOR, AbstractGui.RED);
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		this.inPin.save(jGen, FIELD_IN_PIN);
		jGen.writeStringField(FIELD_Z_COLOR, this.zColor);
		jGen.writeStringField(FIELD_ON_COLOR, this.onColor);
	}

	public String getOnColor() {
		return this.onColor;
	}

	public void setOnColor(String onColor) {
		this.onColor = onColor;
	}

	public String getZColor() {
		return this.zColor;
	}

	public void setZColor(String zColor) {
		this.zColor = zColor;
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
	protected SimGuiHexaDisplays getNewSimGui() {
		return new SimGuiHexaDisplays(this);
	}

	@Override
	public SimGuiHexaDisplays getSimGui() {
		return (SimGuiHexaDisplays) super.getSimGui();
	}

	@Override
	protected ConfGuiHexaDisplays getNewConfigGui() {
		return new ConfGuiHexaDisplays(this);
	}
}
