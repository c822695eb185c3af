package events;

import java.util.function.Supplier;

import pins.Pin;

/**
 * Sets the value driven by a pin when the delay given by the module has elapsed.
 */
public class SetPinValueEvent extends SimulationEvent {

	/**
	 * The value to drive, or {@link Pin#HIGH_IMPEDANCE}.
	 */
	private final int value;

	/**
	 * The condition that must still hold when the event is executed; null if there is none.
	 */
	private final Supplier<Boolean> condition;

	/**
	 * Constructs the event.
	 *
	 * @param pin
	 *            The pin whose value is set.
	 * @param delay
	 *            The time until the value is set.
	 * @param value
	 *            The value to drive.
	 * @param condition
	 *            The condition checked at execution, or null.
	 */
	public SetPinValueEvent(final Pin pin, final long delay, final int value, final Supplier<Boolean> condition) {
		super(pin, delay);
		this.value = value;
		this.condition = condition;
	}

	@Override
	public void execute() {
		// The condition is read when the event runs, not when it is scheduled, so a change during
		// the delay can cancel the value. A null condition always drives the value.
		if (condition == null || condition.get()) {
			((Pin) getTarget()).setPinValueNow(value);
		}
	}

}
