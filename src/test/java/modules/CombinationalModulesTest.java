/*
 * Builds small circuits on the canvas inside Bench.edt with place and wire, lets Bench.simulate
 * run them until settled, and reads the output pins. Constants come from the modules themselves: a
 * NOT with an open input drives all ones at its width, and a buffer with an open input drives
 * zero. Each test then compares the outputs with values worked out from those constants.
 */
package modules;

import static modules.Bench.pin;
import static modules.Bench.place;
import static modules.Bench.wire;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Small circuits built on the canvas and simulated. Constants come from the modules themselves: an
 * open input reads 0, so a NOT with an open input drives all ones.
 */
@ExtendWith(Bench.class)
class CombinationalModulesTest {

	@Test
	void gatesCombineTheirInputsBitwise() throws Exception {
		ModuleGate[] gates = Bench.edt(() -> {
			ModuleNOT ones = place(new ModuleNOT());
			ModuleAdder adder = place(new ModuleAdder());
			// At two bits the NOT drives 0b11, and the adder, which gets that value on both
			// inputs, drives 0b11 + 0b11 = 0b110, cut to 0b10.
			ones.changeElementNBits(2);
			adder.changeElementNBits(2);
			wire(ones.outPin, pin(adder, "IN0"));
			wire(ones.outPin, pin(adder, "IN1"));
			// The order of the gates matches the expected array below: AND, NAND, OR, NOR, XOR.
			ModuleGate[] placed = {new ModuleAND(), new ModuleNAND(), new ModuleOR(), new ModuleNOR(), new ModuleXOR()};
			for (ModuleGate gate: placed) {
				place(gate).changeElementNBits(2);
				wire(ones.outPin, pin(gate, "IN0"));
				// Each gate sees IN0 = 0b11 and IN1 = 0b10, so AND gives 0b10, NAND 0b01, OR 0b11,
				// NOR 0b00 and XOR 0b01.
				wire(adder.outPin, pin(gate, "IN1"));
			}
			return placed;
		});
		Bench.simulate();
		// Inputs 0b11 and 0b11 + 0b11 = 0b10
		int[] expected = {0b10, 0b01, 0b11, 0b00, 0b01};
		assertArrayEquals(expected, Arrays.stream(gates).mapToInt(gate -> gate.outPin.getPinValue()).toArray());
	}

	@Test
	void adderSumsAllInputsModuloItsWidth() throws Exception {
		ModuleAdder adder = Bench.edt(() -> {
			ModuleNOT ones = place(new ModuleNOT());
			ModuleAdder placed = place(new ModuleAdder());
			ones.changeElementNBits(4);
			placed.changeElementNBits(4);
			// Three inputs of 0xF at four bits: 3 * 15 = 45 = 0b101101, and keeping the low four
			// bits gives 0b1101 = 13.
			placed.changeNInputs(3);
			for (int i = 0; i < 3; i++) {
				wire(ones.outPin, pin(placed, "IN" + i));
			}
			return placed;
		});
		Bench.simulate();
		assertEquals((3 * 0xF) & 0xF, adder.outPin.getPinValue());
	}

	@Test
	void tristateOutputFollowsOnlyWhileEnabled() throws Exception {
		ModuleBufferTristate[] buffers = Bench.edt(() -> {
			ModuleNOT one = place(new ModuleNOT());
			// A buffer with an open input drives 0, which holds the second buffer's EN low.
			ModuleBuffer zero = place(new ModuleBuffer());
			ModuleBufferTristate enabled = place(new ModuleBufferTristate());
			// The first buffer's EN is left open, and the second one's is wired to 0.
			ModuleNOTTri disabled = place(new ModuleNOTTri());
			wire(one.outPin, enabled.inPin);
			wire(one.outPin, disabled.inPin);
			wire(zero.outPin, disabled.enPin);
			return new ModuleBufferTristate[] {enabled, disabled};
		});
		Bench.simulate();
		// An open EN is pulled up
		assertEquals(1, buffers[0].outPin.getPinValue());
		// With EN at 0 the output drives nothing, instead of the inverse of its input.
		assertTrue(buffers[1].outPin.isHighImpedance());
	}

	@Test
	void multiplexerPassesTheSelectedInput() throws Exception {
		ModuleMultiplexer multiplexer = Bench.edt(() -> {
			ModuleNOT one = place(new ModuleNOT());
			// At two bits this NOT drives 0b11 = 3, which selects IN3.
			ModuleNOT three = place(new ModuleNOT());
			ModuleMultiplexer placed = place(new ModuleMultiplexer());
			placed.changeNInputs(4);
			three.changeElementNBits(2);
			// Only IN3 is wired, to 1, so an output of 1 can come only from the selected input.
			wire(one.outPin, pin(placed, "IN3"));
			wire(three.outPin, placed.selPin);
			return placed;
		});
		Bench.simulate();
		// The select width follows from the input count: four inputs need two bits.
		assertEquals(2, multiplexer.selPin.getElementNBits());
		assertEquals(1, multiplexer.outPin.getPinValue());
	}

	@Test
	void decoderRaisesTheAddressedOutput() throws Exception {
		ModuleDecoder decoder = Bench.edt(() -> {
			ModuleNOT one = place(new ModuleNOT());
			ModuleDecoder placed = place(new ModuleDecoder());
			// Two address inputs give four outputs, one for each address 0 to 3.
			placed.changeNInputs(2);
			wire(one.outPin, pin(placed, "A0"));
			return placed;
		});
		Bench.simulate();
		// A0 = 1, A1 open: address 1
		assertArrayEquals(new int[] {0, 1, 0, 0}, Arrays.stream(decoder.outPinsArray).mapToInt(pin -> pin.getPinValue()).toArray());
	}
}
