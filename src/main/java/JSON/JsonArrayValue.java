package JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonToken;

import exceptions.SJsonParserException;

/**
 * A JSON array, read whole, with indexed access to its items.
 */
public class JsonArrayValue extends JsonParserValue {

	private final List<JsonParserValue> items = new ArrayList<>();

	/**
	 * Reads the items up to the ']'; the '[' has already been read at the given line.
	 */
	JsonArrayValue(SJsonParser parser, int line) throws IOException, SJsonParserException {
		super(line);
		// The loop ends only at the ']'. An end of file or malformed text makes nextToken throw,
		// so a cut-off array never returns, and nested values are read whole by readValue.
		for (JsonToken token = parser.nextToken(); token != JsonToken.END_ARRAY; token = parser.nextToken())
			items.add(parser.readValue(token));
	}

	public int getSize() {
		return items.size();
	}

	public JsonObjectValue getObjectItemValue(int index) throws SJsonParserException {
		// An index out of range throws the list's IndexOutOfBoundsException, not an
		// SJsonParserException. A JSON null item gives null.
		return items.get(index).getContent(JsonObjectValue.class, "The array item " + index, "an object");
	}

	public String getStringItemValue(int index) throws SJsonParserException {
		return items.get(index).getContent(String.class, "The array item " + index, "a string");
	}
}
