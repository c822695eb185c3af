package exceptions;

/**
 * Thrown by a processor that fetches an instruction from an address holding no instruction.
 */
public class FetchException extends SException {
}
