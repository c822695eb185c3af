package extensions.slaveBuses;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Globals;
import core.ModuleExtension;
import core.ModuleProcessor;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableWords;

import java.io.IOException;
import java.util.function.Supplier;

import pins.InOutPin;
import pins.InPin;
import pins.Pin;

/**
 * Base of the slave bus extensions: owns the data, chip select, optional address and optional
 * sub-word pins, and drives a state machine whose states are lambdas built by subclasses in
 * initSlaveBusStates().
 */
public abstract class ModuleExtensionAbstractSlaveBus extends ModuleExtension {
	
	////////////////////////////////////////////////
	//// LOAD GRAPH COMPONENT CUSTOM PROPERTIES ////
	////////////////////////////////////////////////
	
	private static final String FIELD_ADDRESS_BUS_PIN = "addressBusPin";
	private static final String FIELD_DATA_BUS_PIN = "dataBusPin";
	private static final String FIELD_CS_PIN = "csPin";
	private static final String FIELD_SUB_WORD_ADDRESSING_PIN = "swaPin";

	
	//////////////////
	//// ANCILLARY ////
	///////////////////
	
	private static final String ADDRESS_BUS_PIN_NAME = "ADDRESS";
	private static final String CHIP_SELECT_PIN_NAME = "CS";
	private static final String SUB_WORD_ADDRESSING_PIN_NAME = "SWA";
	
	/////////////////////
	//// PERSISTENCE ////
	/////////////////////
	
	protected InPin addressBusPin;
	protected InOutPin dataBusPin;
	protected InPin csPin;
	protected InPin swaPin;
	
	// AUXILIAR DATA
	
	protected ModuleExtensionAddressableWords addressableWords;
	
	// TRANSIENT DATA
	
	// Functional interfaces with the bus state behaviour
	protected SlaveBusState currentBusState;
	protected SlaveBusState invalidBusState;
	protected SlaveBusState idleBusState;
	
	@FunctionalInterface
	public interface SlaveBusState {
		void processState();
	}
	
	////////////////
	//// BUILDS ////
	////////////////
	
	public ModuleExtensionAbstractSlaveBus(core.Module container, ModuleExtensionAddressableWords addrWords, String dataBusPinName, Pin.Side side) {
		super(container, addrWords.getElementNBits());
		
		// Auxiliar data
		this.addressableWords = addrWords;
		
		// Data, address and chip select buses
		dataBusPin = new InOutPin(container, dataBusPinName, addrWords.getElementNBits(), side);
		csPin = new InPin(container, CHIP_SELECT_PIN_NAME, 1, Pin.Shape.CIRCLE);
		
		// Sub-word addressing pin
		int nParts = addrWords.getNWordParts();
		// The SWA pin exists only when a word splits into more than one part; its width is
		// log2floor(nParts), so 4 parts give a 2-bit pin.
		if (nParts > 1)
			swaPin = new InPin(container, SUB_WORD_ADDRESSING_PIN_NAME, Globals.log2floor(nParts));
		else 
			swaPin = null;
		
		// Address bus (it could be null)
		int addrBusNBits = addressableWords.getAddressNBits();
		// With zero address bits the bus addresses a single location and no ADDRESS pin is
		// created; transfers then use address 0.
		if (addrBusNBits > 0)
			addressBusPin = new InPin(container, ADDRESS_BUS_PIN_NAME, addrBusNBits);
		else
			addressBusPin = null;
	}
	
	//////////////////
	//// JSON I/O ////
	//////////////////
	
	public ModuleExtensionAbstractSlaveBus(core.Module container, ModuleExtensionAddressableWords addrWords, String dataBusPinName, Pin.Side side, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, jsonObjectValue, addrWords.getElementNBits());
		
		// Auxiliar data
		this.addressableWords = addrWords;
		
		// Data, address and chip select buses
		dataBusPin = new InOutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_DATA_BUS_PIN));
		dataBusPin.setName(dataBusPinName);
		dataBusPin.setSide(side);
		// The stored pin width is overridden by the current element width, because loaded memory
		// content may have changed the dimensions since the JSON was written.
		dataBusPin.setElementNBits(addrWords.getElementNBits()); // Elements may have changed (for example if loading relative changes a memory content, that could change o the number of words)
		csPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_CS_PIN));
	
		// Sub-word addressing pin
		if (addrWords.getNWordParts() > 1)
			swaPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_SUB_WORD_ADDRESSING_PIN));
		else
			swaPin = null;
		
		// Address bus (if greater than 0 Address bits)
		if (addrWords.getAddressNBits() > 0) {
			addressBusPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_ADDRESS_BUS_PIN));
			// As with the data pin, the address width comes from the addressable words, not from
			// the saved pin.
			addressBusPin.setElementNBits(addrWords.getAddressNBits()); // Elements may have changed after JSON load (for example if loading relative changes a memory content, that will also chanhe the dimensions)
		}
		else {
			addressBusPin = null;
		}
		
		// NOTE: Trasient data will be managed into initTransientData()
	}
		
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		
		// Address, data and select buses
		dataBusPin.save(jGen, FIELD_DATA_BUS_PIN);
		csPin.save(jGen, FIELD_CS_PIN);
		// These conditions must match the ones used when loading, or the JSON will hold fields
		// that are never read or lack fields that are.
		if (addressableWords.getNWordParts() > 1) swaPin.save(jGen, FIELD_SUB_WORD_ADDRESSING_PIN);
		if (addressableWords.getAddressNBits() > 0) addressBusPin.save(jGen, FIELD_ADDRESS_BUS_PIN);
	}

	///////////////////////
	//// SIMULATION UI ////
	///////////////////////
	
	@Override
	public void resetSim() {
		super.resetSim();
		// Every simulation reset restarts the state machine from the invalid state, which only
		// leaves once the control pins reach a safe level.
		currentBusState = invalidBusState;
	}	
	
	@Override
	public void prepareAndStartElement(boolean startWhenPrepared) {
		super.prepareAndStartElement(startWhenPrepared);
		// The data bus begins as an input so the slave never drives it before a read has been
		// detected.
		if (startWhenPrepared) dataBusPin.setModeInputNow();
	}
	
	// NOTE: for editing (graphic part) the pins can be deleted. They are set to null, and will be treated as 0 (with n bits)
	public void changeAddressBusNBits(int nBits) {
		// Zero or negative widths remove the address pin and also the SWA pin; a positive width
		// resizes or recreates only the address pin.
		if (nBits <= 0) {
			if (addressBusPin != null) {
				addressBusPin.delete();
				addressBusPin = null;
			}
			if (swaPin != null) {
				swaPin.delete();
				swaPin = null;
			}
		} else {
			if (addressBusPin != null) {
				addressBusPin.changeElementNBits(nBits);
			} else {
				addressBusPin = new InPin(getContainerModule(), ADDRESS_BUS_PIN_NAME, nBits);
				// A newly created pin must be added to the graphic module, while a deleted or
				// resized one needs no refresh here.
				getContainerModule().getGraphModule().refreshGraphPins();
			}
		}
	}
	
	///////////////////////////
	//// TRANSIENT DATA UI ////
	///////////////////////////
	
	@Override
	protected void initTransientData() {
		super.initTransientData();
		
		// Initialize bus states
		initSlaveBusStates();
		
		// initSlaveBusStates() must assign invalidBusState before this line, otherwise updateBus()
		// would call a null state.
		currentBusState = invalidBusState;
	}
	
	protected abstract void initSlaveBusStates();
	
	////////////////
	//// CHANGE ////
	////////////////
	
	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		dataBusPin.changeElementNBits(nBits);
	}
	
	public void changeNWordParts(int nParts) {
		if (swaPin != null) {
			if (nParts <= 1) {
				swaPin.delete();
				swaPin = null;
			} else {
				// log2floor rounds down, so 3 parts give a 1-bit pin that can only select 1 or 2
				// parts.
				swaPin.changeElementNBits(Globals.log2floor(nParts));
			}
		} else {
			if (nParts > 1) {
				swaPin = new InPin(getContainerModule(),SUB_WORD_ADDRESSING_PIN_NAME, Globals.log2floor(nParts));
				getContainerModule().getGraphModule().refreshGraphPins();
			}
		}
	}
	
	/////////////////////////////
	//// BUS TRANSFER UTILITY ////
	/////////////////////////////
	
	/**
	 * Returns the Processor module related (connected) to this slave bus (from the whole circuit modules graphs). Any other case, null 
	 */
	public ModuleProcessor getProcessorModule() {
		return (ModuleProcessor)getConnectedModule(dataBusPin, ModuleProcessor.class);
	}
	
	/**
	 * The part count is 1 << SWA, so SWA = 2 requests 4 parts; the value reaches the pin after the
	 * module delay, and only while condition still holds at that time.
	 */
	public void sendValueToSlaveBus(ModuleExtensionAddressableWords addrWords, Supplier<Boolean> condition) {
		int address = addressBusPin == null ? 0 : addressBusPin.getPinValue();
		int nParts = swaPin == null ? 1 : 1 << swaPin.getPinValue();
		int value = addrWords.getValue(address, nParts, false);
		dataBusPin.setPinValueAfterDelay(value, getContainerModule().getSimulationModuleDelay(), condition);
	}
	
	public void receiveValueFromSlaveBus(ModuleExtensionAddressableWords addrWords) {
		int value = dataBusPin.getPinValue();
		int address = addressBusPin == null ? 0 : addressBusPin.getPinValue();
		int nParts = swaPin == null ? 1 : 1 << swaPin.getPinValue();
		addrWords.setValue(address, nParts, value, false);
		// After a write is latched the data pin goes back to input.
		dataBusPin.setModeInputNow();
	}
	
	////////////////
	//// UPDATE ////
	////////////////
	
	public void updateBus() {
		currentBusState.processState();
	}
	
	/**
	 * Re-entering the current state is ignored, which stops the immediate processState() call from
	 * recursing without end.
	 */
	public void changeBusStateTo(SlaveBusState newBusState) {
		if (newBusState != currentBusState) {
			currentBusState = newBusState;
			currentBusState.processState(); // The new state is processed immediately after the change
		}
	}
	
	/**
	 * Hook called when stored content at an address changes; the base does nothing.
	 */
	public void addressableWordsHasChanged(int address) {
	}
}
