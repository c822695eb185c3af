package exceptions;

/**
 * Thrown by a processor when a data access reaches an address with a data breakpoint.
 */
public class DataBreakpointException extends SException {
}
