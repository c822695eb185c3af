package events;

import core.ModuleWithInternalClock;

/**
 * The next edge of the internal clock of a module.
 */
public class InternalClockEvent extends SimulationEvent {

	/**
	 * Constructs the clock edge event.
	 *
	 * @param target
	 *            The module whose clock changes.
	 * @param delay
	 *            The time until the edge.
	 */
	public InternalClockEvent(final ModuleWithInternalClock target, final long delay) {
		super(target, delay);
	}

	/**
	 * The module ignores this event unless it is its scheduled edge, so a superseded edge does
	 * nothing.
	 */
	@Override
	public void execute() {
		((ModuleWithInternalClock) getTarget()).clockEventHasArrived(this);
	}

}
