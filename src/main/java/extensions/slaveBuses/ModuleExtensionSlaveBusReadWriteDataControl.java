package extensions.slaveBuses;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableCommands;
import extensions.memories.ModuleExtensionAddressableWords;

import java.io.IOException;

import pins.InPin;
import pins.Pin;

/**
 * Two chip selects share one data, address and RD/WR bus: CS_DATA reaches the addressable words,
 * CS_CTRL the addressable commands.
 */
public class ModuleExtensionSlaveBusReadWriteDataControl extends ModuleExtensionSlaveBusReadWrite {

	////////////////////////////////////////////////
	//// LOAD GRAPH COMPONENT CUSTOM PROPERTIES ////
	////////////////////////////////////////////////
	
	private static final String FIELD_CS_CONTROL_PIN = "csControlPin";
	
	//////////////////
	//// ANCILLARY ////
	///////////////////
	
	private static final String CS_DATA_PIN_NAME = "CS_DATA";
	private static final String CS_CONTROL_PIN_NAME = "CS_CTRL";
	
	/////////////////////
	//// PERSISTENCE ////
	/////////////////////
	
	protected InPin csControlPin;
	
	// AUXILIAR DATA
	
	protected ModuleExtensionAddressableCommands addressableControl; 
	
	// TRANSIENT DATA	
	protected SlaveBusState readingControlBusState;
	protected SlaveBusState writingControlBusState;
	
	////////////////
	//// BUILDER ////
	////////////////
	
	public ModuleExtensionSlaveBusReadWriteDataControl(core.Module container, ModuleExtensionAddressableWords addrData, ModuleExtensionAddressableCommands addrControl, Pin.Side side) {
		super(container, addrData, side);
	
		// Store the addressable commands
		this.addressableControl = addrControl;
		// The shared address bus must fit the wider of the two address spaces, e.g. 8 data bits
		// and 3 command bits give an 8-bit bus.
		changeAddressBusNBits(Math.max(addrData.getAddressNBits(), addrControl.getAddressNBits()));
		
		// Modify the already assigned CS pin (being rename only for graphic properties reasons, not modifying the slave bus datas)
		csPin.setName(CS_DATA_PIN_NAME);
		// Add the CONTROL CS pin
		csControlPin = new InPin(container, CS_CONTROL_PIN_NAME, 1, Pin.Shape.CIRCLE);	
	}
	
	
	//////////////////
	//// JSON I/O ////
	//////////////////
	
	public ModuleExtensionSlaveBusReadWriteDataControl(core.Module container, ModuleExtensionAddressableWords addrData, ModuleExtensionAddressableCommands addrControl, Pin.Side side, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, addrData, side, jsonObjectValue);
		
		// Store the addressable commands
		this.addressableControl = addrControl;
		// The loaded ADDRESS pin is sized from the data side only; as in the builder it must fit both.
		changeAddressBusNBits(Math.max(addrData.getAddressNBits(), addrControl.getAddressNBits()));
		// Add the CONTROL CS pin
		csControlPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_CS_CONTROL_PIN));
	}
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		csControlPin.save(jGen, FIELD_CS_CONTROL_PIN);
	}
	
	///////////////////////////
	//// TRANSIENT DATA UI ////
	///////////////////////////
	
	@Override
	protected void initSlaveBusStates() {
		// NOTE: Overrides all states
		
		invalidBusState = () -> {
			dataBusPin.setModeInputNow();
			// One CS being high is enough to leave, but only when RD and WR are also both high;
			// idle then works out which CS is active.
			if ((csPin.getPinValue() | csControlPin.getPinValue()) == 1) { // Go to idle both any of the two CS go to 1: other will be checked in Idle
				// All pins watched: go immediately to the new state
				if (rdPin.getPinValue() == 1 && wrPin.getPinValue() == 1) 
							changeBusStateTo(idleBusState); 
			}
		};
		
		idleBusState = () -> {
			// Data write Common bus mode
			if (csPin.getPinValue() == 0) { // Level detection
				// Common bus -> Read mode
				if (rdPin.getPinValue() == 0) {
					if (wrPin.getPinValue() == 1) {
						sendValueToSlaveBus(addressableWords, () -> csPin.getPinValue() == 0 && rdPin.getPinValue() == 0 && wrPin.getPinValue() == 1); // NOTE: In order to cut the effect if rd or cs disappear quickly

						// Change state only if we are going to send data (we could have fixed pins)
						if (csPin.getCurrentFixedStatus() != Pin.FixedStatus.FIXED_0 || rdPin.getCurrentFixedStatus() != Pin.FixedStatus.FIXED_0)
							changeBusStateTo(readingDataBusState);
					} else { // Just in case this is done before reading data (electronically may be dangerous)
						dataBusPin.setModeInputNow();
						changeBusStateTo(invalidBusState);
					}
				// Common bus -> Write mode
				} else {
					if (wrPin.getPinValue() == 0)
						changeBusStateTo(writingDataBusState);

					dataBusPin.setModeInputNow();
				}
			// Control bus mode
			} else if (csControlPin.getPinValue() == 0) {
				// Control bus -> Read mode
				if (rdPin.getPinValue() == 0) {
					if (wrPin.getPinValue() == 1) {
						sendValueToSlaveBus(addressableControl, () -> csControlPin.getPinValue() == 0 && rdPin.getPinValue() == 0 && wrPin.getPinValue() == 1); // NOTE: In order to cut the effect if rd or cs disappear quickly

						// Always change to state
						changeBusStateTo(readingControlBusState);
					} else { // Just in case this is done before reading data (electronically may be dangerous)
						dataBusPin.setModeInputNow();
						changeBusStateTo(invalidBusState);
					}
				// Control bus -> Write mode
				} else {
					if (wrPin.getPinValue() == 0)
						changeBusStateTo(writingControlBusState);
					dataBusPin.setModeInputNow();
				}
			// No CS at 0
			} else {
				dataBusPin.setModeInputNow();
			}
		};
		
		readingDataBusState = () -> {
			if (rdPin.getPinValue() == 1 || csPin.getPinValue() == 1) {
				// NOTE: either rd or cs go to 1 for read operation finish
				dataBusPin.setModeInputNow();
				changeBusStateTo(idleBusState);
			} else {
				// Just in case any of them disappear not correctly (less conditioned)
				if (wrPin.getPinValue() == 0 || csControlPin.getPinValue() == 0) {
					dataBusPin.setModeInputNow();
					changeBusStateTo(invalidBusState);
				}
			}
		};
		
		writingDataBusState = () -> {
			// NOTE: WR and CS watched. CS could provoke momentary WR for whatever the WR value is
			if (wrPin.getPinValue() == 1 || csPin.getPinValue() == 1) { // Either wr go to 1 or cs go to 1
				receiveValueFromSlaveBus(addressableWords);
				changeBusStateTo(idleBusState);
			} else {
				if (rdPin.getPinValue() == 0 || csControlPin.getPinValue() == 0) {
					// While writing, rd or the other cs going to 0 is an ERROR
					dataBusPin.setModeInputNow();
					changeBusStateTo(invalidBusState);
				}
			}
		};
		
		readingControlBusState = () -> {
			if (rdPin.getPinValue() == 1 || csControlPin.getPinValue() == 1) {
				// NOTE: either rd or cs go to 1 for operation finish
				dataBusPin.setModeInputNow();
				changeBusStateTo(idleBusState);
			} else {
				// Just in case any of them disappear not correctly (less conditioned)
				if (wrPin.getPinValue() == 0 || csPin.getPinValue() == 0) {
					dataBusPin.setModeInputNow();
					changeBusStateTo(invalidBusState);
				}
			}
		};
		
		writingControlBusState = () -> {
			// NOTE: WR and CS watched. CS could provoke momentary WR for whatever the WR value is
			if (wrPin.getPinValue() == 1 || csControlPin.getPinValue() == 1) { // Operation performed
				// Either wr go to 1 or cs go to 1 -> operation finish
				receiveValueFromSlaveBus(addressableControl);
				changeBusStateTo(idleBusState);
			} else {
				// While writing, rd or the other cs going to 0 is an ERROR
				if (rdPin.getPinValue() == 0 || csPin.getPinValue() == 0) {
					dataBusPin.setModeInputNow();
					changeBusStateTo(invalidBusState);
				}
			}
		};
	}
	
	////////////////
	//// CHANGE ////
	////////////////
	
	@Override
	public void changeAddressBusNBits(int nBits) {
		// The argument is ignored; the width always follows the larger of the two address spaces,
		// so both stay reachable.
		super.changeAddressBusNBits(Math.max(addressableWords.getAddressNBits(), addressableControl.getAddressNBits()));
	}
}
