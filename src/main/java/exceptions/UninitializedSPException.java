package exceptions;

/**
 * Thrown by a processor that uses the stack before the SP register is initialized.
 */
public class UninitializedSPException extends SException {
}
