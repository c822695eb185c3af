package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import confGuis.ConfGuiModuleMultiClockCycleProcessor;

import exceptions.CacheMissException;
import exceptions.SJsonParserException;

import extensions.masterBuses.ModuleExtensionMasterBusReadWrite;
import extensions.memories.ModuleExtensionDirectMappedCache;

import java.io.IOException;

import modules.ModuleAbstractMemory;

import pins.Pin;

/**
 * This class is implemented by multiple-clock-cycle processor CPU simulations. It has a bus interface module extension 
 * of type master read/write (to access the memory) and a cache module extension used by that bus interface.
 *
 */
public abstract class ModuleMultiClockCycleProcessor extends ModuleProcessor {
    
    // JSON fields 
    protected static final String FIELD_CACHE = "cache";
    protected static final String FIELD_CACHE_SIZE = "cacheSize";
    protected static final String FIELD_HARDWARE_EXCEPTIONS_GENERATE_MESSAGES = "hardwareExceptionsGenerateMessages";
    
    // Singleton for cache miss exception
    public final static CacheMissException CACHE_MISS_EXCEPTION = new CacheMissException();
    
    // Master read/write bus interface
    protected ModuleExtensionMasterBusReadWrite busInterface;
    // Direct mapped cache used by the bus interface
    protected ModuleExtensionDirectMappedCache cache;
    
    // Persistent data
    // True when hardware exception processing generate messages
    protected boolean hardwareExceptionsGenerateMessages;
    
    // Index of the current cache block
    protected int currentBlockIndex;
    
    // The following fields support the "step over" feature in the CPU simulation.
    
    // Indicates whether the step mode is over (true) or into (false)
    protected boolean stepOverMode;
    // In "source only" view, the source line number that we are currently stepping over
    protected int steppedOverSourceLineNumber;
    // In "source only" view, the first address after the stepped over line whose address control has bit 0x40 set
    protected int nextSourceLineFirstAddress;
    // Outside the "source only" view, the address at which the step over pauses (-1 if none)
    protected int stepOverPauseAddress;
    
    public ModuleMultiClockCycleProcessor(String name, Pin.Side side, int dataNBits, int addrNBits, int nParts, String endian,
            boolean canChangeEndianness, int delay_Ta, int delay_Td, int delay_Tr, int delay_Tw, int cacheNLines,
            int cacheBlockNWords, boolean hasWaitSupport, boolean hasDMASupport, boolean autoSimul, boolean master,
            int internalPeriod, boolean clockIsExternal) {
        super(name, dataNBits, addrNBits, autoSimul, master, internalPeriod, clockIsExternal);
        this.busInterface = new ModuleExtensionMasterBusReadWrite(this, side, addrNBits, nParts, endian, canChangeEndianness, delay_Ta,
                delay_Td, delay_Tr, delay_Tw, hasWaitSupport, hasDMASupport);
        this.cache = new ModuleExtensionDirectMappedCache(this, cacheNLines, cacheBlockNWords, nParts);
        // Connect the cache to the bus interface
        this.busInterface.setCache(this.cache);
        this.hardwareExceptionsGenerateMessages = true;
    }
    
    public ModuleMultiClockCycleProcessor(JsonObjectValue jsonObjectValue, Pin.Side side, int addrNBits, int nParts,
            String defaultEndianness, boolean canChangeEndianness, int defaultCacheNLines, int defaultCacheBlockNWords,
            boolean hasWaitSupport, boolean hasDMASupport) throws SJsonParserException {
        super(jsonObjectValue, addrNBits);
        JsonObjectValue busObject = jsonObjectValue.getObjectFieldValue
                (FIELD_BUS_INTERFACE, null);
        // Newer files hold the bus settings in their own object; older files keep them at the top
        // level of the module object, with a default endianness.
        if (busObject != null) {
            this.busInterface = new ModuleExtensionMasterBusReadWrite(this, side, busObject, addrNBits, nParts, canChangeEndianness,
                    hasWaitSupport, hasDMASupport);
        }
        else {
            this.busInterface = new ModuleExtensionMasterBusReadWrite(this, side, jsonObjectValue, addrNBits, nParts, defaultEndianness, 
                    canChangeEndianness, hasWaitSupport, hasDMASupport);
        }
        JsonObjectValue cacheObject = jsonObjectValue.getObjectFieldValue(FIELD_CACHE, null);
        if (cacheObject != null) {
            this.cache = new ModuleExtensionDirectMappedCache(this, cacheObject, nParts);
        }
        else {
            // Old format for the data cache field (just one field)
            int oldCacheSize = jsonObjectValue.getIntFieldValue(FIELD_CACHE_SIZE, -1);
            // A non-negative legacy cacheSize becomes that many lines with one word per block; -1
            // marks the field as missing.
            if (oldCacheSize >= 0) {
                this.cache = new ModuleExtensionDirectMappedCache(this, oldCacheSize, 1, nParts);
            }
            else {
                // No cache field provided (support of old files)
                this.cache = new ModuleExtensionDirectMappedCache(this, defaultCacheNLines, defaultCacheBlockNWords, nParts);
            }
        }
        // Connect the cache to the bus interface
        this.busInterface.setCache(this.cache);
        // Files without this field load with messages turned on, matching the default of the other
        // constructor.
        this.hardwareExceptionsGenerateMessages = jsonObjectValue.getBooleanFieldValue(
                FIELD_HARDWARE_EXCEPTIONS_GENERATE_MESSAGES, true); 
    }
    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        // Saving always writes the newer nested bus and cache objects, so the legacy formats are
        // only ever read.
        this.busInterface.save(jGen, FIELD_BUS_INTERFACE);
        this.cache.save(jGen, FIELD_CACHE);
        jGen.writeBooleanField(FIELD_HARDWARE_EXCEPTIONS_GENERATE_MESSAGES, this.hardwareExceptionsGenerateMessages);
    }
    
    @Override
    protected void initTransientData() {
        super.initTransientData();
        // Fields for step over management
        this.stepOverMode = false;
    }
    
    @Override
    public void resetSim() {
        super.resetSim();
        // Leave the step over mode as well
        this.stepOverMode = false;
    }
    
    @Override
    protected void resetCPU() {
        super.resetCPU();
        // Resetting the CPU also resets the bus interface so no bus cycle in progress survives the
        // reset.
        this.busInterface.resetSim();
    }
    
    @Override
    protected ConfGuiModuleMultiClockCycleProcessor getNewConfigGui() {
        return new ConfGuiModuleMultiClockCycleProcessor(this);
    }
    
    @Override
    public ConfGuiModuleMultiClockCycleProcessor getConfigGui() {
        return (ConfGuiModuleMultiClockCycleProcessor) super.getConfigGui();
    }
    
    public boolean doHardwareExceptionsGenerateMessages() {
        return hardwareExceptionsGenerateMessages;
    }
    
    public void setHardwareExceptionsGenerateMessages(boolean generateMessages) {
        this.hardwareExceptionsGenerateMessages = generateMessages;
    }
    
    @Override
    public ModuleAbstractMemory getProgramMemoryModule() {
        return this.busInterface.getMemoryModule();
    }
    
    public ModuleExtensionDirectMappedCache getCache() {
        return this.cache;
    }
    
    @Override
    public void setLoadedProgramValid(boolean programValid) {
        if (! programValid) {
            // When the program becomes invalid the cache is cleared, so it cannot serve blocks of
            // the old program.
            this.cache.reset();
        }
        super.setLoadedProgramValid(programValid);
    }
    
    public ModuleExtensionMasterBusReadWrite getBusInterface() {
        return this.busInterface;
    }
    
    public void setStepOverMode(boolean over) {
        this.stepOverMode = over;
    }
    
    // Returns true only when the CPU is in step mode and the step mode is "over"
    public boolean isStepOverMode() {
        // The flag set by setStepOverMode takes effect only while the CPU is in step mode.
        return this.stepMode && this.stepOverMode; 
    }
    
    // Prepares the fields used by the "step over" execution.
    // The corresponding fields are steppedOverSourceLineNumber/nextSourceLineFirstAddress (source only view)
    // and stepOverPauseAddress (other views)
    public boolean prepareForStepOver() {
        // True if this is the source only view
        if (getProgramTableModel().isCurrentViewSourceOnly()) {
            steppedOverSourceLineNumber = getProgramTableModel().getSourceLineFromAddress(this.registerPC);
            // Addresses advance by 2 here, e.g. from PC 0x100 the search checks 0x102, 0x104, ...;
            // it ends at the first address with bit 0x40 set in its control entry, or at the array
            // length.
            nextSourceLineFirstAddress = registerPC + 2;
            while (nextSourceLineFirstAddress < this.addressControlArray.length && (this.addressControlArray[nextSourceLineFirstAddress] & 
                    0x40) != 0x40) {
                nextSourceLineFirstAddress += 2;
            }
            // Returns false when the PC maps to no source line (line number below 1), so no step
            // over can be prepared.
            return (steppedOverSourceLineNumber >= 1);
        }
        else {
            if (isInstructionToExecuteComplex()) {
                stepOverPauseAddress = getStepOverPauseAddress();
            }
            else {
                // No specific pause address for simple instructions
                stepOverPauseAddress = -1;
            }
            // Outside the source only view, preparation always succeeds.
            return true;
        }
    }
    
    public abstract int getStepOverPauseAddress();
    
    // Subclasses return true when the instruction to execute needs a specific step over pause address
    public boolean isInstructionToExecuteComplex() {
        return false;
    }
}
