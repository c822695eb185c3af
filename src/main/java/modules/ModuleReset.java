package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Globals;
import core.Module;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.OutPin;

/**
 * Reset impulse generator: RESET holds 1, and each click on the module in simulation gives a
 * pulse at 0 as long as the module delay, as the active-low reset of a processor expects.
 */
public class ModuleReset extends Module {

	private static final String MODULE_RESET_NAME = "Reset";
	private static final String RESET_PIN_NAME = "RESET";

	protected OutPin outPin;

	public ModuleReset() {
		super(MODULE_RESET_NAME, 1);
		this.outPin = new OutPin(this, RESET_PIN_NAME, 1);
		// The output starts at the inactive level, so a processor is not held in reset before the
		// first click.
		this.outPin.setInitialDrivenValue(1);
	}

	public ModuleReset(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		this.outPin = new OutPin(this, moduleJSON.getObjectFieldValue(FIELD_OUT_PIN));
		// The inactive level is set again after loading, as in the other constructor.
		this.outPin.setInitialDrivenValue(1);
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		this.outPin.save(jGen, FIELD_OUT_PIN);
	}

	@Override
	public boolean canChangeElementNBits() {
		// RESET is a single control line, so its width is fixed at 1 bit.
		return false;
	}

	// Called when the module starts: the output holds the inactive level, at which it also rests
	// after a reset, so that a (re)start gives no edge.
	@Override
	public void update() throws SException {
		this.outPin.setPinValueNow(1);
	}

	// Both edges are events: the engine runs the events of a time before the changes made meanwhile,
	// so a 0 driven now would be overwritten by a 1 due sooner than the engine handles it.
	@Override
	public void showGui(Globals.ApplicationMode applicationMode, boolean clickOnGui, int nClicks) {
		if (applicationMode == Globals.ApplicationMode.SIMULATION && applicationController.isSimulationRunning()) {
			// Both edges are scheduled from the same moment, so the pulse lasts exactly the module
			// delay. A click while the simulation is stopped gives no pulse.
			this.outPin.setPinValueAfterDelay(0, 0, null);
			this.outPin.setPinValueAfterDelay(1, getSimulationModuleDelay(), null);
		}
		// The window is still handled in every mode, whether or not a pulse was sent.
		super.showGui(applicationMode, clickOnGui, nClicks);
	}
}
