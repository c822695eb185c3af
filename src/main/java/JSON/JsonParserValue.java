package JSON;

import exceptions.SJsonParserException;

/**
 * A value read by the JSON parser: an object, an array, or (internally) a string, number,
 * boolean or null. It keeps the line of the file where it starts.
 */
public abstract class JsonParserValue {

	private final int line;

	JsonParserValue(int line) {
		this.line = line;
	}

	public int getLine() {
		return line;
	}

	/**
	 * @return what the value holds: the value itself for objects and arrays
	 */
	Object getContent() {
		// Objects and arrays are their own content, so asking for JsonObjectValue.class returns
		// the value itself.
		return this;
	}

	/**
	 * Returns the content of this value as the given type. A null is accepted for strings,
	 * objects and arrays.
	 * @param valueName name of the value in the error message
	 * @param typeDescription name of the type in the error message
	 */
	<T> T getContent(Class<T> type, String valueName, String typeDescription) throws SJsonParserException {
		Object content = getContent();
		// A null content passes for String and any JsonParserValue type, so those getters may
		// return null. Integer, Boolean and Number reject null with the error.
		if (type.isInstance(content) || (content == null && (type == String.class || JsonParserValue.class.isAssignableFrom(type))))
			return type.cast(content);
		// The error carries the line where the value starts.
		throw new SJsonParserException(line, valueName + " is not " + typeDescription + ".");
	}
}
