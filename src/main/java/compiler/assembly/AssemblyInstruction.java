/*
 * Static helpers that split a 16-bit instruction word into 4-, 8- and 12-bit fields and turn an
 * instruction's operand back into source text. The text comes from the operand's type, value,
 * reference index, symbol names and string literals, all read from a ProgramBlock and its compiled
 * program. getOperandString formats an entry's full stored operand, while getPartialOperandString
 * formats any value the caller passes under that entry's operand type.
 */
package compiler.assembly;

import compiler.ProgramBlock;

import core.AbstractGui;

public class AssemblyInstruction {
   
    public static final String UNDEFINED_OPCODE = "UNDEF"; //OpCode string for undefined instructions.

    //Accessing information
    
    public static int getOpcodeBits15_12( int binInstruction ) { return (binInstruction >>> 12) & 0xF; } 
    /**
     * Each getter shifts with an unsigned shift and masks the field: for 0xA3C5 they give 0xA
     * (bits 15-12), 0x3 (11-8), 0xC (7-4), 0x5 (3-0), 0xC5 (7-0) and 0x3C5 (11-0).
     */
    public static int getOpcodeBits11_8( int binInstruction ) { return (binInstruction >>> 8) & 0xf; }
    public static int getOperandBits3_0( int binInstruction ) { return binInstruction & 0xf; }
    public static int getOperandBits7_4( int binInstruction ) { return (binInstruction >>> 4) & 0xf; }
    public static int getOperandBits7_0( int binInstruction ) { return binInstruction & 0xFF; }
    public static int getOperandBits11_0( int binInstruction ) { return binInstruction & 0xFFF; }
    
    protected static String getOperandString(ProgramBlock block, int commandIndex) {
        // Uses the operand stored for this command as the value, unlike callers of the partial
        // form.
        return getPartialOperandString(block, commandIndex, block.getOperandsArray()[commandIndex]);
    }
    
    protected static String getPartialOperandString(ProgramBlock block, int commandIndex, int operandPartialValue) {
        // The operand type, operand, reference and string arrays are indexed in parallel by
        // commandIndex.
        switch(block.getOperandTypesArray()[commandIndex]) {
            case NO_OPER -> {return "";}
            case SYMBOL_REFERENCE -> {
                int refArrayIndex = block.getReferencesArray()[commandIndex];
                String symbolReferenceString = block.getCompiledProgram().getSymbolNamesArray()[refArrayIndex];
                // A symbol whose value is the negation of the shown value is printed with a
                // leading minus, e.g. symbol value 5 with value -5 gives "-NAME"; names already
                // starting with "-" are left as they are.
                if (!symbolReferenceString.startsWith("-") && block.getCompiledProgram().getSymbolValuesArray()[refArrayIndex] == -operandPartialValue) {
                    return "-" + symbolReferenceString;
                }
                return symbolReferenceString;
            }
            case HEXADECIMAL_LITERAL -> {
                return AbstractGui.toHexLiteralStringMaxBits(operandPartialValue, block.getCompiledProgram().getTargetProcessor().getElementNBits());
            }
            case DECIMAL_LITERAL -> {
                return String.valueOf(operandPartialValue);
            }
            case BINARY_LITERAL -> {
                // Integer.toBinaryString prints negatives as 32 two's-complement digits; 5 prints
                // as "101 B".
                return Integer.toBinaryString(operandPartialValue) + " B";
            }
            case CHAR_LITERAL -> {
                // The cast keeps the low 16 bits of the value as a char.
                return "\"" + (char)(operandPartialValue) + "\"";
            }
            case STRING_LITERAL -> {
                // For strings the reference entry indexes the string literal table rather than the
                // symbol table.
                return "\"" + block.getCompiledProgram().getStringLiteralsArray()[block.getReferencesArray()[commandIndex]] + "\"";
            }
        }
        // Reached only for an operand type not matched above.
        return "";
    }
    
    protected static boolean isPartialOperandDecimal(ProgramBlock block, int commandIndex) {
        // True only for decimal literals, whatever the value.
        return block.getOperandTypesArray()[commandIndex] == ProgramBlock.CommandOperandTypes.DECIMAL_LITERAL;
    }
}
