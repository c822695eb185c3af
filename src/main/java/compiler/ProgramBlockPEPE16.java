package compiler;

import JSON.SJsonParser;

import compiler.assembly.AssemblyInstruction;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import modules.ModulePEPE16;

public class ProgramBlockPEPE16 extends ProgramBlock {     // Program block for the PEPE-16 target processor
   
/*** FIELDS ***/
   protected ProgramCommandTypes  mainCommand;             // Main command type that continuation commands belong to
   /**
    * Counts the items already emitted for the current command; it must be reset to 0 whenever
    * programCommandIndex advances.
    */
   protected int  nItemsLoaded;                            // Loading the command into the memory being split up into 
                                                           //  multiple table items or bytes
   protected int  nCharsRead;                              // Number of string literal characters refreshed so far
   protected char[]  stringLiteralCharsArray;              // Char array holding the characters of the string literal 
                                                           //  variable being updated
   
/*** CONSTRUCTORS ***/
   public ProgramBlockPEPE16 (CompiledProgram _compiledProgram, int startAddress) {
      super (_compiledProgram, startAddress);
   }
   
   public ProgramBlockPEPE16 (CompiledProgram _compiledProgram, SJsonParser jParser) 
      throws IOException, SJsonParserException {
      super(_compiledProgram, jParser);
   }

/*** METHODS ***/
// Method: initLoadItemIterator
// This method specifies that the next group of program commands will be returned on the next call to 
//  loadNextItem
   @Override
   public void initLoadItemIterator () {
      super.initLoadItemIterator();
      nItemsLoaded = 0;
   }

// Method: loadNextItem
// This method returns the data from the next group of program commands and completes the item table load for those 
//  saved commands
   @Override
   public boolean loadNextItem (LoadItemAction action)
      throws SException {
      if (programCommandIndex >= nCommands) return false;            // No more commands to return
      
   // Get the next command's main command type, number of items to create, and item data values
      ProgramCommandTypes command = commandTypesArray[programCommandIndex];
      // A continuation command has no type of its own, so it reuses mainCommand from the last
      // non-continuation command; the first command of a block must therefore not be a
      // continuation.
      if (command == ProgramCommandTypes.CONTINUATION_COMMAND)       // A command can be split into multiple consecutive 
         command = mainCommand;                                      //  items
      else mainCommand = command;                                    // Save the attached commands' main command type
      int sourceLineNumber = sourceLineNumbersArray[programCommandIndex]; 
      switch (command) {
      case INSTRUCTION_COMMAND :
         int instruction = operandsArray[programCommandIndex];
         int mainOpcode = AssemblyInstruction.getOpcodeBits15_12(instruction);
         // Opcodes 13, 14 and 15 carry a 16-bit constant, so they are emitted as two consecutive
         // two-byte items; all other instructions take the single-item path below.
         if ((mainOpcode == 13) ||
             (mainOpcode == 14) || 
             (mainOpcode == 15)) { 
                                                                      // Split instructions with a 16-bit constant into 
                                                                      //  two two-byte items
            int constant = 0;                                         
            if (operandTypesArray[programCommandIndex] ==             // Look up the value of a symbol reference
                ProgramBlock.CommandOperandTypes.SYMBOL_REFERENCE) 
               constant = compiledProgram.getSymbolValuesArray()
                  [referencesArray[programCommandIndex]];             // Look up the value of a symbol reference
            else constant = referencesArray[programCommandIndex];     // Use the constant operand value
            // nItemsLoaded is 0 on the first call for this command and 1 on the second, because
            // the first call returns before programCommandIndex and nItemsLoaded are reset at the
            // end of the method.
            if (nItemsLoaded == 0) {                                  // Load the first half holding the low byte of the 
                                                                      //  constant
               int targetRegister;                                    // Set the first instruction's 4-bit register code
               // Opcode 13 keeps its own register field in the first item; opcodes 14 and 15 put
               // register code 15 there instead.
               if (mainOpcode == 13)          
                  targetRegister = AssemblyInstruction.getOpcodeBits11_8(instruction);
               else targetRegister = 15; 
               // The first item is opcode 0xC with the low byte of the constant, e.g. register 3
               // and constant 0x1234 give 0xC000 | 0x0300 | 0x34 = 0xC334.
               action.loadItem(addressesArray[programCommandIndex], 
                               true, 
                               0xC000 | (targetRegister << 8) | (0xFF & constant), 
                               2, 
                               1, 
                               sourceLineNumber != lastItemSourceLineNumber);
               nItemsLoaded++;
               
            // Postpone copying the second half of the instruction by returning true but without incrementing 
            //  programCommandIndex
               return true;
            } else {
               // The second item sits two bytes after the first and keeps the original opcode and
               // register field with the constant's high byte, e.g. opcode 13, register 3 and
               // constant 0x1234 give 0xD312.
               action.loadItem(addressesArray[programCommandIndex] + 2, 
                               true, 
                               (mainOpcode << 12) | 
                                  (AssemblyInstruction.getOpcodeBits11_8(instruction) << 8) |
                                  (0xFF & (constant >>> 8)),             // Original opcode with the constant's high byte
                               2, 
                               1, 
                               sourceLineNumber != lastItemSourceLineNumber);
            }
         } else
            action.loadItem(addressesArray[programCommandIndex], 
                            true, 
                            operandsArray[programCommandIndex], 
                            2, 
                            1, 
                            sourceLineNumber != lastItemSourceLineNumber);
         break;
      case TABLE_COMMAND : 
         mainCommand = ProgramCommandTypes.TABLE_COMMAND;            // Save the command type for continuation commands
         // The table size is given in words, so it is doubled to get the byte count, e.g. a length
         // of 10 reserves 20 bytes; a table has no initial value and is not marked for
         // breakpoints.
         if (operandTypesArray[programCommandIndex]==                // Look up the value of a symbol reference
            ProgramBlock.CommandOperandTypes.SYMBOL_REFERENCE) 
            action.loadItem(addressesArray[programCommandIndex], 
                            false, 
                            0,                                       // Table commands just allocate "length" words
                            2 * compiledProgram.getSymbolValuesArray()[referencesArray
                               [programCommandIndex]], 
                            2, 
                            false);
         else 
            action.loadItem(addressesArray[programCommandIndex], 
                            false, 
                            0,                                       // Table commands just allocate "length" words
                            2 * operandsArray[programCommandIndex], 
                            2, 
                            false);
         break;
      case WORD_COMMAND : 
         mainCommand = ProgramCommandTypes.WORD_COMMAND; 
         if (operandTypesArray[programCommandIndex]==                // Look up the value of a symbol reference
            ProgramBlock.CommandOperandTypes.SYMBOL_REFERENCE) 
            action.loadItem(addressesArray[programCommandIndex], 
                            true, 
                            compiledProgram.getSymbolValuesArray()[referencesArray[programCommandIndex]], 
                            2, 
                            2, 
                            sourceLineNumber != lastItemSourceLineNumber);
         else                                                        // Use the constant operand value
            action.loadItem(addressesArray[programCommandIndex], 
                            true, 
                            operandsArray[programCommandIndex], 
                            2, 
                            2, 
                            sourceLineNumber != lastItemSourceLineNumber);
         break; 
      case BYTE_COMMAND : 
         mainCommand = ProgramCommandTypes.BYTE_COMMAND; 
         if (operandTypesArray[programCommandIndex]==                // Look up the value of a symbol reference
             ProgramBlock.CommandOperandTypes.SYMBOL_REFERENCE) 
            action.loadItem(addressesArray[programCommandIndex], 
                            true, 
                            compiledProgram.getSymbolValuesArray()[referencesArray[programCommandIndex]], 
                            1, 
                            2, 
                            sourceLineNumber != lastItemSourceLineNumber);
         else if (operandTypesArray[programCommandIndex]==
             ProgramBlock.CommandOperandTypes.STRING_LITERAL) {      // Store string literal character values as bytes in 
                                                                     //  the memory
            String stringLiteral = compiledProgram.getStringLiteralsArray()[referencesArray[programCommandIndex]];
            // Each character is emitted as its own byte, one per call, at the command address plus
            // the character index; an empty string literal would fail at charAt(0).
            action.loadItem(addressesArray[programCommandIndex] + nItemsLoaded, 
                            true, 
                            (int) stringLiteral.charAt(nItemsLoaded), 
                            1, 
                            2, 
                            sourceLineNumber != lastItemSourceLineNumber);
            nItemsLoaded++;                                          // Indicate one more character has been loaded from
                                                                     //  the string literal operand
            if (nItemsLoaded < stringLiteral.length()) return true;  // Postpone loading more characters from the 
                                                                     //  string until next time
         } else                                                      // Use the constant operand value
            action.loadItem(addressesArray[programCommandIndex], 
                            true, 
                            operandsArray[programCommandIndex], 
                            1, 
                            2, 
                            sourceLineNumber != lastItemSourceLineNumber);
         break; 
      case WAIT_COMMAND : 
         // A wait point takes one byte and is recorded with the processor so it can stop there.
         action.loadItem(addressesArray[programCommandIndex], 
                         false, 
                         0, 
                         1, 
                         128, 
                         false);
         getTargetProcessor().addWaitAddress(addressesArray[programCommandIndex]);
         break; 
      case STACK_COMMAND : 
         mainCommand = ProgramCommandTypes.STACK_COMMAND;            // Save the command type for continuation commands
         // Any stack command turns stack protection on for the processor, even when the stack size
         // is zero.
         getTargetProcessor().setStackProtection(true);
         // The stack size is given in words, so it is doubled to get the byte count.
         if (operandTypesArray[programCommandIndex]==                // Look up the value of a symbol reference
            ProgramBlock.CommandOperandTypes.SYMBOL_REFERENCE) 
            action.loadItem(addressesArray[programCommandIndex], 
                            false, 
                            0,                                       // Stack commands just allocate "length" words
                            2 * compiledProgram.getSymbolValuesArray()
                               [referencesArray[programCommandIndex]], 
                            3, 
                            false);
         else 
            action.loadItem(addressesArray[programCommandIndex], 
                            false, 
                            0,                                       // Stack commands just allocate "length" words
                            2 * operandsArray[programCommandIndex], 
                            3, 
                            false);
         break;
      case PROCESS_COMMAND : 
         action.loadItem(addressesArray[programCommandIndex], 
                         false, 
                         0, 
                         1, 
                         256, 
                         false);
         // The process start address is registered along with its initial stack pointer value,
         // taken from the symbol or the literal operand.
         if (operandTypesArray[programCommandIndex]==                // Look up the value of a symbol reference
            ProgramBlock.CommandOperandTypes.SYMBOL_REFERENCE) 
            getTargetProcessor().addProcessInitialSP(addressesArray[programCommandIndex],
               compiledProgram.getSymbolValuesArray()[referencesArray[programCommandIndex]]);
         else 
            getTargetProcessor().addProcessInitialSP(addressesArray[programCommandIndex],
               operandsArray[programCommandIndex]);
         break; 
      case YIELD_COMMAND : 
         action.loadItem(addressesArray[programCommandIndex], 
                         false, 
                         0, 
                         1, 
                         512, 
                         false);
         break; 
      case LOCK_COMMAND : 
         mainCommand = ProgramCommandTypes.LOCK_COMMAND;             // Save the command type for continuation commands
         if (operandTypesArray[programCommandIndex]==                // Look up the value of a symbol reference
             ProgramBlock.CommandOperandTypes.SYMBOL_REFERENCE) 
            action.loadItem(addressesArray[programCommandIndex], 
                            true, 
                            compiledProgram.getSymbolValuesArray()[referencesArray[programCommandIndex]], 
                            2, 
                            1026, 
                            sourceLineNumber != lastItemSourceLineNumber);
         else                                                        // Use the constant operand value
            action.loadItem(addressesArray[programCommandIndex], 
                            true, 
                            operandsArray[programCommandIndex], 
                            2, 
                            1026, 
                            sourceLineNumber != lastItemSourceLineNumber);
         break;
      }
   
   // Save the last actual machine instruction's line number for remembering the line breakpoint it corresponds to
      if (command.supportsBreakpoints()) 
         lastItemSourceLineNumber = sourceLineNumber;
      programCommandIndex++; 
      // Reset here so the next command starts splitting from its first item.
      nItemsLoaded = 0;                                              // Advance to the next command (possibly moving past
                                                                     //  this command)
      return true;                                                   // Stop after returning this next command
   }

// Method: getTargetProcessor
// This method returns the target processor module for this program block (overrides method in base class)
   @Override
   public ModulePEPE16 getTargetProcessor () {
      return (ModulePEPE16) compiledProgram.getTargetProcessor();
   }

// Method: initRefreshVariableIterator
// This method initializes the service to refresh variable program commands to scan for the first word, byte or lock 
//  command and returns true if one was found, or false if none was found before the end of the command list
   public boolean initRefreshVariableIterator () {
      nCharsRead = 0;
      programCommandIndex = 0;
      // Skips non-variable commands so that programCommandIndex points at the first word, byte or
      // lock command.
      while (programCommandIndex < nCommands) {
         ProgramCommandTypes command = commandTypesArray[programCommandIndex];
         if ((command == ProgramCommandTypes.WORD_COMMAND) || 
             (command == ProgramCommandTypes.BYTE_COMMAND) ||
             (command == ProgramCommandTypes.LOCK_COMMAND)) return true;
         programCommandIndex++;
      }
      return false;                                                  // No variables were found before the end of the 
                                                                     //  command Table
   }

// Method: startRefreshingNextVariable
// This method requests the current memory value of the variable at the current program command's address
   public void startRefreshingNextVariable (RefreshVariableAction action)
      throws SException {
      // Does nothing once all commands have been scanned; the caller relies on
      // finishRefreshingNextVariable to report the end.
      if (programCommandIndex < nCommands) {
         ProgramCommandTypes command = commandTypesArray[programCommandIndex];
         if (command == ProgramCommandTypes.CONTINUATION_COMMAND) 
            command = mainCommand;
         else mainCommand = command;
         switch (command) {
         case WORD_COMMAND :
         case LOCK_COMMAND :
            mainCommand = command;
            action.getVariableValue(addressesArray[programCommandIndex], 2);
            break; 
         case BYTE_COMMAND : 
            mainCommand = ProgramCommandTypes.BYTE_COMMAND; 
            // A string literal is read back one byte per call, offset by the number of characters
            // already read.
            if (operandTypesArray[programCommandIndex] == 
               ProgramBlock.CommandOperandTypes.STRING_LITERAL) 
            // Iterate through string literal byte values one at a time
               action.getVariableValue(addressesArray[programCommandIndex] + nCharsRead, 1);
            else action.getVariableValue(addressesArray[programCommandIndex], 1);
            break;
         }
      }
   }

// Method: finishRefreshingNextVariable
// This method stores the read variable value into the current program command and returns true if more variable 
//  values remain to be refreshed
   public boolean finishRefreshingNextVariable (int value) {
      if (programCommandIndex >= nCommands) return false;            // No more commands to return
      
   // Get the current command's main command type
      ProgramCommandTypes command = commandTypesArray[programCommandIndex];
      if (command == ProgramCommandTypes.CONTINUATION_COMMAND)       // A command can be split into multiple consecutive 
         command = mainCommand;                                      //  items
      else mainCommand = command;                                    // Save the attached commands' main command type
      switch (command) {
      case WORD_COMMAND : 
      case LOCK_COMMAND :
         mainCommand = command; 
         if (operandTypesArray[programCommandIndex]==                // Look up the value of a symbol reference
            ProgramBlock.CommandOperandTypes.SYMBOL_REFERENCE) {
            // A symbol-based operand is replaced by a hexadecimal literal only when memory holds a
            // different value, so an unchanged variable keeps its symbolic form.
            int oldValue = compiledProgram.getSymbolValuesArray()[referencesArray[programCommandIndex]];
            if (value != oldValue) {
               operandTypesArray[programCommandIndex] = 
                  ProgramBlock.CommandOperandTypes.HEXADECIMAL_LITERAL;
               operandsArray[programCommandIndex] = value;
            }
            break;
         } else 
            operandsArray[programCommandIndex] = value;              // Use the constant operand value
         break; 
      case BYTE_COMMAND : 
         mainCommand = ProgramCommandTypes.BYTE_COMMAND; 
         if (operandTypesArray[programCommandIndex]==                // Look up the value of a symbol reference
             ProgramBlock.CommandOperandTypes.SYMBOL_REFERENCE) {
            int oldValue = compiledProgram.getSymbolValuesArray()[referencesArray[programCommandIndex]];
            if (value != oldValue) {
               operandTypesArray[programCommandIndex] = 
                  ProgramBlock.CommandOperandTypes.HEXADECIMAL_LITERAL;
               operandsArray[programCommandIndex] = value;
            }
            break;
         } else 
         if (operandTypesArray[programCommandIndex]==
             ProgramBlock.CommandOperandTypes.STRING_LITERAL) {    
            // The char array is copied from the literal only on the first character and is written
            // back as a new String after the last one.
            if (nCharsRead == 0)
               stringLiteralCharsArray = compiledProgram.getStringLiteralsArray()
                  [referencesArray[programCommandIndex]].toCharArray();   
                                                                     // Lazy copy the string literal to an array so that
                                                                     // one of it's characters can be replaced to change
                                                                     //  it 
            
         // Modify string literal character values one by one
            stringLiteralCharsArray[nCharsRead] = (char) value;
            nCharsRead++;                                            // Indicate one more character has been loaded from 
                                                                     //  the string literal operand
            if (nCharsRead < stringLiteralCharsArray.length) return true; 
                                                                     // Postpone checking string literal bytes until next
                                                                     //  time
            
           // Create the new value of the string literal
            compiledProgram.getStringLiteralsArray()[referencesArray[programCommandIndex]] = 
               new String(stringLiteralCharsArray);
         } else 
            operandsArray[programCommandIndex] = value;              // Use the constant operand value
         break;
      }
      
   // Advance to the next command (possibly moving past this command)
      programCommandIndex++; 
      // Advancing does not stop at the next variable, so later calls can reach non-variable
      // commands, where the switch writes nothing.
      nCharsRead = 0;
      // True means more commands remain, not that a variable is definitely next.
      return programCommandIndex < nCommands;
   }
   
}
