package modules;

import static modules.Bench.pin;
import static modules.Bench.place;
import static modules.Bench.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The media center on a bus driven by gates: outputs start at 0 and settle after their delays, which
 * gives the chip selects, RD and one WR pulse.
 */
@ExtendWith(Bench.class)
class MediaCenterTest {

	@Test
	void aBusWriteReachesThePixelOfItsAddress() throws Exception {
		ModuleMediaCenter media = Bench.edt(() -> {
			ModuleMediaCenter placed = place(new ModuleMediaCenter());
			ModuleNOT one = place(new ModuleNOT());
			ModuleNOT address = place(new ModuleNOT());
			ModuleNOT data = place(new ModuleNOT());
			ModuleNOT write = place(new ModuleNOT());
			ModuleBuffer late = place(new ModuleBuffer());
			ModuleXOR pulse = place(new ModuleXOR());
			address.changeElementNBits(12);
			data.changeElementNBits(16);
			late.setModuleDelay(20);
			// CS_DATA stays 0; CS_CTRL and RD rise with WR, then WR falls and rises once
			wire(one.outPin, pin(placed, "CS_CTRL"));
			wire(one.outPin, pin(placed, "RD"));
			wire(one.outPin, late.inPin);
			wire(one.outPin, pin(pulse, "IN0"));
			wire(late.outPin, pin(pulse, "IN1"));
			wire(pulse.outPin, write.inPin);
			wire(write.outPin, pin(placed, "WR"));
			wire(address.outPin, pin(placed, "ADDRESS"));
			wire(data.outPin, pin(placed, "DATA"));
			return placed;
		});
		Bench.simulate();
		// The last address holds the low part of the last 16-bit pixel (big-endian, 8-bit parts)
		int[] pixels = media.getAddressableData().getPixelArray(0);
		assertEquals(64 * 32, pixels.length);
		assertEquals(0x00FF, pixels[pixels.length - 1]);
	}
}
