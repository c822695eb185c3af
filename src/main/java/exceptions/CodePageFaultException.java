package exceptions;

/**
 * Page fault in an instruction fetch.
 */
public class CodePageFaultException extends SException {
}
