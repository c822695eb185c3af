/*
 * Checks a RAM and a PROM by wiring them to other modules, simulating, and then reading both the
 * stored contents and the value on a data pin. The RAM is written and read through its WR, RD and
 * DATA pins, driven by NOT chains as they settle. The PROM is filled from a data file that another
 * PROM's simulation window saved. Each test builds its circuit on the Swing thread through
 * Bench.edt and only then runs Bench.simulate.
 */
package modules;

import static modules.Bench.pin;
import static modules.Bench.place;
import static modules.Bench.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * Memories driven through their pins. The control signals come from NOT chains settling after the
 * start: each NOT changes its output one module delay after its input.
 */
@ExtendWith(Bench.class)
class MemoryModulesTest {

	@Test
	void ramLatchesDataOnTheRisingWriteEdgeAndReadsItBack() throws Exception {
		ModuleRAM ram = Bench.edt(() -> {
			ModuleRAM placed = place(new ModuleRAM());
			ModuleNOT ones = place(new ModuleNOT());
			// The adder adds 0xFF to 0xFF from the same NOT; 0x1FE cut to 8 bits is the 0xFE that
			// both asserts expect.
			ModuleAdder value = place(new ModuleAdder());
			ones.changeElementNBits(8);
			value.changeElementNBits(8);
			wire(ones.outPin, pin(value, "IN0"));
			wire(ones.outPin, pin(value, "IN1"));
			// An 8-bit NOT with an open input gives all ones, so the address is 0xFF.
			wire(ones.outPin, pin(placed, "ADDRESS"));
			// WR: 0, 1 at 5, 0 at 10, 1 at 15
			ModuleNOT wr1 = place(new ModuleNOT());
			ModuleNOT wr2 = place(new ModuleNOT());
			ModuleNOT wr3 = place(new ModuleNOT());
			wire(wr1.outPin, wr2.inPin);
			wire(wr2.outPin, wr3.inPin);
			wire(wr3.outPin, pin(placed, "WR"));
			// RD: 1 from 1 to 51, then 0; the data is driven while RD is 1
			ModuleNOT slow = place(new ModuleNOT());
			ModuleNOT rd = place(new ModuleNOT());
			ModuleBufferTristate data = place(new ModuleBufferTristate());
			slow.setModuleDelay(50);
			rd.setModuleDelay(1);
			data.setModuleDelay(1);
			data.changeElementNBits(8);
			wire(slow.outPin, rd.inPin);
			wire(rd.outPin, pin(placed, "RD"));
			// The tristate drives DATA only while rd is 1; after 51 it lets go, so the DATA value
			// asserted below comes from the RAM's own read.
			wire(rd.outPin, data.enPin);
			wire(value.outPin, data.inPin);
			wire(data.outPin, pin(placed, "DATA"));
			return placed;
		});
		Bench.simulate();
		assertEquals(0xFE, ram.getAddressableData().getValue(0xFF, 1, true));
		assertEquals(0xFE, pin(ram, "DATA").getPinValue());
	}

	@Test
	void promDrivesTheContentsLoadedFromADataFile(@TempDir Path directory) throws Exception {
		File file = directory.resolve("contents.dat").toFile();
		ModulePROM prom = Bench.edt(() -> {
			ModulePROM written = new ModulePROM();
			// Address 0xFF is the all-ones address that the NOT below puts on the placed PROM.
			written.getAddressableData().setValue(0xFF, 1, 0xA5, true);
			JsonGenerator jGen = new JsonFactory().createGenerator(file, JsonEncoding.UTF8);
			written.getSimGui().save(jGen);
			jGen.close();
			ModulePROM placed = place(new ModulePROM());
			// The placed PROM gets its contents only through the saved file, never directly from
			// the written one.
			placed.getSimGui().loadDataFile(file);
			ModuleNOT ones = place(new ModuleNOT());
			ones.changeElementNBits(8);
			wire(ones.outPin, pin(placed, "ADDRESS"));
			return placed;
		});
		Bench.simulate();
		// CS and RD are open, so always 0
		assertEquals(0xA5, pin(prom, "DATA_OUT").getDrivenValue());
	}
}
