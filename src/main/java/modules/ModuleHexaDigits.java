package modules;

import JSON.JsonObjectValue;

import core.ModuleWithSimGui;

import exceptions.SException;
import exceptions.SJsonParserException;

import javax.swing.SwingUtilities;

import pins.Pin;

import confGuis.ConfGuiHexaDigits;

/**
 * Module whose single pin is a group of digits of a fixed number of bits each (4 for a hexadecimal
 * digit). Its width is set by the number of digits, not directly.
 */
public abstract class ModuleHexaDigits extends ModuleWithSimGui {

	private static final int N_BITS_HEXA_DIGIT = 4;

	public ModuleHexaDigits(String moduleName, int nDigits, int nBitsPerDigit) {
		super(moduleName, nDigits * nBitsPerDigit);
	}

	public ModuleHexaDigits(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
	}

	public int getNBitsPerDigit() {
		return N_BITS_HEXA_DIGIT;
	}

	public String getNHexaDigitsName() {
		return "hexadecimal digits";
	}

	public int getNHexaDigits() {
		// Integer division of the width by the digit size: 8 bits give 2 digits.
		return getElementNBits() / getNBitsPerDigit();
	}

	// The module and its pin take the width of the new number of digits.
	public void changeNHexaDigits(int nDigits) {
		int nBits = nDigits * getNBitsPerDigit();
		setElementNBits(nBits);
		for (Pin pin: this.pinVector) {
			pin.changeElementNBits(nBits);
		}
	}

	@Override
	public boolean canChangeElementNBits() {
		// The width changes only through changeNHexaDigits, which keeps it a whole number of
		// digits.
		return false;
	}

	public abstract int getValue();

	public abstract boolean isHighImpedance();

	// Shows the new value in the simulation window, if open.
	@Override
	public void update() throws SException {
		if (isSimGuiVisible()) {
			// The refresh is queued on the Swing event thread instead of touching the window from
			// update.
			SwingUtilities.invokeLater(() -> getSimGui().refreshGuiComponents(false));
		}
	}

	@Override
	protected ConfGuiHexaDigits getNewConfigGui() {
		return new ConfGuiHexaDigits(this);
	}
}
