package exceptions;

/**
 * Page fault in a data access.
 */
public class DataPageFaultException extends SException {
}
