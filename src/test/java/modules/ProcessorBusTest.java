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
 * A PEPE-16 running a program on a RAM wired to its bus: the program is loaded straight into the
 * RAM, and its loads and stores are bus cycles through the pins.
 */
@ExtendWith(Bench.class)
class ProcessorBusTest {

	@Test
	void processorStoresAndLoadsWordsAndBytesThroughItsBus(@TempDir Path directory) throws Exception {
		Path program = directory.resolve("program.asm");
		Files.writeString(program, String.join("\n", "PLACE 0", " MOV R1, 1234H", " MOV R2, 100H", " MOV [R2], R1", " MOV R3, [R2]",
				" MOVB R4, [R2]", " MOV R2, 102H", " MOV [R2], R3", " ADD R2, 2", " MOVB [R2], R4", "end: JMP end", ""));
		ModuleRAM ram = Bench.edt(() -> {
			ModulePEPE16 processor = place(new ModulePEPE16());
			ModuleRAM placed = place(new ModuleRAM());
			ModuleNOT one = place(new ModuleNOT());
			placed.changeElementNBits(16);
			placed.getAddressableData().changeAddressNBits(16);
			placed.getAddressableData().changeNWordParts(2);
			for (String name: new String[] {"ADDRESS", "DATA", "RD", "WR", "SWA"}) {
				wire(pin(processor, name), pin(placed, name));
			}
			wire(one.outPin, pin(processor, "RESET"));
			processor.setProgramFilePathName(program.toString());
			Bench.gui.activateSimulation();
			return placed;
		});
		// Big-endian: the byte at 100H is the high byte of the word
		Bench.await(() -> ram.getAddressableData().getValue(0x104, 1, true) == 0x12);
		assertEquals(0x1234, ram.getAddressableData().getValue(0x102, 2, true));
	}
}
