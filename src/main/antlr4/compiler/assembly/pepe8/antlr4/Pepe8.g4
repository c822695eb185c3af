/*
 * PEPE-8 assembly language. Mnemonics are upper case only; line ends carry no meaning; comments
 * run from ';' to the end of the line.
 */
grammar Pepe8;

@parser::header {
import java.math.BigInteger;
import java.util.List;
}

@parser::members {
    /** Mnemonics by their opcode; '[' marks the form that addresses memory. */
    private static final List<String> OPCODES = List.of("LD", "LD[", "ST[", "ADD", "ADD[", "SUB", "SUB[", "AND",
            "AND[", "OR", "OR[", "JMP", "JZ", "JN", "NOP");

    /** Hexadecimal and binary values from 80H to 0FFH are 8-bit words, read as negative. */
    private static int toInt(String digits, int base) {
        BigInteger value = new BigInteger(digits, base).min(BigInteger.valueOf(Integer.MAX_VALUE));
        int result = value.intValue();
        return (base != 10 && result >= 0x80 && result <= 0xFF) ? result - 0x100 : result;
    }
}

prog : block EOF ;

block : (label | instruction | equ_statement | control_directive)* ;

label : IDENTIFIER ':' ;

equ_statement : IDENTIFIER EQU literal ;

control_directive : WAIT ;

instruction : operation ;

operation locals [int opcode]
    : m=(LD | ADD | SUB | AND | OR | JMP | JZ | JN) literal {$opcode = OPCODES.indexOf($m.text);} #Arg
    | m=(LD | ST | ADD | SUB | AND | OR) '[' literal ']' {$opcode = OPCODES.indexOf($m.text + "[");} #Arg
    | NOP {$opcode = OPCODES.indexOf("NOP");} #NoArg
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

EQU : 'EQU' ;
WAIT : 'WAIT' ;
LD : 'LD' ;
ST : 'ST' ;
ADD : 'ADD' ;
SUB : 'SUB' ;
AND : 'AND' ;
OR : 'OR' ;
JMP : 'JMP' ;
JZ : 'JZ' ;
JN : 'JN' ;
NOP : 'NOP' ;

HEXADECIMAL : [0-9] [0-9A-Fa-f]* [Hh] ;
BINARY : [01]+ [Bb] ;
DECIMAL : [0-9]+ ;

IDENTIFIER : [a-zA-Z_] [a-zA-Z0-9_$]* ;

COMMENT : ';' ~[\r\n]* -> skip ;
WS : [ \t\r\n]+ -> skip ;
