package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;

import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.AbstractButton;

/**
 * Module shown as one button-like component per bit, in the high color for a 1 and the low color
 * for a 0.
 */
public abstract class ModuleHighLowColors extends ModuleWithSimGui {

	private static final String FIELD_HIGH_COLOR = "highColor";
	private static final String FIELD_LOW_COLOR = "lowColor";

	protected String highColor;
	protected String lowColor;

	public ModuleHighLowColors(String moduleName, int nBits, String highColor, String lowColor) {
		super(moduleName, nBits);
		this.highColor = highColor;
		this.lowColor = lowColor;
	}

	/**
	 * Each subclass passes its own defaults, used when a color field is missing from the file.
	 */
	public ModuleHighLowColors(JsonObjectValue moduleJSON, String defaultHighColor, String defaultLowColor) throws SJsonParserException {
		super(moduleJSON);
		this.highColor = moduleJSON.getStringFieldValue(FIELD_HIGH_COLOR, defaultHighColor);
		this.lowColor = moduleJSON.getStringFieldValue(FIELD_LOW_COLOR, defaultLowColor);
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		// Written under the same field names the JSON constructor reads, so the colors survive a
		// save and load.
		jGen.writeStringField(FIELD_HIGH_COLOR, this.highColor);
		jGen.writeStringField(FIELD_LOW_COLOR, this.lowColor);
	}

	public String getHighColor() {
		return this.highColor;
	}

	public void setHighColor(String highColor) {
		this.highColor = highColor;
	}

	public String getLowColor() {
		return this.lowColor;
	}

	public void setLowColor(String lowColor) {
		this.lowColor = lowColor;
	}

	// A component like those of the simulation window, for the color previews
	public abstract AbstractButton getNewButton();
}
