/*
 * Simulates an 8-bit accumulator processor as a two-state machine that advances on clock edges.
 * clockHasChanged runs the current state. FETCH latches the instruction and drives the data
 * address, data output and WR; EXECUTE advances PC, dispatches through an opcode-indexed table of
 * lambdas and drives the next instruction address. The states and the table share registerA,
 * instructionRegister and the inherited PC. After each EXECUTE, postInstructionChecks validates
 * the new PC, applies breakpoints and stepping, and either halts the processor or calls
 * fellAsleep. Compiled programs are written item by item into the memory wired to INSTRUCTION, and
 * then the CPU is reset.
 */
package modules;

import JSON.JsonObjectValue;
import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonGenerator;

import compiler.CompiledProgram;
import compiler.ICompiler;
import compiler.ProgramBlock;
import compiler.ProgramBlockPEPE8;
import compiler.assembly.AssemblyInstruction;
import compiler.assembly.pepe8.Pepe8Assembler;
import compiler.assembly.pepe8.Pepe8Instruction;

import connections.Connection;

import core.AbstractGui;
import core.ModuleProcessor;
import core.SimulationStatusInformation;

import exceptions.InvalidOpcodeException;
import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.SwingUtilities;

import pins.InPin;
import pins.OutPin;
import pins.Pin;

import simGuis.SimGuiPEPE8;

/**
 * An 8-bit processor with a single accumulator A and separate program and data memories. Each
 * 12-bit instruction holds its opcode in bits 11 to 8 and its operand k in bits 7 to 0, as
 * Pepe8Instruction defines them.
 * <p>
 * An instruction takes one clock cycle, in two states, one per clock edge. FETCH reads the
 * instruction at PC from INSTRUCTION and puts its operand on DATA_ADDRESS and A on DATA_OUT, with
 * WR low for a ST. EXECUTE reads DATA_IN for a [k] operand, runs the instruction, raises WR (so a
 * ST writes at this edge) and puts the next PC on INSTR_ADDRESS. Half a clock period must therefore
 * cover the delay of each memory.
 */
public class ModulePEPE8 extends ModuleProcessor
{

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String MODULE_PEPE_8_NAME = "PEPE-8";

    /**
     * Pin widths: data and addresses use 8 bits, and instructions use 12 bits, which is 4 opcode
     * bits plus an 8-bit operand.
     */
    protected static final int N_DATA_BITS = 8;
    protected static final int N_ADDRESS_BITS = 8;
    protected static final int N_INSTRUCTION_BITS = 12;
    /**
     * getDefaultPeriod and getMinimumPeriod return these, in the clock units that ModuleProcessor
     * uses.
     */
    protected static final int DEFAULT_PEPE_CLOCK_PERIOD = 200;
    protected static final int MIN_PEPE_CLOCK_PERIOD = 100;
    protected static final boolean DEFAULT_AUTO_START = true;
    protected static final boolean DEFAULT_SIMULATION_MASTER = true;

    /**
     * JSON keys for the pins; savePersistentData and the JSON constructor must use the same key
     * for each pin.
     */
    private static final String FIELD_INSTRUCTION_ADDRESS_PIN = "instructionAddressPin";
    private static final String FIELD_INSTRUCTION_PIN = "instructionPin";
    private static final String FIELD_DATA_ADDRESS_PIN = "dataAddressPin";
    private static final String FIELD_DATA_IN_PIN = "dataInPin";
    private static final String FIELD_DATA_OUT_PIN = "dataOutPin";
    private static final String FIELD_WR_PIN = "wrPin";

    private static final String INSTRUCTION_ADDRESS_PIN_NAME = "INSTR_ADDRESS";
    private static final String INSTRUCTION_PIN_NAME = "INSTRUCTION";
    private static final String DATA_ADDRESS_PIN_NAME = "DATA_ADDRESS";
    private static final String DATA_IN_PIN_NAME = "DATA_IN";
    private static final String DATA_OUT_PIN_NAME = "DATA_OUT";
    private static final String WRITE_PIN_NAME = "WR";

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Instance variables
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // Program memory side
    protected OutPin instructionAddressPin;
    /**
     * Read at each FETCH; its value must already be stable by then, so the program memory delay
     * has to fit in half a clock period.
     */
    protected InPin instructionPin;

    // Data memory side (WR is active low)
    protected OutPin dataAddressPin;
    /**
     * Read only during EXECUTE by the [k] instruction forms, one edge after FETCH has put the
     * address on DATA_ADDRESS.
     */
    protected InPin dataInPin;
    protected OutPin dataOutPin;
    protected OutPin wrPin;

    /**
     * Every write in this class either sets it to 0 or masks it with maximumDataValue.
     */
    protected int registerA;
    /**
     * Latched in FETCH and read again in EXECUTE by getOperand and the opcode dispatch, so it must
     * stay unchanged between the two edges.
     */
    protected int instructionRegister;

    /**
     * Lambdas built in initProcessorStates; each one runs a single clock edge and returns the
     * state for the next edge.
     */
    protected ModuleProcessor.ProcessorStateOrInstruction FETCH;
    protected ModuleProcessor.ProcessorStateOrInstruction EXECUTE;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public ModulePEPE8()
    {
        super(MODULE_PEPE_8_NAME, N_DATA_BITS, N_ADDRESS_BITS, DEFAULT_AUTO_START, DEFAULT_SIMULATION_MASTER, DEFAULT_PEPE_CLOCK_PERIOD, false);
        // Every pin has a fixed width taken from the constants; WR has a single bit.
        instructionPin = new InPin(this, INSTRUCTION_PIN_NAME, N_INSTRUCTION_BITS);
        dataInPin = new InPin(this, DATA_IN_PIN_NAME, N_DATA_BITS);
        instructionAddressPin = new OutPin(this, INSTRUCTION_ADDRESS_PIN_NAME, N_ADDRESS_BITS);
        dataAddressPin = new OutPin(this, DATA_ADDRESS_PIN_NAME, N_ADDRESS_BITS);
        dataOutPin = new OutPin(this, DATA_OUT_PIN_NAME, N_DATA_BITS);
        wrPin = new OutPin(this, WRITE_PIN_NAME, 1);
    }

    public ModulePEPE8(JsonObjectValue jsonObjectValue) throws SJsonParserException
    {
        // The pins are restored from the same keys that savePersistentData writes.
        super(jsonObjectValue, N_ADDRESS_BITS);
        instructionPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_INSTRUCTION_PIN));
        dataInPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_DATA_IN_PIN));
        instructionAddressPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_INSTRUCTION_ADDRESS_PIN));
        dataAddressPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_DATA_ADDRESS_PIN));
        dataOutPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_DATA_OUT_PIN));
        wrPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_WR_PIN));
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException
    {
        // The superclass data is written first, then each pin under its own key.
        super.savePersistentData(jGen);
        instructionPin.save(jGen, FIELD_INSTRUCTION_PIN);
        dataInPin.save(jGen, FIELD_DATA_IN_PIN);
        instructionAddressPin.save(jGen, FIELD_INSTRUCTION_ADDRESS_PIN);
        dataAddressPin.save(jGen, FIELD_DATA_ADDRESS_PIN);
        dataOutPin.save(jGen, FIELD_DATA_OUT_PIN);
        wrPin.save(jGen, FIELD_WR_PIN);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Initialization methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void initTransientData()
    {
        // The states and the instruction table are lambdas, so they are rebuilt here instead of
        // being saved.
        super.initTransientData();
        initProcessorStates();
        initInstructionArray();
    }

    @Override
    public void resetCPU()
    {
        // A and the instruction register are cleared together with the base processor state.
        super.resetCPU();
        registerA = 0;
        instructionRegister = 0;
    }

    @Override
    public void prepareCPUForSimulation()
    {
        // WR is active low, so it is driven to 1 before the simulation to keep the data memory
        // from seeing a write.
        wrPin.setPinValueNow(1);
    }

    @Override
    public void startProcessor()
    {
        // The PC may have been changed in the simulation window since the last instruction
        instructionAddressPin.setPinValueNow(registerPC);
        // A run always resumes at FETCH. When the processor halts after an EXECUTE, the state is
        // already FETCH.
        currentProcessorState = FETCH;
        super.startProcessor();
    }

    /**
     * Writes an instruction into the program memory, which must hold the 12 bits of an instruction.
     */
    @Override
    public void loadItemOntoMemory(int address, int value, int nItemParts) throws SException
    {
        // The width check stops a 12-bit instruction from going into a narrower word. For example,
        // an 8-bit memory gives 8 < 12 and throws.
        ModuleAbstractMemory programMemory = getProgramMemoryModule();
        if(programMemory.getElementNBits() < N_INSTRUCTION_BITS)
        {
            throw new SException("The program memory has " + programMemory.getElementNBits() + "-bit words, but the instructions have " + N_INSTRUCTION_BITS + " bits.");
        }
        // The final true asks for a direct write into the memory contents.
        programMemory.getAddressableData().setValue(address, nItemParts, value, true);
    }

    /**
     * The program is written into the program memory at once, and the processor is then ready.
     */
    @Override
    protected boolean loadCompiledProgram(CompiledProgram compiledProgram)
    {
        // When the base loading fails, nothing is written and the program stays invalid.
        if(!super.loadCompiledProgram(compiledProgram))
        {
            return false;
        }
        try
        {
            // Each block restarts its item iterator, and loadNextItem is called until it returns
            // false; each item goes through loadItemAction.
            for(int blockIndex = 0; blockIndex < getNProgramBlocks(); blockIndex++)
            {
                getProgramBlock(blockIndex).initLoadItemIterator();
                while(getProgramBlock(blockIndex).loadNextItem(loadItemAction));
            }
        }
        catch(SException exception)
        {
            // On the first failing item, an error is shown and false is returned before
            // setLoadedProgramValid, so the program is not marked valid.
            AbstractGui.showErrorMessage(exception.getMessage(), "Error while loading a program");
            return false;
        }
        // The CPU is reset only after every block has been written.
        resetCPU();
        setLoadedProgramValid(true);
        hideLoadingBanner();
        finishRequestBeingExecuted(true);       // end of the "Load Program" request
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // SimGui access methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected SimGuiPEPE8 getNewSimGui()
    {
        return new SimGuiPEPE8(this);
    }

    @Override
    public SimGuiPEPE8 getSimGui()
    {
        // The cast relies on getNewSimGui creating a SimGuiPEPE8.
        return (SimGuiPEPE8) super.getSimGui();
    }

    public int getRegisterA()
    {
        return registerA;
    }

    public void setRegisterA(int value)
    {
        // The value is masked to the data width; with an 8-bit mask, 0x1FF becomes 0xFF.
        registerA = value & maximumDataValue;
    }

    public int getInstructionRegister()
    {
        return instructionRegister;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Abstract processor methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String getArchitectureName()
    {
        return MODULE_PEPE_8_NAME;
    }

    @Override
    public int getNWordParts()
    {
        // One memory word holds a whole item, so items are never split into parts.
        return 1;
    }

    @Override
    public int getAddressNBits()
    {
        return N_ADDRESS_BITS;
    }

    @Override
    public int getNumberOfAddressesOfInstruction(int instruction)
    {
        // Every instruction occupies a single address, so PC advances by one.
        return 1;
    }

    @Override
    public int getExecutingInstructionAddress()
    {
        // FETCH sets lastExecutedAddress to the PC of the instruction it latched.
        return lastExecutedAddress;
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
    public ICompiler getCompiler(String fileName)
    {
        // The extension after the last dot is compared without regard to case, so "prog.ASM" is
        // accepted. A name without a dot is compared whole. Any other extension shows an error and
        // returns null.
        if(fileName.substring(fileName.lastIndexOf(".") + 1).equalsIgnoreCase("asm"))
        {
            return new Pepe8Assembler();
        }
        AbstractGui.showErrorMessage("Only source program files with \".asm\" extension are supported.", "Compilation error");
        return null;
    }

    /**
     * The program memory is the memory whose output is wired to the INSTRUCTION input.
     */
    @Override
    public ModuleAbstractMemory getProgramMemoryModule()
    {
        // The first memory module found among the pins of the connection is used. The result is
        // null when INSTRUCTION is unconnected or no memory is on it.
        Connection connection = instructionPin.getConnection();
        if(connection != null)
        {
            for(Pin pin : connection.getPinVector())
            {
                if(pin.getContainerModule() instanceof ModuleAbstractMemory)
                {
                    return (ModuleAbstractMemory) pin.getContainerModule();
                }
            }
        }
        return null;
    }

    @Override
    public ProgramBlockPEPE8 createProgramBlock(CompiledProgram program, int startAddress)
    {
        return new ProgramBlockPEPE8(program, startAddress);
    }

    @Override
    public ProgramBlockPEPE8 loadProgramBlock(CompiledProgram program, SJsonParser jParser) throws IOException, SJsonParserException
    {
        return new ProgramBlockPEPE8(program, jParser);
    }

    @Override
    public String getDisassembledMnemonic(ProgramBlock block, int commandIndex)
    {
        return Pepe8Instruction.getDisassembledMnemonic(block, commandIndex);
    }

    @Override
    public String getDisassembledOperands(ProgramBlock block, int commandIndex)
    {
        return Pepe8Instruction.getDisassembledOperands(block, commandIndex);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Execution
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void clockHasChanged(int newClockValue) throws SException
    {
        // Each edge runs one state; the checks between instructions follow an EXECUTE
        if(!halted)
        {
            // The flag is captured before execute replaces the state, so the checks run only after
            // an EXECUTE edge.
            boolean executing = currentProcessorState == EXECUTE;
            try
            {
                synchronized(processorStateLock)
                {
                    // The state changes under the lock so readers of processorStateLock see a
                    // consistent state.
                    currentProcessorState = currentProcessorState.execute();
                }
                requestGuiRefresh();
            }
            catch(InvalidOpcodeException exception)
            {
                // After an invalid opcode, the next edge fetches again instead of reusing the
                // failed instruction.
                currentProcessorState = FETCH;
                handleInstructionExecutionError("Invalid operation code.");
            }
            // The checks also run when EXECUTE threw, because the flag was taken before the call.
            if(executing)
            {
                postInstructionChecks();
            }
        }
        // The superclass also sees every edge, including while the processor is halted.
        super.clockHasChanged(newClockValue);
    }

    protected void postInstructionChecks()
    {
        // The next instruction must be one of the loaded program
        if(registerPC >= addressControlArray.length || (addressControlArray[registerPC] & ITEM_MASK) != ITEM_CODE)
        {
            handleInstructionExecutionError("The instruction at this address left the Program Counter with the value " + getAddressHexString(registerPC) + ", which is not a valid instruction address.");
        }
        // The pending request, such as a step or run command, is completed after every
        // instruction.
        finishRequestBeingExecuted(true);

        // Breakpoints are checked only while running, either freely or in auto step, so a manual
        // single step is never stopped by one.
        if(executeProgram && (!stepMode || getSimGui().isAutoStep()))
        {
            boolean ignoreBreakpoints = getTrueSimGui() == null ? false : getSimGui().shouldIgnoreBreakpoints();

            // In the source only view, a breakpoint stops only at the first address of a source line
            if(!ignoreBreakpoints && (addressControlArray[registerPC] & BREAKPOINT_CODE_ENABLED) == BREAKPOINT_CODE_ENABLED &&
               (!getProgramTableModel().isCurrentViewSourceOnly() || isFirstSourceLineAddress(registerPC)))
            {
                // Pausing records where execution stopped; -1 means there is no data address.
                executeProgram = false;
                pausedByBreakpoint = true;
                pausedCodeAddress = registerPC;
                pausedDataAddress = -1;
                setSimulationStatus(SimulationStatusInformation.SimulationStatus.PAUSED);
            }
        }
        // A step is one instruction
        boolean stepHasFinished = executeProgram && stepMode;
        if(stepHasFinished)
        {
            executeProgram = false;
            if(getSimGui().isAutoStep())
            {
                // Auto step schedules the next step with the configured delay instead of leaving
                // step mode.
                getSimGui().startAutoStepTimer(getSimGui().getAutoStepDelay());
            }
            else
            {
                stepMode = false;
                flashSteppingToPaused();
            }
        }
        if(!executeProgram)
        {
            // Pending refreshes are cancelled, and the toolbar is suspended only by the simulation
            // master when a step ended or the processor paused.
            cancelGuiRefreshRequest();
            if((stepHasFinished || isPaused()) && isCurrentSimulationMaster())
            {
                applicationController.suspendModulesWithToolBar(this);
            }
            if(isSimGuiVisible())
            {
                SwingUtilities.invokeLater(() -> getSimGui().refreshGuiComponents(false));
            }
            // The processor halts, so later edges skip the state machine until startProcessor runs
            // again.
            haltProcessor();
        }
        else
        {
            // Sleeps at a WAIT until a polling occurrence
            fellAsleep();
        }
    }

    protected void initProcessorStates()
    {
        FETCH = () -> {
                            // Pause information is cleared on every fetch, so it describes only
                            // the last stop.
                            pausedCodeAddress = -1;
                            pausedDataAddress = -1;
                            pausedByBreakpoint = false;
                            pausedByProcessorException = false;
                            instructionRegister = instructionPin.getPinValue();
                            lastExecutedAddress = registerPC; // address of the instruction being executed
                            // The operand goes out for every instruction, so a [k] instruction
                            // finds the memory value on DATA_IN at EXECUTE.
                            dataAddressPin.setPinValueNow(getOperand());
                            dataOutPin.setPinValueNow(registerA);
                            // Only a ST pulls the active-low WR to 0, and EXECUTE raises it again.
                            wrPin.setPinValueNow(AssemblyInstruction.getOpcodeBits11_8(instructionRegister) == Pepe8Instruction.ST_MEM ? 0 : 1);
                            return EXECUTE;
                      };

        EXECUTE = () -> {
                            // The data memory latches a ST on this rising edge of WR
                            wrPin.setPinValueNow(1);
                            // PC advances before dispatch, so a jump overwrites the incremented
                            // value. The mask wraps PC around; with 8 address bits, 0xFF becomes
                            // 0x00.
                            registerPC = (registerPC + 1) & maximumAddressValue;
                            // The opcode has 4 bits, so its value from 0 to 15 always indexes one
                            // of the 16 table entries.
                            ModuleProcessor.ProcessorStateOrInstruction nextState = instructions[AssemblyInstruction.getOpcodeBits11_8(instructionRegister)].execute();
                            // The next address is driven after the instruction, so a taken jump
                            // fetches from its target.
                            instructionAddressPin.setPinValueNow(registerPC);
                            return nextState;
                        };
    }

    /**
     * The instructions indexed by opcode. A [k] operand is the value read from DATA_IN.
     */
    protected void initInstructionArray()
    {
        // Each entry's position is its opcode value. Results pass through loadA, so a carry or
        // borrow is lost: 0xF0 + 0x20 leaves 0x10, and 0x05 − 0x06 leaves 0xFF with an 8-bit mask.
        // JN tests bit 7, the sign bit of an 8-bit A. The last entry makes opcode 15 invalid.
        instructions = new ModuleProcessor.ProcessorStateOrInstruction[] {
            () -> loadA(getOperand()),                                  // LD k
            () -> loadA(dataInPin.getPinValue()),                       // LD [k]
            () -> FETCH,                                                // ST [k]: written by the rise of WR
            () -> loadA(registerA + getOperand()),                      // ADD k
            () -> loadA(registerA + dataInPin.getPinValue()),           // ADD [k]
            () -> loadA(registerA - getOperand()),                      // SUB k
            () -> loadA(registerA - dataInPin.getPinValue()),           // SUB [k]
            () -> loadA(registerA & getOperand()),                      // AND k
            () -> loadA(registerA & dataInPin.getPinValue()),           // AND [k]
            () -> loadA(registerA | getOperand()),                      // OR k
            () -> loadA(registerA | dataInPin.getPinValue()),           // OR [k]
            () -> jumpIf(true),                                         // JMP k
            () -> jumpIf(registerA == 0),                               // JZ k
            () -> jumpIf((registerA & 0x80) != 0),                      // JN k
            () -> FETCH,                                                // NOP
            () -> { throw new InvalidOpcodeException(); }
        };
    }

    protected int getOperand()
    {
        // The operand is the low 8 bits of the latched instruction.
        return AssemblyInstruction.getOperandBits7_0(instructionRegister);
    }

    protected ModuleProcessor.ProcessorStateOrInstruction loadA(int value)
    {
        // Each load masks A to the data width and ends the instruction by returning FETCH.
        registerA = value & maximumDataValue;
        return FETCH;
    }

    protected ModuleProcessor.ProcessorStateOrInstruction jumpIf(boolean condition)
    {
        if(condition)
        {
            // The 8-bit operand becomes the new PC, replacing the increment done in EXECUTE.
            registerPC = getOperand();
        }
        return FETCH;
    }
}
