/*
 * Checks SJsonParser and JsonObjectValue against files written by Jackson's pretty printer into a
 * temporary folder. writeFile wraps whatever a test writes in one root object. lineOf finds where
 * a piece of text landed in that layout, so the tests can check that each error message starts
 * with "Line N:" for the right N. The other tests override the readNextFieldValue hook. One uses
 * it to stream nested fields by hand, reading fields parsed earlier as it goes. The other uses it
 * to stop parsing part way with abortParsing.
 */
package JSON;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

/**
 * Reads files written with Jackson's default pretty printer, as the simulator writes them.
 */
class SJsonParserTest {

	/**
	 * Unlike Consumer, this lets a writer lambda throw the IOException that JsonGenerator calls
	 * declare.
	 */
	private interface Writer {
		void write(JsonGenerator jGen) throws IOException;
	}

	/**
	 * JUnit makes a new folder for each test, so each test writes its own test.json.
	 */
	@TempDir
	Path folder;

	private File writeFile(Writer writer) throws IOException {
		File file = folder.resolve("test.json").toFile();
		// Closing the generator at the end of the try flushes the pretty-printed text to the file
		// before it is returned.
		try (JsonGenerator jGen = new JsonFactory().createGenerator(file, JsonEncoding.UTF8)) {
			jGen.useDefaultPrettyPrinter();
			jGen.writeStartObject();
			writer.write(jGen);
			jGen.writeEndObject();
		}
		return file;
	}

	/**
	 * Returns the 1-based number of the first line containing text, or -1 if none does.
	 */
	private static int lineOf(File file, String text) throws IOException {
		List<String> lines = Files.readAllLines(file.toPath());
		for (int i = 0; i < lines.size(); i++)
			if (lines.get(i).contains(text))
				return i + 1;
		return -1;
	}

	@Test
	void missingOrMistypedFieldsAndBadTokensReportTheirLine() throws Exception {
		File file = writeFile(jGen -> {
			jGen.writeStringField("name", "and1");
			jGen.writeFieldName("window");
			jGen.writeStartObject();
			jGen.writeNumberField("width", 640);
			jGen.writeEndObject();
		});
		SJsonParser parser = new SJsonParser(file);
		JsonObjectValue circuit = new JsonObjectValue(parser);
		parser.close();

		JsonObjectValue window = circuit.getObjectFieldValue("window");
		// The pretty printer puts "window" and its opening brace on one line, and the
		// missing-field error names that line.
		SJsonParserException missing = assertThrows(SJsonParserException.class, () -> window.getIntFieldValue("height"));
		assertTrue(missing.getMessage().startsWith("Line " + lineOf(file, "\"window\"") + ":"), missing.getMessage());
		assertTrue(missing.getMessage().contains("\"height\""));
		// The default covers only a missing field: "name" is present but holds a string, so this
		// still throws.
		SJsonParserException mistyped = assertThrows(SJsonParserException.class, () -> circuit.getIntFieldValue("name", 0));
		assertTrue(mistyped.getMessage().startsWith("Line " + lineOf(file, "\"name\"") + ":"), mistyped.getMessage());

		SJsonParser streamParser = new SJsonParser(file);
		// After the root header the next token is the field name "name", not a string value, so
		// the read below fails on that line.
		streamParser.consumeObjectHeader(true);
		SJsonParserException wrongToken = assertThrows(SJsonParserException.class, streamParser::readStringValue);
		assertTrue(wrongToken.getMessage().startsWith("Line " + lineOf(file, "\"name\"") + ":"), wrongToken.getMessage());
		streamParser.close();
	}

	// A memory data file and a symbol table, read as SimGuiMemory and CompiledProgram read them
	private File writeStreamedFile() throws IOException {
		// The file holds addressNBits 5, two memory rows named "0" and "10" holding "1" and "11",
		// a symbol LOOP with 12 and "LABEL", and then encoding.
		return writeFile(jGen -> {
			jGen.writeNumberField("addressNBits", 5);
			jGen.writeFieldName("memoryContents");
			jGen.writeStartObject();
			for (int address = 0; address < 32; address += 16) {
				jGen.writeFieldName(Integer.toHexString(address));
				jGen.writeStartArray();
				jGen.writeString(Integer.toHexString(address + 1));
				jGen.writeEndArray();
			}
			jGen.writeEndObject();
			jGen.writeFieldName("symbols");
			jGen.writeStartObject();
			jGen.writeFieldName("LOOP");
			jGen.writeStartArray();
			jGen.writeNumber(12);
			jGen.writeString("LABEL");
			jGen.writeEndArray();
			jGen.writeEndObject();
			jGen.writeStringField("encoding", "UTF-8");
		});
	}

	@Test
	void overriddenHookStreamsFieldsAndUsesFieldsReadBefore() throws Exception {
		List<String> read = new ArrayList<>();
		SJsonParser parser = new SJsonParser(writeStreamedFile());
		JsonObjectValue program = new JsonObjectValue(parser) {
			@Override
			public JsonParserValue readNextFieldValue(String fieldName, SJsonParser jParser) throws IOException, SJsonParserException {
				if (fieldName.equals("memoryContents")) {
					// addressNBits comes before memoryContents, so it is already stored: (1 << 5)
					// - 1 = 31, and the loop reads the rows at 0 and 16.
					int highestAddress = (1 << getIntFieldValue("addressNBits")) - 1;
					jParser.consumeObjectHeader(true);
					for (int address = 0; address < highestAddress; address += 16) {
						jParser.consumeArrayHeader(Integer.toHexString(address));
						read.add(jParser.readStringValue());
						jParser.consumeArrayTail();
					}
					jParser.consumeObjectTail();
					// The hook has moved the parser past the whole field itself, and the
					// assertions below show that the field then reads as absent.
					return null;
				}
				if (fieldName.equals("symbols")) {
					jParser.consumeObjectHeader(true);
					read.add(jParser.readNextFieldName());
					jParser.consumeArrayHeader(true);
					read.add(jParser.readIntValue() + " " + jParser.readStringValue());
					jParser.consumeArrayTail();
					jParser.consumeObjectTail();
					return null;
				}
				// Other fields, here addressNBits and encoding, are read and stored in the usual
				// way.
				return super.readNextFieldValue(fieldName, jParser);
			}
		};
		parser.close();

		assertEquals(List.of("1", "11", "LOOP", "12 LABEL"), read);
		assertNull(program.getObjectFieldValue("memoryContents", null));
		assertEquals("UTF-8", program.getStringFieldValue("encoding"));
	}

	@Test
	void abortParsingStopsTheObjectWithoutErrorAndWrongRowNameFails() throws Exception {
		File file = writeStreamedFile();
		SJsonParser parser = new SJsonParser(file);
		JsonObjectValue aborted = new JsonObjectValue(parser) {
			@Override
			public JsonParserValue readNextFieldValue(String fieldName, SJsonParser jParser) throws IOException, SJsonParserException {
				if (fieldName.equals("memoryContents")) {
					// No exception follows even though tokens are left unread. Fields read before
					// the abort are kept, and later ones, such as encoding, stay absent.
					abortParsing();
					return null;
				}
				return super.readNextFieldValue(fieldName, jParser);
			}
		};
		parser.close();
		assertEquals(5, aborted.getIntFieldValue("addressNBits"));
		assertEquals("none", aborted.getStringFieldValue("encoding", "none"));

		SJsonParser rowParser = new SJsonParser(file);
		rowParser.consumeObjectHeader(true);
		rowParser.readNextFieldName();
		rowParser.readIntValue();
		// Only the header of memoryContents is consumed. Its first row is named "0", so asking for
		// "10" fails on the line of "0".
		rowParser.consumeObjectHeader(false);
		SJsonParserException wrongRow = assertThrows(SJsonParserException.class, () -> rowParser.consumeArrayHeader("10"));
		assertTrue(wrongRow.getMessage().startsWith("Line " + lineOf(file, "\"0\"") + ":"), wrongRow.getMessage());
		rowParser.close();
	}
}
