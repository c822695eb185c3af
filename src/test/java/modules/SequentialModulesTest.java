/*
 * Drives clocked modules from a real-time clock through the clock's simulation window: single
 * steps, start, pause and stop. Before each test, placeClock places a clock that does not start on
 * its own. Each test then wires its modules, runs Bench.simulate, and works the window on the
 * Swing thread. Bench.await waits for the clock's state and the outputs to settle before anything
 * is asserted.
 */
package modules;

import static modules.Bench.place;
import static modules.Bench.wire;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.Module;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import pins.Pin;

/**
 * Clocked modules and the real-time clock, driven from the clock's simulation window. Constants
 * come from a NOT with an open input (all ones) and a buffer with an open input (0).
 */
@ExtendWith(Bench.class)
class SequentialModulesTest {

	/**
	 * Set anew before each test by placeClock, and read by the test methods and their lambdas.
	 */
	ModuleRealTimeClock clock;

	@BeforeEach
	void placeClock() throws Exception {
		clock = Bench.edt(() -> {
			ModuleRealTimeClock placed = place(new ModuleRealTimeClock());
			placed.setAutoStart(false);
			// The shortest period the clock allows; the second test replaces it with 1000.
			placed.setClockPeriod(placed.getMinimumPeriod());
			return placed;
		});
	}

	@Test
	void counterFlipFlopAndLatchFollowTheClockSteps() throws Exception {
		Pin[] outputs = Bench.edt(() -> {
			ModuleNOT ones = place(new ModuleNOT());
			ModuleBuffer zero = place(new ModuleBuffer());
			ModuleCounter counter = place(new ModuleCounter());
			ModuleCounter loaded = place(new ModuleCounter());
			ModuleFlipFlop flipFlop = place(new ModuleFlipFlop());
			ModuleLatch open = place(new ModuleLatch());
			ModuleLatch closed = place(new ModuleLatch());
			for (Module module: new Module[] {ones, counter, loaded, flipFlop, open, closed}) {
				module.changeElementNBits(4);
			}
			for (ModuleFlipFlop clocked: new ModuleFlipFlop[] {counter, loaded, flipFlop}) {
				wire(clock.clockOutPin, clocked.clkPin);
			}
			wire(ones.outPin, loaded.inPin);
			// LOAD is all ones, so this counter loads 0xF on every edge instead of counting.
			wire(ones.outPin, loaded.loadPin);
			wire(counter.outPin, flipFlop.inPin);
			wire(ones.outPin, open.inPin);
			wire(ones.outPin, closed.inPin);
			// The closed latch's enable is 0 and it shows 0; the open latch, whose enable is
			// unconnected, shows 0xF.
			wire(zero.outPin, closed.enPin);
			return new Pin[] {counter.outPin, loaded.outPin, flipFlop.outPin, open.outPin, closed.outPin};
		});
		Bench.simulate();
		for (int step = 1; step <= 3; step++) {
			Bench.edt(() -> {
				clock.getSimGui().stepSimulation();
				return null;
			});
			// A copy of the loop variable that the lambda below can capture.
			long cycles = step;
			// Each step must end paused, with both the cycle count and the counter equal to the
			// step number, before the next step starts.
			Bench.await(() -> clock.isPaused() && clock.getCycles() == cycles && outputs[0].getPinValue() == cycles);
		}
		// The flip-flop sampled the count before the last edge changed it
		assertArrayEquals(new int[] {3, 0xF, 2, 0xF, 0}, Arrays.stream(outputs).mapToInt(Pin::getPinValue).toArray());
	}

	// The step goes from the paused high level down and up again: the counter sees one edge
	@Test
	void stepAfterPauseWhileHighGivesOneEdge() throws Exception {
		ModuleCounter counter = Bench.edt(() -> {
			ModuleCounter placed = place(new ModuleCounter());
			placed.changeElementNBits(4);
			place(new ModuleNOT());
			wire(clock.clockOutPin, placed.clkPin);
			// A long period leaves time for the pause below to arrive while the clock is still
			// high.
			clock.setClockPeriod(1000);
			return placed;
		});
		Bench.simulate();
		Bench.edt(() -> {
			clock.getSimGui().startAction();
			return null;
		});
		Bench.await(clock::isClockUp);
		Bench.edt(() -> {
			clock.getSimGui().pauseSimulation();
			return null;
		});
		Bench.await(clock::isPaused);
		assertTrue(clock.isClockUp());
		// The count after the rising edge that came before the pause.
		int count = counter.outPin.getPinValue();
		Bench.edt(() -> {
			clock.getSimGui().stepSimulation();
			return null;
		});
		// Waiting for the controller as well means the edge has passed through the counter before
		// its output is read.
		Bench.await(() -> clock.isPaused() && !clock.isClockUp() && Bench.controller.isWaiting());
		assertEquals(count + 1, counter.outPin.getPinValue());
	}

	@Test
	void clockRunsPausesAndStopsFromItsWindow() throws Exception {
		ModuleNOT inverted = Bench.edt(() -> {
			ModuleNOT placed = place(new ModuleNOT());
			wire(clock.clockOutPin, placed.inPin);
			return placed;
		});
		Bench.simulate();
		Bench.edt(() -> {
			clock.getSimGui().startAction();
			return null;
		});
		// At least two cycles show the clock running before it is paused.
		Bench.await(() -> clock.getCycles() >= 2);
		Bench.edt(() -> {
			clock.getSimGui().pauseSimulation();
			return null;
		});
		Bench.await(clock::isPaused);
		long cycles = clock.getCycles();
		// Three whole periods with no new cycle show that the pause holds.
		Thread.sleep(3 * clock.getClockPeriod());
		assertEquals(cycles, clock.getCycles());
		Bench.edt(() -> {
			clock.getSimGui().stopAction(null);
			return null;
		});
		// Stopping is asynchronous, so the wait comes before the inverter's output is checked.
		Bench.await(clock::isStopped);
		// Stopped with the clock low, which reaches the inverter after its delay
		Bench.await(() -> inverted.outPin.getPinValue() == 1);
	}
}
