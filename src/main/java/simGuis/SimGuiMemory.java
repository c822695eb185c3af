package simGuis;

import JSON.JsonObjectValue;
import JSON.JsonParserValue;
import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import core.ApplicationController;
import core.DynamicGroupLayoutPanel;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionMemory;

import java.awt.BorderLayout;
import java.awt.Point;
import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import modules.ModuleAbstractMemory;

import toolbars.MemoryToolBar;

@SuppressWarnings("serial")
public class SimGuiMemory extends SimGuiModule {

    /**
     * Constants (textual field values) used in the memory files
     */
    private static final String FIELD_COMMENT = "comment";
    private static final String COMMENT = "This is a JSON file describing the contents of a memory module in the SEPE (Simulador Especial Para Ensino), " +
        "a computer architecture simulator.";
    private static final String FIELD_ADDRESS_N_BITS = "addressNBits";
    private static final String FIELD_WORD_N_BITS = "wordNBits";
    private static final String FIELD_N_WORD_PARTS = "nWordParts";
    private static final String FIELD_ENDIANNESS = "endianness";
    private static final String FIELD_MEMORY_CONTENTS = "memoryContents";

	// memory table
	private MemoryTablePanel memTablePanel;

	// memory toolbar
	private MemoryToolBar memoryToolBar;

	// components to show memory's configuration information
	private JLabel addressWidthLabel;
	private JLabel wordWidthLabel;
	private JLabel wordPartWidthLabel;
	private JLabel endiannessTextLabel;
	private JLabel endiannessLabel;

	public SimGuiMemory(ModuleAbstractMemory module) {
		// The window is not centred horizontally or vertically, but it stays centred when resized.
		super(module, false, false, true);
	}

	@Override
	public ModuleAbstractMemory getBaseModule() {
		return (ModuleAbstractMemory) super.getBaseModule();
	}

	@Override
	public void resetSimGui() {
		super.resetSimGui();
		memTablePanel.reset();
		// The table is reset before the pack() below, so the window is sized to the refreshed
		// contents.
		memoryToolBar.resetSimGui();
		pack();
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		// panel that shows configuration information
		DynamicGroupLayoutPanel configInformation = new DynamicGroupLayoutPanel(false, true, "Configuration information");
		configInformation.setBorderPadding(false);

		addressWidthLabel = new JLabel();
		wordWidthLabel = new JLabel();
		wordPartWidthLabel = new JLabel();
		endiannessTextLabel = new JLabel("Endianness:");
		endiannessLabel = new JLabel();

		int gap = 10, bigGap = 30;
		configInformation.addHorizontalGap(gap);
		configInformation.addLabel("Address:");
		configInformation.addComponent(addressWidthLabel);
		configInformation.addHorizontalGap(bigGap);
		configInformation.addLabel("Word:");
		configInformation.addComponent(wordWidthLabel);
		configInformation.addHorizontalGap(bigGap);
		configInformation.addLabel("Individually addressable:");
		configInformation.addComponent(wordPartWidthLabel);
		configInformation.addHorizontalGap(bigGap);
		configInformation.addComponent(endiannessTextLabel);
		configInformation.addComponent(endiannessLabel);

		// panel that shows memory contents
		DynamicGroupLayoutPanel memoryContents = new DynamicGroupLayoutPanel(false, true, "Memory contents");
		memoryContents.setBorderPadding(false);

		memTablePanel = new MemoryTablePanel(getBaseModule().getAddressableData());
		
		// support the drag-and-drop operation of data files to the panel
		memTablePanel.setDropTarget(new DropTargetStringsFiles(new FileNameExtensionFilter("Data Files","dat")) {
			@Override
			protected synchronized void processFile(File file, Point dropPosition) {
				loadDataFile(file);
			
				// trigger module's simulation
				getBaseModule().addUpdateEvent(0L);
			}

			@Override
			protected synchronized boolean isDragAcceptable(File file, Point dropPosition) {
				return true;
			}
		});
		
		memoryContents.addComponent(memTablePanel);

		getMainPanel().setBorderPadding(false);
		getMainPanel().addComponent(configInformation);
		getMainPanel().gotoNextLine(); // memory contents go on the next line
		getMainPanel().addComponent(memoryContents);

		memoryToolBar = new MemoryToolBar(this, getBaseModule().getAddressableData());
		getContentPane().add(memoryToolBar, BorderLayout.PAGE_START);
	}

	@Override
	public void updateGui() {
		ModuleExtensionMemory addressableData = getBaseModule().getAddressableData();
		addressWidthLabel.setText(getValueBits(addressableData.getAddressNBits()));
		wordWidthLabel.setText(getValueBits(addressableData.getWordNBits()));
		wordPartWidthLabel.setText(getValueBits(addressableData.getWordPartNBits()));
		// Endianness is shown only when a word splits into several addressable parts.
		boolean subwordAddressing = addressableData.getNWordParts() > 1;
		endiannessLabel.setText(addressableData.getEndianness());

		endiannessTextLabel.setVisible(subwordAddressing);
		endiannessLabel.setVisible(subwordAddressing);
	
		// update memory toolbar
		memoryToolBar.updateGui();

		// update table
		memTablePanel.reset();
		// The table is rebuilt on every GUI update, and keyboard focus returns to it.
		memTablePanel.requestFocusInWindow();

		super.updateGui();
	}
	
	private String getValueBits(int nBits) {
		// Gives "1 bit" but "8 bits".
		return Integer.toString(nBits) + " " + (nBits == 1 ? "bit" : "bits");
	}

	@Override
	public void checkChanges() {
		// check if caption, radix or data have been changed
		if(memoryToolBar != null)
			memoryToolBar.checkToolBarChanges();
	}

	/**
	 * Save memory data to a file in JSON format.
	 */
	public void saveData() {

		FileNameExtensionFilter filter = new FileNameExtensionFilter("Data files", "dat");
		File file;
		// If the last path lacks ".dat", the extension is added before it is offered as the
		// default save target.
		String filePath = getBaseModule().getLastFilePath();
		if(filePath == null) {
			file = selectFilteredFile(applicationGui.getCircuitFileDirectory(), FileSelectionModes.SAVE_FILE, filter);
		} else {

			// A previous load/save operation already occurred
			if(!filePath.toLowerCase().endsWith(".dat"))
				filePath = filePath + ".dat";
			file = selectFilteredFile(filePath, FileSelectionModes.SAVE_FILE, filter);
		}
		if(file == null)
			// The operation was cancelled or a selection error occurred
			return;

		try {
			JsonFactory jfactory = new JsonFactory();
			// The generator writes straight to the chosen file. An exception thrown mid-save can
			// leave a partly written file, and the last-path record stays unchanged.
			JsonGenerator jGen = jfactory.createGenerator(file, JsonEncoding.UTF8);
			jGen.useDefaultPrettyPrinter(); // use default printer

			// Save data file
			save(jGen);

			jGen.close();
			
			// Updated lastFilePath field
			getBaseModule().setLastFilePath(file.getAbsolutePath());
	
		} catch (Exception e) {
			showErrorMessage(e.toString(), "Error when saving data file");
		}
	}

	public void save(JsonGenerator jGen)
		throws IOException {

		ModuleExtensionMemory addressableData = getBaseModule().getAddressableData();

		int address, col;
		
		jGen.writeStartObject(); // JSON curly brackets opening
		jGen.writeStringField(FIELD_COMMENT, COMMENT); // Information describing the JSON file
		jGen.writeNumberField(FIELD_ADDRESS_N_BITS, addressableData.getAddressNBits()); // Address width in bits
		jGen.writeNumberField(FIELD_WORD_N_BITS, addressableData.getWordNBits()); // Data word width in bits
		jGen.writeNumberField(FIELD_N_WORD_PARTS, addressableData.getNWordParts()); // Number of individually addressable parts in each (full) data word
		jGen.writeStringField(FIELD_ENDIANNESS, addressableData.getEndianness()); // Endianness

		// Each row of the table is represented on the JSON file as an array of registers starting with an array identifier (the hexadecimal address of the
		// first register to the right followed by the registers).
		jGen.writeFieldName(FIELD_MEMORY_CONTENTS);
		jGen.writeStartObject(); // JSON curly brackets opening
		int highestAddress = addressableData.getHighestAddress();
		// Rows start at 0 and step by 16. A row is written only when its start address is below
		// highestAddress, so the file always begins with an object keyed "0".
		for(address = 0; address < highestAddress; address += 16) {
			jGen.writeFieldName(toHexString(address));
			jGen.writeStartArray();
			// Each row holds at most 16 byte values; the last row is cut short so that no column
			// goes past highestAddress. With highestAddress 0x23, the row at 0x20 holds 4 values.
			for(col = 0; col < Math.min(highestAddress - address + 1, 16); col++) {
				// Each value is read one addressable unit at a time, at every address. Multi-part
				// words are therefore stored part by part, in the memory's own endianness.
				String valueStr = toHexString(addressableData.getValue(address + col, 1, true));
				jGen.writeString(valueStr);
			}
			jGen.writeEndArray();
		}
		jGen.writeEndObject(); // JSON curly brackets closing

		jGen.writeEndObject(); // JSON curly brackets closing
	}

	public void loadDataFile(File file) {

		SJsonParser jParser = null;
		try {
			jParser = new SJsonParser(file);

			new JsonObjectValue(jParser) {
				@Override
				public JsonParserValue readNextFieldValue(String fieldName, SJsonParser jParser)
					throws IOException, SJsonParserException {

					// This block reads the header fields when it reaches the memoryContents key.
					// The file must list them before memoryContents, and save() writes them in
					// that order.
					if(fieldName.equals(FIELD_MEMORY_CONTENTS)) {
						ModuleExtensionMemory addressableData = getBaseModule().getAddressableData();

						// If the file has no version field, it is treated as written by version
						// 2.0.0.
						String circuitSimulatorVersion = getStringFieldValue("savedWithSimulatorVersion", "2.0.0");
						int addressNBits = getIntFieldValue(FIELD_ADDRESS_N_BITS);
						int wordNBits = getIntFieldValue(FIELD_WORD_N_BITS);
						int nWordParts = getIntFieldValue(FIELD_N_WORD_PARTS);
						String endianness = getStringFieldValue(FIELD_ENDIANNESS);
						// A smaller address space in the file is accepted. Word width and number
						// of parts must match exactly. Endianness matters only when a word has
						// more than one part.
						if(addressNBits > addressableData.getAddressNBits() || wordNBits != addressableData.getWordNBits() ||
							nWordParts != addressableData.getNWordParts() || (nWordParts > 1 && !endianness.equals(addressableData.getEndianness()))) {
							String message = "Cannot load data from this file: it requires a memory with at least " + addressNBits + " address bits, " + 
								"a data word width of " + wordNBits + " bits, " + nWordParts + " word parts, and " + endianness;
							showErrorMessage(message, "Memory data mismatch");
							abortParsing();
							return null;
						}

						if(!getApplicationController().checkSimulatorVersion(circuitSimulatorVersion, ApplicationController.getCurrentSimulatorVersion(), "memory data")) {
							// Version mismatch was found between the file's version and the current simulator version (and the 
							// user decided not to continue). Abort parsing:
							abortParsing();
							return null;
						}

						// Read memory contents and set corresponding data in addressable data
						jParser.consumeObjectHeader(true);
						
						// Rows are rebuilt from the file's address width, not from the memory's.
						// With addressNBits 4 this gives highestAddress 15: one row at "0" holding
						// 16 values.
						int highestAddress = (1<<addressNBits) - 1;
						for(int address = 0; address < highestAddress; address += 16) {
							// parse array header for current address
							jParser.consumeArrayHeader(toHexString(address));

							// parse row data and update memory
							for(int col = 0; col < Math.min(highestAddress - address + 1, 16); col++) {
								try {
									// Each row must hold exactly the expected number of hex
									// strings. Values parse as plain ints, so a value longer than
									// eight hex digits raises NumberFormatException and ends the
									// load.
									addressableData.setValue(address + col, 1, Integer.parseInt(jParser.readStringValue(), 16), true);
								} catch(NumberFormatException e) {
									showErrorMessage("Invalid hexadecimal number at address " + toHexString(address+col) + "H: " + e.toString(), 
										"Invalid data");
									abortParsing();
									return null;
								}
							}

							// parse array tail
							jParser.consumeArrayTail();
						}

						jParser.consumeObjectTail();
						return null;
					}

					// Call superclass method
					return super.readNextFieldValue(fieldName, jParser);
				}
			};
			
			// Updated lastFilePath field
			getBaseModule().setLastFilePath(file.getAbsolutePath());
		} catch(SJsonParserException exception) {
			showErrorMessage(exception.getMessage(), "Parser error while loading memory data");
		} catch(IOException exception) {
			showErrorMessage(exception.getMessage(), "File system error while loading memory data");
		} finally {
			try {
				if(jParser != null)
					jParser.close();
			} catch(IOException exception) {
				showErrorMessage(exception.getMessage(), "Cannot close the parser after loading memory data");
			}
		}

		// Runs even when the load failed or was aborted, so the labels and table show whatever
		// data was set before the stop.
		updateGui();
	}

	public void loadData() {
	
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Data files", "dat");
		File file;
		String filePath = getBaseModule().getLastFilePath();
		if(filePath == null) {
			// No previous load/save operation occurred
			file = selectFilteredFile(applicationGui.getCircuitFileDirectory(), FileSelectionModes.OPEN_FILE, filter);
		} else {

			// A previous load/save operation already occurred
			file = selectFilteredFile(filePath, FileSelectionModes.OPEN_FILE, filter);
		}
		if(file == null)
			// No file selected or error in selection
			return;

		// Load selected memory data file
		loadDataFile(file);
	}

	/**
	 * Clear (set to zero) the specified interval of the memory
	 */
	public boolean clearData(int initialAddress, int finalAddress) {
		int userChoice = JOptionPane.showConfirmDialog(this, "Are you sure you want to clear memory between the specified initial and final addresses (full words)?", 
			"Warning", JOptionPane.YES_NO_OPTION);
		if(userChoice != JOptionPane.YES_OPTION) // Do not continue from this point without user consent
			return false;

		// Clearing passes confirm=false, because the user has already agreed above and should not
		// be asked twice.
		return fillData(initialAddress, finalAddress, 0, false); // fill the registers in interval with zero
	}

	/**
	 * Fill  specified  interval of the memory with specified value
	 */
	public boolean fillData(int initialAddress, int finalAddress, int value, boolean confirm) {
		if(confirm) {
			int userChoice = JOptionPane.showConfirmDialog(this, "Are you sure you want to fill memory with the specified value between the specified " + 
				"initial and final addresses (full words)?", "Warning", JOptionPane.YES_NO_OPTION);
			if(userChoice != JOptionPane.YES_OPTION) // Do not continue from this point without user consent
				return false;
		}

		ModuleExtensionMemory addressableMemory = getBaseModule().getAddressableData();
		int nParts = addressableMemory.getNWordParts();
		// Steps one full word at a time, so the fill writes whole words starting at
		// initialAddress. If the final address falls inside a word, that whole word is still
		// written.
		for(int i = initialAddress; i<=finalAddress; i+=nParts)
			addressableMemory.setValue(i, nParts, value, true);

		// Refresh table contents
		memTablePanel.refresh();

		return true;
	}
}
