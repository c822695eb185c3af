package exceptions;

/**
 * Data write to a read-only page.
 */
public class ReadOnlyException extends SException {
}
