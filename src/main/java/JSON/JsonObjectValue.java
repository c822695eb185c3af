package JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.core.JsonToken;

import exceptions.SJsonParserException;

/**
 * A JSON object. The constructor reads the whole object, calling {@link #readNextFieldValue} for
 * each field in file order, and keeps the values it returns for the getters.
 * <p>
 * A subclass can override {@link #readNextFieldValue} to read a field itself with the
 * {@link SJsonParser} methods and return null so that nothing is kept. The override runs inside
 * the constructor and may use the getters on the fields read before, or call
 * {@link #abortParsing()} to stop reading the object.
 */
public class JsonObjectValue extends JsonParserValue {

	/**
	 * A repeated field name keeps the last value read, because put replaces it. Fields for which
	 * readNextFieldValue returned null are absent, so the getters report them as missing.
	 */
	private final Map<String, JsonParserValue> fieldValues = new HashMap<>();

	/**
	 * This flag is checked before each field name is read, so an abort takes effect after the
	 * current field and the '}' is left unread.
	 */
	private boolean parsingAborted;

	/**
	 * Reads an object, from its '{' to its '}'.
	 */
	public JsonObjectValue(SJsonParser parser) throws IOException, SJsonParserException {
		this(parser, parser.checkToken(parser.nextToken(), JsonToken.START_OBJECT, "'{'"));
	}

	/**
	 * Reads the fields up to the '}'; the '{' has already been read at the given line.
	 */
	JsonObjectValue(SJsonParser parser, int line) throws IOException, SJsonParserException {
		super(line);
		String fieldName;
		while (!parsingAborted && (fieldName = parser.readFieldNameOrObjectEnd()) != null) {
			// This call is made from this constructor, so the fields of a subclass are not yet
			// initialised when its override runs.
			JsonParserValue value = readNextFieldValue(fieldName, parser);
			if (value != null)
				fieldValues.put(fieldName, value);
		}
	}

	/**
	 * Reads the value of a field whose name has just been read.
	 * @return the value to keep for the getters, or null to keep nothing
	 */
	public JsonParserValue readNextFieldValue(String fieldName, SJsonParser parser) throws IOException, SJsonParserException {
		// By default the value is read whole, nested objects and arrays included.
		return parser.readValue(parser.nextToken());
	}

	/**
	 * Stops reading the object after the current field, without an error. The rest of the
	 * file is left unread.
	 */
	public void abortParsing() {
		parsingAborted = true;
	}

	public String getStringFieldValue(String fieldName) throws SJsonParserException {
		return getFieldValue(fieldName).getContent(String.class, "The field \"" + fieldName + "\"", "a string");
	}

	public String getStringFieldValue(String fieldName, String defaultValue) throws SJsonParserException {
		// The default is used only when the field is absent. A field that is present with the
		// wrong type still throws, and a JSON null gives null, not the default.
		return fieldValues.containsKey(fieldName) ? getStringFieldValue(fieldName) : defaultValue;
	}

	public int getIntFieldValue(String fieldName) throws SJsonParserException {
		// A float such as 3.5 is not an Integer and is reported as not an integer. A JSON null is
		// rejected too, so null is never unboxed.
		return getFieldValue(fieldName).getContent(Integer.class, "The field \"" + fieldName + "\"", "an integer");
	}

	public int getIntFieldValue(String fieldName, int defaultValue) throws SJsonParserException {
		return fieldValues.containsKey(fieldName) ? getIntFieldValue(fieldName) : defaultValue;
	}

	public boolean getBooleanFieldValue(String fieldName, boolean defaultValue) throws SJsonParserException {
		return fieldValues.containsKey(fieldName) ?
			getFieldValue(fieldName).getContent(Boolean.class, "The field \"" + fieldName + "\"", "a boolean") : defaultValue;
	}

	public float getFloatFieldValue(String fieldName, float defaultValue) throws SJsonParserException {
		return fieldValues.containsKey(fieldName) ?
			getFieldValue(fieldName).getContent(Number.class, "The field \"" + fieldName + "\"", "a number").floatValue() : defaultValue;
	}

	public JsonObjectValue getObjectFieldValue(String fieldName) throws SJsonParserException {
		return getFieldValue(fieldName).getContent(JsonObjectValue.class, "The field \"" + fieldName + "\"", "an object");
	}

	public JsonObjectValue getObjectFieldValue(String fieldName, JsonObjectValue defaultValue) throws SJsonParserException {
		return fieldValues.containsKey(fieldName) ? getObjectFieldValue(fieldName) : defaultValue;
	}

	public JsonArrayValue getArrayFieldValue(String fieldName) throws SJsonParserException {
		return getFieldValue(fieldName).getContent(JsonArrayValue.class, "The field \"" + fieldName + "\"", "an array");
	}

	public JsonArrayValue getArrayFieldValue(String fieldName, JsonArrayValue defaultValue) throws SJsonParserException {
		return fieldValues.containsKey(fieldName) ? getArrayFieldValue(fieldName) : defaultValue;
	}

	/**
	 * @return the value of a field that must be present
	 */
	private JsonParserValue getFieldValue(String fieldName) throws SJsonParserException {
		JsonParserValue value = fieldValues.get(fieldName);
		// A field whose JSON value is null is kept as a scalar holding null. Only absent fields,
		// or fields not kept, reach this error.
		if (value == null)
			throw new SJsonParserException(getLine(), "The object has no field \"" + fieldName + "\".");
		return value;
	}
}
