package modules;

import static modules.Bench.pin;
import static modules.Bench.place;
import static modules.Bench.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;

import core.Globals;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JComboBox;

import media.ImagePanel;
import media.MediaPanel;
import media.PlayableMediaPanel;
import media.PlayableMediaPanel.PlayableMediaStatus;
import media.PlayableMediaSettings;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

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

	@Test
	void aGifOnPlayLoopGoesOnPastOnePass(@TempDir Path directory) throws Exception {
		// Three frames of the default 100 ms: one pass takes 0.3 s
		Path gif = directory.resolve("loop.gif");
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(gif.toFile())) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (int i = 0; i < 3; i++) {
				writer.writeToSequence(new IIOImage(new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_INDEXED), null, null), null);
			}
			writer.endWriteSequence();
		}
		ModuleMediaCenter media = Bench.edt(() -> {
			ModuleMediaCenter placed = place(new ModuleMediaCenter());
			// a gate, so that the simulated time that Bench.simulate waits for moves on
			place(new ModuleNOT());
			placed.updateConfigData(1, 16, 64, 32, 1024, 512, placed.getPenColor(), null,
					new PlayableMediaSettings[] {new PlayableMediaSettings(gif.toString())});
			return placed;
		});
		Bench.simulate();
		// Command 46 plays media 0 in a loop; command 41 reads its status, 2 while playing
		Bench.await(() -> media.getMediaPanel().getPlayableMediaPanel(0).getStatus() == PlayableMediaStatus.READY);
		Bench.edt(() -> {
			media.addressableControl.setValue(46, 1, 0, true);
			return null;
		});
		Thread.sleep(1500);
		assertEquals(2, (int) Bench.edt(() -> media.addressableControl.getValue(41, 1, true)));
	}

	@Test
	void aResizedMediaPanelSizesItsJavaFXPanelOnTheSwingThread() throws Exception {
		PlayableMediaPanel playable = Bench.edt(() -> {
			MediaPanel panel = new MediaPanel(null, 40, 40, false, 8, 8, null, false, null);
			panel.addPlayableMediaPanel(new PlayableMediaSettings("missing.gif"), false);
			return panel.getPlayableMediaPanel(0);
		});
		// The FX thread is kept busy while the panel is resized
		CountDownLatch release = new CountDownLatch(1);
		Platform.runLater(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		try {
			Bench.edt(() -> {
				playable.setSize(30, 20);
				return null;
			});
			// the resize event is handled before this later task
			assertEquals(new Dimension(30, 20), Bench.edt(() -> Bench.components(playable, JFXPanel.class).get(0).getSize()));
		} finally {
			release.countDown();
		}
	}

	@Test
	void aOneScreenWindowTakesTheNewColumns() throws Exception {
		ModuleMediaCenter media = Bench.edt(() -> {
			place(new ModuleNOT());
			return place(new ModuleMediaCenter());
		});
		Bench.simulate();
		// The window is open in Simulation when the columns change in Design
		Bench.edt(() -> {
			media.showGui(Globals.ApplicationMode.SIMULATION, false, 0);
			Bench.gui.activateDesign();
			media.updateConfigData(1, 16, 32, 32, 1024, 512, media.getPenColor(), null, null);
			return null;
		});
		Bench.simulate();
		assertEquals(32, (int) Bench.edt(() -> media.getMediaPanel().getPixelScreenImagePanel(0).getSourceImageWidth()));
	}

	@Test
	void aPixelScreenPickedByKeyboardIsSelected() throws Exception {
		ModuleMediaCenter media = Bench.edt(() -> {
			place(new ModuleNOT());
			ModuleMediaCenter placed = place(new ModuleMediaCenter());
			placed.updateConfigData(2, 16, 64, 32, 1024, 512, placed.getPenColor(), null, null);
			return placed;
		});
		Bench.simulate();
		// An arrow key picks screen 1 the way setSelectedIndex does outside any mouse event, with no modifiers
		Bench.edt(() -> {
			media.showGui(Globals.ApplicationMode.SIMULATION, true, 2);
			Bench.components(media.getSimGuiPixelMemory(), JComboBox.class).get(0).setSelectedIndex(1);
			return null;
		});
		assertEquals(1, (int) Bench.edt(media::getSelectedPixelScreenIndex));
	}

	@Test
	void aDimmedPanelStaysDimOnTheNextPaint() throws Exception {
		int centre = Bench.edt(() -> {
			MediaPanel panel = new MediaPanel(null, 40, 40, false, 8, 8, null, false, null);
			panel.setSize(40, 40);
			panel.doLayout();
			panel.setCurrentBrightness(0);
			BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
			panel.paint(image.createGraphics());
			// a second paint, as when anything below the overlay repaints
			panel.paint(image.createGraphics());
			return image.getRGB(20, 20);
		});
		assertEquals(0xFF000000, centre);
	}

	@Test
	void fewerPixelScreensLeaveNoStalePanels() throws Exception {
		int panels = Bench.edt(() -> {
			MediaPanel panel = new MediaPanel(null, 40, 40, false, 8, 8, null, false, null);
			int before = Bench.components(panel, ImagePanel.class).size();
			panel.setupPixelScreenAndPlayableMediaPanels(3, 8, 8, null);
			panel.setupPixelScreenAndPlayableMediaPanels(1, 8, 8, null);
			return Bench.components(panel, ImagePanel.class).size() - before;
		});
		assertEquals(0, panels);
	}
}
