package core;

import JSON.JsonObjectValue;
import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonGenerator;

import compiler.CompiledProgram;
import compiler.ICompiler;
import compiler.LoadItemAction;
import compiler.ProgramBlock;
import compiler.ProgramBlock.ProgramCommandTypes;
import compiler.RefreshVariableAction;

import confGuis.ConfGuiModuleProcessor;

import events.CompileAndLoadProgramOperationEvent;
import events.LoadBinaryOperationEvent;
import events.PauseOperationEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.DataBreakpointException;
import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;

import modules.ModuleAbstractMemory;

import pins.InPin;
import pins.Pin;

import simGuis.SimGuiModuleProcessor;

/**
 * This abstract class represents any processor Module. It has all common data
 * to all processors either for behavior and for any Gui associated to the
 * processor. Concretions of this module must be used to define any concrete
 * processor.
 */
public abstract class ModuleProcessor extends ModuleWithExternalClock {

    public static enum WaitStates {WAIT_OFF, WAIT_SLEEPING, WAIT_NOTIFIED}

    protected static final String FIELD_RESET_PIN = "resetPin";
    protected static final String FIELD_ASSEMBLY_FILE_PATH_NAME = "programFilePathName";
    protected static final String FIELD_N_TAB_SPACES = "nTabSpaces";

    protected static final int DEFAULT_TAB_SPACES = 8;
    protected static final String DEFAULT_TEXT_ENCODING = "UTF-8";

    protected static final String RESET_PIN_NAME = "RESET";

    // Item types stored in the low bits of addressControlArray
    public static final int ITEM_NON_PROGRAM = 0;
    public static final int ITEM_CODE = 1;
    public static final int ITEM_DATA = 2;
    public static final int ITEM_STACK = 3;
    /**
     * The item type takes the two low bits (values 0 to 3). Every flag below starts at 4 so it
     * never overlaps the type.
     */
    public static final int ITEM_MASK = 3; // Bits of the item type

    // Flags for addressControlArray
    public static final int BREAKPOINT_CODE = 4;		// Code breakpoint defined
    public static final int BREAKPOINT_DATA_READ = 8;	// Data read breakpoint defined
    public static final int BREAKPOINT_DATA_WRITE = 16;	// Data write breakpoint defined
    public static final int BREAKPOINT_ENABLED = 32;	// Breakpoint at this address is enabled (the code, read and write flags show which types of breakpoint are defined)
    public static final int SOURCE_BLOCK_START = 64;	// The address is the first one of a source line
    public static final int WAIT_ENABLED = 128;			// The address has been registered as the address of a wait
    public static final int PROCESS_ENABLED = 256;
    public static final int YIELD_ENABLED = 512;		// The address holds a yield
    public static final int LOCK_ENABLED = 1024;

    public static final int YIELD_WAIT_ENABLED = YIELD_ENABLED | WAIT_ENABLED;

    public static final int BREAKPOINT_DEFINED = BREAKPOINT_CODE | BREAKPOINT_DATA_READ | BREAKPOINT_DATA_WRITE;
    public static final int BREAKPOINT_CODE_ENABLED = BREAKPOINT_ENABLED | BREAKPOINT_CODE;
    public static final int BREAKPOINT_DATA_READ_ENABLED = BREAKPOINT_ENABLED | BREAKPOINT_DATA_READ;
    public static final int BREAKPOINT_DATA_WRITE_ENABLED = BREAKPOINT_ENABLED | BREAKPOINT_DATA_WRITE;
    /**
     * This uses BREAKPOINT_DATA_READ_WRITE through the class name because that constant is
     * declared on a later line. The qualified name makes the forward reference legal, and both are
     * compile-time constants, so the value is 8 | 16 | 32 = 56.
     */
    public static final int BREAKPOINT_DATA_READ_WRITE_ENABLED = BREAKPOINT_ENABLED | ModuleProcessor.BREAKPOINT_DATA_READ_WRITE;
    public static final int BREAKPOINT_DATA_READ_WRITE = BREAKPOINT_DATA_READ | BREAKPOINT_DATA_WRITE;

    /**
     * Mask of all breakpoint bits: 4 | 8 | 16 | 32 = 60. Clearing it removes the breakpoint
     * without touching the item type, SOURCE_BLOCK_START or the wait and yield flags.
     */
    public static final int BREAKPOINT_BITS = BREAKPOINT_DEFINED | BREAKPOINT_ENABLED;

    /*
     * Information for paused due to data breakpoint
     */
    public static final DataBreakpointException DATA_BREAKPOINT_EXCEPTION = new DataBreakpointException();

    /*
     * Guard time to avoid delaying the update() method with too many requests for Gui refresh
     */
    protected static final int GUI_REFRESH_GUARD_TIME = 1000;	// Guard time for the GUI refresh, in ms

    // The processor RESET input. While its value is 0 and the processor is
    // executing, the processor stays in reset mode.
    protected InPin resetPin;

    // Path name of the last loaded assembly file
    protected String programFilePathName;

    // Number of tab spaces to use when generating formatted text
    protected int nTabSpaces;

    // Encoding of the last loaded assembly file
    protected String textEncoding;

    /**
     * Biggest data value that this processor can handle
     */
    protected int maximumDataValue;

    /**
     * Biggest address value that this processor can handle
     */
    protected int maximumAddressValue;

    /**
     * A transient variable to know if we are in reset mode or not
     */
    private boolean resetMode;

    /**
     * Program Counter register.
     */
    public int registerPC;

    /*
     * Data structure to hold the contents of the program in memory
     */
    protected ProgramTableModel programTableModel;

    /*
     * Data structure to hold the compiled program symbols
     */
    protected SymbolTableModel symbolModel;

    /**
     * Variable that indicates if the loaded program is valid (has been loaded
     * without compilation errors and with a program memory module connected to the CPU)
     */
    protected boolean loadedProgramValid;

    /**
     * Defines if stack protection is in use
     */
    protected boolean stackProtectionOn;

    /**
     * Flag to know if we have an active execution
     */
    protected boolean executeProgram;

    /**
     * Flag to know if the CPU is halted
     */
    protected boolean halted;

    /**
     * Address of the last instruction executed.
     */
    protected int lastExecutedAddress;

    /**
     * Data structure to know the item type of each address, whether it is the start of a source line,
     * whether it is a wait or yield address, and which breakpoints are defined on it.
     */
    protected int[] addressControlArray;

    /**
     * Address in the Code breakpoints where we paused execution, if any. -1 means no breakpoint pause
     */
    protected int pausedCodeAddress;

    /**
     * Address in the Data breakpoints where we paused execution, if any. -1 means no breakpoint pause
     */
    protected int pausedDataAddress;

    /**
     * Flag used to determine if the processor has paused its execution due to hitting a breakpoint.
     */
    protected boolean pausedByBreakpoint;

    /**
     * Flag used to determine if the processor has paused its execution due to an error in the running program.
     */
    protected boolean pausedByProcessorException;

    /**
     * Function to execute the current processor state or instruction.
     */
    protected ProcessorStateOrInstruction currentProcessorState;

    /**
     * Functions to execute the instructions of the processor.
     */
    protected ProcessorStateOrInstruction[] instructions;

    /**
     * Function to load an item onto the program memory when this processor is not running
     * an instruction
     */
    protected LoadItemAction loadItemAction;

    /**
     * Function to refresh the variables that the Gui uses, when needed
     */
    protected RefreshVariableAction refreshVariableAction;

    /**
     * Cache of the ProgramBlocks array of the loaded compiled program
     */
    private ProgramBlock[] programBlocksArray;

    /**
     * Timer to manage raising GUI refresh events
     */
    protected Timer guiRefreshTimer;

    /**
     * Flag used to selectively enable or disable the GUI refresh
     */
    protected boolean guiRefreshEnabled;

    /**
     * Flag indicating that we are running during the next GUI refresh guard time.
     */
    protected boolean duringGuiRefreshGuardTime;

    /**
     * Flag indicating that we have been called to refresh the GUI during next GUI refresh guard time.
     */
    protected boolean guiRefreshRequested;

    /**
     * Object used as a synchronization lock between processor threads, to avoid simultaneous
     * access to some common data.
     */
    public Object processorStateLock;

    /**
     * Object used as an extra mutual-exclusion lock for access to the wait addressses tables
     */
    public Object wakeupLock;

    /**
     * Flag used to say if the processor is currently in an extended wait (sleep) mode
     */
    protected boolean sleeping;

    /**
     * List containing the wait addresses to which the application should notify a wakeup to the processor, if any
     */
    protected List<Integer> waitAddressesList;

    /**
     * List containing the wait status associated to each wait address in the previous list (in the same order)
     */
    protected List<WaitStates> waitStatesList;

    @Override
    protected void initTransientData() {
        super.initTransientData();

        // Function to load an item onto the memory when this processor is not
        // running an instruction
        loadItemAction = ( address, initValue, value, nItemParts, itemType, sourceBlockStart ) -> {
            if ( initValue ) {
                loadItemOntoMemory( address, value, nItemParts );
            }

            // Update the address control array with info for the item to display on GUI later on
            // If the assembler throws a syntax error, the address may go out of address table bounds
            if ( address >= 0 && address + nItemParts <= addressControlArray.length ) {
                for ( int i = 0; i < nItemParts; i++ ) {
                    // Only the first part of a multi-part item is marked as the start of a source
                    // line. All parts get the item type.
                    addressControlArray[ address + i ] |= itemType | ( ( i == 0 && sourceBlockStart ) ? SOURCE_BLOCK_START : 0 );
                }
            }
        };

        resetMode = false;
        loadedProgramValid = false;
        executeProgram = false;
        pausedCodeAddress = -1;
        pausedDataAddress = -1;
        pausedByBreakpoint = false;
        pausedByProcessorException = false;
        lastExecutedAddress = 0;
        programTableModel = null;
        symbolModel = null;
        textEncoding = DEFAULT_TEXT_ENCODING;
        addressControlArray = null;
        stackProtectionOn = false;
        guiRefreshEnabled = false;
        guiRefreshTimer = null;
        processorStateLock = new Object();
        wakeupLock = new Object();
        sleeping = false;
        waitAddressesList = new ArrayList<Integer>();
        waitStatesList = new ArrayList<WaitStates>();
    }

    public ModuleProcessor( String name, int dataNBits, int addrNBits, boolean autoSimul, boolean master, int period, boolean clockIsExternal ) {
        super( name, dataNBits, autoSimul, master, period, clockIsExternal );
        resetPin = new InPin( this, RESET_PIN_NAME, 1, Pin.Side.LEFT, Pin.Shape.CIRCLE );
        programFilePathName = "";
        nTabSpaces = DEFAULT_TAB_SPACES;
        // Largest value for the given bit width. For example, 8 data bits give (1 << 8) - 1 = 255.
        // A width of 32 or more does not fit in an int shift.
        maximumDataValue = ( 1 << dataNBits ) - 1;
        maximumAddressValue = ( 1 << addrNBits ) - 1;
    }

    public ModuleProcessor( JsonObjectValue jsonValue, int addrNBits ) throws SJsonParserException {
        super( jsonValue );
        resetPin = new InPin( this, jsonValue.getObjectFieldValue( FIELD_RESET_PIN ) );
        programFilePathName = jsonValue.getStringFieldValue( FIELD_ASSEMBLY_FILE_PATH_NAME, "" );
        // A stored path is turned into a full path on load. savePersistentData turns it back into
        // a portable path, and an empty path is never written.
        if ( !programFilePathName.isEmpty() ) programFilePathName = getFullFilePathName( programFilePathName );
        nTabSpaces = jsonValue.getIntFieldValue( FIELD_N_TAB_SPACES, DEFAULT_TAB_SPACES );
        maximumDataValue = ( 1 << getElementNBits() ) - 1;
        maximumAddressValue = ( 1 << addrNBits ) - 1;
    }

    @Override
    public void savePersistentData( JsonGenerator jGen ) throws IOException {
        super.savePersistentData( jGen );
        resetPin.save( jGen, FIELD_RESET_PIN );
        if ( !programFilePathName.isEmpty() ) jGen.writeStringField( FIELD_ASSEMBLY_FILE_PATH_NAME, getPortableFilePathName( programFilePathName ) );
        jGen.writeNumberField( FIELD_N_TAB_SPACES, nTabSpaces );
    }

    @Override
    public void resetSim() {
        super.resetSim();

        // Clear any state flags possibly kept by the processors
        stackProtectionOn = false;
        halted = true;
        executeProgram = false;
        pausedCodeAddress = -1;
        pausedDataAddress = -1;
        pausedByBreakpoint = false;
        pausedByProcessorException = false;
        sleeping = false;

        // Reset any internal CPU registers used by each CPU
        resetCPU();
    }

    /**
     * Resets current element of the module to the start of the simulation state,
     * that is, when the program is not yet executing.
     * <p>
     * The loaded program validness is set to not valid, so we have to reload it
     * if the module is not stopped.
     */
    @Override
    public void resetElement() {
        // A running or paused program has to be loaded again after a reset. A stopped module keeps
        // its loaded program.
        if ( !isStopped() ) loadedProgramValid = false;
        super.resetElement();
    }

    @Override
    public void prepareAndStartElement( boolean startWhenPrepared ) {
        // The parent never starts by itself. Starting waits until the program is known to be valid
        // here, or until reloadProgram finishes.
        super.prepareAndStartElement( false );

        // Ensure the Gui has the correct content
        if ( getTrueSimGui() != null ) {
            getSimGui().updateProgramTable( getProgramTableModel() );
            getSimGui().updateSymbolTable( getSymbolModel() );
        }

        prepareCPUForSimulation();

        // When the reset pin is fixed to 0 the program could never leave reset, so no reload is
        // tried.
        if ( resetPin.isPinValueFixedTo0() ) {
            // The reset pin is fixed to 0, so the loaded program is invalidated
            setLoadedProgramValid( false );
        } else {
            if ( isLoadedProgramValid() ) {
                // The program is already loaded and valid, no reload needed
                setSimulationStatus( SimulationStatusInformation.SimulationStatus.READY );
                if ( startWhenPrepared ) startElement();
            } else {
                setSimulationStatus( SimulationStatusInformation.SimulationStatus.NOT_READY );
                reloadProgram( startWhenPrepared );
            }
        }
    }

    /* Start the processor clock and start executing the program from now. */
    @Override
    public void startModuleWithToolBar( boolean resume ) {
        super.startModuleWithToolBar( resume );

        executeProgram = true;
        if ( isSimGuiVisible() ) getSimGui().getProgramTable().refresh();

        // A fresh start clears the record of the last executed address. A resume keeps it.
        if ( resume == false ) {
            lastExecutedAddress = 0;
        }
        startProcessor();
    }

    public void startProcessor() {
        startClock();
        halted = false;
        duringGuiRefreshGuardTime = false;
    }

    public void haltProcessor() {
        halted = true;
        executeProgram = false;
    }

    /**
     * Clears all flags of the address control array.
     */
    public void initAddressControlArray() {
        for ( int i = 0; i < addressControlArray.length; i++ ) {
            addressControlArray[ i ] = 0;
        }
    }

    /**
     * Reset the CPU registers, here the program counter.
     */
    protected void resetCPU() {
        registerPC = 0;
    }

    /**
     * Prepare the CPU to start simulation. Must be defined in each concrete processor.
     */
    protected abstract void prepareCPUForSimulation();

    /**
     * Loads an item in the program memory at the given address. Must be redefined in each processor.
     * 
     * @param address
     *          Address of the item to load
     * @param item
     *          The new content of the item.
     * @param nItemParts
     *          The number of parts of the item
     * @throws SException
     *           If the processor could not load the item
     */
    public abstract void loadItemOntoMemory( int address, int item, int nItemParts ) throws SException;

    @Override
    protected ConfGuiModuleProcessor getNewConfigGui() {
        return new ConfGuiModuleProcessor( this );
    }

    @Override
    public ConfGuiModuleProcessor getConfigGui() {
        return (ConfGuiModuleProcessor) super.getConfigGui();
    }

    @Override
    public SimGuiModuleProcessor getSimGui() {
        return (SimGuiModuleProcessor) super.getSimGui();
    }

    public ProgramTableModel getProgramTableModel() {
        if ( programTableModel == null ) programTableModel = new ProgramTableModel();
        return programTableModel;
    }

    public SymbolTableModel getSymbolModel() {
        if ( symbolModel == null ) symbolModel = new SymbolTableModel();
        return symbolModel;
    }

    /**
     * Get the default control mode for processors. Even when the processor can be
     * slaved to some external signal, it is a common use to use it as a master of
     * the simulation
     */
    @Override
    public boolean getDefaultSimulationMaster() {
        return true;
    }

    public int getNTabSpaces() {
        return nTabSpaces;
    }

    public int getDefaultNTabSpaces() {
        return DEFAULT_TAB_SPACES;
    }

    /**
     * Modify the numbers of tab spaces used when generating a formatted listing
     * of the loaded program
     * 
     * @param nSpaces
     *          New number of tab spaces
     */
    public void setNTabSpaces( int nSpaces ) {
        nTabSpaces = nSpaces;
    }

    public String getTextEncoding() {
        return textEncoding;
    }

    public String getDefaultTextEncoding() {
        return DEFAULT_TEXT_ENCODING;
    }

    /**
     * Modify the text encoding from the source file
     * 
     * @param encoding
     *          New text encoding format
     */
    public void setTextEncoding( String encoding ) {
        textEncoding = ( encoding == null ? DEFAULT_TEXT_ENCODING : encoding );
    }

    /*
     * Methods overridden because we need some special processing on the
     * ModuleProcessor class when starting and stopping the simulation
     */

    @Override
    public void restartElement( boolean startWhenPrepared ) {
        // The simulation must be running; if not, show an error and do not restart
        if ( !applicationController.isSimulationRunning() ) {
            AbstractGui.showErrorMessage( "Simulation must be running before loading or running a program!", "Simulation is not running" );
            return;
        }

        super.restartElement( startWhenPrepared );
    }

    @Override
    public void simulationHasStarted() {
        super.simulationHasStarted();
        updateSimGuiLoadedProgramValid( isLoadedProgramValid() );

        // Register to be notified of polling occurrences
        applicationController.registerPollingOccurrenceListener( this );
    }

    @Override
    public void simulationHasStopped() {
        super.simulationHasStopped();
        updateSimGuiLoadedProgramValid( isLoadedProgramValid() );
    }

    /*
     * Methods related with the architecture
     */

    /** Returns the name of the architecture. */
    public abstract String getArchitectureName();

    /**
     * @return the number of parts into which the words are decomposed
     */
    public abstract int getNWordParts();

    /**
     * @return the number of address bits
     */
    public abstract int getAddressNBits();

    public abstract int getNumberOfAddressesOfInstruction( int baseAddress );

    public abstract int getExecutingInstructionAddress();

    /**
     * @return the address of the next instruction to be executed by this CPU.
     */
    public int getAddressOfInstructionToExecuteNext() {
        return registerPC;
    }

    /**
     * Return the string representation of the given binary address
     * 
     * @param address
     *          Binary address
     * @return The string representation of the given address
     */
    public String getAddressHexString( int address ) {
        return AbstractGui.toHexString( address, getAddressNBits(), false );
    }

    public abstract ICompiler getCompiler( String filePathName );

    public int getProgramCounter() {
        return registerPC;
    }

    public void setProgramCounter( int value ) {
        // The PC wraps to the address width. With 16 address bits, 0x1FFFF becomes 0xFFFF.
        registerPC = value & maximumAddressValue;
    }

    public void setStackProtection( boolean on ) {
        stackProtectionOn = on;
    }

    public boolean isFirstSourceLineAddress( int address ) {
        return address >= 0 && address < addressControlArray.length
            && ( addressControlArray[ address ] & SOURCE_BLOCK_START ) == SOURCE_BLOCK_START;
    }

    public boolean isBreakpointDefined( int address ) {
        return address >= 0 && address < addressControlArray.length && ( addressControlArray[ address ] & BREAKPOINT_DEFINED ) != 0;
    }

    public boolean isBreakpointEnabled( int address ) {
        return address >= 0 && address < addressControlArray.length && ( addressControlArray[ address ] & BREAKPOINT_ENABLED ) != 0;
    }

    public boolean isBreakpointCode( int address ) {
        return address >= 0 && address < addressControlArray.length && ( addressControlArray[ address ] & BREAKPOINT_CODE ) != 0;
    }

    public boolean isBreakpointDataRead( int address ) {
        return address >= 0 && address < addressControlArray.length && ( addressControlArray[ address ] & BREAKPOINT_DATA_READ ) != 0;
    }

    public boolean isBreakpointDataReadOnly( int address ) {
        return address >= 0 && address < addressControlArray.length && ( addressControlArray[ address ] & BREAKPOINT_DATA_READ_WRITE ) == BREAKPOINT_DATA_READ;
    }

    public boolean isBreakpointDataWrite( int address ) {
        return address >= 0 && address < addressControlArray.length && ( addressControlArray[ address ] & BREAKPOINT_DATA_WRITE ) != 0;
    }

    public boolean isBreakpointDataWriteOnly( int address ) {
        return address >= 0 && address < addressControlArray.length && ( addressControlArray[ address ] & BREAKPOINT_DATA_READ_WRITE ) == BREAKPOINT_DATA_WRITE;
    }

    public boolean isBreakpointDataReadWrite( int address ) {
        return address >= 0 && address < addressControlArray.length && ( addressControlArray[ address ] & BREAKPOINT_DATA_READ_WRITE ) == BREAKPOINT_DATA_READ_WRITE;
    }

    public void setBreakpoint( int address, int breakpointFlags ) {
        if ( address >= 0 && address < addressControlArray.length ) {
            // Any earlier breakpoint kind is cleared first, so the new flags replace it instead of
            // being added to it. The new breakpoint is always enabled.
            addressControlArray[ address ] &= ~BREAKPOINT_BITS;
            addressControlArray[ address ] |= BREAKPOINT_ENABLED | breakpointFlags;
        }
    }

    /**
     * A defined but disabled breakpoint is only enabled again. Otherwise a code toggle switches a
     * code breakpoint on or off. A data toggle steps through read+write, then read only, then
     * write only, then none.
     */
    public void toggleBreakpoint( int address, boolean code ) {
        if ( address >= 0 && address < addressControlArray.length ) {
            if ( !isBreakpointEnabled( address ) && isBreakpointDefined( address ) ) {
                enableBreakpoint( address );
            } else if ( code ) {
                if ( !isBreakpointCode( address ) ) {
                    setBreakpoint( address, BREAKPOINT_CODE );
                } else if ( isBreakpointCode( address ) ) {
                    deleteBreakpoint( address );
                }
            } else {
                // Step for data breakpoints: none gives read+write, read+write gives read, read
                // gives write, write gives none.
                if ( ( addressControlArray[ address ] & BREAKPOINT_DATA_READ_WRITE ) == 0 ) {
                    setBreakpoint( address, BREAKPOINT_DATA_READ_WRITE );
                } else if ( ( addressControlArray[ address ] & BREAKPOINT_DATA_READ_WRITE ) == BREAKPOINT_DATA_READ_WRITE ) {
                    setBreakpoint( address, BREAKPOINT_DATA_READ );
                } else if ( isBreakpointDataRead( address ) ) {
                    setBreakpoint( address, BREAKPOINT_DATA_WRITE );
                } else if ( isBreakpointDataWrite( address ) ) {
                    deleteBreakpoint( address );
                }
            }
        }
    }

    public void enableBreakpoint( int address ) {
        if ( address >= 0 && address < addressControlArray.length ) {
            addressControlArray[ address ] |= BREAKPOINT_ENABLED;
        }
    }

    public void disableBreakpoint( int address ) {
        if ( address >= 0 && address < addressControlArray.length ) {
            addressControlArray[ address ] &= ~BREAKPOINT_ENABLED;
        }
    }

    public void deleteBreakpoint( int address ) {
        if ( address >= 0 && address < addressControlArray.length ) {
            addressControlArray[ address ] &= ~BREAKPOINT_BITS;
        }
    }

    public void deleteAllBreakpoints() {
        pausedCodeAddress = -1;
        pausedDataAddress = -1;
        pausedByBreakpoint = false;
        pausedByProcessorException = false;
        if ( addressControlArray != null ) {
            for ( int i = 0; i < addressControlArray.length; i++ ) {
                deleteBreakpoint( i );
            }
        }
    }

    public boolean areThereAnyBreakpoints() {
        if ( addressControlArray != null ) {
            for ( int i = 0; i < addressControlArray.length; i++ ) {
                if ( isBreakpointDefined( i ) ) return true;
            }
        }
        return false;
    }

    public boolean wasPausedByProcessorException() {
        return pausedByProcessorException;
    }
    
    public boolean wasPausedByBreakpoint() {
        return pausedByBreakpoint;
    }
    
    public int getPausedCodeAddress() {
        return pausedCodeAddress;
    }

    public int getPausedDataAddress() {
        return pausedDataAddress;
    }

    public String getCurrentProgramFileDirectory() {
        String currentProgramFilePathName = getCurrentProgramFilePathName();
        if ( currentProgramFilePathName != null ) {
            File currentProgramFile = new File( currentProgramFilePathName );
            if ( currentProgramFile.isDirectory() ) {
                return currentProgramFilePathName;
            } else if ( currentProgramFile.isFile() ) {
                return Paths.get( currentProgramFilePathName ).getParent().toString();
            }
        }
        return applicationController.getApplicationGui().getCircuitFileDirectory();
    }

    public String getProgramFilePathName() {
        // Get the path name of the last loaded program
        return programFilePathName;
    }

    public String getCurrentProgramFilePathName() {
        if ( getTrueSimGui() != null ) return getSimGui().getCurrentProgramFilePathName();
        else return programFilePathName;
    }

    public void setCurrentProgramFilePathName( String newProgramFilePathName ) {
        if ( getTrueSimGui() != null ) getSimGui().updateGuiLoadedProgramPathName( newProgramFilePathName );
        else programFilePathName = newProgramFilePathName;
    }

    public void setProgramFilePathName( String newProgramFilePathName ) {
        setCurrentProgramFilePathName( newProgramFilePathName );
        programFilePathName = newProgramFilePathName;
    }

    // Update the GUI component that shows the name of the current loaded program.
    public void updateSimGuiLoadedProgramValid( boolean programValid ) {
        if ( getTrueSimGui() != null ) getSimGui().updateProgramFilePathLabel( programValid );
    }

    public void setLoadedProgramValid( boolean programValid ) {
        loadedProgramValid = programValid;
        setSimulationStatus( programValid ? SimulationStatusInformation.SimulationStatus.READY : SimulationStatusInformation.SimulationStatus.NOT_READY );
        
        updateSimGuiLoadedProgramValid( programValid );
        // If we are invalidating, remove all breakpoints
        if ( !programValid ) {
            deleteAllBreakpoints();
            if ( programTableModel != null ) programTableModel.reset();
            if ( symbolModel != null ) symbolModel.reset();
        }

        // If we have a True Gui, we also have to set the values of the controls
        if ( getTrueSimGui() != null ) {
            SimGuiModuleProcessor simGui = getSimGui();
            simGui.setProgramInfoComponentsVisible( programValid );
            if ( programTableModel != null ) simGui.updateTextEncodingComponents( programTableModel.getCompiledProgram() );
            simGui.updateProgramTable( programTableModel );
            simGui.updateSymbolTable( symbolModel );
            simGui.getSimulationToolBar().checkEnableBreakpointComponents();
        }
    }

    public boolean isLoadedProgramValid() {
        // We require a program memory module to be connected to this processor
        // in order for it to be valid
        return loadedProgramValid && programTableModel != null && programTableModel.getCompiledProgram() != null && isProgramMemoryValid();
    }

    public abstract ModuleAbstractMemory getProgramMemoryModule();

    public boolean isProgramMemoryValid() {
        // Subclasses return null if there is no valid program memory
        return getProgramMemoryModule() != null;
    }

    public void showLoadingBanner() {
        if ( getTrueSimGui() != null ) getSimGui().showLoadingBanner();
    }

    public void hideLoadingBanner() {
        if ( getTrueSimGui() != null ) getSimGui().hideLoadingBanner();
    }

    public FileNameExtensionFilter getSourceFileNameExtensionFilter() {
        return new FileNameExtensionFilter( "Assembly files", "asm" );
    }

    public CompiledProgram compile( final String fileNamePathName, final InputStream inputStream ) {
        // Compile the source program --- Must be done BEFORE loading it
        try {
            CompiledProgram result = new CompiledProgram( fileNamePathName, this );
            if ( result.getSourceTextEncoding() == null ) {
                AbstractGui.showErrorMessage( "No suitable text encoding could be found to read the source program file!", "Compilation Error" );
                return null;
            }
            ICompiler compiler = getCompiler( fileNamePathName );
            if ( compiler == null ) return null;
            result.setSourceLanguage( compiler.getCompilerLanguage() );
            return compiler.parsingFile( fileNamePathName, inputStream, this, result );
        } catch ( IOException e ) {
            AbstractGui.showErrorMessage( e.getMessage(), "IOException" );
            return null;
        } catch ( Exception e ) {
            e.printStackTrace();
            AbstractGui.showErrorMessage( e.getMessage(), "Exception when compiling a source program" );
            return null;
        }
    }

    public void loadProgram( String filePathName, boolean startWhenPrepared ) {
        setSimulationStatus( SimulationStatusInformation.SimulationStatus.NOT_READY );

        // Valid filePathName only if we have a processor to load the program on
        if ( filePathName == null || filePathName.isEmpty() || !isProgramMemoryValid() ) {
            setLoadedProgramValid( false );

        } else {
            // The pathName is valid and there is a processor that needs to be loaded
            File file = new File( filePathName );
            if ( file.exists() ) {
                showLoadingBanner();
                // A .cod file, in any letter case, is loaded as an already compiled program. Any
                // other extension is compiled first. Both are sent as requests and run later.
                if ( filePathName.toLowerCase().endsWith( ".cod" ) ) {
                    // The file is a compiled file, not a source program. Load it
                    // directly
                    sendRequest( new LoadBinaryOperationEvent( this, file, startWhenPrepared ) );
                } else {
                    // Let's compile and store the source file
                    sendRequest( new CompileAndLoadProgramOperationEvent( this, file, startWhenPrepared ) );
                }

            } else {
                AbstractGui.showErrorMessage( "The file \"" + filePathName + "\" does not exist.", "File system error" );
                setLoadedProgramValid( false );
            }
        }
    }

    public void reloadProgram( boolean startWhenPrepared ) {
        String pathName = getCurrentProgramFilePathName();
        // Falls back to the stored path when the GUI path is empty or no longer exists. An empty
        // stored path then leads to an invalid program.
        if ( pathName.isEmpty() || !Files.exists( Paths.get( pathName ) ) ) pathName = getProgramFilePathName();
        loadProgram( pathName, startWhenPrepared );
    }

    public void loadBinaryCodeFile( File compiledFile ) {
        SJsonParser jParser = null;
        try {
            // The program is invalid until loading succeeds, so a failed load leaves no stale
            // program behind.
            setLoadedProgramValid( false );
            jParser = new SJsonParser( compiledFile );
            CompiledProgram compiledProgram = new CompiledProgram( this, jParser );
            boolean loadOK = loadCompiledProgram( compiledProgram );
            if ( loadOK ) {
                setCurrentProgramFilePathName( compiledFile.getAbsolutePath() );
            } else {
                hideLoadingBanner();
                finishRequestBeingExecuted( false );
            }

        } catch ( SJsonParserException exception ) {
            hideLoadingBanner();
            AbstractGui.showErrorMessage( exception.getMessage(), "Parser error while loading a compiled program file" );
            finishRequestBeingExecuted( false );

        } catch ( IOException exception ) {
            hideLoadingBanner();
            AbstractGui.showErrorMessage( exception.getMessage(), "File system error while loading a compiled program file" );
            finishRequestBeingExecuted( false );

        } finally {
            try {
                if ( jParser != null ) jParser.close();
            } catch ( IOException exception ) {
                hideLoadingBanner();
                AbstractGui.showErrorMessage( exception.getMessage(), "Cannot close the parser after loading a compiled program file" );
            }
        }
    }

    public void compileAndLoadProgramFile( File sourceFile ) {
        try {
            setLoadedProgramValid( false );
            FileInputStream sourceProgram = new FileInputStream( sourceFile );
            CompiledProgram compiledProgram = compile( sourceFile.toString(), sourceProgram );

            // The stream is closed only after compile returns normally. When compile or close
            // throws IOException, the stream is left open.
            sourceProgram.close();
            if ( compiledProgram == null ) {
                hideLoadingBanner();
                finishRequestBeingExecuted( false );
                return;
            }

            boolean loadOK = loadCompiledProgram( compiledProgram );
            if ( loadOK ) {
                setCurrentProgramFilePathName( sourceFile.getAbsolutePath() );
            } else {
                hideLoadingBanner();
                finishRequestBeingExecuted( false );
            }

        } catch ( IOException exception ) {
            hideLoadingBanner();
            AbstractGui.showErrorMessage( exception.getMessage(), "File system error while loading a source program file" );
            finishRequestBeingExecuted( false );
        }
    }

    public CompiledProgram compileProgramFile( File sourceFile ) {
        try {
            FileInputStream sourceProgram = new FileInputStream( sourceFile );
            CompiledProgram compiledProgram = compile( sourceFile.toString(), sourceProgram );

            sourceProgram.close();
            return compiledProgram;

        } catch ( IOException exception ) {
            AbstractGui.showErrorMessage( exception.getMessage(), "File system error while compiling a source program file" );
            return null;
        }
    }

    protected boolean loadCompiledProgram( CompiledProgram compiledProgram ) {
        setStackProtection( false );
        // Wait registrations belong to the program. They are cleared before the new program is
        // loaded, and new ones are added while it loads.
        waitAddressesList.clear();
        waitStatesList.clear();

        // Load the compiled program into the table models
        getSymbolModel().setCompiledProgram( compiledProgram );
        getProgramTableModel().setCompiledProgram( compiledProgram );
        // This expects a SimGui to exist and throws NullPointerException without one.
        getSimGui().getProgramTable().refreshCurrentProgramView();

        // Load the instruction blocks array
        programBlocksArray = compiledProgram.getProgramBlocksArray();
        if ( programBlocksArray == null ) return false; // Compilation error

        // Verify if we have an instruction assigned to address 0000H
        if ( !programBlocksArray[ 0 ].isBootBlock( 0 ) ) {
            AbstractGui.showErrorMessage( "The processor starts its execution at address 0000H, but there is no instruction at that address.", "Invalid program" );
        }

        // Create and clear the address control array
        addressControlArray = new int[ compiledProgram.getLastProgramAddress() + 1 ];
        for ( int i = 0; i < addressControlArray.length; i++ ) addressControlArray[ i ] = 0;

        // Init the loadItem iterator
        programBlocksArray[ 0 ].initLoadItemIterator();

        return true;
    }

    /**
     * Returns the program block with the given index in the compiled program for
     * this processor.
     * 
     * @param blockIndex
     *          Index of the block in the program
     * @return the program block with the given index in the compiled program for this processor
     */
    public ProgramBlock getProgramBlock( int blockIndex ) {
        return programBlocksArray[ blockIndex ];
    }

    /**
     * Get the number of program blocks in the compiled program.
     * 
     * @return the number of program blocks in the compiled program
     */
    public int getNProgramBlocks() {
        return programBlocksArray.length;
    }

    /**
     * Creates a new program block associated with the compiled program.
     * <p>
     * This method is defined in order for the compiler to use the ProgramBlock concrete subclass appropriate
     * to the processor
     */
    public abstract ProgramBlock createProgramBlock( CompiledProgram ir, int blockIndex );

    /**
     * Loads and returns a new program block from the given compiled program
     * parser.
     * <p>
     * This method is defined in order for the compiler to use the ProgramBlock concrete subclass appropriate
     * to the processor
     */
    public abstract ProgramBlock loadProgramBlock( CompiledProgram compiledProgram, SJsonParser parser ) throws IOException, SJsonParserException;

    /*
     * Disassembler methods: the mnemonic and the operands text are obtained separately
     */
    public abstract String getDisassembledMnemonic( ProgramBlock pBlock, int allCommandsIndex );

    public abstract String getDisassembledOperands( ProgramBlock pBlock, int allCommandsIndex );

    /*
     * Wait addresses registration and execution error handling
     */

    public void addWaitAddress( int waitAddress ) {
        waitAddressesList.add( waitAddress );
        waitStatesList.add( WaitStates.WAIT_OFF );
    }

    public void handleInstructionExecutionError( String errorDescription ) {
        if ( getTrueSimGui() != null ) getSimGui().stopAutoStepTimer();

        String message = "ERROR in module " + getName() + " at address " + getAddressHexString( getExecutingInstructionAddress() ) + ":\n" + errorDescription;
        String complement = "\nThe processor will now be stopped at the instruction that has just been executed and caused this situation.";
        AbstractGui.showErrorMessage( message + complement, "Execution error" );
        pausedDataAddress = -1;
        // Execution stops at the instruction that failed, and the PC is moved back to it so the
        // program can be looked at again from there.
        pausedCodeAddress = getExecutingInstructionAddress();
        registerPC = pausedCodeAddress;
        pausedByBreakpoint = false;
        pausedByProcessorException = true;
        executeProgram = false;
        setSimulationStatus( SimulationStatusInformation.SimulationStatus.STOPPED );

        // If we are a master, we stop all modules
        if ( isCurrentSimulationMaster() ) applicationController.stopModulesWithToolBar( this );
    }

    /* ***************** Reset switch ********************** */

    // Determine whether reset input is in active state
    public boolean isResetActive() {
        return resetPin.getPinValue() == 0;
    }

    /* *************** Processor state lock ******************** */

    public Object getProcessorStateLock() {
        return processorStateLock;
    }

    /* *************** GUI refresh management methods ******************** */

    /**
     * Checks if GUI Refresh is enabled and the processor is executing
     * @return
     *					true if GUI refresh is enabled and the processor is executing, false otherwise
     */
    public boolean isGuiRefreshActive() {
        return guiRefreshEnabled && isExecuting();
    }

    public void setGuiRefreshEnabled( boolean enabled ) {
        guiRefreshEnabled = enabled;
        duringGuiRefreshGuardTime = false;
        guiRefreshRequested = false;
    }

    protected void requestGuiRefresh() {
        if ( isGuiRefreshActive() && isSimGuiVisible() ) {
            if ( isClockExternal() ) {
                SwingUtilities.invokeLater( () -> getSimGui().refreshGuiComponents( false ) );
            } else {
                // With the internal clock, one refresh is done at once and the others within the
                // guard time are grouped into one later refresh. With an external clock, every
                // request is sent straight to the Swing thread.
                if ( !duringGuiRefreshGuardTime ) retriggerableDelayedRefreshGui();
                else guiRefreshRequested = true;
            }
        }
    }

    public void retriggerableDelayedRefreshGui() {
        // Refreshes right away, then opens a 1000 ms guard window. A request made inside the
        // window sets guiRefreshRequested, and when the window ends this method runs again and
        // opens a new window.
        duringGuiRefreshGuardTime = true;
        SwingUtilities.invokeLater( () -> getSimGui().refreshGuiComponents( false ) );
        if ( guiRefreshTimer == null ) guiRefreshTimer = new Timer( "guiRefreshTimer", true );
        guiRefreshTimer.schedule( new TimerTask() {
            @Override
            public void run() {
                // Delay is over
                if ( guiRefreshRequested && isGuiRefreshActive() && isSimGuiVisible() ) retriggerableDelayedRefreshGui();
                else duringGuiRefreshGuardTime = false;
                guiRefreshRequested = false;
            }
        }, GUI_REFRESH_GUARD_TIME );
    }

    public void cancelGuiRefreshRequest() {
        duringGuiRefreshGuardTime = false;
        guiRefreshRequested = false;
        if ( guiRefreshTimer != null ) {
            // A cancelled java.util.Timer cannot take new tasks, so the reference is cleared and
            // the next refresh creates a new timer.
            guiRefreshTimer.cancel();
            guiRefreshTimer = null;
        }
    }

    /* *************** Stopping methods ******************** */

    // Stop the processor execution when a pause, suspend or stop is requested
    @Override
    public void beginPauseRequest( PauseOperationEvent request ) {
        // If we were auto-stepping, stop the timer
        if ( getTrueSimGui() != null ) getSimGui().stopAutoStepTimer();

        // A sleeping processor is woken first so its clock runs and the pause can finish.
        wakeup(); // To finish pending request
        // While a program is running, clearing executeProgram lets the running loop end the
        // request. When nothing is running, the parent handles the request at once.
        if ( executeProgram ) {
            executeProgram = false;
        } else {
            super.beginPauseRequest( request );
        }
    }

    @Override
    public void whenPauseRequestFinishes( PauseOperationEvent request, boolean success ) {
        super.whenPauseRequestFinishes( request, success );
    }

    @Override
    public void beginSuspendRequest( SuspendOperationEvent request ) {
        // If we were auto-stepping, stop the timer
        if ( getTrueSimGui() != null ) getSimGui().stopAutoStepTimer();

        wakeup(); // To finish pending request
        if ( executeProgram ) {
        executeProgram = false;
        } else {
            super.beginSuspendRequest( request );
        }
    }

    @Override
    public void whenSuspendRequestFinishes( SuspendOperationEvent request, boolean success ) {
        super.whenSuspendRequestFinishes( request, success );
    }

    @Override
    public void beginStopRequest( StopOperationEvent request ) {
        // If we were auto-stepping, stop the timer
        if ( getTrueSimGui() != null ) getSimGui().stopAutoStepTimer();

        wakeup(); // To finish pending request
        if ( executeProgram ) {
            executeProgram = false;
            // With an external clock, nothing here would finish the request later, so it is
            // finished at once.
            if ( isCurrentClockExternal() ) {
                // With an external clock, the request finishes right away
                finishRequestBeingExecuted( true );
            }
        } else {
            super.beginStopRequest( request );
        }
    }

    @Override
    public void whenStopRequestFinishes( StopOperationEvent request, boolean success ) {
        super.whenStopRequestFinishes( request, success );
    }

    /* *************** NOTIFY and WAIT synchronization methods ******************** */

    public WaitStates getWaitState( int waitAddress ) {
        // Gives null for an address that was never registered as a wait.
        int index = waitAddressesList.indexOf( waitAddress );
        return ( index < 0 ? null : waitStatesList.get( index ) );
    }

    public void setWaitState( int waitAddress, WaitStates newState ) {
        int index = waitAddressesList.indexOf( waitAddress );
        if ( index >= 0 ) waitStatesList.set( index, newState );
    }

    public void setAllWaitStatesNotified() {
        for ( int i = 0; i < waitAddressesList.size(); i++ ) waitStatesList.set( i, WaitStates.WAIT_NOTIFIED );
    }

    @Override
    public void pollingOccurrenceHasHappened() {
        // Sets all wait states to notified and wake up to process the notify
        synchronized ( wakeupLock ) {
            setAllWaitStatesNotified();
            wakeup();
        }
    }

    public void wakeup() {
        if ( sleeping ) {
            sleeping = false;
            startClock();
            setSimulationStatus( SimulationStatusInformation.SimulationStatus.RUNNING );
            requestGuiRefresh();
        }
    }

    public void sleep() {
        if ( !sleeping ) {
            sleeping = true;
            stopClock();
            setSimulationStatus( SimulationStatusInformation.SimulationStatus.WAITING );
            requestGuiRefresh();
        }
    }

    public boolean fellAsleep() {
        // A processor only sleeps at a registered wait address while it is running on its internal
        // clock. The bound check guards the PC against the array size.
        if ( executeProgram
            && registerPC < addressControlArray.length
            && ( addressControlArray[ registerPC ] & WAIT_ENABLED ) == WAIT_ENABLED
            && isRunning()
            && !isClockExternal() ) {

            WaitStates waitState = getWaitState( registerPC );
            if ( waitState != null ) {
                // A wait already notified, or a controller that does not allow sleeping, clears
                // the state and goes past the wait without sleeping.
                if ( waitState == WaitStates.WAIT_NOTIFIED || !applicationController.maySleep() ) {
                    // Already notified, or not allowed to sleep: go on past the WAIT
                    setWaitState( registerPC, WaitStates.WAIT_OFF );
                } else {
                    // Is waiting for a NOTIFY, so we sleep
                    if ( waitState == WaitStates.WAIT_OFF ) setWaitState( registerPC, WaitStates.WAIT_SLEEPING );
                    sleep();
                    return true;
                }
            }
        }
        return false;
    }

    public boolean waitingAtSourceLineNumber( int sourceLineNumber, ProgramCommandTypes commandType ) {
        return sleeping
            && commandType == ProgramCommandTypes.WAIT_COMMAND
            && programTableModel != null
            && programTableModel.getWaitSourceLineNumber( getProgramCounter() ) == sourceLineNumber;
    }

    public boolean waitingAtAddress( int waitingAddress, ProgramCommandTypes commandType ) {
        return sleeping
            && commandType == ProgramCommandTypes.WAIT_COMMAND
            && getProgramCounter() == waitingAddress;
    }

    /* ******************* Simulation related methods *********************** */

    public boolean hasJustArrivedToYieldOrWait() {
        return hasJustArrivedToYieldOrWaitAtAddress( registerPC );
    }

    public boolean hasJustArrivedToYieldOrWaitAtAddress( int address ) {
        // Does not check the bound. The address must lie within addressControlArray.
        return ( addressControlArray[ address ] & YIELD_WAIT_ENABLED ) != 0;
    }

    @Override
    public void clockHasChanged( int newClockValue ) throws SException {
        if ( halted ) stopClock();
    }

    @Override
    public synchronized void update() throws SException {
        // The RESET input is active low. The enter and leave actions below run only once, on each
        // change of resetMode.
        if ( isExecuting() && resetPin.getPinValue() == 0 ) {
            if ( !resetMode ) {
                // We just entered reset mode, so we stop the clock and invalidate the loaded program
                resetMode = true;
                stopClock();
                // Events already queued for this module are dropped so nothing runs while in
                // reset.
                applicationController.removeEvents( this );
                setLoadedProgramValid( false );
                resetElement();
                prepareCPUForSimulation();

                // Stop all modules if we are a simulation master
                if ( isCurrentSimulationMaster() ) applicationController.stopModulesWithToolBar( this );
            }

        } else {
            // Leaving reset reloads and restarts the program at once.
            if ( resetMode ) {
                resetMode = false;
                restartElement( true );

                // Start all modules if we are a simulation master
                if ( isCurrentSimulationMaster() ) applicationController.startModulesWithToolBar( this );
            }
        }
    }

    /**
     * The TableModel for the program listing, with four possible views:
     * <ul>
     * <li>
     * SOURCE_ONLY_VIEW: line, address, breakpoint and source columns. Each row maps to a source line.
     * <li>
     * SOURCE_WITH_CODE_VIEW: line, address, breakpoint, label, mnemonic and operands columns, with the source
     * lines followed by the code generated for them.
     * <li>
     * CODE_WITH_SOURCE_VIEW: same columns as the previous view, with the code rows preceded by their source lines.
     * <li>
     * CODE_ONLY_VIEW: address, breakpoint, label, mnemonic and operands columns, one row per command.
     * </ul>
     * The views other than the source only one use a mapping array from rows to command indexes
     * (negative values are source line numbers) and a hash map from addresses to rows.
     */
    public static class ProgramTableModel extends AbstractTableModel {

        /**
         * Different views of the program memory
         */
        public static enum ProgramViews {
            SOURCE_ONLY_VIEW( "Source only" ),
            SOURCE_WITH_CODE_VIEW( "Source with code" ),
            CODE_WITH_SOURCE_VIEW( "Code with source" ),
            CODE_ONLY_VIEW( "Code only" );

            private String programViewName;

            private ProgramViews( String name ) {
                programViewName = name;
            }

            public String getProgramViewName() {
                return programViewName;
            }

            @Override
            public String toString() {
                return programViewName;
            }
        }

        protected static final String SOURCE_ONLY_VIEW_NAME = "Source only";
        protected static final String SOURCE_WITH_CODE_VIEW_NAME = "Source with code";
        protected static final String CODE_ONLY_VIEW_NAME = "Code only";
        protected static final String CODE_WITH_SOURCE_VIEW_NAME = "Code with source";

        protected static final int N_COLUMNS_SO_VIEW = 4;
        public static final int SO_LINE_COLUMN_INDEX = 0;
        public static final int SO_ADDRESS_COLUMN_INDEX = 1;
        public static final int SO_BREAKPOINT_COLUMN_INDEX = 2;
        public static final int SO_SOURCE_COLUMN_INDEX = 3;

        protected static final int N_COLUMNS_SC_VIEWS = 6;
        public static final int SC_LINE_COLUMN_INDEX = 0;
        public static final int SC_ADDRESS_COLUMN_INDEX = 1;
        public static final int SC_BREAKPOINT_COLUMN_INDEX = 2;
        public static final int SC_LABEL_COLUMN_INDEX = 3;
        public static final int SC_MNEMONIC_COLUMN_INDEX = 4;
        public static final int SC_OPERANDS_COLUMN_INDEX = 5;

        protected static final int N_COLUMNS_CO_VIEW = 5;
        public static final int CO_ADDRESS_COLUMN_INDEX = 0;
        public static final int CO_BREAKPOINT_COLUMN_INDEX = 1;
        public static final int CO_LABEL_COLUMN_INDEX = 2;
        public static final int CO_MNEMONIC_COLUMN_INDEX = 3;
        public static final int CO_OPERANDS_COLUMN_INDEX = 4;

        protected static final String LINE_COLUMN_NAME = "Line";
        protected static final String ADDRESS_COLUMN_NAME = "Addr";
        protected static final String LABEL_COLUMN_NAME = " Label";
        protected static final String MNEMONIC_COLUMN_NAME = " Mnemonic";
        protected static final String OPERANDS_COLUMN_NAME = " Operands";
        protected static final String SOURCE_COLUMN_NAME = " Source";

        protected ProgramViews currentProgramView;
        protected CompiledProgram compiledProgram;

        // Loaded program commands info, for any view
        protected int nAllCommands;
        protected ProgramBlock[] allCommandContainerBlocksArray;
        protected int[] allCommandIndexInBlockArray;

        // Mappings from source line number to commands
        protected int nSourceLines;
        protected int[] sourceLineToFirstAllCommandIndexArray;

        // Mappings from view row to command index or line number
        protected int[] sourceWithCodeRowMappingArray; // Negative for source lines, others are commands index
        protected int[] codeWithSourceRowMappingArray; // Negative for source lines, others are commands index
        protected int[] codeOnlyRowMappingArray; // Commands index

        // Mappings for Code with Source view header lines
        protected int nCLines;
        protected List<Integer> endLinesList;
        protected int lastEndLineWithGeneratedCode;

        // Mappings from address by view to view row number (it is a hash table
        // because addresses can be arbitrary)
        protected HashMap<Integer, Integer> addressToRowSOViewHashMap;
        protected HashMap<Integer, Integer> addressToRowSCViewHashMap;
        protected HashMap<Integer, Integer> addressToRowCSViewHashMap;
        protected HashMap<Integer, Integer> addressToRowCOViewHashMap;

        // Maps for wait and yield addresses to their source line number
        protected HashMap<Integer, Integer> waitAddressToSourceLineHashMap;
        protected HashMap<Integer, Integer> yieldAddressToSourceLineHashMap;

        public ProgramTableModel() {
            initializeVariables();
        }

        public void reset() {
            initializeVariables();
            fireTableDataChanged();
        }

        private void initializeVariables() {
            currentProgramView = ProgramViews.SOURCE_ONLY_VIEW;
            compiledProgram = null;
            nAllCommands = 0;
            allCommandContainerBlocksArray = null;
            allCommandIndexInBlockArray = null;
            nCLines = 0;
            endLinesList = null;
            nSourceLines = 0;
            sourceLineToFirstAllCommandIndexArray = null;
            sourceWithCodeRowMappingArray = null;
            codeWithSourceRowMappingArray = null;
            codeOnlyRowMappingArray = null;
            addressToRowSOViewHashMap = null;
            addressToRowSCViewHashMap = null;
            addressToRowCSViewHashMap = null;
            addressToRowCOViewHashMap = null;
            waitAddressToSourceLineHashMap = null;
            yieldAddressToSourceLineHashMap = null;
        }

        @Override
        public Object getValueAt( int rowIndex, int columnIndex ) {
            // Not used
            return null;
        }

        @Override
        public String getColumnName( int column ) {
            switch ( currentProgramView ) {
            case SOURCE_ONLY_VIEW:
                switch ( column ) {
                    case SO_LINE_COLUMN_INDEX:
                        return LINE_COLUMN_NAME;
                    case SO_ADDRESS_COLUMN_INDEX:
                        return ADDRESS_COLUMN_NAME;
                    case SO_BREAKPOINT_COLUMN_INDEX:
                        return "";
                    case SO_SOURCE_COLUMN_INDEX:
                        return SOURCE_COLUMN_NAME;
                }
                break;

            case SOURCE_WITH_CODE_VIEW:
            case CODE_WITH_SOURCE_VIEW:
                switch ( column ) {
                    case SC_LINE_COLUMN_INDEX:
                        return LINE_COLUMN_NAME;
                    case SC_ADDRESS_COLUMN_INDEX:
                        return ADDRESS_COLUMN_NAME;
                    case SC_BREAKPOINT_COLUMN_INDEX:
                        return "";
                    case SC_LABEL_COLUMN_INDEX:
                        return LABEL_COLUMN_NAME;
                    case SC_MNEMONIC_COLUMN_INDEX:
                        return MNEMONIC_COLUMN_NAME;
                    case SC_OPERANDS_COLUMN_INDEX:
                        return OPERANDS_COLUMN_NAME;
                }
                break;

            case CODE_ONLY_VIEW:
                switch ( column ) {
                    case CO_ADDRESS_COLUMN_INDEX:
                        return ADDRESS_COLUMN_NAME;
                    case CO_BREAKPOINT_COLUMN_INDEX:
                        return "";
                    case CO_LABEL_COLUMN_INDEX:
                        return LABEL_COLUMN_NAME;
                    case CO_MNEMONIC_COLUMN_INDEX:
                        return MNEMONIC_COLUMN_NAME;
                    case CO_OPERANDS_COLUMN_INDEX:
                        return OPERANDS_COLUMN_NAME;
                }
                break;
            }
            return null;
        }

        @Override
        public int getRowCount() {
            switch ( currentProgramView ) {
            case SOURCE_ONLY_VIEW:
                return compiledProgram == null ? 0 : compiledProgram.getNumberOfSourceLines();

            case SOURCE_WITH_CODE_VIEW:
                return sourceWithCodeRowMappingArray == null ? 0 : sourceWithCodeRowMappingArray.length;

            case CODE_WITH_SOURCE_VIEW:
                return codeWithSourceRowMappingArray == null ? 0 : codeWithSourceRowMappingArray.length;

            case CODE_ONLY_VIEW:
                return codeOnlyRowMappingArray == null ? 0 : codeOnlyRowMappingArray.length;
            }
            return 0;
        }

        @Override
        public int getColumnCount() {
            switch ( currentProgramView ) {
            case SOURCE_ONLY_VIEW:
                return N_COLUMNS_SO_VIEW;

            case SOURCE_WITH_CODE_VIEW:
            case CODE_WITH_SOURCE_VIEW:
                return N_COLUMNS_SC_VIEWS;

            case CODE_ONLY_VIEW:
                return N_COLUMNS_CO_VIEW;
            }
            return 0;
        }

        public CompiledProgram getCompiledProgram() {
            return compiledProgram;
        }

        public void setCompiledProgram( CompiledProgram compiledProgram ) {
            this.compiledProgram = compiledProgram;
            nSourceLines = ( compiledProgram == null ? 0 : compiledProgram.getNumberOfSourceLines() );
            // When there are no source lines, none of the command arrays or maps are rebuilt, and
            // the arrays from a previous program stay as they were.
            if ( nSourceLines > 0 ) {
                // Set up source to code mappings
                sourceLineToFirstAllCommandIndexArray = new int[ nSourceLines + 1 ];
                for ( int i = 0; i < sourceLineToFirstAllCommandIndexArray.length; i++ ) sourceLineToFirstAllCommandIndexArray[ i ] = -1;

                nAllCommands = ( compiledProgram == null ? 0 : compiledProgram.getNCommandsTotal() );
                nCLines = 0;
                if ( nAllCommands > 0 ) {
                    allCommandContainerBlocksArray = new ProgramBlock[ nAllCommands ];
                    allCommandIndexInBlockArray = new int[ nAllCommands ];
                    nCLines = compiledProgram.getNumberOfCLines();
                    endLinesList = new ArrayList<Integer>();
                    addressToRowSOViewHashMap = new HashMap<Integer, Integer>();
                    addressToRowSCViewHashMap = null;
                    addressToRowCSViewHashMap = null;
                    addressToRowCOViewHashMap = null;
                    waitAddressToSourceLineHashMap = new HashMap<Integer, Integer>();
                    yieldAddressToSourceLineHashMap = new HashMap<Integer, Integer>();

                    ProgramBlock[] blocksArray = compiledProgram.getProgramBlocksArray();
                    if ( blocksArray != null ) {
                        int allCommandIndex = 0;
                        lastEndLineWithGeneratedCode = 0;

                        for ( int i = 0; i < blocksArray.length; i++ ) {
                            // Get the block details to speed up access
                            ProgramBlock block = blocksArray[ i ];
                            int blockSize = block.getNCommands();
                            ProgramCommandTypes[] commandTypesArray = block.getCommandTypesArray();
                            int[] addressesArray = block.getAddressesArray();
                            int[] operandsArray = block.getOperandsArray();
                            int[] sourceLineNumbersArray = block.getSourceLineNumbersArray();

                            for ( int indexInBlock = 0; indexInBlock < blockSize; indexInBlock++ ) {
                                allCommandContainerBlocksArray[ allCommandIndex ] = block;
                                allCommandIndexInBlockArray[ allCommandIndex ] = indexInBlock;

                                // Add endLines C-lines to the list and compute
                                // highest generated code end line
                                int commandSourceLineNumber = sourceLineNumbersArray[ indexInBlock ];
                                int commandEndLine = commandSourceLineNumber;
                                int commandAddress = addressesArray[ indexInBlock ];
                                ProgramCommandTypes commandType = commandTypesArray[ indexInBlock ];
                                // A C_LINE command whose operand differs from its own source line
                                // covers several source lines. The operand is the last line
                                // covered and goes into endLinesList.
                                if ( commandType == ProgramCommandTypes.C_LINE_COMMAND &&
                                    commandSourceLineNumber != operandsArray[ indexInBlock ] ) {
                                    commandEndLine = operandsArray[ indexInBlock ];
                                    endLinesList.add( commandEndLine );
                                }
                                if ( commandEndLine > lastEndLineWithGeneratedCode ) lastEndLineWithGeneratedCode = commandEndLine;

                                // Add to sourceLineToFirstAllCommandIndexArray
                                if ( sourceLineToFirstAllCommandIndexArray[ commandSourceLineNumber ] == -1 )
                                    sourceLineToFirstAllCommandIndexArray[ commandSourceLineNumber ] = allCommandIndex;

                                // Add mappings for Source Only View
                                if ( commandType.supportsBreakpoints() ) addressToRowSOViewHashMap.put( commandAddress, commandSourceLineNumber - 1 );
                                if ( commandType == ProgramCommandTypes.WAIT_COMMAND ) {
                                    waitAddressToSourceLineHashMap.put( commandAddress, commandSourceLineNumber );
                                }
                                if ( commandType == ProgramCommandTypes.YIELD_COMMAND ) {
                                    yieldAddressToSourceLineHashMap.put( commandAddress, commandSourceLineNumber );
                                }

                                allCommandIndex++;
                            }
                        }
                        // Sorted once here, because the scan in createCodeWithSourceView stops
                        // when the values stop increasing.
                        Collections.sort( endLinesList ); // So we do not have to
                                                          // sort it again
                    }
                }
            }
            fireTableDataChanged();
        }

        public ProgramViews getCurrentProgramView() {
            return currentProgramView;
        }

        public void setCurrentProgramView( ProgramViews programView ) {
            if ( compiledProgram != null ) {
                currentProgramView = programView;
                switch ( currentProgramView ) {
                case SOURCE_ONLY_VIEW:
                    // We already have the mapping
                    break;
                case SOURCE_WITH_CODE_VIEW:
                    createSourceWithCodeView();
                    break;
                case CODE_WITH_SOURCE_VIEW:
                    createCodeWithSourceView();
                    break;
                case CODE_ONLY_VIEW:
                    createCodeOnlyView();
                    break;
                }
            }
        }

        public boolean isCurrentViewSourceOnly() {
            return currentProgramView == ProgramViews.SOURCE_ONLY_VIEW;
        }

        public void createSourceWithCodeView() {
            // C_LINE commands get no row of their own, so each source line gives one row and each
            // non C_LINE command gives one row. For example, 10 lines and 7 commands of which 2
            // are C lines give 10 + 7 - 2 = 15 rows.
            int nRowsSourceWithCodeView = nSourceLines + nAllCommands - nCLines;
            if ( sourceWithCodeRowMappingArray == null ) {
                if ( nRowsSourceWithCodeView > 0 ) {
                    sourceWithCodeRowMappingArray = new int[ nRowsSourceWithCodeView ];
                    addressToRowSCViewHashMap = new HashMap<Integer, Integer>();

                    // Build the mapping for visible lines
                    int sourceLineIndex = 0;
                    int allCommandIndex = 0;
                    int rowInSourceWithCodeView = 0;
                    do {
                        // Find the source lines covered by the C lines starting at this source line
                        int commandStartLine = sourceLineIndex;
                        if ( sourceLineIndex > 0 ) {
                            int commandEndLine = commandStartLine;
                            int sourceLineOrCommandIndex = sourceLineToFirstAllCommandIndexArray[ sourceLineIndex ];
                            if ( sourceLineOrCommandIndex >= 0 ) {
                                allCommandIndex = sourceLineOrCommandIndex;
                                // A run of consecutive C_LINE commands starting at this line moves
                                // commandStartLine and commandEndLine to the last C line in the
                                // run. All source lines up to commandEndLine are then emitted
                                // before that C line's generated code.
                                while ( allCommandIndex < nAllCommands &&
                                    allCommandContainerBlocksArray[ allCommandIndex ].getCommandTypesArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ] ==
                                        ProgramCommandTypes.C_LINE_COMMAND ) {
                                    commandStartLine = allCommandContainerBlocksArray[ allCommandIndex ].getSourceLineNumbersArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ];
                                    commandEndLine = allCommandContainerBlocksArray[ allCommandIndex ].getOperandsArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ];
                                    allCommandIndex++;
                                }
                            }
                            while ( sourceLineIndex <= commandEndLine ) {
                                // Add source line text
                                sourceWithCodeRowMappingArray[ rowInSourceWithCodeView ] = -sourceLineIndex;
                                rowInSourceWithCodeView++;
                                sourceLineIndex++;
                            }
                        }

                        // Add mapping for all commands that map into source line(s)
                        while ( allCommandIndex < nAllCommands &&
                            allCommandContainerBlocksArray[ allCommandIndex ].getSourceLineNumbersArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ] ==
                                commandStartLine &&
                            rowInSourceWithCodeView < nRowsSourceWithCodeView ) {

                            if ( allCommandContainerBlocksArray[ allCommandIndex ].getCommandTypesArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ] != ProgramCommandTypes.C_LINE_COMMAND ) {
                                sourceWithCodeRowMappingArray[ rowInSourceWithCodeView ] = allCommandIndex;
                                ProgramCommandTypes commandType = allCommandContainerBlocksArray[ allCommandIndex ].getCommandTypesArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ];
                                if ( commandType.supportsBreakpoints() ) {
                                    int commandAddress = allCommandContainerBlocksArray[ allCommandIndex ].getAddressesArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ];
                                    addressToRowSCViewHashMap.put( commandAddress, rowInSourceWithCodeView );
                                }
                                rowInSourceWithCodeView++;
                            }
                            allCommandIndex++;
                        }

                        // Line 0 has no source text row. Moving past it here makes the next pass
                        // handle line 1.
                        if ( sourceLineIndex == 0 ) sourceLineIndex++; // Line 0 holds the commands without a source line
                    } while ( sourceLineIndex <= nSourceLines && rowInSourceWithCodeView < nRowsSourceWithCodeView );

                    // Map the remaining commands that have no source line, if rows are left
                    if ( rowInSourceWithCodeView < nRowsSourceWithCodeView ) {
                        // Search backwards over the trailing commands without source line
                        allCommandIndex = nAllCommands - 1;
                        // Walks back from the last command over the trailing run that has source
                        // line 0 and is not a C line. It stops one index before that run, or at -1
                        // when every command is such a one, so the loop below may start at index
                        // -1 or at a C line.
                        while (
                            allCommandIndex >= 0 &&
                                allCommandContainerBlocksArray[ allCommandIndex ].getSourceLineNumbersArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ] == 0 &&
                                allCommandContainerBlocksArray[ allCommandIndex ].getCommandTypesArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ] !=
                                    ProgramCommandTypes.C_LINE_COMMAND ) allCommandIndex--;

                        // And map all non source from that point
                        while ( allCommandIndex < nAllCommands &&
                            allCommandContainerBlocksArray[ allCommandIndex ].getSourceLineNumbersArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ] == 0 &&
                            rowInSourceWithCodeView < nRowsSourceWithCodeView ) {

                            if ( allCommandContainerBlocksArray[ allCommandIndex ].getCommandTypesArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ] !=
                                ProgramCommandTypes.C_LINE_COMMAND ) {

                                sourceWithCodeRowMappingArray[ rowInSourceWithCodeView ] = allCommandIndex;
                                rowInSourceWithCodeView++;
                            }
                            allCommandIndex++;
                        }
                    }
                }
            }
        }

        public void createCodeWithSourceView() {
            int nRowsCodeWithSourceView = nAllCommands - nCLines + nSourceLines;
            if ( codeWithSourceRowMappingArray == null ) {
                if ( nRowsCodeWithSourceView > 0 ) {
                    codeWithSourceRowMappingArray = new int[ nRowsCodeWithSourceView ];
                    addressToRowCSViewHashMap = new HashMap<Integer, Integer>();

                    int rowInCodeWithSourceView = 0;
                    int allCommandIndex = 0;
                    int sourceLineIndex = 0;

                    // Build the mapping for visible lines
                    int commandStartLine = 0;
                    // This view is driven by commands, not by source lines. Every pass starts from
                    // the source line of the next command, so allCommandContainerBlocksArray[0]
                    // must exist. That holds because the mapping is only built when nAllCommands >
                    // 0 gives a row count above zero.
                    do {
                        // Find the source lines covered by the C lines at this command
                        commandStartLine = allCommandContainerBlocksArray[ allCommandIndex ].getSourceLineNumbersArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ];
                        sourceLineIndex = commandStartLine;
                        if ( commandStartLine > 0 ) {
                            int commandEndLine = commandStartLine;
                            while ( allCommandIndex < nAllCommands &&
                                allCommandContainerBlocksArray[ allCommandIndex ].getCommandTypesArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ] ==
                                    ProgramCommandTypes.C_LINE_COMMAND ) {
                                commandStartLine = allCommandContainerBlocksArray[ allCommandIndex ].getSourceLineNumbersArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ];
                                commandEndLine = allCommandContainerBlocksArray[ allCommandIndex ].getOperandsArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ];
                                allCommandIndex++;
                            }

                            // Find the last C line end line before this source line
                            int previousEndLine = 0;
                            int i = 0;
                            while ( i < endLinesList.size() &&
                                endLinesList.get( i ) > previousEndLine &&
                                endLinesList.get( i ) < sourceLineIndex ) {
                                previousEndLine = endLinesList.get( i );
                                i++;
                            }

                            // Search for first previous line that has code, to
                            // show only commented lines
                            while ( sourceLineIndex > previousEndLine + 1 && sourceLineToFirstAllCommandIndexArray[ sourceLineIndex - 1 ] == -1 )
                                sourceLineIndex--;

                            while ( sourceLineIndex <= commandEndLine && rowInCodeWithSourceView < nRowsCodeWithSourceView ) {
                                codeWithSourceRowMappingArray[ rowInCodeWithSourceView ] = -sourceLineIndex;
                                rowInCodeWithSourceView++;
                                sourceLineIndex++;
                            }
                        }

                        // Add mapping for all commands that map into source
                        // line(s)
                        while ( allCommandIndex < nAllCommands &&
                            allCommandContainerBlocksArray[ allCommandIndex ].getSourceLineNumbersArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ] ==
                                commandStartLine &&
                            rowInCodeWithSourceView < nRowsCodeWithSourceView ) {

                            if ( allCommandContainerBlocksArray[ allCommandIndex ].getCommandTypesArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ] !=
                                ProgramCommandTypes.C_LINE_COMMAND ) {
                                codeWithSourceRowMappingArray[ rowInCodeWithSourceView ] = allCommandIndex;
                                ProgramCommandTypes commandType = allCommandContainerBlocksArray[ allCommandIndex ].getCommandTypesArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ];
                                if ( commandType.supportsBreakpoints() ) {
                                    int commandAddress = allCommandContainerBlocksArray[ allCommandIndex ].getAddressesArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ];
                                    addressToRowCSViewHashMap.put( commandAddress, rowInCodeWithSourceView );
                                }
                                rowInCodeWithSourceView++;
                                allCommandIndex++;
                            } else if ( allCommandContainerBlocksArray[ allCommandIndex ].getSourceLineNumbersArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ] == commandStartLine ) {
                                allCommandIndex++;
                            }
                        }

                        // If we have been through the last line with code, add
                        // the rest of source lines
                        if ( sourceLineIndex > lastEndLineWithGeneratedCode ) {
                            while ( sourceLineIndex <= nSourceLines && rowInCodeWithSourceView < nRowsCodeWithSourceView ) {
                                codeWithSourceRowMappingArray[ rowInCodeWithSourceView ] = -sourceLineIndex;
                                rowInCodeWithSourceView++;
                                sourceLineIndex++;
                            }
                        }
                    } while ( allCommandIndex < nAllCommands && rowInCodeWithSourceView < nRowsCodeWithSourceView );
                }
            }
        }

        public void createCodeOnlyView() {
            int nRowsCodeOnlyView = nAllCommands - nCLines;
            if ( codeOnlyRowMappingArray == null ) {
                if ( nRowsCodeOnlyView > 0 ) {
                    codeOnlyRowMappingArray = new int[ nRowsCodeOnlyView ];
                    addressToRowCOViewHashMap = new HashMap<Integer, Integer>();

                    // Build the mapping for visible lines
                    int rowInCodeOnlyView = 0;
                    for ( int allCommandIndex = 0; allCommandIndex < nAllCommands && rowInCodeOnlyView < nRowsCodeOnlyView; allCommandIndex++ ) {
                        ProgramCommandTypes commandType = allCommandContainerBlocksArray[ allCommandIndex ].getCommandTypesArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ];
                        if ( commandType != ProgramCommandTypes.C_LINE_COMMAND ) {
                            codeOnlyRowMappingArray[ rowInCodeOnlyView ] = allCommandIndex;
                            if ( commandType.supportsBreakpoints() ) {
                                int commandAddress = allCommandContainerBlocksArray[ allCommandIndex ].getAddressesArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ];
                                addressToRowCOViewHashMap.put( commandAddress, rowInCodeOnlyView );
                            }
                            rowInCodeOnlyView++;
                        }
                    }
                }
            }
        }

        public ProgramBlock[] getAllCommandContainerBlocksArray() {
            return allCommandContainerBlocksArray;
        }

        public int[] getAllCommandIndexInBlockArray() {
            return allCommandIndexInBlockArray;
        }

        public int[] getSourceLineToFirstAllCommandIndexArray() {
            return sourceLineToFirstAllCommandIndexArray;
        }

        public int[] getSourceWithCodeRowMappingArray() {
            return sourceWithCodeRowMappingArray;
        }

        public int[] getCodeWithSourceRowMappingArray() {
            return codeWithSourceRowMappingArray;
        }

        public int[] getCodeOnlyRowMappingArray() {
            return codeOnlyRowMappingArray;
        }

        public int getWaitSourceLineNumber( int waitAddress ) {
            Integer v = waitAddressToSourceLineHashMap.get( waitAddress );
            return ( v == null ? -1 : v.intValue() );
        }

        public int getYieldSourceLineNumber( int yieldAddress ) {
            Integer v = yieldAddressToSourceLineHashMap.get( yieldAddress );
            return ( v == null ? -1 : v.intValue() );
        }

        public ProgramCommandTypes getCommandType( int allCommandIndex ) {
            return ( allCommandContainerBlocksArray == null || allCommandIndexInBlockArray == null ?
                null :
                allCommandContainerBlocksArray[ allCommandIndex ].getCommandTypesArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ] );
        }

        public int getCommandSourceLineNumber( int allCommandIndex ) {
            return ( allCommandContainerBlocksArray == null || allCommandIndexInBlockArray == null ?
                -1 :
                allCommandContainerBlocksArray[ allCommandIndex ].getSourceLineNumbersArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ] );
        }

        public int getCommandAddress( int allCommandIndex ) {
            return ( allCommandContainerBlocksArray == null || allCommandIndexInBlockArray == null ?
                -1 :
                allCommandContainerBlocksArray[ allCommandIndex ].getAddressesArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ] );
        }

        public int getCommandLabelIndex( int allCommandIndex ) {
            return ( allCommandContainerBlocksArray == null || allCommandIndexInBlockArray == null ?
                -1 :
                allCommandContainerBlocksArray[ allCommandIndex ].getLabelsArray()[ allCommandIndexInBlockArray[ allCommandIndex ] ] );
        }

        public int getAllCommandsIndexFromRow( int r ) {
            int rowContent = -1; // If we did not set it, return an invalid index
            switch ( currentProgramView ) {
            case SOURCE_ONLY_VIEW:
                // In the Source Only view, row r shows source line r + 1.
                if ( sourceLineToFirstAllCommandIndexArray != null ) rowContent = sourceLineToFirstAllCommandIndexArray[ r + 1 ];
                break;

            case SOURCE_WITH_CODE_VIEW:
                if ( sourceWithCodeRowMappingArray != null ) rowContent = sourceWithCodeRowMappingArray[ r ];
                break;

            case CODE_WITH_SOURCE_VIEW:
                if ( codeWithSourceRowMappingArray != null ) rowContent = codeWithSourceRowMappingArray[ r ];
                break;

            case CODE_ONLY_VIEW:
                if ( codeOnlyRowMappingArray != null ) rowContent = codeOnlyRowMappingArray[ r ];
                break;
            }
            // Only values from 0 up to the number of commands count as command indexes. Negative
            // entries in the mixed views are source line rows and give -1. Before any program is
            // loaded allCommandContainerBlocksArray is null and this line throws.
            return ( rowContent >= 0 && rowContent < allCommandContainerBlocksArray.length ? rowContent : -1 );
        }

        public ProgramBlock getCommandBlockFromRow( int r ) {
            int allCommandsIndex = getAllCommandsIndexFromRow( r );
            return ( allCommandsIndex < 0 ? null : allCommandContainerBlocksArray[ allCommandsIndex ] );
        }

        public int getCommandIndexInBlockFromRow( int r ) {
            int allCommandsIndex = getAllCommandsIndexFromRow( r );
            return ( allCommandsIndex < 0 ? -1 : allCommandIndexInBlockArray[ allCommandsIndex ] );
        }

        public int getSourceLineFromRow( int r ) {
            switch ( currentProgramView ) {
            case SOURCE_ONLY_VIEW:
                return r + 1;

            case SOURCE_WITH_CODE_VIEW:
                if ( sourceWithCodeRowMappingArray != null ) {
                    int rowContent = sourceWithCodeRowMappingArray[ r ];
                    return ( rowContent < 0 ? -rowContent : getCommandSourceLineNumber( rowContent ) );
                }
                break;

            case CODE_WITH_SOURCE_VIEW:
                if ( codeWithSourceRowMappingArray != null ) {
                    int rowContent = codeWithSourceRowMappingArray[ r ];
                    return ( rowContent < 0 ? -rowContent : getCommandSourceLineNumber( rowContent ) );
                }
                break;

            case CODE_ONLY_VIEW:
                if ( codeOnlyRowMappingArray != null ) {
                    int rowContent = codeOnlyRowMappingArray[ r ];
                    return getCommandSourceLineNumber( rowContent );
                }
                break;
            }
            // Gives line 1 when the current view has no mapping.
            return 1;
        }

        public int getAddressFromRow( int r ) { // Returns the address of the
                                                // first instruction at or
                                                // after the given row
            switch ( currentProgramView ) {
            case SOURCE_ONLY_VIEW:
                if ( sourceLineToFirstAllCommandIndexArray != null ) {
                    // Moves down from row r to the first later source line that has code. The
                    // bound stops at the last index of the line array, whose length is
                    // nSourceLines + 1. The method returns 0 when no such line is found.
                    while ( r < sourceLineToFirstAllCommandIndexArray.length - 1 ) {
                        if ( sourceLineToFirstAllCommandIndexArray[ r + 1 ] >= 0 )
                            return getCommandAddress( sourceLineToFirstAllCommandIndexArray[ r + 1 ] );
                        else
                            r++;
                    }
                }
                break;

            case SOURCE_WITH_CODE_VIEW:
                if ( sourceWithCodeRowMappingArray != null ) {
                    while ( r < sourceWithCodeRowMappingArray.length ) {
                        if ( sourceWithCodeRowMappingArray[ r ] >= 0 )
                            return getCommandAddress( sourceWithCodeRowMappingArray[ r ] );
                        else
                            r++;
                    }
                }
                break;

            case CODE_WITH_SOURCE_VIEW:
                if ( codeWithSourceRowMappingArray != null ) {
                    while ( r < codeWithSourceRowMappingArray.length ) {
                        if ( codeWithSourceRowMappingArray[ r ] >= 0 )
                            return getCommandAddress( codeWithSourceRowMappingArray[ r ] );
                        else
                            r++;
                    }
                }
                break;

            case CODE_ONLY_VIEW:
                if ( codeOnlyRowMappingArray != null )
                    return getCommandAddress( codeOnlyRowMappingArray[ r ] );

                break;
            }
            return 0;
        }

        public int getRowFromAddress( int address ) { // Returns the row of the
                                                      // instruction at that
                                                      // address in the current
                                                      // view
            if ( address < 0 ) return -1;
            Integer row = null;
            switch ( currentProgramView ) {
            case SOURCE_ONLY_VIEW:
                row = Integer.valueOf( getSourceLineFromAddress( address ) - 1 );
                break;
            case SOURCE_WITH_CODE_VIEW:
                if ( addressToRowSCViewHashMap != null ) row = addressToRowSCViewHashMap.get( address );
                break;
            case CODE_WITH_SOURCE_VIEW:
                if ( addressToRowCSViewHashMap != null ) row = addressToRowCSViewHashMap.get( address );
                break;
            case CODE_ONLY_VIEW:
                if ( addressToRowCOViewHashMap != null ) row = addressToRowCOViewHashMap.get( address );
                break;
            }
            return ( row == null ? -1 : row.intValue() );
        }

        public int getRowFromSourceLineNumber( int sourceLineNumber ) {
            int row;
            switch ( currentProgramView ) {
            case SOURCE_ONLY_VIEW:
                return Math.max( 0, sourceLineNumber - 1 );

            case SOURCE_WITH_CODE_VIEW:
                if ( sourceWithCodeRowMappingArray != null ) {
                    for ( row = 0; row < sourceWithCodeRowMappingArray.length; row++ ) {
                        if ( sourceWithCodeRowMappingArray[ row ] == -sourceLineNumber ) return row;
                    }
                }
                break;

            case CODE_WITH_SOURCE_VIEW:
                if ( codeWithSourceRowMappingArray != null ) {
                    for ( row = 0; row < codeWithSourceRowMappingArray.length; row++ ) {
                        if ( codeWithSourceRowMappingArray[ row ] == -sourceLineNumber ) return row;
                    }
                }
                break;

            case CODE_ONLY_VIEW:
                return 0;
            }
            return 0;
        }

        public int getSourceLineFromAddress( int address ) {
            Integer row = null;
            if ( addressToRowSOViewHashMap != null ) {
                row = addressToRowSOViewHashMap.get( address );
                // A command with no source line, stored with row -1, is shown at the row of the
                // main function address when there is one.
                if ( row != null && row.intValue() == -1 ) {
                    // The command has no source line, use the main function address instead
                    int mainAddress = compiledProgram.getMainFunctionAddress();
                    if ( mainAddress >= 0 ) row = addressToRowSOViewHashMap.get( mainAddress );
                }
            }
            // Gives a line number starting at 1, or -1 when the address is not known. The Source
            // Only row of getRowFromAddress is this value minus 1, so an unknown address there
            // gives -2 and not -1.
            return ( row == null ? -1 : row.intValue() + 1 );
        }
    } // End of ProgramTableModel inner class

    /**
     * TableModel to store the content of each symbol of the program, with the
     * value (as a hexadecimal string), the name and the type of each symbol.
     */
    public class SymbolTableModel extends SortableTableModel {

        public static final int VALUE_COLUMN_INDEX = 0;
        public static final int SYMBOL_COLUMN_INDEX = 1;
        public static final int SYMBOL_TYPE_COLUMN_INDEX = 2;
        private static final String VALUE_HEADER = "Value";
        private static final String SYMBOL_HEADER = "Symbol";
        private static final String SYMBOL_TYPE_HEADER = "Type";

        protected CompiledProgram compiledProgram;

        public SymbolTableModel() {
            super( new String[] { VALUE_HEADER, SYMBOL_HEADER, SYMBOL_TYPE_HEADER },
                new Class<?>[] { String.class, String.class, String.class } );
            compiledProgram = null;
        }

        @Override
        public void reset() {
            compiledProgram = null;
            super.reset();
        }

        @Override
        public Object getModelCellValue( int row, int column ) {
            switch ( column ) {
                case VALUE_COLUMN_INDEX:
                    // The value is shown in hex using the element bit width of the processor that
                    // encloses this model.
                    return AbstractGui.toHexString( compiledProgram.getSymbolValuesArray()[ row ], getElementNBits(), false );
                case SYMBOL_COLUMN_INDEX:
                    return compiledProgram.getSymbolNamesArray()[ row ];
                case SYMBOL_TYPE_COLUMN_INDEX:
                    return compiledProgram.getSymbolTypesArray()[ row ].getSymbolTypeName();
            }
            return "";
        }

        @Override
        public int getRowCount() {
            return ( compiledProgram == null ? 0 : compiledProgram.getNSymbols() );
        }

        public void setCompiledProgram( CompiledProgram compiledProgram ) {
            this.compiledProgram = compiledProgram;
            fireTableDataChanged();
        }
    } // End of SymbolTableModel inner class

    /**
     * Abstract inner class with common functionality for sortable table models
     */
    public abstract class SortableTableModel extends AbstractTableModel {

        private int nColumns;
        private String[] columnNames;
        private Class<?>[] columnClasses;

        public SortableTableModel( String[] colNames, Class<?>[] colClasses ) {
            nColumns = colNames.length;
            columnNames = colNames;
            columnClasses = colClasses;
        }

        @Override
        public Class<?> getColumnClass( int column ) {
            return columnClasses[ column ];
        }

        public void reset() {
            fireTableDataChanged();
        }

        @Override
        public boolean isCellEditable( int row, int column ) {
            return false;
        }

        @Override
        public String getColumnName( int column ) {
            return columnNames[ column ];
        }

        /**
         * Returns the object to display on the cell
         * 
         * @param rowIndex
         *          Row to get
         * @param columnIndex
         *          Column to get
         * @return The cell's value object
         */
        public abstract Object getModelCellValue( int rowIndex, int columnIndex );

        @Override
        public Object getValueAt( int rowIndex, int columnIndex ) {
            // Rows outside the table give an empty string, so getModelCellValue is never called
            // with an index that is out of range.
            return ( rowIndex < 0 || rowIndex >= getRowCount() ? "" : getModelCellValue( rowIndex, columnIndex ) );
        }

        @Override
        public int getColumnCount() {
            return nColumns;
        }
    } // End of SortableTableModel inner class

    /**
     * A function to execute the instructions or the processor states, depending
     * on what the processor has to do at a given time.
     */
    @FunctionalInterface
    public interface ProcessorStateOrInstruction {
        public ProcessorStateOrInstruction execute() throws SException;
    }

    /**
     * A function to check if the given row must be rendered using the highlight
     * color or not.
     */
    @FunctionalInterface
    public interface SortableTableRowHighlight {
        public boolean shouldHighlightRow( int rowIndex );
    }
}
