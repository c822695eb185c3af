package exceptions;

/**
 * Error inside the simulator itself, not caused by the user's data (for example, a module class
 * that cannot be created by its name).
 */
public class SInternalException extends SException {

	/**
	 * There is only a message form, with no cause and no empty constructor.
	 */
	public SInternalException(String message) {
		super(message);
	}
}
