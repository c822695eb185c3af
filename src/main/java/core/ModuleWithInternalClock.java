package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import events.InternalClockEvent;
import events.SimulationEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

/**
 * A module driven by its own square-wave clock. Each clock edge is a simulation event scheduled
 * half a period after the previous one, and every edge calls {@link #clockHasChanged(int)}.
 * <p>
 * The clock starts low, so the first edge of a period is the rising one. A cycle is counted when
 * it completes, at the falling edge.
 */
public abstract class ModuleWithInternalClock extends ModuleWithSimGui {

	private final static String FIELD_CLOCK_PERIOD = "clockPeriod";

	private final static int DEFAULT_CLOCK_PERIOD = 100;

	/**
	 * The smallest period that still gives both half periods at least one time unit.
	 */
	private final static int MIN_CLOCK_PERIOD = 2;

	/**
	 * The units in which a clock period is given.
	 */
	public static enum ClockPeriodUnitsTypes {
		REAL_TIME_UNITS("ms"),
		SIMULATION_TIME_UNITS(SIMULATION_TIME_UNITS_NAME);

		private final String clockPeriodUnitsName;

		private ClockPeriodUnitsTypes(final String name) {
			clockPeriodUnitsName = name;
		}

		/**
		 * Returns the name of the units, as shown next to the period.
		 *
		 * @return the name of the units.
		 */
		public String getClockPeriodUnitsName() {
			return clockPeriodUnitsName;
		}
	}

	/**
	 * The clock period, in the units given by {@link #getClockPeriodUnits()}.
	 */
	protected int clockPeriod;

	/**
	 * Denotes whether the clock is running.
	 */
	protected boolean clockEnabled;

	/**
	 * Denotes whether the clock is paused.
	 */
	protected boolean clockPaused;

	/**
	 * The number of completed clock cycles.
	 */
	protected long cycles;

	/**
	 * The current value of the clock, 0 or 1.
	 */
	private int clockValue;

	/**
	 * The simulation time at which the current cycle began.
	 */
	protected long cycleStartTime;

	/**
	 * The scheduled edge. An edge event that is not this one has been superseded and does nothing.
	 */
	private InternalClockEvent nextClockEvent;

	/**
	 * The simulation time of the last change of a real-time clock.
	 */
	private long realTimeChangeTime;

	/**
	 * Constructs the module with the given clock period.
	 *
	 * @param name
	 *            The name of the module.
	 * @param nBits
	 *            The width of the module.
	 * @param period
	 *            The clock period.
	 */
	public ModuleWithInternalClock(final String name, final int nBits, final int period) {
		super(name, nBits);
		clockPeriod = period;
	}

	/**
	 * Loads the module and its clock period, which defaults to {@link #getDefaultPeriod()}.
	 *
	 * @param jsonObjectValue
	 *            The JSON object of the module.
	 * @throws SJsonParserException
	 *             If a field cannot be read.
	 */
	public ModuleWithInternalClock(final JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		clockPeriod = jsonObjectValue.getIntFieldValue(FIELD_CLOCK_PERIOD, getDefaultPeriod());
	}

	@Override
	public void savePersistentData(final JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeNumberField(FIELD_CLOCK_PERIOD, clockPeriod);
	}

	/**
	 * The clock is stopped and goes back to low with no cycles counted. An edge still queued no
	 * longer matches the scheduled one, so it does nothing.
	 */
	@Override
	public void resetSim() {
		super.resetSim();
		clockEnabled = false;
		clockPaused = false;
		cycles = 0;
		clockValue = 0;
		nextClockEvent = null;
		realTimeChangeTime = 0;
	}

	/**
	 * Starts the clock from now: any edge already scheduled is superseded by the next one.
	 */
	protected void startClock() {
		clockEnabled = true;
		clockPaused = false;
		cycleStartTime = applicationController.getSimulationTime();
		setNextClockEvent();
	}

	/**
	 * Stops the clock, keeping its value, and drops the scheduled edge.
	 */
	protected void stopClock() {
		clockEnabled = false;
		nextClockEvent = null;
		removeEvents(InternalClockEvent.class);
	}

	/**
	 * Schedules the next clock edge: the clock is high for half the period and low for the rest.
	 */
	public void setNextClockEvent() {
		nextClockEvent = new InternalClockEvent(this, isClockUp() ? clockPeriod / 2 : clockPeriod - clockPeriod / 2);
		addEvent(nextClockEvent);
	}

	/**
	 * Called by a clock edge event. If it is the scheduled edge, the clock value changes and the
	 * next edge is scheduled, unless {@link #clockHasChanged(int)} stopped or restarted the clock.
	 *
	 * @param event
	 *            The edge event being executed.
	 */
	public void clockEventHasArrived(final InternalClockEvent event) {
		if (event == nextClockEvent) {
			changeClockValueNow(isClockUp() ? 0 : 1);
			if (!isClockUp()) {
				cycles++;
				cycleStartTime = applicationController.getSimulationTime();
			}
			if (event == nextClockEvent) {
				setNextClockEvent();
			}
		}
	}

	/**
	 * Sets the clock value and calls {@link #clockHasChanged(int)}. An exception it throws is shown
	 * as a simulation message. A real-time clock changes on threads other than the simulation's,
	 * sooner than the engine may pass a value on, so each of its changes is an event of a later
	 * simulation time than the one before: the circuit settles on every value.
	 *
	 * @param value
	 *            The new clock value, 0 or 1.
	 */
	public void changeClockValueNow(final int value) {
		clockValue = value;
		if (getClockPeriodUnits() == ClockPeriodUnitsTypes.REAL_TIME_UNITS) {
			long now = applicationController.getSimulationTime();
			realTimeChangeTime = Math.max(now, realTimeChangeTime + 1);
			addEvent(new SimulationEvent(this, realTimeChangeTime - now) {
				@Override
				public void execute() {
					passOnClockValue(value);
				}
			});
		} else {
			passOnClockValue(value);
		}
	}

	private void passOnClockValue(final int value) {
		try {
			clockHasChanged(value);
		} catch (SException exception) {
			applicationController.getApplicationGui().printSimulationMessage(
					"Exception in the clock of module " + getName() + ": " + exception.toString());
		}
	}

	/**
	 * Denotes whether the clock is high.
	 *
	 * @return true if the clock value is 1.
	 */
	public boolean isClockUp() {
		return clockValue == 1;
	}

	/**
	 * Called at each clock edge with the new clock value.
	 *
	 * @param newClockValue
	 *            The new clock value, 0 or 1.
	 * @throws SException
	 *             If the module fails at this edge.
	 */
	public abstract void clockHasChanged(int newClockValue) throws SException;

	/**
	 * Returns the time elapsed in the current clock cycle.
	 *
	 * @return the elapsed time, in the units of the period.
	 */
	public long getElapsedTime() {
		return Math.min(clockPeriod, applicationController.getSimulationTime() - cycleStartTime);
	}

	/**
	 * @return the smallest period allowed.
	 */
	public int getMinimumPeriod() {
		return MIN_CLOCK_PERIOD;
	}

	/**
	 * @return the period used when none is given.
	 */
	public int getDefaultPeriod() {
		return DEFAULT_CLOCK_PERIOD;
	}

	/**
	 * @return the units of the clock period.
	 */
	public ClockPeriodUnitsTypes getClockPeriodUnits() {
		return ClockPeriodUnitsTypes.SIMULATION_TIME_UNITS;
	}

	/**
	 * @return the clock period.
	 */
	public int getClockPeriod() {
		return clockPeriod;
	}

	/**
	 * Sets the clock period, used by the edges scheduled from now on. A real change marks the
	 * circuit as changed.
	 *
	 * @param period
	 *            The new clock period.
	 */
	public void setClockPeriod(final int period) {
		if (period != clockPeriod) {
			clockPeriod = period;
			applicationController.markCircuitChanged();
		}
	}

	/**
	 * @return the number of completed clock cycles.
	 */
	public long getCycles() {
		return cycles;
	}

}
