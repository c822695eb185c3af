package exceptions;

/**
 * Data access to a system page from user protection level.
 */
public class DataProtectionException extends SException {
}
