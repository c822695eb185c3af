/*
 * Simulates a 16-bit processor that advances one state or instruction lambda per rising clock
 * edge: clockHasChanged executes the current ProcessorStateOrInstruction, whose return value is
 * the next one, and postInstructionChecks then chooses between fetching, entering an exception
 * handler, pausing, sleeping or refreshing variables. Instructions are decoded through a 256-entry
 * table indexed by the top byte of the instruction word, and states built in initProcessorStates
 * finish work left over by cache misses, exception entry and program loading. SP always mirrors
 * SSP or USP, as the NP bit of RE selects. A process list, guarded by processesListLock, grows
 * when calls reach process entries and is rotated by switchProcess.
 */
package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;
import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonGenerator;

import compiler.CompiledProgram;
import compiler.ICompiler;
import compiler.ProgramBlock;
import compiler.ProgramBlockPEPE16;
import compiler.assembly.AssemblyInstruction;
import compiler.assembly.pepe16.Pepe16Assembler;
import compiler.assembly.pepe16.Pepe16Instruction;
import compiler.c.CCompiler;

import core.AbstractGui;
import core.Globals;
import core.ModuleMultiClockCycleProcessor;
import core.ModuleProcessor;
import core.SimulationStatusInformation;

import events.PauseOperationEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.CacheMissException;
import exceptions.CodePageFaultException;
import exceptions.CodeProtectionException;
import exceptions.DataBreakpointException;
import exceptions.DataPageFaultException;
import exceptions.DataProtectionException;
import exceptions.Div0Exception;
import exceptions.FetchException;
import exceptions.InvalidOpcodeException;
import exceptions.OverflowException;
import exceptions.ReadOnlyException;
import exceptions.SException;
import exceptions.SJsonParserException;
import exceptions.StackProtectionException;
import exceptions.SystemPrivilegeException;
import exceptions.UnalignedDataAccessException;
import exceptions.UnalignedFetchException;
import exceptions.UninitializedBTEException;
import exceptions.UninitializedSPException;
import exceptions.WriteCodeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import pins.InPin;
import pins.OutPin;
import pins.Pin;
import pins.PinChangeInConnectionAction;

import simGuis.SimGuiPEPE16;

public class ModulePEPE16 extends ModuleMultiClockCycleProcessor
{

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constants and enumerations
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private static final String MODULE_PEPE_16_NAME = "PEPE-16";

    /**
     * Defaults for the no-argument constructor. The JSON constructor takes only the bus side, data
     * width, word parts, endianness, cache size, block size and wait/DMA support from these
     * constants, and passes the remaining settings to the superclass constructor that receives the
     * JSON object.
     */
    protected static final Pin.Side DATA_BUS_SIDE = Pin.Side.RIGHT;
    protected static final int N_DATA_BITS = 16;
    /**
     * Addresses are as wide as data words, so computed PC values and effective addresses are
     * reduced with & 0xFFFF after a signed offset is added, which wraps them into 0x0000 to
     * 0xFFFF.
     */
    protected static final int N_ADDRESS_BITS = N_DATA_BITS;
    /**
     * Two parts per 16-bit word: fetchInstruction rejects addresses not divisible by the part
     * count, word data accesses need even addresses, and every decode step advances the PC by 2.
     */
    protected static final int N_PARTS = 2;
    protected static final boolean CAN_CHANGE_ENDIANNESS = true;
    protected static final String DEFAULT_ENDIANNESS = "Big-Endian";
    protected static final int DEFAULT_CACHE_N_LINES = 0;
    protected static final int DEFAULT_BLOCK_N_WORDS = 1;
    protected static final int DEFAULT_DELAY_TA = 1;
    protected static final int DEFAULT_DELAY_TD = 2;
    protected static final int DEFAULT_DELAY_TR = 1;
    protected static final int DEFAULT_DELAY_TW = 1;
    /**
     * Returned by getDefaultPeriod and getMinimumPeriod; the no-argument constructor starts the
     * clock at the default period.
     */
    protected static final int DEFAULT_PEPE_CLOCK_PERIOD = 200;
    protected static final int MIN_PEPE_CLOCK_PERIOD = 100;
    protected static final boolean HAS_WAIT_SUPPORT = true;
    protected static final boolean HAS_DMA_SUPPORT = true;
    protected static final boolean DEFAULT_AUTO_START = true;
    protected static final boolean DEFAULT_SIMULATION_MASTER = true;

    protected static final int MAX_N_INSTRUCTIONS_TIME_SLICE = 1000000;

    /**
     * Field names shared by savePersistentData and the JSON constructor. Both must use the same
     * names and the same pin order, or saved interrupt pin connections are not restored.
     */
    private static final String FIELD_INTERRUPT_PINS_ARRAY = "interruptPinsArray";
    private static final String FIELD_INT_ACK_PIN = "intAckPin";

    /**
     * The pin index is appended to these names, which gives INT0 to INT3 for the interrupt pins.
     */
    private static final String INTERRUPT_PIN_NAME = "INT";
    private static final String INT_ACK_PIN_NAME = "INT_ACK";

    // operand register indexes
    public static final int N_REGS = 16;
    public static final int N_AUX_REGS = 6;
    /**
     * Register roles seen in this class: R11 receives the return address from the CALLF forms and
     * is the last register saved by push-all, R12 is the visible SP, R13 (RE) holds the flags, R14
     * (BTE) is the exception table base, and R15 is scratch for exception entry, RFE and swaps,
     * with its low byte also completing the addresses of main opcodes 0xE and 0xF. At user
     * protection level setRegister refuses indexes 13 to 15.
     */
    public static final int INDEX_RL = 11;
    public static final int INDEX_SP = 12;
    public static final int INDEX_RE = 13;
    public static final int INDEX_BTE = 14;
    public static final int INDEX_TEMP = 15;

    // auxiliary register bank indexes
    public static final int INDEX_RCN = 0;
    /**
     * RCN (index 0) bits used here: 0x100 selects the external clock. For interrupt k, bit 2k+1
     * set makes it level-triggered instead of edge-triggered, and bit 2k set makes pin value 0,
     * instead of 1, the active value.
     */
    public static final int INDEX_RCCD = 1;
    public static final int INDEX_RCCI = 2;
    public static final int INDEX_RCMV = 3;
    public static final int INDEX_RTP = 4;
    public static final int INDEX_RPID = 5;

    // State register (RE) bits
    public static final int FR = 0x0100;
    /**
     * RE bit masks. Bits 0 to 3 (Z, N, C, V) are the only ones user level may change through
     * setREBit, clearREBit and the bit instructions, because those compare the bit number with
     * log2(FLAG_V) = 3.
     */
    public static final int FLAG_Z = 0x0001;
    public static final int FLAG_N = 0x0002;
    public static final int FLAG_C = 0x0004;
    public static final int FLAG_V = 0x0008;
    public static final int FLAG_A = 0x0010;
    public static final int FLAG_B = 0x0020;
    public static final int FLAG_TV = 0x0040;
    public static final int FLAG_TD = 0x0080;
    /**
     * Interrupt k (0 to 3) is taken only when FLAG_IE and FLAG_IE0 << k are both set; interrupt 2,
     * for example, needs 0x0100 and 0x0800. Exceptions 4 and up do not look at these bits.
     */
    public static final int FLAG_IE = 0x0100;
    public static final int FLAG_IE0 = 0x0200;
    public static final int FLAG_IE1 = 0x0400;
    public static final int FLAG_IE2 = 0x0800;
    public static final int FLAG_IE3 = 0x1000;
    public static final int FLAG_DE = 0x2000;
    /**
     * FLAG_NP set means user protection level: SP then mirrors USP and privileged writes raise
     * SystemPrivilegeException. Clear means system level, with SP mirroring SSP.
     */
    public static final int FLAG_NP = 0x4000;
    public static final int FLAG_R = 0x8000;

    /**
     * Keeps every RE bit except IE, DE and NP, the three bits that are cleared when an exception
     * is entered.
     */
    public static final int MASK_IE_NP = ~(FLAG_IE | FLAG_DE | FLAG_NP);
    /**
     * Bits 1, 3, 5 and 7 of RCN, one per interrupt; if any of them is set, at least one interrupt
     * is level-triggered.
     */
    public static final int MASK_LEVEL_INTERRUPTS = 0x00AA;

    // Available exceptions or interruptions (in the Exceptions Register or ER)
    protected static final int N_EXCEPTIONS = 18;
    /**
     * Bit k of the exceptions field stands for exception number k, and k also indexes the
     * exception table: its vector is the word at BTE + 2k. Bits 0 to 3 are the external interrupts
     * from the INT pins, gated by IE and IEk. Bits 4 and up are always taken, lowest number first.
     */
    public static final int EXCEPTION_INT0 = (1 << 0);
    public static final int EXCEPTION_INT1 = (1 << 1);
    public static final int EXCEPTION_INT2 = (1 << 2);
    public static final int EXCEPTION_INT3 = (1 << 3);
    public static final int EXCEPTION_OVERFLOW = (1 << 4);
    public static final int EXCEPTION_DIV0 = (1 << 5);
    public static final int EXCEPTION_INVALID_OPCODE = (1 << 6);
    public static final int EXCEPTION_UNALIGNED_DATA_ACCESS = (1 << 7);
    public static final int EXCEPTION_UNALIGNED_CODE_ACCESS = (1 << 8);
    public static final int EXCEPTION_DATA_PAGE_FAULT = (1 << 9);
    public static final int EXCEPTION_CODE_PAGE_FAULT = (1 << 10);
    public static final int EXCEPTION_DATA_PROTECTION = (1 << 11);
    public static final int EXCEPTION_CODE_PROTECTION = (1 << 12);
    public static final int EXCEPTION_READ_ONLY = (1 << 13);
    public static final int EXCEPTION_SYSTEM = (1 << 14);

    // definitions necessary for the precompiled instruction bodies
    public enum SignExtension
    {
        /**
         * Field widths for signExtendConstant. The sign bit is bit 3, 7 or 11, and the result is a
         * 16-bit pattern, not a negative Java int.
         */
        S4,
        S8,
        S12,
    }
    
    /**
     * Shared instances thrown by pushValue, popValue and HANDLE_EXCEPTION_2; clockHasChanged
     * catches them by type and stops with an error message.
     */
    public static final UninitializedSPException UNINITIALIZED_SP_EXCEPTION = new UninitializedSPException();
    public static final UninitializedBTEException UNINITIALIZED_BTE_EXCEPTION = new UninitializedBTEException();
    
    /**
     * Continuation states, each a lambda assigned once by initProcessorStates. An instruction body
     * returns one of them to say what the next rising clock edge executes; for example,
     * MOVE_DATA_WORD_FROM_MEMORY follows a data read that missed the cache. They are instance
     * fields because their bodies use this module's registers.
     */
    protected ModuleProcessor.ProcessorStateOrInstruction RETURN_FROM_EXCEPTION;
    protected ModuleProcessor.ProcessorStateOrInstruction HANDLE_EXCEPTION_1;
    protected ModuleProcessor.ProcessorStateOrInstruction HANDLE_EXCEPTION_2;
    protected ModuleProcessor.ProcessorStateOrInstruction HANDLE_EXCEPTION_3;
    protected ModuleProcessor.ProcessorStateOrInstruction FETCH_FROM_MEMORY_DECODE;
    protected ModuleProcessor.ProcessorStateOrInstruction PRE_FETCH_HALT;
    protected ModuleProcessor.ProcessorStateOrInstruction FETCH_DECODE;
    protected ModuleProcessor.ProcessorStateOrInstruction SLEEPING;
    protected ModuleProcessor.ProcessorStateOrInstruction POST_MOVL;
    protected ModuleProcessor.ProcessorStateOrInstruction PUSH_NEXT_REG;
    protected ModuleProcessor.ProcessorStateOrInstruction POP_NEXT_REG;
    protected ModuleProcessor.ProcessorStateOrInstruction READ_PC_FROM_MEMORY;
    protected ModuleProcessor.ProcessorStateOrInstruction READ_WORD_FROM_MEMORY;
    protected ModuleProcessor.ProcessorStateOrInstruction MOVE_DATA_WORD_FROM_MEMORY;
    protected ModuleProcessor.ProcessorStateOrInstruction READ_BYTE;
    protected ModuleProcessor.ProcessorStateOrInstruction SWAP_DATA_WITH_MEM;
    protected ModuleProcessor.ProcessorStateOrInstruction LOAD_PROGRAM;
    protected ModuleProcessor.ProcessorStateOrInstruction REFRESH_VARIABLES;
    protected ModuleProcessor.ProcessorStateOrInstruction WAIT_FOR_BUS;
    
    /**
     * Scheduling state of a ProcessContext. The two NOTIFIED values are set by
     * unblockProcessOnWait and unblockProcessOnWriteLock and are shown as Runnable. The process
     * becomes RUNNING when it next reaches its wait point or lock read.
     */
    public enum ProcessStates
    {
        RUNNING(RUNNING_NAME),                 
        RUNNABLE(RUNNABLE_NAME),                
        LOCK_BLOCKED(LOCKED_NAME),
        LOCK_NOTIFIED(RUNNABLE_NAME),
        WAIT_BLOCKED(WAITING_NAME),
        WAIT_NOTIFIED(RUNNABLE_NAME);
        
        private String stateDisplayName;
        
        ProcessStates(String stateDisplayName)
        {
            this.stateDisplayName = stateDisplayName;
        }
        
        public String getStateDisplayName()
        {
            return stateDisplayName;
        }
    }
    
    public static final String RUNNING_NAME = "Running";
    public static final String RUNNABLE_NAME = "Runnable";
    public static final String LOCKED_NAME = "Locked";
    public static final String WAITING_NAME = "Waiting";
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Instance variables and objects
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    protected InPin[] interruptPinsArray;
    /**
     * Driven to 1 by prepareCPUForSimulation when the simulation is prepared.
     */
    protected OutPin intAckPin;
    
    // process-related variables
    protected boolean loadingProgram;
    /**
     * Processes in round-robin order. processesListIterator is the cursor that switchProcess moves
     * through the list, and calls to process entries add new contexts at that cursor, just after
     * the context returned last. Readers such as the table models iterate the list while holding
     * processesListLock.
     */
    protected List<ProcessContext> processesList;
    protected ListIterator<ProcessContext> processesListIterator;
    protected ProcessContext currentProcessContext;
    public Object processesListLock; 
    protected ProcessSummaryTableModel processSummaryModel;
    protected ProcessDefinitionTableModel processDefinitionModel;
    protected ProcessStateTableModel processStateModel;
    /**
     * -1 while no process exists. Each new process increments it first, so PIDs are handed out as
     * 0, 1, 2 in creation order until the next reset or load.
     */
    protected int lastPID;
    /**
     * MOVL stores the current process's initial SP here before its own register write, so that
     * MOVL and POST_MOVL can tell whether the SP was still uninitialized before the MOVL ran.
     */
    protected int currentProcessContextInitialSP;
    /**
     * PID of the process that started the last fetch; step mode compares it with the current PID
     * to end a step when a process switch has happened.
     */
    protected int lastFetchedPID;
    /**
     * Set by switchProcess when the context it lands on is still blocked; postInstructionChecks
     * then puts the processor to sleep and returns SLEEPING instead of fetching.
     */
    protected boolean markedToSleep;
    
    // processor-related variables
    protected int nWordParts;
    /**
     * R0 to R15. setRegisterUnchecked keeps values within maximumDataValue and keeps SP in step
     * with the SSP/USP shadows; instruction bodies that write the array directly, such as the bit
     * set and clear forms, bypass both.
     */
    protected int[] registerBank;
    protected int[] auxiliaryRegisterBank;
    /**
     * Pending exception bits, one per exception number; read and written only while holding
     * exceptionsLock.
     */
    protected int exceptions;
    /**
     * Number of the exception being entered, chosen by prepareExceptionHandling or taken from a
     * software interrupt's operand. HANDLE_EXCEPTION_2 reads the vector at BTE + 2 × this value.
     */
    protected int exceptionRequested;
    public Object exceptionsLock;
    /**
     * Shadow stack pointers for the two protection levels. R12 always shows one of them, and the
     * active one is updated on every SP write through setRegisterUnchecked.
     */
    protected int registerSSP;
    protected int registerUSP;
    protected int instructionRegister;
    /**
     * Instruction word at lastExecutedAddress. It is kept separately because instructionRegister
     * can be overwritten, for example when MOVL fetches its follower, before the step-over logic
     * asks whether the previous instruction was complex.
     */
    protected int lastExecutedInstructionRegister;
    /**
     * Fields decoded from the low byte of each fetched instruction: operand7_0 is the whole byte,
     * operand7_4 its high nibble (usually a register index) and operand3_0 its low nibble (a
     * register index or a small constant).
     */
    protected int operand7_0;
    protected int operand7_4;
    protected int operand3_0;
    /**
     * Destination register carried from an instruction into its continuation state after a cache
     * miss. It is also the running register index of push-all and pop-all across clock edges.
     */
    protected int registerToWrite;
    /**
     * Tells READ_BYTE whether the byte it receives from the bus must be sign-extended; only the
     * sign-extending byte load sets it, and only when its read misses.
     */
    protected boolean extendSign;

    /**
     * Initial SP for each process entry address, looked up when a call starts a new process; a
     * missing entry gives initial SP -1. The map is cleared whenever a new program is loaded.
     */
    protected HashMap<Integer, Integer> processInitialSPHashMap;
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public ModulePEPE16(String name, Pin.Side dataBusSide, int nDataBits, int nAddressBits, int interfaceNWordParts, String endianness, boolean canChangeEndianness,
                        int delay_Ta, int delay_Td, int delay_Tr, int delay_Tw, int cacheNLines, int blockNWords, boolean hasWaitSupport, boolean hasDMASupport,
                        boolean autoStart, boolean isSimulationMaster, int clockPeriod, boolean clockSignalExternallyControlled)
    {
        super(name, dataBusSide, nDataBits, nAddressBits, interfaceNWordParts, endianness, canChangeEndianness, delay_Ta, delay_Td, delay_Tr, delay_Tw, cacheNLines,
              blockNWords, hasWaitSupport, hasDMASupport, autoStart, isSimulationMaster, clockPeriod, clockSignalExternallyControlled);
        // nWordParts drives the fetch alignment check in fetchInstruction; here it is the
        // interface part count passed in.
        nWordParts = interfaceNWordParts;
        // N_EXCEPTIONS / 4 is 18 / 4, which integer division turns into 4 pins, one for each
        // external interrupt 0 to 3.
        interruptPinsArray = new InPin[N_EXCEPTIONS / 4];
        
        for(int pinIndex = 0; pinIndex < interruptPinsArray.length; pinIndex++)
        {
            // Each pin gets its own action capturing its index, so a change on INT2 can only latch
            // interrupt 2.
            interruptPinsArray[pinIndex] = new InPin(this, INTERRUPT_PIN_NAME + pinIndex, 1, getInterruptAction(pinIndex));
        }
        intAckPin = new OutPin(this, INT_ACK_PIN_NAME, 1);
    }
    
    public ModulePEPE16()
    {
        this(MODULE_PEPE_16_NAME, DATA_BUS_SIDE, N_DATA_BITS, N_ADDRESS_BITS, N_PARTS, DEFAULT_ENDIANNESS, CAN_CHANGE_ENDIANNESS, DEFAULT_DELAY_TA, DEFAULT_DELAY_TD,
             DEFAULT_DELAY_TR, DEFAULT_DELAY_TW, DEFAULT_CACHE_N_LINES, DEFAULT_BLOCK_N_WORDS, HAS_WAIT_SUPPORT, HAS_DMA_SUPPORT, DEFAULT_AUTO_START,
             DEFAULT_SIMULATION_MASTER, DEFAULT_PEPE_CLOCK_PERIOD, false);
    }

    public ModulePEPE16(JsonObjectValue jsonObjectValue) throws SJsonParserException
    {
        super(jsonObjectValue, DATA_BUS_SIDE, N_DATA_BITS, N_PARTS, DEFAULT_ENDIANNESS, CAN_CHANGE_ENDIANNESS, DEFAULT_CACHE_N_LINES, DEFAULT_BLOCK_N_WORDS, HAS_WAIT_SUPPORT, HAS_DMA_SUPPORT);
        
        // The word-part count is fixed to N_PARTS here instead of coming from the saved object.
        nWordParts = N_PARTS;
        interruptPinsArray = new InPin[N_EXCEPTIONS / 4];
        
        // Pins are restored in array order, so item k of this array becomes INTk with the action
        // for interrupt k.
        JsonArrayValue fieldInterruptPinsArray = jsonObjectValue.getArrayFieldValue(FIELD_INTERRUPT_PINS_ARRAY);
        
        for(int pinIndex = 0; pinIndex < interruptPinsArray.length; pinIndex++)
        {
            interruptPinsArray[pinIndex] = new InPin(this, fieldInterruptPinsArray.getObjectItemValue(pinIndex), getInterruptAction(pinIndex));
        }
        intAckPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_INT_ACK_PIN));
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Initialization methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public PinChangeInConnectionAction getInterruptAction(int interruptNumber)
    {
        // The action fires on every change of the pin, but it latches the interrupt only when the
        // new value equals the active value set in RCN, so a pin returning to its idle value never
        // clears a pending interrupt. Example: with RCN bit 2 clear, INT1 rising to 1 latches
        // interrupt 1.
        return (pin) -> { if(hasInterruptPinTheRequiredValue(interruptNumber)) setInterrupt(interruptNumber); };
    }
    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException
    {
        // The pin array is written after the superclass fields and the INT_ACK pin comes last,
        // under the names the JSON constructor reads back.
        super.savePersistentData(jGen);

        jGen.writeFieldName(FIELD_INTERRUPT_PINS_ARRAY);
        jGen.writeStartArray();
        
        for(int pinIndex = 0; pinIndex < interruptPinsArray.length; pinIndex++)
        {
            interruptPinsArray[pinIndex].save(jGen);
        }
        jGen.writeEndArray();
        intAckPin.save(jGen, FIELD_INT_ACK_PIN);
    }

    @Override
    protected void initTransientData()
    {
        super.initTransientData();
        // Rebuilds everything not saved with the circuit: locks, register banks, the state
        // lambdas, the 256-entry instruction table, and an empty process list with its iterator.
        exceptionsLock = new Object();
        processesListLock = new Object();
        // Variable refresh reads are issued as non-cacheable bus reads; REFRESH_VARIABLES takes
        // each value from the bus on the next edge.
        refreshVariableAction = (address, nParts) -> busInterface.readValue(address, nParts, false, false);
        registerBank = new int[N_REGS];
        auxiliaryRegisterBank = new int[N_AUX_REGS];
        loadingProgram = false;
        exceptions = 0;
        extendSign = false;
        initProcessorStates();
        initInstructionArray();
        processInitialSPHashMap = new HashMap<>();
        processesList = new ArrayList<>();
        // The list iterator must be recreated whenever the list is cleared or replaced. It is the
        // cursor switchProcess advances and the point where new contexts are inserted, and an
        // iterator left over from before a clear would throw ConcurrentModificationException.
        processesListIterator = processesList.listIterator();
        // No process exists until resetSim or LOAD_PROGRAM creates PID 0.
        lastPID = -1;
        markedToSleep = false;
        processDefinitionModel = null;
        processStateModel = null;
    }

    @Override
    public void resetSim()
    {
        // Rebuilds the process list before the superclass reset runs. After a reset, only PID 0
        // exists when a valid program is loaded, and the list is empty otherwise.
        processesList.clear();
        processesListIterator = processesList.listIterator();
        lastPID = -1;
        markedToSleep = false;
        
        // Only a valid loaded program gets the initial process: PID 0, starting at address 0, with
        // initial SP -1 so that the first value written to SP becomes its initial SP.
        if(isLoadedProgramValid())
        {
            lastPID = 0;
            currentProcessContext = new ProcessContext(lastPID, 0, -1, getProgramTableModel().getCompiledProgram().getLabelByAddress(0));
            processesListIterator.add(currentProcessContext);
        }
        super.resetSim();
    }
    
    @Override
    public void prepareAndStartElement(boolean startWhenPrepared)
    {
        super.prepareAndStartElement(startWhenPrepared);
    }
    
    @Override
    public void resetCPU()
    {
        // Zeroes both register banks, the stack shadows and the instruction registers; pending
        // exceptions are cleared under exceptionsLock because pin actions can set them at any
        // time.
        super.resetCPU();
        
        for(int registerIndex = 0; registerIndex < N_REGS; registerIndex++)
        {
            registerBank[registerIndex] = 0;
        }

        for(int registerIndex = 0; registerIndex < N_AUX_REGS; registerIndex++)
        {
            auxiliaryRegisterBank[registerIndex] = 0;
        }
        
        // RCN was just zeroed, so outside standby isCurrentClockExternal reads back a clear bit
        // and the clock bit stays 0. In standby the superclass setting is copied into RCN, and
        // while a program is loading the bit is forced to 0.
        setClockExternalBit(isCurrentClockExternal());
        registerSSP = 0;
        registerUSP = 0;
        instructionRegister = 0;
        lastExecutedInstructionRegister = 0x0000;
        
        synchronized(exceptionsLock)
        {
            exceptions = 0;
        }
    }
    
    @Override
    public void prepareCPUForSimulation()
    {
        // INT_ACK starts at its idle value of 1 when the simulation is prepared.
        intAckPin.setPinValueNow(1);
    }
    
    /**
     * The starting state must be stored before super.startProcessor runs, because clockHasChanged
     * executes whatever currentProcessorState holds on the next rising edge.
     */
    public void startProcessor(ModuleProcessor.ProcessorStateOrInstruction startingState)
    {
        currentProcessorState = startingState;
        super.startProcessor();
    }
    
    @Override
    public void startProcessor()
    {
        // Resuming execution starts with a fetch at the current PC.
        startProcessor(FETCH_DECODE);
    }
    
    @Override
    public void loadItemOntoMemory(int address, int value, int nItemParts) throws SException
    {
        // Program items are written straight through the bus interface, with the last argument
        // false as in the other uncached writes of this class.
        busInterface.writeValue(address, value, nItemParts, false);
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // SimGui access methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    protected SimGuiPEPE16 getNewSimGui()
    {
        return new SimGuiPEPE16(this);
    }
    
    @Override
    public SimGuiPEPE16 getSimGui()
    {
        return (SimGuiPEPE16)super.getSimGui();
    }
    
    @Override
    public int getNumberOfAddressesOfInstruction(int instruction)
    {
        int mainOpcode = AssemblyInstruction.getOpcodeBits15_12(instruction);
        // Used by getStepOverPauseAddress to find where a stepped-over instruction would resume,
        // and by isInstructionComplex to locate a relative call target.
        return (mainOpcode == 0xD || mainOpcode == 0xE || mainOpcode == 0xF) ? 4 : 2;  // is 4 for main opcodes 0xD, 0xE and 0xF, 2 for any other
    }
    
    @Override
    public int getMinimumPeriod()
    {
        return MIN_PEPE_CLOCK_PERIOD; 
    }
    
    @Override
    public int getDefaultPeriod()
    {
        return DEFAULT_PEPE_CLOCK_PERIOD;
    }
        
    @Override
    public ProgramBlockPEPE16 createProgramBlock(CompiledProgram program, int startAddress)
    {
        return new ProgramBlockPEPE16(program, startAddress);
    }
    
    @Override
    public ProgramBlockPEPE16 loadProgramBlock(CompiledProgram program, SJsonParser jParser) throws IOException, SJsonParserException
    {
        return new ProgramBlockPEPE16(program, jParser);
    }
    
    @Override
    protected boolean loadCompiledProgram(CompiledProgram compiledProgram)
    {
        // When the superclass accepts the program, all process bookkeeping is discarded and the
        // LOAD_PROGRAM state machine starts at block 0. loadingProgram makes
        // isCurrentClockExternal return false until LOAD_PROGRAM finishes, so loading runs on the
        // internal clock whatever RCN says.
        boolean canLoad = super.loadCompiledProgram(compiledProgram);
        
        if(canLoad)
        {
            processInitialSPHashMap.clear();
            processesList.clear();
            processesListIterator = processesList.listIterator();
            lastPID = -1;
            loadingProgram = true;
            currentBlockIndex = 0;
            // Loading then proceeds one program item per clock edge in LOAD_PROGRAM, which also
            // rebuilds PID 0 once the last block is done.
            startProcessor(LOAD_PROGRAM);
            
            setModified();
        }
        return canLoad;
    }
    
    @Override
    public ProgramBlockPEPE16 getProgramBlock(int blockIndex)
    {
        return (ProgramBlockPEPE16) super.getProgramBlock(blockIndex);
    }
    
    @Override
    public String getDisassembledMnemonic(ProgramBlock block, int commandIndex)
    {
        return Pepe16Instruction.getDisassembledMnemonic(block, commandIndex);
    }
    
    @Override
    public String getDisassembledOperands(ProgramBlock block, int commandIndex)
    {
        return Pepe16Instruction.getDisassembledOperands(block, commandIndex);
    }
    
    // True if the address is in the program and marked as the start of a process
    private boolean isProcessEntry(int address)
    {
        // The bounds check comes first because register-based call targets can be any 16-bit
        // value; a target outside addressControlArray is treated as an ordinary call.
        return address >= 0 && address < addressControlArray.length && (addressControlArray[address] & 0x100) == 0x100;
    }
    
    /**
     * Asks whether an instruction enters code that step-over must run through. The relative call
     * target uses the same formula as the CALL lambda, which adds to a PC already advanced by 2.
     * Example: 0x3FFE at 0x0100 gives 0x0100 + 2 + 2 × 0xFFFE = 0x200FE, masked to 0x00FE. For the
     * register form, the target is read from the register bank at the moment of the check.
     */
    public boolean isInstructionComplex(int instructionCode, int instructionAddress)
    {
        // calls (relative or through a register) are complex unless their target starts a new process;
        // CALLF and software interrupts always are
        int opcode15_12 = instructionCode >>> 12;
        int opcode11_8 = (instructionCode >>> 8) & 0x000F;
        
        // Main opcode 3 is CALL with a 12-bit offset and top byte 0x02 is CALL through the
        // register in bits 3-0. Main opcode 4 is CALLF, and top bytes 0x01 and 0x03 are the
        // software interrupt and CALLF through a register, matching the instruction table.
        if(opcode15_12 == 0x3 || opcode15_12 == 0x0 && opcode11_8 == 0x2)
        {
            int targetAddress;
            if(opcode15_12 == 0x3)
            {
                // 12-bit signed constant relative call
                targetAddress = (instructionAddress + getNumberOfAddressesOfInstruction(instructionCode)
                                                        + 2 * signExtendConstant(instructionCode & 0x0FFF, SignExtension.S12)) & 0xFFFF;
            }
            else
            {
                // call through a register
                targetAddress = registerBank[instructionCode & 0x000F];
            }
            
            // return true if the target address does not start a new process
            return !isProcessEntry(targetAddress);
        }
        else if(opcode15_12 == 0x4 || opcode15_12 == 0x0 && (opcode11_8 == 0x1 || opcode11_8 == 0x3))
        {  
            // CALLF or software interrupt
            return true;
        }
        return false;
    }
    
    @Override
    public boolean isInstructionToExecuteComplex()
    {
        // Checks the word in instructionRegister, with registerPC as its address.
        return isInstructionComplex(instructionRegister, registerPC);
    }

    @Override
    public boolean hasJustArrivedToYieldOrWaitAtAddress(int address)
    {
        // Bits 0x280 are the two marks FETCH_DECODE handles as yield (0x200) and wait (0x80)
        // points; the answer is true only before the current process has stopped there once.
        return (addressControlArray[address] & 0x280) != 0
               && !(currentProcessContext.hasArrivedToYieldFirstTime());
    }
    
    @Override
    public boolean isCurrentClockExternal()
    {
        // While a program is loading the internal clock is always used; in standby the superclass
        // setting decides.
        if(loadingProgram)
        {
            return false;
        }
        if(isStandby())
        {
            return super.isCurrentClockExternal();  // low priority power-on settings
        }
        else
        {
            // Outside standby, the program selects the clock through bit 0x100 of RCN, which
            // setAuxiliaryRegister and setClockExternalBit keep up to date.
            return (auxiliaryRegisterBank[INDEX_RCN] & 0x100) == 0x100;
        }
    }
    
    @Override
    public void setCurrentClockExternal(boolean external, boolean updateGui)
    {
        // The superclass setting and the RCN bit are updated together, so isCurrentClockExternal
        // gives the same answer in standby and while running.
        super.setCurrentClockExternal(external, updateGui);
        setClockExternalBit(external);
    }
    
    public void setClockExternalBit(boolean external)
    {
        if(external)
        {
            auxiliaryRegisterBank[INDEX_RCN] |= (0x100);
        }
        else
        {
            auxiliaryRegisterBank[INDEX_RCN] &= ~(0x100);
        }
    }
    
    @Override
    public ICompiler getCompiler(String fileName)
    {
        // The extension is everything after the last dot. A name without a dot is compared whole,
        // so it matches only if it is literally asm or c.
        String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
        switch (ext)
        {
            case "asm":
                return new Pepe16Assembler();
            case "c":
                return new CCompiler(new Pepe16Assembler());  
            default:
                // Unsupported extensions show an error dialog and fall through to return null, so
                // callers must handle a null compiler.
                AbstractGui.showErrorMessage("Only source program files with \".asm\" and \".c\" extensions are supported.", "Compilation error");
        }
        return null;
    }
    
    @Override
    public FileNameExtensionFilter getSourceFileNameExtensionFilter()
    {
        return new FileNameExtensionFilter("Assembly and C language files", "asm", "c");
    }
    
    public int getGuiSSP()
    {
        return registerSSP;
    }
    
    public int getGuiUSP()
    {
        return registerUSP;
    }
    
    public boolean isSystemProtectionLevel()
    {
        // NP clear means system level; the two methods are exact complements over the same bit.
        return (registerBank[INDEX_RE] & FLAG_NP) == 0;
    }
    
    public boolean isUserProtectionLevel()
    {
        return (registerBank[INDEX_RE] & FLAG_NP) != 0;
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CPU methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public int getRegister(int index)
    {
        return registerBank[index];
    }

    public int getAuxiliaryRegister(int index)
    {
        return auxiliaryRegisterBank[index];
    }
    
    public void setSSP(int value)
    {
        // The value is masked to the address range, and SP is rewritten only when system level is
        // current, which keeps SP equal to the shadow of the active level. setUSP does the same
        // for user level.
        registerSSP = value & maximumAddressValue;
        if(isSystemProtectionLevel())
        {
            registerBank[INDEX_SP] = registerSSP;
        }
    }
    
    public void setUSP(int value)
    {
        registerUSP = value & maximumAddressValue;
        if(isUserProtectionLevel())
        {
            registerBank[INDEX_SP] = registerUSP;
        }
    }
    
    /**
     * Keeps R12 equal to the shadow of the active level. Writing RE loads SP from SSP or USP
     * according to the new NP bit; for example, RE = 0x4000 makes SP show USP. Writing SP stores
     * the value into the shadow of the level in force.
     */
    public void setRegisterUnchecked(int registerIndex, int value)
    {
        registerBank[registerIndex] = value & maximumDataValue;
        if(registerIndex == INDEX_RE)
        {
            // we have modified RE: change SP's value
            if((value & FLAG_NP) == 0)
            {
                // not user protection level, we change from user to system protection level
                registerBank[INDEX_SP] = registerSSP;
            }
            else
            {
                registerBank[INDEX_SP] = registerUSP;
            }
        }
        else if(registerIndex == INDEX_SP)
        {
            // we also update SSP or USP correspondingly
            if(isSystemProtectionLevel())
            {
                registerSSP = registerBank[INDEX_SP];
            }
            else
            {
                registerUSP = registerBank[INDEX_SP];
            }
        }
    }
    
    public void setRegister(int registerIndex, int value) throws SystemPrivilegeException
    {
        // User level may not write R13 to R15 (RE, BTE, R15). R12 is allowed, and writing it
        // switches nothing because NP is unchanged.
        if(isUserProtectionLevel() && registerIndex >= INDEX_RE)
        {
            throw new SystemPrivilegeException();
        }
        else
        {
            if(registerIndex == INDEX_SP)
            {
                // The first SP value written by a process becomes its initial SP; checkInitialSP
                // ignores later writes until something calls resetInitialSP.
                currentProcessContext.checkInitialSP(value & maximumDataValue);
            }
            this.setRegisterUnchecked(registerIndex, value);
        }
    }
    
    public void setAuxiliaryRegister(int auxiliaryRegisterNumber, int value)
    {
        // Values are masked to the data width. Writing RCN can change trigger modes and polarities
        // without any pin change, so level-triggered interrupts whose pins already sit at the
        // active value are latched here, with bit 2k+1 selecting the level-triggered ones. The
        // clock source then follows bit 0x100, and the GUI is refreshed.
        auxiliaryRegisterBank[auxiliaryRegisterNumber] = value & maximumDataValue;
        if(auxiliaryRegisterNumber == INDEX_RCN)
        {
            if(isThereAnyInterruptLevelTriggered())
            {
                synchronized(exceptionsLock)
                {
                    for(int pinIndex = 0; pinIndex < 4; pinIndex++)
                    {
                        if((auxiliaryRegisterBank[INDEX_RCN] & (2 << 2 * pinIndex)) != 0)
                        {
                            if(hasInterruptPinTheRequiredValue(pinIndex))
                            {
                                exceptions |= 1 << pinIndex;
                            }
                        }
                    }
                }
            }
            setCurrentClockExternal((auxiliaryRegisterBank[INDEX_RCN] & 0x100) == 0x100, true);
        }
    }
    
    public int getFlags()
    {
        return registerBank[INDEX_RE];
    }
    
    public void setFlags(int value)
    {
        // Writes RE directly, without the SP switch that setRegisterUnchecked performs when NP
        // changes.
        registerBank[INDEX_RE] = value & maximumDataValue;
    }
    
    public void setREBit(int bitNumber) throws SystemPrivilegeException
    {
        // Example: bitNumber 2 (C) is allowed at user level, while bitNumber 8 (IE) throws
        // SystemPrivilegeException. At system level any bit can be set.
        if(isUserProtectionLevel() && bitNumber > Globals.log2floor(FLAG_V))
        {
            throw new SystemPrivilegeException();
        }
        setUncheckedREBit(bitNumber);
    }

    public void clearREBit(int bitNumber) throws SystemPrivilegeException
    {
        if(isUserProtectionLevel() && bitNumber > Globals.log2floor(FLAG_V))
        {
            throw new SystemPrivilegeException();
        }
        clearUncheckedREBit(bitNumber);
    }
    
    public void complementREBit(int bitNumber) throws SystemPrivilegeException
    {
        if(isUserProtectionLevel() && bitNumber > Globals.log2floor(FLAG_V))
        {
            throw new SystemPrivilegeException();
        }
        // After the flip, a change of NP re-points SP to the shadow that the new NP value selects.
        int bit = 1 << bitNumber;
        registerBank[INDEX_RE] ^= bit;
        
        if(bit == FLAG_NP)
        {
            registerBank[INDEX_SP] = (registerBank[INDEX_RE] & bit) == 0? registerSSP: registerUSP;
        }
    }
    
    public void setUncheckedREBit(int bitNumber)
    {
        int bit = 1 << bitNumber;
        // Setting NP switches SP to USP. The SSP shadow already holds the system stack pointer,
        // because every SP write through setRegisterUnchecked updates the shadow.
        registerBank[INDEX_RE] |= bit;
        
        if(bit == FLAG_NP)
        {
            registerBank[INDEX_SP] = registerUSP;
        }
    }
    
    public void clearUncheckedREBit(int bitNumber)
    {
        int bit = 1 << bitNumber;
        // Clearing NP makes SP show the system stack again.
        registerBank[INDEX_RE] &= ~bit;
        
        if(bit == FLAG_NP)
        {
            registerBank[INDEX_SP] = registerSSP; 
        }
    }
    
    public boolean isInterruptPending(int interruptNumber)
    {
        synchronized(exceptionsLock)
        {
            return (exceptions & (1 << interruptNumber)) != 0;
        }
    }
    
    public void setInterrupt(int interruptNumber)
    {
        // Latches the bit under the lock, flags it in the GUI if the GUI is visible, and calls
        // wakeup so that a sleeping processor on the internal clock can reach
        // postInstructionChecks and take the interrupt.
        synchronized(exceptionsLock)
        {
            exceptions |= (1 << interruptNumber);
        }
        if(isSimGuiVisible())
        {
            getSimGui().setPendingInterruptFlag(true, interruptNumber);
        }
        wakeup();
    }
    
    public void clearInterrupt(int interruptNumber)
    {
        synchronized(exceptionsLock)
        {
            // Clears only the pending bit; the pin itself may still be at its active value.
            exceptions &= ~(1 << interruptNumber);
        }
        if(isSimGuiVisible())
        {
            getSimGui().setPendingInterruptFlag(false, interruptNumber);
        }
    }
    
    protected boolean isInterruptEdgeTriggered(int interruptNumber)
    {
        // Bit 2k+1 of RCN clear means edge-triggered; for k = 3 the tested mask is 2 << 6 = 0x80.
        return (auxiliaryRegisterBank[INDEX_RCN] & (2 << 2 * interruptNumber)) == 0;
    }
    
    protected boolean isThereAnyInterruptLevelTriggered()
    {
        return (auxiliaryRegisterBank[INDEX_RCN] & MASK_LEVEL_INTERRUPTS) != 0;
    }
    
    protected boolean hasInterruptPinTheRequiredValue(int interruptNumber)
    {
        // The active value is 1 when bit 2k of RCN is clear and 0 when it is set. Example:
        // interrupt 1 tests RCN bit 2 (mask 4); with that bit clear, the method is true while INT1
        // reads 1.
        return interruptPinsArray[interruptNumber].getPinValue() == ((auxiliaryRegisterBank[INDEX_RCN] & (1 << 2 * interruptNumber)) == 0? 1: 0);
    }
    
    // return true if the instruction has to go to state HANDLE_EXCEPTION_1
    protected boolean prepareExceptionHandling() throws SException
    {
        // Scans bits from 0 upwards, so the lowest pending number wins and exceptionRequested is
        // left pointing at it. Example: exceptions = 0x0012 (INT1 and overflow) with IE and IE1
        // set takes interrupt 1; with IE1 clear, interrupt 1 stays pending and the overflow bit is
        // taken and cleared. The caller here already holds exceptionsLock, and Java monitors are
        // reentrant, so the nested lock and clearInterrupt do not block.
        int mask = 1;
        synchronized(exceptionsLock)
        {
            for(exceptionRequested = 0; exceptionRequested < N_EXCEPTIONS; exceptionRequested++)
            {
                if((exceptions & mask) != 0)    // checks if the requested exception is activated
                {
                    // Exceptions 4 and up come from instruction execution and are cleared as they
                    // are taken.
                    if(exceptionRequested >= 4)
                    {
                        // not an external interrupt: it is always handled
                        exceptions &= ~mask;    // we clear the current exception
                        return true;
                    }
                    else if((registerBank[INDEX_RE] & FLAG_IE) != 0 && (registerBank[INDEX_RE] & (FLAG_IE0 << exceptionRequested)) != 0)
                    {
                        // An edge-triggered interrupt is consumed when taken. A level-triggered
                        // one stays pending while its pin remains active, so it is taken again
                        // once interrupts are re-enabled, unless the pin has left its active value
                        // by then.
                        if(isInterruptEdgeTriggered(exceptionRequested))
                        {
                            clearInterrupt(exceptionRequested);
                            return true;
                        }
                        else if(hasInterruptPinTheRequiredValue(exceptionRequested))
                        {
                            return true;
                        }
                        else
                        {
                            // A level-triggered interrupt whose pin is no longer active is
                            // dropped, and the scan goes on.
                            clearInterrupt(exceptionRequested);
                        }
                    }
                }
                mask <<= 1;
            }
        }
        return false;
    }
    
    /**
     * Z is set only for 0 and N copies bit 15. The argument is returned unchanged, so callers can
     * wrap the value they store in this call.
     */
    protected int updateZeroNegativeFlags(int result) // no need to mask the result when reaching this point during program execution
    {
        if(result == 0)
        {
            // set flag Z when the result is zero
            registerBank[INDEX_RE] |= FLAG_Z;
            registerBank[INDEX_RE] &= ~FLAG_N;
        }
        else 
        {
            registerBank[INDEX_RE] &= ~FLAG_Z;
        }
        // Bit 15 is the sign bit of a 16-bit result. Callers pass the masked value; otherwise a
        // carry in bit 16 would keep Z clear.
        if((result & 0x8000) > 0)
        {
            // set flag N when the result has MSB = 1
            registerBank[INDEX_RE] |= FLAG_N;
        }
        else
        {
            registerBank[INDEX_RE] &= ~FLAG_N;
        }
        return result;
    }
    
    /**
     * C copies bit 16 of the unmasked result, the carry out of a 16-bit addition. V is set when
     * both inputs share a sign bit (bit 15) that the result lacks. Examples: 0x7FFF + 0x0001 =
     * 0x8000 sets V and clears C; 0xFFFF + 0x0001 = 0x10000 sets C and clears V, and the stored
     * word 0x0000 then sets Z.
     */
    protected void updateCarryOverflowFlags(int first, int second, int result)
    {
        // set C flag when the result has the 17th bit = 1
        if((result & 0x1_0000) > 0)
        {
            registerBank[INDEX_RE] |= FLAG_C;
        }
        else
        {
            registerBank[INDEX_RE] &= ~FLAG_C;
        }

        // set V flag on signed overflow
        if(((first & second & (~result) | (~first) & (~second) & result) & 0x8000) > 0)
        {
            // signed overflow with two inputs of the same sign
            registerBank[INDEX_RE] |= FLAG_V;
        }
        else
        {
            registerBank[INDEX_RE] &= ~FLAG_V;
        }
    }
    
    /**
     * carry is 0 or 1 (ADDC passes the current C flag). Callers pass updateFlags false when the
     * destination is RE, so RE ends up holding exactly the computed sum. The result is always
     * masked to 16 bits.
     */
    protected int sum(int first, int second, int carry, boolean updateFlags)
    {
        int result = first + second + carry;
        if(updateFlags)
        {
            // updates flags if updateFlags == true
            updateCarryOverflowFlags(first, second, result);
            return updateZeroNegativeFlags(result & 0xFFFF);
        }
        else
        {
            return result & 0xFFFF;
        }
    }
    
    /**
     * Operands are sign-extended so the 32-bit product is signed. C takes bit 16 of the product
     * and V is judged from the sign bits, as for addition. Example: 0xFFFF × 0x0002 is -1 × 2 =
     * 0xFFFFFFFE, stored as 0xFFFE with C and N set.
     */
    protected int mul(int first, int second)
    {
        int result = signExtend16to32bits(first) * signExtend16to32bits(second);
        updateCarryOverflowFlags(first, second, result);
        return updateZeroNegativeFlags(result & 0xFFFF);
    }
    
    /**
     * Java integer division truncates toward zero: 0xFFF9 (-7) / 0x0002 gives -3, stored as
     * 0xFFFD. Flags are set with the same helpers as multiplication.
     */
    protected int div(int first, int second)
    {
        int result = signExtend16to32bits(first) / signExtend16to32bits(second);
        updateCarryOverflowFlags(first, second, result);
        return updateZeroNegativeFlags(result & 0xFFFF);
    }
    
    /**
     * The remainder takes the sign of the dividend: -7 % 2 gives -1, stored as 0xFFFF with N set.
     */
    protected int remainder(int first, int second)
    {
        int result = signExtend16to32bits(first) % signExtend16to32bits(second);
        updateCarryOverflowFlags(first, second, result);
        return updateZeroNegativeFlags(result & 0xFFFF);
    }
    
    /**
     * borrow is 0 or 1 (SUBB passes the current C flag). Here C is computed from bit 15 as the
     * borrow out. Example: 0x0000 - 0x0001 gives 0xFFFFFFFF, and (~first | second) & result has
     * bit 15 set, so C is set, V stays clear, and the stored 0xFFFF sets N.
     */
    protected int sub(int first, int second, int borrow, boolean updateFlags)
    {
        int result = first - second - borrow;
        if(updateFlags)
        {
            // update ZNCV flags
            // C = (!op1 & op2) | ((!op1 | op2) & res)
            if(((~first & second | (~first | second) & result) & 0x8000) > 0)
            {
                registerBank[INDEX_RE] |= FLAG_C;
            }
            else
            {
                registerBank[INDEX_RE] &= ~FLAG_C;
            }
        
            // V   = (op1 & !op2 & !res) | (!op1 & op2 & res), 
            if(((first & ~second & ~result | ~first & second & result) & 0x8000) > 0)
            {
                registerBank[INDEX_RE] |= FLAG_V;
            }
            else
            {
                registerBank[INDEX_RE] &= ~FLAG_V;
            }
            return updateZeroNegativeFlags(result & 0xFFFF);
        }
        else
        {
            return result & 0xFFFF;
        }
    }
    
    /**
     * Returns a 16-bit two's-complement pattern, not a negative Java int: S4 turns 0x9 into 0xFFF9
     * (65529). Callers therefore add the result and mask with 0xFFFF, which produces the
     * wrap-around subtraction. Positive constants come back unchanged.
     */
    public static int signExtendConstant(int constant, SignExtension extensionType)
    {
        switch(extensionType)
        {
            case S4:
                if((constant & 0x08) != 0)
                {
                    return constant | 0xFFF0;
                }
                break;
            case S8:
                if((constant & 0x80) != 0)
                {
                    return constant | 0xFF00;
                }
                break;          
            case S12:
                if((constant & 0x0800) != 0)
                {
                    return constant | 0xF000;
                }
                break;          
        }
        return constant;
    }
    
    /**
     * Turns a 16-bit pattern with bit 15 set into the matching negative Java int, for example
     * 0xFFFE into -2, so that multiplication, division and remainder work on signed values.
     */
    protected int signExtend16to32bits(int constant)
    {
        if((constant & 0x8000) != 0)
        {
            return constant | 0xFFFF0000;
        }
        return constant;
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Abstract processor methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    public String getArchitectureName()
    {
        return MODULE_PEPE_16_NAME;
    }
    
    @Override
    public int getNWordParts()
    {
        // Answers from the bus interface, not from the nWordParts field used for fetch alignment.
        return busInterface.getNWordParts();
    }

    public int getWordPartNBits()
    {
        return busInterface.getWordPartNBits();
    }
    
    @Override
    public int getAddressNBits()
    {
        return busInterface.getAddressNBits();
    }
    
    @Override
    public int getExecutingInstructionAddress()
    {
        // lastExecutedAddress is set by both fetch states before the PC is advanced, so it still
        // points at the instruction being executed after the PC has moved on. Exception messages
        // and pauses use it.
        return lastExecutedAddress;
    }

    /**
     * The bus interface sees every edge first. The state machine advances only on a rising edge
     * with no bus access in progress; while an access runs, edges reach only the bus interface and
     * the superclass. The state runs under processorStateLock, and each processor exception ends
     * as a numbered exception or an error stop.
     */
    @Override
    public void clockHasChanged(int newClockValue) throws SException
    {
        busInterface.clockHasChanged(newClockValue);
        if(newClockValue == 1 && !busInterface.isBusAccessInProgress())
        {
            // evaluates states or instructions when the clock goes to 1
            try
            {
                synchronized(processorStateLock)
                {
                    currentProcessorState = currentProcessorState.execute();
                }
                requestGuiRefresh();
            }
            catch(DataBreakpointException exception)
            {
                // A data breakpoint stops before the access completes. The PC is rewound to the
                // instruction that caused it, and the state is reset to a fresh fetch at that
                // address.
                pausedCodeAddress = this.getExecutingInstructionAddress();
                registerPC = pausedCodeAddress;
                pausedByBreakpoint = true;
                pausedByProcessorException = false;
                currentProcessorState = FETCH_DECODE;
                executeProgram = false;
                setSimulationStatus(SimulationStatusInformation.SimulationStatus.PAUSED);
            }
            catch(OverflowException exception)
            {
                // Conditions with an exception number go to handleInstructionExecutionException,
                // which either latches the number for a handler in the program or pauses,
                // depending on doHardwareExceptionsGenerateMessages.
                handleInstructionExecutionException(EXCEPTION_OVERFLOW, "Result with an overflow.");
            }
            catch(Div0Exception exception)
            {
                handleInstructionExecutionException(EXCEPTION_DIV0, "Division by zero.");
            }
            catch(InvalidOpcodeException exception)
            {
                handleInstructionExecutionException(EXCEPTION_INVALID_OPCODE, "Invalid operation code.");
            }
            catch(UnalignedDataAccessException exception)
            {
                handleInstructionExecutionException(EXCEPTION_UNALIGNED_DATA_ACCESS, "Unaligned data memory access (16-bit MOV accessing an odd address).");
            }
            catch(UnalignedFetchException exception)
            {
                handleInstructionExecutionException(EXCEPTION_UNALIGNED_CODE_ACCESS, "Unaligned fetch instruction access (Program Counter with an odd address).");
            }
            catch(DataPageFaultException exception)
            {
                handleInstructionExecutionException(EXCEPTION_DATA_PAGE_FAULT, "Page fault in a data access.");
            }
            catch(CodePageFaultException exception)
            {
                handleInstructionExecutionException(EXCEPTION_CODE_PAGE_FAULT, "Page fault in an instruction fetch.");
            }
            catch(DataProtectionException exception)
            {
                handleInstructionExecutionException(EXCEPTION_DATA_PROTECTION, "Data access to a system page from user protection level.");
            }
            catch(CodeProtectionException exception)
            {
                handleInstructionExecutionException(EXCEPTION_CODE_PROTECTION, "Instruction fetch in a system page from user protection level.");
            }
            catch(ReadOnlyException exception)
            {
                handleInstructionExecutionException(EXCEPTION_READ_ONLY, "Data write to a read-only page.");
            }
            catch(SystemPrivilegeException exception)
            {
                handleInstructionExecutionException(EXCEPTION_SYSTEM, "Execution of a system-level instruction or functionality from user protection level.");
            }
            catch(StackProtectionException exception)
            {
                // The following conditions have no exception number and cannot be handled by the
                // program; they stop through handleInstructionExecutionError.
                handleInstructionExecutionError("Attempt to access a stack word outside the declared stack area or even the valid program address range.");
            }
            catch(FetchException exception)
            {
                handleInstructionExecutionError("Attempt to fetch an instruction from a non-valid instruction address (or an attempt to execute data).");
            }
            catch(WriteCodeException exception)
            {
                handleInstructionExecutionError("Attempt to overwrite an instruction.");
            }
            catch(UninitializedSPException exception)
            {
                handleInstructionExecutionError("Execution of an instruction that uses the stack without initializing the SP (Stack Pointer) register.");
            }
            catch(UninitializedBTEException exception)
            {
                handleInstructionExecutionError("An interrupt has been served but the BTE register (base of the exception table) has not been initialized yet.");
            }
            catch(SException exception)
            {
                // Any other SException is reported with its own text.
                handleInstructionExecutionError(exception.toString());
            }
            finally
            {
                // Runs after every rising-edge step, including steps that threw, so the boundary
                // checks happen even when a catch above has just reset the state to FETCH_DECODE.
                currentProcessorState = postInstructionChecks();
            }
        }
        // The superclass sees every clock change, after the bus interface and, on rising edges,
        // after this module's state has advanced.
        super.clockHasChanged(newClockValue);
    }
    
    public void handleInstructionExecutionException(int exceptionFlag, String exceptionDescription)
    {
        // The exception number is log2 of its bit: EXCEPTION_DIV0 = 1 << 5 is reported as number
        // 5, written in hex, together with the address of the instruction that raised it.
        String message = "EXCEPTION no. " + AbstractGui.toHexString(Globals.log2floor(exceptionFlag), 8, false) + " in module " + getName() +
        " at address " + getAddressHexString(getExecutingInstructionAddress()) + ":\n" + exceptionDescription;
        // When hardware exceptions do not produce messages, the event is only logged and its bit
        // is latched, so the next postInstructionChecks enters the handler through the exception
        // table.
        if(!doHardwareExceptionsGenerateMessages())
        {
            applicationController.getApplicationGui().printSimulationMessage(message);
            synchronized(exceptionsLock)
            {
                exceptions |= exceptionFlag;
            }
        }
        else
        {
            // Otherwise the simulation pauses: any auto-step timer is stopped, the error is shown,
            // and the PC is rewound so that the paused view points at the faulting instruction.
            if(getTrueSimGui() != null)
            {
                getSimGui().stopAutoStepTimer();
            }
            String complement = "\nThe processor will now be paused at the instruction that has just been executed and caused this situation.";
            AbstractGui.showErrorMessage(message + complement, "Exception");
            
            pausedDataAddress = -1;
            pausedCodeAddress = getExecutingInstructionAddress();
            registerPC = pausedCodeAddress;
            pausedByBreakpoint = false;
            pausedByProcessorException = true; 
            executeProgram = false;
            setSimulationStatus(SimulationStatusInformation.SimulationStatus.PAUSED);   
            // Only the simulation master suspends the other modules along with itself.
            if(isCurrentSimulationMaster())
            {
                applicationController.suspendModulesWithToolBar(this);
            }
        }
        // postInstructionChecks acts only when the state is FETCH_DECODE, so this assignment makes
        // it run its checks on this step.
        currentProcessorState = FETCH_DECODE;
    }
    
    @Override
    public void handleInstructionExecutionError(String errorDescription)
    {
        super.handleInstructionExecutionError(errorDescription);
        // Returning to FETCH_DECODE lets postInstructionChecks, called from the finally block in
        // clockHasChanged, handle the stop like an ordinary instruction boundary.
        currentProcessorState = FETCH_DECODE;
    }
        
    public ModuleProcessor.ProcessorStateOrInstruction postInstructionChecks() throws SException
    {
        // Acts only at an instruction boundary; during continuation states, or while halted, the
        // current state is returned unchanged. The order matters: bus wait, PC validity, finishing
        // requests, exception entry, breakpoints, step completion, sleep, and finally pausing with
        // a variable refresh.
        if(currentProcessorState == FETCH_DECODE && !halted)
        {
            if(busInterface.isBusAccessInProgress())
            {
                // WAIT_FOR_BUS just returns FETCH_DECODE, so these checks are retried on the next
                // rising edge once the bus is free.
                return WAIT_FOR_BUS;
            }
            else
            {
                // The low two bits of the PC's control entry must read 1, the same test
                // fetchInstruction applies.
                if(registerPC < 0 || registerPC >= addressControlArray.length || (addressControlArray[registerPC] & 0x3) != 0x1)
                {
                    handleInstructionExecutionError("The instruction at this address left the Program Counter with the value " + getAddressHexString(registerPC) + ", which is not a valid instruction address.");
                }
                
                finishRequestBeingExecuted(true);
                synchronized(exceptionsLock)
                {
                    // The exceptions != 0 test skips the scan in the common case;
                    // prepareExceptionHandling runs under exceptionsLock, which is held here.
                    if(exceptions != 0 && prepareExceptionHandling())
                    {
                        // Exception entry: the old RE is parked in R15, IE, DE and NP are cleared,
                        // and SP is switched to SSP by hand because RE was written directly.
                        // HANDLE_EXCEPTION_1 pushes the saved RE on the next edge, below the
                        // return address pushed here, and HANDLE_EXCEPTION_2 loads the vector. The
                        // RFE instruction (top byte 0x06) pops them in reverse order.
                        registerBank[INDEX_TEMP] = registerBank[INDEX_RE];
                        registerBank[INDEX_RE] &= ~(FLAG_IE | FLAG_DE | FLAG_NP); // clear flags IE, DE and NP
                        registerBank[INDEX_SP] = registerSSP;
                    
                        // With NP cleared and SP switched to SSP, the return address goes onto
                        // the system stack.
                        pushValue(registerPC);
                        markedToSleep = false;
                        return HANDLE_EXCEPTION_1;
                    }
                }
                // Breakpoints are checked only while running freely or auto-stepping, and the GUI
                // can ask for them to be ignored.
                if(executeProgram && (!stepMode || getSimGui().isAutoStep()))
                {
                    boolean ignoreBreakpoints = getTrueSimGui() == null? false: getSimGui().shouldIgnoreBreakpoints();

                    // A code breakpoint needs both bits of 0x24 in the PC's control entry. In the
                    // source-only view the address must also carry bit 0x40, the same mark at
                    // which source-view stepping stops.
                    if(!ignoreBreakpoints && ((addressControlArray[registerPC] & 0x24) ==
                       0x24) && (!getProgramTableModel().isCurrentViewSourceOnly() ||
                       ((addressControlArray[registerPC] & 0x40) == 0x40)))
                    {
                        // If it is a command breakpoint line, PEPE16 execution must pause
                        executeProgram = false;
                        pausedByBreakpoint = true;
                        pausedCodeAddress = registerPC;
                        pausedDataAddress = -1;
                        markedToSleep = false;
                        setSimulationStatus(SimulationStatusInformation.SimulationStatus.PAUSED);
                    }
                }
                // Decides whether the instruction just executed ends the step request;
                // markedToSleep is cleared, so stepping does not send the processor to sleep.
                boolean stepHasFinished = false;
                if(executeProgram && stepMode)
                {
                    markedToSleep = false;
                    if(registerPC == lastExecutedAddress)
                    {
                        stepHasFinished = true; // infinite loop
                    }
                    else
                    {
                        if(getProgramTableModel().isCurrentViewSourceOnly())
                        {
                            if(stepOverMode)
                            {
                                int currentInstructionSourceLineNumber = getProgramTableModel().getSourceLineFromAddress(lastExecutedAddress);
                                int nextInstructionSourceLineNumber = getProgramTableModel().getSourceLineFromAddress(registerPC);
                                // Source-view step-over ends on leaving the stepped-over line,
                                // provided the last instruction was not complex
                                // (isInstructionComplex) and one of the listed position conditions
                                // holds.
                                stepHasFinished = nextInstructionSourceLineNumber != steppedOverSourceLineNumber &&
                                
                                                   !isInstructionComplex(lastExecutedInstructionRegister, lastExecutedAddress) &&                       // the last instruction is not complex
                                                                          (currentInstructionSourceLineNumber == steppedOverSourceLineNumber ||                 // the current instruction is in the current line
                                                                           registerPC == nextSourceLineFirstAddress                                             // next address is the line first address
                                                                           || nextInstructionSourceLineNumber == -1                                             // or next line is not code
                                                                          );
                            }
                            else
                            {
                                // Source-view step-into ends at the next address carrying bit
                                // 0x40, except the main function entry.
                                stepHasFinished = (addressControlArray[registerPC] & 0x40) == 0x40 &&
                                                   registerPC != getProgramTableModel().getCompiledProgram().getMainFunctionAddress();                                        // not at the main function entry
                            }
                        }
                        else    // stepping in machine code view
                        {
                            // Machine-code view: a plain step ends after each instruction. A
                            // step-over ends at stepOverPauseAddress, or at once when that address
                            // is -1.
                            stepHasFinished = !stepOverMode || registerPC == stepOverPauseAddress || stepOverPauseAddress == -1;
                        }
                        // In either view, a first arrival at a yield or wait mark, or a process
                        // switch since the fetch, also ends the step.
                        stepHasFinished = stepHasFinished || ((addressControlArray[registerPC] & 0x280) != 0 &&
                                                              currentProcessContext.hasArrivedToYieldFirstTime()) || (currentProcessContext.getPID() != lastFetchedPID);
                    }
                    if(stepHasFinished)
                    {
                        executeProgram = false;
                        boolean autoStep = getSimGui().isAutoStep();
                        // In auto-step the timer schedules the next step; otherwise the step modes
                        // are cleared and the GUI shows the processor as paused.
                        if(autoStep)
                        {
                            getSimGui().startAutoStepTimer(getSimGui().getAutoStepDelay());
                        }
                        else
                        {
                            stepMode = false;
                            stepOverMode = false;
                            flashSteppingToPaused();
                        }
                    }
                }
                // Reached only while still executing: switchProcess landed on a blocked context,
                // so the processor sleeps until wakeup is called, as setInterrupt and
                // pollingOccurrenceHasHappened do. SLEEPING then resumes fetching.
                if(executeProgram && markedToSleep)
                {
                    sleep();
                    markedToSleep = false;
                    return SLEEPING;
                }
                if(!executeProgram)
                {
                    // Stopping: pending GUI refreshes are cancelled, the simulation master
                    // suspends the other modules when a step ended or the processor paused, and a
                    // GUI refresh is queued on the Swing event thread.
                    cancelGuiRefreshRequest();
                    if((stepHasFinished || isPaused()) && isCurrentSimulationMaster())
                    {
                        applicationController.suspendModulesWithToolBar(this);
                    }
                    if(isSimGuiVisible())
                    {
                        SwingUtilities.invokeLater(() -> getSimGui().refreshGuiComponents(false));
                    }
                    // The variable refresh walks the program blocks from the first one before the
                    // processor halts.
                    currentBlockIndex = 0;
                    return startRefreshingNextVariableOrHalt();
                }
                // Normal case: fetch the next instruction on the next rising edge.
                return FETCH_DECODE;
            }
        }
        return currentProcessorState;
    }
    
    @Override
    public int getStepOverPauseAddress()
    {
        // The address just past the instruction about to run, with registerPC holding that
        // instruction's address; a CALL at 0x0200, for example, gives 0x0202, where a step-over
        // pauses.
        return registerPC + getNumberOfAddressesOfInstruction(instructionRegister);
    }
    
    public int fetchInstruction(int address, boolean loadOnMiss) throws UnalignedFetchException, FetchException, CacheMissException
    {
        // Alignment is checked before validity, so an odd PC is reported as the unaligned fetch
        // exception (number 8), which a program can handle, rather than as a fetch error.
        if(address % nWordParts != 0)
        {
            throw new UnalignedFetchException();
        }
        // Only addresses whose control entry has low bits 01 hold instructions. Anything else,
        // including data and addresses beyond the program, stops with a fetch error.
        if(address < 0 || address >= addressControlArray.length || (addressControlArray[address] & 0x3) != 0x1)
        {
            throw new FetchException();
        }
        // With loadOnMiss true, a miss surfaces as CacheMissException, and the caller then
        // continues in a state that takes the word from busInterface.getDataRead().
        return busInterface.readValue(address, nWordParts, true, loadOnMiss);
    }
    
    public int readDataValue(int address, int nParts, boolean cacheable, boolean breakable) throws UnalignedDataAccessException, DataBreakpointException, CacheMissException
    {
        // Byte reads (nParts 1) are never unaligned; word reads need even addresses.
        if(address % nParts != 0)
        {
            throw new UnalignedDataAccessException();
        }
        boolean programItem = false;
        
        if(address < addressControlArray.length)
        {
            // A read breakpoint needs both bits of 0x28 and fires only when not stepping, when no
            // data pause is pending and when breakpoints are not being ignored. The address is
            // stored in pausedDataAddress before the throw.
            if(breakable && pausedDataAddress == -1 && !stepMode && ((addressControlArray[address] & 0x28) == 0x28)
                    && !(getTrueSimGui() != null && getSimGui().shouldIgnoreBreakpoints()))
            {                 
                pausedDataAddress = address;
                throw DATA_BREAKPOINT_EXCEPTION;
            }
            // Any nonzero low bits mark an address that belongs to the loaded program, whether
            // code or data.
            programItem = (addressControlArray[address] & 0x3) != 0;
        }
        if(breakable)
        {
            // this piece of code is necessary to maintain the correct behaviour of continue operation when data breakpoint is not reached
            pausedDataAddress = -1; 
        }
        // Program addresses are read normally, possibly from the cache.
        if(programItem)
        {
            return busInterface.readValue(address, nParts, cacheable, true);
        }
        // Addresses outside the program still cause a bus read, which passes the data counters and
        // pins. A cacheable caller gets CACHE_MISS_EXCEPTION and picks up the value from the bus
        // in its continuation state; a non-cacheable caller gets 0.
        busInterface.readValue(address, nParts, false, true);   // just pass data counters and activate corresponding pin
        if(cacheable)
        {
            throw CACHE_MISS_EXCEPTION;
        }
        return 0;
    }

    public void writeDataValue(int address, int value, int nParts, boolean cacheable) throws WriteCodeException, DataBreakpointException, UnalignedDataAccessException
    {
        // Addresses inside the program: instructions (low bits 01) may not be overwritten, a write
        // breakpoint needs both bits of 0x30, and the write may use the cache only when the
        // address belongs to the program.
        if(address < addressControlArray.length)
        {
            if((addressControlArray[address] & 0x3) == 0x1)
            {
                throw new WriteCodeException();
            }
            if(pausedDataAddress == -1 && !stepMode && ((addressControlArray[address] & 0x30) == 0x30)
                    && !(getTrueSimGui() != null && getSimGui().shouldIgnoreBreakpoints()))
            {                  
                pausedDataAddress = address;
                throw DATA_BREAKPOINT_EXCEPTION;
            }
            pausedDataAddress = -1;
            busInterface.writeValue(address, value, nParts, cacheable && (addressControlArray[address] & 0x3) != 0);
        }
        else
        {
            pausedDataAddress = -1;
            // Addresses beyond the program always go to the bus uncached.
            busInterface.writeValue(address, value, nParts, false);  // just pass some data and activate corresponding pin
        }
    }

    @Override
    public void pollingOccurrenceHasHappened()
    {
        // A polling event releases every process blocked at a wait point; each becomes
        // WAIT_NOTIFIED and runs when it reaches that point again. The processor is then woken so
        // the scheduler can pick one.
        synchronized(processesListLock)
        {
            for(ProcessContext processContext: processesList)
            {
                processContext.unblockProcessOnWait();
            }
        }
        synchronized(wakeupLock)
        {
            wakeup();
        }
    }

    @Override
    public void wakeup()
    {
        // Waking applies only to a sleeping processor on the internal clock.
        if(sleeping && !isCurrentClockExternal())
        {
            super.wakeup();
        }
    }

    @Override
    public boolean waitingAtSourceLineNumber(int sourceLineNumber, ProgramBlock.ProgramCommandTypes commandType)
    {
        if(programTableModel != null)
        {
            synchronized(processesListLock)
            {
                for(ProcessContext processContext: processesList)
                {
                    // True when some blocked process waits at that source line. Wait-blocked
                    // processes are matched through the wait line of their blocked PC,
                    // lock-blocked ones through the plain source line.
                    if((processContext.isWaitBlocked() && programTableModel.getWaitSourceLineNumber(processContext.getBlockedPCAddress()) == sourceLineNumber) ||
                        processContext.isProcessLockBlocked() && programTableModel.getSourceLineFromAddress(processContext.getBlockedPCAddress()) == sourceLineNumber)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean waitingAtAddress(int waitingAddress, ProgramBlock.ProgramCommandTypes commandType)
    {
        if(programTableModel != null)
        {
            synchronized(processesListLock)
            {
                for(ProcessContext processContext: processesList)
                {
                    // A wait-blocked process matches only a WAIT_COMMAND query; a lock-blocked one
                    // matches any command type at its blocked PC.
                    if(processContext.getBlockedPCAddress() == waitingAddress && ((processContext.isWaitBlocked() && commandType == ProgramBlock.ProgramCommandTypes.WAIT_COMMAND) || processContext.isProcessLockBlocked()))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean blockedByReadLock(int lockAddress)
    {
        // Second pass after a write to the lock address: the notified process is let through once,
        // whatever address it reads now, and returns to RUNNING.
        if(currentProcessContext.isProcessLockNotified())
        {
            currentProcessContext.setProcessRunning();
            return false;
        }
        // Addresses marked with bit 0x400 are locks, and reading one without a notification blocks
        // the process.
        boolean blocked = lockAddress >= 0 && lockAddress < addressControlArray.length && (addressControlArray[lockAddress] & 0x400) == 0x400;
        if(blocked)
        {
            // The PC is rewound to the reading instruction so that it runs again when the process
            // is rescheduled, and the scheduler immediately picks another process.
            registerPC = lastExecutedAddress;
            currentProcessContext.blockProcessOnReadLock(lockAddress);
            switchProcess(false);
        }
        return blocked;
    }

    public void checkWriteLock(int lockAddress)
    {
        // A write to a lock address releases every process blocked on that same address.
        if(lockAddress >= 0 && lockAddress < addressControlArray.length && (addressControlArray[lockAddress] & 0x400) == 0x400)
        {
            synchronized(processesListLock)
            {
                for(ProcessContext processContext: processesList)
                {
                    processContext.unblockProcessOnWriteLock(lockAddress);
                }
            }
        }
    }

    @Override
    public void setLoadedProgramValid(boolean programValid)
    {
        synchronized(processesListLock)
        {
            // An invalid program leaves no processes.
            if(!programValid)
            {
                processesList.clear();
            }
        }
        super.setLoadedProgramValid(programValid);
    }

    public ProcessSummaryTableModel getProcessSummaryModel()
    {
        // Table models are created on first request.
        if(processSummaryModel == null)
        {
            processSummaryModel = new ProcessSummaryTableModel();
        }
        return processSummaryModel;
    }

    public ProcessDefinitionTableModel getProcessDefinitionModel()
    {
        if(processDefinitionModel == null)
        {
            processDefinitionModel = new ProcessDefinitionTableModel();
        }
        return processDefinitionModel;
    }

    public ProcessStateTableModel getProcessStateModel()
    {
        if(processStateModel == null)
        {
            processStateModel = new ProcessStateTableModel();
        }
        return processStateModel;
    }

    public Object getProcessesListLock()
    {
        return processesListLock;
    }

    public List<ProcessContext> getProcessesList()
    {
        // Returns the live list; callers must hold processesListLock while iterating it.
        return processesList;
    }

    public int getNumberOfProcesses()
    {
        synchronized(processesListLock)
        {
            return processesList.size();
        }
    }

    public int getNumberOfRunnableProcesses()
    {
        int nRunnableProcesses = 0;
        synchronized(processesListLock)
        {
            for(ProcessContext processContext: processesList)
            {
                // A wait-blocked process counts as runnable in step mode, because isProcessBlocked
                // ignores WAIT_BLOCKED while stepping.
                if(!processContext.isProcessBlocked())
                {
                    nRunnableProcesses++;
                }
            }
        }
        return nRunnableProcesses;
    }

    public int getNumberOfLockedProcesses()
    {
        int nLockedProcesses = 0;
        synchronized(processesListLock)
        {
            synchronized(processesListLock)
            {
                for(ProcessContext processContext: processesList)
                {
                    if(processContext.isProcessLockBlocked())
                    {
                        nLockedProcesses++;
                    }
                }
            }
        }
        return nLockedProcesses;
    }

    public int getNumberOfWaitingProcesses()
    {
        int nWaitingProcesses = 0;
        synchronized(processesListLock)
        {
            for(ProcessContext processContext: processesList)
            {
                if(processContext.isWaitBlocked())
                {
                    nWaitingProcesses++;
                }
            }
        }
        return nWaitingProcesses;
    }

    public ProcessContext getCurrentProcessContext()
    {
        return currentProcessContext;
    }

    public ProcessContext makeProcessContextSnapshots()
    {
        ProcessContext currentContext = currentProcessContext;
        if(currentContext != null)
        {
            // The current context is read once, so every snapshot is taken against the same PID:
            // the current process takes its PC and SP from the live registers, and the others from
            // their saved copies.
            int currentPID = currentContext.getPID();
            synchronized(processesListLock)
            {
                for(ProcessContext processContext: processesList)
                {
                    processContext.makeSnapshot(currentPID);
                }
            }
        }
        return currentContext;
    }

    public int getIndexOfPIDInProcessList(int pid)
    {
        synchronized(processesListLock)
        {
            // Returns -1 when no process has that PID, for example after it has terminated.
            for(int i = 0; i < processesList.size(); i++)
            {
                if(processesList.get(i).getPID() == pid)
                {
                    return i;
                }
            }
            return -1;
        }
    }

    public boolean switchProcess(boolean terminateProcess)
    {
        // Round-robin scheduler. The running process is demoted to RUNNABLE first so that it can
        // be chosen again after the search. With a single process, only its state and the sleep
        // mark change.
        int previousPID = currentProcessContext.getPID();
        if(currentProcessContext.isProcessRunning())
        {
            currentProcessContext.setProcessRunnable();
        }
        synchronized(processesListLock)
        {
            if(processesList.size() > 1)
            {
                if(terminateProcess)
                {
                    // Termination removes the current context and reopens the cursor at its old
                    // index, so the next call to next() returns the process that followed it.
                    int currentIndex = processesList.indexOf(currentProcessContext);
                    processesList.remove(currentIndex);
                    processesListIterator = processesList.listIterator(currentIndex);
                }
                ProcessContext nextProcessContext;
                boolean wrapAround = false;
                for(;;)
                {
                    // Search: from the cursor, skip blocked contexts other than the previous one,
                    // wrapping to the start at most once. Example: list [0, 1, 2] with the cursor
                    // just past PID 0, 1 blocked and 2 runnable: next() gives 1, which is skipped,
                    // then next() gives 2, which is chosen.
                    if(!processesListIterator.hasNext())
                    {
                        processesListIterator = processesList.listIterator();
                        wrapAround = true;
                    }
                    do
                    {
                        nextProcessContext = processesListIterator.next();
                    } while(nextProcessContext.getPID() != previousPID && nextProcessContext.isProcessBlocked() && processesListIterator.hasNext());

                    if(nextProcessContext.getPID() == previousPID || !nextProcessContext.isProcessBlocked() || wrapAround)
                    {
                        break;
                    }
                }
                // Coming back to the previous process while it is blocked is not accepted. The
                // cursor moves one further, wrapping if needed, even if that context is blocked
                // too; markedToSleep below then makes the processor sleep.
                if(nextProcessContext.getPID() == previousPID && nextProcessContext.isProcessBlocked())
                {
                    if(!processesListIterator.hasNext())
                    {
                        processesListIterator = processesList.listIterator();
                    }
                    nextProcessContext = processesListIterator.next();
                }
                // Registers change only on a real switch: the outgoing process's registers are
                // saved into its context and the new one's are restored, including PC, SSP and
                // USP.
                if(nextProcessContext.getPID() != previousPID)
                {
                    currentProcessContext.saveContext();
                    currentProcessContext = nextProcessContext;
                    currentProcessContext.restoreContext();
                }
            }
        }
        // else currentProcessContext has not been modified
        markedToSleep = currentProcessContext.isProcessBlocked();
        // markedToSleep was set just above when the chosen process is still blocked; a runnable
        // one becomes RUNNING. The method returns true when the PID changed.
        if(currentProcessContext.isProcessRunnable())
        {
            currentProcessContext.setProcessRunning();
        }
        return currentProcessContext.getPID() != previousPID; // returns true if current PID was changed
    }

    public void addProcessInitialSP(int address, int initialSP)
    {
        // For an address registered twice, the last value wins.
        processInitialSPHashMap.put(address, initialSP);
    }
    
    public void pushValue(int value) throws SystemPrivilegeException, StackProtectionException, WriteCodeException,
                                            DataBreakpointException, UnalignedDataAccessException, UninitializedSPException
    {
        // A process with initial SP -1 has never set SP, so any stack use is an error stop.
        if(currentProcessContext.getInitialSP() == -1)
        {
            throw UNINITIALIZED_SP_EXCEPTION;
        }
        // Pre-decrement: with SP 0x1000 the word goes to 0x0FFE. The new SP must lie inside the
        // program's address range and, with stack protection on, on a stack-marked word (control
        // low bits 11).
        int newSP = registerBank[INDEX_SP] - 2;
        if(newSP >= 0 && newSP < addressControlArray.length &&
                (!stackProtectionOn || (addressControlArray[newSP] & 0x3) == 0x3))
        {
            // SP is updated through setRegister before the write, which keeps the active shadow in
            // step; if the write then fails, SP stays decremented.
            setRegister(INDEX_SP, newSP);
            writeDataValue(newSP, value, 2, true);
        }
        else
        {
            throw new StackProtectionException();
        }
    }
    
    public int popValue() throws StackProtectionException, SystemPrivilegeException, UnalignedDataAccessException, DataBreakpointException,
                                  CacheMissException, UninitializedSPException
    { 
        if(currentProcessContext.getInitialSP() == -1)
        {
            throw UNINITIALIZED_SP_EXCEPTION;
        }
        
        int currentSP = registerBank[INDEX_SP];
        // Stack protection checks the word at SP before reading; an SP outside the program is not
        // checked here.
        if(stackProtectionOn && currentSP >= 0 && currentSP < addressControlArray.length && (addressControlArray[currentSP] & 0x3) != 0x3)
        {
            throw new StackProtectionException();
        }
        try
        {
            // The read is not breakable, so data breakpoints never fire on pops. On a cache miss
            // SP is still advanced, and the continuation state takes the popped value from the
            // bus.
            int poppedValue = this.readDataValue(currentSP, 2, true, false);
            setRegister(INDEX_SP, currentSP + 2);
            return poppedValue;
        }
        catch(CacheMissException e)
        {
            // once the SP has been incremented it is not decremented again
            setRegister(INDEX_SP, currentSP + 2);
            throw CACHE_MISS_EXCEPTION;
        }
    }

    @Override
    public void beginPauseRequest(PauseOperationEvent request)
    {
        super.beginPauseRequest(request);
    }

    @Override
    public void whenPauseRequestFinishes(PauseOperationEvent request, boolean success)
    {
        super.whenPauseRequestFinishes(request, success);
    }

    @Override
    public void beginSuspendRequest(SuspendOperationEvent request)
    {
        super.beginSuspendRequest(request);
    }

    @Override
    public void whenSuspendRequestFinishes(SuspendOperationEvent request, boolean success)
    {
        super.whenSuspendRequestFinishes(request, success);
    }

    @Override
    public void beginStopRequest(StopOperationEvent request)
    {
        super.beginStopRequest(request);
    }

    @Override
    public void whenStopRequestFinishes(StopOperationEvent request, boolean success)
    {
        super.whenStopRequestFinishes(request, success);
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Exclusive ModulePEPE16 methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    protected void checkOverflow() throws OverflowException
    {
        // Runs after the result has been written, so the destination already holds the wrapped
        // value. Overflow becomes exception 4 only when TV is set as well as V.
        if((registerBank[INDEX_RE] & FLAG_TV) != 0 && (registerBank[INDEX_RE] & FLAG_V) != 0)
        {
            throw new OverflowException();
        }
    }
    
    protected void initInstructionArray()
    {
        // The table is indexed by the top byte of an instruction (instruction >>> 8): bits 15-12
        // are the main opcode and bits 11-8 a sub-opcode or a register. Groups whose bits 11-8
        // name a register therefore fill all 16 entries with one lambda.
        instructions = new ModuleProcessor.ProcessorStateOrInstruction[256];

        // Every entry starts as an invalid-opcode body, so undefined top bytes such as 0x08 raise
        // exception 6.
        ModuleProcessor.ProcessorStateOrInstruction invalidOpcode = () -> { throw new InvalidOpcodeException(); };

        // pre-initialize every opcode-operand8 combination (the defined below) with invalidOpcode
        for(int i = 0; i < 256; i++)
        {
            instructions[i] = invalidOpcode;
        }

        // arithmetic group: add, add with carry, sub, sub with borrow, compare, mul, div, mod, neg and arithmetic shifts
        int instructionGroupBase = 0x50;
        // ADD, ADD with a 4-bit signed constant, ADDC, SUB, SUB with a constant, SUBB, CMP and CMP
        // with a constant. Flags are skipped when the destination is RE, and CMP keeps only the
        // flags. Example: ADD R, -1 (constant 0xF) adds 0xFFFF; with R = 5 the sum 0x10004 stores
        // 4 and sets C.
        instructions[instructionGroupBase + 0x0] = () -> { setRegister(operand7_4, this.sum(registerBank[operand7_4], registerBank[operand3_0], 0, operand7_4 != INDEX_RE)); checkOverflow(); return FETCH_DECODE; };
        instructions[instructionGroupBase + 0x1] = () -> { setRegister(operand7_4, this.sum(registerBank[operand7_4], signExtendConstant(operand3_0, SignExtension.S4), 0, operand7_4 != INDEX_RE)); checkOverflow(); return FETCH_DECODE; };
        instructions[instructionGroupBase + 0x2] = () -> { setRegister(operand7_4, this.sum(registerBank[operand7_4], registerBank[operand3_0], ((registerBank[INDEX_RE] & FLAG_C) == 0)? 0: 1, operand7_4 != INDEX_RE)); checkOverflow(); return FETCH_DECODE; };
        instructions[instructionGroupBase + 0x3] = () -> { setRegister(operand7_4, this.sub(registerBank[operand7_4], registerBank[operand3_0], 0, operand7_4 != INDEX_RE)); checkOverflow(); return FETCH_DECODE; };
        instructions[instructionGroupBase + 0x4] = () -> { setRegister(operand7_4, this.sub(registerBank[operand7_4], signExtendConstant(operand3_0, SignExtension.S4), 0, operand7_4 != INDEX_RE)); checkOverflow(); return FETCH_DECODE; };
        instructions[instructionGroupBase + 0x5] = () -> { setRegister(operand7_4, this.sub(registerBank[operand7_4], registerBank[operand3_0], ((registerBank[INDEX_RE] & FLAG_C) == 0)? 0: 1, operand7_4 != INDEX_RE)); checkOverflow(); return FETCH_DECODE; };
        instructions[instructionGroupBase + 0x6] = () -> { this.sub(registerBank[operand7_4], registerBank[operand3_0], 0, true); checkOverflow(); return FETCH_DECODE; };
        instructions[instructionGroupBase + 0x7] = () -> { this.sub(registerBank[operand7_4], signExtendConstant(operand3_0, SignExtension.S4), 0, true); checkOverflow(); return FETCH_DECODE; };
        // MUL keeps the low 16 bits of the signed product.
        instructions[instructionGroupBase + 0x8] = () -> { int result = this.mul(registerBank[operand7_4], registerBank[operand3_0]); setRegister(operand7_4, result & 0xFFFF); checkOverflow(); return FETCH_DECODE; };
        // DIV and MOD raise the division-by-zero exception only when TD is set in RE; they do not
        // call checkOverflow.
        instructions[instructionGroupBase + 0x9] = () -> { if((registerBank[INDEX_RE] & FLAG_TD) != 0 && registerBank[operand3_0] == 0) { throw new Div0Exception(); } int result = this.div(registerBank[operand7_4], registerBank[operand3_0]); setRegister(operand7_4, result); return FETCH_DECODE; };
        instructions[instructionGroupBase + 0xA] = () -> { if((registerBank[INDEX_RE] & FLAG_TD) != 0 && registerBank[operand3_0] == 0) { throw new Div0Exception(); } setRegister(operand7_4, this.remainder(registerBank[operand7_4], registerBank[operand3_0])); return FETCH_DECODE; };
        // NEG computes 0 - R with the subtraction flags.
        instructions[instructionGroupBase + 0xB] = () -> { setRegister(operand7_4, this.sub(0, registerBank[operand7_4], 0, operand7_4 != INDEX_RE)); checkOverflow(); return FETCH_DECODE; };
        // Arithmetic right shift by 0 to 15: the value is sign-extended to 32 bits before
        // shifting, and C receives the last bit shifted out, which is bit n-1 of the original.
        // Example: 0x8003 shifted by 1 gives 0xC001 with C set.
        instructions[instructionGroupBase + 0xC] = () -> { int previous = registerBank[operand7_4]; setRegister(operand7_4, updateZeroNegativeFlags(this.signExtend16to32bits(registerBank[operand7_4]) >> operand3_0 & 0xFFFF)); if(operand3_0 > 0) { if((previous & (1 << (operand3_0 - 1))) != 0) { registerBank[INDEX_RE] |= FLAG_C; } else { registerBank[INDEX_RE] &= ~FLAG_C; } } return FETCH_DECODE; };
        // Arithmetic left shift: C gets bit 16 of the shifted value, and V is set when the bits
        // shifted out are not all copies of the new sign bit. Example: 0x4000 by 1 gives 0x8000, a
        // negative result from a positive value, so V is set; 0xC000 by 1 gives 0x8000 with C set
        // and V clear.
        instructions[instructionGroupBase + 0xD] = () -> { int result = registerBank[operand7_4] << operand3_0; int mask = (1 << operand3_0) - 1; setRegister(operand7_4, updateZeroNegativeFlags(result & 0xFFFF)); if(operand3_0 > 0) { if((result & 0x1_0000) != 0) { registerBank[INDEX_RE] |= FLAG_C; } else { registerBank[INDEX_RE] &= ~FLAG_C; } } if((result & 0x8000) != 0) { if(((result >> 16) & mask) == mask) { registerBank[INDEX_RE] &= ~FLAG_V; } else { registerBank[INDEX_RE] |= FLAG_V; } } else { if((result >> 16) != 0) { registerBank[INDEX_RE] |= FLAG_V; } else { registerBank[INDEX_RE] &= ~FLAG_V; }} return FETCH_DECODE; };
            
        // logical, bit, flag, shift and rotate group
        instructionGroupBase = 0x60;
        // AND, OR, NOT and XOR update Z and N only when the destination is not RE; when it is, RE
        // takes the raw result.
        instructions[instructionGroupBase + 0x0] = () -> { setRegister(operand7_4, registerBank[operand7_4] & registerBank[operand3_0]); if(operand7_4 != INDEX_RE) { updateZeroNegativeFlags(registerBank[operand7_4]); } return FETCH_DECODE; };
        instructions[instructionGroupBase + 0x1] = () -> { setRegister(operand7_4, registerBank[operand7_4] | registerBank[operand3_0]); if(operand7_4 != INDEX_RE) { updateZeroNegativeFlags(registerBank[operand7_4]); } return FETCH_DECODE; };
        instructions[instructionGroupBase + 0x2] = () -> { setRegister(operand7_4, (~registerBank[operand7_4]) & 0xFFFF); if(operand7_4 != INDEX_RE) { updateZeroNegativeFlags(registerBank[operand7_4]); } return FETCH_DECODE; };
        instructions[instructionGroupBase + 0x3] = () -> { setRegister(operand7_4, registerBank[operand7_4] ^ registerBank[operand3_0]); if(operand7_4 != INDEX_RE) { updateZeroNegativeFlags(registerBank[operand7_4]); } return FETCH_DECODE; };
        // TEST and BIT set Z and N from the masked value and store nothing; BIT tests bit n of the
        // register.
        instructions[instructionGroupBase + 0x4] = () -> { updateZeroNegativeFlags(registerBank[operand7_4] & registerBank[operand3_0]); return FETCH_DECODE; };
        instructions[instructionGroupBase + 0x5] = () -> { updateZeroNegativeFlags(registerBank[operand7_4] & (1 << operand3_0)); return FETCH_DECODE; };
        // SET bit: for R0 to R12 the bit is set and Z and N follow the new value. For RE, BTE and
        // R15, user level may only touch RE bits 0 to 3, and setting NP in RE moves SP to USP.
        instructions[instructionGroupBase + 0x6] = () -> { int bitToSet = 1 << operand3_0; if(operand7_4 < INDEX_RE) { registerBank[operand7_4] |= bitToSet; updateZeroNegativeFlags(registerBank[operand7_4]); }        
                                                           else
                                                           {
                                                               if(isUserProtectionLevel() && (operand7_4 > INDEX_RE || operand3_0 > Globals.log2floor(FLAG_V))) { throw new SystemPrivilegeException(); }
                                                               if(operand7_4 == INDEX_RE && bitToSet == FLAG_NP) { registerBank[INDEX_SP] = registerUSP; }
                                                               registerBank[operand7_4]  |= bitToSet; 
                                                           } return FETCH_DECODE; };
        // CLR bit uses the same privilege rule as SET bit.
        instructions[instructionGroupBase + 0x7] = () -> { int bitToClear = ~(1 << operand3_0); if(operand7_4 < INDEX_RE) { registerBank[operand7_4] &= bitToClear; updateZeroNegativeFlags(registerBank[operand7_4]); } else { if(isUserProtectionLevel() && (operand7_4 > INDEX_RE ||  operand3_0 > Globals.log2floor(FLAG_V))) { throw new SystemPrivilegeException(); } registerBank[operand7_4] &= bitToClear; } return FETCH_DECODE; };
        // CPL bit flips one bit under the same privilege rule.
        instructions[instructionGroupBase + 0x8] = () -> { int bitToComplement = 1 << operand3_0; if(operand7_4 < INDEX_RE) { registerBank[operand7_4] ^= bitToComplement; updateZeroNegativeFlags(registerBank[operand7_4]); } else { if(isUserProtectionLevel() && (operand7_4 > INDEX_RE ||  operand3_0 > Globals.log2floor(FLAG_V)))  { throw new SystemPrivilegeException(); } if(operand7_4 == INDEX_RE && bitToComplement == FLAG_NP) { registerBank[INDEX_SP] = registerUSP; } registerBank[operand7_4] ^= bitToComplement; } return FETCH_DECODE; };
        // Logical right shift done on the value placed in the top half of a 32-bit window: bits
        // pushed below bit 16 are the ones shifted out, and bit 15 of the shifted window, the last
        // of them, is copied to C. Example: 0x0003 by 1 gives 0x0001 with C set.
        instructions[instructionGroupBase + 0x9] = () -> { long wide = ((long)registerBank[operand7_4]) << 16; long result = wide >> operand3_0; setRegister(operand7_4, (int)(result >> 16)); if(operand7_4 != INDEX_RE) { updateZeroNegativeFlags(registerBank[operand7_4]); if(operand3_0 > 0) { if((result & 0x8000) != 0) { registerBank[INDEX_RE] |= FLAG_C; } else { registerBank[INDEX_RE] &= ~FLAG_C; } } } return FETCH_DECODE; };
        // Logical left shift: C copies bit 16, the last bit shifted out; for example, 0x8001 by 1
        // gives 0x0002 with C set.
        instructions[instructionGroupBase + 0xA] = () -> { long result = ((long)registerBank[operand7_4]) << operand3_0; setRegister(operand7_4, (int)(result & 0xFFFF)); if(operand7_4 != INDEX_RE) { updateZeroNegativeFlags(registerBank[operand7_4]); if(operand3_0 > 0) { if((result & 0x1_0000) != 0) { registerBank[INDEX_RE] |= FLAG_C; } else { registerBank[INDEX_RE] &= ~FLAG_C; } } } return FETCH_DECODE; };
        // Flag instructions selected by bits 7-4: 0 to 4 set IE and IE0 to IE3 (RE bits 8 to 12),
        // 5 sets C, and 6 sets DE (bit 13). 7 to 0xD clear the same bits, 0xE complements C, and
        // 0xF matches no case and does nothing. Only the C forms are allowed at user level.
        instructions[instructionGroupBase + 0xB] = () -> { switch(operand7_4) 
                                                                               { 
                                                                                   case 0: setREBit(8); break;
                                                                                   case 1: setREBit(9); break;
                                                                                   case 2: setREBit(10); break;
                                                                                   case 3: setREBit(11); break;
                                                                                   case 4: setREBit(12); break;
                                                                                   case 5: setREBit(2); break;
                                                                                   case 6: setREBit(13); break;
                                                                                   case 7: clearREBit(8); break;
                                                                                   case 8: clearREBit(9); break;
                                                                                   case 9: clearREBit(10); break;
                                                                                   case 0xA: clearREBit(11); break;
                                                                                   case 0xB: clearREBit(12); break;
                                                                                   case 0xC: clearREBit(2); break;
                                                                                   case 0xD: clearREBit(13); break;
                                                                                   case 0xE: complementREBit(2); break;
                                                                               } return FETCH_DECODE; };
        // Rotate right: the value is copied into both halves, so bits leaving the bottom come back
        // in at the top, and C copies the new bit 15, the last bit rotated. Example: 0x0001 by 1
        // gives 0x8000 with C set.
        instructions[instructionGroupBase + 0xC] = () -> { long wide = (((long)registerBank[operand7_4]) << 16) | registerBank[operand7_4]; long result = wide >> operand3_0; setRegister(operand7_4, (int)(result & 0xFFFF)); if(operand7_4 != INDEX_RE) { updateZeroNegativeFlags(registerBank[operand7_4]); if(operand3_0 > 0) { if((result & 0x8000) != 0) { registerBank[INDEX_RE] |= FLAG_C; } else { registerBank[INDEX_RE] &= ~FLAG_C; } } } return FETCH_DECODE; };
        // Rotate left by n is done as a right shift by 16 - n of the doubled value, and C copies
        // the new bit 0. Example: 0x8000 by 1 shifts 0x80008000 right by 15, leaving 0x0001 with C
        // set. A count of 0 shifts by 16 and leaves the value unchanged.
        instructions[instructionGroupBase + 0xD] = () -> { long wide = (((long)registerBank[operand7_4]) << 16) | registerBank[operand7_4]; long result = wide >> (16 - operand3_0); setRegister(operand7_4, (int)(result & 0xFFFF)); if(operand7_4 != INDEX_RE) { updateZeroNegativeFlags(registerBank[operand7_4]); if(operand3_0 > 0) { if((result & 1) != 0) { registerBank[INDEX_RE] |= FLAG_C; } else { registerBank[INDEX_RE] &= ~FLAG_C; } } } return FETCH_DECODE; };
        // Rotate right through carry over 17 bits: the value sits at bits 0-15 and again from bit
        // 17, with C inserted at bit 16, and C then takes the new bit 16. Example: 0x0001 with C
        // clear, rotated by 1, gives 0x0000 and sets C.
        instructions[instructionGroupBase + 0xE] = () -> { long wide = (((long)registerBank[operand7_4]) << 17) | registerBank[operand7_4]; if((registerBank[INDEX_RE] & FLAG_C) != 0) { wide |= 0x1_0000; } long result = wide >> operand3_0; setRegister(operand7_4, (int)(result & 0xFFFF)); if(operand7_4 != INDEX_RE) { updateZeroNegativeFlags(registerBank[operand7_4]); if(operand3_0 > 0) { if((result & 0x1_0000) != 0) { registerBank[INDEX_RE] |= FLAG_C; } else { registerBank[INDEX_RE] &= ~FLAG_C; } } } return FETCH_DECODE; };
        // Rotate left through carry: the window holds the value in its top half and the value's
        // upper 15 bits below, with C inserted at bit 15. After shifting, the result is bits 31-16
        // and C is bit 32. Example: 0x0001 with C set, rotated by 1, gives 0x0003 and clears C.
        instructions[instructionGroupBase + 0xF] = () -> { long wide = (((long)registerBank[operand7_4]) << 16) | (registerBank[operand7_4] >> 1); if((registerBank[INDEX_RE] & FLAG_C) != 0) { wide |= 0x8000; } long result = wide << operand3_0; setRegister(operand7_4, (int)((result >> 16) & 0xFFFF)); if(operand7_4 != INDEX_RE) { updateZeroNegativeFlags(registerBank[operand7_4]); if(operand3_0 > 0) { if((result & 0x1_0000_0000L) != 0) { registerBank[INDEX_RE] |= FLAG_C; } else { registerBank[INDEX_RE] &= ~FLAG_C; } } } return FETCH_DECODE; };
        
         // MOVL Rn0, Imm8: loads the sign-extended constant and, if the next instruction completes it, executes it right away
         ModuleProcessor.ProcessorStateOrInstruction moveLowByte = () -> { 
             // MOVL saves the previous initial SP first, because setRegister on SP records the
             // sign-extended byte as the initial SP when none was set.
             currentProcessContextInitialSP = currentProcessContext.getInitialSP();
             int registerIndex = AssemblyInstruction.getOpcodeBits11_8(instructionRegister);
             setRegister(registerIndex, signExtendConstant(operand7_0, SignExtension.S8));
             try
             {
                 // The following instruction is fetched right away. If it belongs to main opcode
                 // 0xD, 0xE or 0xF, it executes in the same step with its own operand byte and PC
                 // advance, but without updating lastExecutedAddress.
                 instructionRegister = fetchInstruction(registerPC, true); // gets the next instruction
                 
                 int nextMainOpcode = AssemblyInstruction.getOpcodeBits15_12(instructionRegister);
                 // A MOVL of SP followed by a MOVH of SP, on a process with no initial SP,
                 // discards the value MOVL recorded, so the complete 16-bit value written by MOVH
                 // becomes the initial SP.
                 if(nextMainOpcode == 0xD && 
                    currentProcessContextInitialSP == -1 && registerIndex == ModulePEPE16.INDEX_SP)
                 {
                     currentProcessContext.resetInitialSP();
                 }

                 if(nextMainOpcode == 0xD || nextMainOpcode == 0xE || nextMainOpcode == 0xF)
                 {
                     operand7_0 = instructionRegister & 0x00FF;
                     registerPC += 2;
                     return instructions[instructionRegister >>> 8].execute();
                 }
             }
             catch(FetchException e)
             {
                 // The next address is not an instruction, so the MOVL simply ends.
                 return FETCH_DECODE;
             }
             catch(CacheMissException e)
             {
                 // The follower missed the cache; POST_MOVL repeats this decision with the word
                 // from the bus.
                 return POST_MOVL;
             }
             return FETCH_DECODE;
         };
        
        // Top bytes 0xC0 to 0xCF all mean MOVL, with bits 11-8 naming the destination register.
        instructionGroupBase = 0xC0;
        for(int i = 0; i < 0x10; i++)
        {
            instructions[instructionGroupBase + i] = moveLowByte;
        }

        // MOVH Rn0, Imm8
        ModuleProcessor.ProcessorStateOrInstruction moveHighByte = () -> {
            // MOVH: the operand becomes bits 15-8 and the register's low byte is kept; R = 0x0034
            // with operand 0x12, for example, gives 0x1234.
            setRegister(AssemblyInstruction.getOpcodeBits11_8(instructionRegister), (operand7_0<< 8)|(registerBank[AssemblyInstruction.getOpcodeBits11_8(instructionRegister)] & 0xFF));  
            return FETCH_DECODE; };
            
        instructionGroupBase = 0xD0;
        for(int i = 0; i < 0x10; i++)
        {
            instructions[instructionGroupBase + i] = moveHighByte;
        }

        // word load from the address (Imm8 << 8) | low byte of R15
        ModuleProcessor.ProcessorStateOrInstruction moveLoadImmediate = () ->  {
            // The address takes the operand as its high byte and R15's low byte; operand 0x20 with
            // R15 = 0x0144, for example, reads the word at 0x2044. A lock read blocks first and
            // retries the whole instruction later.
            registerToWrite = AssemblyInstruction.getOpcodeBits11_8(instructionRegister);
            int address = (operand7_0 << 8) | (registerBank[INDEX_TEMP] & 0xFF);
            if(blockedByReadLock(address))
            {
                return FETCH_DECODE;
            }
            try
            {    
                setRegister(registerToWrite, readDataValue(address, 2, true, true));
                return FETCH_DECODE;
            }
            catch(CacheMissException e)
            {
                return MOVE_DATA_WORD_FROM_MEMORY;
            }
        };
        
        instructionGroupBase = 0xE0;
        for(int i = 0; i < 0x10; i++)
        {
            instructions[instructionGroupBase + i] = moveLoadImmediate;
        }
        
        // word store to the address (Imm8 << 8) | low byte of R15
        ModuleProcessor.ProcessorStateOrInstruction moveStoreImmediate = () ->  {
            // Store counterpart using the same address; a write to a lock address releases the
            // processes blocked on it.
            int address = (operand7_0 << 8) | (registerBank[INDEX_TEMP] & 0xFF);
            writeDataValue(address, registerBank[AssemblyInstruction.getOpcodeBits11_8(instructionRegister)], 2, true);
            checkWriteLock(address);
            return FETCH_DECODE;
        };
        
        instructionGroupBase = 0xF0;
        for(int i = 0; i < 0x10; i++)
        {
            instructions[instructionGroupBase + i] = moveStoreImmediate;
        }

        // MOV Rd, [Rs + N4 x 2]
        ModuleProcessor.ProcessorStateOrInstruction loadWithOffset = () -> {
            // The 4-bit offset counts words. Example: R = 0x1000 with offset 0xF gives 0x1000 +
            // 0x1FFFE = 0x20FFE, masked to 0x0FFE. Because + binds tighter than &, the whole sum
            // is masked.
            int address = registerBank[operand7_4] + (signExtendConstant(operand3_0, SignExtension.S4) << 1) & 0xFFFF;
            if(blockedByReadLock(address))
            {
                return FETCH_DECODE;
            }
            registerToWrite = AssemblyInstruction.getOpcodeBits11_8(instructionRegister);
            // Loading SP resets the initial SP, so the loaded value, recorded by setRegister,
            // becomes the process's new initial SP.
            if(registerToWrite == INDEX_SP)
            {
                currentProcessContext.resetInitialSP();
            }
            try
            {
                setRegister(registerToWrite, readDataValue(address, 2, true, true));
                return FETCH_DECODE;
            }
            catch(CacheMissException e)
            {
                return MOVE_DATA_WORD_FROM_MEMORY;
            }
        };

        instructionGroupBase = 0x70;
        for(int i = 0; i < 0x10; i++)
        {
            instructions[instructionGroupBase + i] = loadWithOffset;
        }

        // MOV Rd, [Rs + Ri]
        ModuleProcessor.ProcessorStateOrInstruction loadWithTwoRegisters = () -> {
            // Register-plus-register form, with the same lock and initial-SP handling as the
            // offset form.
            int address = registerBank[operand7_4] + registerBank[operand3_0];
            if(blockedByReadLock(address))
            {
                return FETCH_DECODE;
            }
            registerToWrite = AssemblyInstruction.getOpcodeBits11_8(instructionRegister);
            if(registerToWrite == INDEX_SP)
            {
                currentProcessContext.resetInitialSP();
            }

            try
            {
                setRegister(registerToWrite, readDataValue(address, 2, true, true));
                return FETCH_DECODE;
            }
            catch(CacheMissException e)
            {
                return MOVE_DATA_WORD_FROM_MEMORY;
            }
        };

        instructionGroupBase = 0x80;
        for(int i = 0; i < 0x10; i++)
        {
            instructions[instructionGroupBase + i] = loadWithTwoRegisters;
        }

        // MOV [Rd + N4 x 2], Rs
        ModuleProcessor.ProcessorStateOrInstruction storeWithOffset = () -> {
            // Store with a word offset, its address computed as in the load form; writes to lock
            // addresses release waiting processes.
            int address = registerBank[operand7_4] + (signExtendConstant(operand3_0, SignExtension.S4) << 1) & 0xFFFF;
            writeDataValue(address, registerBank[AssemblyInstruction.getOpcodeBits11_8(instructionRegister)], 2, true);
            checkWriteLock(address);
            return FETCH_DECODE;
        };
        
        instructionGroupBase = 0x90;
        for(int i = 0; i < 0x10; i++)
        {
            instructions[instructionGroupBase + i] = storeWithOffset;
        }

        // MOV [Rd + Ri], Rs
        ModuleProcessor.ProcessorStateOrInstruction storeWithTwoRegisters = () -> {
            int address = registerBank[operand7_4] + registerBank[operand3_0];
            writeDataValue(address, registerBank[AssemblyInstruction.getOpcodeBits11_8(instructionRegister)], 2, true);
            checkWriteLock(address);
            return FETCH_DECODE;
        };

        instructionGroupBase = 0xA0;
        for(int i = 0; i < 0x10; i++)
        {
            instructions[instructionGroupBase + i] = storeWithTwoRegisters;
        }

        // byte load, byte store and sign-extended byte load
        instructionGroupBase = 0xB0;
        // Byte load: on a miss it continues in READ_BYTE with extendSign false, so the byte is
        // stored as is.
        instructions[instructionGroupBase + 0x0] = () -> { registerToWrite = operand7_4; extendSign = false; try { setRegister(registerToWrite, readDataValue(registerBank[operand3_0], 1, true, true)); return FETCH_DECODE; } catch(CacheMissException e) { return READ_BYTE; } };
        instructions[instructionGroupBase + 0x1] = () -> { writeDataValue(registerBank[operand7_4], registerBank[operand3_0], 1, true); return FETCH_DECODE; };
        // Sign-extending byte load: extendSign tells READ_BYTE to extend after a miss, so byte
        // 0x80 becomes 0xFF80.
        instructions[instructionGroupBase + 0x2] = () -> { registerToWrite = operand7_4; try { setRegister(registerToWrite, signExtendConstant(readDataValue(registerBank[operand3_0], 1, true, true), SignExtension.S8)); extendSign = false; return FETCH_DECODE; } catch(CacheMissException e) { extendSign = true; return READ_BYTE; } };

        // register copy, auxiliary register write and read, USP read and write,
        // register swap and register-memory swap
        instructions[instructionGroupBase + 0x3] = () -> { if(operand7_4 == INDEX_SP) currentProcessContext.resetInitialSP(); setRegister(operand7_4, registerBank[operand3_0]);                                             return FETCH_DECODE; };
        // System-level only: write an auxiliary register, read one (bits 7-4 or 3-0 give its
        // index), read USP, and write USP. The USP write leaves SP alone, since at system level SP
        // shows SSP.
        instructions[instructionGroupBase + 0x4] = () -> { if(isUserProtectionLevel()) throw new SystemPrivilegeException(); setAuxiliaryRegister(operand7_4, registerBank[operand3_0]);         return FETCH_DECODE; };
        instructions[instructionGroupBase + 0x5] = () -> { if(isUserProtectionLevel()) throw new SystemPrivilegeException(); setRegister(operand7_4, getAuxiliaryRegister(operand3_0));         return FETCH_DECODE; };
        instructions[instructionGroupBase + 0x6] = () -> { if(isUserProtectionLevel()) throw new SystemPrivilegeException(); setRegister(operand7_4, registerUSP);                                       return FETCH_DECODE; };
        instructions[instructionGroupBase + 0x7] = () -> { if(isUserProtectionLevel()) throw new SystemPrivilegeException(); registerUSP = registerBank[operand3_0];                                     return FETCH_DECODE; };
        // Register swap through R15; if SP is involved, the initial SP is reset so the swapped-in
        // value becomes the new one.
        instructions[instructionGroupBase + 0x8] = () -> { if(operand7_4 == INDEX_SP || operand3_0 == INDEX_SP) { currentProcessContext.resetInitialSP(); } registerBank[INDEX_TEMP] = registerBank[operand7_4]; setRegister(operand7_4, registerBank[operand3_0]); setRegister(operand3_0, registerBank[INDEX_TEMP]); return FETCH_DECODE; };
        instructions[instructionGroupBase + 0x9] = () -> { 
                                                          // Swap with memory: the lock check comes first. The
                                                          // register receives the word at the address in the
                                                          // source register, R15 keeps a copy, and the old
                                                          // register value is written back to that address,
                                                          // releasing processes locked on it. On a miss,
                                                          // SWAP_DATA_WITH_MEM finishes the write.
                                                          if(blockedByReadLock(registerBank[operand3_0]))
                                                          {
                                                              return FETCH_DECODE;
                                                          }
                                                          registerToWrite = operand7_4;
                                                          if(registerToWrite == INDEX_SP)
                                                          {
                                                              currentProcessContext.resetInitialSP();
                                                          }
                                                          try
                                                          {
                                                              int originalRegisterValue = registerBank[registerToWrite];               
                                                              setRegister(registerToWrite, readDataValue(registerBank[operand3_0], 2, true, true));
                                                              registerBank[INDEX_TEMP] = registerBank[registerToWrite];
                                                              int address = registerBank[AssemblyInstruction.getOperandBits3_0(instructionRegister)];
                                                              writeDataValue(address, originalRegisterValue, 2, true);
                                                              checkWriteLock(address);
                                                          }
                                                          catch(CacheMissException e)
                                                          {
                                                              return SWAP_DATA_WITH_MEM;
                                                          }
                                                          return FETCH_DECODE; 
                                                        };

        // PUSH Rn0
        instructions[instructionGroupBase + 0xA] = () -> { pushValue(registerBank[operand7_4]);                                     return FETCH_DECODE; };
        
        // POP Rn0
        instructions[instructionGroupBase + 0xB] = () -> { try { setRegister(operand7_4, popValue());                                     return FETCH_DECODE; } catch(CacheMissException e) { registerToWrite = operand7_4; return READ_WORD_FROM_MEMORY; } };
        
        // push R0...R11
        // pop R11...R0
        instructions[instructionGroupBase + 0xC] = () -> { registerToWrite = 0; pushValue(registerBank[registerToWrite]); return PUSH_NEXT_REG; };
        // POP-all pops R11 down to R0, reversing push-all (the entry just above), which pushes R0
        // first and then one register per edge through PUSH_NEXT_REG. On a miss, POP_NEXT_REG
        // stores the bus word into registerToWrite and continues downwards.
        instructions[instructionGroupBase + 0xD] = () -> { registerToWrite = INDEX_RL; try { while(registerToWrite >= 0) { setRegister(registerToWrite, popValue()); registerToWrite--; } return FETCH_DECODE; } catch(CacheMissException e) { return POP_NEXT_REG; } };        

        // control group: NOP, software interrupt, call and CALLF through a register, returns, register jump, INC and DEC
        instructionGroupBase = 0x00;
        instructions[instructionGroupBase + 0x0] = () -> {                                                                          return FETCH_DECODE; };
        // Software interrupt: at user level only numbers 0x20 and up are allowed, and SP is
        // switched to SSP before RE is zeroed. The old RE is parked in R15, the return address is
        // pushed on the system stack, and HANDLE_EXCEPTION_1 pushes the old RE. Example: number
        // 0x21 takes its vector from BTE + 0x42.
        instructions[instructionGroupBase + 0x1] = () -> { if(isUserProtectionLevel()) { if(operand7_0 < 0x20) throw new SystemPrivilegeException(); registerBank[INDEX_SP] = registerSSP; } registerBank[INDEX_TEMP] = registerBank[INDEX_RE]; registerBank[INDEX_RE] = 0; pushValue(registerPC); exceptionRequested = operand7_0; return HANDLE_EXCEPTION_1; };
        instructions[instructionGroupBase + 0x2] = () -> {                            
                                                                    // CALL through a register: a target marked as a
                                                                    // process entry creates a new process (PID lastPID +
                                                                    // 1, initial SP from processInitialSPHashMap or -1),
                                                                    // and the caller continues without pushing anything.
                                                                    // Any other target is a normal call with a pushed
                                                                    // return address.
                                                                    int targetAddress = registerBank[operand3_0];
                                                                    if(isProcessEntry(targetAddress))
                                                                       {
                                                                            lastPID++;
                                                                            Integer initialSP = processInitialSPHashMap.get(targetAddress);
                                                                            processesListIterator.add(new ProcessContext(lastPID, targetAddress, initialSP == null? -1: initialSP, getProgramTableModel().getCompiledProgram().getLabelByAddress(targetAddress)));
                                                                       }
                                                                       else
                                                                       {
                                                                           pushValue(registerPC) ;
                                                                           registerPC = targetAddress;
                                                                       }
                                                                       return FETCH_DECODE; };
        // CALLF through a register: the return address goes into RL, not onto the stack.
        instructions[instructionGroupBase + 0x3] = () -> { registerBank[INDEX_RL] = registerPC; registerPC = registerBank[operand3_0];                                     return FETCH_DECODE; };
                                                                  
        // returning from the initial call of a process terminates it
        instructions[instructionGroupBase + 0x4] = () -> { try { if(registerBank[INDEX_SP] == currentProcessContext.getInitialSP() && currentProcessContext.getPID() > 0) { switchProcess(true); SwingUtilities.invokeLater(() -> { if(isSimGuiVisible()) { this.getSimGui().updateProcessInformation(true, false); } }); } else { registerPC = popValue(); } return FETCH_DECODE; } catch(CacheMissException e) { return READ_PC_FROM_MEMORY; } };
        // RETF returns through RL.
        instructions[instructionGroupBase + 0x5] = () -> { registerPC = registerBank[INDEX_RL];                                   return FETCH_DECODE; };
        // RFE pops the saved RE into R15, then the PC. The finally block restores RE even when the
        // PC pop misses, and reloads SP from USP when the restored RE is at user level, because RE
        // is written directly. If the RE pop itself misses, RETURN_FROM_EXCEPTION does the same
        // work with the bus word.
        instructions[instructionGroupBase + 0x6] = () -> { try{ registerBank[INDEX_TEMP] = popValue(); try { registerPC = popValue(); return FETCH_DECODE; } catch(CacheMissException e) { return READ_PC_FROM_MEMORY; } finally { registerBank[INDEX_RE] = registerBank[INDEX_TEMP]; if(isUserProtectionLevel()) { registerBank[INDEX_SP] = registerUSP; } }  } catch(CacheMissException e) { return RETURN_FROM_EXCEPTION; } };
        instructions[instructionGroupBase + 0x7] = () -> { registerPC = registerBank[operand3_0];                                   return FETCH_DECODE; };
        // INC (bits 7-4 = 0) and DEC (1) act on the register in bits 3-0, with the add and
        // subtract flags and the overflow check; other values do nothing.
        instructions[instructionGroupBase + 0xF] = () -> { switch(operand7_4) { case 0: setRegister(operand3_0, this.sum(registerBank[operand3_0], 1, 0, operand3_0 != INDEX_RE)); checkOverflow(); break; 
                                                           case 1:  setRegister(operand3_0, this.sub(registerBank[operand3_0], 1, 0, operand3_0 != INDEX_RE)); checkOverflow();      break; 
                                                       } return FETCH_DECODE; };

        // conditional relative branches (PC + signed N8 x 2)
        // branch if Z = 1
        instructionGroupBase = 0x10;
        // Branch target = the PC, already past the branch, plus 2 × the signed byte. Example: at
        // 0x0100 with byte 0xFE, 0x0102 + 2 × 0xFFFE = 0x200FE, masked to 0x00FE. Every
        // conditional branch below uses the same formula.
        instructions[instructionGroupBase + 0x0] = () -> { if((registerBank[INDEX_RE] & FLAG_Z) != 0) { registerPC = registerPC + 2 * signExtendConstant(operand7_0, SignExtension.S8) & 0xFFFF; } return FETCH_DECODE; };
             
        // branch if Z = 0
        instructions[instructionGroupBase + 0x1] = () -> { if((registerBank[INDEX_RE] & FLAG_Z) == 0) { registerPC = registerPC + 2 * signExtendConstant(operand7_0, SignExtension.S8) & 0xFFFF; } return FETCH_DECODE; };

        // branch if N = 1
        instructions[instructionGroupBase + 0x2] = () -> { if((registerBank[INDEX_RE] & FLAG_N) != 0) { registerPC = registerPC + 2 * signExtendConstant(operand7_0, SignExtension.S8) & 0xFFFF; } return FETCH_DECODE; };

        // branch if N = 0
        instructions[instructionGroupBase + 0x3] = () -> { if((registerBank[INDEX_RE] & FLAG_N) == 0) { registerPC = registerPC + 2 * signExtendConstant(operand7_0, SignExtension.S8) & 0xFFFF; } return FETCH_DECODE; };
            
        // branch if V = 1
        instructions[instructionGroupBase + 0x8] = () -> { if((registerBank[INDEX_RE] & FLAG_V) != 0) { registerPC = registerPC + 2 * signExtendConstant(operand7_0, SignExtension.S8) & 0xFFFF; } return FETCH_DECODE; };
            
        // branch if V = 0
        instructions[instructionGroupBase + 0x9] = () -> { if((registerBank[INDEX_RE] & FLAG_V) == 0) { registerPC = registerPC + 2 * signExtendConstant(operand7_0, SignExtension.S8) & 0xFFFF; } return FETCH_DECODE; };
            
        // branch if C = 1
        instructions[instructionGroupBase + 0x6] = () -> { if((registerBank[INDEX_RE] & FLAG_C) != 0) { registerPC = registerPC + 2 * signExtendConstant(operand7_0, SignExtension.S8) & 0xFFFF; } return FETCH_DECODE; };
           
        // branch if C = 0
        instructions[instructionGroupBase + 0x7] = () -> { if((registerBank[INDEX_RE] & FLAG_C) == 0) { registerPC = registerPC + 2 * signExtendConstant(operand7_0, SignExtension.S8) & 0xFFFF; } return FETCH_DECODE; };
        
        // branch if Z = 0 and N = 0
        instructions[instructionGroupBase + 0x4] = () -> { if((registerBank[INDEX_RE] & (FLAG_Z | FLAG_N)) == 0) { registerPC = registerPC + 2 * signExtendConstant(operand7_0, SignExtension.S8) & 0xFFFF; } return FETCH_DECODE; };

        // branch if Z = 1 or N = 1
        instructions[instructionGroupBase + 0x5] = () -> { if((registerBank[INDEX_RE] & (FLAG_Z | FLAG_N)) != 0) { registerPC = registerPC + 2 * signExtendConstant(operand7_0, SignExtension.S8) & 0xFFFF; } return FETCH_DECODE; };
 
        // branch if Z = 0 and C = 0
        instructions[instructionGroupBase + 0xA] = () -> { if((registerBank[INDEX_RE] & (FLAG_Z | FLAG_C)) == 0) { registerPC = registerPC + 2 * signExtendConstant(operand7_0, SignExtension.S8) & 0xFFFF; } return FETCH_DECODE; };

        // branch if Z = 1 or C = 1
        instructions[instructionGroupBase + 0xB] = () -> { if((registerBank[INDEX_RE] & (FLAG_Z | FLAG_C)) != 0) { registerPC = registerPC + 2 * signExtendConstant(operand7_0, SignExtension.S8) & 0xFFFF; } return FETCH_DECODE; };
        
        // branch if (N xor V) == 1
        instructions[instructionGroupBase + 0xC] = () -> { int negativeFlag = (registerBank[INDEX_RE] & FLAG_N) != 0? 1: 0; int overflowFlag = (registerBank[INDEX_RE] & FLAG_V) != 0? 1: 0; if((negativeFlag ^ overflowFlag) != 0) { registerPC = registerPC + 2 * signExtendConstant(operand7_0, SignExtension.S8) & 0xFFFF; } return FETCH_DECODE; };

        // branch if ((N xor V) or Z) == 1
        instructions[instructionGroupBase + 0xD] = () -> { int negativeFlag = (registerBank[INDEX_RE] & FLAG_N) != 0? 1: 0; int overflowFlag = (registerBank[INDEX_RE] & FLAG_V) != 0? 1: 0; int zeroFlag = (registerBank[INDEX_RE] & FLAG_Z) != 0? 1: 0; if((negativeFlag ^ overflowFlag | zeroFlag) != 0) { registerPC = registerPC + 2 * signExtendConstant(operand7_0, SignExtension.S8) & 0xFFFF; } return FETCH_DECODE; };
        
        // branch if ((N xor V) or Z) == 0
        instructions[instructionGroupBase + 0xE] = () -> { int negativeFlag = (registerBank[INDEX_RE] & FLAG_N) != 0? 1: 0; int overflowFlag = (registerBank[INDEX_RE] & FLAG_V) != 0? 1: 0; int zeroFlag = (registerBank[INDEX_RE] & FLAG_Z) != 0? 1: 0; if((negativeFlag ^ overflowFlag | zeroFlag) == 0) { registerPC = registerPC + 2 * signExtendConstant(operand7_0, SignExtension.S8) & 0xFFFF; } return FETCH_DECODE; };

        // branch if (N xor V) == 0
        instructions[instructionGroupBase + 0xF] = () -> { int negativeFlag = (registerBank[INDEX_RE] & FLAG_N) != 0? 1: 0; int overflowFlag = (registerBank[INDEX_RE] & FLAG_V) != 0? 1: 0; if((negativeFlag ^ overflowFlag) == 0) { registerPC = registerPC + 2 * signExtendConstant(operand7_0, SignExtension.S8) & 0xFFFF; } return FETCH_DECODE; };

        // JMP: PC + (signed) N12 x 2 -> PC
        ModuleProcessor.ProcessorStateOrInstruction jump = () -> { registerPC = registerPC + 2 * signExtendConstant(instructionRegister & 0x0FFF, SignExtension.S12) & 0xFFFF; return FETCH_DECODE; };
        // JMP fills top bytes 0x20 to 0x2F because bits 11-8 are part of its 12-bit offset.
        instructionGroupBase = 0x20;
        for(int i = 0; i < 0x10; i++)
        {
            instructions[instructionGroupBase + i] = jump;
        }

        // CALL N12: starts a new process if the target is a process entry, otherwise it is a normal call
        ModuleProcessor.ProcessorStateOrInstruction call = () -> {  int targetAddress = registerPC + 2 * signExtendConstant(instructionRegister & 0x0FFF, SignExtension.S12) & 0xFFFF;
                                                                    // Relative CALL: a process-entry target adds a new
                                                                    // process at the cursor, and the caller continues at
                                                                    // the next instruction without pushing; the process
                                                                    // tables are refreshed later on the Swing event
                                                                    // thread. Any other target is an ordinary call.
                                                                    if(isProcessEntry(targetAddress))
                                                                       {
                                                                            lastPID++;
                                                                            Integer initialSP = processInitialSPHashMap.get(targetAddress);
                                                                            processesListIterator.add(new ProcessContext(lastPID, targetAddress, initialSP == null? -1: initialSP, getProgramTableModel().getCompiledProgram().getLabelByAddress(targetAddress)));
                                                                            SwingUtilities.invokeLater(() -> { if(isSimGuiVisible()) { this.getSimGui().updateProcessInformation(true, false); } });
                                                                       }
                                                                       else
                                                                       {
                                                                           pushValue(registerPC) ;
                                                                           registerPC = targetAddress;
                                                                       }
                                                                       return FETCH_DECODE; };        
        instructionGroupBase = 0x30;
        for(int i = 0; i < 0x10; i++)
        {
            instructions[instructionGroupBase + i] = call;
        }

        // CALLF N12: RL <- PC, PC + (signed) N12 x 2 -> PC
        ModuleProcessor.ProcessorStateOrInstruction callf = () -> { registerBank[INDEX_RL] = registerPC; registerPC = registerPC + 2 * signExtendConstant(instructionRegister & 0x0FFF, SignExtension.S12) & 0xFFFF; return FETCH_DECODE; };

        // CALLF with a 12-bit offset: the return address goes into RL and the stack is not used.
        instructionGroupBase = 0x40;
        for(int i = 0; i < 0x10; i++)
        {
            instructions[instructionGroupBase + i] = callf;
        }
    }
    
    /**
     * Builds the continuation states. Most take the word the bus completed in the previous step
     * from busInterface.getDataRead() and finish what an instruction started before its access
     * missed the cache.
     */
    protected void initProcessorStates()
    {
        RETURN_FROM_EXCEPTION = () -> 
                                {
                                     // RFE continuation after the RE pop missed: the bus word is
                                     // the saved RE, and the PC is then popped as in the
                                     // instruction.
                                     registerBank[ModulePEPE16.INDEX_TEMP] = busInterface.getDataRead();
                                    try
                                    {
                                        registerPC = popValue();
                                        return FETCH_DECODE;
                                    }
                                    catch(CacheMissException e)
                                    {
                                        return READ_PC_FROM_MEMORY;
                                    }
                                    finally
                                    {
                                         // RE is restored in finally, so this also happens when
                                         // the PC pop misses.
                                         registerBank[ModulePEPE16.INDEX_RE] = registerBank[ModulePEPE16.INDEX_TEMP];
                                        if(isUserProtectionLevel())
                                        {
                                            registerBank[INDEX_SP] = registerUSP;
                                        }
                                    }
                                };

        // Third exception step, after the vector read missed: the bus word becomes the PC, limited
        // to the address range.
        HANDLE_EXCEPTION_3 = () -> {
                                        registerPC = busInterface.getDataRead() & maximumAddressValue;
                                        return FETCH_DECODE;
                                   };

        // Second exception step: a BTE of 0 counts as uninitialized. The vector is the word at BTE
        // + 2 × exceptionRequested, read without data breakpoints; BTE 0x0200 and exception 5, for
        // example, read 0x020A.
        HANDLE_EXCEPTION_2 = () -> { if(registerBank[ModulePEPE16.INDEX_BTE] == 0) { throw UNINITIALIZED_BTE_EXCEPTION; }
                                     try
                                     {
                                        registerPC = readDataValue(registerBank[ModulePEPE16.INDEX_BTE] + (exceptionRequested << 1), 2, true, false) & maximumAddressValue;
                                        return FETCH_DECODE;
                                     }
                                     catch(CacheMissException e)
                                     {
                                        return HANDLE_EXCEPTION_3;
                                     }
                                    };
        
        // First exception step: pushes the RE value saved in R15, just below the return address
        // already pushed.
        HANDLE_EXCEPTION_1 = () -> {
                                        pushValue(registerBank[ModulePEPE16.INDEX_TEMP]);
                                        return HANDLE_EXCEPTION_2;
                                   };

        // Completes the pre-halt read of the instruction at the PC, then halts.
        PRE_FETCH_HALT = () -> {
                                    instructionRegister = busInterface.getDataRead();
                                    haltProcessor();
                                    return FETCH_DECODE;
                               };

        // Decode after an instruction fetch missed: the same decoding as FETCH_DECODE, with the
        // instruction word taken from the bus.
        FETCH_FROM_MEMORY_DECODE = () -> {
                                            instructionRegister = busInterface.getDataRead();
                                            lastExecutedAddress = registerPC; // address of the instruction being executed
                                            lastExecutedInstructionRegister = instructionRegister;
                                            operand7_0 = instructionRegister & 0x00FF;
                                            operand7_4 = operand7_0 >>> 4;
                                            operand3_0 = operand7_0 & 0x000F;
                                            registerPC += 2;
                                            return instructions[instructionRegister >>> 8].execute();
                                         };

        // Fetch and decode in one step. Before fetching, an address marked 0x200 (yield) makes the
        // process give up the processor the first time it arrives, and an address marked 0x80
        // (wait) may block it. Both paths return FETCH_DECODE, so the next process starts fetching
        // on the next edge.
        FETCH_DECODE = () -> {  
                                try
                                {   
                                    // Recorded for step mode, which ends a step when the process
                                    // changes.
                                    lastFetchedPID = currentProcessContext.getPID();
                                    if(registerPC >= 0 && registerPC < addressControlArray.length)
                                    {
                                        if((addressControlArray[registerPC] & 0x200) == 0x200 && !(currentProcessContext.hasArrivedToYieldFirstTime()))
                                        {
                                            currentProcessContext.setArrivedToYieldFirstTime(true);
                                            switchProcess(false);
                                            return FETCH_DECODE;
                                        }
                                        else if((addressControlArray[registerPC] & 0x80) == 0x80)
                                        {
                                            // In step mode a wait point behaves like a yield
                                            // point: the first arrival switches process, and the
                                            // second lets the process run on.
                                            if(stepMode)
                                            {
                                                if(!(currentProcessContext.hasArrivedToYieldFirstTime()))
                                                {
                                                    currentProcessContext.setArrivedToYieldFirstTime(true);
                                                    switchProcess(false);
                                                    return FETCH_DECODE;
                                                }
                                                else
                                                {
                                                    currentProcessContext.setProcessRunning();
                                                }
                                            }
                                            else if(currentProcessContext.isProcessWaitNotified())
                                            {
                                                // A notified process passes its wait point once and
                                                // is running again.
                                                currentProcessContext.setProcessRunning();
                                            }
                                            else if(!currentProcessContext.isProcessRunning())
                                            {
                                                // A process that is not running when it gets here,
                                                // for example one still blocked, hands over the
                                                // processor again.
                                                switchProcess(false);
                                                return FETCH_DECODE;
                                            }
                                            else if(applicationController.maySleep() && isRunning() && !isClockExternal())
                                            {
                                                // A running process blocks at the wait point only
                                                // when the application allows sleeping, the
                                                // processor is running and the clock is internal;
                                                // otherwise it executes past the point.
                                                currentProcessContext.blockProcessOnWait();
                                                switchProcess(false);
                                                return FETCH_DECODE;
                                            }
                                        }
                                    }

                                    // Passing a mark clears the first-arrival flag, so the next
                                    // visit to a yield point yields again; pause markers are
                                    // cleared as a new instruction starts.
                                    currentProcessContext.setArrivedToYieldFirstTime(false);
                                    markedToSleep = false;
                                    pausedCodeAddress = -1;
                                    pausedDataAddress = -1;
                                    pausedByBreakpoint = false;
                                    pausedByProcessorException = false;
                                    // lastExecutedAddress is recorded before the PC moves past the
                                    // instruction; the top byte then selects the table entry,
                                    // which runs in this same step.
                                    instructionRegister = fetchInstruction(registerPC, true);
                                    lastExecutedAddress = registerPC; // address of the instruction being executed
                                    lastExecutedInstructionRegister = instructionRegister;
                                    operand7_0 = instructionRegister & 0x00FF;
                                    operand7_4 = operand7_0 >>> 4;
                                    operand3_0 = operand7_0 & 0x000F;
                                    registerPC += 2;
                                    return instructions[instructionRegister >>> 8].execute();
                                }
                                catch(CacheMissException e) 
                                {
                                    return FETCH_FROM_MEMORY_DECODE;
                                }
                            };

        // After wakeup, the next rising edge fetches.
        SLEEPING = () -> FETCH_DECODE;
        
        POST_MOVL = () -> {
                                // Same decision as in MOVL, with the follower's word taken from
                                // the bus; currentProcessContextInitialSP still holds the value
                                // saved by the MOVL.
                                instructionRegister = busInterface.getDataRead();    // checks this instruction
                                int nextMainOpcode = AssemblyInstruction.getOpcodeBits15_12(instructionRegister);
                                int registerIndex = AssemblyInstruction.getOpcodeBits11_8(instructionRegister);
                                if(nextMainOpcode == 0xD &&
                                   currentProcessContextInitialSP == -1 && registerIndex == ModulePEPE16.INDEX_SP)
                                {
                                    currentProcessContext.resetInitialSP();
                                }
                                if(nextMainOpcode == 0xD || nextMainOpcode == 0xE || nextMainOpcode == 0xF)
                                {
                                    operand7_0 = instructionRegister & 0x00FF;
                                    registerPC += 2;
                                    return instructions[instructionRegister >>> 8].execute();
                                }
                                return FETCH_DECODE;
                           };        

        // Push-all continuation: one register per edge, R1 to R11 after the R0 pushed by the
        // instruction, so R11 ends up lowest on the stack.
        PUSH_NEXT_REG = () -> { 
                                registerToWrite++;
                                if(registerToWrite <= INDEX_RL)  
                                {
                                    pushValue(registerBank[registerToWrite]); 
                                    return PUSH_NEXT_REG;
                                }
                                return FETCH_DECODE;
                              };
        // Pop-all continuation: the missed word goes into registerToWrite and popping continues
        // downwards; another miss comes back here.
        POP_NEXT_REG = () -> {
                                setRegister(registerToWrite, busInterface.getDataRead());
                                registerToWrite--;
                                try
                                {
                                    while(registerToWrite >= 0)
                                    {
                                        setRegister(registerToWrite, popValue());  
                                        registerToWrite--;
                                    }
                                    return FETCH_DECODE;
                                }
                                catch(CacheMissException e)
                                {
                                    return POP_NEXT_REG;
                                }
                             };
                                        
                                        
        // Continuation for returns whose PC pop missed.
        READ_PC_FROM_MEMORY = () -> {
                                        registerPC = busInterface.getDataRead();
                                        return FETCH_DECODE;
                                    };

        READ_WORD_FROM_MEMORY = () -> {
                                        setRegister(registerToWrite, busInterface.getDataRead());
                                        return FETCH_DECODE;
                                      };

        MOVE_DATA_WORD_FROM_MEMORY = () ->  {
                                                int value = busInterface.getDataRead();
                                                setRegister(registerToWrite, value);
                                                return FETCH_DECODE;
                                            };
        
        // Byte load continuation; sign extension depends on extendSign, which is cleared after
        // use.
        READ_BYTE = () ->   {
                                int value = busInterface.getDataRead();
                                if(extendSign)
                                {
                                    setRegister(registerToWrite, signExtendConstant(value, SignExtension.S8));
                                    extendSign = false;
                                }
                                else
                                {
                                    setRegister(registerToWrite, value);
                                }
                                return FETCH_DECODE;
                            };
        
        // Memory-swap continuation: the word from the bus goes to the register and to R15, then
        // the old register value is written back to the address held in the source register.
        SWAP_DATA_WITH_MEM = () ->  {
                                        int originalRegisterValue = registerBank[registerToWrite];               
                                        int value = busInterface.getDataRead();
                                        setRegister(registerToWrite, value);
                                        registerBank[INDEX_TEMP] = value;
                                        int address = registerBank[AssemblyInstruction.getOperandBits3_0(instructionRegister)];
                                        writeDataValue(address, originalRegisterValue, 2, true);
                                        checkWriteLock(address);
                                        return FETCH_DECODE; 
                                    };
        
        // Loads one program item per edge and moves to the next block when the current one is
        // exhausted.
        LOAD_PROGRAM = () -> {
                                if(getProgramBlock(currentBlockIndex).loadNextItem(loadItemAction))
                                {
                                    return LOAD_PROGRAM;
                                }
                                else
                                {
                                    currentBlockIndex++;
                                    if(currentBlockIndex < getNProgramBlocks())
                                    {
                                        getProgramBlock(currentBlockIndex).initLoadItemIterator();
                                        return LOAD_PROGRAM;
                                    }
                                    else
                                    {
                                        // After the last block, loading ends before resetCPU, so
                                        // the clock choice resetCPU reads is no longer forced. The
                                        // program is then marked valid, the load request is
                                        // finished, and the process list is rebuilt with PID 0 at
                                        // address 0.
                                        loadingProgram = false;
                                        haltProcessor();
                                        resetCPU();
                                        setLoadedProgramValid(true);
                                        hideLoadingBanner();
                                        finishRequestBeingExecuted(true);       // end of the "Load Program" request
                                        processesList = new ArrayList<>();
                                        processesListIterator = processesList.listIterator();
                                        lastPID = 0;
                                        currentProcessContext = new ProcessContext(lastPID, 0, -1, getProgramTableModel().getCompiledProgram().getLabelByAddress(0));
                                        processesListIterator.add(currentProcessContext);
                                    }
                                }
                                return FETCH_DECODE;
                             };
        
        // Returning to FETCH_DECODE lets postInstructionChecks retry once the bus is free.
        WAIT_FOR_BUS = () -> FETCH_DECODE;
        
        // One variable per bus read: while the block has more, the next read starts; otherwise the
        // scan moves on to the following block.
        REFRESH_VARIABLES = () ->  {
                                        if(getProgramBlock(currentBlockIndex).finishRefreshingNextVariable(busInterface.getDataRead()))
                                        {

                                            getProgramBlock(currentBlockIndex).startRefreshingNextVariable(refreshVariableAction);
                                            return REFRESH_VARIABLES;
                                        }
                                        else
                                        {
                                            currentBlockIndex++;
                                            return startRefreshingNextVariableOrHalt();
                                        }
                                    };
    }

    protected ModuleProcessor.ProcessorStateOrInstruction startRefreshingNextVariableOrHalt() throws SException
    {
        // Skips blocks with no variables to refresh. When none remain, the word at the PC is read
        // into instructionRegister, unless the pause came from a processor exception, and the
        // processor halts; a miss completes through PRE_FETCH_HALT.
        while(currentBlockIndex < getNProgramBlocks() && !(getProgramBlock(currentBlockIndex).initRefreshVariableIterator()))
        {
            currentBlockIndex++;
        }
        if(currentBlockIndex < getNProgramBlocks())
        {
            getProgramBlock(currentBlockIndex).startRefreshingNextVariable(refreshVariableAction);
            return REFRESH_VARIABLES;
        }
        else
        {
            try
            {
                if(!pausedByProcessorException)
                {
                    instructionRegister = readDataValue(registerPC, 2, true, false);
                }
                haltProcessor();
                return FETCH_DECODE;
            }
            catch(CacheMissException e)
            {
                return PRE_FETCH_HALT;
            }
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Exclusive ModulePEPE16 CPU Objects and classes
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public class ProcessContext
    {
        /**
         * Saved execution state of one process: the full register set, SSP, USP and PC while it is
         * not current, plus its scheduling state, the lock or wait point it is blocked at, and a
         * snapshot for the process tables.
         */
        public int processID;
        public int processStartAddress;
        public String processLabel;
        public int initialSP;
        private ProcessStates processState;
        public int lockAddress;
        public int blockedRegisterPC;
        public boolean arrivedToYieldFirstTime;
        public int[] savedRegisterBank;
        public int[] savedAuxiliaryRegisterBank;
        public int savedRegisterSSP;
        public int savedRegisterUSP;
        public int savedRegisterPC;
        public int snapshotPC;
        public int snapshotSP;
        public ProcessStates snapshotState;

        /**
         * saveContext copies the live registers, so a new process starts with the creator's
         * register values. Only the PC and, when the initial SP is known, both SSP and SP are then
         * replaced. The process starts RUNNABLE with no lock.
         */
        public ProcessContext(int pid, int startAddress, int initialSPAddress, String label)
        {
            processID = pid;
            processStartAddress = startAddress;
            processLabel = label;
            initialSP = initialSPAddress;
            savedRegisterBank = new int[N_REGS];
            savedAuxiliaryRegisterBank = new int[N_AUX_REGS];
            saveContext();
            savedRegisterPC = startAddress;
            if(initialSPAddress >= 0)
            {
                savedRegisterSSP = initialSPAddress;
                savedRegisterBank[INDEX_SP] = initialSPAddress;
            }
            processState = ProcessStates.RUNNABLE;
            makeSnapshot(-1);
            lockAddress = -1;
            blockedRegisterPC = -1;
            arrivedToYieldFirstTime = false;
        }

        /**
         * Copies the live registers into this context; switchProcess calls it on the outgoing
         * process.
         */
        public void saveContext()
        {
            for(int i = 0; i < N_REGS; i++)
            {
                savedRegisterBank[i] = registerBank[i];
            }
            for(int i = 0; i < N_AUX_REGS; i++)
            {
                savedAuxiliaryRegisterBank[i] = auxiliaryRegisterBank[i];
            }
            savedRegisterSSP = registerSSP;
            savedRegisterUSP = registerUSP;
            savedRegisterPC = registerPC;
        }

        /**
         * Loads this context into the live registers, replacing the whole register set, both
         * shadows and the PC.
         */
        public void restoreContext()
        {
            for(int i = 0; i < N_REGS; i++)
            {
                registerBank[i] = savedRegisterBank[i];
            }
            for(int i = 0; i < N_AUX_REGS; i++)
            {
                auxiliaryRegisterBank[i] = savedAuxiliaryRegisterBank[i];
            }
            registerSSP = savedRegisterSSP;
            registerUSP = savedRegisterUSP;
            registerPC = savedRegisterPC;
        }

        /**
         * currentPID is the process whose registers are live. Other processes report their saved
         * PC and the saved shadow that matches their saved NP bit.
         */
        public void makeSnapshot(int currentPID)
        {
            if(currentPID == processID)
            {
                snapshotPC = registerPC;
                snapshotSP = registerBank[INDEX_SP];
            }
            else
            {
                snapshotPC = savedRegisterPC;
                snapshotSP = (savedRegisterBank[INDEX_RE] & FLAG_NP) != 0? savedRegisterUSP: savedRegisterSSP;
            }
            snapshotState = processState;
        }

        public int getPID()
        {
            return processID;
        }

        public ProcessStates getProcessState()
        {
            return processState;
        }

        public int getSnapshotPC()
        {
            return snapshotPC;
        }

        public int getSnapshotSP()
        {
            return snapshotSP;
        }
        
        public ProcessStates getSnapshotProcessState()
        {
            return snapshotState;
        }

        public int getProcessStartAddress()
        {
            return processStartAddress;
        }

        public String getProcessLabel()
        {
            return processLabel;
        }

        public int getInitialSP()
        {
            return initialSP;
        }

        /**
         * Only the first SP write after initial SP has been reset to -1 is recorded.
         */
        public void checkInitialSP(int value)
        {
            if(initialSP == -1)
            {
                initialSP = value;
            }
        }

        public void resetInitialSP()
        {
            initialSP = -1;
        }

        public boolean isProcessRunning()
        {
            return processState == ProcessStates.RUNNING;
        }
        
        public void setProcessRunning()
        {
            processState = ProcessStates.RUNNING;
            blockedRegisterPC = -1;
        }

        public boolean isProcessRunnable()
        {
            return processState == ProcessStates.RUNNABLE;
        }
        
        public void setProcessRunnable()
        {
            processState = ProcessStates.RUNNABLE;
            blockedRegisterPC = -1;
        }

        public boolean isProcessBlocked()
        {
            // In step mode a wait-blocked process is treated as runnable, so stepping can run it
            // through its wait point; lock blocking always counts.
            return (processState == ProcessStates.LOCK_BLOCKED || processState == ProcessStates.WAIT_BLOCKED && !stepMode);
        }
        
        public boolean isWaitBlocked()
        {
            return (processState == ProcessStates.WAIT_BLOCKED);
        }

        public boolean isProcessWaitNotified()
        {
            return processState == ProcessStates.WAIT_NOTIFIED;
        }

        public void blockProcessOnWait()
        {
            processState = ProcessStates.WAIT_BLOCKED;
            // Called from FETCH_DECODE, where registerPC still points at the wait instruction.
            blockedRegisterPC = registerPC;
        }

        public boolean unblockProcessOnWait()
        {
            // Returns true when this call released the process.
            if(processState == ProcessStates.WAIT_BLOCKED)
            {
                processState = ProcessStates.WAIT_NOTIFIED;
                blockedRegisterPC = -1;
                return true;
            }
            return false;
        }

        public boolean isProcessLockBlocked()
        {
            return processState == ProcessStates.LOCK_BLOCKED;
        }

        public boolean isProcessLockNotified()
        {
            return processState == ProcessStates.LOCK_NOTIFIED;
        }
        
        public void blockProcessOnReadLock(int address)
        {
            processState = ProcessStates.LOCK_BLOCKED;
            lockAddress = address;
            // registerPC was rewound to the reading instruction before this call.
            blockedRegisterPC = registerPC;
        }

        public void unblockProcessOnWriteLock(int address)
        {
            // Only a process blocked on this same address is released; it moves to LOCK_NOTIFIED,
            // so later writes no longer affect it.
            if(processState == ProcessStates.LOCK_BLOCKED && address == lockAddress)
            {
                processState = ProcessStates.LOCK_NOTIFIED;
                lockAddress = -1;
                blockedRegisterPC = -1;
            }
        }

        public int getLockAddress()
        {
            return lockAddress;
        }

        public int getBlockedPCAddress()
        {
            // -1 unless the process is blocked in the sense of isProcessBlocked, so wait-blocked
            // processes report -1 during step mode.
            return isProcessBlocked()? blockedRegisterPC: -1;
        }

        public boolean hasArrivedToYieldFirstTime()
        {
            return arrivedToYieldFirstTime;
        }

        public void setArrivedToYieldFirstTime(boolean arrivedFirstTime)
        {
            arrivedToYieldFirstTime = arrivedFirstTime;
        }
    }

    /**
     * Single-row table of process counts: total, runnable, locked and waiting.
     */
    public class ProcessSummaryTableModel extends ModuleProcessor.SortableTableModel
    {
        public static final int TOTAL_COLUMN_INDEX = 0;
        public static final int RUNNABLE_COLUMN_INDEX = 1;
        public static final int LOCKED_COLUMN_INDEX = 2;
        public static final int WAITING_COLUMN_INDEX = 3;

        private static final String TOTAL_HEADER = "Total";
        private static final String RUNNABLE_HEADER = "Runnable";
        private static final String LOCKED_HEADER = "Locked";
        private static final String WAITING_HEADER = "Waiting";

        public ProcessSummaryTableModel()
        {
            super(new String[]{TOTAL_HEADER, RUNNABLE_HEADER, LOCKED_HEADER, WAITING_HEADER}, new Class[]{Integer.class, Integer.class, Integer.class, Integer.class});
        }

        @Override
        public Object getModelCellValue(int row, int column)
        {
            synchronized(processesListLock)
            {
                if((processesList == null) || processesList.isEmpty())
                {
                    return 0;
                }
                // State counts are blank before the first run and while the processor is running
                // or waiting without active GUI refresh; the total is always shown. The count
                // helpers take processesListLock again, which Java's reentrant monitors allow.
                boolean processStateVisible = !(ModulePEPE16.this.hasNotRunYet()) && (ModulePEPE16.this.isGuiRefreshActive() || !ModulePEPE16.this.isRunningOrWaiting());

                switch(column)
                {
                    case TOTAL_COLUMN_INDEX:
                        return ModulePEPE16.this.getNumberOfProcesses();
                    case RUNNABLE_COLUMN_INDEX:
                        return processStateVisible? ModulePEPE16.this.getNumberOfRunnableProcesses(): "";
                    case LOCKED_COLUMN_INDEX:
                        return processStateVisible? ModulePEPE16.this.getNumberOfLockedProcesses(): "";
                    case WAITING_COLUMN_INDEX:
                        return processStateVisible? ModulePEPE16.this.getNumberOfWaitingProcesses(): "";
                    default:
                        return 0;
                }
            }
        }

        @Override
        public int getRowCount()
        {
            return 1;
        }
    }

    /**
     * Row k shows the PID, label and start address of the k-th process in list order.
     */
    public class ProcessDefinitionTableModel extends ModuleProcessor.SortableTableModel
    {
        public static final int PID_COLUMN_INDEX = 0;
        public static final int LABEL_COLUMN_INDEX = 1;
        public static final int ADDRESS_COLUMN_INDEX = 2;


        private static final String PID_HEADER = "PID";
        private static final String LABEL_HEADER = "Label";
        private static final String ADDRESS_HEADER = "Addr";

        public ProcessDefinitionTableModel()
        {
            super(new String[]{PID_HEADER, LABEL_HEADER, ADDRESS_HEADER}, new Class[]{Integer.class, String.class, String.class});
        }

        @Override
        public Object getModelCellValue(int row, int column)
        {
            synchronized(processesListLock)
            {
                if((processesList == null) || processesList.isEmpty())
                {
                    return "";
                }
                switch(column)
                {
                    case PID_COLUMN_INDEX:
                        return processesList.get(row).getPID();
                    case LABEL_COLUMN_INDEX:
                        return processesList.get(row).getProcessLabel();
                    case ADDRESS_COLUMN_INDEX:
                        return AbstractGui.toHexString(processesList.get(row).getProcessStartAddress(), getElementNBits(), false);
                    default:
                        return "";
                }
            }
        }

        @Override
        public int getRowCount()
        {
            synchronized(processesListLock)
            {
                return ((processesList == null) || processesList.isEmpty())? 0: processesList.size();
            }
        }
    }

    /**
     * Shows snapshot values, which stay as they were at the last makeProcessContextSnapshots call.
     */
    public class ProcessStateTableModel extends ModuleProcessor.SortableTableModel
    {
        public static final int PID_COLUMN_INDEX = 0;
        public static final int PC_COLUMN_INDEX = 1;
        public static final int SP_COLUMN_INDEX = 2;
        public static final int STATE_COLUMN_INDEX = 3;

        private static final String PID_HEADER = "PID";
        private static final String PC_HEADER = "PC";
        private static final String SP_HEADER = "SP";
        private static final String STATE_HEADER = "State";

        public ProcessStateTableModel()
        {
            super(new String[]{PID_HEADER, PC_HEADER, SP_HEADER, STATE_HEADER}, new Class[]{Integer.class, String.class, String.class, String.class});
        }

        @Override
        public Object getModelCellValue(int row, int column)
        {
            synchronized(processesListLock)
            {
                if((processesList == null) || processesList.isEmpty())
                {
                    return "";
                }
                switch(column)
                {
                    case PID_COLUMN_INDEX:
                        return processesList.get(row).getPID();
                    case PC_COLUMN_INDEX:
                        return AbstractGui.toHexString(processesList.get(row).getSnapshotPC(), getElementNBits(), false);
                    case SP_COLUMN_INDEX:
                        return AbstractGui.toHexString(processesList.get(row).getSnapshotSP(), getElementNBits(), false);
                    case STATE_COLUMN_INDEX:
                        return processesList.get(row).getSnapshotProcessState().getStateDisplayName();
                    default:
                        return "";
                }
            }
        }

        @Override
        public int getRowCount()
        {
            synchronized(processesListLock)
            {
                return ((processesList == null) || processesList.isEmpty())? 0: processesList.size();
            }
        }
    }
}
