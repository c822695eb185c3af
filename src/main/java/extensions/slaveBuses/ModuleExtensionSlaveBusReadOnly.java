package extensions.slaveBuses;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableWords;

import java.io.IOException;

import pins.InPin;
import pins.Pin;

/**
 * Read-only slave: drives DATA_OUT while CS and RD are both low.
 */
public class ModuleExtensionSlaveBusReadOnly extends ModuleExtensionAbstractSlaveBus {

	////////////////////////////////////////////////
	//// LOAD GRAPH COMPONENT CUSTOM PROPERTIES ////
	////////////////////////////////////////////////
	
	private static final String FIELD_RD_PIN = "rdPin";
	
	//////////////////
	//// ANCILLARY ////
	///////////////////
	
	private static final String READ_PIN_NAME = "RD";
	protected static final String DATA_OUT_PIN_NAME = "DATA_OUT";
	
	/////////////////////
	//// PERSISTENCE ////
	/////////////////////
	
	protected InPin rdPin;
	
	// TRANSIENT DATA
	protected SlaveBusState readingDataBusState;
	
	////////////////
	//// BUILDER ////
	////////////////
	
	public ModuleExtensionSlaveBusReadOnly(core.Module container, ModuleExtensionAddressableWords addrData, String dataBusPinName, Pin.Side side) {
		super(container, addrData, dataBusPinName, side);
		rdPin = new InPin(container, READ_PIN_NAME, 1, Pin.Shape.CIRCLE);
	}
	
	public ModuleExtensionSlaveBusReadOnly(core.Module container, ModuleExtensionAddressableWords addrData, Pin.Side side) {
		this(container, addrData, DATA_OUT_PIN_NAME, side);
	}
	
	//////////////////
	//// JSON I/O ////
	//////////////////
	
	public ModuleExtensionSlaveBusReadOnly(core.Module container, ModuleExtensionAddressableWords addrWords, String dataBusPinName, Pin.Side side, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, addrWords, dataBusPinName, side, jsonObjectValue);
		rdPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_RD_PIN));
	}
	
	public ModuleExtensionSlaveBusReadOnly(core.Module container, ModuleExtensionAddressableWords addrWords, Pin.Side side, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		this(container, addrWords, DATA_OUT_PIN_NAME, side, jsonObjectValue);
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		
		// Address, data and select buses
		rdPin.save(jGen, FIELD_RD_PIN);
	}
	
	///////////////////////////
	//// TRANSIENT DATA UI ////
	///////////////////////////
	
	@Override
	protected void initSlaveBusStates() {
		invalidBusState = () -> {
			dataBusPin.setModeInputNow();
			// The read-only bus has no unsafe combination, so invalid always falls straight
			// through to idle.
			changeBusStateTo(idleBusState); // All pins watched: go immediately to the new state
		};
		
		idleBusState = () -> {
			// Read mode
			if (csPin.getPinValue() == 0 && rdPin.getPinValue() == 0) { // Level detection
				// The condition is checked again when the delayed value arrives, so a read pulse
				// shorter than the module delay drives nothing.
				sendValueToSlaveBus(addressableWords, () -> csPin.getPinValue() == 0 && rdPin.getPinValue() == 0); // NOTE: In order to cut the effect if rd or cs disappear quickly
				
				// Change state only if we are going to send data (we could have fixed pins)
				if (csPin.getCurrentFixedStatus() != Pin.FixedStatus.FIXED_0 || rdPin.getCurrentFixedStatus() != Pin.FixedStatus.FIXED_0)
					changeBusStateTo(readingDataBusState);
			// Mode chance (if necessary)
			} else {
				dataBusPin.setModeInputNow();
			}
		};
		
		readingDataBusState = () -> {
			// Either RD or CS going high ends the read and releases the bus.
			if (rdPin.getPinValue() == 1 || csPin.getPinValue() == 1) { // Level detection
				dataBusPin.setModeInputNow();
				changeBusStateTo(idleBusState);
			}
		};		
	}
	
	////////////////
	//// UPDATE ////
	////////////////
	
	@Override
	public void addressableWordsHasChanged(int address) {
		// If enabled, send immediately the associated data to the bus pins
		if (csPin.getPinValue() == 0 && rdPin.getPinValue() == 0)
			sendValueToSlaveBus(addressableWords, () -> csPin.getPinValue() == 0 && rdPin.getPinValue() == 0); // NOTE: In order to cut the effect if rd or cs disappear quickly
	}
	
}
