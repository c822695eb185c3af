package JSON;

import java.io.File;
import java.io.IOException;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.exc.StreamReadException;

import exceptions.SJsonParserException;

/**
 * Streaming reader of the JSON files written by the simulator. The tokens are read by a Jackson
 * parser, which keeps track of the line numbers used in the error messages.
 * <p>
 * A whole object is read with a {@link JsonObjectValue}; the consume and read methods of this class
 * let a {@link JsonObjectValue#readNextFieldValue} override read a long value piece by piece,
 * without keeping it in memory.
 */
public class SJsonParser {

	private final JsonParser jsonParser;

	public SJsonParser(File file) throws IOException, SJsonParserException {
		// The Jackson parser opens the file itself, and close must be called to release it.
		jsonParser = new JsonFactory().createParser(file);
	}

	public void close() throws IOException {
		jsonParser.close();
	}

	/**
	 * @return the line of the last token read
	 */
	public int getLineNumber() {
		// This is the start of the token just read, not where reading stopped.
		return jsonParser.currentTokenLocation().getLineNr();
	}

	/**
	 * Reads the '{' that opens an object.
	 * @param fieldNameConsumed false when the field name before the object must be read first
	 */
	public void consumeObjectHeader(boolean fieldNameConsumed) throws IOException, SJsonParserException {
		if (!fieldNameConsumed)
			readNextFieldName();
		checkToken(nextToken(), JsonToken.START_OBJECT, "'{'");
	}

	public void consumeObjectTail() throws IOException, SJsonParserException {
		checkToken(nextToken(), JsonToken.END_OBJECT, "'}'");
	}

	/**
	 * Reads the '[' that opens an array.
	 * @param fieldNameConsumed false when the field name before the array must be read first
	 */
	public void consumeArrayHeader(boolean fieldNameConsumed) throws IOException, SJsonParserException {
		if (!fieldNameConsumed)
			readNextFieldName();
		checkToken(nextToken(), JsonToken.START_ARRAY, "'['");
	}

	/**
	 * Reads a field name, which must be the given one, and the '[' of the array that follows it.
	 */
	public void consumeArrayHeader(String fieldName) throws IOException, SJsonParserException {
		String readFieldName = readNextFieldName();
		// The names are compared exactly, case included.
		if (!readFieldName.equals(fieldName))
			throw new SJsonParserException(getLineNumber(), "Expected the field \"" + fieldName + "\" but found \"" + readFieldName + "\".");
		checkToken(nextToken(), JsonToken.START_ARRAY, "'['");
	}

	public void consumeArrayTail() throws IOException, SJsonParserException {
		checkToken(nextToken(), JsonToken.END_ARRAY, "']'");
	}

	public String readNextFieldName() throws IOException, SJsonParserException {
		checkToken(nextToken(), JsonToken.FIELD_NAME, "a field name");
		return jsonParser.currentName();
	}

	public String readStringValue() throws IOException, SJsonParserException {
		checkToken(nextToken(), JsonToken.VALUE_STRING, "a string");
		return jsonParser.getText();
	}

	public int readIntValue() throws IOException, SJsonParserException {
		checkToken(nextToken(), JsonToken.VALUE_NUMBER_INT, "an integer");
		return jsonParser.getIntValue();
	}

	/**
	 * Reads the next token. Malformed text and the end of the file are reported with their line.
	 */
	JsonToken nextToken() throws IOException, SJsonParserException {
		JsonToken token;
		try {
			token = jsonParser.nextToken();
		} catch (StreamReadException exception) {
			// Jackson's syntax errors are rethrown with their line and with the message that has
			// no location text appended.
			throw new SJsonParserException(exception.getLocation().getLineNr(), exception.getOriginalMessage());
		}
		// Jackson returns null at the end of input. Every caller needs another token, so an early
		// end is an error.
		if (token == null)
			throw new SJsonParserException(getLineNumber(), "Unexpected end of file.");
		return token;
	}

	/**
	 * Checks that the token read is the expected one.
	 * @return the line of the token
	 */
	int checkToken(JsonToken token, JsonToken expectedToken, String expectedDescription) throws IOException, SJsonParserException {
		if (token != expectedToken)
			throw new SJsonParserException(getLineNumber(), "Expected " + expectedDescription + " but found \"" + jsonParser.getText() + "\".");
		// The line is read after the match, from the matched token. The object and array
		// constructors take it as their start line.
		return getLineNumber();
	}

	/**
	 * Reads an object field name, or the '}' that ends the object.
	 * @return the field name, or null at the end of the object
	 */
	String readFieldNameOrObjectEnd() throws IOException, SJsonParserException {
		JsonToken token = nextToken();
		if (token == JsonToken.END_OBJECT)
			return null;
		checkToken(token, JsonToken.FIELD_NAME, "a field name or '}'");
		return jsonParser.currentName();
	}

	/**
	 * Reads the whole value that starts with the given token, already read.
	 */
	JsonParserValue readValue(JsonToken token) throws IOException, SJsonParserException {
		// The line is taken before any nested value is read, so it is the line of the value's
		// first token.
		int line = getLineNumber();
		return switch (token) {
			case START_OBJECT -> new JsonObjectValue(this, line);
			case START_ARRAY -> new JsonArrayValue(this, line);
			case VALUE_STRING -> new JsonScalarValue(line, jsonParser.getText());
			// Numbers keep the Number type Jackson gives them, which the typed getters then check.
			case VALUE_NUMBER_INT, VALUE_NUMBER_FLOAT -> new JsonScalarValue(line, jsonParser.getNumberValue());
			case VALUE_TRUE, VALUE_FALSE -> new JsonScalarValue(line, token == JsonToken.VALUE_TRUE);
			case VALUE_NULL -> new JsonScalarValue(line, null);
			// Reached when a field name or a closing bracket stands where a value is needed.
			default -> throw new SJsonParserException(line, "Expected a value but found \"" + jsonParser.getText() + "\".");
		};
	}
}
