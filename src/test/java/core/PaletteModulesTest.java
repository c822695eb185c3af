/*
 * Round-trips every module of the palette through a circuit file on disk. The first test drops
 * each palette entry by class name in a row across the canvas, sets up the media center and two
 * wires, saves, and describes the circuit as text. It then loads the file and requires the same
 * text, so classes, names, pin widths, connections and window positions all survive. The second
 * test deletes the wire points from a saved file and checks that the circuit still loads and saves
 * again. describe is the common yardstick for both.
 */
package core;

import static modules.Bench.await;
import static modules.Bench.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.tree.DefaultMutableTreeNode;

import modules.Bench;
import modules.ModuleAND;
import modules.ModuleMediaCenter;
import modules.ModuleNOT;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every entry of the palette, dropped by its name, goes through a circuit file and comes back with the
 * same modules, pins and wires.
 */
@ExtendWith(Bench.class)
class PaletteModulesTest {

	@Test
	void everyPaletteModuleIsSavedAndLoadedBack(@TempDir Path folder) throws Exception {
		// The Bench extension has already cleared the circuit, so only the dropped modules are
		// present.
		ApplicationGui gui = AbstractGui.applicationGui;
		ApplicationController controller = gui.getApplicationController();
		File file = Files.createFile(folder.resolve("palette.cir")).toFile();
		String saved = edt(() -> {
			// x += 50 places the first module at 50 and each next one 50 pixels to the right of
			// the previous.
			int x = 0;
			for (Object node : Collections.list(((DefaultMutableTreeNode) gui.moduleTree.getModel().getRoot()).depthFirstEnumeration())) {
				Object entry = ((DefaultMutableTreeNode) node).getUserObject();
				if (entry instanceof ModuleTreeNode) {
					controller.createModuleFromDragAndDrop(((ModuleTreeNode) entry).getSimpleClassName(), new Point(x += 50, 50));
				}
			}
			// A pixel screen small enough that the command registers need the wider address
			for (Module module : controller.circuitModules) {
				if (module instanceof ModuleMediaCenter) {
					((ModuleMediaCenter) module).updateConfigData(1, 16, 8, 4, 1024, 512, 0, null, null);
				}
			}
			// Two wires from the NOT gate to both inputs of the AND gate
			Module not = controller.circuitModules.stream().filter(ModuleNOT.class::isInstance).findFirst().get();
			Module and = controller.circuitModules.stream().filter(ModuleAND.class::isInstance).findFirst().get();
			// Both wires start at the same OUT, so its connection holds three pins: the NOT's
			// output and both AND inputs.
			Bench.wire(Bench.pin(not, "OUT"), Bench.pin(and, "IN0"));
			Bench.wire(Bench.pin(not, "OUT"), Bench.pin(and, "IN1"));
			// saveCircuit writes to the path set here, inside the temporary folder.
			gui.circuitFilePathName = file.getPath();
			gui.saveCircuit();
			return describe(controller.circuitModules);
		});
		// describe writes one line per module, and the palette has 33 entries.
		assertEquals(33, saved.lines().count());
		// In the NOT's line, IN and OUT are one bit wide, and OUT's connection lists its pins
		// sorted, including OUT itself.
		assertTrue(saved.contains("NOT\" IN:1 OUT:1[AND.IN0, AND.IN1, NOT.OUT]"));
		edt(() -> {
			gui.loadCircuit(file);
			return null;
		});
		// The wait lasts until all 33 modules and both wires are back.
		await(() -> controller.circuitModules.size() == 33 && controller.getGraphModel().getEdges().size() == 2);
		assertEquals(saved, edt(() -> describe(controller.circuitModules)));
	}

	@Test
	void aWireSavedWithoutItsPointsIsLoadedStraight(@TempDir Path folder) throws Exception {
		ApplicationGui gui = AbstractGui.applicationGui;
		ApplicationController controller = gui.getApplicationController();
		File file = Files.createFile(folder.resolve("wire.cir")).toFile();
		edt(() -> {
			// Clearing leaves only the NOT and the AND wired here.
			gui.clearCircuit();
			Bench.wire(Bench.pin(Bench.place(new ModuleNOT()), "OUT"), Bench.pin(Bench.place(new ModuleAND()), "IN0"));
			gui.circuitFilePathName = file.getPath();
			return gui.saveCircuit();
		});
		// The loader takes the points as optional
		Files.writeString(file.toPath(), Files.readString(file.toPath()).replaceAll(",?\\s*\"points\"\\s*:\\s*\\[[^\\]]*\\]", ""));
		edt(() -> {
			gui.loadCircuit(file);
			return null;
		});
		await(() -> controller.circuitModules.size() == 2 && controller.getGraphModel().getEdges().size() == 1);
		// A load without points still leaves a circuit that saves successfully.
		assertTrue(edt(gui::saveCircuit));
	}

	// One line per module: class, name, every pin with its width and the pins wired to it, and where its window opens
	static String describe(List<Module> modules) {
		// A pin without a connection shows only name:width. Otherwise its connected pins are
		// listed as module.pin in sorted order, so the text does not depend on wiring order.
		return modules.stream().map(module -> module.getClass().getSimpleName() + " \"" + module.getName() + "\" "
				+ module.getPinVector().stream().map(pin -> pin.getName() + ":" + pin.getElementNBits() + (pin.getConnection() == null ? ""
						: pin.getConnection().getPinVector().stream().map(joined -> joined.getContainerModule().getName() + "." + joined.getName()).sorted().toList()))
						.collect(Collectors.joining(" "))
				+ (module instanceof ModuleWithSimGui ? " window at " + ((ModuleWithSimGui) module).getSimGuiXRelative() + "," + ((ModuleWithSimGui) module).getSimGuiYRelative() : ""))
				.collect(Collectors.joining("\n"));
	}
}
