package exceptions;

/**
 * Thrown by a processor instruction that divides by zero.
 */
public class Div0Exception extends SException {
}
