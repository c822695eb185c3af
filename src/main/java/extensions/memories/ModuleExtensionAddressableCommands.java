package extensions.memories;

import JSON.JsonObjectValue;

import core.Module;

import exceptions.SJsonParserException;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

/**
 * Addresses that run commands instead of storing values: reading an address returns the value of
 * its read command, and writing an address passes the value to its write command. Addresses
 * without a command read 0 and ignore writes.
 */
public class ModuleExtensionAddressableCommands extends ModuleExtensionAddressableWords {

	// TRANSIENT DATA
	
	protected IntSupplier[] readCommands;
	protected IntConsumer[] writeCommands;
	
	////////////////
	//// BUILDS ////
	////////////////
	
	public ModuleExtensionAddressableCommands(Module container, String name, int addressNBits, boolean subwordAddressingSupport, int nParts, int minWordPartNBits, String endianness) {
		super(container, name, addressNBits, subwordAddressingSupport, nParts, minWordPartNBits, endianness);
		// There is one slot per address, e.g. 4 address bits give 16 slots. A slot stays null
		// until a command is set.
		readCommands = new IntSupplier[1 << addressNBits];
		writeCommands = new IntConsumer[1 << addressNBits];
	}
	
	//////////////////
	//// JSON I/O ////
	//////////////////
	
	public ModuleExtensionAddressableCommands(Module container, JsonObjectValue jsonObjectValue, int addressNBits, boolean subwordAddressingSupport, int minWordPartNBits) throws SJsonParserException {
		super(container, jsonObjectValue, addressNBits, subwordAddressingSupport, minWordPartNBits);
		readCommands = new IntSupplier[1 << addressNBits];
		writeCommands = new IntConsumer[1 << addressNBits];
	}
	
	//////////////////
	//// COMMANDS ////
	//////////////////
	
	public void setReadCommand(int address, IntSupplier command) {
		// The address indexes the array without a mask, so it must be below 2^addressNBits. A
		// later call replaces the earlier command.
		readCommands[address] = command;
	}
	
	public void setWriteCommand(int address, IntConsumer command) {
		writeCommands[address] = command;
	}
	
	////////////////
	//// ACCESS ////
	////////////////
	
	@Override
	public int getValue(int address, int nParts, boolean directAccess) {
		// The address is masked to the table size, so higher bits are ignored, e.g. with 16 slots
		// address 18 uses slot 2. nParts and directAccess are not used.
		IntSupplier command = readCommands[address & (readCommands.length - 1)];
		return command == null ? 0 : command.getAsInt();
	}
	
	@Override
	public void setValue(int address, int nParts, int value, boolean directAccess) {
		// A write to an address with no command is dropped.
		IntConsumer command = writeCommands[address & (writeCommands.length - 1)];
		if (command != null) command.accept(value);
	}
}
