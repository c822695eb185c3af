package extensions.modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableCommands;

import modules.ModuleMediaCenter;

/**
 * Control space of the media center: each address is a command that the module registers with
 * setReadCommand and setWriteCommand.
 */
public class ModuleExtensionMediaCenter extends ModuleExtensionAddressableCommands {

	// AUXILIAR DATA (given by the container)
	
	// Whether a control word is shown split into its word parts
	protected boolean showSubwordComponents;
	
	////////////////
	//// BUILDS ////
	////////////////
	
	public ModuleExtensionMediaCenter(ModuleMediaCenter container, String name, int addressNBits, boolean subwordAddressingSupport, int nParts, int minWordPartNBits, String endianness) {
		super(container, name, addressNBits, subwordAddressingSupport, nParts, minWordPartNBits, endianness);
		// Both constructors start with the split display; the container changes it through
		// setShowSubwordComponents.
		showSubwordComponents = true;
	}
	
	//////////////////
	//// JSON I/O ////
	//////////////////
	
	public ModuleExtensionMediaCenter(ModuleMediaCenter container, JsonObjectValue jsonObjectValue, int addressNBits, boolean subwordAddressingSupport, int minWordPartNBits) throws SJsonParserException {
		super(container, jsonObjectValue, addressNBits, subwordAddressingSupport, minWordPartNBits);
		showSubwordComponents = true;
	}
	
	//////////////////
	//// ACCESSORS ////
	///////////////////
	
	public void setShowSubwordComponents(boolean show) {
		showSubwordComponents = show;
	}
}
