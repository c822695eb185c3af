/*
 * Keeps the push-button module's value, output pin, persistence and update, and changes only the
 * button class and the simulation window.
 */
package modules;

import JSON.JsonObjectValue;

import simGuis.SimGuiToggleButtons;

import exceptions.SJsonParserException;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

/**
 * N toggle buttons: each click on button i inverts bit i of the output.
 */
public class ModuleToggleButtons extends ModulePushButtons {

	private static final String MODULE_TOGGLE_BUTTONS_NAME = "Toggle buttons";

	public ModuleToggleButtons() {
		super(MODULE_TOGGLE_BUTTONS_NAME);
	}

	public ModuleToggleButtons(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
	}

	@Override
	public AbstractButton getNewButton() {
		// A JToggleButton stays selected between clicks, unlike the JButton of the parent.
		return new JToggleButton();
	}

	@Override
	protected SimGuiToggleButtons getNewSimGui() {
		return new SimGuiToggleButtons(this);
	}
}
