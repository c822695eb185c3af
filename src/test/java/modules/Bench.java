package modules;

import static org.junit.jupiter.api.Assertions.fail;

import core.AbstractGui;
import core.ApplicationController;
import core.ApplicationGui;
import core.Module;

import gef.GraphConnectionSegment;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import pins.Pin;

/**
 * Drives the program the way a user does: one main window, circuits built and simulated from the
 * Swing thread, values read from the pins.
 */
final class Bench {

	static ApplicationGui gui;
	static ApplicationController controller;

	// Opens the main window once and starts every test from an empty circuit in design mode.
	static void open() throws Exception {
		if (AbstractGui.applicationGui == null) {
			System.setProperty("user.home", Files.createTempDirectory("bench").toString());
			SwingUtilities.invokeLater(() -> new ApplicationGui(false, false));
		}
		await(() -> AbstractGui.applicationGui != null && AbstractGui.applicationGui.isShowing());
		gui = AbstractGui.applicationGui;
		controller = gui.getApplicationController();
		edt(() -> {
			gui.activateDesign();
			controller.clear();
			return null;
		});
	}

	// Places a module on the canvas, as a drop from the palette does.
	static <M extends Module> M place(M module) {
		module.addToSimulationModel();
		return module;
	}

	static Pin pin(Module module, String name) {
		return module.getPinVector().stream().filter(pin -> pin.getName().equals(name)).findFirst().get();
	}

	// Draws a wire between two pins, as a drag from pin to pin does.
	static void wire(Pin from, Pin to) {
		GraphConnectionSegment segment = new GraphConnectionSegment();
		if (segment.connect(controller.getGraphModel(), from.getGraphPin(), to.getGraphPin())) {
			controller.getGraphModel().addEdge(segment);
		}
	}

	// Enters the Simulation tab, starts if auto start is off, and waits until the circuit is settled.
	static void simulate() throws Exception {
		edt(() -> {
			gui.activateSimulation();
			if (!controller.isSimulationRunning()) {
				controller.startSimulation();
			}
			return null;
		});
		edt(() -> null);
		await(() -> controller.isWaiting() && controller.getSimulationTime() > 0);
	}

	static void stop() throws Exception {
		edt(() -> {
			controller.stopSimulation(null);
			return null;
		});
		await(() -> !controller.isSimulationRunning());
	}

	static <T> T edt(Callable<T> action) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(action.call());
			} catch (Exception exception) {
				failure.set(exception);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
