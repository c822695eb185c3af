package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

import extensions.slaveBuses.ModuleExtensionAbstractSlaveBus;
import extensions.slaveBuses.ModuleExtensionSlaveBusReadWrite;

/**
 * Read/write memory on one data bus: it reads like a PROM and, while CS is 0, latches DATA into the
 * word at ADDRESS when WR rises.
 */
public class ModuleRAM extends ModuleAbstractMemory {

	private static final String MODULE_RAM_NAME = "RAM";

	public ModuleRAM() {
		super(MODULE_RAM_NAME);
	}

	public ModuleRAM(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
	}

	@Override
	protected ModuleExtensionAbstractSlaveBus getNewBusInterface() {
		// Reads and writes share the one DATA pin, on the same side as the other memories.
		return new ModuleExtensionSlaveBusReadWrite(this, this.addressableData, DATA_BUS_SIDE);
	}

	@Override
	protected ModuleExtensionAbstractSlaveBus getNewBusInterface(JsonObjectValue busJSON) throws SJsonParserException {
		// This rebuilds the same bus from the pins and settings saved with the module.
		return new ModuleExtensionSlaveBusReadWrite(this, this.addressableData, DATA_BUS_SIDE, busJSON);
	}
}
