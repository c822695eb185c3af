package exceptions;

/**
 * Instruction fetch in a system page from user protection level.
 */
public class CodeProtectionException extends SException {
}
