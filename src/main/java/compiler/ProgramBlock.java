/*
 * Holds a run of compiled commands as parallel arrays indexed by command position, together with
 * the address range they cover, and reads and writes that data as JSON. Compiler code appends
 * commands through addInstruction, addAsmDirective and addCLineDirective, which all go through
 * addCommand. addCommand grows the arrays together, merges a pending PRE_LABEL entry into the next
 * real command, and moves lastAddress. The file-loading constructor rebuilds the arrays from
 * exactly the per-command layout that save writes, so the two must stay in step, and compareTo
 * orders blocks by first address.
 */
package compiler;

import JSON.JsonObjectValue;
import JSON.JsonParserValue;
import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;
import core.ModuleProcessor;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

/**
 *   Represents a block of 1 or more commands of the Assembly or C program, stored in parallel
 * arrays (one entry per command) together with the range of memory addresses they occupy.
 *   There exist several command types, such as what is generated from an Instruction source-code
 * line, and others generated from other directives, like BYTE and WORD.
 */
abstract public class ProgramBlock implements Comparable<ProgramBlock> {
    /**
     *   How much bigger the single block's arrays (sourceLinesArray, addressesArray, labelsArray,
     * typesArray, commandsArray and referencesArray) should be extended each time it is resized.
     */
    protected static final int BLOCK_ARRAYS_SIZE_GROWTH_STEP = 50;
    /**
     *   JSON strings used for the program file load & save.
     */
    private static final String FIELD_FIRST_ADDRESS = "firstAddress";
    /**
     * These keys are written by save and read back by the loading constructor, so renaming one
     * makes previously saved program files unreadable.
     */
    private static final String FIELD_LAST_ADDRESS  = "lastAddress";
    private static final String FIELD_N_COMMANDS = "nCommands";
    /**
     * Under this key each command is stored as a field whose name is its decimal source line
     * number and whose value is an array of the command's columns.
     */
    private static final String FIELD_BLOCK_COMMANDS  = "blockCommands";
    /**
     *   The types of commands stored in Program Block and the type Indexes.
     */
    public static final int INSTRUCTION_INDEX    = 0,
                            TABLE_INDEX         = 1,
                            WORD_INDEX          = 2,
                            BYTE_INDEX          = 3,
                            WAIT_INDEX          = 4,
                            CONTINUATION_INDEX  = 5,
                            PLACE_INDEX         = 6,
                            PRE_LABEL_INDEX     = 7,
                            C_LINE_INDEX        = 8,
                            STACK_INDEX         = 9,
                            PROCESS_INDEX       = 10,
                            YIELD_INDEX         = 11,
                            LOCK_INDEX          = 12;
    /**
     * These names are the strings saved to JSON for each command type, and getCommandType maps
     * them back on load, so each must stay unique and unchanged.
     */
    public static final String INSTRUCTION_NAME     = "INSTR",
                               TABLE_NAME           = "TABLE",
                               WORD_NAME            = "WORD",
                               BYTE_NAME            = "BYTE",
                               WAIT_NAME            = "WAIT",
                               CONTINUATION_NAME    = "CONTIN",
                               PLACE_NAME           = "PLACE",
                               PRE_LABEL_NAME       = "PRE_LABEL",
                               C_LINE_NAME          = "C_LINE",
                               STACK_NAME           = "STACK",
                               PROCESS_NAME         = "PROCESS",
                               YIELD_NAME           = "YIELD",
                               LOCK_NAME            = "LOCK";
    /*-------------------------------------------------------------------------------------------*/
    /**
     *   The operand types of commands stored in Program Block and the operand type Indexes.
     */
    public static final int NO_OPER_INDEX            = 0,
                            SYMBOL_REFERENCE_INDEX  = 1,
                            HEXADECIMAL_LITERAL_INDEX   = 2,
                            DECIMAL_LITERAL_INDEX       = 3,
                            BINARY_LITERAL_INDEX        = 4,
                            CHAR_LITERAL_INDEX          = 5,
                            STRING_LITERAL_INDEX        = 6;
    /**
     * Saved to JSON as each command's operand type and mapped back by getCommandOperandType, so
     * the same uniqueness and stability rules as the command names apply.
     */
    public static final String NO_OPER_NAME             = "NO_ARG",
                               SYMBOL_REFERENCE_NAME    = "REF",
                               HEXADECIMAL_LITERAL_NAME = "HEX",
                               DECIMAL_LITERAL_NAME     = "DEC",
                               BINARY_LITERAL_NAME      = "BIN",
                               CHAR_LITERAL_NAME        = "CHAR",
                               STRING_LITERAL_NAME      = "STRING";    
    /*-------------------------------------------------------------------------------------------*/
    /**
     *   Attributes of the Program Block: 
     */
    protected CompiledProgram compiledProgram;
    /**
     *   The first and last addresses of the memory space used by the block's commands. Note that
     * NOT necessarily all memory addresses between the above boundaries are used.
      */
    protected int firstAddress,
                  lastAddress;
    /**
     *   The total number of commands (each with a source-code line) that compose the Block.
     */
    protected int nCommands;
    /**
     *   A sequential Array for each command (it is the same as the command's index).
     */
    protected int[] sourceLineNumbersArray;    // Each command's source-code line number
    /**
     * Absolute memory address of the command; several consecutive commands can share one address,
     * for example a zero-size C_LINE entry and the instruction that follows it.
     */
    protected int[] addressesArray;        // Each command's memory address
    /**
     * Holds -1 when the command has no label; addCommand stores a PRE_LABEL's reference index
     * here, and that label survives when a later command takes over the same slot.
     */
    protected int[] labelsArray;           // Each command's label name-link
    protected ProgramCommandTypes[] commandTypesArray; // The ProgramBlock.ProgramCommandTypes of each command
    /*-------------------------------------------------------------------------------------------*/
    /**
     *   Each command has an optional operand, which type is defined by the following arrays:
     */
    protected CommandOperandTypes[] operandTypesArray;    // The type of operand (label ref, decimal, etc)
    /**
     * For instructions this holds the instruction value passed to addInstruction, and for C_LINE
     * entries the end source line. For SYMBOL_REFERENCE and STRING_LITERAL directives it holds 0.
     */
    protected int[] operandsArray;           // The operand value
    /**
     * For SYMBOL_REFERENCE and STRING_LITERAL operands this holds the index, and for instructions
     * it holds the operand value. For other directives it is 0.
     */
    protected int[] referencesArray;         // The label reference index

    /**
     * Cursor for the subclasses' loadNextItem walk through the commands; initLoadItemIterator
     * resets it to the first command.
     */
    protected int programCommandIndex;
    /**
     * Starts at -1 after initLoadItemIterator, meaning no source line has been produced yet in the
     * current walk.
     */
    protected int lastItemSourceLineNumber;
    /*===========================================================================================*\
                                       INTERNAL TYPE DEFINITIONS
    \*===========================================================================================*/
    /**
     *   Types of Program Commands:
     */
    public enum ProgramCommandTypes {
        /**
         * Each constant pairs the fixed index that the predicate methods below test with the name
         * used in saved files.
         */
        INSTRUCTION_COMMAND( INSTRUCTION_INDEX, INSTRUCTION_NAME ),
        TABLE_COMMAND( TABLE_INDEX, TABLE_NAME ),
        WORD_COMMAND( WORD_INDEX, WORD_NAME ),
        BYTE_COMMAND( BYTE_INDEX, BYTE_NAME ),
        WAIT_COMMAND( WAIT_INDEX, WAIT_NAME ),
        CONTINUATION_COMMAND( CONTINUATION_INDEX, CONTINUATION_NAME ),
        PLACE_COMMAND( PLACE_INDEX, PLACE_NAME ),
        PRE_LABEL_COMMAND( PRE_LABEL_INDEX, PRE_LABEL_NAME ),
        C_LINE_COMMAND( C_LINE_INDEX, C_LINE_NAME ),
        STACK_COMMAND( STACK_INDEX, STACK_NAME ),
        PROCESS_COMMAND( PROCESS_INDEX, PROCESS_NAME ),
        YIELD_COMMAND( YIELD_INDEX, YIELD_NAME ),
        LOCK_COMMAND( LOCK_INDEX, LOCK_NAME );

        private int commandTypeIndex;
        private String commandTypeName;
        /*..................................................................................*\
                                           CONSTRUCTOR
        \*...................................................................................*/
        ProgramCommandTypes( int initiatorTypeIndex, String initiatorTypeName ) {
            commandTypeIndex = initiatorTypeIndex;
            commandTypeName = initiatorTypeName;
        }
        /*------------------------------------------------------------------------------------*\
                                             Getters
        \*....................................................................................*/
        public static ProgramCommandTypes getCommandType( String typeName ) {
            // Unknown names return null, which the loader stores as-is; a null typeName makes the
            // String switch throw NullPointerException.
            switch ( typeName ) {
                case INSTRUCTION_NAME :   return INSTRUCTION_COMMAND;
                case TABLE_NAME :   return TABLE_COMMAND;
                case WORD_NAME :   return WORD_COMMAND;
                case BYTE_NAME :   return BYTE_COMMAND;
                case WAIT_NAME :   return WAIT_COMMAND;
                case CONTINUATION_NAME :   return CONTINUATION_COMMAND;
                case PLACE_NAME :   return PLACE_COMMAND;
                case PRE_LABEL_NAME :   return PRE_LABEL_COMMAND;
                case C_LINE_NAME :   return C_LINE_COMMAND;
                case STACK_NAME :   return STACK_COMMAND;
                case PROCESS_NAME :   return PROCESS_COMMAND;
                case YIELD_NAME :   return YIELD_COMMAND;
                case LOCK_NAME :   return LOCK_COMMAND;
            }
            return null;
        }

        public int getCommandTypeIndex() {
            return commandTypeIndex;
        }

        public String getCommandTypeName() {
            return commandTypeName;
        }

        /**
         * A command supports breakpoints if it takes either kind, so this is true for instructions
         * and for WORD, BYTE and LOCK entries.
         */
        public boolean supportsBreakpoints() {
            return ( supportsCodeBreakpoints() || supportsDataBreakpoints() );
        }

        public boolean supportsCodeBreakpoints() {
            // Only processor instructions can hold code breakpoints.
            return ( commandTypeIndex == INSTRUCTION_INDEX );
        }

        public boolean supportsDataBreakpoints() {
            // Data breakpoints apply to the commands that reserve or hold data words: WORD, BYTE
            // and LOCK.
            return ( commandTypeIndex == WORD_INDEX || commandTypeIndex == BYTE_INDEX ||
                     commandTypeIndex == LOCK_INDEX );
        }

        public boolean shouldHideAddress() {
            // These command types report true here, so callers can leave their address column
            // blank when displaying them.
            return ( commandTypeIndex == PLACE_INDEX || commandTypeIndex == WAIT_INDEX ||
                     commandTypeIndex == PRE_LABEL_INDEX || commandTypeIndex == PROCESS_INDEX ||
                     commandTypeIndex == YIELD_INDEX );
        }

        public boolean shouldDisplayAsWhite() {
            // Only PRE_LABEL and YIELD entries are flagged for the white display style.
            return ( commandTypeIndex == PRE_LABEL_INDEX || commandTypeIndex == YIELD_INDEX );
        }

        @Override public String toString() {
            return commandTypeName;
        }
    }
    /**
     *   Command Operand Types Enum:
     */
    public enum CommandOperandTypes {
        /**
         * Each constant pairs an index with the name saved in the operand-type column of a
         * command.
         */
        NO_OPER( NO_OPER_INDEX, NO_OPER_NAME ),
        SYMBOL_REFERENCE( SYMBOL_REFERENCE_INDEX, SYMBOL_REFERENCE_NAME ),
        HEXADECIMAL_LITERAL( HEXADECIMAL_LITERAL_INDEX, HEXADECIMAL_LITERAL_NAME ),
        DECIMAL_LITERAL( DECIMAL_LITERAL_INDEX, DECIMAL_LITERAL_NAME ),
        BINARY_LITERAL( BINARY_LITERAL_INDEX, BINARY_LITERAL_NAME ),
        CHAR_LITERAL( CHAR_LITERAL_INDEX, CHAR_LITERAL_NAME ),
        STRING_LITERAL( STRING_LITERAL_INDEX, STRING_LITERAL_NAME );

        private int operandTypeIndex;
        private String operandTypeName;
        /*..................................................................................*\
                                           CONSTRUCTOR
        \*...................................................................................*/
        CommandOperandTypes( int initiatorTypeIndex, String initiatorTypeName ) {
            operandTypeIndex = initiatorTypeIndex;
            operandTypeName = initiatorTypeName;
        }
        /*------------------------------------------------------------------------------------*\
                                             Getters
        \*....................................................................................*/
        public static CommandOperandTypes getCommandOperandType( String typeName ) {
            // Returns null for an unrecognised name, and a null name makes the switch throw
            // NullPointerException.
            switch ( typeName ) {
                case NO_OPER_NAME :   return NO_OPER;
                case SYMBOL_REFERENCE_NAME :   return SYMBOL_REFERENCE;
                case HEXADECIMAL_LITERAL_NAME :   return HEXADECIMAL_LITERAL;
                case DECIMAL_LITERAL_NAME :   return DECIMAL_LITERAL;
                case BINARY_LITERAL_NAME :   return BINARY_LITERAL;
                case CHAR_LITERAL_NAME :   return CHAR_LITERAL;
                case STRING_LITERAL_NAME :   return STRING_LITERAL;
            }
            return null;
        }

        public int getCommandOperandTypeIndex() {
            return operandTypeIndex;
        }

        public String getCommandOperandTypeName() {
            return operandTypeName;
        }

        @Override public String toString() {
            return operandTypeName;
        }
    }
/*===========================================================================================*\
                              "ProgramBlock" CLASS CONSTRUCTOR
\*===========================================================================================*/
    public ProgramBlock( CompiledProgram initCompiledProgram, int initFirstAddress ) {
        // An empty block is built with lastAddress one below firstAddress, so getNAddresses gives
        // 0; for example, first 0x100 leaves last at 0xFF. Each parallel array starts with room
        // for BLOCK_ARRAYS_SIZE_GROWTH_STEP commands and grows in addCommand.
        compiledProgram = initCompiledProgram;
        firstAddress = initFirstAddress;
        lastAddress = initFirstAddress - 1;
        nCommands = 0;
        sourceLineNumbersArray = new int[BLOCK_ARRAYS_SIZE_GROWTH_STEP];
        addressesArray = new int[BLOCK_ARRAYS_SIZE_GROWTH_STEP];
        labelsArray = new int[BLOCK_ARRAYS_SIZE_GROWTH_STEP];
        commandTypesArray = new ProgramCommandTypes[BLOCK_ARRAYS_SIZE_GROWTH_STEP];
        operandTypesArray = new CommandOperandTypes[BLOCK_ARRAYS_SIZE_GROWTH_STEP];
        operandsArray = new int[BLOCK_ARRAYS_SIZE_GROWTH_STEP];
        referencesArray = new int[BLOCK_ARRAYS_SIZE_GROWTH_STEP];
    }
/*===========================================================================================*\
                        "ProgramBlock" CONSTRUCTOR USED FOR FILE LOADING
\*===========================================================================================*/
    public ProgramBlock( CompiledProgram initCompiledProgram, SJsonParser jParser ) throws IOException, SJsonParserException {
        // Builds a block from a JSON object written by save. The arrays are sized exactly to the
        // saved command count, so the first addCommand after loading grows them.
        compiledProgram = initCompiledProgram;
        nCommands = 0;

        // The anonymous subclass intercepts only the blockCommands field and parses it straight
        // into this block's arrays. Every other field falls through to the default handling, which
        // keeps the value so it can be fetched after parsing. save writes nCommands before
        // blockCommands, so that count is already available when this field is reached.
        JsonObjectValue programBlockObject = new JsonObjectValue( jParser ) {
            @Override
            public JsonParserValue readNextFieldValue( String fieldName, SJsonParser jParser ) throws IOException, SJsonParserException {
                if ( fieldName.equals( FIELD_BLOCK_COMMANDS ) ) {
                    nCommands = getIntFieldValue( FIELD_N_COMMANDS );
                    if ( nCommands > 0 ) {
                        // Arrays are allocated only when there is at least one command.
                        sourceLineNumbersArray = new int[nCommands];
                        addressesArray = new int[nCommands];
                        commandTypesArray = new ProgramCommandTypes[nCommands];
                        operandTypesArray = new CommandOperandTypes[nCommands];
                        operandsArray = new int[nCommands];
                        referencesArray = new int[nCommands];
                        labelsArray = new int[nCommands];
                        try {
                            jParser.consumeObjectHeader( true );
                            for ( int index = 0; index < nCommands; index++ ) {
                                // Each command's field name is its decimal source line number,
                                // followed by an array with its columns in the order save writes
                                // them.
                                sourceLineNumbersArray[index] = Integer.parseInt( jParser.readNextFieldName() );
                                jParser.consumeArrayHeader( true );
                                    // The address column is a hexadecimal string, while the label
                                    // column is a plain JSON integer.
                                    addressesArray[index] = Integer.parseInt( jParser.readStringValue(), 16 );
                                    labelsArray[index] = jParser.readIntValue();
                                    commandTypesArray[index] = ProgramCommandTypes.getCommandType( jParser.readStringValue() );
                                    // The compiled program's C-line count is increased for each
                                    // loaded C_LINE command, the same bookkeeping
                                    // addCLineDirective does when compiling.
                                    if ( commandTypesArray[index] == ProgramCommandTypes.C_LINE_COMMAND )
                                        compiledProgram.oneMoreCLine( sourceLineNumbersArray[index] );
                                    operandTypesArray[index] = CommandOperandTypes.getCommandOperandType( jParser.readStringValue() );
                                    // The operand column is always present and hexadecimal, even
                                    // when the operand type is NO_OPER.
                                    operandsArray[index] = Integer.parseInt( jParser.readStringValue(), 16 );
                                    // A sixth column exists only when there is an operand. For
                                    // SYMBOL_REFERENCE and STRING_LITERAL it is an integer index;
                                    // for other literal types it is a hex string, and only on
                                    // instructions. Directives with plain literals have no sixth
                                    // column, so their reference stays 0.
                                    if ( operandTypesArray[index] != CommandOperandTypes.NO_OPER ) {
                                        if ( operandTypesArray[index] ==
                                   CommandOperandTypes.SYMBOL_REFERENCE || operandTypesArray[index] ==
                                                              CommandOperandTypes.STRING_LITERAL )
                                            referencesArray[index] = jParser.readIntValue();
                                        else    // Only for addresses made by processor Instructions:
                                            if ( commandTypesArray[index] == ProgramCommandTypes.INSTRUCTION_COMMAND )
                                                referencesArray[index] = Integer.parseInt( jParser.readStringValue(), 16 );
                                    }
                                jParser.consumeArrayTail();
                            }
                            jParser.consumeObjectTail( );
                        }
                        catch( NumberFormatException e ) {
                            // Any NumberFormatException in this loop is reported with the parser's
                            // current line, and parsing is then aborted.
                            AbstractGui.showErrorMessage( "Invalid hexadecimal value at line "
                                                             + jParser.getLineNumber() + ": " + e.toString(), "Invalid data" );
                            abortParsing();
                        }
                    }
                } else
                    return super.readNextFieldValue( fieldName, jParser );
                // The command data has already been stored in the arrays, so no field value is
                // returned for blockCommands.
                return null;
            }
        };
        // These are read only after the whole object has been parsed, from the hexadecimal strings
        // kept by the default field handling.
        firstAddress = Integer.parseInt( programBlockObject.getStringFieldValue( FIELD_FIRST_ADDRESS ), 16 );
        lastAddress = Integer.parseInt( programBlockObject.getStringFieldValue( FIELD_LAST_ADDRESS ), 16 );
    }
/*===========================================================================================*\
                                     "ProgramBlock" METHODS
\*===========================================================================================*/
    public final void save( JsonGenerator jGen ) throws IOException {
        // Writes the block with the key order the loading constructor expects. Each command is a
        // field named by its source line, holding the address, label, command type name, operand
        // type name and operand. An optional reference follows under the same rules the loader
        // uses: for example, an instruction with a HEX operand gets a hex reference string, while
        // a WORD directive with a DEC operand gets none.
        jGen.writeStartObject();
            jGen.writeStringField( FIELD_FIRST_ADDRESS, AbstractGui.toHexString( firstAddress ) );
            jGen.writeStringField( FIELD_LAST_ADDRESS, AbstractGui.toHexString( lastAddress ) );
            jGen.writeNumberField( FIELD_N_COMMANDS, nCommands );
            if ( nCommands > 0 ) {
                jGen.writeFieldName( FIELD_BLOCK_COMMANDS );
                jGen.writeStartObject();
                    // At least 16 bits, so that the 12-bit instructions of the 8-bit PEPE-8 keep their opcode
                    int nBits = Math.max( getTargetProcessor().getElementNBits(), 16 );
                    for ( int index = 0; index < nCommands; index++ ) {
                        jGen.writeFieldName( Integer.toString( sourceLineNumbersArray[index] ) );
                        jGen.writeStartArray();
                            // Addresses, operands and instruction references are written as hex of
                            // at least nBits width, so values narrower than 16 bits still keep
                            // their full width.
                            jGen.writeString( AbstractGui.toHexString( addressesArray[index], nBits ) );
                            jGen.writeNumber( labelsArray[index] );
                            jGen.writeString( commandTypesArray[index].getCommandTypeName() );
                            jGen.writeString( operandTypesArray[index].getCommandOperandTypeName() );
                            jGen.writeString( AbstractGui.toHexString( operandsArray[index], nBits ) );
                            // This branch must mirror the loader's reading of the optional sixth
                            // column; if either side changes alone, reloading reads the wrong
                            // value.
                            if ( operandTypesArray[index] != CommandOperandTypes.NO_OPER ) {
                                if ( operandTypesArray[index] ==
                           CommandOperandTypes.SYMBOL_REFERENCE || operandTypesArray[index] ==
                                                      CommandOperandTypes.STRING_LITERAL )
                                    jGen.writeNumber( referencesArray[index] );
                                else
                                    if ( commandTypesArray[index] == ProgramCommandTypes.INSTRUCTION_COMMAND )
                                        jGen.writeString( AbstractGui.toHexString( referencesArray[index], nBits ) );
                            }
                        jGen.writeEndArray();
                    }
                jGen.writeEndObject();
            }
        jGen.writeEndObject();
    }

    /**
     * Must be called before the first loadNextItem so that each walk starts at command 0.
     */
    public void initLoadItemIterator() {
        programCommandIndex = 0;
        lastItemSourceLineNumber = -1;
    }

    /**
     * Implemented by each concrete block; it steps through the commands using the cursor fields
     * that initLoadItemIterator resets.
     */
    abstract public boolean loadNextItem( LoadItemAction loadAction ) throws SException;
/*===========================================================================================*\
                                     "ProgramBlock" GETTERS
\*===========================================================================================*/
    public ModuleProcessor getTargetProcessor() {
        return compiledProgram.getTargetProcessor();
    }

    public CompiledProgram getCompiledProgram() {
        return compiledProgram;
    }

    public int getFirstAddress() {
        return firstAddress;
    }

    public int getLastAddress() {
        return lastAddress;
    }

    public int getCommandIndexWithAddress( int address ) {
        // The range check skips the scan for addresses outside the block. Inside the range, the
        // index of the first command at that address is returned, and addresses in gaps between
        // commands still give -1.
        if ( address >= firstAddress && address <= lastAddress ) {
            for ( int index = 0; index < nCommands; index++ )
                if ( addressesArray[index] == address ) return index;
        }
        return -1;
    }
    
    public boolean isBootBlock( int bootAddress ) {
        // Only the first INSTRUCTION command is checked, and data entries before it are skipped.
        // For example, a WORD at 0x0 followed by an instruction at 0x2 is the boot block for
        // bootAddress 0x2 but not for 0x0.
        for ( int i = 0; i < nCommands; i++ ) {
            if ( commandTypesArray[i] == ProgramCommandTypes.INSTRUCTION_COMMAND )
                return ( addressesArray[i] == bootAddress);
        }
        return false;
    }

    public ProgramCommandTypes getFirstCommandSupportsBreakpoints
                                ( int commandAddress, int sourceLineNumber, int commandIndexInBlock ) {
        ProgramCommandTypes commandType;
        // Starting at the given index, this scans only the consecutive commands that share both
        // the given address and source line. It returns the first type that supports breakpoints,
        // stops at the first command that differs, and returns null if none qualifies.
        while ( commandIndexInBlock < nCommands &&
                   getAddressesArray()[commandIndexInBlock] == commandAddress &&
                     getSourceLineNumbersArray()[commandIndexInBlock] == sourceLineNumber ) {
            commandType = getCommandTypesArray()[commandIndexInBlock];
            if ( commandType.supportsBreakpoints() ) return commandType;
            commandIndexInBlock++;
        }
        return null;
    }

    public int getNAddresses() {
        // Counts addresses inclusively, so a block from 0x100 to 0x10F covers 16 addresses.
        return lastAddress - firstAddress + 1;
    }

    public int getNWords() {
        // The address count is divided as a double, so Math.ceil rounds a partial word up. For
        // example, 7 addresses with 2 word parts gives 4.
        return ( int ) Math.ceil( ( double ) ( lastAddress - firstAddress + 1 ) /
                                      getTargetProcessor().getNWordParts() );
    }

    public int getNCommands() {
        return nCommands;
    }

    /**
     * The array getters return the live arrays themselves, which can be longer than nCommands.
     * Only indexes below getNCommands hold valid entries, and any change through them alters the
     * block.
     */
    public int[] getSourceLineNumbersArray() {
        return sourceLineNumbersArray;
    }

    public int[] getAddressesArray() {
        return addressesArray;
    }

    public int[] getLabelsArray() {
        return labelsArray;
    }

    public ProgramCommandTypes[] getCommandTypesArray() {
        return commandTypesArray;
    }

    public CommandOperandTypes[] getOperandTypesArray() {
        return operandTypesArray;
    }

    public int[] getOperandsArray() {
        return operandsArray;
    }

    public int[] getReferencesArray() {
        return referencesArray;
    }
/*-------------------------------------------------------------------------------------------*\
                               "ProgramBlock" INTERNAL METHODS
\*-------------------------------------------------------------------------------------------*/
    public int addInstruction( int sourceLine, int address, int instruction,
                               CommandOperandTypes operandType, int operand ) {
        // In C programs the instruction is attached to the last C_LINE's source line rather than
        // the given one, so it maps back to the C source.
        if ( compiledProgram.isCProgram() )
            sourceLine = compiledProgram.getLastCLINESourceLineNumber();
        // The command size comes from the target processor for this instruction. The instruction
        // value goes into the operands slot and the operand into the references slot.
        return addCommand( sourceLine, address,
                           getTargetProcessor().getNumberOfAddressesOfInstruction( instruction ),
                           ProgramCommandTypes.INSTRUCTION_COMMAND, operandType, instruction, operand );
    }

    public int addAsmDirective( int sourceLine, int address, int size,
                                ProgramCommandTypes directiveType, CommandOperandTypes operandType,
                                int operand ) {
        if ( compiledProgram.isCProgram() )
            sourceLine = compiledProgram.getLastCLINESourceLineNumber();
        // Reference-type operands go to the references slot with 0 in the operands slot, and all
        // other operands go the opposite way; save and load depend on this split.
        if ( ( operandType == CommandOperandTypes.SYMBOL_REFERENCE ) ||
                ( operandType == CommandOperandTypes.STRING_LITERAL ) ) {
            return addCommand( sourceLine, address, size, directiveType, operandType, 0, operand );
        } else {
            return addCommand( sourceLine, address, size, directiveType, operandType, operand, 0 );
        }
    }

    public int addCLineDirective( int startSourceLine, int endSourceLine, int address ) {
        // A C_LINE entry has size 0, so lastAddress is unchanged, and its end source line is kept
        // in the operands slot.
        compiledProgram.oneMoreCLine( startSourceLine );
        return addCommand( startSourceLine, address, 0, ProgramCommandTypes.C_LINE_COMMAND,
                           CommandOperandTypes.NO_OPER, endSourceLine, 0 );
    }

    private int addCommand( int commandLine, int commandAddress, int commandSize,
                            ProgramCommandTypes commandType, CommandOperandTypes commandOperandType,
                            int commandOperand, int referenceIndex ) {
        // When full, all parallel arrays are replaced together by copies with
        // BLOCK_ARRAYS_SIZE_GROWTH_STEP more slots, so they keep the same length. For example,
        // adding the 51st command grows them from 50 to 100.
        if ( nCommands >= addressesArray.length ) {
            int i;
            int[] newSourceLinesArray = new int[nCommands + BLOCK_ARRAYS_SIZE_GROWTH_STEP];
            int[] newAddressesArray = new int[nCommands + BLOCK_ARRAYS_SIZE_GROWTH_STEP];
            int[] newLabelsArray = new int[nCommands + BLOCK_ARRAYS_SIZE_GROWTH_STEP];
            ProgramCommandTypes[] newCommandTypesArray = new ProgramCommandTypes[nCommands + BLOCK_ARRAYS_SIZE_GROWTH_STEP];
            CommandOperandTypes[] newOperandTypesArray = new CommandOperandTypes[nCommands + BLOCK_ARRAYS_SIZE_GROWTH_STEP];
            int[] newOperandsArray = new int[nCommands + BLOCK_ARRAYS_SIZE_GROWTH_STEP];
            int[] newReferencesArray = new int[nCommands + BLOCK_ARRAYS_SIZE_GROWTH_STEP];
            for ( i = 0; i < nCommands; i++ ) {
                newSourceLinesArray[i] = sourceLineNumbersArray[i];
                newAddressesArray[i] = addressesArray[i];
                newLabelsArray[i] = labelsArray[i];
                newCommandTypesArray[i] = commandTypesArray[i];
                newOperandTypesArray[i] = operandTypesArray[i];
                newOperandsArray[i] = operandsArray[i];
                newReferencesArray[i] = referencesArray[i];
                newLabelsArray[i] = labelsArray[i];
            }
            sourceLineNumbersArray = newSourceLinesArray;
            addressesArray = newAddressesArray;
            labelsArray = newLabelsArray;
            commandTypesArray = newCommandTypesArray;
            operandTypesArray = newOperandTypesArray;
            operandsArray = newOperandsArray;
            referencesArray = newReferencesArray;
            labelsArray = newLabelsArray;
        }
        int index;
        // A pending PRE_LABEL entry is overwritten by the next real command so that its label
        // attaches to that command, and nCommands does not change. A following PRE_LABEL or C_LINE
        // instead gets a new slot, so the label stays pending. For example, a label then an
        // instruction gives one entry that carries both.
        if ( ( nCommands >= 1 ) &&
             commandTypesArray[nCommands-1] == ProgramCommandTypes.PRE_LABEL_COMMAND &&
             commandType != ProgramCommandTypes.PRE_LABEL_COMMAND &&
             commandType != ProgramCommandTypes.C_LINE_COMMAND ) {
            index = nCommands - 1;    // Sharing PRE_LABEL command (keeps its label)
        } else {
            index = nCommands++;
            // A new entry gets -1 for its label, unless it is itself a PRE_LABEL, whose reference
            // index is the label.
            labelsArray[index] = ( commandType == ProgramCommandTypes.PRE_LABEL_COMMAND ) ?
                                                                             referenceIndex : -1;
        }
        sourceLineNumbersArray[index] = commandLine;
        addressesArray[index] = commandAddress;
        commandTypesArray[index] = commandType;
        operandTypesArray[index] = commandOperandType;
        operandsArray[index] = commandOperand;
        referencesArray[index] = referenceIndex;
        // Zero-size commands leave lastAddress alone. Otherwise lastAddress becomes the end of
        // this command: address 0x20 with size 2 sets it to 0x21.
        if ( commandSize > 0 ) lastAddress = commandAddress + commandSize - 1;
        // The returned index can be an existing PRE_LABEL slot rather than a new position at the
        // end.
        return index;
    }

    @Override public final int compareTo( ProgramBlock block ) {
        // Only the first addresses are compared, so two blocks starting at the same address
        // compare as equal.
        if ( firstAddress < block.firstAddress ) return -1;
        else if ( firstAddress > block.firstAddress ) return 1;
        else return 0;
    }
}
