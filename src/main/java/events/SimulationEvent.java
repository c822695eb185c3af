package events;

import core.AbstractGui;
import core.Element;

/**
 * This class represents a general event that can be executed in the simulation.
 * <p>
 * Each event has a target element, an execution time and a unique ID. Events are ordered by
 * execution time and, when equal, by their ID.
 */
public abstract class SimulationEvent implements Comparable<SimulationEvent> {

	/**
	 * The element to which this event belongs.
	 */

	private Element eventTarget;

	/**
	 * The execution time of the event: the simulation time at creation plus the delay.
	 */
	protected long executionTime;

	/**
	 * Serves for ordering two events which have the same execution time.
	 */
	protected long simulationEventID;

	/**
	 * Constructs a general event with the target element and the delay parameters. It collects the
	 * current simulation time, and the application controller provides a new ID. If the execution
	 * time would exceed the maximum simulation time, an error is shown and the application exits.
	 *
	 * @param target
	 *            The element of the event.
	 * @param delay
	 *            The delay to be added to the current simulation time, to know the execution
	 *            time.
	 */
	public SimulationEvent(final Element target, final long delay) {
		this.eventTarget = target;
		this.executionTime = Element.getApplicationController().getSimulationTime();
		// Checked in this form so that the sum is never computed and cannot overflow; for example
		// a time of Long.MAX_VALUE - 5 with a delay of 10 is caught here. A negative delay is not
		// checked.
		if (this.executionTime > Long.MAX_VALUE - delay) {
			AbstractGui.showErrorMessageWithBeep("Maximum simulation time exceeded!", "Fatal error");
			// After exitApp the ID below is still assigned, and executionTime stays at the current
			// simulation time.
			Element.getApplicationController().getApplicationGui().exitApp();
		} else {
			this.executionTime += delay;
		}
		// IDs are taken in creation order, so events with equal times run in the order they were
		// created.
		this.simulationEventID = Element.getApplicationController().getNewSimulationEventID();
	}

	/**
	 * Returns the element the event affects.
	 * 
	 * @return The element related to this event.
	 */
	public Element getTarget() {
		return eventTarget;
	}

	/**
	 * The ID is used to order events with equal execution times.
	 *
	 * @return The simulation event ID.
	 */
	public long getSimulationEventID() {
		return simulationEventID;
	}

	/**
	 * Returns the field {@link #executionTime}.
	 *
	 * @return the time of the scheduled event execution.
	 */
	public long getExecutionTime() {
		return executionTime;
	}

	/**
	 * Executes the event
	 */
	public abstract void execute();

	/**
	 * Compares two events by the execution time and the event ID if the execution times are equal.
	 * 
	 * <dl>
	 * <dt>returns</dt>
	 * <dd>-1 if event it is executed before the other event.</dd>
	 * <dd>1 if event it is executed after the other event.</dd>
	 * <dd>0 if execution times and event IDs are equal.</dd>
	 * </dl>
	 *
	 * @param event
	 *            the compared event.
	 * @return as defined in the specification.
	 */

	@Override
	public final int compareTo(final SimulationEvent event) {
		// Explicit comparisons are used, not subtraction, because the difference of two long
		// values can overflow and give the wrong sign.
		if (executionTime < event.executionTime) {
			return -1;
		}
		if (executionTime > event.executionTime) {
			return 1;
		}

		if (simulationEventID < event.simulationEventID) {
			return -1;
		}
		if (simulationEventID > event.simulationEventID) {
			return 1;
		}

		// Zero is returned only when both the time and the ID match, which does not happen for
		// distinct events while IDs stay unique, so sorted event collections keep every event.
		return 0;
	}

	/**
	 * Returns the simple name of the event class.
	 *
	 * @return the name of this class.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

}
