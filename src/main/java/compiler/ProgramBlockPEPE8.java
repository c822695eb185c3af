package compiler;

import JSON.SJsonParser;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import modules.ModulePEPE8;

public class ProgramBlockPEPE8 extends ProgramBlock {      // Program block for the PEPE-8 target processor
   
/*** CONSTRUCTORS ***/
   public ProgramBlockPEPE8 (CompiledProgram _compiledProgram, int startAddress) {
      super (_compiledProgram, startAddress);
   }
   
   public ProgramBlockPEPE8 (CompiledProgram _compiledProgram, SJsonParser jParser) 
      throws IOException, SJsonParserException {
      super(_compiledProgram, jParser);
   }

/*** METHODS ***/
// Method: loadNextItem
// This method returns true after transferring the next loaded command into the processor's memory
   @Override
   public boolean loadNextItem (LoadItemAction action) 
      throws SException {
      if (programCommandIndex >= nCommands) return false;            // No more commands to return
      
   // Get the next command's type
      ProgramCommandTypes command = commandTypesArray[programCommandIndex];
      // Only instruction and wait commands produce items here; any other command type is skipped
      // but still advances the index.
      switch (command) {
      case INSTRUCTION_COMMAND :
         int sourceLineNumber = sourceLineNumbersArray[programCommandIndex];
         // Each PEPE-8 instruction is a single one-byte item.
         action.loadItem(addressesArray[programCommandIndex], 
                         true, 
                         operandsArray[programCommandIndex], 
                         1, 
                         1, 
                         sourceLineNumber != lastItemSourceLineNumber);
         // Every instruction updates the last line, so only the first instruction of each source
         // line is marked for a breakpoint.
         lastItemSourceLineNumber = sourceLineNumber;
         break;
      case WAIT_COMMAND : 
         action.loadItem(addressesArray[programCommandIndex], 
                         false, 
                         0, 
                         1, 
                         128, 
                         false);
         // The wait address is registered so the processor can stop there.
         getTargetProcessor().addWaitAddress(addressesArray[programCommandIndex]);
         break;
      }
      programCommandIndex++; 
      return true;
   }

// Method: getTargetProcessor
// This method returns the target processor module for this program block (overrides method in base class)
   @Override
   public ModulePEPE8 getTargetProcessor () {
      return (ModulePEPE8) compiledProgram.getTargetProcessor();
   }

}
