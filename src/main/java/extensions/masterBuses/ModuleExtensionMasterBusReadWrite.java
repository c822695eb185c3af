package extensions.masterBuses;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Globals;
import core.Module;
import core.ModuleExtension;
import core.ModuleMultiClockCycleProcessor;

import exceptions.CacheMissException;
import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableWords;
import extensions.memories.ModuleExtensionDirectMappedCache;

import java.io.IOException;

import modules.ModuleAbstractMemory;

import pins.InOutPin;
import pins.InPin;
import pins.OutPin;
import pins.Pin;
import pins.TristateOutPin;

/**
 * Bus interface of a processor: it reads and writes memory and peripherals through ADDRESS, DATA,
 * RD and WR (active low) and, for words with several parts, SWA (log2 of the number of parts
 * accessed). A bus cycle follows the rising edges of the processor clock: the address is put on
 * the bus, RD or WR goes low Ta cycles later and stays low Td cycles (longer while WAIT is 1), a read
 * takes the data when RD rises, and the bus is free Tr (read) or Tw (write) cycles after that.
 * While BRQ is 1 between cycles the bus is released and BGT is 1. Cacheable reads are served by
 * the cache, which is filled a block at a time on a miss.
 */
public class ModuleExtensionMasterBusReadWrite extends ModuleExtension {

	////////////////////////////////////////////////
	//// LOAD GRAPH COMPONENT CUSTOM PROPERTIES ////
	////////////////////////////////////////////////
	
	private static final String FIELD_ADDRESS_BUS_PIN = "addressBusPin";
	private static final String FIELD_DATA_BUS_PIN = "dataBusPin";
	private static final String FIELD_RD_PIN = "rdPin";
	private static final String FIELD_WR_PIN = "wrPin";
	private static final String FIELD_SUB_WORD_ADDRESSING_PIN = "swaPin";
	private static final String FIELD_WAIT_PIN = "waitPin";
	private static final String FIELD_BRQ_PIN = "brqPin";
	private static final String FIELD_BGT_PIN = "bgtPin";
	private static final String FIELD_ENDIANNESS = "endianness";
	private static final String FIELD_DELAY_TA = "delayTa";
	private static final String FIELD_DELAY_TD = "delayTd";
	private static final String FIELD_DELAY_TR = "delayTr";
	private static final String FIELD_DELAY_TW = "delayTw";
	
	//////////////////
	//// ANCILLARY ////
	///////////////////
	
	private static final String ADDRESS_BUS_PIN_NAME = "ADDRESS";
	private static final String DATA_BUS_PIN_NAME = "DATA";
	private static final String READ_PIN_NAME = "RD";
	private static final String WRITE_PIN_NAME = "WR";
	private static final String SUB_WORD_ADDRESSING_PIN_NAME = "SWA";
	private static final String WAIT_PIN_NAME = "WAIT";
	private static final String BUS_REQUEST_PIN_NAME = "BRQ";
	private static final String BUS_GRANT_PIN_NAME = "BGT";
	
	/**
	 * ADDRESS counts Ta, STROBE counts Td with RD or WR low, and RECOVERY counts Tr or Tw. GRANTED
	 * means the pins are released while BRQ is 1.
	 */
	private enum BusPhase {IDLE, ADDRESS, STROBE, RECOVERY, GRANTED}
	
	/////////////////////
	//// PERSISTENCE ////
	/////////////////////
	
	protected TristateOutPin addressBusPin;
	protected InOutPin dataBusPin;
	protected TristateOutPin rdPin;
	protected TristateOutPin wrPin;
	protected TristateOutPin swaPin;
	protected InPin waitPin;
	protected InPin brqPin;
	protected OutPin bgtPin;
	protected String endianness;
	protected int delayTa;
	protected int delayTd;
	protected int delayTr;
	protected int delayTw;
	
	// AUXILIAR DATA
	
	protected int nWordParts;
	protected ModuleExtensionDirectMappedCache cache;
	
	// TRANSIENT DATA
	
	private BusPhase busPhase;
	private int remainingCycles;
	private boolean writing;
	private int accessNParts;
	private int dataRead;
	// Block being read into the cache (blockWords is null when no block is being read)
	private int[] blockWords;
	/**
	 * Block base, next word to read, and the original request whose parts are taken once the block
	 * is full.
	 */
	private int blockAddress;
	private int blockWordIndex;
	private int requestedAddress;
	private int requestedNParts;
	
	////////////////
	//// BUILDS ////
	////////////////
	
	public ModuleExtensionMasterBusReadWrite(ModuleMultiClockCycleProcessor container, Pin.Side side, int addrNBits, int nParts, String endian, boolean canChangeEndianness,
			int delay_Ta, int delay_Td, int delay_Tr, int delay_Tw, boolean hasWaitSupport, boolean hasDMASupport) {
		super(container, container.getElementNBits());
		nWordParts = nParts;
		endianness = endian;
		delayTa = delay_Ta;
		delayTd = delay_Td;
		delayTr = delay_Tr;
		delayTw = delay_Tw;
		
		addressBusPin = new TristateOutPin(container, ADDRESS_BUS_PIN_NAME, addrNBits);
		dataBusPin = new InOutPin(container, DATA_BUS_PIN_NAME, getElementNBits(), side);
		rdPin = new TristateOutPin(container, READ_PIN_NAME, 1);
		wrPin = new TristateOutPin(container, WRITE_PIN_NAME, 1);
		// SWA carries log2 of the parts accessed, so it exists only when a word has several parts,
		// e.g. 4 parts give a 2-bit SWA.
		if (nParts > 1) swaPin = new TristateOutPin(container, SUB_WORD_ADDRESSING_PIN_NAME, Globals.log2floor(nParts));
		if (hasWaitSupport) waitPin = new InPin(container, WAIT_PIN_NAME, 1, side);
		if (hasDMASupport) {
			brqPin = new InPin(container, BUS_REQUEST_PIN_NAME, 1, side);
			bgtPin = new OutPin(container, BUS_GRANT_PIN_NAME, 1);
		}
		setPinsSide(side);
	}
	
	//////////////////
	//// JSON I/O ////
	//////////////////
	
	public ModuleExtensionMasterBusReadWrite(ModuleMultiClockCycleProcessor container, Pin.Side side, JsonObjectValue jsonObjectValue, int addrNBits, int nParts, boolean canChangeEndianness,
			boolean hasWaitSupport, boolean hasDMASupport) throws SJsonParserException {
		// The bus fields come from their own JSON object, and the endianness is read with no
		// default.
		super(container, jsonObjectValue, container.getElementNBits());
		loadPersistentData(jsonObjectValue, side, nParts, jsonObjectValue.getStringFieldValue(FIELD_ENDIANNESS), hasWaitSupport, hasDMASupport);
	}
	
	// Older files keep the bus fields in the module object itself, without the endianness
	public ModuleExtensionMasterBusReadWrite(ModuleMultiClockCycleProcessor container, Pin.Side side, JsonObjectValue moduleJsonObjectValue, int addrNBits, int nParts, String defaultEndianness,
			boolean canChangeEndianness, boolean hasWaitSupport, boolean hasDMASupport) throws SJsonParserException {
		// The super call does not get the JSON object, because the fields are read from the module
		// object.
		super(container, container.getElementNBits());
		loadPersistentData(moduleJsonObjectValue, side, nParts, moduleJsonObjectValue.getStringFieldValue(FIELD_ENDIANNESS, defaultEndianness), hasWaitSupport, hasDMASupport);
	}
	
	/**
	 * nParts comes from the container, not the file. The JSON objects of SWA, WAIT, BRQ and BGT
	 * are read only when the container supports those pins.
	 */
	private void loadPersistentData(JsonObjectValue jsonObjectValue, Pin.Side side, int nParts, String endian, boolean hasWaitSupport, boolean hasDMASupport) throws SJsonParserException {
		Module container = getContainerModule();
		nWordParts = nParts;
		endianness = endian;
		delayTa = jsonObjectValue.getIntFieldValue(FIELD_DELAY_TA);
		delayTd = jsonObjectValue.getIntFieldValue(FIELD_DELAY_TD);
		delayTr = jsonObjectValue.getIntFieldValue(FIELD_DELAY_TR);
		delayTw = jsonObjectValue.getIntFieldValue(FIELD_DELAY_TW);
		
		addressBusPin = new TristateOutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_ADDRESS_BUS_PIN));
		dataBusPin = new InOutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_DATA_BUS_PIN));
		rdPin = new TristateOutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_RD_PIN));
		wrPin = new TristateOutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_WR_PIN));
		if (nParts > 1) swaPin = new TristateOutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_SUB_WORD_ADDRESSING_PIN));
		if (hasWaitSupport) waitPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_WAIT_PIN));
		if (hasDMASupport) {
			brqPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_BRQ_PIN));
			bgtPin = new OutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_BGT_PIN));
		}
		setPinsSide(side);
	}
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeStringField(FIELD_ENDIANNESS, endianness);
		jGen.writeNumberField(FIELD_DELAY_TA, delayTa);
		jGen.writeNumberField(FIELD_DELAY_TD, delayTd);
		jGen.writeNumberField(FIELD_DELAY_TR, delayTr);
		jGen.writeNumberField(FIELD_DELAY_TW, delayTw);
		addressBusPin.save(jGen, FIELD_ADDRESS_BUS_PIN);
		dataBusPin.save(jGen, FIELD_DATA_BUS_PIN);
		rdPin.save(jGen, FIELD_RD_PIN);
		wrPin.save(jGen, FIELD_WR_PIN);
		// Optional pins are saved only if they exist, matching the conditions used when loading.
		// BRQ and BGT always exist together.
		if (swaPin != null) swaPin.save(jGen, FIELD_SUB_WORD_ADDRESSING_PIN);
		if (waitPin != null) waitPin.save(jGen, FIELD_WAIT_PIN);
		if (brqPin != null) {
			brqPin.save(jGen, FIELD_BRQ_PIN);
			bgtPin.save(jGen, FIELD_BGT_PIN);
		}
	}
	
	// The bus pins sit together on the data bus side
	private void setPinsSide(Pin.Side side) {
		// Optional pins are null when unsupported, so they are skipped here.
		for (Pin pin: new Pin[] {addressBusPin, dataBusPin, rdPin, wrPin, swaPin, waitPin, brqPin, bgtPin})
			if (pin != null) pin.setSide(side);
	}
	
	///////////////////////////
	//// TRANSIENT DATA UI ////
	///////////////////////////
	
	@Override
	protected void initTransientData() {
		super.initTransientData();
		// After loading, no bus cycle or block fill is pending.
		busPhase = BusPhase.IDLE;
		blockWords = null;
	}
	
	// Ends any bus cycle and drives the idle bus: RD and WR high, DATA released
	@Override
	public void resetSim() {
		super.resetSim();
		busPhase = BusPhase.IDLE;
		blockWords = null;
		dataRead = 0;
		addressBusPin.setPinValueNow(0);
		if (swaPin != null) swaPin.setPinValueNow(0);
		rdPin.setPinValueNow(1);
		wrPin.setPinValueNow(1);
		dataBusPin.setModeInputNow();
		if (bgtPin != null) bgtPin.setPinValueNow(0);
	}
	
	//////////////////
	//// ACCESSORS ////
	///////////////////
	
	public void setCache(ModuleExtensionDirectMappedCache cache) {
		this.cache = cache;
	}
	
	public ModuleAbstractMemory getMemoryModule() {
		// Null when no memory module is connected to DATA. The callers then read 0 or skip the
		// write.
		return (ModuleAbstractMemory) getConnectedModule(dataBusPin, ModuleAbstractMemory.class);
	}
	
	public int getAddressNBits() {
		return addressBusPin.getElementNBits();
	}
	
	public int getNWordParts() {
		return nWordParts;
	}
	
	public int getWordPartNBits() {
		// E.g. a 32-bit word in 4 parts gives 8-bit parts.
		return getElementNBits() / nWordParts;
	}
	
	public int getDataRead() {
		return dataRead;
	}
	
	public boolean isBusAccessInProgress() {
		return busPhase != BusPhase.IDLE;
	}
	
	////////////////
	//// ACCESS ////
	////////////////
	
	/**
	 * Reads nParts parts at address. A cacheable read returns the value at once on a cache hit;
	 * otherwise it starts a bus read (of the whole cache block if loadOnMiss) and throws the cache
	 * miss exception, and the value is given by getDataRead() when the bus is free. A read that is
	 * not cacheable starts a bus read, or with loadOnMiss false reads the memory module directly.
	 */
	public int readValue(int address, int nParts, boolean cacheable, boolean loadOnMiss) throws CacheMissException {
		if (cacheable) {
			boolean cacheEnabled = cache != null && cache.isEnabled();
			if (cacheEnabled) {
				// The cache is read by word address, e.g. with 2 parts address 7 reads the word at
				// 6. A negative result is a miss.
				int word = cache.readWord(address - address % nWordParts);
				if (word >= 0) {
					dataRead = getParts(word, address, nParts);
					return dataRead;
				}
			}
			// On a miss the whole block is read one word at a time. The request is kept so
			// endAccess can take the asked parts once the block is full.
			if (cacheEnabled && loadOnMiss) {
				requestedAddress = address;
				requestedNParts = nParts;
				blockAddress = cache.getBlockAddress(address);
				blockWords = new int[cache.getBlockNWords()];
				blockWordIndex = 0;
				startAccess(false, blockAddress, nWordParts, 0);
			}
			else {
				// With the cache disabled, or without loadOnMiss, only the requested parts are
				// read and the cache is not filled.
				startAccess(false, address, nParts, 0);
			}
			// The throw tells the caller that a bus read has started. The value comes later from
			// getDataRead().
			throw ModuleMultiClockCycleProcessor.CACHE_MISS_EXCEPTION;
		}
		// For a read that is not cacheable, loadOnMiss chooses between a bus cycle and an
		// immediate direct read of the memory module.
		if (loadOnMiss) {
			startAccess(false, address, nParts, 0);
		}
		else {
			ModuleAbstractMemory memory = getMemoryModule();
			dataRead = memory == null ? 0 : memory.getAddressableData().getValue(address, nParts, true);
		}
		return dataRead;
	}
	
	/**
	 * Writes nParts parts at address through the bus (a cacheable write also updates a cached
	 * block). While the processor loads a program, the memory module is written directly.
	 */
	public void writeValue(int address, int value, int nParts, boolean cacheable) {
		// While the loaded program is not valid, the memory is written directly, with no bus cycle
		// and no cache update.
		if (!((ModuleMultiClockCycleProcessor) getContainerModule()).isLoadedProgramValid()) {
			ModuleAbstractMemory memory = getMemoryModule();
			if (memory != null) memory.getAddressableData().setValue(address, nParts, value, true);
			return;
		}
		// The cache word is updated at once, masked to the written parts, and the bus write still
		// follows.
		if (cacheable && cache != null && cache.isEnabled()) {
			int shift = getPartsShift(address, nParts);
			cache.writeWord(address - address % nWordParts, getPartsMask(nParts) << shift, value << shift);
		}
		startAccess(true, address, nParts, value);
	}
	
	// Bit position, in the word at the address, of nParts parts at the address
	private int getPartsShift(int address, int nParts) {
		// Index of the first part, aligned down to nParts. E.g. with 4 parts of 8 bits, address 6
		// and 2 parts give part 2: shift 0 in big-endian order, 16 in little-endian order.
		int firstPart = address % nWordParts - address % nParts;
		int lastPartsAfter = ModuleExtensionAddressableWords.BIG_ENDIAN.equals(endianness) ? nWordParts - firstPart - nParts : firstPart;
		return lastPartsAfter * getWordPartNBits();
	}
	
	private int getPartsMask(int nParts) {
		// E.g. 2 parts of 8 bits give the mask 0xFFFF.
		return (1 << (nParts * getWordPartNBits())) - 1;
	}
	
	private int getParts(int word, int address, int nParts) {
		return (word >>> getPartsShift(address, nParts)) & getPartsMask(nParts);
	}
	
	///////////////////
	//// BUS CYCLE ////
	///////////////////
	
	private void startAccess(boolean write, int address, int nParts, int value) {
		// Address, SWA and write data are driven at once, and RD or WR falls only after Ta rising
		// edges. With Ta 0 the strobe starts in this same call.
		writing = write;
		accessNParts = nParts;
		addressBusPin.setPinValueNow(address);
		if (swaPin != null) swaPin.setPinValueNow(Globals.log2floor(nParts));
		if (write) {
			dataBusPin.setPinValueNow(value & getPartsMask(nParts));
		}
		else {
			// A read releases DATA so the slave can drive it.
			dataBusPin.setModeInputNow();
		}
		busPhase = BusPhase.ADDRESS;
		remainingCycles = delayTa;
		if (remainingCycles <= 0) startStrobe();
	}
	
	private void startStrobe() {
		(writing ? wrPin : rdPin).setPinValueNow(0);
		busPhase = BusPhase.STROBE;
		remainingCycles = delayTd;
	}
	
	private void endStrobe() {
		if (writing) {
			wrPin.setPinValueNow(1);
		}
		else {
			// DATA is sampled before RD rises and is masked to the accessed parts, e.g. 0xFF for
			// one 8-bit part.
			dataRead = dataBusPin.getPinValue() & getPartsMask(accessNParts);
			rdPin.setPinValueNow(1);
		}
		busPhase = BusPhase.RECOVERY;
		// A recovery of 0 cycles frees the bus in this same call.
		remainingCycles = writing ? delayTw : delayTr;
		if (remainingCycles <= 0) endAccess();
	}
	
	private void endAccess() {
		// IDLE is set first, because reading the next block word starts a new cycle that moves the
		// phase to ADDRESS again.
		busPhase = BusPhase.IDLE;
		if (writing) {
			// After a write, DATA is released only when recovery ends.
			dataBusPin.setModeInputNow();
		}
		else if (blockWords != null) {
			blockWords[blockWordIndex++] = dataRead;
			if (blockWordIndex < blockWords.length) {
				// Block words are read in address order, e.g. a 4-word block at 16 with 2 parts
				// reads 16, 18, 20 and 22.
				startAccess(false, blockAddress + blockWordIndex * nWordParts, nWordParts, 0);
			}
			else {
				cache.fillBlock(blockAddress, blockWords);
				// E.g. a request at 21 in a block at 16 with 2 parts is in word 2, and getParts
				// takes the asked parts from it.
				int requestedWordIndex = (requestedAddress - blockAddress) / nWordParts;
				dataRead = getParts(blockWords[requestedWordIndex], requestedAddress, requestedNParts);
				blockWords = null;
			}
		}
	}
	
	// Called on every clock edge of the processor, before it runs its own state
	public void clockHasChanged(int newClockValue) {
		// Only rising edges advance the bus.
		if (newClockValue != 1) return;
		switch (busPhase) {
			case IDLE:
				// The bus is granted only between cycles, never during one.
				if (brqPin != null && brqPin.getPinValue() == 1) {
					for (TristateOutPin pin: new TristateOutPin[] {addressBusPin, swaPin, rdPin, wrPin})
						if (pin != null) pin.setPinValueNow(Pin.HIGH_IMPEDANCE);
					dataBusPin.setModeInputNow();
					bgtPin.setPinValueNow(1);
					busPhase = BusPhase.GRANTED;
				}
				break;
			case GRANTED:
				// When BRQ falls, resetSim drives the idle bus again and clears BGT, which leaves
				// the phase IDLE.
				if (brqPin.getPinValue() == 0) resetSim();
				break;
			case ADDRESS:
				if (--remainingCycles <= 0) startStrobe();
				break;
			case STROBE:
				// While WAIT is 1 the count is not decremented, so the strobe lasts longer. Even
				// with Td 0 the strobe lasts until the next rising edge.
				if ((waitPin == null || waitPin.getPinValue() == 0) && --remainingCycles <= 0) endStrobe();
				break;
			case RECOVERY:
				if (--remainingCycles <= 0) endAccess();
				break;
		}
	}
}
