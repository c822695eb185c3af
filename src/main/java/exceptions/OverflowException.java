package exceptions;

/**
 * Thrown by a processor instruction whose result has an overflow.
 */
public class OverflowException extends SException {
}
