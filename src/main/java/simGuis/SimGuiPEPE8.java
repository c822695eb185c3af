/*
 * Shows the PEPE-8 processor's registers in three rows, PC, A and IR, and keeps them in step with
 * the module. Each edit of PC or A goes to the module through the setter passed to addRegister,
 * and IR gets a setter that does nothing. On each refresh the superclass part runs first; then A
 * and IR are rewritten only when the module's value differs from the one last shown, or on a full
 * refresh. Suspending the window also locks the A field.
 */
package simGuis;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

import modules.ModulePEPE8;

/**
 * Simulation window of a ModulePEPE8: the processor window with the PC, the accumulator A and the
 * instruction register IR. PC and A may be edited while the processor is not running; IR only
 * shows the last instruction fetched.
 */
@SuppressWarnings("serial")
public class SimGuiPEPE8 extends SimGuiModuleProcessor {

	protected static final int ADDRESS_N_DIGITS = 2;
	protected static final int DATA_N_DIGITS = 2;
	/**
	 * IR holds a 12-bit instruction, so three hex digits, one more than the address and data
	 * fields.
	 */
	protected static final int INSTRUCTION_N_DIGITS = 3;

	protected JTextField registerATextField;
	protected JTextField instructionRegisterTextField;

	// Values last shown
	protected int guiRegisterA;
	/**
	 * These cache the last values written, so a refresh skips setText when a register has not
	 * changed.
	 */
	protected int guiInstructionRegister;

	public SimGuiPEPE8(ModulePEPE8 module) {
		super(module);
	}

	@Override
	public ModulePEPE8 getBaseModule() {
		return (ModulePEPE8) super.getBaseModule();
	}

	@Override
	public JPanel getNewRegistersView() {
		JPanel registersPanel = new JPanel(new GridLayout(3, 2, 5, 2));
		registersPanel.setBorder(BorderFactory.createTitledBorder("Registers"));

		registerPCTextField = addRegister(registersPanel, "PC", WEAK_HIGHLIGHT, ADDRESS_N_DIGITS, "00",
				value -> getBaseModule().setProgramCounter(value));
		registerATextField = addRegister(registersPanel, "A", STRONG_HIGHLIGHT, DATA_N_DIGITS, "00",
				value -> getBaseModule().setRegisterA(value));
		instructionRegisterTextField = addRegister(registersPanel, "IR", NO_HIGHLIGHT, INSTRUCTION_N_DIGITS, "000",
				value -> {});
		// With its no-op setter and no editing allowed, IR can only change through a refresh from
		// the module.
		instructionRegisterTextField.setEditable(false);
		return registersPanel;
	}

	@Override
	protected void refreshGuiComponentsWithLock(boolean fullRefresh) {
		ModulePEPE8 module = getBaseModule();

		super.refreshGuiComponentsWithLock(fullRefresh);
		if (fullRefresh || guiRegisterA != module.getRegisterA()) {
			guiRegisterA = module.getRegisterA();
			// A is formatted with the module's element width, while IR below always uses 4 * 3 =
			// 12 bits.
			registerATextField.setText(toHexString(guiRegisterA, module.getElementNBits(), false));
		}
		if (fullRefresh || guiInstructionRegister != module.getInstructionRegister()) {
			guiInstructionRegister = module.getInstructionRegister();
			instructionRegisterTextField.setText(toHexString(guiInstructionRegister, 4 * INSTRUCTION_N_DIGITS, false));
		}
	}

	@Override
	public void setSuspended(boolean suspend) {
		super.setSuspended(suspend);
		// A can be edited only while the window is not suspended.
		registerATextField.setEditable(!suspend);
	}
}
