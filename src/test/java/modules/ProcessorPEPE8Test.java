package modules;

import static modules.Bench.pin;
import static modules.Bench.place;
import static modules.Bench.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * A PEPE-8 running a program from a PROM, with its data in a RAM with separate input and output:
 * the instructions come through its INSTRUCTION input, and its loads and stores go through its data
 * pins.
 */
@ExtendWith(Bench.class)
class ProcessorPEPE8Test {

	@Test
	void processorComputesStoresAndJumpsThroughItsPins(@TempDir Path directory) throws Exception {
		Path program = directory.resolve("program.asm");
		// X is 10H, so [X] is 10H and [X+1] is 11H. The last empty string makes the joined file
		// end with a newline.
		Files.writeString(program, String.join("\n", "X EQU 10H", " LD 5", " ADD 3", " ST [X]", " LD [X]", " SUB 9",
				" JN negative", " LD 0", "negative: AND 0FH", " ST [X+1]", "end: JMP end", ""));
		ModuleRAMInOut ram = Bench.edt(() -> {
			ModulePEPE8 processor = place(new ModulePEPE8());
			ModulePROM prom = place(new ModulePROM());
			ModuleRAMInOut placed = place(new ModuleRAMInOut());
			ModuleNOT one = place(new ModuleNOT());
			prom.changeElementNBits(12);
			wire(pin(processor, "INSTR_ADDRESS"), pin(prom, "ADDRESS"));
			wire(pin(prom, "DATA_OUT"), pin(processor, "INSTRUCTION"));
			wire(pin(processor, "DATA_ADDRESS"), pin(placed, "ADDRESS"));
			wire(pin(processor, "DATA_OUT"), pin(placed, "DATA_IN"));
			wire(pin(placed, "DATA_OUT"), pin(processor, "DATA_IN"));
			wire(pin(processor, "WR"), pin(placed, "WR"));
			// A NOT with an open input outputs all ones, which holds RESET high.
			wire(one.outPin, pin(processor, "RESET"));
			processor.setProgramFilePathName(program.toString());
			Bench.gui.activateSimulation();
			return placed;
		});
		// 5 + 3 = 8 is stored and read back; 8 - 9 is negative, so LD 0 is skipped and 0FFH AND 0FH is stored
		Bench.await(() -> ram.getAddressableData().getValue(0x11, 1, true) == 0x0F);
		// 11H is written after 10H, so once 11H holds 0FH, 10H already holds its final value.
		assertEquals(0x08, ram.getAddressableData().getValue(0x10, 1, true));
	}
}
