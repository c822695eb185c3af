package exceptions;

/**
 * Thrown by a processor that writes over an instruction of the loaded program.
 */
public class WriteCodeException extends SException {
}
