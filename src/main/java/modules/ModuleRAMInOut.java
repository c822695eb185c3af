package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableWords;
import extensions.slaveBuses.ModuleExtensionAbstractSlaveBus;
import extensions.slaveBuses.ModuleExtensionSlaveBusReadOnly;

import java.io.IOException;

import pins.InPin;
import pins.Pin;

/**
 * Read/write memory with separate data input and output: it reads like a PROM on DATA_OUT and,
 * while CS is 0, latches DATA_IN into the word at ADDRESS when WR rises. A read and a write may
 * overlap, since they use different pins.
 */
public class ModuleRAMInOut extends ModuleAbstractMemory {

	private static final String MODULE_RAM_IN_OUT_NAME = "RAM (In + Out)";

	public ModuleRAMInOut() {
		super(MODULE_RAM_IN_OUT_NAME);
	}

	public ModuleRAMInOut(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
	}

	@Override
	protected ModuleExtensionAbstractSlaveBus getNewBusInterface() {
		return new SlaveBusReadWriteInOut(this, this.addressableData);
	}

	@Override
	protected ModuleExtensionAbstractSlaveBus getNewBusInterface(JsonObjectValue busJSON) throws SJsonParserException {
		return new SlaveBusReadWriteInOut(this, this.addressableData, busJSON);
	}

	/**
	 * The read-only bus plus a DATA_IN input and a WR input for writes.
	 */
	protected static class SlaveBusReadWriteInOut extends ModuleExtensionSlaveBusReadOnly {

		private static final String FIELD_DATA_IN_PIN = "dataInPin";
		private static final String FIELD_WR_PIN = "wrPin";
		private static final String DATA_IN_PIN_NAME = "DATA_IN";
		private static final String WRITE_PIN_NAME = "WR";

		protected InPin dataInPin;
		protected InPin wrPin;

		public SlaveBusReadWriteInOut(Module container, ModuleExtensionAddressableWords addrData) {
			// The base bus supplies CS, the address, SWA and the reads on DATA_OUT. This class
			// adds only the write path.
			super(container, addrData, DATA_BUS_SIDE);
			// DATA_IN is exactly one memory word wide.
			dataInPin = new InPin(container, DATA_IN_PIN_NAME, addrData.getElementNBits());
			wrPin = new InPin(container, WRITE_PIN_NAME, 1, Pin.Shape.CIRCLE);
		}

		public SlaveBusReadWriteInOut(Module container, ModuleExtensionAddressableWords addrData, JsonObjectValue jsonObjectValue) throws SJsonParserException {
			super(container, addrData, DATA_BUS_SIDE, jsonObjectValue);
			dataInPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_DATA_IN_PIN));
			// DATA_IN takes the word width of the memory, whatever width the saved pin holds.
			dataInPin.setElementNBits(addrData.getElementNBits());
			wrPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_WR_PIN));
		}

		@Override
		public void savePersistentData(JsonGenerator jGen) throws IOException {
			super.savePersistentData(jGen);
			dataInPin.save(jGen, FIELD_DATA_IN_PIN);
			wrPin.save(jGen, FIELD_WR_PIN);
		}

		@Override
		public void changeElementNBits(int nBits) {
			super.changeElementNBits(nBits);
			dataInPin.changeElementNBits(nBits);
		}

		@Override
		public void updateBus() {
			// The write happens on the rising edge of WR; a read of the same word then drives the new value
			if (wrPin.isChanged() && wrPin.getPinValue() == 1 && csPin.getPinValue() == 0) {
				// Without an address pin the memory has a single word, at address 0.
				int address = addressBusPin == null ? 0 : addressBusPin.getPinValue();
				// The number of parts is a power of two: an SWA of 0 writes 1 part and an SWA of 1
				// writes 2.
				int nParts = swaPin == null ? 1 : 1 << swaPin.getPinValue();
				addressableWords.setValue(address, nParts, dataInPin.getPinValue(), false);
				addressableWordsHasChanged(address);
			}
			// The read side runs on every update, whether or not a write happened.
			super.updateBus();
		}
	}
}
