package exceptions;

/**
 * Base class of the checked exceptions of the simulator. The simulation methods of the elements
 * (update, clock changes, instruction execution) declare it, so a caller can handle any simulator
 * exception in one catch block.
 */
public class SException extends Exception {

	/**
	 * The processor exceptions declare no constructors, so they use this form and carry no
	 * message.
	 */
	public SException() {
		super();
	}

	public SException(String message) {
		super(message);
	}

	public SException(String message, Throwable cause) {
		super(message, cause);
	}
}
