package exceptions;

/**
 * Thrown by a processor that fetches an instruction at an odd address.
 */
public class UnalignedFetchException extends SException {
}
