package pins;

/**
 * Action run by an input pin each time the value it reads from its connection changes, after the
 * new value has been stored in the pin.
 */
@FunctionalInterface
public interface PinChangeInConnectionAction {

    /**
     * This runs after the module is marked modified, and also when only the high impedance state
     * changes.
     */
    void execute(Pin pin);
}
