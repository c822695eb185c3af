/*
 * Turns the 16-bit PEPE16 instruction words and assembler pseudo-commands stored in a ProgramBlock
 * into the mnemonic and operand text of a disassembly listing. getDisassembledMnemonic and
 * getDisassembledOperands are called separately for the same command index. Both first switch on
 * the command type stored at that index, and for an instruction command they read the word from
 * the block's operands array. Bits 15-12 pick a group, which is also the row of the instructions
 * table; in groups with many operations bits 11-8 pick the column, and two escape values move the
 * choice to bits 7-4 and a separate table. Operand text is built from the remaining bit fields,
 * with relative jumps turned into absolute targets from the command's address, and some constants
 * taken from the block's references array.
 */
package compiler.assembly.pepe16;

import compiler.ProgramBlock;
import compiler.assembly.AssemblyInstruction;

import modules.ModulePEPE16;

/**
 * Every member is static, and the byte constants serve both as switch labels and as indices into
 * the mnemonic tables, so their values must stay in step with the table layouts below.
 */
public class Pepe16Instruction extends AssemblyInstruction {

    /**
     * Returns the instruction mnemonic to present at Disassembly.
     *
     * @param programBlock program node holder
     * @param commandIndex index of the command to disassemble at the node
     * @return mnemonic to present at Disassembly listing
     */
    public static String getDisassembledMnemonic(ProgramBlock programBlock, final int commandIndex) {
        // The command type decides whether the operand slot holds a machine word to decode or the
        // data of a pseudo-command whose mnemonic is simply its type name.
        switch(programBlock.getCommandTypesArray()[commandIndex]){
            case INSTRUCTION_COMMAND:
                int binaryInstruction = programBlock.getOperandsArray()[commandIndex];
                switch (getOpcodeBits15_12(binaryInstruction)) {
                    // Except for the particular cases, we can use the standard way to access to instructions
                    case CODE:
                        // Bits 11-8 equal to 15 in the CODE group mean the real operation sits in
                        // bits 7-4; for example the word 0x0F13 has bits 7-4 = 1 and gives "DEC".
                        if (getOpcodeBits11_8(binaryInstruction) == EXTEND_ONE_OPERAND) {
                            return extendedCODEInstructionsOneOperand[getOperandBits7_4(binaryInstruction)];
                        } else {
                            // Row 0 is indexed by bits 11-8, so 0x0400 gives "RET"; the register
                            // forms CALLR, CALLFR and JMPR (2, 3, 7) read as CALL, CALLF and JMP,
                            // and only the operand text separates them from the offset forms.
                            return instructions[getOpcodeBits15_12(binaryInstruction)][getOpcodeBits11_8(binaryInstruction)];
                        }
                    case COND:
                    case ARITOP:
                    case XFER:
                        // These three rows have 16 entries each, so any 4-bit value of bits 11-8
                        // is a valid column; for example a COND word with bits 11-8 = 0 gives
                        // "JZ".
                        return instructions[getOpcodeBits15_12(binaryInstruction)][getOpcodeBits11_8(binaryInstruction)];
                    case BITOP:
                        // With bits 11-8 = 11 the operation comes from bits 7-4, so 0x6B50 has
                        // bits 7-4 = 5 and gives "SETC" rather than the row's "EXTEND_BIT"
                        // placeholder.
                        if (getOpcodeBits11_8(binaryInstruction) == EXTEND_BIT) { //the mnemonics change
                            return extendedBitInstructions[getOperandBits7_4(binaryInstruction)];
                        } else {
                            return instructions[getOpcodeBits15_12(binaryInstruction)][getOpcodeBits11_8(binaryInstruction)];
                        }
                    default: // JMP, CALL, CALLF, LDO, LDR, STO, STR, MOVL, MOVH, MOVLD, MOVST
                        // These groups have one-entry rows, so column 0 is the only valid index;
                        // here bits 11-8 carry a register number or part of an offset.
                        return instructions[getOpcodeBits15_12(binaryInstruction)][0]; //Opcode bits 11_8 do not select the mnemonic
                }
            // Every branch of the instruction switch returns, so control never runs on into the
            // pseudo-command cases below.
            case TABLE_COMMAND:
                // Pseudo-commands show their command type's own name as the mnemonic.
                return ProgramBlock.ProgramCommandTypes.TABLE_COMMAND.getCommandTypeName();
            case WORD_COMMAND:
                return ProgramBlock.ProgramCommandTypes.WORD_COMMAND.getCommandTypeName();
            case BYTE_COMMAND:
                return ProgramBlock.ProgramCommandTypes.BYTE_COMMAND.getCommandTypeName();
            case WAIT_COMMAND:
                return ProgramBlock.ProgramCommandTypes.WAIT_COMMAND.getCommandTypeName();
            case CONTINUATION_COMMAND:
                // Continuation entries get no mnemonic, so the listing shows only their data,
                // which getDisassembledOperands still prints.
                return "";
            case PLACE_COMMAND:
                return ProgramBlock.ProgramCommandTypes.PLACE_COMMAND.getCommandTypeName();
            case PRE_LABEL_COMMAND:
                // Pre-label entries get neither mnemonic nor operands, as the matching case in
                // getDisassembledOperands returns an empty string.
                return "";
            case STACK_COMMAND:
                return ProgramBlock.ProgramCommandTypes.STACK_COMMAND.getCommandTypeName();
            case PROCESS_COMMAND:
                return ProgramBlock.ProgramCommandTypes.PROCESS_COMMAND.getCommandTypeName();
            case YIELD_COMMAND:
                return ProgramBlock.ProgramCommandTypes.YIELD_COMMAND.getCommandTypeName();
            case LOCK_COMMAND:
                return ProgramBlock.ProgramCommandTypes.LOCK_COMMAND.getCommandTypeName();
            default:
                return "UNDEF";
        }
    }
    
    /**
     * Returns the parameters string to present at Disassembly.
     *
     * @param programBlock program node holder
     * @param commandIndex index of the command to disassemble
     * @return parameters string to present at Disassembly listing
     */
    public static String getDisassembledOperands(ProgramBlock programBlock, final int commandIndex) {
        // This switch mirrors the one in getDisassembledMnemonic, so a caller can put the two
        // results side by side for the same index.
        switch(programBlock.getCommandTypesArray()[commandIndex]){ //segun sea para tablas o instrucciones a desensamblar
            case INSTRUCTION_COMMAND:
                return getDisassembledInstructionParameters(programBlock, commandIndex);
            // Data-carrying pseudo-commands print their stored operand through the inherited
            // getOperandString; only instruction words need field decoding.
            case TABLE_COMMAND:
                return getOperandString(programBlock, commandIndex);
            case WORD_COMMAND:
                return getOperandString(programBlock, commandIndex);
            case BYTE_COMMAND:
                return getOperandString(programBlock, commandIndex);
            // WAIT, PRE_LABEL and YIELD entries have nothing to show after the mnemonic.
            case WAIT_COMMAND:
                return "";
            case CONTINUATION_COMMAND: 
                return getOperandString(programBlock, commandIndex);
            case PLACE_COMMAND: 
                return getOperandString(programBlock, commandIndex);
            case PRE_LABEL_COMMAND: 
                return "";
            case STACK_COMMAND: 
                return getOperandString(programBlock, commandIndex);
            case PROCESS_COMMAND: 
                return getOperandString(programBlock, commandIndex);
            case YIELD_COMMAND: 
                return "";
            case LOCK_COMMAND: 
                return getOperandString(programBlock, commandIndex);
            default:
                return "";
        }
    }

    /**
     * Return the Disassembled parameters string to present at Disassembly for Instruction command.
     * @param programBlock program node holder
     * @param commandIndex index of the command to disassemble
     * @return parameters string for Instruction command
     */
    protected static String getDisassembledInstructionParameters(ProgramBlock programBlock, final int commandIndex){
        // The same operands-array slot that getDisassembledMnemonic reads; decoding here depends
        // only on its bit fields, plus the command address for jumps and the references array for
        // MOVH, MOVLD and MOVST.
        int binaryInstruction = programBlock.getOperandsArray()[commandIndex];
        switch (getOpcodeBits15_12(binaryInstruction)) {
            // Operand order is register in bits 7-4, then a second register or constant in bits
            // 3-0.
            case ARITOP:
                switch (getOpcodeBits11_8(binaryInstruction)) {
                    case ADDI:
                    case SUBI:
                    case CMPI:
                        // The immediate forms treat bits 3-0 as signed, giving -8..7; a word with
                        // bits 7-4 = 3 and bits 3-0 = 0xF yields R3 and the value -1.
                        return printReg(getOperandBits7_4(binaryInstruction)) + ", " +
                                getPartialOperandString(programBlock, commandIndex, getSignedIntFrom4BitsConstant(getOperandBits3_0(binaryInstruction)));
                    case NEG:
                        return printReg(getOperandBits7_4(binaryInstruction));
                    // Shift counts are passed unsigned, 0..15, unlike the immediate add, subtract
                    // and compare.
                    case SHRA:
                    case SHLA:
                        return printReg(getOperandBits7_4(binaryInstruction)) + ", " + getPartialOperandString(programBlock, commandIndex, getOperandBits3_0(binaryInstruction));
                    default:
                        // The two-register forms: ADD, ADDC, SUB, SUBB, CMP, MUL, DIV, MOD and the
                        // two unnamed codes 14 and 15.
                        return printReg(getOperandBits7_4(binaryInstruction)) + ", " + printReg(getOperandBits3_0(binaryInstruction));
                }
            case BITOP:
                switch (getOpcodeBits11_8(binaryInstruction)) {
                    case NOT:
                        return printReg(getOperandBits7_4(binaryInstruction));
                    case EXTEND_BIT:
                        // The extended bit operations carry everything in the mnemonic chosen from
                        // bits 7-4, so no operands are printed.
                        return ""; //When Extended Ops !
                    case AND:
                    case OR:
                    case XOR:
                    case TEST:
                        return printReg(getOperandBits7_4(binaryInstruction)) + ", " + printReg(getOperandBits3_0(binaryInstruction));
                    default:
                        // BIT, SET, CLR, CPL, the shifts and the rotates take a register and an
                        // unsigned 4-bit constant, such as a bit number.
                        return printReg(getOperandBits7_4(binaryInstruction)) + ", " +
                                getPartialOperandString(programBlock, commandIndex, getOperandBits3_0(binaryInstruction));
                }
            case COND:
                // Target = address + 2 + 2 * signed 8-bit offset, wrapped to 16 bits. At address
                // 0x0100 with bits 7-0 = 0xFE (-2), the target is 0x0100 + 2 - 4 = 0x00FE; at
                // address 0 the same word wraps to 0xFFFE.
                int jumpTarget = (2 * ModulePEPE16.signExtendConstant(getOperandBits7_0(binaryInstruction), ModulePEPE16.SignExtension.S8)
                        + programBlock.getAddressesArray()[commandIndex] + 2) & 0xFFFF; //Calculate target
                return getPartialOperandString(programBlock, commandIndex, jumpTarget);
            case JMP:
            case CALL:
            case CALLF:
                // The 12-bit offset is sign-extended only to 16 bits, so the int stays positive;
                // the 0xFFFF mask below makes the sum come out as 16-bit arithmetic anyway. Offset
                // 0xFFF becomes 0xFFFF, and at address 0x0200 the target is (0x1FFFE + 0x0200 + 2)
                // & 0xFFFF = 0x0200.
                int addressLeap = getOperandBits11_0(binaryInstruction);
                if ((addressLeap & 0x800) != 0) { //Sign extend the 12 bits offset
                    addressLeap |= 0xF000;
                }
                return getPartialOperandString(programBlock, commandIndex,
                        (2 * addressLeap + programBlock.getAddressesArray()[commandIndex] + 2) & 0xFFFF); //Calculate target
            case CODE:
                switch (getOpcodeBits11_8(binaryInstruction)) {
                    case SWE:
                        // The SWE operand is the unsigned low byte, 0..255.
                        return getPartialOperandString(programBlock, commandIndex, getOperandBits7_0(binaryInstruction));
                    case JMPR:
                    case CALLR:
                    case CALLFR:
                        return printReg(getOperandBits3_0(binaryInstruction));
                    case EXTEND_ONE_OPERAND: //Extended ops !
                        // INC and DEC name their register in bits 3-0, since bits 7-4 already hold
                        // the operation.
                        return printReg(getOperandBits3_0(binaryInstruction));
                    default: //NOP, RET, RETF, RFE
                        return "";
                }
            case LDR:
                // The destination register lives in bits 11-8, where other groups keep the opcode,
                // and the address is base register plus index register.
                return printReg(getOpcodeBits11_8(binaryInstruction)) + ", [" +
                        printReg(getOperandBits7_4(binaryInstruction)) + " + " + printReg(getOperandBits3_0(binaryInstruction)) + "]";
            case LDO:
                // The signed 4-bit field counts 16-bit words, so the byte offset is doubled,
                // giving -16..14 in steps of 2.
                int readOffset = 2 * getSignedIntFrom4BitsConstant(getOperandBits3_0(binaryInstruction));
                if (readOffset == 0) {
                    return printReg(getOpcodeBits11_8(binaryInstruction)) + ", [" +
                            printReg(getOperandBits7_4(binaryInstruction)) + "]";
                }
                else {
                    String readOffsetString = getPartialOperandString(programBlock, commandIndex, readOffset);
                    // A leading minus from the formatter is moved out so the address reads as
                    // subtraction; bits 3-0 = 0xE give -4 and print as "[R1 - 4]"-style text
                    // rather than "+ -4".
                    if (readOffsetString.startsWith("-")) {
                        return printReg(getOpcodeBits11_8(binaryInstruction)) + ", [" +
                                printReg(getOperandBits7_4(binaryInstruction)) + " - " + readOffsetString.substring(1)  + "]";
                    }
                    else {
                        return printReg(getOpcodeBits11_8(binaryInstruction)) + ", [" +
                                printReg(getOperandBits7_4(binaryInstruction)) + " + " + readOffsetString + "]";
                    }
                }
            case STO:
                // Same offset rule as LDO, with the memory operand first and the source register
                // from bits 11-8 last.
                int storeOffset = 2 * getSignedIntFrom4BitsConstant(getOperandBits3_0(binaryInstruction));
                if (storeOffset == 0) {
                    return "[" + printReg(getOperandBits7_4(binaryInstruction)) + "], " + printReg(getOpcodeBits11_8(binaryInstruction));
                }
                else {
                    String storeOffsetString = getPartialOperandString(programBlock, commandIndex, storeOffset);
                    if (storeOffsetString.startsWith("-")) {
                        return "[" + printReg(getOperandBits7_4(binaryInstruction)) + " - " + storeOffsetString.substring(1) + "], " +
                                printReg(getOpcodeBits11_8(binaryInstruction));
                    }
                    else {
                        return "[" + printReg(getOperandBits7_4(binaryInstruction)) + " + " + storeOffsetString + "], "
                                + printReg(getOpcodeBits11_8(binaryInstruction));
                    }
                }
            case STR:
                // Store counterpart of LDR: memory operand first, source register from bits 11-8
                // last.
                return "[" + printReg(getOperandBits7_4(binaryInstruction)) + " + " + printReg(getOperandBits3_0(binaryInstruction)) + "], "
                        + printReg(getOpcodeBits11_8(binaryInstruction)) ;
            case MOVH:
                return printReg(getOpcodeBits11_8(binaryInstruction)) + ", "
                        + getPartialOperandString(programBlock, commandIndex,programBlock.getReferencesArray()[commandIndex]);
            case MOVL:
                return printReg(getOpcodeBits11_8(binaryInstruction)) + ", "
                        + getPartialOperandString(programBlock, commandIndex,ModulePEPE16.signExtendConstant(getOperandBits7_0(binaryInstruction), ModulePEPE16.SignExtension.S8));
            case MOVLD:
                return printReg(getOpcodeBits11_8(binaryInstruction)) + ", ["
                        + getPartialOperandString(programBlock, commandIndex,programBlock.getReferencesArray()[commandIndex]) + "]";
            case MOVST:
                return "[" + getPartialOperandString(programBlock, commandIndex,programBlock.getReferencesArray()[commandIndex]) + "], "
                        + printReg(getOpcodeBits11_8(binaryInstruction));
            case XFER:
                // XFER operands use bits 7-4 and 3-0. Codes without a case here, such as PUSHC and
                // POPC, leave this switch and reach the outer default, which returns an empty
                // string.
                switch (getOpcodeBits11_8(binaryInstruction)) {
                    case LDB:
                    case LDBS:
                        return printReg(getOperandBits7_4(binaryInstruction)) + ", [" +
                                printReg(getOperandBits3_0(binaryInstruction)) + "]";
                    case MOVRR:
                        return printReg(getOperandBits7_4(binaryInstruction)) + ", " +
                                printReg(getOperandBits3_0(binaryInstruction));
                    case MOVAR:
                        // MOVAR writes an auxiliary register named by bits 7-4, and MOVRA below
                        // reads one from bits 3-0; both names come from the auxregs table.
                        return printAuxReg(getOperandBits7_4(binaryInstruction)) + ", " +
                                printReg(getOperandBits3_0(binaryInstruction));
                    case MOVRA:
                        return printReg(getOperandBits7_4(binaryInstruction)) + ", " +
                                printAuxReg(getOperandBits3_0(binaryInstruction));
                    case MOVUR:
                        // The user stack pointer has no field of its own, so it is printed by name
                        // on the side the code fixes.
                        return "USP, " + printReg(getOperandBits3_0(binaryInstruction));
                    case MOVRU:
                        return printReg(getOperandBits7_4(binaryInstruction)) + ", USP";
                    case SWAPR:
                        return printReg(getOperandBits7_4(binaryInstruction)) + ", " +
                                printReg(getOperandBits3_0(binaryInstruction));
                    case SWAPM:
                        return printReg(getOperandBits7_4(binaryInstruction)) + ", [" +
                                printReg(getOperandBits3_0(binaryInstruction)) + "]";
                    case STB:
                        return "[" + printReg(getOperandBits7_4(binaryInstruction)) + "], " +
                                printReg(getOperandBits3_0(binaryInstruction));
                    case POP:
                        return printReg(getOperandBits7_4(binaryInstruction));
                    case PUSH:
                        return printReg(getOperandBits7_4(binaryInstruction));

                }
            default:
                // Every 4-bit group value has a case above, so in practice this is reached through
                // the XFER fall-through.
                return "";
        }
    }

    // Definitions of Mnemonics

    protected static final String[][] instructions = {
            {"NOP","SWE","CALL","CALLF","RET","RETF","RFE","JMP","UNDEF","UNDEF","UNDEF","UNDEF","UNDEF","UNDEF","UNDEF","EXTEND_ONE_OPERAND"}, //CODE Instructions
            {"JZ","JNZ","JN","JNN","JP","JNP","JC","JNC","JV","JNV","JA","JBE","JLT","JLE","JGT","JGE"}, //COND
            {"JMP"},  //JMP
            {"CALL"},  //CALL
            {"CALLF"},  //CALLF
            {"ADD","ADD","ADDC","SUB","SUB","SUBB","CMP","CMP","MUL","DIV","MOD","NEG","SHRA","SHLA","UNDEF","UNDEF"},  //ARITOP
            {"AND","OR","NOT","XOR","TEST","BIT","SET","CLR","CPL","SHR","SHL","EXTEND_BIT","ROR","ROL","RORC","ROLC"}, //BITOP
            {"MOV"}, //LDO,
            {"MOV"}, //LDR,
            {"MOV"}, //STO,
            {"MOV"}, //STR,
            {"MOVB","MOVB","MOVBS","MOV","MOV","MOV","MOV","MOV","SWAP", "SWAP","PUSH","POP","PUSHC","POPC","UNDEF","UNDEF"}, //XFER
            {"MOV"}, //MOVL,
            {"MOV"}, //MOVH,
            {"MOV"}, //MOVLD,
            {"MOV"} //MOVST,
    };

    // Constant definitions

    // EXTENDED OPS
    protected static final String [] extendedCODEInstructionsOneOperand = {"INC","DEC","UNDEF","UNDEF","UNDEF","UNDEF","UNDEF","UNDEF","UNDEF","UNDEF","UNDEF","UNDEF","UNDEF","UNDEF","UNDEF","UNDEF"};
                                    
    // upper level instructions
    public static final byte ARITOP	    =5	;	
    /**
     * Group codes are the values of bits 15-12 and double as row indices in the instructions
     * table, so BITOP = 6 selects the AND..ROLC row.
     */
    public static final byte BITOP	    =6	;
    public static final byte LDO   	    =7	;
    public static final byte LDR   	    =8	;
    public static final byte STO   	    =9	;
    public static final byte STR	    =10	;
    public static final byte XFER   	=11	;
    public static final byte MOVL		=12	;
    public static final byte MOVH		=13	;
    public static final byte MOVLD		=14	;
    public static final byte MOVST		=15	;

    public static final byte COND   =1	;
    public static final byte JMP    =2	;
    public static final byte CODE   =0	;
    public static final byte CALL   =3	;
    public static final byte CALLF  =4	;

    // ARITOP
    public static final byte ADD	=0	;
    /**
     * ARITOP codes index row 5 of the table; ADD and ADDI, SUB and SUBI, and CMP and CMPI show the
     * same mnemonic and differ only in operand form.
     */
    public static final byte ADDI	=1	;
    public static final byte ADDC   =2	;
    public static final byte SUB    =3	;
    public static final byte SUBI   =4	;
    public static final byte SUBB   =5	;
    public static final byte CMP    =6	;
    public static final byte CMPI   =7	;
    public static final byte MUL    =8	;
    public static final byte DIV    =9	;
    public static final byte MOD    =10	;
    public static final byte NEG    =11	;
    public static final byte SHRA   =12	;
    public static final byte SHLA   =13	;

    // BITOP
    public static final byte AND	= 0     ;
    public static final byte OR		= 1     ;
    public static final byte NOT	= 2     ;
    public static final byte XOR	= 3     ;
    public static final byte TEST	= 4     ;
    public static final byte BIT	= 5     ;
    /**
     * The mnemonic table prints these three codes as SET, CLR and CPL.
     */
    public static final byte SETBIT	= 6     ;
    public static final byte CLRBIT	= 7     ;
    public static final byte CPLBIT	= 8     ;
    public static final byte SHR	= 9     ;
    public static final byte SHL	= 10    ;
    /**
     * This value in bits 11-8 of a BITOP word sends mnemonic lookup to extendedBitInstructions and
     * suppresses operands.
     */
    public static final byte EXTEND_BIT	= 11    ;
    public static final byte ROR	= 12    ;
    public static final byte ROL	= 13    ;
    public static final byte RORC	= 14    ;
    public static final byte ROLC	= 15    ;

    // XFER
    public static final byte LDB    = 0 	;
    public static final byte STB    = 1 	;
    public static final byte LDBS   = 2 	;
    public static final byte MOVRR  = 3 	;
    public static final byte MOVAR  = 4 	;
    public static final byte MOVRA  = 5 	;
    /**
     * In the XFER row, codes 3 to 7 all show as MOV; the operands tell the register, auxiliary and
     * USP forms apart.
     */
    public static final byte MOVRU  = 6 	;
    public static final byte MOVUR  = 7 	;
    public static final byte SWAPR  = 8 	;
    public static final byte SWAPM  = 9 	;
    public static final byte PUSH   = 10 	;
    public static final byte POP    = 11 	;
    public static final byte PUSHC  = 12 	;
    public static final byte POPC   = 13 	;

    // COND
    public static final byte JZ  	= 0 ;	
    public static final byte JNZ 	= 1 ;	
    public static final byte JN  	= 2 ;	
    public static final byte JNN 	= 3 ;	
    public static final byte JP  	= 4 ;	
    public static final byte JNP 	= 5 ;	
    public static final byte JC  	= 6 ;	
    public static final byte JNC 	= 7 ;	
    public static final byte JV  	= 8 ;	
    public static final byte JNV 	= 9 ;	
    public static final byte JA  	= 10;	
    public static final byte JBE 	= 11;	
    public static final byte JLT 	= 12;	
    public static final byte JLE 	= 13;	
    public static final byte JGT 	= 14;	
    public static final byte JGE 	= 15;	

    //CODE
    public static final byte NOP	 = 0 ;
    public static final byte SWE   	 = 1 ;
    /**
     * The register-indirect jump and call codes in the CODE group, whose operand is the register
     * in bits 3-0.
     */
    public static final byte CALLR   = 2 ;
    public static final byte CALLFR  = 3 ;	
    public static final byte RET  	 = 4 ;
    public static final byte RETF    = 5 ;
    public static final byte RFE   	 = 6 ;
    public static final byte JMPR    = 7 ;	

    // EXTENDED OPS REFERENCES

    // ONE OPERAND
    public static final byte EXTEND_ONE_OPERAND = 15 ;
    public static final byte INC	= 0 ;
    public static final byte DEC    = 1 ;

    //EXTEND_BIT
    public static final byte EI	  =0 ;
    public static final byte EI0  =1 ;
    public static final byte EI1  =2 ;
    public static final byte EI2  =3 ;
    public static final byte EI3  =4 ;
    public static final byte SETC =5 ;
    public static final byte EDMA =6 ;
    public static final byte DI   =7 ;
    public static final byte DI0  =8 ;
    public static final byte DI1  =9 ;
    public static final byte DI2  =10;
    public static final byte DI3  =11;
    public static final byte CLRC =12;
    public static final byte DDMA =13;
    public static final byte CPLC =14;

    /**
     * Indexed by bits 7-4 when bits 11-8 equal EXTEND_BIT, in the same order as the EI..CPLC
     * constants; index 15 has no operation and shows "UNDEF".
     */
    protected static final String [] extendedBitInstructions = {"EI","EI0","EI1","EI2","EI3","SETC","EDMA","DI","DI0","DI1","DI2","DI3","CLRC","DDMA","CPLC","UNDEF"};

    //AUXREG
    public static final byte RL    =11;
    /**
     * printReg names registers 12-15 by these values; RL = 11 has no case there, so register 11
     * prints as "R11".
     */
    public static final byte SP    =12;
    public static final byte RE    =13;
    public static final byte BTE   =14;
    public static final byte TEMP  =15;
    /**
     * Sixteen entries cover every 4-bit field value, so printAuxReg cannot index past the end when
     * given a masked nibble.
     */
    protected static final String [] auxregs = {"RCN","RCCD","RCCI","RCMV","RTP","RPID","RGCD","RGCI","RGTD","RGTI","RP1","RP2","A12","A13","A14","A15"};

    //FLAGREG
    public static final byte IE_idx	 = 8 ;
    public static final byte IE0_idx = 9 ;
    public static final byte IE1_idx = 10;
    public static final byte IE2_idx = 11;
    public static final byte IE3_idx = 12;
    public static final byte C_idx   = 2 ;
    public static final byte D_idx   = 13 ;


    /**
     * Maps a register number to its listing name, so 12 gives "SP" and 5 gives "R5"; any number
     * outside 12-15 prints with an "R" prefix, including values above 15.
     */
    protected static String printReg(int number) {
        switch (number) {
            case SP:
                return "SP";
            case RE:
                return "RE";
            case BTE:
                return "BTE";
            case TEMP:
                return "TEMP";
            default:
                return "R" + number;
        }
    }

    protected static String printAuxReg(int number) {
        // The argument must be 0..15 or the array access throws ArrayIndexOutOfBoundsException.
        return auxregs[number];
    }

    /**
     * Reads the low 4 bits as a two's-complement value in -8..7: 0x7 gives 7, 0x8 gives -8, 0xF
     * gives -1.
     */
    public static int getSignedIntFrom4BitsConstant(int constant){
        // Higher bits are discarded first, so 0x1F is read the same as 0xF, giving -1.
        constant &=  0xF;
        return (constant & 0x8) == 0? constant: constant - 0x10;
    }
}
