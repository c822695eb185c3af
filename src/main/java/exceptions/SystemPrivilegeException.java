package exceptions;

/**
 * Thrown by a processor that uses a system-level instruction or register from user protection level.
 */
public class SystemPrivilegeException extends SException {
}
