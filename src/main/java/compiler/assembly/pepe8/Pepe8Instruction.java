package compiler.assembly.pepe8;

import compiler.ProgramBlock;
import compiler.assembly.AssemblyInstruction;

/**
 * Instruction word layout: opcode in bits 11 to 8 and operand in bits 7 to 0.
 */
public class Pepe8Instruction extends AssemblyInstruction {

    /**
     * String representation of all mnemonics, indexed by opcode.
     */
    protected static String[] instructions = { "LD", "LD", "ST", "ADD", "ADD",
            "SUB", "SUB", "AND", "AND", "OR", "OR", "JMP", "JZ", "JN", "NOP",
            "UNDEF" };

    /**
     * array for detection if particular instruction accesses memory
     */

    public static boolean[] hasMemoryAccess = { false, true, true, false, true,
            false, true, false, true, false, true, false, false, false, false,
            false };


    /* Opcodes of instructions */
    public static final int LD = 0x0;
    public static final int LD_MEM = 0x1;
    public static final int ST_MEM = 0x2;
    public static final int ADD = 0x3;
    public static final int ADD_MEM = 0x4;
    public static final int SUB = 0x5;
    public static final int SUB_MEM = 0x6;
    public static final int AND = 0x7;
    public static final int AND_MEM = 0x8;
    public static final int OR = 0x9;
    public static final int OR_MEM = 0xA;
    public static final int JMP = 0xB;
    public static final int JZ = 0xC;
    public static final int JN = 0xD;
    public static final int NOP = 0xE;

    /**
     * Gives back disassembled mnemonic. Returns empty
     * string for pre-labels and "UNDEF" for invalid instruction.
     * 
     * @param block
     *            block with commands
     * @param commandIndex
     *            index of command in block
     * @return disassembled mnemonic
     */
    public static String getDisassembledMnemonic(ProgramBlock block,
            int commandIndex) {
        switch (block.getCommandTypesArray()[commandIndex]) {
        case INSTRUCTION_COMMAND:
            int binaryInstruction = block.getOperandsArray()[commandIndex];
            // Even opcodes the assembler never emits still map to a table entry, so decoding
            // cannot go past the end of the array.
            return instructions[getOpcodeBits11_8(binaryInstruction)];

        case WAIT_COMMAND:
            return ProgramBlock.ProgramCommandTypes.WAIT_COMMAND.getCommandTypeName();

        case PRE_LABEL_COMMAND:
            // pre-label has no mnemonic
            return "";

        default:
            return "UNDEF";
        }
    }

    /**
     * Gives operand for n-th instruction - either directly, or with brackets
     * for instructions that access memory.
     * 
     * @param block
     *            block with commands
     * @param commandIndex
     *            index of command in block
     * @return operand string (zero length for block commands)
     */
    public static String getDisassembledOperands(ProgramBlock block,
            int commandIndex) {
        switch (block.getCommandTypesArray()[commandIndex]) {
        case INSTRUCTION_COMMAND:
            int binaryInstruction = block.getOperandsArray()[commandIndex];
            if (hasMemoryAccess[getOpcodeBits11_8(binaryInstruction)]) {
                // cover with brackets to identify memory operands
                return "["
                        + getPartialOperandString(block, commandIndex,
                                getOperandBits7_0(binaryInstruction)) + "]";
            }
            else {
                return getPartialOperandString(block, commandIndex,
                        getOperandBits7_0(binaryInstruction));
            }
        // Wait commands and pre-labels have no operand text.
        default:
            return "";
        }
    }

}
