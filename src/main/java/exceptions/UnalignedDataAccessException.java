package exceptions;

/**
 * Thrown by a processor on a 16-bit data access at an odd address.
 */
public class UnalignedDataAccessException extends SException {
}
