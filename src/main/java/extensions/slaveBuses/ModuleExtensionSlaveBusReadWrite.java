package extensions.slaveBuses;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableWords;

import java.io.IOException;

import pins.InPin;
import pins.Pin;

/**
 * Adds a WR pin to the read bus; states reject RD and WR both low, and a write is latched when WR
 * or CS rises.
 */
public class ModuleExtensionSlaveBusReadWrite extends ModuleExtensionSlaveBusReadOnly {

	////////////////////////////////////////////////
	//// LOAD GRAPH COMPONENT CUSTOM PROPERTIES ////
	////////////////////////////////////////////////
	
	protected static final String FIELD_WR_PIN = "wrPin";
	
	//////////////////
	//// ANCILLARY ////
	///////////////////
	
	protected static final String WRITE_PIN_NAME = "WR";
	protected static final String DATA_BUS_PIN_NAME = "DATA";
	
	/////////////////////
	//// PERSISTENCE ////
	/////////////////////
	
	protected InPin wrPin;
	
	// TRANSIENT DATA
	protected SlaveBusState writingDataBusState;
	
	////////////////
	//// BUILDER ////
	////////////////
	
	public ModuleExtensionSlaveBusReadWrite(core.Module container, ModuleExtensionAddressableWords addrData, Pin.Side side) {
		super(container, addrData, DATA_BUS_PIN_NAME, side);
		wrPin = new InPin(container, WRITE_PIN_NAME, 1, Pin.Shape.CIRCLE);
	}
	
	//////////////////
	//// JSON I/O ////
	//////////////////
	
	public ModuleExtensionSlaveBusReadWrite(core.Module container, ModuleExtensionAddressableWords addrWords, Pin.Side side, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, addrWords, DATA_BUS_PIN_NAME, side, jsonObjectValue);
		wrPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_WR_PIN));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		
		// Address, data and select buses
		wrPin.save(jGen, FIELD_WR_PIN);
	}
	
	///////////////////////////
	//// TRANSIENT DATA UI ////
	///////////////////////////
	
	@Override
	protected void initSlaveBusStates() {
		// NOTE: Overrides all states
		
		invalidBusState = () -> {
			dataBusPin.setModeInputNow();
			// Invalid is left only once WR is high, so the bus never returns to idle with a write
			// still pending.
			if (wrPin.getPinValue() == 1) changeBusStateTo(idleBusState); // All pins watched: go immediately to the new state
		};
		
		idleBusState = () -> {
			if (csPin.getPinValue() == 0) { // Level detection
				// Read mode
				if (rdPin.getPinValue() == 0) {
					if (wrPin.getPinValue() == 1) {
						sendValueToSlaveBus(addressableWords, () -> csPin.getPinValue() == 0 && rdPin.getPinValue() == 0 && wrPin.getPinValue() == 1); // NOTE: In order to cut the effect if rd or cs disappear quickly

						// Change state only if we are going to send data (we could have fixed pins)
						if (csPin.getCurrentFixedStatus() != Pin.FixedStatus.FIXED_0 || rdPin.getCurrentFixedStatus() != Pin.FixedStatus.FIXED_0)
							changeBusStateTo(readingDataBusState);
					} else { // Just in case this is done before reading data (electronically may be dangerous)
						dataBusPin.setModeInputNow();
						// RD and WR both low is treated as a bus conflict: the data pin is
						// released and the machine waits in invalid.
						changeBusStateTo(invalidBusState);
					}
				// Write mode
				} else {
					if (wrPin.getPinValue() == 0)
						changeBusStateTo(writingDataBusState);

					// Writing only samples the data pin, so it stays an input during the whole
					// write.
					dataBusPin.setModeInputNow();
				}
			// Mode chance (if necessary)
			} else {
				dataBusPin.setModeInputNow();
			}
		};
		
		readingDataBusState = () -> {
			if (rdPin.getPinValue() == 1 || csPin.getPinValue() == 1) {
				dataBusPin.setModeInputNow();
				changeBusStateTo(idleBusState);
			}
			// WR/ at 0 while reading is an electronic error: go to Invalid
			if (wrPin.getPinValue() == 0) {
				dataBusPin.setModeInputNow();
				changeBusStateTo(invalidBusState);
			}
		};
		
		writingDataBusState = () -> {
			// NOTE: WR and CS watched. CS could provoke momentary WR for whatever the WR value is
			if (wrPin.getPinValue() == 1 || csPin.getPinValue() == 1) {
				// The value is latched on the rising edge of WR or CS, after the data has had the
				// whole low phase to settle.
				receiveValueFromSlaveBus(addressableWords);
				changeBusStateTo(idleBusState);
			}
			// This check also runs after the move to idle above, so RD low at the end of a write
			// still sends the machine to invalid.
			if (rdPin.getPinValue() == 0) {
				dataBusPin.setModeInputNow();
				changeBusStateTo(invalidBusState);
			}
		};
	}
	
	////////////////
	//// UPDATE ////
	////////////////
	
	@Override
	public void addressableWordsHasChanged(int address) {
		// Content changes are driven onto the bus only when no write is in progress.
		if (wrPin.getPinValue() == 1) super.addressableWordsHasChanged(address);
	}
}
