package exceptions;

/**
 * Thrown by a processor that accesses a stack word outside the declared stack area.
 */
public class StackProtectionException extends SException {
}
