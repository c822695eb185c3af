package compiler;

import JSON.JsonObjectValue;
import JSON.JsonParserValue;
import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;
import core.ApplicationController;
import core.Element;
import core.Globals;
import core.ModuleProcessor;

import exceptions.SJsonParserException;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * CompiledProgram represents a compiled assembly program that is stored in
 * or loaded from a JSON file.
 */
public class CompiledProgram {
	
//	Auxiliary constants to save and load the compiled program to a JSON file
	
	private static final String FIELD_COMMENT = "comment";
	
	/**
	 * Written as a free-text field so a reader of the saved file can tell what it holds; it is not
	 * read back.
	 */
	private static final String COMMENT = "This is a JSON file describing the contents of "
		+ "an assembly program, previously compiled by a processor in the SEPE (Simulador Especial "
		+ "Para Ensino), a computer architecture simulator.";

	private static final String FIELD_PROCESSOR_ARCHITECTURE_NAME = "processorArchitectureName";
	private static final String FIELD_PROCESSOR_ARCHITECTURE_N_BITS = "processorArchitectureNBits";
	
	private static final String FIELD_N_SYMBOLS_DEFINITION = "nSymbolsDefinition";
	private static final String FIELD_SYMBOLS_DEFINITION = "symbolsDefinition";
	
	private static final String FIELD_N_STRING_LITERALS_DEFINITION = "nStringLiteralsDefinition";
	private static final String FIELD_STRING_LITERALS_DEFINITION = "stringLiteralsDefinition";

	private static final String FIELD_N_PROGRAM_BLOCKS = "nProgramBlocks";
	private static final String FIELD_PROGRAM_BLOCKS = "programBlocks";
	
	private static final String FIELD_N_LINES_SOURCE_TEXT = "nLinesSourceText";
	private static final String FIELD_SOURCE_TEXT_LINES = "sourceText";
	private static final String FIELD_SOURCE_TEXT_ENCODING = "sourceTextEnconding";
	
	private static final String FIELD_SOURCE_LANGUAGE = "sourceLanguage";
	
	/**
	 * Growth steps used when the symbol and literal arrays fill up; each grow adds this many slots
	 * rather than doubling.
	 */
	private static final int SYMBOL_ARRAYS_SIZE_GROWTH_STEP = 50;
	private static final int STRING_LITERALS_ARRAY_SIZE_GROWTH_STEP = 10;
	
	public static final String UTF_8_CHARSET = "UTF-8";
	
	private static final String WINDOWS_1252_CHARSET = "windows-1252";
	private static final String ISO_8859_1_CHARSET = "ISO-8859-1";
	
	/**
	 * Tried first, in this order, when the processor's default encoding fails to read the source.
	 */
	private static final String[] MOST_COMMON_CHARSETS = new String[] { UTF_8_CHARSET, WINDOWS_1252_CHARSET, ISO_8859_1_CHARSET };
	
	public static final int EQU_INDEX = 0;
	public static final int LABEL_SYMBOL_INDEX = 1;
	/**
	 * Shares index 1 with LABEL_SYMBOL_INDEX, so the index alone does not tell these two types
	 * apart.
	 */
	public static final int EXPRESSION_SYMBOL_INDEX = 1;
	
	public static final String EQU_NAME = "EQU";
	public static final String LABEL_SYMBOL_NAME = "LABEL";
	public static final String EXPRESSION_SYMBOL_NAME = "EXPR";

//	Data fields
	
	protected int nSymbols; // Symbols are identifiers associated with constant values or memory addresses
	protected String[] symbolNamesArray;
	protected int[] symbolValuesArray;
	protected ProgramSymbolTypes[] symbolTypesArray;
	
	protected int nStringLiterals;
	protected String[] stringLiteralsArray;
	
	protected TreeSet<ProgramBlock> programBlocksSet;
	
	protected int nLinesSourceText; // Number of lines of the program source text file
	protected String[] sourceTextLinesArray; // The program source text lines
	protected String sourceTextEncoding;
	
	protected ICompiler.SourceLanguages sourceLanguage;
	
	protected String sourceFileName; // The main program source file name
	
	protected ModuleProcessor targetProcessor;
	protected boolean processorCompatibilityVerified;
	
	protected ProgramBlock currentBlock; // The last program block created or loaded from a JSON file
	
	protected int numberOfCLines; // The number of C source lines that have been successfully compiled 
	protected int mainFunctionAddress;
	protected int lastCLINESourceLineNumber; // The line number in source text of the last compiled C line 
	
//	Program symbol types
	
	public enum ProgramSymbolTypes {
		EQU_SYMBOL(EQU_INDEX, EQU_NAME),
		LABEL_SYMBOL(LABEL_SYMBOL_INDEX, LABEL_SYMBOL_NAME),
		EXPRESSION_SYMBOL(EXPRESSION_SYMBOL_INDEX, EXPRESSION_SYMBOL_NAME);
		
		private int symbolTypeIndex;
		private String symbolTypeName;
		
		ProgramSymbolTypes(int index, String name) {
			this.symbolTypeIndex = index;
			this.symbolTypeName = name;
		}
		
//		ProgramSymbolTypes methods
		
		public static ProgramSymbolTypes getSymbolType(String name) {
			switch(name) {
				case EQU_NAME : return EQU_SYMBOL;
				case LABEL_SYMBOL_NAME : return LABEL_SYMBOL;
				case EXPRESSION_SYMBOL_NAME : return EXPRESSION_SYMBOL;
				default : return null;
			}
		}
		
//		Getters and setters
		
		public int getSymbolTypeIndex() {
			return symbolTypeIndex;
		}

		public String getSymbolTypeName() {
			return symbolTypeName;
		}
		
//		Methods overridden from Object
		
		@Override
		public String toString() {
			return symbolTypeName;
		}
	}
	
//	Constructor when a new program is compiled
	
	/**
	 * The CompiledProgram constructor defines an instance with data fields
	 * corresponding to a compiled and unloaded program.
	 * @param sourceFileName - The name of the main source file of the program
	 * to be compiled.
	 */
	public CompiledProgram(String sourceFileName, ModuleProcessor targetProcessor) throws IOException {
		this.sourceFileName = sourceFileName;
		this.targetProcessor = targetProcessor;
		
		this.nSymbols = 0;
		this.symbolNamesArray = new String[SYMBOL_ARRAYS_SIZE_GROWTH_STEP];
		this.symbolValuesArray = new int[SYMBOL_ARRAYS_SIZE_GROWTH_STEP];
		this.symbolTypesArray = new ProgramSymbolTypes[SYMBOL_ARRAYS_SIZE_GROWTH_STEP];
		this.nStringLiterals = 0;
		this.stringLiteralsArray = new String[STRING_LITERALS_ARRAY_SIZE_GROWTH_STEP];
		this.programBlocksSet = new TreeSet<ProgramBlock>();
		this.currentBlock = null;
		this.numberOfCLines = 0;
		this.lastCLINESourceLineNumber = 0;
		this.sourceLanguage = null;
		this.mainFunctionAddress = -1;
		
		this.nLinesSourceText = 0;
		this.sourceTextLinesArray = null;
		
		this.sourceTextEncoding = this.targetProcessor.getDefaultTextEncoding();
		// The source text is read at construction; if every encoding fails, sourceTextEncoding
		// ends up null and save omits that field.
		if (!this.readSourceWithTextEncoding(this.sourceTextEncoding)) {
//			Try the other available character sets, starting with the ones in MOST_COMMON_CHARSETS
			
			this.sourceTextEncoding = null;
			String[] availableCharsetNamesArray = this.getAvailableCharacterSetNamesArray();
			for (int i = 0; i < availableCharsetNamesArray.length; i++) {
				if (this.readSourceWithTextEncoding(availableCharsetNamesArray[i])) {
					this.sourceTextEncoding = availableCharsetNamesArray[i];
					break;
				} // if
			} // for i
		} // if
	}

//	Constructor from a JSON document
	
	/**
	 * The CompiledProgram constructor defines an instance with data fields
	 * corresponding to a compiled program loaded from a file in JSON format,
	 * previously saved by SEPE.
	 * 
	 * @param jParser A JSON parser opened on the file that stores a compiled
	 * program.
	 */
	public CompiledProgram(ModuleProcessor targetProcessor,
		SJsonParser jParser) throws IOException, SJsonParserException {
		
//		Initialize the data fields that must be loaded with default values
		
		this.targetProcessor = targetProcessor;
		this.sourceFileName = null;
		
		this.programBlocksSet = new TreeSet<ProgramBlock>();
		this.nSymbols = 0;
		this.processorCompatibilityVerified = false;
		this.currentBlock = null;
		this.numberOfCLines = 0;
		this.lastCLINESourceLineNumber = 0;
		this.mainFunctionAddress = -1;
		
//		An anonymous subclass of JsonObjectValue is created to override
//		the readNextFieldValue() method. The fields other than "symbolsDefinition",
//		"stringLiteralsDefinition", "programBlocks" and "sourceText" are processed by
//		a call to readNextFieldValue() in the base class (the default parsing).
		
		JsonObjectValue compiledProgramObject = new JsonObjectValue(jParser) {
			@Override
			public JsonParserValue readNextFieldValue(String fieldName,
				SJsonParser jParser) throws IOException, SJsonParserException {

				int index; 
				
				switch(fieldName) {
					case FIELD_SYMBOLS_DEFINITION:
//						Load the symbols array only if the processor architecture are compatible

						if (isProgramCompatible(this)) {
							// nSymbols comes from the file, not from the arrays; the arrays are
							// sized exactly to it, so a later addSymbol grows them by
							// SYMBOL_ARRAYS_SIZE_GROWTH_STEP on the first call.
							nSymbols = this.getIntFieldValue(CompiledProgram.FIELD_N_SYMBOLS_DEFINITION);
							// When the file declares zero symbols, the symbol arrays stay
							// unallocated and remain null.
							if (nSymbols > 0) {
								symbolNamesArray = new String[nSymbols];
								symbolValuesArray = new int[nSymbols];
								symbolTypesArray = new ProgramSymbolTypes[nSymbols];
								jParser.consumeObjectHeader(true);
								for (index = 0; index < nSymbols; index++) {
									symbolNamesArray[index] = jParser.readNextFieldName();
									
//									Consume the array header of the symbol definition array
									
									jParser.consumeArrayHeader(true);
									
									try {
										// Values are stored as hexadecimal text, the form written
										// by save through AbstractGui.toHexString; a bad value
										// aborts the whole parse.
										symbolValuesArray[index] = Integer.parseInt(jParser.readStringValue(), 16);
									} // try
									
//									Catch block for the Integer.parseInt
									
									catch (NumberFormatException e) {
										AbstractGui.showErrorMessage("Invalid hexadecimal value of symbol " + symbolNamesArray[index] + ": "
											+ e.toString(), "Invalid data");
											this.abortParsing();
											return null;
									}

									// An unknown type name yields null here, and save would then
									// fail on getSymbolTypeName for that entry.
									symbolTypesArray[index] = ProgramSymbolTypes.getSymbolType(jParser.readStringValue());
										
									jParser.consumeArrayTail();
								} // for index
								jParser.consumeObjectTail();
							} // if nSymbols
						} // isProgramCompatible(this)
						return null;
								
					case FIELD_STRING_LITERALS_DEFINITION:
//						Load the string literals array only if the processor architecture is compatible

						if (isProgramCompatible(this)) {
							nStringLiterals = this.getIntFieldValue(CompiledProgram.FIELD_N_STRING_LITERALS_DEFINITION);
							if (nStringLiterals > 0) {
								stringLiteralsArray = new String[nStringLiterals];
								jParser.consumeArrayHeader(true);
								for (index = 0; index < nStringLiterals; index++)
									stringLiteralsArray[index] = jParser.readStringValue();
								jParser.consumeArrayTail();
							} // if nStringLiterals
						} // if compatibleArchitecture
						return null;
									
					case FIELD_PROGRAM_BLOCKS:
//						Load the program blocks only if the processor architecture data storage
//						width of the saved file is compatible with the current processor

						if (isProgramCompatible(this)) {
							int nProgramBlocks = this.getIntFieldValue(FIELD_N_PROGRAM_BLOCKS);
							if (nProgramBlocks > 0) {
								jParser.consumeArrayHeader(true);
								for (index = 0; index < nProgramBlocks; index++) {
									// Each loaded block becomes currentBlock, so after the loop it
									// holds the last block read from the file.
									currentBlock = targetProcessor.loadProgramBlock(CompiledProgram.this, jParser);
									programBlocksSet.add(currentBlock);
								} // for index
								jParser.consumeArrayTail();
							} // if nProgramBlocks
						} // if compatibleArchitecture
						return null;
									
					case FIELD_SOURCE_TEXT_LINES:
//						Load the source text lines only if the processor architecture data storage
//						width of the saved file is compatible with the current processor

						if (isProgramCompatible(this)) {
							// Unlike the other counts, a missing line count defaults to zero, so
							// the text lines are then skipped.
							nLinesSourceText = this.getIntFieldValue(FIELD_N_LINES_SOURCE_TEXT, 0);
							if (nLinesSourceText > 0) {
								sourceTextLinesArray = new String[nLinesSourceText];
								// The JSON fields arrive in file order, so every count field read
								// here must precede its list in the file; save writes each "n..."
								// count just before its list, which keeps that order.
								jParser.consumeArrayHeader(true);
								for (index = 0; index < nLinesSourceText; index++)
									sourceTextLinesArray[index] = jParser.readStringValue();
								jParser.consumeArrayTail();
							} // if nLinesSourceText
						} // if compatibleArchitecture
						return null;
									
					default:
//						Use the default parsing defined in the JsonObjectValue class
//						for all the other fields
									
						return super.readNextFieldValue(fieldName, jParser);
				} // switch				
			}
		};
		
//		After compiledProgramObject has been defined, parse the saved JSON file to read
//		source text encoding and the source language used for the compiled program, if any
		
		this.sourceTextEncoding = compiledProgramObject.getStringFieldValue(FIELD_SOURCE_TEXT_ENCODING, UTF_8_CHARSET);
		String sourceLanguageName = compiledProgramObject.getStringFieldValue(FIELD_SOURCE_LANGUAGE, null);
		this.sourceLanguage = sourceLanguageName == null ? ICompiler.SourceLanguages.ASSEMBLY_LANGUAGE : 
			ICompiler.SourceLanguages.getSourceLanguage(sourceLanguageName);
	}
	
	public void save(JsonGenerator jGen) throws IOException {
		int index;
		
		jGen.writeStartObject();
		
		jGen.writeStringField(FIELD_COMMENT, COMMENT);
		jGen.writeStringField("savedWithSimulatorVersion", ApplicationController.getCurrentSimulatorVersion());
		jGen.writeStringField(FIELD_PROCESSOR_ARCHITECTURE_NAME, targetProcessor.getArchitectureName());
		jGen.writeNumberField(FIELD_PROCESSOR_ARCHITECTURE_N_BITS, targetProcessor.getElementNBits());

		if (this.sourceTextEncoding != null)
			jGen.writeStringField(FIELD_SOURCE_TEXT_ENCODING, sourceTextEncoding);
		if (this.sourceLanguage != null)
			jGen.writeStringField(FIELD_SOURCE_LANGUAGE, sourceLanguage.getSourceLanguageName());
		
//		Write the symbols array
		
		jGen.writeNumberField(FIELD_N_SYMBOLS_DEFINITION, nSymbols);
		if (nSymbols > 0) {
			jGen.writeFieldName(FIELD_SYMBOLS_DEFINITION);
			jGen.writeStartObject();
			for (index = 0; index < nSymbols; index++) {
				jGen.writeFieldName(symbolNamesArray[index]);
				jGen.writeStartArray();
				jGen.writeString(AbstractGui.toHexString(symbolValuesArray[index], targetProcessor.getElementNBits()));
				jGen.writeString(symbolTypesArray[index].getSymbolTypeName());
				jGen.writeEndArray();
			} // for index
			jGen.writeEndObject();
		} // if nSymbols

//		Write the string literals array
		
		jGen.writeNumberField(FIELD_N_STRING_LITERALS_DEFINITION, nStringLiterals);
		if (nStringLiterals > 0) {
			jGen.writeFieldName(FIELD_STRING_LITERALS_DEFINITION);
			jGen.writeStartArray();
			for (index = 0; index < nStringLiterals; index++)
				jGen.writeString(stringLiteralsArray[index]);
			jGen.writeEndArray();
		} // if nStringLiterals

//		Write the program blocks array
		
		int size = programBlocksSet.size();
		jGen.writeNumberField(FIELD_N_PROGRAM_BLOCKS, size);
		if (size > 0) {
			jGen.writeFieldName(FIELD_PROGRAM_BLOCKS);
			jGen.writeStartArray();
			Iterator<ProgramBlock> iterator = programBlocksSet.iterator();
			while (iterator.hasNext())
				iterator.next().save(jGen);
			jGen.writeEndArray();
		} // if size

//		Write the source program text
		
		jGen.writeNumberField(FIELD_N_LINES_SOURCE_TEXT, nLinesSourceText);
		if (nLinesSourceText > 0) {
			jGen.writeFieldName(FIELD_SOURCE_TEXT_LINES);
			jGen.writeStartArray();
			for (index = 0; index < nLinesSourceText; index++)
				jGen.writeString(sourceTextLinesArray[index]);
			jGen.writeEndArray();
		} // if nLinesSourceText

		jGen.writeEndObject();
	}
	
	public boolean isProgramCompatible(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		// The flag is set before checking, so a mismatch is reported only once even though several
		// fields call this method.
		if (!this.processorCompatibilityVerified) {
			this.processorCompatibilityVerified = true;
			
			String circuitSimulatorVersion = jsonObjectValue.getStringFieldValue("savedWithSimulatorVersion");
			String processorArchitectureName = jsonObjectValue.getStringFieldValue(CompiledProgram.FIELD_PROCESSOR_ARCHITECTURE_NAME);
			int processorArchitectureNBits = jsonObjectValue.getIntFieldValue(CompiledProgram.FIELD_PROCESSOR_ARCHITECTURE_N_BITS);
			
			// Both the architecture name and the element width must match, since symbol values are
			// saved in a hex width taken from getElementNBits.
			if (!processorArchitectureName.equals(targetProcessor.getArchitectureName()) ||
				processorArchitectureNBits != targetProcessor.getElementNBits()) {
				String message = "Cannot load the program from this file: it has been compiled for a " +
					processorArchitectureName + " processor architecture with a data word width of " + processorArchitectureNBits +
					" bits and this processor has a " + targetProcessor.getArchitectureName() + " architecture, with a data word width of " + 
					targetProcessor.getElementNBits() + " bits.";
				AbstractGui.showErrorMessage(message, "Memory data mismatch");
				jsonObjectValue.abortParsing();
				return false;
			} // if
			// The version check runs only after the architecture matches, so a mismatch shows just
			// the architecture message.
			if (!Element.getApplicationController().checkSimulatorVersion(circuitSimulatorVersion, ApplicationController.getCurrentSimulatorVersion(), "program")) {
				jsonObjectValue.abortParsing();
				return false;
			} // if
		} // if !this.processorCompatibilityVerified
		
		return true;
	}
	
//	Setters and getters
	
	public ModuleProcessor getTargetProcessor() {
		return targetProcessor;
	}
	
	public String getSourceFileName() {
		return sourceFileName;
	}

//	Methods related to the program source text file
	
	/**
	 * A "list of available charset names" is returned, built by placing
	 * the most common (see MOST_COMMON_CHARSETS) and then inserting the others available
	 * in the JVM. The available charset names expectation is to have a higher
	 * probability to try on a source file a new charset with less or no encoding
	 * errors.
	 * 
	 * @return A "list of available charset names" is returned, built by placing
	 * the most common (see MOST_COMMON_CHARSETS) and then inserting the others available
	 * in the JVM.
	 */
	public String[] getAvailableCharacterSetNamesArray() {
		Set<String> charsetNames = Globals.JVM_CHARSETS.keySet();
		Iterator<String> charsetNamesIterator = charsetNames.iterator();
		List<String> availableCharsetNames = new ArrayList<>();
		
		// The common charsets go first and the JVM charsets follow without duplicates, so the
		// first success is the most likely encoding.
		for (int i = 0; i < MOST_COMMON_CHARSETS.length; i++)
			availableCharsetNames.add(MOST_COMMON_CHARSETS[i]);
		
		while (charsetNamesIterator.hasNext()) {
			String charsetName = charsetNamesIterator.next();
			if (!availableCharsetNames.contains(charsetName))
				availableCharsetNames.add(charsetName);
		} // while
		
		return availableCharsetNames.toArray(new String[availableCharsetNames.size()]);
	}
	
	/**
	 * Returns the text encoding with which the program source has been read,
	 * without encoding errors. If there has been any error in read the source,
	 * the value returned is null.
	 * @return The character set name used to read the source file.
	 */
	public String getSourceTextEncoding() {
		return sourceTextEncoding;
	}
	
	public boolean readSourceWithTextEncoding(String encoding) {
		// A program loaded from JSON has no file name, so there is nothing to read and the call
		// counts as success.
		if (this.sourceFileName == null)
			return true;
		
		this.nLinesSourceText = 0;
		this.sourceTextLinesArray = null;
		
		String line;
		List<String> sourceTextLinesList = new ArrayList<>();
		boolean encodingOK = true;
		
		try (
			BufferedReader reader = Files.newBufferedReader(Paths.get(sourceFileName),
			Globals.JVM_CHARSETS.get(encoding))) {
			int errorAttempts = 0;
			// Reading stops after 100 decoding errors so that a wrong encoding cannot loop over
			// the whole file; ready() also stops at the end of the data.
			while (reader.ready() && errorAttempts < 100) {
				try {
					line = reader.readLine();
					sourceTextLinesList.add(line);
				} // try
				catch (CharacterCodingException e) {
					encodingOK = false;
					errorAttempts++;
				}
				
				// Once an error has occurred the line count and array are no longer updated, so
				// they keep only the lines read before the first failure.
				if (encodingOK) {
					this.nLinesSourceText = sourceTextLinesList.size();
					if (this.nLinesSourceText > 0)
						this.sourceTextLinesArray = sourceTextLinesList.toArray(new String[this.nLinesSourceText]);
				} // if encodingOK
			} // while ready
		} // try BufferedReader reader
		catch (IOException e) {
			// A missing or unreadable file counts as a failed encoding, and the caller then tries
			// the next charset.
			return false;
		} // catch BufferedReader

		return encodingOK;
	}
	
// Methods related to the source assembly language
	
	/**
	 * Returns the source language of the compiled program.
	 * @return The type of source language of the compiled program.
	 */
	public ICompiler.SourceLanguages getSourceLanguage() {
		return this.sourceLanguage;
	}

	/**
	 * Sets the source language of the compiled program.
	 * @param language The type of source language of the compiled program.
	 */
	public void setSourceLanguage(ICompiler.SourceLanguages language) {
		this.sourceLanguage = language;
	}

	/**
	 * Returns if the source language of the compiled program is the C language.
	 * @return If the source language of the compiled program is the C language.
	 */
	public boolean isCProgram() {
		return this.sourceLanguage != null && this.sourceLanguage == ICompiler.SourceLanguages.C_LANGUAGE;
	}
	
	/**
	 * If this program is written in C, returns the value of the symbol "main".
	 * @return The value of the symbol "main", or -1 if the program is not a C program
	 * or the symbol has not been found.
	 */
	public int getMainFunctionAddress() {
		if (this.sourceLanguage != ICompiler.SourceLanguages.C_LANGUAGE)
			return -1;
		
		// The address is looked up once and cached; a program without "main" looks it up again on
		// every call because -1 stays the marker.
		if (this.mainFunctionAddress == -1) {
			for (int index = 0; index < this.nSymbols; index++)
				if (this.symbolNamesArray[index].equals("main")) {
					this.mainFunctionAddress = this.getSymbolValuesArray()[index];
					break;
				} // if
		} // if
		
		return this.mainFunctionAddress;
	}
	
	/**
	 * Returns the lower program address of any address for a ProgramBlock in
	 * programBlocksSet.
	 * @return The lower program address.
	 */
	public int getFirstProgramAddress() {
		// Starts at the highest address, for example 65535 with 16 address bits, so an empty block
		// set returns that value.
		int firstProgramAddress = (1 << targetProcessor.getAddressNBits()) - 1;
		Iterator<ProgramBlock> iterator = programBlocksSet.iterator();
		while (iterator.hasNext()) {
			int firstBlockAddress = iterator.next().getFirstAddress();
			if (firstBlockAddress < firstProgramAddress)
				firstProgramAddress = firstBlockAddress;
		} // while
		
		return firstProgramAddress;
	}
	
	/**
	 * Returns the greatest program address of any address for a ProgramBlock in
	 * programBlocksSet.
	 * @return The greatest program address.
	 */
	public int getLastProgramAddress() {
		// With no blocks this returns 0, which is below the value getFirstProgramAddress returns
		// for the same empty set.
		int lastProgramAddress = 0;
		Iterator<ProgramBlock> iterator = programBlocksSet.iterator();
		while (iterator.hasNext()) {
			int lastBlockAddress = iterator.next().getLastAddress();
			if (lastBlockAddress > lastProgramAddress)
				lastProgramAddress = lastBlockAddress;
		} // while
		
		return lastProgramAddress;
	}
	
	/**
	 * Records one more compiled C line and its line number in the source text.
	 */
	public void oneMoreCLine(int sourcelineNumber) {
		this.numberOfCLines++;
		this.lastCLINESourceLineNumber = sourcelineNumber;
	}
	
	/**
	 * Gets the line number in source text of the last compiled C line.
	 * @return The line number in source text of the last compiled C line.
	 */
	public int getLastCLINESourceLineNumber() {
		return this.lastCLINESourceLineNumber;
	}
	
	/**
	 * Gets the number of C source lines that have been successfully
	 * compiled.
	 */
	public int getNumberOfCLines() {
		return this.numberOfCLines;
	}

	/**
	 * Gets the number of lines of the program source text.
	 */
	public int getNumberOfSourceLines() {
		return this.nLinesSourceText;
	}
	
	/**
	 * Gets the source text line at <code>lineNumber</code>.
	 * @return The source text line at <code>lineNumber</code>.
	 */
	public String getSourceTextLine(int lineNumber) {
		// Line numbers are 1-based; anything out of range gives an empty string instead of an
		// exception.
		return lineNumber >= 1 && lineNumber <= this.nLinesSourceText ? this.sourceTextLinesArray[lineNumber - 1] : "";
	}
	
// Accessing symbol data
	
	/**
	 * Adds a new program symbol to the symbols array. There should not exist
	 * an symbol with same name in the set.
	 * @param symbolName - The name of the symbol.
	 * @param symbolValue - The value stored at the symbol.
	 * @return The index in the symbols array where it as been added.
	 */
	public int addSymbol(String symbolName, int symbolValue, ProgramSymbolTypes symbolType) {
		// The three parallel arrays are grown together so one index always refers to the same
		// symbol in all of them.
		if (this.nSymbols >= symbolNamesArray.length) {
			String[] newSymbolNamesArray = new String[this.nSymbols + SYMBOL_ARRAYS_SIZE_GROWTH_STEP];
			int[] newSymbolValuesArray = new int[this.nSymbols + SYMBOL_ARRAYS_SIZE_GROWTH_STEP];
			ProgramSymbolTypes[] newSymbolTypesArray = new ProgramSymbolTypes[this.nSymbols + SYMBOL_ARRAYS_SIZE_GROWTH_STEP];
			for (int i = 0; i < this.nSymbols; i++) {
				newSymbolNamesArray[i] = this.symbolNamesArray[i];
				newSymbolValuesArray[i] = this.symbolValuesArray[i];
				newSymbolTypesArray[i] = this.symbolTypesArray[i];
			} // for i
			this.symbolNamesArray = newSymbolNamesArray;
			this.symbolValuesArray = newSymbolValuesArray;
			this.symbolTypesArray = newSymbolTypesArray;
		} // if
		
		int index = this.nSymbols;
		this.nSymbols++;
		
		this.symbolNamesArray[index] = symbolName;
		this.symbolValuesArray[index] = symbolValue;
		this.symbolTypesArray[index] = symbolType;
		
		return index;
	}
	
	public int getNSymbols() {
		return this.nSymbols;
	}

	public String[] getSymbolNamesArray() {
		return symbolNamesArray;
	}

	public int[] getSymbolValuesArray() {
		return symbolValuesArray;
	}

	public ProgramSymbolTypes[] getSymbolTypesArray() {
		return this.symbolTypesArray;
	}

	/**
	 * Search in the symbols table whatever symbol has the value labelAddress
	 * and symbol type LABEL_SYMBOL and return its associated label name.
	 * @param labelAddress The address of the program label being searched.
	 * @return If found it returns the label name associated to the address
	 * labelAddress. Otherwise it returns null;
	 */
	public String getLabelByAddress(int labelAddress) {
		String labelName = null;
		// The loop does not stop at a match, so when several labels share an address the last one
		// added wins.
		for (int i = 0; i < this.nSymbols; i++)
			if (this.symbolValuesArray[i] == labelAddress && this.symbolTypesArray[i] == ProgramSymbolTypes.LABEL_SYMBOL)
				labelName = this.symbolNamesArray[i];
		
		return labelName;
	}
	
	/**
	 * Search into the symbols table for the label named labelName and if found,
	 * return the memory address associated with that label. If there is no label
	 * named labelName (either inexistent or defined as an EQU or EXPRESSION labeName)
	 * in the symbols table, the returned value is -1.
	 * @param labelName The name of the label whose address is searched for.
	 * @return The address of the program label labelName.
	 */
	public int getAddressOfLabel(String labelName) {
		for (int i = 0; i < this.nSymbols; i++) {
			if (this.symbolNamesArray[i].equals(labelName) && this.symbolTypesArray[i] == ProgramSymbolTypes.LABEL_SYMBOL)
				return this.symbolValuesArray[i];
		} // for i
		
		return -1;
	}
	
	/**
	 * Adds a string literal to the program's list of string literals.
	 * @return The index in the string literals array where it has been added.
	 */
	public int addStringLiteral(String stringLiteral) {
		// Assumes stringLiteralsArray is not null; after a JSON load with zero literals it was
		// never allocated.
		if (nStringLiterals >= stringLiteralsArray.length) {
			String[] newStringLiteralsArray = new String[nStringLiterals + STRING_LITERALS_ARRAY_SIZE_GROWTH_STEP];
			for (int i = 0; i < nStringLiterals; i++)
				newStringLiteralsArray[i] = stringLiteralsArray[i];
			stringLiteralsArray = newStringLiteralsArray;
		} // if
		
		int index = nStringLiterals;
		nStringLiterals++;
		stringLiteralsArray[index] = stringLiteral;

		return index;
	}

	public int getNStringLiterals() {
		return this.nStringLiterals;
	}

	public String[] getStringLiteralsArray() {
		return stringLiteralsArray;
	}

	/**
	 * Returns the array of program blocks, in the order of the TreeSet
	 * programBlocksSet, or null if there are no blocks.
	 * @return The array of ProgramBlock objects for the compiled program.
	 */
	public ProgramBlock[] getProgramBlocksArray() {
		// Returns null rather than an empty array when there are no blocks, so callers must check
		// for it.
		return programBlocksSet.isEmpty() ? null : programBlocksSet.toArray(new ProgramBlock[programBlocksSet.size()]);
	}
	
	/**
	 * Returns a new ProgramBlock instance, that is also added to the collection
	 * of program blocks, to be used for a new compiled program block
	 * starting at startAddress.
	 * @return A new ProgramBlock instance.
	 */
	public ProgramBlock getNewProgramBlock(int startAddress) {
		// The new block is also the current one, and the TreeSet keeps blocks in their natural
		// order regardless of creation order.
		currentBlock = targetProcessor.createProgramBlock(this, startAddress);
		programBlocksSet.add(currentBlock);
		
		return currentBlock;
	}

	public int getNProgramBlocks() {
		return programBlocksSet.isEmpty() ? 0 : programBlocksSet.size();
	}
		
	public int getNCommandsTotal() {
		int nCommandsTotal = 0;
		Iterator<ProgramBlock> iterator = programBlocksSet.iterator();
		while (iterator.hasNext())
			nCommandsTotal += iterator.next().getNCommands();
		
		return nCommandsTotal;
	}
}
