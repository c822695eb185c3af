package extensions.memories;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;
import core.Module;

import simGuis.MemoryTablePanel;

import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * Storage of a memory: one value per addressable part. The contents are saved with the circuit as
 * rows of 16 hexadecimal parts, up to the last row that is not all zeros.
 */
public class ModuleExtensionMemory extends ModuleExtensionAddressableWords {

	////////////////////////////////////////////////
	//// LOAD GRAPH COMPONENT CUSTOM PROPERTIES ////
	////////////////////////////////////////////////
	
	private static final String FIELD_CONTENTS = "contents";
	
	/////////////////////
	//// PERSISTENCE ////
	/////////////////////
	
	protected int[] memoryParts;
	
	// TRANSIENT DATA
	
	protected MemoryTablePanel memoryTablePanel;
	
	////////////////
	//// BUILDS ////
	////////////////
	
	public ModuleExtensionMemory(Module container, String name, int addressNBits, boolean subwordAddressingSupport, int nParts, int minWordPartNBits, String endianness) {
		super(container, name, addressNBits, subwordAddressingSupport, nParts, minWordPartNBits, endianness);
		// One part per address, for example 10 address bits give 1024 parts. The length is a power
		// of two, which the address masking below relies on.
		memoryParts = new int[1 << addressNBits];
	}
	
	//////////////////
	//// JSON I/O ////
	//////////////////
	
	public ModuleExtensionMemory(Module container, JsonObjectValue jsonObjectValue, int addressNBits, boolean subwordAddressingSupport, int minWordPartNBits) throws SJsonParserException {
		super(container, jsonObjectValue, addressNBits, subwordAddressingSupport, minWordPartNBits);
		memoryParts = new int[1 << addressNBits];
		JsonArrayValue rows = jsonObjectValue.getArrayFieldValue(FIELD_CONTENTS, null);
		// A missing contents field leaves all zeros. Rows and values beyond the memory size are
		// ignored, and each value is parsed as hex and cut to the part width.
		for (int row = 0; rows != null && row < rows.getSize() && row * MemoryTablePanel.DATA_N_COLUMNS < memoryParts.length; row++) {
			String[] values = rows.getStringItemValue(row).split(" ");
			for (int col = 0; col < values.length && row * MemoryTablePanel.DATA_N_COLUMNS + col < memoryParts.length; col++)
				memoryParts[row * MemoryTablePanel.DATA_N_COLUMNS + col] = Integer.parseInt(values[col], 16) & getPartMask();
		}
	}
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		
		// Trailing rows of zeros are not written
		int nRows = 0;
		for (int address = 0; address < memoryParts.length; address++)
			if (memoryParts[address] != 0) nRows = address / MemoryTablePanel.DATA_N_COLUMNS + 1;
		jGen.writeArrayFieldStart(FIELD_CONTENTS);
		for (int row = 0; row < nRows; row++) {
			StringBuilder rowText = new StringBuilder();
			for (int col = 0; col < MemoryTablePanel.DATA_N_COLUMNS && row * MemoryTablePanel.DATA_N_COLUMNS + col < memoryParts.length; col++)
				rowText.append(col == 0 ? "" : " ").append(AbstractGui.toHexString(memoryParts[row * MemoryTablePanel.DATA_N_COLUMNS + col]));
			jGen.writeString(rowText.toString());
		}
		jGen.writeEndArray();
	}
	
	//////////////////
	//// ACCESSORS ////
	///////////////////
	
	public int getHighestAddress() {
		return memoryParts.length - 1;
	}
	
	protected int getPartMask() {
		return (1 << getWordPartNBits()) - 1;
	}
	
	public void setMemoryTablePanel(MemoryTablePanel panel) {
		memoryTablePanel = panel;
	}
	
	////////////////
	//// CHANGE ////
	////////////////
	
	// The contents are kept, cut to the new size
	public void changeAddressNBits(int nBits) {
		int[] newMemoryParts = new int[1 << nBits];
		// Shrinking drops the high addresses and growing adds zeros.
		System.arraycopy(memoryParts, 0, newMemoryParts, 0, Math.min(memoryParts.length, newMemoryParts.length));
		memoryParts = newMemoryParts;
		addressNBits = nBits;
		if (slaveBus != null) slaveBus.changeAddressBusNBits(nBits);
	}
	
	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		// Narrower parts would otherwise keep bits beyond the new width.
		maskParts();
	}
	
	@Override
	public void changeNWordParts(int nParts) {
		super.changeNWordParts(nParts);
		maskParts();
	}
	
	private void maskParts() {
		for (int address = 0; address < memoryParts.length; address++)
			memoryParts[address] &= getPartMask();
	}
	
	////////////////
	//// ACCESS ////
	////////////////
	
	/**
	 * A multi-part access starts at the word boundary below address (big-endian: the lowest address
	 * holds the most significant part). Addresses wrap around the memory size.
	 */
	@Override
	public int getValue(int address, int nParts, boolean directAccess) {
		return getPartsValue(memoryParts, address, nParts);
	}
	
	@Override
	public void setValue(int address, int nParts, int value, boolean directAccess) {
		// The start is aligned down to the access size, for example address 6 with 4 parts starts
		// at 4.
		int firstAddress = address - address % nParts;
		setPartsValue(memoryParts, firstAddress, nParts, value);
		
		// A slave bus being read drives the new contents
		if (directAccess && slaveBus != null) slaveBus.addressableWordsHasChanged(firstAddress);
		if (memoryTablePanel != null) {
			int row = (firstAddress & getHighestAddress()) / MemoryTablePanel.DATA_N_COLUMNS;
			SwingUtilities.invokeLater(() -> memoryTablePanel.refreshRow(row));
		}
	}
	
	// The accesses above on an array of parts as long as the memory, such as another pixel screen
	protected int getPartsValue(int[] parts, int address, int nParts) {
		int firstAddress = address - address % nParts;
		int value = 0;
		for (int i = 0; i < nParts; i++)
			value = (value << getWordPartNBits()) | parts[(firstAddress + getPartOffset(i, nParts)) & getHighestAddress()];
		return value;
	}
	
	protected void setPartsValue(int[] parts, int address, int nParts, int value) {
		int firstAddress = address - address % nParts;
		// The loop runs from the least significant part, shifting the value right without sign.
		// Example: big-endian, 8-bit parts, 0x1234 at address 4 sets parts[4] = 0x12 and parts[5]
		// = 0x34. Little-endian swaps them.
		for (int i = nParts - 1; i >= 0; i--) {
			parts[(firstAddress + getPartOffset(i, nParts)) & getHighestAddress()] = value & getPartMask();
			value >>>= getWordPartNBits();
		}
	}
	
	// Offset from the first address of the part of significance index i (0 = most significant)
	private int getPartOffset(int i, int nParts) {
		// With 4 parts, index 0 sits at offset 0 on big-endian and at offset 3 on little-endian.
		return BIG_ENDIAN.equals(endianness) ? i : nParts - 1 - i;
	}
}
