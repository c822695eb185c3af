package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import events.InternalClockEvent;

import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.SwingUtilities;

import pins.InPin;

/**
 * A module with a toolbar whose clock is either the internal one or the signal at its CLOCK input.
 * <p>
 * Whether the clock is external is a saved setting, plus a current value that may change during
 * the simulation, in the same way as autoStart and currentAutoStart. While the clock is external,
 * no internal edges are scheduled and every change of the CLOCK input, while the clock is started,
 * is a clock edge.
 */
public abstract class ModuleWithExternalClock extends ModuleWithToolBar {

	private final static String FIELD_CLOCK_EXTERNAL = "clockExternal";
	private final static String FIELD_CLOCK_PIN = "clockPin";

	private final static String CLOCK_PIN_NAME = "CLOCK";

	/**
	 * Denotes whether the clock is external when the simulation starts.
	 */
	protected boolean clockExternal;

	/**
	 * Denotes whether the clock is external now.
	 */
	protected boolean currentClockExternal;

	/**
	 * The external clock input.
	 */
	protected InPin clockPin;

	/**
	 * Constructs the module with the given clock settings.
	 *
	 * @param name
	 *            The name of the module.
	 * @param nBits
	 *            The width of the module.
	 * @param autoStart
	 *            The initial value of autoStart.
	 * @param master
	 *            The initial value of simulationMaster.
	 * @param period
	 *            The period of the internal clock.
	 * @param clockIsExternal
	 *            true if the clock is external.
	 */
	public ModuleWithExternalClock(final String name, final int nBits, final boolean autoStart, final boolean master,
			final int period, final boolean clockIsExternal) {
		super(name, nBits, autoStart, master, period);
		setClockExternal(clockIsExternal);
		clockPin = new InPin(this, CLOCK_PIN_NAME, 1, pin -> externalClockHasChanged());
	}

	/**
	 * Loads the module, its clock setting and its CLOCK input.
	 *
	 * @param jsonObjectValue
	 *            The JSON object of the module.
	 * @throws SJsonParserException
	 *             If a field cannot be read.
	 */
	public ModuleWithExternalClock(final JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		setClockExternal(jsonObjectValue.getBooleanFieldValue(FIELD_CLOCK_EXTERNAL, false));
		// A file without the CLOCK input gets a new one
		JsonObjectValue clockPinObject = jsonObjectValue.getObjectFieldValue(FIELD_CLOCK_PIN, null);
		clockPin = (clockPinObject == null) ? new InPin(this, CLOCK_PIN_NAME, 1, pin -> externalClockHasChanged())
				: new InPin(this, clockPinObject, pin -> externalClockHasChanged());
	}

	@Override
	public void savePersistentData(final JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeBooleanField(FIELD_CLOCK_EXTERNAL, clockExternal);
		clockPin.save(jGen, FIELD_CLOCK_PIN);
	}

	/**
	 * The word width of a processor is fixed by its architecture.
	 */
	@Override
	public boolean canChangeElementNBits() {
		return false;
	}

	/**
	 * While the clock is external the internal edges are not scheduled, and any edge still queued
	 * is dropped.
	 */
	@Override
	public void setNextClockEvent() {
		if (isCurrentClockExternal()) {
			removeEvents(InternalClockEvent.class);
		} else {
			super.setNextClockEvent();
		}
	}

	/**
	 * A change of the value at the CLOCK input is a clock edge while the clock is started and
	 * external. As with the internal clock, a cycle is counted at the falling edge.
	 */
	private void externalClockHasChanged() {
		if (clockEnabled && isCurrentClockExternal() && (clockPin.getPinValue() == 1) != isClockUp()) {
			changeClockValueNow(clockPin.getPinValue());
			if (!isClockUp()) {
				cycles++;
				cycleStartTime = applicationController.getSimulationTime();
			}
		}
	}

	/**
	 * @return true if the clock is external when the simulation starts.
	 */
	public boolean isClockExternal() {
		return clockExternal;
	}

	/**
	 * Sets the saved clock setting and the current one.
	 *
	 * @param external
	 *            true if the clock is external.
	 */
	public void setClockExternal(final boolean external) {
		clockExternal = external;
		currentClockExternal = external;
	}

	/**
	 * @return true if the clock is external now.
	 */
	public boolean isCurrentClockExternal() {
		return currentClockExternal;
	}

	/**
	 * Changes the current clock source. A started clock goes on with the new source.
	 *
	 * @param external
	 *            true if the clock is now external.
	 * @param updateGui
	 *            true if the simulation window must show the change.
	 */
	public void setCurrentClockExternal(final boolean external, final boolean updateGui) {
		if (external != currentClockExternal) {
			currentClockExternal = external;
			// The new value is used here rather than isCurrentClockExternal(), which a subclass may
			// base on a state it has not updated yet.
			if (clockEnabled) {
				if (external) {
					removeEvents(InternalClockEvent.class);
				} else {
					super.setNextClockEvent();
				}
			}
			if (updateGui && getTrueSimGui() != null) {
				SwingUtilities.invokeLater(() -> getSimGui().updateGui());
			}
		}
	}

}
