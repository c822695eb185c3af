/*
 * Keypad module that drives its column output from the keys held down in the simulation window and
 * from the line input. The window calls setKeyPressed, which keeps one bit mask of held lines per
 * column and marks the module modified. update then ANDs each mask with the LINES value and sets a
 * column's bit when any held key in it sits on an active line. The module width is the number of
 * lines, while the column count is only the width of the output pin. Layout data (radix, colors,
 * key size and gap) is saved with the pins.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;
import core.ModuleWithSimGui;

import simGuis.SimGuiKeypad;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;

import confGuis.ConfGuiKeypad;

/**
 * Keypad of N lines by P columns. While a key is held down it connects its line to its column, so
 * each bit of COLUMNS is the OR of the LINES bits of the keys held down in that column. Keys are
 * numbered line by line: key (line l, column c) is l*P+c.
 */
public class ModuleKeypad extends ModuleWithSimGui {

	private static final String MODULE_KEYPAD_NAME = "Keypad";
	private static final String LINES_PIN_NAME = "LINES";
	private static final String COLUMNS_PIN_NAME = "COLUMNS";
	private static final String FIELD_LINES_PIN = "linesPin";
	private static final String FIELD_COLUMNS_PIN = "columnsPin";
	private static final String FIELD_KEY_NUMBER_RADIX = "keyNumberRadix";
	private static final String FIELD_KEY_COLOR = "keyColor";
	private static final String FIELD_KEY_NUMBER_COLOR = "keyNumberColor";
	private static final String FIELD_KEY_WIDTH = "keyWidth";
	private static final String FIELD_KEY_HEIGHT = "keyHeight";
	private static final String FIELD_KEY_GAP = "keyGap";
	private static final int DEFAULT_N_LINES_COLUMNS = 4;
	private static final int DEFAULT_KEY_SIZE = 40;
	private static final int DEFAULT_KEY_GAP = 4;

	protected InPin linesPin;
	protected OutPin columnsPin;
	protected String keyNumberRadix;
	protected String keyColor;
	protected String keyNumberColor;
	protected int keyWidth;
	protected int keyHeight;
	protected int keyGap;
	// Transient: for each column, the lines of its keys held down
	protected int[] pressedLines;

	public ModuleKeypad() {
		// The module width is the number of lines, and LINES takes it. COLUMNS starts at the same
		// count but can then change on its own through changeNColumns.
		super(MODULE_KEYPAD_NAME, DEFAULT_N_LINES_COLUMNS);
		this.linesPin = new InPin(this, LINES_PIN_NAME, DEFAULT_N_LINES_COLUMNS);
		this.columnsPin = new OutPin(this, COLUMNS_PIN_NAME, DEFAULT_N_LINES_COLUMNS);
		changeKeypadLayoutData(AbstractGui.HEXADECIMAL_RADIX, AbstractGui.DEFAULT_COLOR, AbstractGui.DEFAULT_COLOR,
				DEFAULT_KEY_SIZE, DEFAULT_KEY_SIZE, DEFAULT_KEY_GAP);
	}

	public ModuleKeypad(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		this.linesPin = new InPin(this, moduleJSON.getObjectFieldValue(FIELD_LINES_PIN));
		this.columnsPin = new OutPin(this, moduleJSON.getObjectFieldValue(FIELD_COLUMNS_PIN));
		changeKeypadLayoutData(moduleJSON.getStringFieldValue(FIELD_KEY_NUMBER_RADIX, AbstractGui.HEXADECIMAL_RADIX),
				moduleJSON.getStringFieldValue(FIELD_KEY_COLOR, AbstractGui.DEFAULT_COLOR),
				moduleJSON.getStringFieldValue(FIELD_KEY_NUMBER_COLOR, AbstractGui.DEFAULT_COLOR),
				moduleJSON.getIntFieldValue(FIELD_KEY_WIDTH, DEFAULT_KEY_SIZE),
				moduleJSON.getIntFieldValue(FIELD_KEY_HEIGHT, DEFAULT_KEY_SIZE),
				moduleJSON.getIntFieldValue(FIELD_KEY_GAP, DEFAULT_KEY_GAP));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		this.linesPin.save(jGen, FIELD_LINES_PIN);
		this.columnsPin.save(jGen, FIELD_COLUMNS_PIN);
		jGen.writeStringField(FIELD_KEY_NUMBER_RADIX, this.keyNumberRadix);
		jGen.writeStringField(FIELD_KEY_COLOR, this.keyColor);
		jGen.writeStringField(FIELD_KEY_NUMBER_COLOR, this.keyNumberColor);
		jGen.writeNumberField(FIELD_KEY_WIDTH, this.keyWidth);
		jGen.writeNumberField(FIELD_KEY_HEIGHT, this.keyHeight);
		jGen.writeNumberField(FIELD_KEY_GAP, this.keyGap);
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();
		// Sized to the largest allowed width rather than to the current column count, so changing
		// the number of columns never needs a new array, and column indexes up to
		// MAX_ELEMENT_N_BITS-1 stay in range.
		this.pressedLines = new int[MAX_ELEMENT_N_BITS];
	}

	@Override
	public void resetSim() {
		super.resetSim();
		// A reset releases every key by dropping all masks.
		this.pressedLines = new int[MAX_ELEMENT_N_BITS];
	}

	@Override
	public String getNBitsName() {
		return "lines";
	}

	public int getMaxNumberOfLinesColumns() {
		return MAX_ELEMENT_N_BITS;
	}

	public int getNColumns() {
		// The column count is read from the pin's width, not stored separately.
		return this.columnsPin.getElementNBits();
	}

	public void changeNColumns(int nColumns) {
		this.columnsPin.changeElementNBits(nColumns);
	}

	@Override
	public void changeElementNBits(int nBits) {
		// Only LINES follows the module width; the columns pin keeps its own width.
		super.changeElementNBits(nBits);
		this.linesPin.changeElementNBits(nBits);
	}

	public void changeKeypadLayoutData(String keyNumberRadix, String keyColor, String keyNumberColor, int keyWidth, int keyHeight, int keyGap) {
		this.keyNumberRadix = keyNumberRadix;
		this.keyColor = keyColor;
		this.keyNumberColor = keyNumberColor;
		this.keyWidth = keyWidth;
		this.keyHeight = keyHeight;
		this.keyGap = keyGap;
	}

	public String getKeyNumberRadix() {
		return this.keyNumberRadix;
	}

	public String getKeyColor() {
		return this.keyColor;
	}

	public String getKeyNumberColor() {
		return this.keyNumberColor;
	}

	public int getKeyWidth() {
		return this.keyWidth;
	}

	public int getKeyHeight() {
		return this.keyHeight;
	}

	public int getKeyGap() {
		return this.keyGap;
	}

	// Called from the simulation window while a key is held down, and when it is released.
	public void setKeyPressed(int line, int column, boolean pressed) {
		if (pressed) {
			this.pressedLines[column] |= 1 << line;
		}
		else {
			this.pressedLines[column] &= ~(1 << line);
		}
		setModified();
	}

	@Override
	public void update() throws SException {
		int lines = this.linesPin.getPinValue();
		int columns = 0;
		for (int column = 0; column < getNColumns(); column++) {
			// With LINES = 0b0101 and pressedLines[1] = 0b0100, the AND is non-zero, so bit 1 of
			// COLUMNS becomes 1; a key held on an inactive line leaves its column at 0.
			if ((this.pressedLines[column] & lines) != 0) {
				columns |= 1 << column;
			}
		}
		this.columnsPin.setPinValueAfterDelay(columns, getSimulationModuleDelay(), null);
	}

	@Override
	protected SimGuiKeypad getNewSimGui() {
		return new SimGuiKeypad(this);
	}

	@Override
	protected ConfGuiKeypad getNewConfigGui() {
		return new ConfGuiKeypad(this);
	}
}
