package exceptions;

/**
 * Error found while reading a JSON file (circuit, configuration, compiled program, memory data).
 * The message shown to the user starts with the line of the file where the error was found.
 */
public class SJsonParserException extends SException {

	public SJsonParserException(int line, String message) {
		super("Line " + line + ": " + message);
	}

	public SJsonParserException(int line, String message, Throwable cause) {
		super("Line " + line + ": " + message + (cause == null ? "" : " Cause: " + cause), cause);
	}
}
