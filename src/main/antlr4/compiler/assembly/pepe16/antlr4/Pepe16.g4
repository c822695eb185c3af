/*
 * PEPE-16 assembly language. Mnemonics, directives and register names are upper case only, so
 * that lower-case C names such as "add" can be written as labels by the C compiler. Line ends
 * carry no meaning; comments run from ';' to the end of the line.
 */
grammar Pepe16;

@parser::header {
import compiler.ProgramBlock;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
}

@parser::members {
    private boolean compilerMode = false;

    /**
     * Compiler mode accepts the compiler_instruction forms, with which the inline asm blocks of C
     * programs reach C variables by their value or their address.
     */
    public void setCompilerMode(boolean compilerMode) {
        this.compilerMode = compilerMode;
    }

    /** opcode1 and opcode2 of each mnemonic as two hex digits; '#' marks the form with a constant. */
    private static final Map<String, Integer> CODES = Map.ofEntries(
            Map.entry("ADD", 0x50), Map.entry("ADD#", 0x51), Map.entry("ADDC", 0x52), Map.entry("SUB", 0x53),
            Map.entry("SUB#", 0x54), Map.entry("SUBB", 0x55), Map.entry("CMP", 0x56), Map.entry("CMP#", 0x57),
            Map.entry("MUL", 0x58), Map.entry("DIV", 0x59), Map.entry("MOD", 0x5A), Map.entry("NEG", 0x5B),
            Map.entry("SHRA", 0x5C), Map.entry("SHLA", 0x5D), Map.entry("AND", 0x60), Map.entry("OR", 0x61),
            Map.entry("NOT", 0x62), Map.entry("XOR", 0x63), Map.entry("TEST", 0x64), Map.entry("BIT", 0x65),
            Map.entry("SET", 0x66), Map.entry("CLR", 0x67), Map.entry("CPL", 0x68), Map.entry("SHR", 0x69),
            Map.entry("SHL", 0x6A), Map.entry("ROR", 0x6C), Map.entry("ROL", 0x6D), Map.entry("RORC", 0x6E),
            Map.entry("ROLC", 0x6F), Map.entry("MOVB", 0xB0), Map.entry("MOVB[", 0xB1), Map.entry("MOVBS", 0xB2),
            Map.entry("MOV", 0xB3), Map.entry("MOVAR", 0xB4), Map.entry("MOVRA", 0xB5), Map.entry("MOVRU", 0xB6),
            Map.entry("MOVUR", 0xB7), Map.entry("SWAP", 0xB8), Map.entry("SWAP[", 0xB9), Map.entry("PUSH", 0xBA),
            Map.entry("POP", 0xBB), Map.entry("PUSHC", 0xBC), Map.entry("POPC", 0xBD), Map.entry("NOP", 0x00),
            Map.entry("SWE", 0x01), Map.entry("CALL", 0x02), Map.entry("CALLF", 0x03), Map.entry("RET", 0x04),
            Map.entry("RETF", 0x05), Map.entry("RFE", 0x06), Map.entry("JMP", 0x07), Map.entry("INC", 0x0F),
            Map.entry("DEC", 0x0F));

    /** Condition codes, operations on the flags and auxiliary registers, by their number. */
    private static final List<String> CONDITIONS = List.of("JZ", "JNZ", "JN", "JNN", "JP", "JNP", "JC", "JNC",
            "JV", "JNV", "JA", "JBE", "JLT", "JLE", "JGT", "JGE");
    private static final List<String> FLAG_OPERATIONS = List.of("EI", "EI0", "EI1", "EI2", "EI3", "SETC",
            "EDMA", "DI", "DI0", "DI1", "DI2", "DI3", "CLRC", "DDMA", "CPLC");
    private static final List<String> AUX_REGISTERS = List.of("RCN", "RCCD", "RCCI", "RCMV", "RTP", "RPID",
            "RGCD", "RGCI", "RGTD", "RGTI", "RP1", "RP2", "A12", "A13", "A14", "A15");

    private static void setCodes(OperationContext ctx, String mnemonic, int rd, int rs) {
        int codes = CODES.get(mnemonic);
        ctx.opcode1 = codes >> 4;
        ctx.opcode2 = codes & 0xF;
        ctx.rd = rd;
        ctx.rs = rs;
    }

    /** Hexadecimal and binary values from 8000H to 0FFFFH are 16-bit words, read as negative. */
    private static int toInt(String digits, int base) {
        BigInteger value = new BigInteger(digits, base).min(BigInteger.valueOf(Integer.MAX_VALUE));
        int result = value.intValue();
        return (base != 10 && result >= 0x8000 && result <= 0xFFFF) ? result - 0x10000 : result;
    }
}

prog : startBlock? block* EOF ;

// The code before the first PLACE, from address 0. It is absent when the program starts with a
// PLACE, and it is a blockBody so that the assembler continues it at a PLACE where it ends: a second
// block at the same address would be lost.
startBlock : blockBody ;

block : place_statement blockBody? ;

blockBody : (label | directive)+ ;

label : IDENTIFIER ':' ;

place_statement : PLACE literal ;

directive
    : instruction
    | equ_statement
    | word_directive
    | lock_directive
    | table_directive
    | stack_directive
    | string_directive
    | control_directive
    | cline_directive
    ;

equ_statement : IDENTIFIER EQU literal ;

word_directive : WORD literal (',' literal)* ;

lock_directive : LOCK literal ;

table_directive : TABLE literal (',' literal)* ;

stack_directive : STACK literal (',' literal)* ;

string_directive : BYTE (string | literal) (',' (string | literal))* ;

control_directive locals [ProgramBlock.ProgramCommandTypes command]
    : WAIT {$command = ProgramBlock.ProgramCommandTypes.WAIT_COMMAND;}
    | YIELD {$command = ProgramBlock.ProgramCommandTypes.YIELD_COMMAND;}
    | PROCESS literal {$command = ProgramBlock.ProgramCommandTypes.PROCESS_COMMAND;}
    ;

cline_directive : CLINE ;

instruction
    : {compilerMode}? compiler_instruction
    | operation
    ;

compiler_instruction locals [boolean read]
    : MOV register ',' op=('$' | '&') IDENTIFIER {$read = true;}
    | MOV op=('$' | '&') IDENTIFIER ',' register {$read = false;}
    ;

operation locals [int opcode1, int opcode2, int rd, int rs]
    : MOV register ',' reg_mem_access {$opcode1 = $reg_mem_access.regOffset ? 8 : 7;} #MovMem
    | MOV reg_mem_access ',' register {$opcode1 = $reg_mem_access.regOffset ? 10 : 9;} #MovMem
    | MOV register ',' lit_mem_access {$opcode1 = 14;} #MovMemLit
    | MOV lit_mem_access ',' register {$opcode1 = 15;} #MovMemLit
    | MOV register ',' literal #MovRegLit
    | MOV d=register ',' s=register {setCodes($ctx, "MOV", $d.regnum, $s.regnum);} #TwoRegs
    | MOV a=AUX_REGISTER ',' s=register {setCodes($ctx, "MOVAR", AUX_REGISTERS.indexOf($a.text), $s.regnum);} #TwoRegs
    | MOV d=register ',' a=AUX_REGISTER {setCodes($ctx, "MOVRA", $d.regnum, AUX_REGISTERS.indexOf($a.text));} #TwoRegs
    | m=(ADD | SUB | CMP | REG_REG) d=register ',' s=register {setCodes($ctx, $m.text, $d.regnum, $s.regnum);} #TwoRegs
    | m=(MOVB | MOVBS | SWAP) d=register ',' '[' s=register ']' {setCodes($ctx, $m.type == SWAP ? "SWAP[" : $m.text, $d.regnum, $s.regnum);} #TwoRegs
    | MOVB '[' d=register ']' ',' s=register {setCodes($ctx, "MOVB[", $d.regnum, $s.regnum);} #TwoRegs
    | SWAP d=register ',' s=register {setCodes($ctx, "SWAP", $d.regnum, $s.regnum);} #TwoRegs
    | m=ONE_REG d=register {setCodes($ctx, $m.text, $d.regnum, 0);} #OneReg
    | MOV d=register ',' USP {setCodes($ctx, "MOVRU", $d.regnum, 0);} #OneReg
    | MOV USP ',' s=register {setCodes($ctx, "MOVUR", 0, $s.regnum);} #OneReg
    | m=(JMP | CALL | CALLF) s=register {setCodes($ctx, $m.text, 0, $s.regnum);} #OneReg
    | m=(INC | DEC) s=register {setCodes($ctx, $m.text, $m.type == INC ? 0 : 1, $s.regnum);} #OneReg
    | m=(ADD | SUB | CMP) register ',' literal {setCodes($ctx, $m.text + "#", 0, 0);} #Arit_regLit
    | m=(SHRA | SHLA) register ',' literal {setCodes($ctx, $m.text, 0, 0);} #Arit_shift
    | m=BIT_REG_LIT register ',' literal {setCodes($ctx, $m.text, 0, 0);} #Bit_regLit
    | m=COND_JUMP literal {$opcode1 = 1; $opcode2 = CONDITIONS.indexOf($m.text);} #CondJump
    | SWE literal {setCodes($ctx, "SWE", 0, 0);} #SweInstr
    | m=NO_OPERAND {setCodes($ctx, $m.text, 0, 0);} #NoOper
    | m=FLAG_OPERATION {$opcode1 = 6; $opcode2 = 0xB; $rd = FLAG_OPERATIONS.indexOf($m.text);} #NoOperRE
    | m=(JMP | CALL | CALLF) literal {$opcode1 = $m.type == JMP ? 2 : $m.type == CALL ? 3 : 4;} #AbsoluteJump
    ;

reg_mem_access returns [int regnum, boolean regOffset, boolean offset]
    : '[' base=register {$regnum = $base.regnum;} (op=('+' | '-') (register {$regOffset = true;} | literal {$offset = true;}))? ']'
    ;

lit_mem_access : '[' literal ']' ;

register returns [int regnum]
    : REGISTER {$regnum = Integer.parseInt($REGISTER.text.substring(1));}
    | RL {$regnum = 11;}
    | SP {$regnum = 12;}
    | RE {$regnum = 13;}
    | BTE {$regnum = 14;}
    | TEMP {$regnum = 15;}
    ;

literal returns [boolean expr, boolean isInt, int base]
    : '(' literal ')' {$expr = true;} #ExprParen
    | op=('-' | '+' | '~') right=literal {$expr = true;} #ExprUnary
    | left=literal op=('*' | '/' | '%') right=literal {$expr = true;} #ExprHigh
    | left=literal op=('+' | '-') right=literal {$expr = true;} #ExprLow
    | left=literal op=('&' | '^' | '|') right=literal {$expr = true;} #ExprBitWise
    | integer {$isInt = true; $base = $integer.base;} #ExprEnd
    | IDENTIFIER #ExprEnd
    ;

integer returns [int value, int base]
    : DECIMAL {$value = toInt($DECIMAL.text, 10); $base = 10;}
    | HEXADECIMAL {$value = toInt($HEXADECIMAL.text.substring(0, $HEXADECIMAL.text.length() - 1), 16); $base = 16;}
    | BINARY {$value = toInt($BINARY.text.substring(0, $BINARY.text.length() - 1), 2); $base = 2;}
    ;

/** The text between the quotes, taken as it is: it may hold any character but '"', NUL included. */
string returns [String str, int size]
    : STRING {$str = $STRING.text.substring(1, $STRING.text.length() - 1); $size = $str.length();}
    ;

// A CLINE directive is one token, so that its text keeps the single spaces between its numbers.
CLINE : 'CLINE ' [0-9]+ ' ' [0-9]+ ' '? ;

PLACE : 'PLACE' ;
EQU : 'EQU' ;
WORD : 'WORD' ;
LOCK : 'LOCK' ;
TABLE : 'TABLE' ;
STACK : 'STACK' ;
BYTE : 'BYTE' ;
WAIT : 'WAIT' ;
YIELD : 'YIELD' ;
PROCESS : 'PROCESS' ;

MOV : 'MOV' ;
MOVB : 'MOVB' ;
MOVBS : 'MOVBS' ;
SWAP : 'SWAP' ;
ADD : 'ADD' ;
SUB : 'SUB' ;
CMP : 'CMP' ;
JMP : 'JMP' ;
CALL : 'CALL' ;
CALLF : 'CALLF' ;
INC : 'INC' ;
DEC : 'DEC' ;
SWE : 'SWE' ;
SHRA : 'SHRA' ;
SHLA : 'SHLA' ;
USP : 'USP' ;
REG_REG : 'ADDC' | 'SUBB' | 'MUL' | 'DIV' | 'MOD' | 'AND' | 'OR' | 'XOR' | 'TEST' ;
ONE_REG : 'NEG' | 'NOT' | 'PUSH' | 'POP' ;
BIT_REG_LIT : 'BIT' | 'SET' | 'CLR' | 'CPL' | 'SHR' | 'SHL' | 'ROR' | 'ROL' | 'RORC' | 'ROLC' ;
COND_JUMP : 'JZ' | 'JNZ' | 'JN' | 'JNN' | 'JP' | 'JNP' | 'JC' | 'JNC' | 'JV' | 'JNV' | 'JA' | 'JBE' | 'JLT'
    | 'JLE' | 'JGT' | 'JGE' ;
NO_OPERAND : 'NOP' | 'RET' | 'RETF' | 'RFE' | 'PUSHC' | 'POPC' ;
FLAG_OPERATION : 'EI' | 'EI0' | 'EI1' | 'EI2' | 'EI3' | 'SETC' | 'EDMA' | 'DI' | 'DI0' | 'DI1' | 'DI2' | 'DI3'
    | 'CLRC' | 'DDMA' | 'CPLC' ;

REGISTER : 'R' [0-9] | 'R1' [0-5] ;
RL : 'RL' ;
SP : 'SP' ;
RE : 'RE' ;
BTE : 'BTE' ;
TEMP : 'TEMP' ;
AUX_REGISTER : 'RCN' | 'RCCD' | 'RCCI' | 'RCMV' | 'RTP' | 'RPID' | 'RGCD' | 'RGCI' | 'RGTD' | 'RGTI' | 'RP1'
    | 'RP2' | 'A12' | 'A13' | 'A14' | 'A15' ;

HEXADECIMAL : [0-9] [0-9A-Fa-f]* [Hh] ;
BINARY : [01]+ [Bb] ;
DECIMAL : [0-9]+ ;
STRING : '"' ~'"'* '"' ;

IDENTIFIER : [a-zA-Z_] [a-zA-Z0-9_$]* ;

COMMENT : ';' ~[\r\n]* -> skip ;
WS : [ \t\r\n]+ -> skip ;
