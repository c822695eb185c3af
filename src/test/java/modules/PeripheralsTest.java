package modules;

import static modules.Bench.pin;
import static modules.Bench.place;
import static modules.Bench.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;

import core.Globals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * An input peripheral read and an output peripheral written on one bus, with CS and RD left open
 * (0) and WR driven by a reset module, whose click gives the write pulse.
 */
@ExtendWith(Bench.class)
class PeripheralsTest {

	@Test
	void addressedInputPortIsWrittenToTheAddressedOutputPort() throws Exception {
		ModuleReset reset = Bench.edt(() -> place(new ModuleReset()));
		ModuleOutputPeripheral output = Bench.edt(() -> {
			ModuleNOT ones = place(new ModuleNOT());
			// A 1-bit NOT with an open input gives address 1, selecting IN1 and output port 1.
			ModuleNOT one = place(new ModuleNOT());
			ModuleInputPeripheral input = place(new ModuleInputPeripheral());
			ModuleOutputPeripheral placed = place(new ModuleOutputPeripheral());
			ones.changeElementNBits(8);
			input.changeNInputs(2);
			placed.changeNPorts(2);
			wire(ones.outPin, pin(input, "IN1"));
			wire(one.outPin, pin(input, "ADDRESS"));
			wire(one.outPin, pin(placed, "ADDRESS"));
			wire(pin(input, "DATA_OUT"), pin(placed, "DATA_IN"));
			wire(reset.outPin, pin(placed, "WR"));
			return placed;
		});
		Bench.simulate();
		// Before the click, WR has given no pulse, so port 1 is still 0.
		assertEquals(0, output.outPinsArray[1].getPinValue());
		Bench.edt(() -> {
			// Showing the reset module's window is the click that gives WR its pulse.
			reset.showGui(Globals.ApplicationMode.SIMULATION, false, 1);
			return null;
		});
		Bench.await(() -> output.outPinsArray[1].getPinValue() == 0xFF);
		// Port 0 is not addressed, so it stays 0.
		assertEquals(0, output.outPinsArray[0].getPinValue());
	}
}
