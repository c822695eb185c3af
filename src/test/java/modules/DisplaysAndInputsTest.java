/*
 * Works input and display modules through their simulation windows, as a user does. The circuits
 * are built and simulated first. window then opens a module's window and lists its components in
 * layout order, so buttons and fields are picked by index. mouse sends a single raw press or
 * release, which lets a button be held down, unlike doClick. The effects reach the pins and
 * displays through the running simulation, so every check waits for them with Bench.await.
 */
package modules;

import static modules.Bench.place;
import static modules.Bench.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;

import core.Globals;
import core.ModuleWithSimGui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Input and display modules used through their simulation windows, as a user clicks and types there.
 */
@ExtendWith(Bench.class)
class DisplaysAndInputsTest {

	// Opens the simulation window of the module, as a click on it does, and lists its components of a type.
	static <T extends Component> List<T> window(ModuleWithSimGui module, Class<T> type) throws Exception {
		// The components are collected from the content pane in layout order, so the indexes used
		// in the tests depend on that layout.
		return Bench.edt(() -> {
			module.showGui(Globals.ApplicationMode.SIMULATION, false, 1);
			return Bench.components(module.getSimGui().getContentPane(), type);
		});
	}

	static void mouse(AbstractButton button, int id) throws Exception {
		Bench.edt(() -> {
			// The event is dispatched straight to the button with one click at (1, 1), so a press
			// and its release can be sent separately.
			button.dispatchEvent(new MouseEvent(button, id, 0, 0, 1, 1, 1, false));
			return null;
		});
	}

	@Test
	void typedHexaInputReachesDisplaysAndOutput() throws Exception {
		ModuleHexaDigits[] modules = Bench.edt(() -> {
			ModuleHexaInput input = place(new ModuleHexaInput());
			ModuleHexaDisplays displays = place(new ModuleHexaDisplays());
			ModuleHexaOutput output = place(new ModuleHexaOutput());
			wire(input.outPin, displays.inPin);
			wire(input.outPin, output.inPin);
			return new ModuleHexaDigits[] {input, displays, output};
		});
		Bench.simulate();
		// The input's first text field is where the value is typed, and the output's first text
		// field is where it is shown.
		JTextField typed = window(modules[0], JTextField.class).get(0);
		JTextField shown = window(modules[2], JTextField.class).get(0);
		Bench.edt(() -> {
			// The text is read as hex, so A5 is 0xA5 = 165.
			typed.setText("A5");
			return null;
		});
		Bench.await(() -> modules[1].getValue() == 0xA5);
		Bench.await(() -> shown.getText().equals("A5"));
		// The output enable button leaves the output in high impedance
		AbstractButton outputEnable = window(modules[0], AbstractButton.class).get(0);
		Bench.edt(() -> {
			outputEnable.doClick();
			return null;
		});
		// Both the displays and the output field must show the high impedance state: the output
		// field as Z.
		Bench.await(() -> modules[1].isHighImpedance() && shown.getText().trim().equals("Z"));
	}

	@Test
	void pushButtonsHoldTheirBitAndToggleButtonsKeepIt() throws Exception {
		ModuleHighLowColors[] modules = Bench.edt(() -> {
			ModulePushButtons push = place(new ModulePushButtons());
			ModuleToggleButtons toggle = place(new ModuleToggleButtons());
			ModuleLeds pushLeds = place(new ModuleLeds());
			ModuleLeds toggleLeds = place(new ModuleLeds());
			wire(push.outPin, pushLeds.inPin);
			wire(toggle.outPin, toggleLeds.inPin);
			return new ModuleHighLowColors[] {push, toggle, pushLeds, toggleLeds};
		});
		ModuleLeds pushLeds = (ModuleLeds) modules[2];
		ModuleLeds toggleLeds = (ModuleLeds) modules[3];
		Bench.simulate();
		// Buttons are listed from bit 7 down to bit 0
		AbstractButton push1 = window(modules[0], AbstractButton.class).get(6);
		// Counting down from bit 7, index 6 is bit 1 and index 5 is bit 2, so the LEDs should read
		// 0b10 and 0b100.
		AbstractButton toggle2 = window(modules[1], AbstractButton.class).get(5);
		List<AbstractButton> ledsShown = window(pushLeds, AbstractButton.class);
		// A press without a release holds the push button down.
		mouse(push1, MouseEvent.MOUSE_PRESSED);
		Bench.edt(() -> {
			toggle2.doClick();
			return null;
		});
		// LED index 6 is bit 1 in the same descending order, so its button is selected while the
		// push button is held.
		Bench.await(() -> pushLeds.getValue() == 0b10 && toggleLeds.getValue() == 0b100 && ledsShown.get(6).isSelected());
		// Releasing clears the push button's bit, while the toggle keeps its state.
		mouse(push1, MouseEvent.MOUSE_RELEASED);
		Bench.await(() -> pushLeds.getValue() == 0);
		assertEquals(0b100, toggleLeds.getValue());
	}

	@Test
	void heldKeyConnectsItsLineToItsColumn() throws Exception {
		ModuleHexaInput lines = Bench.edt(() -> place(new ModuleHexaInput()));
		ModuleKeypad keypad = Bench.edt(() -> {
			ModuleKeypad placed = place(new ModuleKeypad());
			// A single hex digit makes the lines output four bits wide, one per keypad line.
			lines.changeNHexaDigits(1);
			wire(lines.outPin, placed.linesPin);
			return placed;
		});
		Bench.simulate();
		Bench.edt(() -> {
			lines.setValue(0b0100);
			return null;
		});
		List<AbstractButton> keys = window(keypad, AbstractButton.class);
		// Keys "9" (line 2, column 1) and "7" (line 1, column 3); only line 2 is driven
		mouse(keys.get(9), MouseEvent.MOUSE_PRESSED);
		// Key 7 is held as well, but its line is not driven, so it adds nothing to the columns.
		mouse(keys.get(7), MouseEvent.MOUSE_PRESSED);
		// Key 9 sits in column 1, so the columns read 0b0010.
		Bench.await(() -> keypad.columnsPin.getPinValue() == 0b0010);
		assertEquals("9", keys.get(9).getText());
		mouse(keys.get(9), MouseEvent.MOUSE_RELEASED);
		// Once 9 is released, the columns fall to 0 even though 7 is still held.
		Bench.await(() -> keypad.columnsPin.getPinValue() == 0);
	}
}
