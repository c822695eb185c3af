package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

import extensions.slaveBuses.ModuleExtensionAbstractSlaveBus;
import extensions.slaveBuses.ModuleExtensionSlaveBusReadOnly;

/**
 * Read-only memory: while CS and RD are both 0 it drives DATA_OUT with the word at ADDRESS. Its
 * contents come from the simulation window, a data file or a processor loading a program.
 */
public class ModulePROM extends ModuleAbstractMemory {

	private static final String MODULE_PROM_NAME = "PROM";

	public ModulePROM() {
		super(MODULE_PROM_NAME);
	}

	public ModulePROM(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
	}

	@Override
	protected ModuleExtensionAbstractSlaveBus getNewBusInterface() {
		// A read-only bus gives the circuit no way to write the words. Contents reach
		// addressableData only from outside the bus.
		return new ModuleExtensionSlaveBusReadOnly(this, this.addressableData, DATA_BUS_SIDE);
	}

	@Override
	protected ModuleExtensionAbstractSlaveBus getNewBusInterface(JsonObjectValue busJSON) throws SJsonParserException {
		// This rebuilds the same bus with the pins and settings saved with the module.
		return new ModuleExtensionSlaveBusReadOnly(this, this.addressableData, DATA_BUS_SIDE, busJSON);
	}
}
