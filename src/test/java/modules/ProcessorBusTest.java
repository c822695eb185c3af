package modules;

import static modules.Bench.place;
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
		// The word 1234H is stored at 100H and read back as a word and as a byte, then written as
		// a word at 102H and as a byte at 104H.
		ModuleRAM ram = run(directory, "PLACE 0", " MOV R1, 1234H", " MOV R2, 100H", " MOV [R2], R1", " MOV R3, [R2]",
				" MOVB R4, [R2]", " MOV R2, 102H", " MOV [R2], R3", " ADD R2, 2", " MOVB [R2], R4", "end: JMP end");
		// Big-endian: the byte at 100H is the high byte of the word
		Bench.await(() -> ram.getAddressableData().getValue(0x104, 1, true) == 0x12);
		// The byte at 104H is stored after the word at 102H, so once that byte is seen the word is
		// already in place.
		assertEquals(0x1234, ram.getAddressableData().getValue(0x102, 2, true));
	}

	@Test
	void aProcessThatStartsAnotherAndReturnsLeavesTheOthersRunning(@TempDir Path directory) throws Exception {
		// The main process stores its count at 100H and yields after each store, so p1 and p2 get
		// their turns between counts.
		ModuleRAM ram = run(directory, "PLACE 0", " CALL p1", " MOV R2, 100H", " MOV R1, 0", "loop: ADD R1, 1",
				" MOV [R2], R1", " YIELD", " JMP loop", " PROCESS 200H", "p1: CALL p2", " RET", " PROCESS 300H", "p2: YIELD", " JMP p2");
		// The main process goes on counting after process p1 has ended
		Bench.await(() -> ram.getAddressableData().getValue(0x100, 2, true) >= 10);
	}

	@Test
	void anExceptionAtUserLevelPushesOnTheSystemStack(@TempDir Path directory) throws Exception {
		// The handler is word 14 of the table (fourteen zeros come before it), which matches
		// exception 14.
		ModuleRAM ram = run(directory, "PLACE 0", " MOV BTE, table", " MOV SP, sstack", " MOV R1, ustack", " MOV USP, R1",
				" SET RE, 14", " MOV USP, R1", "end: JMP end", "handler: MOV R5, SP", " MOV R7, sstack", " MOV R6, 200H", " MOV [R6], R5",
				" MOV [R6+2], R7", "hend: JMP hend", "table: WORD 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, handler",
				" STACK 10H", "sstack:", " STACK 10H", "ustack:");
		// The privileged MOV USP at user level is exception 14: its handler finds PC and RE on the system stack
		Bench.await(() -> ram.getAddressableData().getValue(0x202, 2, true) != 0);
		// The handler's SP is two 2-byte words (PC and RE) below sstack, for example sstack 0140H
		// gives SP 013CH.
		assertEquals(ram.getAddressableData().getValue(0x202, 2, true) - 4, ram.getAddressableData().getValue(0x200, 2, true));
	}

	/** Runs a program on a PEPE-16 whose bus is wired to a 64K-word RAM, with RESET held high. */
	private static ModuleRAM run(Path directory, String... lines) throws Exception {
		Path program = directory.resolve("program.asm");
		Files.writeString(program, String.join("\n", lines) + "\n");
		return Bench.edt(() -> {
			ModulePEPE16 processor = place(new ModulePEPE16());
			processor.setHardwareExceptionsGenerateMessages(false);
			return Bench.runOnBus(processor, program);
		});
	}
}
