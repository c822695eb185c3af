package modules;

import static org.junit.jupiter.api.Assertions.fail;

import core.AbstractGui;
import core.ApplicationController;
import core.ApplicationGui;
import core.Module;

import gef.GraphConnectionSegment;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import pins.Pin;

/**
 * Drives the program the way a user does: one main window, shared by all the tests of the run,
 * circuits built and simulated from the Swing thread, values read from the pins. As an extension,
 * it starts each test from an empty circuit and stops the simulation after it.
 */
public final class Bench implements BeforeEachCallback, AfterEachCallback {

	public static ApplicationGui gui;
	static ApplicationController controller;

	// Starts the program once and waits for its main window. The user home is read when
	// ApplicationGui is loaded, so the configuration file goes to a temporary home.
	public static void start() throws Exception {
		// Only the first test of the run starts the program; later calls just wait for the window.
		if (AbstractGui.applicationGui == null) {
			System.setProperty("user.home", Files.createTempDirectory("bench").toString());
			ApplicationGui.main(new String[0]);
		}
		await(() -> AbstractGui.applicationGui != null && AbstractGui.applicationGui.isShowing());
	}

	// Starts every test from an empty circuit in design mode.
	@Override
	public void beforeEach(ExtensionContext context) throws Exception {
		start();
		// Refreshed on every test, because the static helpers read these fields.
		gui = AbstractGui.applicationGui;
		controller = gui.getApplicationController();
		edt(() -> {
			gui.activateDesign();
			controller.clear();
			return null;
		});
	}

	// Places a module on the canvas, as a drop from the palette does.
	public static <M extends Module> M place(M module) {
		// The module joins the simulation model at no particular position.
		module.addToSimulationModel();
		return module;
	}

	public static Pin pin(Module module, String name) {
		return module.getPinVector().stream().filter(pin -> pin.getName().equals(name)).findFirst().get();
	}

	// Draws a wire between two pins, as a drag from pin to pin does.
	public static void wire(Pin from, Pin to) {
		GraphConnectionSegment segment = new GraphConnectionSegment();
		// If connect refuses the pair, no edge is added and nothing reports it. A test then sees
		// only wrong pin values.
		if (segment.connect(controller.getGraphModel(), from.getGraphPin(), to.getGraphPin())) {
			controller.getGraphModel().addEdge(segment);
		}
	}

	// On the Swing thread: wires a 64K-word RAM to the bus of a placed PEPE-16, holds its RESET high,
	// gives it the program and enters the Simulation tab.
	public static ModuleRAM runOnBus(ModulePEPE16 processor, Path program) {
		ModuleRAM ram = place(new ModuleRAM());
		ModuleNOT one = place(new ModuleNOT());
		// 16-bit words and 16 address bits: 65536 words, each in two parts.
		ram.changeElementNBits(16);
		ram.getAddressableData().changeAddressNBits(16);
		ram.getAddressableData().changeNWordParts(2);
		for (String name: new String[] {"ADDRESS", "DATA", "RD", "WR", "SWA"}) {
			wire(pin(processor, name), pin(ram, name));
		}
		// A NOT with an open input drives 1, which holds RESET high.
		wire(one.outPin, pin(processor, "RESET"));
		processor.setProgramFilePathName(program.toString());
		gui.activateSimulation();
		return ram;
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
		// An empty task queued behind the events the start posted, so polling begins after they
		// run.
		edt(() -> null);
		// A circuit without a gate may never move the simulated time past 0, and this wait then
		// times out.
		await(() -> controller.isWaiting() && controller.getSimulationTime() > 0);
	}

	@Override
	public void afterEach(ExtensionContext context) throws Exception {
		edt(() -> {
			// The next test starts from a stopped simulation only once this wait ends.
			controller.stopSimulation(null);
			return null;
		});
		await(() -> !controller.isSimulationRunning());
	}

	// The components of a type inside the container, in the order they are laid out.
	public static <T extends Component> List<T> components(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component: container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(components((Container) component, type));
			}
		}
		return found;
	}

	/**
	 * Must not be called from the Swing thread, where invokeAndWait throws. A checked or runtime
	 * exception from the action is rethrown on the caller's thread.
	 */
	public static <T> T edt(Callable<T> action) throws Exception {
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

	// Waits for the condition, read on the Swing thread.
	public static void await(BooleanSupplier condition) throws Exception {
		// At most 300 tries 50 ms apart: about 15 s, plus the time of each check.
		for (int i = 0; i < 300; i++) {
			if (edt(condition::getAsBoolean)) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
