package exceptions;

/**
 * Thrown by a processor that decodes an invalid operation code.
 */
public class InvalidOpcodeException extends SException {
}
