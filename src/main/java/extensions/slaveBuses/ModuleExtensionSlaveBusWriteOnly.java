package extensions.slaveBuses;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableWords;

import java.io.IOException;

import pins.InPin;
import pins.Pin;

/**
 * Write-only slave: DATA_IN is always an input, and the write is latched on the WR falling or
 * rising edge chosen at construction.
 */
public class ModuleExtensionSlaveBusWriteOnly extends ModuleExtensionAbstractSlaveBus {
	
	////////////////////////////////////////////////
	//// LOAD GRAPH COMPONENT CUSTOM PROPERTIES ////
	////////////////////////////////////////////////
	
	protected static final String FIELD_WR_PIN = "wrPin";
	
	//////////////////
	//// ANCILLARY ////
	///////////////////
	
	protected static final String WRITE_PIN_NAME = "WR";
	protected static final String DATA_IN_PIN_NAME = "DATA_IN";
	
	/////////////////////
	//// PERSISTENCE ////
	/////////////////////
	
	protected InPin wrPin;
	
	// TRANSIENT DATA
	protected boolean writeWRRisingEdge; // true = writing on rising edge, false = writing on falling edge
	protected SlaveBusState writingDataBusState;
	
	////////////////
	//// BUILDER ////
	////////////////
	
	public ModuleExtensionSlaveBusWriteOnly(core.Module container, ModuleExtensionAddressableWords addrData, Pin.Side side, boolean risingEdge) {
		super(container, addrData, DATA_IN_PIN_NAME, side);
		wrPin = new InPin(container, WRITE_PIN_NAME, 1, Pin.Shape.CIRCLE);
		writeWRRisingEdge = risingEdge;
	}
	
	//////////////////
	//// JSON I/O ////
	//////////////////
	
	public ModuleExtensionSlaveBusWriteOnly(core.Module container, ModuleExtensionAddressableWords addrWords, Pin.Side side, boolean risingEdge, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, addrWords, DATA_IN_PIN_NAME, side, jsonObjectValue);
		wrPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_WR_PIN));
		// The edge choice is not saved in JSON; every caller must supply it again on load.
		writeWRRisingEdge = risingEdge;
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
			// Idle is reached only with WR high, so the next WR low is a real falling edge.
			if (wrPin.getPinValue() == 1) changeBusStateTo(idleBusState); // Go idle
		};
		
		idleBusState = () -> {
			if (csPin.getPinValue() == 0 && wrPin.getPinValue() == 0) {
				dataBusPin.setModeInputNow();
				
				// Case for edge.
				//	If falling edge and we have already an edge -> do the load
				if (wrPin.isChanged() && !writeWRRisingEdge) 
					receiveValueFromSlaveBus(addressableWords);
								
				// Always change to this state (both CS and WR are at 0 in this conditions)
				changeBusStateTo(writingDataBusState);
			}
		};
		
		writingDataBusState = () -> {
			// The same high level also finishes a falling-edge write, with no second load because
			// writeWRRisingEdge is false.
			if (wrPin.getPinValue() == 1 || csPin.getPinValue() == 1) {
				// Load here only if we are writing on the rising edge:
				//	If rising edge and we have already a rising edge -> do the load
				if (wrPin.isChanged() && writeWRRisingEdge)
					receiveValueFromSlaveBus(addressableWords);
				
				changeBusStateTo(idleBusState);
			}
		};	
	}
}
