package extensions.memories;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.ModuleExtension;

import exceptions.SJsonParserException;

import extensions.slaveBuses.ModuleExtensionAbstractSlaveBus;

import java.io.IOException;

/**
 * Words reached by address through a slave bus. A word of getElementNBits() bits is split into
 * nWordParts parts, each with its own address, so 2^addressNBits addresses hold that many parts. An
 * access of several parts reads or writes consecutive addresses in the given endianness.
 */
public abstract class ModuleExtensionAddressableWords extends ModuleExtension {

	////////////////////////////////////////////////
	//// LOAD GRAPH COMPONENT CUSTOM PROPERTIES ////
	////////////////////////////////////////////////
	
	private static final String FIELD_N_WORD_PARTS = "nWordParts";
	private static final String FIELD_ENDIANNESS = "endianness";
	
	//////////////////
	//// ANCILLARY ////
	///////////////////
	
	public static final String BIG_ENDIAN = "Big-Endian";
	/**
	 * These strings are the saved endianness values. The master bus compares with BIG_ENDIAN and
	 * treats any other value as little-endian.
	 */
	public static final String LITTLE_ENDIAN = "Little-Endian";
	
	/////////////////////
	//// PERSISTENCE ////
	/////////////////////
	
	protected int nWordParts;
	protected String endianness;
	
	// AUXILIAR DATA (given by the container)
	
	protected int addressNBits;
	protected ModuleExtensionAbstractSlaveBus slaveBus;
	
	////////////////
	//// BUILDS ////
	////////////////
	
	// The word width is the width of the container module. Without subword addressing a word is a
	// single part; the minimum part width is left to the container.
	public ModuleExtensionAddressableWords(Module container, String name, int addressNBits, boolean subwordAddressingSupport, int nParts, int minWordPartNBits, String endianness) {
		super(container, container.getElementNBits());
		setName(name);
		this.addressNBits = addressNBits;
		this.nWordParts = subwordAddressingSupport ? nParts : 1;
		this.endianness = endianness;
	}
	
	//////////////////
	//// JSON I/O ////
	//////////////////
	
	public ModuleExtensionAddressableWords(Module container, JsonObjectValue jsonObjectValue, int addressNBits, boolean subwordAddressingSupport, int minWordPartNBits) throws SJsonParserException {
		super(container, jsonObjectValue, container.getElementNBits());
		this.addressNBits = addressNBits;
		// Files without these fields load as one part per word in big-endian order. Without
		// subword addressing a saved part count is ignored.
		this.nWordParts = subwordAddressingSupport ? jsonObjectValue.getIntFieldValue(FIELD_N_WORD_PARTS, 1) : 1;
		this.endianness = jsonObjectValue.getStringFieldValue(FIELD_ENDIANNESS, BIG_ENDIAN);
	}
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		// Both fields are always saved, including a forced single part.
		jGen.writeNumberField(FIELD_N_WORD_PARTS, nWordParts);
		jGen.writeStringField(FIELD_ENDIANNESS, endianness);
	}
	
	//////////////////
	//// ACCESSORS ////
	///////////////////
	
	public void setSlaveBus(ModuleExtensionAbstractSlaveBus bus) {
		slaveBus = bus;
	}
	
	public int getAddressNBits() {
		return addressNBits;
	}
	
	public int getNWordParts() {
		return nWordParts;
	}
	
	public int getWordNBits() {
		return getElementNBits();
	}
	
	public int getWordPartNBits() {
		// Integer division drops any remainder, e.g. 32 bits in 4 parts give 8-bit parts.
		return getElementNBits() / nWordParts;
	}
	
	public String getEndianness() {
		return endianness;
	}
	
	////////////////
	//// CHANGE ////
	////////////////
	
	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		// The slave bus is kept at the same word width. With no bus set, only this extension
		// changes.
		if (slaveBus != null) slaveBus.changeElementNBits(nBits);
	}
	
	public void changeNWordParts(int nParts) {
		nWordParts = nParts;
		// The slave bus gets the new part count so its addressing matches these words.
		if (slaveBus != null) slaveBus.changeNWordParts(nParts);
	}
	
	public void setEndianness(String newEndianness) {
		endianness = newEndianness;
	}
	
	////////////////
	//// ACCESS ////
	////////////////
	
	/**
	 * Reads nParts consecutive parts starting at address. The buses pass false; the GUI, the file
	 * loader and a processor loading a program pass true (direct access).
	 */
	public abstract int getValue(int address, int nParts, boolean directAccess);
	
	/**
	 * Writes nParts consecutive parts starting at address; a direct write re-drives a slave bus
	 * being read.
	 */
	public abstract void setValue(int address, int nParts, int value, boolean directAccess);
}
