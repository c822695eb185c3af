package exceptions;

/**
 * Thrown by a processor that serves an interrupt before the BTE register (base of the exception table) is initialized.
 */
public class UninitializedBTEException extends SException {
}
