package JSON;

/**
 * A string, number, boolean or null value.
 */
class JsonScalarValue extends JsonParserValue {

	/**
	 * Holds a String, a Number, a Boolean or null, as set by SJsonParser.readValue.
	 */
	private final Object content;

	JsonScalarValue(int line, Object content) {
		super(line);
		this.content = content;
	}

	@Override
	Object getContent() {
		return content;
	}
}
